/*
 * Holds a route summary made of id, destination, image URL, title and day count, all kept as
 * strings.
 */
package com.obverel.cointrade.bean;

/** 首页精选路线 */
public class FirstPage_JinXuanLuXian {
    private String id;
    private String destination;
    private String imageUrl;
    private String title;
    /**
     * Kept as a string, so any numeric use needs parsing, while a value such as "5" can be shown
     * as it is.
     */
    private String days;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDays() { return days; }
    public void setDays(String days) { this.days = days; }
}
