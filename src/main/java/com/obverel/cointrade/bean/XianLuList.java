package com.obverel.cointrade.bean;

import java.io.Serializable;

/** 线路列表项 */
public class XianLuList implements Serializable {
    private String title;
    private String endCity;
    private String startCity;
    private String coverUrl;
    private String duration;
    private String subtitle;
    private int days;
    private String tags;
    private String description;
    private int salesCount;
    private String departureDate;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getEndCity() { return endCity; }
    public void setEndCity(String endCity) { this.endCity = endCity; }
    public String getStartCity() { return startCity; }
    public void setStartCity(String startCity) { this.startCity = startCity; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public int getDays() { return days; }
    public void setDays(int days) { this.days = days; }
    public void setTags(String tags) { this.tags = tags; }
    public void setDescription(String description) { this.description = description; }
    public int getSalesCount() { return salesCount; }
    public void setSalesCount(int salesCount) { this.salesCount = salesCount; }
    public String getDepartureDate() { return departureDate; }
    public void setDepartureDate(String departureDate) { this.departureDate = departureDate; }
}
