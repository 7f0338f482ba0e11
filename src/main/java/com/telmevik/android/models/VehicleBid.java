/*
 * Holds one bid as plain strings for screens to show. Because it is Serializable, a bid or a list
 * of bids can travel in an Intent extra.
 */
package com.telmevik.android.models;

import java.io.Serializable;

/**
 * One bid on a vehicle, every value held as the string read from JSON. The flags are "1" when the
 * bid is the user's own or from the user's company.
 */
public class VehicleBid implements Serializable {

    private String id;
    /**
     * Kept as the text received; nothing here parses it, so any comparison or arithmetic has to
     * convert it first.
     */
    private String bidValue;
    private String awarded;
    private String bidRating;
    private String city;
    private String state;
    private String inCompanyFlag;
    private String userFlag;

    /**
     * Every field stays null until the matching setter fills it.
     */
    public VehicleBid() {
    }

    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getBidValue() {
        return this.bidValue;
    }
    public void setBidValue(String bidValue) {
        this.bidValue = bidValue;
    }
    public void setAwarded(String awarded) {
        this.awarded = awarded;
    }
    public String getBidRating() {
        return this.bidRating;
    }
    public void setBidRating(String bidRating) {
        this.bidRating = bidRating;
    }
    public String getCity() {
        return this.city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getState() {
        return this.state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getInCompanyFlag() {
        return this.inCompanyFlag;
    }
    public void setInCompanyFlag(String inCompanyFlag) {
        this.inCompanyFlag = inCompanyFlag;
    }
    public String getUserFlag() {
        return this.userFlag;
    }
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }
}
