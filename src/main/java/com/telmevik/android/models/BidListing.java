/*
 * Maps a JSON array of bid objects to VehicleBid instances in array order, copying eight fields as
 * strings.
 */
package com.telmevik.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidListing {

    /**
     * Every key is read with getString, so a missing key or a non-object element throws
     * JSONException out of the method and no partial list is returned. An empty array gives an
     * empty list.
     */
    public static List<VehicleBid> getBidListFromJsonArray(JSONArray bidResponse) throws JSONException {
        List<VehicleBid> bidList = new ArrayList<VehicleBid>();
        for (int i = 0; i < bidResponse.length(); i++) {
            VehicleBid currentBid = new VehicleBid();
            JSONObject currentJson = bidResponse.getJSONObject(i);

            currentBid.setId(currentJson.getString("bid_id"));
            currentBid.setBidValue(currentJson.getString("bid"));
            currentBid.setAwarded(currentJson.getString("awarded"));
            currentBid.setBidRating(currentJson.getString("business_rating"));
            currentBid.setCity(currentJson.getString("city"));
            currentBid.setState(currentJson.getString("state"));
            currentBid.setInCompanyFlag(currentJson.getString("in_company_flag"));
            currentBid.setUserFlag(currentJson.getString("user_flag"));

            bidList.add(currentBid);

        }

        return bidList;
    }

}
