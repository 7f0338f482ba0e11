/*
 * Parses a server listing response into SellingActiveCar objects, reusing the caller's list.
 * setListing expects a JSON object whose "record" value holds an array of vehicle objects. It maps
 * each one, in array order, through the full SellingActiveCar constructor.
 */
package com.telmevik.android.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListing {

    /**
     * Returns the same list it was given, emptied and refilled, or a new list when given null.
     * Callers holding the old reference therefore see the change.
     */
    public List<SellingActiveCar> setListing(List<SellingActiveCar> allVehiclesList, String vehicleListResult) {
        try {

            if (allVehiclesList == null)
                allVehiclesList = new ArrayList<SellingActiveCar>();
            else
                allVehiclesList.clear();

            // When the result is null, the list is left empty and still returned.
            if (vehicleListResult != null && vehicleListResult != "") {
                JSONObject mainvehiclesJson = new JSONObject(vehicleListResult);
                // The record value is read as text and then parsed again as an array.
                JSONArray vehiclesJsonArray = new JSONArray(mainvehiclesJson.getString("record"));
                for (int i = 0; i < vehiclesJsonArray.length(); i++) {
                    JSONObject currentCar = vehiclesJsonArray.getJSONObject(i);
                    // Arguments must follow the constructor's positional order. The bid date and
                    // video URL are passed as empty strings, and auction_date fills both the added
                    // date and the auction date. auction_hours goes to salesHour and
                    // number_of_hours to salesHourNumber.
                    allVehiclesList.add(new SellingActiveCar(
                            currentCar.getString("vehicle_id"),
                            currentCar.getString("user_id"),
                            currentCar.getString("business_id"),
                            currentCar.getString("vin"),
                            currentCar.getString("sale_type"),
                            currentCar.getString("make"),
                            currentCar.getString("model"),
                            currentCar.getString("year"),
                            currentCar.getString("miles"),
                            currentCar.getString("auction_hours"),
                            currentCar.getString("buy_now_price"),
                            "",
                            currentCar.getString("reserve_price"),
                            "",
                            currentCar.getString("highest_bid"),
                            currentCar.getString("thumbnail"),
                            currentCar.getString("thumbnail_post"),
                            currentCar.getString("auction_date"),
                            currentCar.getString("last_update"),
                            currentCar.getString("auction_date"),
                            currentCar.getString("number_of_bids"),
                            currentCar.getString("number_of_messages_unread"),
                            currentCar.getString("number_of_messages_read"),
                            currentCar.getString("address"),
                            currentCar.getString("city"),
                            currentCar.getString("state"),
                            currentCar.getString("address_post"),
                            currentCar.getString("city_post"),
                            currentCar.getString("state_post"),
                            currentCar.getString("green_dot"),
                            currentCar.getString("yellow_dot"),
                            currentCar.getString("blue_dot"),
                            currentCar.getString("black_dot"),
                            currentCar.getString("number_of_hours"),
                            currentCar.getString("cr_number"),
                            currentCar.getString("vehicle_state"),
                            currentCar.getString("notes")));
                }
            }

        } catch (JSONException e) {
            // A missing key or malformed text stops parsing at that point. Vehicles added before
            // it stay in the list, which is returned partly filled instead of the exception being
            // rethrown.
            Log.d("ArchiveCars", e.getMessage());
            e.printStackTrace();
        }
        return allVehiclesList;
    }
}
