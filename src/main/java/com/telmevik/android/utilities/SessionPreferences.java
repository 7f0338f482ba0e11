/*
 * Reads single settings out of a user-preferences JSON string, with one static method per setting.
 * Each method other than getSalesType logs the raw string and parses it afresh. It returns a fixed
 * default when the string is null, the key is absent or JSON null, or parsing throws
 * JSONException. Nothing is cached or shared between calls, so callers pass the same preferences
 * string to each getter they need.
 */
package com.telmevik.android.utilities;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionPreferences {

    public SessionPreferences() {

    }

    /**
     * Returns true only when the stored value reads exactly "true", and a JSON boolean true also
     * reads that way through getString; "True", "1" or a missing key give false.
     */
    public static boolean getWifiRequired(String user_preferences) {
        boolean save_wifi = false;
        Log.d("UserPrefJson", "" + user_preferences);
        try {
            // The != test compares references, so an empty string built elsewhere can pass it; new
            // JSONObject then throws JSONException on that input and the default is still
            // returned.
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("video_transfer_wifi")) {
                    if (userPref.getString("video_transfer_wifi").equals("true")) {
                        save_wifi = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return save_wifi;
    }

    /**
     * Parses min_sales_length as an integer and clamps it to at least 1, so "0" or "-3" yield 1
     * and "7" stays 7.
     */
    public static int getMinSalesLength(String user_preferences) {
        Log.d("UserPrefJson", "" + user_preferences);
        int MinSalesLength = 1;
        try {
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("min_sales_length")) {
                    String len = userPref.getString("min_sales_length");
                    if (len != null && !len.isEmpty()) {
                        // A non-numeric value such as "abc" throws NumberFormatException, which
                        // the JSONException handler below does not catch, so it reaches the
                        // caller.
                        MinSalesLength = Integer.parseInt(len);
                        if (MinSalesLength < 1) MinSalesLength = 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MinSalesLength;
    }

    /**
     * Uses the same parsing and lower bound of 1 as getMinSalesLength, but reads the sales_length
     * key instead.
     */
    public static int getDefaultSalesLength(String user_preferences) {
        Log.d("UserPrefJson", "" + user_preferences);
        int SalesLength = 1;
        try {
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("sales_length")) {
                    String len = userPref.getString("sales_length");
                    if (len != null && !len.isEmpty()) {
                        SalesLength = Integer.parseInt(len);
                        if (SalesLength < 1) SalesLength = 1;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SalesLength;
    }

    /**
     * Ignores its argument and always returns the same constant.
     */
    public static String getSalesType(String user_preferences) {
        return "Speculation";
    }

    /**
     * Falls back to "240" when video_quality is absent, null or empty; any other string, numeric
     * or not, is returned unchanged.
     */
    public static String getVideoQuality(String user_preferences) {
        Log.d("UserPrefJson", "" + user_preferences);
        String VideoQuality = "240";
        try {
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("video_quality")) {
                    String value = userPref.getString("video_quality");
                    if (value != null && value != "") {
                        VideoQuality = value;
                        // The reference test above can let an empty string through, so this check
                        // restores the default.
                        if (VideoQuality.isEmpty()) VideoQuality = "240";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return VideoQuality;
    }

    /**
     * Returns cr_prefix as stored, or an empty string when it is absent, null or unparseable;
     * getCrPostfix does the same for cr_postfix.
     */
    public static String getCrPrefix(String user_preferences) {
        Log.d("UserPrefJson", "" + user_preferences);
        String prefix = "";
        try {
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("cr_prefix")) {
                    String value = userPref.getString("cr_prefix");
                    if (value != null && value != "") {
                        prefix = value;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prefix;
    }

    public static String getCrPostfix(String user_preferences) {
        Log.d("UserPrefJson", "" + user_preferences);
        String postfix = "";
        try {
            if (user_preferences != null && user_preferences != "") {
                JSONObject userPref = new JSONObject(user_preferences);
                if (!userPref.isNull("cr_postfix")) {
                    String value = userPref.getString("cr_postfix");
                    if (value != null && value != "") {
                        postfix = value;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postfix;
    }

}
