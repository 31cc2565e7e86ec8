/*
 * Holds a Wi-Fi network's name and signal strength as plain fields; the strength uses whatever
 * scale the caller stores.
 */
package com.alnovel.android.pocketpro.bean;

/**
 * 用于存储wifi信息
 */

public class WifiInfoEntity {
    public String wifiName ;
    /**
     * wifi信号强度
     */
    public int wifiStrength ;

    public String getWifiName() {
        return wifiName;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }
}
