/*
 * Turns a broadcast whose "data" extra holds a JSON status into a delayed handler message.
 * onReceive parses the JSON with Gson into StatusPayload. When the mode differs from the one
 * stored in AppGlobals.client, it records the new mode and posts message 3 to the handler given
 * through setHandler.
 */
package com.alnovel.android.pocketpro.broadcast;

import androidx.annotation.NonNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.common.AppGlobals;

import com.google.gson.Gson;

public class MessageReceiver extends BroadcastReceiver {
    /**
     * Stays null until setHandler is called. While it is null, broadcasts are still parsed but
     * change nothing, not even the stored mode.
     */
    public Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("data");

        Gson gson = new Gson();
        StatusPayload payload = gson.fromJson(json, StatusPayload.class);

        if (handler != null) {
            String protocol = AppGlobals.client.currentMode;
            // A null stored mode means no update and no message, so only a change away from a
            // known mode is acted on.
            if (protocol != null && !protocol.equals(payload.mode)) {
                AppGlobals.client.currentMode = payload.mode;
                Message message = Message.obtain();
                //模式切换了，延迟一些再通知
                message.what = 3;
                handler.sendMessageDelayed(message, 200L);
            }
        }
    }

    /**
     * Gson fills this holder; onReceive reads only mode, and the other fields appear only in
     * toString.
     */
    public class StatusPayload {
        // Gson reads the JSON keys by these field names
        public String mode;
        public String state;
        public String event;
        public String pasttime;

        @Override
        @NonNull
        public String toString() {
            return "mode:" + mode + ";state:" + state + ";event:" + event + ";pasttime:" + pasttime;
        }
    }
}
