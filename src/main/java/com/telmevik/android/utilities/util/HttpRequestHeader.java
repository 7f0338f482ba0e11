/*
 * Builds the HTTP header maps sent with API requests, carrying business, user, user-token and
 * device-token identifiers as custom X- headers. SetHeader declares a JSON body and
 * SetStringHeader a plain-text body. Both ask the server to close the connection after each
 * response.
 */
package com.telmevik.android.utilities.util;

import java.util.HashMap;

public class HttpRequestHeader {

    /**
     * Returns a new map on every call, so a caller can add or change entries without touching
     * another request's headers; a null argument is stored as a null value, since HashMap allows
     * null values.
     */
    public static HashMap<String, String> SetHeader(String business_id,
                                                    String user_id, String user_token, String device_token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("X-Business-Id", business_id);
        params.put("X-User-Id", user_id);
        params.put("X-User-Token", user_token);
        params.put("X-Device-Token", device_token);
        params.put("Connection", "close");
        return params;
    }

    public static HashMap<String, String> SetStringHeader(String business_id,
                                                          String user_id, String user_token, String device_token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "text/plain; charset=utf-8");
        params.put("Accepts", "text/plain");

        params.put("X-Business-Id", business_id);
        params.put("X-User-Id", user_id);
        params.put("X-User-Token", user_token);
        params.put("X-Device-Token", device_token);
        params.put("Connection", "close");
        return params;
    }

}
