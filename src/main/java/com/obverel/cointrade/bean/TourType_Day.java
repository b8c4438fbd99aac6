/*
 * Pairs a day value with its display label; both are fixed by the constructor, and there are no
 * setters.
 */
package com.obverel.cointrade.bean;

/** 行程天数筛选项 */
public class TourType_Day {
    private int day;
    private String label;

    public TourType_Day(int day, String label) {
        this.day = day;
        this.label = label;
    }

    public int getDay() { return day; }
    public String getLabel() { return label; }
}
