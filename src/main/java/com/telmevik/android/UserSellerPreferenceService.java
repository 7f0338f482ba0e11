/*
 * IntentService that fetches the seller preference for the stored user_id and caches it. Each
 * start lowers the worker's priority and queues a Volley GET; onHandleIntent returns once it is
 * queued, and Volley delivers the callbacks on the main thread by default. A status of "true" with
 * a "record" stores that record in DbHelper and as the "User_Preference" preference. Any other
 * status shows the message, clears "loggedIn" and opens LoginActivity. An unknown-host error turns
 * offline mode on and copies the preference cached in the database back into "User_Preference".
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserSellerPreferenceService extends IntentService {

    int notificationId = 1;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    ArrayList<VideoVehicle> videoVehicles;
    ArrayList<String> vehicleIds;

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public UserSellerPreferenceService() {
        super("UserSellerPreferenceService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Video CR Business Video Segments").setSmallIcon(android.R.drawable.stat_sys_upload);
        vehicleIds = new ArrayList<>();
    }

    /**
     * This is the method which runs in background thread always when we call startService(....)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // The lowest priority applies to this worker thread; the network request itself runs
            // on Volley's own threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            getUserSellerPreference();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getUserSellerPreference() {

        // The URL is PREFERENCE_SELLER followed directly by the user id, which is empty if none
        // was saved.
        final String url = ApiURLs.PREFERENCE_SELLER + TelmeVik.sharedPreferences.getString("user_id", "");

        JsonObjectRequest sellerPreferenceRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Seller Pref Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");

                            if (status.equals("true")) {
                                // A successful reply without "record" leaves both the database and
                                // the preference unchanged.
                                if (response.has("record")) {

                                    Log.d("Data Received", response.getString("record"));
                                    String preference = response.getString("record");
                                    DbHelper dbHelper = new DbHelper(getApplicationContext());
                                    // The stored preference is replaced in the database, then
                                    // mirrored into shared preferences so readers without database
                                    // access see the same value.
                                    dbHelper.deletePreferenceFromDb();
                                    dbHelper.addPreferenceToDatabase(preference);
                                    TelmeVik.sharedPreferences.edit().putString("User_Preference", preference).commit();
                                }
                            } else {
                                // Any status other than "true" is handled as a lost session: the
                                // user is logged out and sent to the login screen.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                TelmeVik.sharedPreferences.edit().putBoolean("loggedIn", false).commit();
                                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                // Required when starting an activity from a service context
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseContext().startActivity(intent);
                            }
                        } catch (JSONException e) {
                            // A reply missing "status" or "message" is only printed and changes
                            // nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error Seller Pref", error.toString());
                // Offline fallback: the last record saved by a successful reply is reloaded from
                // the database into "User_Preference".
                if (error.toString().contains("UnknownHostException")) {
                    TelmeVik.sharedPreferences.edit().putBoolean("offline", true).commit();
                    DbHelper dbHelper = new DbHelper(getApplicationContext());
                    String preference = dbHelper.getPreferenceFromDb();
                    TelmeVik.sharedPreferences.edit().putString("User_Preference", preference).commit();
                } else {
                    // Every other failure shows only a generic toast and leaves stored values
                    // unchanged.
                    Toast.makeText(getApplicationContext(), "Error in Connection!!! Try Again...", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from the stored business_id and user_id, each empty if never saved.
                return HttpRequestHeader.SetHeader(TelmeVik.sharedPreferences.getString("business_id", ""),
                        TelmeVik.sharedPreferences.getString("user_id", ""), "", "");
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).

                getRequestQueue().

                add(sellerPreferenceRequest);
    }
}
