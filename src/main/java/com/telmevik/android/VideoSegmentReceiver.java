/*
 * Broadcast receiver that defines the PROCESS_RESPONSE action string and ignores every broadcast
 * it receives.
 */
package com.telmevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VideoSegmentReceiver extends BroadcastReceiver{

    /**
     * Public action string that other code can use to send or filter these broadcasts.
     */
    public static final String PROCESS_RESPONSE = "com.telmevik.intent.action.PROCESS_RESPONSE";

    /**
     * Receives broadcasts without acting on them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
