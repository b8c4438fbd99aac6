/*
 * Holds a country and its cities. getCities returns the stored list itself, so callers add cities
 * to it directly. The list starts empty, and no setter replaces it.
 */
package com.obverel.cointrade.bean;

import java.util.ArrayList;
import java.util.List;

/** 国家 */
public class Country {
    private int id;
    private String name;
    private List<City> cities = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<City> getCities() { return cities; }
}
