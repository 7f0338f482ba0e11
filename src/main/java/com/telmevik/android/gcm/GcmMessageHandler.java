/*
 * Turns an incoming push intent into a system notification. onHandleIntent reads the title,
 * message, vehicleid and page extras into fields and logs them. It then builds a notification that
 * opens UserListActivity, with the message as its text, and posts it only for regular messages.
 * Every handled intent, whether or not it was posted, ends with
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.telmevik.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telmevik.android.R;
import com.telmevik.android.UserListActivity;

public class GcmMessageHandler extends IntentService {

    /**
     * Each handled intent overwrites these fields. IntentService handles intents one at a time on
     * its worker thread, so they only ever hold the latest message's values.
     */
    String title;
    String message;
    String vehicleid;
    String page;
    private Handler handler;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        title = extras.getString("title");
        message = extras.getString("message");
        vehicleid = extras.getString("vehicleid");
        page = extras.getString("page");

        Log.i("GCM", "Received : (" + messageType + ")  " + title);
        Log.i("GCM", "Received : (" + messageType + ")  " + message);
        Log.i("GCM", "Received : (" + messageType + ")  " + vehicleid);
        Log.i("GCM", "Received : (" + messageType + ")  " + page);

        Intent intentCalled = new Intent(this, UserListActivity.class);
        // The launch intent carries no extras, so vehicleid and page are only logged and are not
        // passed on to the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentCalled, 0);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(uri)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another. Only a message is shown; a deleted-messages or send-error event is not.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            notificationManager.notify(0, notification);

        // Reached for every message type, not only posted ones, and marks the work for this intent
        // as finished.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
