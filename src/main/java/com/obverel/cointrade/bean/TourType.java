package com.obverel.cointrade.bean;

import java.util.List;

/** 行程分类 */
public class TourType {
    private int id;
    private int pid;
    private String name;
    private int type;
    private String icon;
    private String code;
    private List<TourType> children;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public List<TourType> getChildren() { return children; }
    public void setChildren(List<TourType> children) { this.children = children; }
}
