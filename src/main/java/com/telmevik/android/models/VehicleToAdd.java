/*
 * Bundles a vehicle's details and its per-segment videos in one Serializable object. Each detail
 * is a String with no checks. The videos sit in a LinkedHashMap of VideoVehicle, so the whole
 * object graph serializes through an Intent. Extras arrive as a serialized copy, so a screen that
 * changes the vehicle must pass it on again, as AddVehicleRecord does when it reopens the list
 * screen.
 */
package com.telmevik.android.models;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The vehicle being added, edited or retaken, handed from screen to screen as an Intent extra. Its
 * video list is keyed by the 0-based segment position as a string ("0", "1", ...) and is never
 * null.
 */
public class VehicleToAdd implements Serializable {

    /**
     * No field is checked or parsed; each can be null, empty or any text a caller sets.
     */
    private String vinNumber;
    private String make;
    private String model;
    private String year;
    private String yearMakeModelId;
    private String userId;
    private String vehicleId;
    private String type;
    private String odometer;
    private String odometerUnit;
    private String noOfHours;
    private String buyNowPrice;
    private String reservePrice;
    private String crNumber;
    private String vehicleState;
    private String notes;
    private String latitude;
    private String longitude;
    /**
     * Set here so that a new object starts with an empty map. LinkedHashMap iterates in the order
     * keys were put in, not in numeric key order: "10" put before "2" comes first.
     */
    private LinkedHashMap<String, VideoVehicle> videoList = new LinkedHashMap<String, VideoVehicle>();

    public VehicleToAdd() {
    }

    public String getVinNumber() {
        return vinNumber;
    }
    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }
    public String getMake() {
        return make;
    }
    public void setMake(String make) {
        this.make = make;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getYear() {
        return year;
    }
    public void setYear(String year) {
        this.year = year;
    }
    public String getYearMakeModelId() {
        return yearMakeModelId;
    }
    public void setYearMakeModelId(String yearMakeModelId) {
        this.yearMakeModelId = yearMakeModelId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getOdometer() {
        return odometer;
    }
    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }
    public String getOdometerUnit() {
        return odometerUnit;
    }
    public void setOdometerUnit(String odometerUnit) {
        this.odometerUnit = odometerUnit;
    }
    public void setNoOfHours(String noOfHours) {
        this.noOfHours = noOfHours;
    }
    public void setBuyNowPrice(String buyNowPrice) {
        this.buyNowPrice = buyNowPrice;
    }
    public void setReservePrice(String reservePrice) {
        this.reservePrice = reservePrice;
    }
    public String getCrNumber() {
        return crNumber;
    }
    public void setCrNumber(String crNumber) {
        this.crNumber = crNumber;
    }
    public String getVehicleState() {
        return vehicleState;
    }
    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }
    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    /**
     * Returns the live map, so putting or changing entries through it changes this vehicle.
     */
    public LinkedHashMap<String, VideoVehicle> getVideoList() {
        return videoList;
    }
    /**
     * A null map is stored as an empty one, so getVideoList never returns null.
     */
    public void setVideoList(LinkedHashMap<String, VideoVehicle> videoList) {
        // A non-null map is kept by reference, not copied, so the caller's later changes to it
        // show here.
        this.videoList = videoList != null ? videoList : new LinkedHashMap<String, VideoVehicle>();
    }
}
