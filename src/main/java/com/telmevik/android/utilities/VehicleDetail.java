package com.telmevik.android.utilities;

import android.content.Context;

import com.telmevik.android.models.SellingActiveCar;

public class VehicleDetail {
	
	public void returnToDetail(Context con, String sPage, SellingActiveCar car) {
		// delegate with the default "car" key
		returnToDetail(con, sPage, car, "car");
	}

    /**
     * This overload has an empty body, so calling either form has no effect.
     */
    public void returnToDetail(Context con, String sPage, SellingActiveCar car, String carValue) {
	}
}
