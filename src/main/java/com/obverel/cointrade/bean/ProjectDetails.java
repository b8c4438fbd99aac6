/*
 * Holds an order's full detail: order number, images, title, destination, day count, per-person
 * counts and fees, deposit, total, text sections, features and daily steps. It only stores and
 * returns values and computes nothing from them.
 */
package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 订单详情 */
public class ProjectDetails {
    private String id;
    private String orderSn;
    /**
     * imageUrls, features and steps have no initial value, so they stay null until their setters
     * run. Callers must check them before iterating.
     */
    private ArrayList<String> imageUrls;
    private String title;
    private String destination;
    private String days;
    private int adult;
    /**
     * Each fee is a string kept beside its int count, for example adult 2 with adultFee "1000".
     * The class never multiplies them, and total is stored separately as its own string.
     */
    private String adultFee;
    /**
     * The only money value held as a double, not a string.
     */
    private double deposit;
    private int children;
    private String childrenFee;
    private int baby;
    private String babyFee;
    private String total;
    /**
     * needContent, feeContent and feeNotContent are blocks of free text, stored exactly as set.
     */
    private String needContent;
    private String feeContent;
    /**
     * A long time value with no unit stated here.
     */
    private long updateTime;
    private String feeNotContent;
    private ArrayList<Feature> features;
    private ArrayList<XianLuStep> steps;

    public void setId(String id) { this.id = id; }
    public String getOrderSn() { return orderSn; }
    public void setOrderSn(String orderSn) { this.orderSn = orderSn; }
    public ArrayList<String> getImageUrls() { return imageUrls; }
    public void setImageUrls(ArrayList<String> imageUrls) { this.imageUrls = imageUrls; }
    public void setTitle(String title) { this.title = title; }
    public void setDestination(String destination) { this.destination = destination; }
    public void setDays(String days) { this.days = days; }
    public int getAdult() { return adult; }
    public void setAdult(int adult) { this.adult = adult; }
    public String getAdultFee() { return adultFee; }
    public void setAdultFee(String adultFee) { this.adultFee = adultFee; }
    public double getDeposit() { return deposit; }
    public void setDeposit(double deposit) { this.deposit = deposit; }
    public int getChildren() { return children; }
    public void setChildren(int children) { this.children = children; }
    public String getChildrenFee() { return childrenFee; }
    public void setChildrenFee(String childrenFee) { this.childrenFee = childrenFee; }
    public int getBaby() { return baby; }
    public void setBaby(int baby) { this.baby = baby; }
    public String getBabyFee() { return babyFee; }
    public void setBabyFee(String babyFee) { this.babyFee = babyFee; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getNeedContent() { return needContent; }
    public void setNeedContent(String needContent) { this.needContent = needContent; }
    public String getFeeContent() { return feeContent; }
    public void setFeeContent(String feeContent) { this.feeContent = feeContent; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public String getFeeNotContent() { return feeNotContent; }
    public void setFeeNotContent(String feeNotContent) { this.feeNotContent = feeNotContent; }
    public ArrayList<Feature> getFeatures() { return features; }
    public void setFeatures(ArrayList<Feature> features) { this.features = features; }
    public ArrayList<XianLuStep> getSteps() { return steps; }
    public void setSteps(ArrayList<XianLuStep> steps) { this.steps = steps; }
}
