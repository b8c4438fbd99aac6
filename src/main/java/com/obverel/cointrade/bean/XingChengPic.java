/*
 * Holds one picture's URL and its pixel width and height as plain settable fields, which stay null
 * and 0 until a setter runs.
 */
package com.obverel.cointrade.bean;

/** 行程图片, 宽高为0表示未知 */
public class XingChengPic {
    private String url;
    private int width;
    private int height;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
