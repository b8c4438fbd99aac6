/*
 * Holds a city's id, name, image and code. It is Serializable, so a City can be placed in an
 * Intent extra or a Bundle.
 */
package com.obverel.cointrade.bean;

import java.io.Serializable;

/** 城市 */
public class City implements Serializable {
    private int id;
    private String name;
    private String image;
    private String code;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setCode(String code) { this.code = code; }
}
