package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 线路详情 */
public class XianLuDetails {
    private String title;
    private ArrayList<String> highlights;
    private String departure;
    private String destination;
    private String duration;
    private String price;
    private int days;
    private String introduction;
    private String notice;
    private boolean recommended;
    private ArrayList<XingChengPic> itineraryPics;
    private ArrayList<Feature> features;
    private ArrayList<XianLuStep> steps;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public ArrayList<String> getHighlights() { return highlights; }
    public void setHighlights(ArrayList<String> highlights) { this.highlights = highlights; }
    public String getDeparture() { return departure; }
    public void setDeparture(String departure) { this.departure = departure; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getDays() { return days; }
    public void setDays(int days) { this.days = days; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }
    public boolean isRecommended() { return recommended; }
    public void setRecommended(boolean recommended) { this.recommended = recommended; }
    public ArrayList<XingChengPic> getItineraryPics() { return itineraryPics; }
    public void setItineraryPics(ArrayList<XingChengPic> itineraryPics) { this.itineraryPics = itineraryPics; }
    public ArrayList<Feature> getFeatures() { return features; }
    public void setFeatures(ArrayList<Feature> features) { this.features = features; }
    public ArrayList<XianLuStep> getSteps() { return steps; }
    public void setSteps(ArrayList<XianLuStep> steps) { this.steps = steps; }
}
