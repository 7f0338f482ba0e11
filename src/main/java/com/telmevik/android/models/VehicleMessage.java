/*
 * Holds one message's text with a seller flag, Serializable so it can be carried in an Intent or
 * Bundle.
 */
package com.telmevik.android.models;

import java.io.Serializable;

public class VehicleMessage implements Serializable {

    private String message;
    private String sellerFlag;
	
    public VehicleMessage() {
    }

    /**
     * Stores both values as given; the no-argument form leaves them null for the setters to fill.
     */
    public VehicleMessage(String message, String sellerFlag) {
        this.message=message;
        this.sellerFlag=sellerFlag;
    }
    
    public String getMessage() {
        return this.message;
    }
    public void setMessage(String message) {
    	this.message=message;
    }
    public String getSellerFlag() {
        return this.sellerFlag;
    }
    public void setSellerFlag(String sellerFlag) {
    	this.sellerFlag=sellerFlag;
    }
	
}
