/*
 * Holds one resolved location: coordinates as doubles, a formatted address string, and its parts
 * from province down to street number.
 */
package com.obverel.cointrade.bean;

/** 定位得到的地址 */
public class AddressLocation {
    /**
     * If never set, latitude and longitude read as 0.0, and the string fields read as null, which
     * are Java's defaults.
     */
    private double latitude;
    private double longitude;
    /**
     * Set on its own; nothing here builds it from the province, city, street or number fields.
     */
    private String formattedAddress;
    private String province;
    private int countryCode;
    private String city;
    private String district;
    private String streetNumber;
    private String street;
    private String address;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getFormattedAddress() { return formattedAddress; }
    public void setFormattedAddress(String formattedAddress) { this.formattedAddress = formattedAddress; }
    public void setProvince(String province) { this.province = province; }
    public void setCountryCode(int countryCode) { this.countryCode = countryCode; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public void setDistrict(String district) { this.district = district; }
    public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
    public void setStreet(String street) { this.street = street; }
    public void setAddress(String address) { this.address = address; }
}
