/*
 * Holds one order row: order number, origin and destination, start and end dates as strings,
 * traveller counts, deposit, two status codes and an update time. It has only getters and setters
 * and computes nothing from its fields.
 */
package com.obverel.cointrade.bean;

/** 订单列表项 */
public class OrderList {
    private String id;
    private String orderSn;
    private String origin;
    private String destination;
    private String startDate;
    private String endDate;
    /**
     * adult, children and baby are separate int counts, and each defaults to 0 when unset.
     */
    private int adult;
    private int children;
    private int baby;
    /**
     * deposit is a double, while the per-person fees in ProjectDetails are strings, so the two
     * need converting before they are combined.
     */
    private double deposit;
    /**
     * status and detailStatus are independent ints; nothing here links one to the other.
     */
    private int status;
    private int detailStatus;
    private long updateTime;

    public void setId(String id) { this.id = id; }
    public String getOrderSn() { return orderSn; }
    public void setOrderSn(String orderSn) { this.orderSn = orderSn; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public int getAdult() { return adult; }
    public void setAdult(int adult) { this.adult = adult; }
    public int getChildren() { return children; }
    public void setChildren(int children) { this.children = children; }
    public int getBaby() { return baby; }
    public void setBaby(int baby) { this.baby = baby; }
    public double getDeposit() { return deposit; }
    public void setDeposit(double deposit) { this.deposit = deposit; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getDetailStatus() { return detailStatus; }
    public void setDetailStatus(int detailStatus) { this.detailStatus = detailStatus; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
