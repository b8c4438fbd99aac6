/*
 * Holds one feature's image URL and text. It is Serializable and is kept in lists by
 * ProjectDetails and XianLuDetails.
 */
package com.obverel.cointrade.bean;

import java.io.Serializable;

/** 特色 */
public class Feature implements Serializable {
    private String imageUrl;
    private String content;

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
