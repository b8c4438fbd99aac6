package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 配置信息 */
public class ConfigMessage {
    private String key;
    private String value;
    private String title;
    private String content;
    private ArrayList<String> hotelTypes = new ArrayList<>();

    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public ArrayList<String> getHotelTypes() { return hotelTypes; }
    public void setHotelTypes(ArrayList<String> hotelTypes) { this.hotelTypes = hotelTypes; }
}
