/*
 * Device screen for a camera. It shows either a connect button or a connected panel with battery,
 * Wi-Fi signal and SD card details. initViews builds a DevicePresenter and a DeviceDialogManager,
 * and the presenter then drives the screen through DeviceView callbacks, most of which are passed
 * on to the dialog manager. A status update is posted onto the host activity's UI thread: status 0
 * starts a connection, and any other status resets to the connect button. initDeviceDataCompleted
 * plays the panel's slide-in once per connection. Results from the tutorial, location settings, QR
 * scanner and settings screens come back through onActivityResult and go to the presenter.
 */
package com.alnovel.android.pocketpro.fragment;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.CameraConfig;
import app.common.AppGlobals;
import app.common.Logger;
import app.device.presenter.DevicePresenter;
import app.pocket.android.core.presenter.view.DeviceView;
import app.download.net.DeviceDialogManager;
import app.download.net.WifiConnectManager;
import app.fragment.BaseFragment;
import app.util.AppSettings;
import app.util.ToastUtil;
import app.util.ViewClickObservable;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.CaptureActivity;
import com.alnovel.android.pocketpro.activity.ConnectTutorialActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.SettingActivity;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;
import com.alnovel.android.pocketpro.bean.WifiInfoEntity;
import com.alnovel.android.pocketpro.broadcast.TimeReceiver;
import com.alnovel.android.pocketpro.utils.updateVersion.FirmInfoBean;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class DeviceFragment extends BaseFragment implements View.OnClickListener, TimeReceiver.TimeListener, DeviceView {
    public static final String TAG = "DeviceFragment";
    /**
     * Set by the one-argument constructor, or otherwise taken from getActivity in initViews. It is
     * used to build the presenter, to show toasts and to post work to the UI thread.
     */
    public Activity hostActivity;

    public ImageView powerIcon;
    public ImageView wifiSignalIcon;
    public Button connectButton;
    public DevicePresenter presenter;
    public DeviceDialogManager deviceActionHandler;
    /**
     * True once the slide-in has played for the current connection; resetConnectedView clears it.
     */
    public boolean slideInPlayed;
    /**
     * Set when status 0 starts a connection and cleared on reset. The slide-in plays only while it
     * is set, and showScanOrWifiSettings does nothing while it is set.
     */
    public boolean initInProgress;

    public ConstraintLayout connectedLayout;
    public TextView sdcardCapabilityText;
    public View settingView;
    /**
     * Set by showConnectFlowDialog. While it is true, the slide-in leaves open dialogs in place.
     * onInstallProgress and onMainWifiDied clear it.
     */
    public boolean connecting;
    public View cloudAlbumView;
    public View redDot;

    /**
     * No-argument form; hostActivity is then filled in by initViews.
     */
    public DeviceFragment() {
    }

    public DeviceFragment(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void initViews() {
        // hostActivity has to be resolved first, because both the presenter and the dialog manager
        // are built from it.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        presenter = new DevicePresenter(hostActivity, this);
        deviceActionHandler = new DeviceDialogManager(hostActivity, presenter);
        presenter.refreshDeviceState();

        connectButton = findView(R.id.bt_connect);
        connectButton.setOnClickListener(this);


        connectedLayout = findView(R.id.cl_connected_layout);

        sdcardCapabilityText = findView(R.id.tv_sdcard_capability);
        powerIcon = findView(R.id.iv_power);

        wifiSignalIcon = findView(R.id.iv_wifi_signal);

        cloudAlbumView = findView(R.id.view_rect_cloud_album);
        settingView = findView(R.id.view_rect_setting);

        redDot = findView(R.id.view_red_dot);

        View enterCameraView = findView(R.id.view_rect_enter_camera);
        cloudAlbumView.setOnClickListener(this);
        enterCameraView.setOnClickListener(this);
        wifiSignalIcon.setOnClickListener(this);

        // Taps on the setting and cloud album areas go through throttled observables, not this
        // fragment's onClick.
        bindDelayedClickListeners();
    }

    @Override
    public void onDeviceStatusChanged(int status) {
        // postDeviceStatus simply calls handleDeviceStatus, so the status work runs on the
        // activity's UI thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postDeviceStatus(DeviceFragment.this, Integer.valueOf(status));
            }
        });
    }

    private void handleDeviceStatus(Integer status) {
        redDot.setVisibility(View.GONE);
        // Status 0 starts connecting only after first use. Any other status, or status 0 on first
        // use, brings back the connect button. The red dot is hidden in every case.
        if (status.equals(0) && !AppSettings.getInstance(getActivity()).isFirstUse()) {
            beginConnecting();
        } else {
            resetConnectedView();
        }
    }

    @Override
    public void setRedDotVisible(Boolean visible) {
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }

    }

    @Override
    public void setSdcardCapability(String left, int resid) {
        if (left == null) {
            sdcardCapabilityText.setText(R.string.no_sdcard);
        } else {
            sdcardCapabilityText.setText(left);
        }
        // resid is a color resource that colors both the no-card text and the given text.
        sdcardCapabilityText.setTextColor(getResources().getColor(resid));
    }

    @Override
    public void updateStorageState(CameraConfig.StorageState state) {
        if (state == null) {
            return;
        }
        // When enabled is set, the level is not looked at: the plain battery icon is shown and
        // Wi-Fi switching is turned on. Otherwise status picks one of eleven icons in steps of
        // ten. For example, 47 is below 50 and shows icon_battery_40, and 100 or more shows
        // icon_battery_100.
        if (state.enabled) {
            powerIcon.setImageResource(R.drawable.icon_battery);
            presenter.showWifiSwitching(true);
            return;
        }
        if (state.status < 10) {
            powerIcon.setImageResource(R.drawable.icon_battery_0);
        } else if (state.status < 20) {
            powerIcon.setImageResource(R.drawable.icon_battery_10);
            presenter.showWifiSwitching(false);
        } else if (state.status < 30) {
            powerIcon.setImageResource(R.drawable.icon_battery_20);
        } else if (state.status < 40) {
            powerIcon.setImageResource(R.drawable.icon_battery_30);
        } else if (state.status < 50) {
            powerIcon.setImageResource(R.drawable.icon_battery_40);
        } else if (state.status < 60) {
            powerIcon.setImageResource(R.drawable.icon_battery_50);
        } else if (state.status < 70) {
            powerIcon.setImageResource(R.drawable.icon_battery_60);
        } else if (state.status < 80) {
            powerIcon.setImageResource(R.drawable.icon_battery_70);
        } else if (state.status < 90) {
            powerIcon.setImageResource(R.drawable.icon_battery_80);
        } else if (state.status < 100) {
            powerIcon.setImageResource(R.drawable.icon_battery_90);
        } else {
            powerIcon.setImageResource(R.drawable.icon_battery_100);
        }
    }

    private void beginConnecting() {
        // The flag is set before the work starts, so a later initDeviceDataCompleted plays the
        // slide-in.
        initInProgress = true;
        connectButton.setVisibility(View.GONE);
        // prepareConnection runs on the shared background executor, while presenter.initialize is
        // called right away on this thread, so the two may run at the same time.
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppGlobals.client.prepareConnection();
            }
        });
        presenter.initialize();
    }

    private void resetConnectedView() {
        // Clearing the flags lets the next connection play the slide-in and show its notice again.
        slideInPlayed = false;
        initInProgress = false;
        deviceActionHandler.deviceNoticeShown = false;
        connectedLayout.clearAnimation();
        connectedLayout.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDeviceDataCompleted() {
        Logger.info(TAG, "initDeviceDataCompleted: ");
        // Plays only while a connection started by beginConnecting is under way and has not
        // animated yet, so repeated completions for one connection do nothing.
        if (!slideInPlayed && initInProgress) {
            playConnectedAnimation();
            slideInPlayed = true;
        }
    }

    @Override
    public void setWifiSignalLevel(int level) {
        // A level outside 0 to 2 leaves the current icon as it is.
        if (level == 2) {
            wifiSignalIcon.setImageResource(R.drawable.icon_wifi_strong);
        } else if (level == 1) {
            wifiSignalIcon.setImageResource(R.drawable.icon_wifi_medium);
        } else if (level == 0) {
            wifiSignalIcon.setImageResource(R.drawable.icon_wifi_weak);
        }
    }

    @Override
    public void showConnectFlowDialog() {
        // Marked before the dialog opens, so a slide-in that follows will not dismiss it.
        connecting = true;
        deviceActionHandler.showConnectFlowDialog();
    }

    @Override
    public void showConnectHintDialog(WifiConnectManager manager) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDeviceActionHandler(DeviceFragment.this).showConnectHintDialog(manager);
            }
        });

    }


    @Override
    public void showDeviceNotConnectedDialog() {
        deviceActionHandler.showDeviceNotConnectedDialog();
    }

    @Override
    public void showSystemWifiSettingDialog() {
        deviceActionHandler.showSystemWifiSettingDialog();
    }


    @Override
    public void showSdErrorDialog() {
        deviceActionHandler.showSdErrorDialog();
    }

    @Override
    public void showInstallProgress(int type, int rate, int max) {
        deviceActionHandler.showInstallProgress(type, rate, max);
    }

    @Override
    public void onInstallProgress(int type, int maxRate) {
        // Clears connecting and then shows the progress on the UI thread, with 0 as the first
        // argument followed by this method's two values.
        connecting = false;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDeviceActionHandler(DeviceFragment.this).showInstallProgress(0, type, maxRate);
            }
        });
    }


    @Override
    public void showInstallFailedDialog(boolean canRetry) {
        deviceActionHandler.showInstallFailedDialog(canRetry);
    }

    @Override
    public void showDownloadProgress(int rate, int max) {
        deviceActionHandler.showDownloadProgress(rate, max);
    }

    @Override
    public void onSettingRequested(String type) {
        // Location settings use request code 8, and onActivityResult follows it with a Wi-Fi scan.
        // Wi-Fi settings use code 3. Any other type does nothing.
        if (type.equals("enter_gps_setting")) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 8);
        } else if (type.equals("enter_wifi_setting")) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void showDownloadFailedDialog() {
        deviceActionHandler.showDownloadFailedDialog();
    }

    @Override
    public void showNoSdcardError() {
        ToastUtil.showResWithDuration(hostActivity, R.string.no_sdcard_and_can_not_install, 2);
    }

    @Override
    public void showNoNetworkError() {
        ToastUtil.showMessage(hostActivity, hostActivity.getResources().getString(R.string.can_not_download_cause_by_no_network));
    }

    @Override
    public void showStorageNotEnoughError() {
        ToastUtil.showResWithDuration(hostActivity, R.string.can_not_install_cause_by_storage_not_enough, 2);
    }

    @Override
    public void showFlowDownloadDialog() {
        deviceActionHandler.showFlowDownloadDialog();
    }

    @Override
    public void updatePowerState(boolean isCharging) {
        deviceActionHandler.updatePowerState(isCharging);
    }

    @Override
    public void showGpsDialog() {
        deviceActionHandler.showGpsDialog();
    }

    @Override
    public void showSearchFailedDialog() {
        deviceActionHandler.showSearchFailedDialog();
    }

    @Override
    public void openCaptureScanner() {
        Intent intent = new Intent(hostActivity, CaptureActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    public void showScanOrWifiSettings() {
        // Below Android 10 the app shows its own scan list dialog; from Android 10 on, it opens
        // the system Wi-Fi settings instead.
        if (initInProgress) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            deviceActionHandler.showScanListDialog();
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void updateScanList(ArrayList<WifiInfoEntity> items) {
        deviceActionHandler.updateScanList(items);
    }

    @Override
    public void showConnectingDialogRetry() {
        deviceActionHandler.showConnectingDialog();
    }


    @Override
    public void onMainWifiDied() {
        // The panel is reset first, which also clears the notice flag, and then the dialog is
        // shown.
        resetConnectedView();
        deviceActionHandler.showMainWifiDiedDialog();
        connecting = false;
    }


    @Override
    public void showConnectingDialog() {
        deviceActionHandler.showConnectingDialog();
    }

    @Override
    public void showFirmInfoDialog(FirmInfoBean info) {
        deviceActionHandler.showFirmInfoDialog(info);
    }

    @Override
    public void showSdFullDialog() {
        deviceActionHandler.showSdFullDialog();
    }

    @Override
    public void showSdRemindDialog() {
        deviceActionHandler.showSdRemindDialog();
    }

    @Override
    public void showDeviceNoticeDialog() {
        deviceActionHandler.showDeviceNoticeDialog();
    }


    @Override
    public void openPreview() {

        startActivity(new Intent(getActivity(), PreviewActivity.class));
    }

    @Override
    public void onTimeTick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi_signal:
                presenter.onTitleTapped();
                break;
            case R.id.view_rect_enter_camera:
                presenter.releaseCamera();
                break;
            case R.id.bt_connect: {
                // If MainActivity's checkForUpdate returns true, the tap ends here. Otherwise the
                // scan starts at once if the tutorial was dismissed, or the tutorial opens with
                // request code 1, and its result 2 starts the scan.
                if (((MainActivity) Objects.requireNonNull(getActivity())).checkForUpdate()) {
                    break;
                }
                boolean dismiss = AppSettings.getInstance(hostActivity).isConnectTutorialDismissed();
                if (dismiss) {
                    presenter.startWifiScan();
                } else {
                    startActivityForResult(new Intent(getActivity(), ConnectTutorialActivity.class), 1);
                }

            }
            default:

        }

    }

    @SuppressLint("CheckResult")
    private void bindDelayedClickListeners() {
        // throttleFirst lets the first tap through and drops any further taps for 2 seconds, so a
        // quick double tap opens settings only once. Settings uses request code 6.
        Observable.create(new ViewClickObservable(settingView))
                .throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View view) {
                        Intent intent = new Intent(getHostActivity(DeviceFragment.this), SettingActivity.class);
                        DeviceFragment.this.startActivityForResult(intent, 6);
                    }
                });

        Observable.create(new ViewClickObservable(cloudAlbumView))
                .throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<View>() {
                    @Override
                    public void accept(View view) {
                        getPresenter(DeviceFragment.this).openAlbum();
                    }
                });
    }

    private void playConnectedAnimation() {
        // Slides from one full height of its own below up to its resting place.
        final TranslateAnimation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        // The body runs on a later pass of the view's message queue. By then the clearAnimation at
        // the end of this method has already run, so that call only clears an earlier animation.
        connectedLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Open dialogs close unless a connect flow has been started.
                if (!isConnecting(DeviceFragment.this)) {
                    getDeviceActionHandler(DeviceFragment.this).dismissDialogs();
                }

                getConnectedLayout(DeviceFragment.this).setVisibility(View.VISIBLE);
                getConnectedLayout(DeviceFragment.this).startAnimation(slideAnimation);
                // Starting the bounce replaces the slide that was just started. It moves up from
                // the layout's current height to zero over 1.5 seconds, and setFillAfter keeps the
                // end position.
                final TranslateAnimation bounceAnimation = new TranslateAnimation(0, 0,
                        getConnectedLayout(DeviceFragment.this).getHeight(), 0);
                bounceAnimation.setFillAfter(true);
                bounceAnimation.setInterpolator(new BounceInterpolator());
                bounceAnimation.setDuration(1500);

                getConnectedLayout(DeviceFragment.this).startAnimation(bounceAnimation);
            }
        }, 0);

        connectedLayout.clearAnimation();
    }

    /**
     * These static accessors are what the anonymous runnables and consumers above use to reach the
     * fragment's fields.
     */
    public static Activity getHostActivity(DeviceFragment first) {
        return first.hostActivity;
    }


    public static DevicePresenter getPresenter(DeviceFragment deviceFragment) {
        return deviceFragment.presenter;
    }

    public static boolean isConnecting(DeviceFragment deviceFragment) {
        return deviceFragment.connecting;
    }

    public static DeviceDialogManager getDeviceActionHandler(DeviceFragment deviceFragment) {
        return deviceFragment.deviceActionHandler;
    }

    public static ConstraintLayout getConnectedLayout(DeviceFragment deviceFragment) {
        return deviceFragment.connectedLayout;
    }


    public static void postDeviceStatus(DeviceFragment deviceFragment, Integer integer) {
        deviceFragment.handleDeviceStatus(integer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tutorial returning result 2, or any return from location settings, starts a Wi-Fi
        // scan.
        if ((requestCode == 1 && resultCode == 2) ||
                requestCode == 8) {
            presenter.startWifiScan();
        }

        //处理二维码
        if (requestCode == 4
                && resultCode == 5
                && data != null) {
            // The scanned QR text goes to connectWifi as it is.
            String text = data.getStringExtra("qr_scan_result");
            presenter.connectWifi(text);
        }
        if (requestCode == 6 &&
                resultCode == 7 &&
                data != null) {
            // Settings may return isUpgradeFirm to reopen the connect flow dialog. Unlike
            // showConnectFlowDialog, this path does not set connecting.
            boolean upgradeFirm = data.getBooleanExtra("isUpgradeFirm", false);
            if (upgradeFirm) {
                deviceActionHandler.showConnectFlowDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // startCameraMonitor runs before onStart. onStop calls the presenter's onStop and onDestroy detaches the view.
        presenter.startCameraMonitor();
        if (presenter != null) {
            presenter.onStart();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
