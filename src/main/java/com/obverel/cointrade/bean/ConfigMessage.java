/*
 * Holds configuration values such as the service phone, the address, an email and a list of hotel
 * type names.
 */
package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 配置信息 */
public class ConfigMessage {
    private String recordNumber;
    private String servicePhone;
    private String address;
    private String email;
    /**
     * Starts as an empty list, so getHotelTypes returns a list even before any data is set.
     * setHotelTypes replaces the list, and keeps a null if one is passed.
     */
    private ArrayList<String> hotelTypes = new ArrayList<>();

    public void setRecordNumber(String recordNumber) { this.recordNumber = recordNumber; }
    public String getServicePhone() { return servicePhone; }
    public void setServicePhone(String servicePhone) { this.servicePhone = servicePhone; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public ArrayList<String> getHotelTypes() { return hotelTypes; }
    public void setHotelTypes(ArrayList<String> hotelTypes) { this.hotelTypes = hotelTypes; }
}
