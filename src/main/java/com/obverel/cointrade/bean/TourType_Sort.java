/*
 * Pairs a sort id with its display name, both fixed at construction; TourTypeSortAdapter shows the
 * name.
 */
package com.obverel.cointrade.bean;

/** 行程排序方式 */
public class TourType_Sort {
    private int sortId;
    private String sortName;

    public TourType_Sort(int sortId, String sortName) {
        this.sortId = sortId;
        this.sortName = sortName;
    }

    public int getSortId() { return sortId; }
    public String getSortName() { return sortName; }
}
