/*
 * Describes one tour category node: id, parent id, name, action type, icon, URL, and a list of
 * child categories of the same type. Through pid and children, categories form a tree.
 */
package com.obverel.cointrade.bean;

import java.util.List;

/** 行程分类 */
public class TourType {
    private int id;
    private int pid;
    private String name;
    private int actionType;
    private String icon;
    private String url;
    /**
     * Null until setChildren runs, so callers must check it before walking down the tree.
     */
    private List<TourType> children;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public List<TourType> getChildren() { return children; }
    public void setChildren(List<TourType> children) { this.children = children; }
}
