package com.telmevik.android.utilities;

import android.content.Context;
import android.content.Intent;

import com.telmevik.android.SellingActiveVehicleDetailActivity;
import com.telmevik.android.models.SellingActiveCar;

public class VehicleDetail {
	
	public void returnToDetail(Context con, String sPage, SellingActiveCar car) {
		// delegate with the default "car" key
		returnToDetail(con, sPage, car, "car");
	}

    /**
     * Opens the detail screen with the car under the carValue extra. The context may be a base
     * context rather than an activity, so the screen opens as a new task.
     */
    public void returnToDetail(Context con, String sPage, SellingActiveCar car, String carValue) {
        Intent intent = new Intent(con, SellingActiveVehicleDetailActivity.class);
        intent.putExtra(carValue, car);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
	}
}
