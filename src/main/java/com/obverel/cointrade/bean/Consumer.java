/*
 * Holds a user's profile and session data: id, token, phone, nickname, login type and further
 * account details.
 */
package com.obverel.cointrade.bean;

/** 用户, id为0表示未登录 */
public class Consumer {
    /**
     * Defaults to 0, so a newly built Consumer counts as not logged in until setId gives it
     * another value.
     */
    private int id;
    /**
     * Starts as an empty string rather than null, so getToken returns a non-null value unless
     * setToken is given null.
     */
    private String token = "";
    private String phone;
    private String nickName;
    private int loginType;
    private String userPhoto;
    private int sex;
    private int age;
    private String password;
    private String inviteCode;
    private String openid;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getLoginType() { return loginType; }
    public void setLoginType(int loginType) { this.loginType = loginType; }
    public void setUserPhoto(String userPhoto) { this.userPhoto = userPhoto; }
    public void setSex(int sex) { this.sex = sex; }
    public void setAge(int age) { this.age = age; }
    public void setPassword(String password) { this.password = password; }
    public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode; }
    public void setOpenid(String openid) { this.openid = openid; }
}
