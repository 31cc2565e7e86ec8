/*
 * Wraps the platform WifiManager to join a network by SSID and passphrase, scan, read the current
 * connection and check whether Wi-Fi and location are on. connect disables the current network and
 * then enables a saved configuration for the SSID, or adds a new WPA-PSK one. On Android N and
 * later it also registers a single default-network callback that only logs. Scan failures and
 * settings requests go out through WifiConnectCallback, which must be set with setCallback before
 * startScan or enableWifi is called.
 */
package app.download.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * connect or open wifi
 */
public class WifiConnectManager {

    public static final String LOG_TAG = "ConnectWifiManager";

    /**
     * Type strings: notifyGpsSettings sends ENTER_GPS_SETTING to onSettingRequested, and the
     * dialog manager passes ENTER_WIFI_SETTING to the presenter.
     */
    public static final String ENTER_WIFI_SETTING = "enter_wifi_setting";
    public static final String ENTER_GPS_SETTING = "enter_gps_setting";

    public final Context context;
    public WifiManager wifiManager;
    public WifiConnectCallback callback;
    /**
     * Registered by the first connect on Android N or later and kept for the life of this object;
     * the null check prevents repeat registrations.
     */
    private ConnectivityManager.NetworkCallback networkCallback;


    public WifiConnectManager(Context context) {
        super();
        this.context = context;

        // Taken from the application context, not the given one.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }


    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE})
    public void connect(String ssid, String password) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            //always disable others
            wifiManager.disableNetwork(wifiInfo.getNetworkId());
        }

        // Saved configurations are matched by quoted SSID, so an existing entry is enabled and
        // updated instead of added twice; attemptConnect true on enableNetwork disables the other
        // networks.
        WifiConfiguration wifiConfig = findConfiguration(ssid, context);
        if (wifiConfig != null) {
            wifiManager.enableNetwork(wifiConfig.networkId, true);
            wifiManager.updateNetwork(wifiConfig);
        } else {
            // With no saved entry, a new configuration is added, persisted with saveConfiguration
            // and enabled with the id that addNetwork returned.
            wifiConfig = createConfiguration(ssid, password);
            int networkId = wifiManager.addNetwork(wifiConfig);
            wifiManager.saveConfiguration();
            wifiManager.enableNetwork(networkId, true);
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Logger.info(LOG_TAG, "onUnavailable: ");
                }
            };
            cm.registerDefaultNetworkCallback(networkCallback);
        }
    }

    public int getSignalLevel() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // RSSI is mapped onto 3 levels, so the result is 0, 1 or 2; getConnectionInfo must not
        // return null here.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 3);
    }

    public String getSsid(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The platform reports SSIDs wrapped in double quotes, and these are stripped, so a quoted
        // CAM comes back as CAM.
        return wifiInfo == null ? null : wifiInfo.getSSID().replace("\"","");
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> list = new ArrayList<>();
        // Returns an empty list when there is no WifiManager.
        if (wifiManager != null) {
            list = wifiManager.getScanResults();
        }
        return list;
    }

    public boolean isPocketWifi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // The platform's placeholder for an SSID it cannot read also counts as a match.
            return ssid.contains("POCKET") || ssid.contains("unknown ssid");
        }
        return false;
    }

    /**
     * 判断定位是否开启
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        boolean availableProvider = true;
        // Below Android M the check is skipped and location counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsProvider = false;
            boolean isNetworkProvider = false;
            if (locationManager != null) {
                isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            //只要有一个成功就可以
            availableProvider = isGpsProvider || isNetworkProvider;
        }
        return availableProvider;
    }

    /**
     * 判断wifi是否打开了
     *
     * @return true 打开了
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 告警GPS未开启
     */
    public void notifyGpsSettings() {
        if (callback != null) {
            callback.onSettingRequested(ENTER_GPS_SETTING);
        }
    }


    public void enableWifi() throws Exception {
        // A callback is required even though this method does not use it; without one it throws
        // before touching Wi-Fi.
        if (callback == null) {
            throw new Exception("callback is null in ConnectDeviceManager");
        }
        wifiManager.setWifiEnabled(true);
    }


    @SuppressLint("CheckResult")
    public void startScan() {
        if (wifiManager != null) {
            boolean startScan = wifiManager.startScan();
            Logger.info(LOG_TAG, "startScanWifi: " + startScan);
            // A refused scan is reported through the callback, so the callback must be set first.
            if (!startScan) {
                callback.onScanFailed();
            }
        }
    }

    private WifiConfiguration createConfiguration(@NonNull String ssid, @Nullable String password) {
        WifiConfiguration newConfig = new WifiConfiguration();
        newConfig.allowedAuthAlgorithms.clear();
        newConfig.allowedGroupCiphers.clear();
        newConfig.allowedKeyManagement.clear();
        newConfig.allowedPairwiseCiphers.clear();
        newConfig.allowedProtocols.clear();

        // SSID and key are wrapped in double quotes, as the platform expects for text values; a
        // null password becomes the quoted text null.
        newConfig.SSID = "\"" + ssid + "\"";
        newConfig.preSharedKey = "\"" + password + "\"";

        // Marked hidden so the network is probed for even when it does not broadcast its SSID.
        newConfig.hiddenSSID = true;
        newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        newConfig.status = WifiConfiguration.Status.ENABLED;
        return newConfig;
    }

    public void disconnect() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            wifiManager.disableNetwork(wifiInfo.getNetworkId());
        }
    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE})
    public static WifiConfiguration findConfiguration(String ssid, Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            List<WifiConfiguration> existingConfigs = wm.getConfiguredNetworks();
            if (existingConfigs == null) {
                return null;
            }
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    public void setCallback(WifiConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the owner to react to failed scans and to requests to open a settings screen,
     * named by one of the ENTER_ constants.
     */
    public interface WifiConnectCallback {
        void onScanFailed();
        void onSettingRequested(String type);
    }
}
