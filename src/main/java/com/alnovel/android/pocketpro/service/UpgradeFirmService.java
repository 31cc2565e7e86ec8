/*
 * A started service that, on creation, asks UpgradeManager to download a configuration file when a
 * network is available and then stops itself; it does no other work.
 */
package com.alnovel.android.pocketpro.service;

import androidx.annotation.Nullable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnovel.android.pocketpro.utils.updateVersion.UpgradeManager;

import app.rx.subscribe.SimpleSubscriber;
import app.util.DeviceUtils;

public class UpgradeFirmService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkAndDownloadConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkAndDownloadConfig() {
        // stopSelf runs when the download completes or fails, or at once with no network.
        if (DeviceUtils.isNetworkAvailable(this)) {
            UpgradeManager.getInstance(this).downloadConfigFile(new SimpleSubscriber<Integer>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    stopSelf();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
    }
}
