package com.obverel.cointrade.bean;

/** 首页banner */
public class FirstPageBanner {
    private int sort;
    private String imageUrl;
    private String linkUrl;
    private String title;

    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
