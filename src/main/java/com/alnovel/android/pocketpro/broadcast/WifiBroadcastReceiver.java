/*
 * Sorts Wi-Fi system broadcasts into four cases and passes each one to two optional listeners.
 * onReceive first maps the action to an event code: 0 for network state, 1 for signal strength, 2
 * for scan results and 3 for Wi-Fi on or off. A second switch then dispatches on that code.
 * NetworkListener hears signal changes and connects or disconnects, along with their NetworkInfo.
 * WifiStateListener hears those without the info, plus scans, connecting, and Wi-Fi being enabled
 * or disabled. Either listener may be null, and calls to a null listener are skipped.
 */
package com.alnovel.android.pocketpro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.common.Logger;

public class WifiBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiBroadcastReceiver";
    public NetworkListener networkListener;
    public WifiStateListener wifiStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }
        // Any other action keeps -1, which the second switch ignores.
        int eventType = -1;
        switch (action) {
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                eventType = 2;
                break;
            case WifiManager.RSSI_CHANGED_ACTION:
                eventType = 1;
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                eventType = 3;
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                eventType = 0;
                break;
            default:
        }

        switch (eventType) {
            case 0:
                handleNetworkChange(intent);
                break;
            case 1:
                notifyRssiChanged();
                break;
            case 2: {
                if (wifiStateListener != null) {
                    wifiStateListener.onScanResults();
                }
            }
            break;
            case 3:
                handleWifiState(intent);
                break;
            default:
                break;
        }
    }

    private void handleNetworkChange(Intent intent) {
        // Without a NetworkInfo in the broadcast, neither listener is told anything.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            Logger.warn(TAG, "onReceive: network info is null");
            return;
        }
        Logger.info(TAG, "onReceive: " + info.getState());

        // Only DISCONNECTED and CONNECTED reach the NetworkListener. Other states, such as
        // CONNECTING, reach only the WifiStateListener below.
        if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
            if (networkListener != null) {
                networkListener.onNetworkDisconnected(info);
            }
        } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
            if (networkListener != null) {
                networkListener.onNetworkConnected(info);
            }
        }

        // This return comes after the NetworkListener has been notified, so a missing
        // WifiStateListener does not hold that call back.
        if (wifiStateListener == null) {
            return;
        }

        if (NetworkInfo.State.CONNECTING == info.getState()) {
            wifiStateListener.onNetworkConnecting();
        }

        if (NetworkInfo.State.CONNECTED == info.getState()) {
            wifiStateListener.onNetworkConnected();
        }

        if (NetworkInfo.State.DISCONNECTED == info.getState()) {
            wifiStateListener.onNetworkDisconnected();
        }
    }

    private void handleWifiState(Intent intent) {
        if (wifiStateListener == null) {
            return;
        }
        // A missing extra reads as 0, which is neither ENABLED nor DISABLED. Intermediate states
        // such as enabling, disabling or unknown produce no callback.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

        if (state == WifiManager.WIFI_STATE_ENABLED) {
            wifiStateListener.onWifiEnabled();
        }

        if (state == WifiManager.WIFI_STATE_DISABLED) {
            wifiStateListener.onWifiDisabled();
        }
    }

    /**
     * A signal strength change goes to both listeners, NetworkListener first.
     */
    private void notifyRssiChanged() {
        if (networkListener != null) {
            networkListener.onRssiChanged();
        }

        if (wifiStateListener != null) {
            wifiStateListener.onRssiChanged();
        }
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setWifiStateListener(WifiStateListener wifiStateListener) {
        this.wifiStateListener = wifiStateListener;
    }

    public interface NetworkListener {
        void onRssiChanged();

        void onNetworkDisconnected(NetworkInfo info);

        void onNetworkConnected(NetworkInfo info);
    }

    public interface WifiStateListener {
        void onRssiChanged();

        void onScanResults();

        void onWifiDisabled();

        void onWifiEnabled();

        void onNetworkDisconnected();

        void onNetworkConnected();

        void onNetworkConnecting();
    }
}
