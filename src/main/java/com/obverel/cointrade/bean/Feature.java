package com.obverel.cointrade.bean;

/** 特色 */
public class Feature {
    private String content;
    private String name;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
