/*
 * Describes one day of a route: its day label, route, description, food, sleep and travel fields,
 * all strings. ProjectDetails and XianLuDetails keep these in lists.
 */
package com.obverel.cointrade.bean;

/** 线路每日行程 */
public class XianLuStep {
    /**
     * day is a string, so sorting steps by it is lexical unless the value is parsed first.
     */
    private String day;
    private String route;
    private String description;
    private String food;
    private String sleep;
    private String travel;

    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getRoute() { return route; }
    public void setRoute(String route) { this.route = route; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getFood() { return food; }
    public void setFood(String food) { this.food = food; }
    public String getSleep() { return sleep; }
    public void setSleep(String sleep) { this.sleep = sleep; }
    public String getTravel() { return travel; }
    public void setTravel(String travel) { this.travel = travel; }
}
