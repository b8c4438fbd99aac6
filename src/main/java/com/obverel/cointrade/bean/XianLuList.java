/*
 * Holds one route in a list, and is Serializable so it can go into an Intent extra or a Bundle.
 * RouteListAdapter shows its image, title, destination, days and price. id and productId are
 * separate strings, and type and collectStatus are ints.
 */
package com.obverel.cointrade.bean;

import java.io.Serializable;

/** 线路列表项 */
public class XianLuList implements Serializable {
    private String id;
    private String destination;
    private String imageUrl;
    private String title;
    /**
     * days and price are strings, so RouteListAdapter prints them as given, wrapped in fixed text.
     */
    private String days;
    private String price;
    /**
     * An int with no meaning assigned in this class; it reads 0 when never set.
     */
    private int type;
    private String categoryName;
    private String parentCategoryName;
    private int collectStatus;
    private String productId;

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
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setParentCategoryName(String parentCategoryName) { this.parentCategoryName = parentCategoryName; }
    public int getCollectStatus() { return collectStatus; }
    public void setCollectStatus(int collectStatus) { this.collectStatus = collectStatus; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
}
