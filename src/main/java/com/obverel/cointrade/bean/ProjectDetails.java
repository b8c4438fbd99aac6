package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 订单详情 */
public class ProjectDetails {
    private String id;
    private String title;
    private ArrayList<String> imageUrls;
    private String startPlace;
    private String endPlace;
    private String duration;
    private int days;
    private String departure;
    private double price;
    private int people;
    private String tag;
    private int stars;
    private String guide;
    private String introduction;
    private String subtitle;
    private String phone;
    private long updateTime;
    private String email;
    private ArrayList<Feature> features;
    private ArrayList<XianLuStep> steps;

    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ArrayList<String> getImageUrls() { return imageUrls; }
    public void setImageUrls(ArrayList<String> imageUrls) { this.imageUrls = imageUrls; }
    public void setStartPlace(String startPlace) { this.startPlace = startPlace; }
    public void setEndPlace(String endPlace) { this.endPlace = endPlace; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getDays() { return days; }
    public void setDays(int days) { this.days = days; }
    public String getDeparture() { return departure; }
    public void setDeparture(String departure) { this.departure = departure; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getPeople() { return people; }
    public void setPeople(int people) { this.people = people; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getStars() { return stars; }
    public void setStars(int stars) { this.stars = stars; }
    public String getGuide() { return guide; }
    public void setGuide(String guide) { this.guide = guide; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public ArrayList<Feature> getFeatures() { return features; }
    public void setFeatures(ArrayList<Feature> features) { this.features = features; }
    public ArrayList<XianLuStep> getSteps() { return steps; }
    public void setSteps(ArrayList<XianLuStep> steps) { this.steps = steps; }
}
