/*
 * Holds one hot-path entry. HotPathAdapter shows its name and image. countryId and cityId are ints
 * that read as 0 when never set.
 */
package com.obverel.cointrade.bean;

/** 热门目的地: countryId为国家id, cityId为城市id */
public class FirstPage_HotPath {
    private String name;
    private String image;
    private int countryId;
    private int cityId;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public int getCountryId() { return countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public int getCityId() { return cityId; }
    public void setCityId(int cityId) { this.cityId = cityId; }
}
