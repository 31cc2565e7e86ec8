/*
 * Forwards every broadcast it gets, whatever the action, to the TimeListener set through
 * setListener as an onTimeTick call.
 */
package com.alnovel.android.pocketpro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeReceiver extends BroadcastReceiver {
    public static final String TAG = "TimeReceiver";
    public TimeListener listener;

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener must be set before any broadcast arrives, because it is called without a
        // null check.
        listener.onTimeTick();
    }

    public interface TimeListener {
        void onTimeTick();
    }
}
