package com.alnovel.android.pocketpro.bean;

import android.graphics.Bitmap;

/**
 * One point of an M-Lapse trajectory: gimbal angles and a preview frame taken there.
 */
public class TimeLapseLocationEntity {
    public int pitch;
    public int yaw;
    public Bitmap locationBitmap;

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public int getYaw() {
        return yaw;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public Bitmap getLocationBitmap() {
        return locationBitmap;
    }

    public void setLocationBitmap(Bitmap locationBitmap) {
        this.locationBitmap = locationBitmap;
    }
}
