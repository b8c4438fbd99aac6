/*
 * Groups countries under one named entry. getCountries returns the stored list itself, which
 * starts empty.
 */
package com.obverel.cointrade.bean;

import java.util.ArrayList;
import java.util.List;

/** 大洲板块 */
public class PlatePath {
    private int id;
    private String name;
    private List<Country> countries = new ArrayList<>();

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public List<Country> getCountries() { return countries; }
}
