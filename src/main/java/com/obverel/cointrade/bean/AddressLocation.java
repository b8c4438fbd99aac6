package com.obverel.cointrade.bean;

/** 定位得到的地址 */
public class AddressLocation {
    private double latitude;
    private double longitude;
    private String poiName;
    private String province;
    private int accuracy;
    private String city;
    private String district;
    private String streetNumber;
    private String street;
    private String address;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }
    public void setProvince(String province) { this.province = province; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public void setDistrict(String district) { this.district = district; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public void setStreet(String street) { this.street = street; }
    public void setAddress(String address) { this.address = address; }
}
