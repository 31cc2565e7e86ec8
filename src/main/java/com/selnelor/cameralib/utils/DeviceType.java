package com.selnelor.cameralib.utils;

/**
 * The kind of camera the app talks to. Set once at start (MyApplication); read where paths,
 * preview files and stop events differ between kinds.
 */
public class DeviceType {

    public enum Devices {
        SPORT_CAMERA,
        DRIVING_RECORD,
        VR_CAMERA
    }

    private static volatile Devices device = Devices.SPORT_CAMERA;

    public static void setDevice(Devices devices) {
        device = devices;
    }

    public static Devices getDevice() {
        return device;
    }
}
