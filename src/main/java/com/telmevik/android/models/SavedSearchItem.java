/*
 * Holds a saved search's id and description, filled from JSON.
 */
package com.telmevik.android.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedSearchItem {
	private int searchId;
	private String description;


	public int getSearchId() {
		return searchId;
	}
	public String getDescription() {
		return description;
	}
	
	public SavedSearchItem(JSONObject object){
        // A missing or non-integer saved_search_id, or a missing description, is printed and
        // swallowed, so the item keeps 0 or null in any field not yet set.
        try {
            this.searchId = object.getInt("saved_search_id");
            this.description = object.getString("description");

        } catch (JSONException e) {
            e.printStackTrace();
        }
}
	 
	public static ArrayList<SavedSearchItem> fromJson(JSONArray jsonObjects) {
        ArrayList<SavedSearchItem> users = new ArrayList<SavedSearchItem>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // A non-object element is printed and skipped, so the result can be shorter than
                // the array.
                users.add(new SavedSearchItem(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
