/*
 * Fetches the list of video segments from the server and replaces the locally stored list with it.
 * onHandleIntent lowers the worker thread's priority and queues a Volley GET to
 * ApiURLs.VIDEO_SEGMENTS, with headers built from the stored business and user ids. It returns
 * once the request is queued, and the reply is handled in the listeners. When the reply's status
 * is "true", all stored segments are deleted and each record is inserted; otherwise the server's
 * message is shown. If the request fails with UnknownHostException, the shared "offline" flag is
 * set, and AddVehicleVideoScriptActivity reads that flag to skip uploading.
 */
package com.telmevik.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.models.VideoVehicle;
import com.telmevik.android.utilities.ApiURLs;
import com.telmevik.android.utilities.VolleySingleton;
import com.telmevik.android.utilities.util.HttpRequestHeader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessVideoSegmentsService extends IntentService {

    ArrayList<VideoVehicle> videoVehicles;
    ArrayList<String> vehicleIds;
    int notificationId = 1;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    public BusinessVideoSegmentsService() {
        super("BusinessVideoSegmentsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Video CR Business Video Segments");
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
        vehicleIds = new ArrayList<String>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The lowered priority applies to this worker thread only; the request itself runs on
            // Volley's own threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            setVideoSegments();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setVideoSegments() {

        String url = ApiURLs.VIDEO_SEGMENTS;

        JsonObjectRequest videoSegmentRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                Log.d("getVideoSegment Resp", jsonObject.toString());
                try {
                    // If "status" or "message" is missing, getString throws JSONException, which
                    // is caught below, and nothing is deleted or written.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The status is compared as text. A JSON boolean true also reads back as
                    // "true" through getString.
                    if (status.equals("true")) {
                        DbHelper dbHelper = new DbHelper(getApplicationContext());
                        // Clearing first makes the table mirror the server list. If a record lacks
                        // a key partway through, the rows inserted before it stay and the rest are
                        // skipped.
                        dbHelper.deleteAllVideoSegmentFromDb();
                        JSONArray record = jsonObject.getJSONArray("record");
                        for (int i = 0; i < record.length(); i++) {
                            JSONObject currentSegmentJson = record.getJSONObject(i);
                            dbHelper.addVideoSegmentToDatabase(
                                    currentSegmentJson.getString("segment_id"),
                                    currentSegmentJson.getString("business_id"),
                                    currentSegmentJson.getString("segment_name"),
                                    currentSegmentJson.getString("segment_script"),
                                    currentSegmentJson.getString("order")
                            );
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.d("Error.Response", volleyError.toString());

                // The failure kind is found by searching the error's text. commit writes the flag
                // synchronously, so it is already stored when the activity next reads it.
                if (volleyError.toString().contains("UnknownHostException")) {
                    TelmeVik.sharedPreferences.edit().putBoolean("offline", true).commit();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Error in Connection!!!" + " Try Again...", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The business and user ids come from shared preferences and default to empty
                // strings. The last two header arguments are always passed as empty strings.
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""), TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(videoSegmentRequest);

    }
}
