/*
 * Holds one review: image URL, title, text, the reviewer's user name, a string id and a long
 * timestamp.
 */
package com.obverel.cointrade.bean;

/** 客户评价 */
public class FirstPage_KeHuPingJia {
    private String id;
    private String imageUrl;
    /**
     * A long with no unit stated here; code that formats it must know which unit it was written
     * in.
     */
    private long timestamp;
    private String title;
    private String content;
    private String userName;

    public void setId(String id) { this.id = id; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
