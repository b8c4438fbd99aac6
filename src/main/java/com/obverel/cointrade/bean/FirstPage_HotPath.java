package com.obverel.cointrade.bean;

/** 热门目的地: id为国家id, type为城市id */
public class FirstPage_HotPath {
    private String title;
    private String imageUrl;
    private int id;
    private int type;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
