/*
 * Records the device's last known location in shared preferences as strings. Each handled intent
 * first resets latitude and longitude to "0", then builds and connects a Google Play services
 * client. When the connection succeeds, onConnected reads the fused provider's last location,
 * stores it if there is one, and disconnects. Readers of these preferences see "0" until a
 * location is stored, and keep seeing "0" when there is no last location or the connection fails.
 */
package com.telmevik.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class GPSService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String REQUEST_STRING = "myRequest";
    public static final String RESPONSE_STRING = "myResponse";
    public static final String RESPONSE_MESSAGE = "myResponseMessage";
    private String URL = null;
    private static final int WAIT_TIMEOUT = 30000;
    private static final int REGISTRATION_TIMEOUT = 3000;
    /**
     * The builder and manager are set up in onCreate, before any intent is handled.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    int notificationId = 2;
    private GoogleApiClient mGoogleApiClient;


    public GPSService() {
        super("GPSService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("TelmeVik GPS Get");
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only starts the client. The location is written from onConnected, which then
        // disconnects the client.
        buildGoogleApiClient();
    }

    /**
     * Changes notification id 2 into a finished, dismissable one that shows errMsg.
     */
    private void showErrorNotification(String errMsg) {
        notificationBuilder.setContentText(errMsg);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onConnected(Bundle bundle) {
        getLocationValues();
        mGoogleApiClient.disconnect();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void getLocationValues() {
        // getLastLocation needs a connected client, which is why it is called only from
        // onConnected.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            // Each coordinate is committed separately, so a reader may briefly see the new
            // latitude with the old longitude.
            TelmeVik.sharedPreferences.edit().putString("latitude", String.valueOf(lastLocation.getLatitude())).commit();
            TelmeVik.sharedPreferences.edit().putString("longitude", String.valueOf(lastLocation.getLongitude())).commit();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Reset the stored coordinates before asking for a fresh location
        TelmeVik.sharedPreferences.edit().putString("latitude", "0").commit();
        TelmeVik.sharedPreferences.edit().putString("longitude", "0").commit();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect() returns before the connection completes. The location is read in
        // onConnected once it does.
        mGoogleApiClient.connect();
    }

}
