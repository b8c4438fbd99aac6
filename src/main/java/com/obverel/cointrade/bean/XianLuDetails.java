/*
 * Holds a route's full detail: id, images, title, destination, days and price as strings, plus a
 * collect status, booking and info text, itinerary pictures, features and daily steps. It stores
 * values only and derives nothing from them.
 */
package com.obverel.cointrade.bean;

import java.util.ArrayList;

/** 线路详情 */
public class XianLuDetails {
    private String id;
    private ArrayList<String> imageUrls;
    private String title;
    private String destination;
    private String days;
    private String price;
    /**
     * An int status; this class gives its values no meaning.
     */
    private int collectStatus;
    private String bookContent;
    private String infoContent;
    /**
     * Set separately from itineraryPics; the class does not derive either one from the other.
     */
    private boolean hasItineraryPics;
    /**
     * itineraryPics, imageUrls, features and steps all start null until their setters run.
     */
    private ArrayList<XingChengPic> itineraryPics;
    private ArrayList<Feature> features;
    private ArrayList<XianLuStep> steps;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public ArrayList<String> getImageUrls() { return imageUrls; }
    public void setImageUrls(ArrayList<String> imageUrls) { this.imageUrls = imageUrls; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getDays() { return days; }
    public void setDays(String days) { this.days = days; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getCollectStatus() { return collectStatus; }
    public void setCollectStatus(int collectStatus) { this.collectStatus = collectStatus; }
    public String getBookContent() { return bookContent; }
    public void setBookContent(String bookContent) { this.bookContent = bookContent; }
    public String getInfoContent() { return infoContent; }
    public void setInfoContent(String infoContent) { this.infoContent = infoContent; }
    /**
     * The getter uses the is prefix for a boolean, so JavaBean-style tools see the property as
     * hasItineraryPics.
     */
    public boolean isHasItineraryPics() { return hasItineraryPics; }
    public void setHasItineraryPics(boolean hasItineraryPics) { this.hasItineraryPics = hasItineraryPics; }
    public ArrayList<XingChengPic> getItineraryPics() { return itineraryPics; }
    public void setItineraryPics(ArrayList<XingChengPic> itineraryPics) { this.itineraryPics = itineraryPics; }
    public ArrayList<Feature> getFeatures() { return features; }
    public void setFeatures(ArrayList<Feature> features) { this.features = features; }
    public ArrayList<XianLuStep> getSteps() { return steps; }
    public void setSteps(ArrayList<XianLuStep> steps) { this.steps = steps; }
}
