package com.obverel.cointrade.bean;

/** 客户评价 */
public class FirstPage_KeHuPingJia {
    private String userPhoto;
    private String star;
    private long timestamp;
    private String content;
    private String date;
    private String userName;

    public void setUserPhoto(String userPhoto) { this.userPhoto = userPhoto; }
    public String getStar() { return star; }
    public void setStar(String star) { this.star = star; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
