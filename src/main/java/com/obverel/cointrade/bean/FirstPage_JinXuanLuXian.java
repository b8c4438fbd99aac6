package com.obverel.cointrade.bean;

/** 首页精选路线 */
public class FirstPage_JinXuanLuXian {
    private String imageUrl;
    private String title;
    private String detailUrl;
    private String subtitle;
    private String price;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
