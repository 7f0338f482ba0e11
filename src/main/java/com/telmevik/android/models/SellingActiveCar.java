/*
 * Carries one listed vehicle as string fields, built either by a short constructor or by the full
 * one that VehicleListing fills from each JSON record. Most members are plain getters and setters.
 * The logic sits in the sales-hour accessors: they treat a null or empty value as "1" and raise
 * anything below a caller-given minimum up to that minimum. Being Serializable, instances can
 * travel in an Intent or Bundle.
 */
package com.telmevik.android.models;

import java.io.Serializable;

/**
 * Every field, numbers and dates included, is stored exactly as given; nothing is parsed except in
 * the sales-hour accessors that take a minimum.
 */
public class SellingActiveCar implements Serializable {

    /**
     * These fields are package-private, so other classes in the models package can read and write
     * them directly, bypassing the setters.
     */
    String id;
    String userId;
    String businessId;
    String vin;
    String sellingType;
    String category;
    String make;
    String model;
    String year;
    String odometer;
    String odometerUnit;
    /**
     * salesHour and salesHourNumber are separate values with their own accessors; only the short
     * constructor sets both from the same argument.
     */
    String salesHour,salesHourNumber;
    String buyNow;
    String bidDate;
    String reserve;
    String videoUrl;
    String highBid;
    String imagePreURL;
    String imagePostURL;
    String addedDate;
    String updatedDate;
    String auctionDate;
    String numberOfBids;
    String numberOfMessagesUnread;
    String numberOfMessagesRead;
    String preaddress;
    String precity;
    String prestate;
    String postaddress;
    String poststate;
    String postcity;
    String green_dot;
    String yellow_dot;
    String blue_dot;
    String black_dot;
    /**
     * Unlike the fields above, these are private, so same-package code reaches them only through
     * their accessors.
     */
    private String crNumber;
    private String vehicleState;
    private String latitude;
    private String longitude;
    private String notes;


    /**
     * Fills the fields this form receives and sets make, model and year to "Unknown". It also
     * copies salesHour into salesHourNumber. Everything else, such as userId, highBid, the dates
     * and the address and dot fields, stays null.
     */
    public SellingActiveCar(String id, String vin, String sellingType, String ymm_id, String odometer, String odometer_type, String salesHour,
                            String buyNow, String latitude, String longitude, String reserve, String crnumber, String vehicleState, String notes) {
        this.id = id;
        this.vin = vin;
        this.sellingType = sellingType;
        this.make = "Unknown";
        this.model = "Unknown";
        this.year = "Unknown";
        this.odometer = odometer;
        this.salesHour = salesHour;
        this.buyNow = buyNow;
        this.latitude = latitude;
        this.longitude = longitude;
        this.reserve = reserve;
        this.salesHourNumber = salesHour;
        this.crNumber = crnumber;
        this.vehicleState = vehicleState;
        this.notes = notes;

    }

    /**
     * Assigns every field except latitude, longitude and odometerUnit, which stay null until their
     * setters run. Arguments are positional, and postcity comes before poststate, the reverse of
     * the field order, so callers must follow this order exactly.
     */
    public SellingActiveCar(String id, String userId, String businessId, String vin, String sellingType,
                            String make, String model, String year, String odometer, String salesHour,
                            String buyNow, String bidDate, String reserve, String videoUrl,
                            String highBid, String imagePreURL, String imagePostURL, String addedDate, String updatedDate, String auctionDate, String numberOfBids, String numberOfMessagesUnread, String numberOfMessagesRead,
                            String preaddress, String precity, String prestate, String postaddress, String postcity, String poststate, String green_dot, String yellow_dot, String blue_dot,
                            String black_dot, String salesHourNumber, String crnumber, String vehicleState, String notes) {
        this.id = id;
        this.userId = userId;
        this.businessId = businessId;
        this.vin = vin;
        this.sellingType = sellingType;
        this.make = make;
        this.model = model;
        this.year = year;
        this.odometer = odometer;
        this.salesHour = salesHour;
        this.buyNow = buyNow;
        this.bidDate = bidDate;
        this.reserve = reserve;
        this.videoUrl = videoUrl;
        this.highBid = highBid;
        this.imagePreURL = imagePreURL;
        this.imagePostURL = imagePostURL;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
        this.auctionDate = auctionDate;
        this.numberOfBids = numberOfBids;
        this.numberOfMessagesUnread = numberOfMessagesUnread;
        this.numberOfMessagesRead = numberOfMessagesRead;
        this.preaddress = preaddress;
        this.precity = precity;
        this.prestate = prestate;
        this.postaddress = postaddress;
        this.poststate = poststate;
        this.postcity = postcity;
        this.green_dot = green_dot;
        this.yellow_dot = yellow_dot;
        this.blue_dot = blue_dot;
        this.black_dot = black_dot;
        this.salesHourNumber = salesHourNumber;
        this.crNumber = crnumber;
        this.vehicleState = vehicleState;
        this.notes = notes;
    }

    public String getVehicleState() {
        return vehicleState;
    }

    public void setVehicleState(String vehicleState) {
        this.vehicleState = vehicleState;
    }

    public String getCrNumber() {
        return crNumber;
    }


