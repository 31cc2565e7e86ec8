package com.alnovel.android.pocketpro.application;

import androidx.annotation.NonNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.alnovel.android.pocketpro.service.UpgradeFirmService;
import com.facebook.stetho.Stetho;
import com.selnelor.cameralib.utils.DeviceType;

import app.common.AppGlobals;
import app.data.GimbalLogger;
import app.util.AppDirs;

/**
 * Application subclass that exposes a static context and sets up logging, directories and Stetho
 * at startup.
 */
public class MyApplication extends Application {

    public static Context appContext;


    /**
     * Returns null until onCreate assigns appContext.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Directories are recomputed whenever the configuration changes.
        AppDirs.update(this);
    }

    /**
     * Called only where the process is emulated (not on phones): the logger thread ends with the
     * application, so a later onCreate can start it again.
     */
    @Override
    public void onTerminate() {
        GimbalLogger.getInstance(this).stop();
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        GimbalLogger.getInstance(getAppContext()).start();
        // Below Android N this runs at startup as well; from N on, this class only updates them on
        // configuration changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) AppDirs.update(this);
        DeviceType
                .setDevice(DeviceType.Devices.SPORT_CAMERA);
        AppGlobals.initCacheDir(this);
        Stetho.initializeWithDefaults(this);
        // Fetches the firmware server's upgrade config once per start; the service then stops.
        startService(new Intent(this, UpgradeFirmService.class));
    }
}
