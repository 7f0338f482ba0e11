/*
 * Drives a GCM push end to end. A broadcast with the push action reaches the app's receiver, and
 * the main looper is drained so the receiver can start GcmMessageHandler, which is then run. The
 * posted notification is read to check its title, its text, the screen a tap opens, and that no
 * wake lock is left held.
 */
package com.telmevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telmevik.android.gcm.GcmMessageHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** A GCM message becomes a notification that opens the user list. */
public class PushTest extends AppTestBase {

    @Test
    public void gcmMessageIsNotifiedAndOpensTheUserList() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.telmevik.android")
                .putExtra("title", "New bid")
                .putExtra("message", "Accord 2018 has a bid of $15,100.");
        app.sendBroadcast(message);
        // Delivers the queued broadcast; without it, the handler service would not yet have been
        // started when runService looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        runService(GcmMessageHandler.class);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("New bid", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Accord 2018 has a bid of $15,100.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserListActivity.class.getName(), opens.getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