    public void setCrNumber(String crnumber) {
        this.crNumber = crnumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLongitude() {
        return longitude;
    }


    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Neither constructor sets this, so it is null unless setOdometerUnit has been called.
     */
    public String getOdometerUnit() {
        return odometerUnit;
    }

    public void setOdometerUnit(String odometerUnit) {
        this.odometerUnit = odometerUnit;
    }

    /**
     * Leaves every field null, so the object has to be filled through the setters.
     */
    public SellingActiveCar() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBidDate() {
        return bidDate;
    }

    public void setBidDate(String bidDate) {
        this.bidDate = bidDate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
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

    public String getHighBid() {
        return highBid;
    }

    public void setHighBid(String highBid) {
        this.highBid = highBid;
    }

    public String getImagePreURL() {
        return imagePreURL;
    }

    /**
     * Sets imagePreURL, the value that getImagePreURL returns.
     */
    public void setImagePtrURL(String imagePreURL) {
        this.imagePreURL = imagePreURL;
    }

    public String getImagePostURL() {
        return imagePostURL;
    }

    public void setImagePostURL(String imagePostURL) {
        this.imagePostURL = imagePostURL;
    }


    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getBuyNow() {
        return buyNow;
    }

    public void setBuyNow(String buyNow) {
        this.buyNow = buyNow;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getSellingType() {
        return sellingType;
    }

    public void setSellingType(String sellingType) {
        this.sellingType = sellingType;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    /**
     * Returns salesHourNumber, compared as a number against minSalesHours. A non-numeric stored
     * value throws NumberFormatException, and a null minimum throws NullPointerException when it
     * is unboxed.
     */
    public String getSalesHourNumber(Integer minSalesHours){
        // A null or empty value is written back into the field as "1", so this getter changes the
        // object as well as reading it.
        if (this.salesHourNumber == null ||this.salesHourNumber.isEmpty()) {
            this.salesHourNumber = "1";
        }
        Integer iSalesHours = Integer.parseInt(this.salesHourNumber);
        // For example, a stored "2" with minimum 3 returns "3" while the field stays "2"; a stored
        // "5" returns "5" unchanged.
        if (iSalesHours < minSalesHours) {
            return minSalesHours.toString();
        }
        return this.salesHourNumber;
    }


    /**
     * Returns the raw value, null or empty included, without the defaulting or the minimum applied
     * by the overload above.
     */
    public String getSalesHourNumber() {
        return salesHourNumber;
    }

    public void setSalesHourNumber(String salesHourNumber) {
        this.salesHourNumber = salesHourNumber;
    }
    /**
     * Unlike the one-argument setter, stores the already-clamped value: null or empty becomes "1",
     * and anything below minSalesHours is then replaced. With minimum 2, an empty string stores
     * "2" and "7" stores "7".
     */
    public void setSalesHourNumber(String salesHourNumber, Integer minSalesHours) {
        if (salesHourNumber == null || salesHourNumber.isEmpty()) {
            salesHourNumber = "1";
        }
        Integer iSalesHours = Integer.parseInt(salesHourNumber);
        if (iSalesHours < minSalesHours) {
            this.salesHourNumber = minSalesHours.toString();
        } else {
            this.salesHourNumber = salesHourNumber;
        }
    }
    /**
     * Applies the same rules as getSalesHourNumber(Integer) to salesHour: a null or empty field is
     * rewritten to "1", and the result is at least minSalesHours. For example, "1" with minimum 4
     * returns "4".
     */
    public String getSalesHour(Integer minSalesHours) {
        if (this.salesHour == null || this.salesHour.isEmpty()){
            this.salesHour = "1";
        }
        Integer iSalesHours = Integer.parseInt(this.salesHour);
        if (iSalesHours < minSalesHours) {
            return minSalesHours.toString();
        }
        return this.salesHour;
    }

    public String getSalesHour() {
        return salesHour;
    }

    /**
     * Stores the value as given; the minimum applies only when the value is read through
     * getSalesHour(Integer).
     */
    public void setSalesHour(String salesHour) {
        this.salesHour = salesHour;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setAuctionDate(String auctionDate) {
        this.auctionDate = auctionDate;
    }

    public String getAuctionDate() {
        return this.auctionDate;
    }

    public void setNumberOfBids(String numberOfBids) {
        this.numberOfBids = numberOfBids;
    }

    public String getNumberOfBids(){
        return this.numberOfBids;
    }

    public void setNumberOfMessagesUnread(String numberOfMessagesUnread) {
        this.numberOfMessagesUnread = numberOfMessagesUnread;
    }

    public String getNumberOfMessagesUnread(){
        return this.numberOfMessagesUnread;
    }

    public void setNumberOfMessagesRead(String numberOfMessagesRead) {
        this.numberOfMessagesRead = numberOfMessagesRead;
    }

    public String getNumberOfMessagesRead(){
        return this.numberOfMessagesRead;
    }

    public String getPreCity()  {
        return precity;
    }
    public void setPreCity(String precity) {
        this.precity = precity;
    }


    public String getPreState() {
        return prestate;
    }
    public void setPreState(String prestate) {
        this.prestate = prestate;
    }

    public String getPreAddress() {
        return preaddress;
    }
    public void setPreAddress(String preaddress) {
        this.preaddress = preaddress;
    }

    public String getPostCity() {
        return postcity;
    }
    public void setPostCity(String postcity) { this.postcity = postcity; }

    public String getPostState() {
        return poststate;
    }
    public void setPostState(String poststate) {
        this.poststate = poststate;
    }

    public String getPostAddress() {
        return postaddress;
    }
    public void setPostAddress(String postaddress) {
        this.postaddress = postaddress;
    }

    public String getGreenDot(){
        return this.green_dot;
    }
    public void setGreenDot(String green_dot){ this.green_dot = green_dot; }

    public String getYellowDot(){ return this.yellow_dot; }
    public void setYellowDot(String yellow_dot){ this.yellow_dot = yellow_dot; }

    public String getBlueDot(){ return this.blue_dot; }
    public void setBlueDot(String blue_dot){ this.blue_dot = blue_dot; }

    public String getBlackDot(){ return this.black_dot; }
    public void setBlackDot(String black_dot){ this.black_dot = black_dot; }
}
