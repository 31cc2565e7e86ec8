/*
 * Builds and shows the device tab's dialogs (Wi-Fi scanning and connection, SD card and GPS
 * notices, and the firmware download and install flow) and forwards each button press to the
 * DevicePresenter. Every dialog goes through showDialog, which keeps at most one dialog in the
 * dialogs list: a new one dismisses and replaces the one in slot 0. The other methods therefore
 * inspect dialogs.get(0) to decide whether to reuse, update or skip a dialog. Progress updates
 * reuse the FirmDownloadProgressDialog already in that slot instead of opening a new one. The
 * firmware flow shares firmInfo, downloading and downloadCancelled across showFirmInfoDialog,
 * showCancelDownloadDialog and showDownloadProgress, so a cancel prompt can either return to the
 * upgrade dialog or let progress resume.
 */
package app.download.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.WifiInfoEntity;
import com.alnovel.android.pocketpro.utils.updateVersion.FirmInfoBean;

import app.device.presenter.DevicePresenter;
import callback.FirmDownloadCallback;
import app.dialog.DoubleButtonDialog;
import app.dialog.FirmDownloadDialog;
import app.dialog.FirmDownloadProgressDialog;
import app.dialog.LoadingNoTextDialog;
import app.dialog.LockedDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.UpgradeDialog;
import app.dialog.WifiListDialog;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDialogManager {
    public static final String TAG = "DeviceFragmentDialogManager";

    public final Activity activity;
    public final DevicePresenter controller;
    /**
     * Holds at most one dialog, the one this manager currently owns. showDialog replaces slot 0
     * and dismissDialogs empties the list, and callers treat an empty list as no dialog.
     */
    public final ArrayList<LockedDialog> dialogs;
    /**
     * Firmware info last passed to showFirmInfoDialog, reused to reopen the upgrade dialog when
     * the user backs out of the cancel prompt or a failed download. It is null until the first
     * call.
     */
    public FirmInfoBean firmInfo;
    /**
     * True while the cancel-download prompt is open; showDownloadProgress drops progress updates
     * while it is set, so the prompt is not replaced.
     */
    public boolean downloadCancelled;
    /**
     * Set by every showDownloadProgress call and cleared by showFirmInfoDialog and by the cancel
     * prompt's keep button; it tells that prompt whether progress arrived while it was open.
     */
    public boolean downloading;
    /**
     * Set once the device-ready notice has been answered with OK, so a notice that another screen
     * change closed shows again; the device tab clears it when the connection is gone (the Wi-Fi
     * lost), so the next connection shows it once more.
     */
    public boolean deviceNoticeShown;

    public DeviceDialogManager(Activity aty, DevicePresenter controller) {
        this.activity = aty;
        this.controller = controller;
        dialogs = new ArrayList<>();
    }


    /**
     * cancel download, two cases:
     * 1. click cancel button in download dialog
     * 2. click cancel button in progress dialog
     */
    private void showCancelDownloadDialog() {
        // Set before the prompt shows, so progress updates that arrive meanwhile are skipped
        // instead of replacing this prompt in the single dialog slot.
        downloadCancelled = true;
        DoubleButtonDialog dialog = new DoubleButtonDialog(activity);
        dialog.setTitleRes(R.string.cancel_download);
        dialog.setContentRes(R.string.confirm_cancel_download_firm);
        // Dismisses whatever is in the slot, such as the upgrade or progress dialog, so backing
        // out has to rebuild it.
        showDialog(dialog);
        dialog.setSize(280, 174);
        dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                controller.cancelFirmDownload();
            }

            @Override
            public void onCancel() {
                // Keeping the download: if no progress came in while the prompt was open, the
                // upgrade dialog is reopened from firmInfo. Otherwise nothing shows until the next
                // showDownloadProgress, which finds this prompt in the slot and creates a fresh
                // progress dialog.
                downloadCancelled = false;
                if (!downloading) {
                    showFirmInfoDialog(firmInfo);
                }
                // Cleared so the next prompt starts from no progress seen; the next progress
                // update sets it again.
                downloading = false;
            }
        });
    }

    public void showGpsDialog() {
        SingleButtonDialog gpsDialog = new SingleButtonDialog(activity);
        gpsDialog.setDialogTitle(activity.getResources().getString(R.string.gps_location));
        gpsDialog.setDefaultContentRes(R.string.need_open_gps);
        gpsDialog.setButtonTextRes(R.string.go_open);
        gpsDialog.setShowCloseIcon(true);
        showDialog(gpsDialog);
        gpsDialog.setSize(280, 150);
        gpsDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The go-open button only forwards to controller.stopWifi.
                controller.stopWifi();
            }
        });
    }

    public void showFlowDownloadDialog() {
        // Asks before downloading over a mobile connection; confirming starts the next firmware
        // download and cancelling just closes the dialog.
        DoubleButtonDialog flowDownloadDialog = new DoubleButtonDialog(activity);
        flowDownloadDialog.setTitleRes(R.string.tips_flow_download);
        flowDownloadDialog.setContentRes(R.string.in_4G_network);
        showDialog(flowDownloadDialog);
        flowDownloadDialog.setSize(280, 174);
        flowDownloadDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                controller.downloadNextFirm();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @SuppressLint("SwitchIntDef")
    public void showConnectFlowDialog() {
        FirmDownloadDialog upgradeDialog = new FirmDownloadDialog(activity);
        showDialog(upgradeDialog);
        // Close resets the presenter's install state, while the download button starts the
        // install.
        upgradeDialog.setListener(new FirmDownloadCallback() {
            @Override
            public void onCloseClicked() {
                controller.resetInstalling();
            }

            @Override
            public void onDownloadClicked() {
                controller.startFirmInstall();
            }
        });
    }

    public void showSdRemindDialog() {
        SingleButtonDialog sdRemindDialog = new SingleButtonDialog(activity);
        sdRemindDialog.setDialogTitle(activity.getResources().getString(R.string.remind));
        sdRemindDialog.setDefaultContentRes(R.string.none_sd__please_insert);
        showDialog(sdRemindDialog);
        sdRemindDialog.setSize(280, 182);
    }

    /**
     * The camera is ready: both its status and its storage have been reported. The presenter
     * calls this on every later status message: the notice shows until it is answered, and not
     * over another dialog of the device tab's (such as a firmware upgrade step), which stays as it
     * is.
     */
    public void showDeviceNoticeDialog() {
        // Only slot 0's isShowing is checked, so a dialog that was dismissed but is still held in
        // the slot does not block the notice.
        if (deviceNoticeShown || (!dialogs.isEmpty() && dialogs.get(0).isShowing())) {
            return;
        }
        SingleButtonDialog deviceNoticeDialog = new SingleButtonDialog(activity);
        deviceNoticeDialog.setDialogTitle(activity.getResources().getString(R.string.remind));
        deviceNoticeDialog.setDefaultContentRes(R.string.device_has_been_connected);
        deviceNoticeDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Only the OK button marks the notice as done; closing it any other way leaves the
                // flag false.
                deviceNoticeShown = true;
            }
        });
        showDialog(deviceNoticeDialog);
        deviceNoticeDialog.setSize(280, 182);
    }

    public void showSearchFailedDialog() {
        SingleButtonDialog searchFailedDialog = new SingleButtonDialog(activity);
        searchFailedDialog.setDialogTitle(activity.getResources().getString(R.string.failed_search_device));
        searchFailedDialog.setShowCloseIcon(true);
        searchFailedDialog.setDefaultContentRes(R.string.search_frequently_explanation_use_system_setting_connect);
        searchFailedDialog.setButtonTextRes(R.string.goto_system_setting);
        showDialog(searchFailedDialog);
        searchFailedDialog.setSize(280, 174);
        searchFailedDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                controller.openWifiSettings();
            }
        });
    }

    public void showSdErrorDialog() {
        SingleButtonDialog sdErrorDialog = new SingleButtonDialog(activity);
        sdErrorDialog.setDialogTitle(activity.getResources().getString(R.string.remind));
        sdErrorDialog.setDefaultContentRes(R.string.sd_error_should_format);
        sdErrorDialog.setButtonTextRes(R.string.confirm);
        showDialog(sdErrorDialog);
        sdErrorDialog.setSize(280, 150);
    }

    public void showSdFullDialog() {
        SingleButtonDialog sdFullDialog = new SingleButtonDialog(activity);
        sdFullDialog.setDialogTitle(activity.getResources().getString(R.string.remind));
        sdFullDialog.setDefaultContentRes(R.string.sd_full_and_clean_before_enter);
        showDialog(sdFullDialog);
        sdFullDialog.setSize(280, 174);
    }

    public void showConnectingDialog() {
        // Checked by type only, so a dismissed LoadingNoTextDialog still held in the slot also
        // stops a new one from showing.
        if (dialogs.isEmpty() || !(dialogs.get(0) instanceof LoadingNoTextDialog)) {
            LoadingNoTextDialog connectingDialog = new LoadingNoTextDialog(activity);
            connectingDialog.setText2(activity.getResources().getString(com.selnelor.cameralib.R.string.connecting));
            // requireNonNull throws at once if the dialog has no window.
            Objects.requireNonNull(connectingDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            showDialog(connectingDialog);
        }
    }

    public void showScanListDialog() {
        // A list dialog already in the slot is shown again instead of rebuilt, keeping its current
        // entries.
        if (!dialogs.isEmpty() && dialogs.get(0) instanceof WifiListDialog) {
            dialogs.get(0).show();
        } else {
            showDialog(new WifiListDialog(activity));
        }

        ((WifiListDialog) dialogs.get(0)).setListener(new WifiListDialog.WifiListListener() {
            @Override
            public void onWifiSelected(int index) {
                controller.connectWifiAt(index);
            }

            @Override
            public void onTopRightClick() {
                controller.checkCameraPermission();
            }

            @Override
            public void onRefresh() {
                //开始搜索列表
                controller.startWifiScan();
            }

            @Override
            public void onClose() {
            }
        });
    }

    public void showDeviceNotConnectedDialog() {
        DoubleButtonDialog  deviceNotConnectedDialog = new DoubleButtonDialog(activity);
        deviceNotConnectedDialog.setTitleRes(R.string.device_not_connecte);
        deviceNotConnectedDialog.setContentRes(R.string.connect_device_before_install);
        deviceNotConnectedDialog.setRightText(R.string.connect_wifi);
        showDialog(deviceNotConnectedDialog);
        deviceNotConnectedDialog.setSize(280, 174);
        deviceNotConnectedDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                controller.startWifiScan();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void showConnectFailedDialog() {
        // Skipped only while a SingleButtonDialog in the slot is showing, which includes other
        // single-button notices such as the SD card ones, not just an earlier connect-failed
        // dialog.
        if (dialogs.isEmpty() || !(dialogs.get(0) instanceof SingleButtonDialog) || !dialogs.get(0).isShowing()) {
            SingleButtonDialog connectFailedDialog = new SingleButtonDialog(activity);
            connectFailedDialog.setDialogTitle(activity.getResources().getString(R.string.connected_failed));
            connectFailedDialog.setDefaultContentRes(R.string.please_open_wifi);
            connectFailedDialog.setButtonTextRes(R.string.connect_device);
            showDialog(connectFailedDialog);
            connectFailedDialog.setSize(280, 174);
            connectFailedDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    controller.startWifiScan();
                }
            });
        }
    }

    public void showMainWifiDiedDialog() {
        if (!dialogs.isEmpty() && dialogs.get(0) instanceof FirmDownloadProgressDialog) {
            // keep the firmware progress dialog on screen
            return;
        }
        SingleButtonDialog wifiDiedDialog = new SingleButtonDialog(activity);
        wifiDiedDialog.setDialogTitle(activity.getResources().getString(R.string.remind));
        wifiDiedDialog.setDefaultContentRes(R.string.main_wifi_died);
        showDialog(wifiDiedDialog);
        wifiDiedDialog.setSize(280, 174);
        wifiDiedDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

            }
        });
    }

    public void showDownloadFailedDialog() {
        DoubleButtonDialog downloadFailedDialog = new DoubleButtonDialog(activity);
        downloadFailedDialog.setTitleRes(R.string.download_failed);
        downloadFailedDialog.setContentRes(R.string.download_failed_cause_by_network_error);
        downloadFailedDialog.setRightText(R.string.continue_download);
        showDialog(downloadFailedDialog);
        downloadFailedDialog.setSize(280, 174);
        downloadFailedDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                downloadFailedDialog.setDismissOnRightClick(false);
                controller.downloadNextFirm();
            }

            @Override
            public void onCancel() {
                // Backing out returns to the upgrade dialog for the firmware last stored in
                // firmInfo.
                showFirmInfoDialog(firmInfo);
            }
        });
    }

    /**
     * Callable from a worker thread; if the slot no longer holds a WifiListDialog when the
     * runnable runs, the list is dropped.
     */
    public void updateScanList(ArrayList<WifiInfoEntity> wifiInfoList) {
        // The type check and the fetch of the dialog both run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!dialogs.isEmpty() && dialogs.get(0) instanceof WifiListDialog) {
                    WifiListDialog wifiListDialog = (WifiListDialog) dialogs.get(0);
                    if (wifiListDialog != null) {
                        wifiListDialog.stopRefreshAnimation();
                        wifiListDialog.updateWifiList(wifiInfoList);
                    }
                }
            }
        });
    }

    public void updatePowerState(boolean isPowerSufficient) {
        // Acts only when a progress dialog is in the slot, otherwise the power state is dropped;
        // low power shows a warning on the second line and sufficient power clears it.
        if (!dialogs.isEmpty() && dialogs.get(0) instanceof FirmDownloadProgressDialog) {
            FirmDownloadProgressDialog dialog = (FirmDownloadProgressDialog) dialogs.get(0);
            if (!isPowerSufficient) {
                dialog.setLine2Text(activity.getResources().getString(R.string.power_below_20));
            } else {
                dialog.setLine2Text(null);
            }
            dialog.refresh();
        }
    }

    public void showFirmInfoDialog(FirmInfoBean firmInfoBean) {
        // Stores the bean and clears downloading, so a later cancel prompt reopens this dialog; a
        // null bean fails at getFirmTypeId.
        this.firmInfo = firmInfoBean;
        downloading = false;
        UpgradeDialog dialog = new UpgradeDialog(activity);
        int type = firmInfoBean.getFirmTypeId();
        // Type ids 0, 1 and 2 choose one of three download hints; any other id leaves the hint
        // unset.
        switch (type) {
            case 0:
                dialog.setDownloadHint(activity.getResources().getString(R.string.download_camera_firm));
                break;
            case 1:
                dialog.setDownloadHint(activity.getResources().getString(R.string.download_pocket_firm));
                break;
            case 2:
                dialog.setDownloadHint(activity.getResources().getString(R.string.download_motor_firm));
                break;
        }
        dialog.setUpgradeVersion(firmInfoBean.getVersion());
        dialog.setUpgradeSize(firmInfoBean.getFirmSize());
        dialog.setUpdateItems(firmInfoBean.getUpdateContent());
        showDialog(dialog);
        dialog.setListener(new UpgradeDialog.UpgradeListener() {
            @Override
            public void onCancel() {
                // Opens the cancel prompt, which replaces this dialog in the slot.
                showCancelDownloadDialog();
            }

            @Override
            public void onDownload() {
                controller.onUpgradeClicked();
            }
        });
    }

    public void showSystemWifiSettingDialog() {
        SingleButtonDialog systemWifiSettingDialog = new SingleButtonDialog(activity);
        systemWifiSettingDialog.setDialogTitle(activity.getResources().getString(R.string.connected_failed));
        systemWifiSettingDialog.setDefaultContentRes(R.string.connected_failed_and_enter_system_setting);
        systemWifiSettingDialog.setButtonTextRes(R.string.goto_system_setting);
        showDialog(systemWifiSettingDialog);
        systemWifiSettingDialog.setSize(280, 174);
        systemWifiSettingDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Passes ENTER_WIFI_SETTING as the type string to the presenter.
                controller.connectWifi(WifiConnectManager.ENTER_WIFI_SETTING);
            }
        });
    }

    /**
     * Called for each download step with progress up to 100. finished is read only at 100: -1
     * switches the button to install, and any other value offers to continue, with a camera or
     * motor prompt for 0 or 2.
     */
    public void showDownloadProgress(int progress, int finished) {
        // Set before the cancel check, so the cancel prompt learns that progress arrived even
        // while updates are being skipped.
        downloading = true;
        //捕捉到下载开始就取消下载，后续progress不再更新ui
        if (downloadCancelled) {
            return;
        }
        // Reuses a progress dialog already in the slot; anything else there, such as the upgrade
        // dialog, is replaced.
        if (dialogs.isEmpty() || !(dialogs.get(0) instanceof FirmDownloadProgressDialog)) {
            FirmDownloadProgressDialog progressDialog = new FirmDownloadProgressDialog(activity);
            progressDialog.setDialogTitle(activity.getResources().getString(R.string.download_firm));
            showDialog(progressDialog);
        }

        FirmDownloadProgressDialog progressDialog = (FirmDownloadProgressDialog) dialogs.get(0);
        // Example: progress 100 with finished 2 resizes to 280x220 and shows continue download
        // with the motor prompt; progress 100 with finished -1 keeps the size and shows install;
        // progress 40 clears the first line.
        if (progress == 100) {
            if (finished != -1) {
                progressDialog.setSize(280, 220);
                progressDialog.setButtonText(activity.getResources().getString(R.string.continue_download));
                if (finished == 0) {
                    progressDialog.setLine1Text(activity.getResources().getString(R.string.is_continue_download_camera_firm));
                }
                if (finished == 2) {
                    progressDialog.setLine1Text(activity.getResources().getString(R.string.is_continue_download_motor_firm));
                }
            } else {
                progressDialog.setButtonText(activity.getResources().getString(R.string.install));
            }
        } else {
            progressDialog.setLine1Text(null);
        }
        progressDialog.refresh();
        // Each call sets a new listener that captures that call's progress, so the close button
        // opens the cancel prompt only while the latest update was below 100.
        progressDialog.setListener(new FirmDownloadProgressDialog.ProgressListener() {
            @Override
            public void onCloseClick() {
                if (progress < 100) {
                    showCancelDownloadDialog();
                }
            }

            @Override
            public void onBottomClick() {
                controller.fetchFirmSize();
            }
        });
        progressDialog.setProgress(progress);
    }


    /**
     * The title shows a counter when several binaries are installed: finished 1 with allBinNum 3
     * gives the install text followed by (1/3), while a single binary shows the plain text.
     */
    public void showInstallProgress(int progress, int finished, int allBinNum) {
        String content = activity.getResources().getString(R.string.install_firm);
        if (allBinNum > 1) {
            content += "(" + finished + "/" + allBinNum + ")";
        }
        // A newly created install dialog hides its close button; a progress dialog already in the
        // slot is reused as it is, with its close button state unchanged.
        if (dialogs.isEmpty() || !(dialogs.get(0) instanceof FirmDownloadProgressDialog)) {
            FirmDownloadProgressDialog progressDialog = new FirmDownloadProgressDialog(activity);
            progressDialog.setDialogTitle(content);
            progressDialog.setLine1Text(activity.getResources().getString(R.string.installing_firm_and_not_operation));
            progressDialog.setCloseVisible(false);
            showDialog(progressDialog);
        }

        FirmDownloadProgressDialog progressDialog = (FirmDownloadProgressDialog) dialogs.get(0);

        progressDialog.setProgress(progress);
        if (progress == 100) {
            progressDialog.setLine2Text(null);
            // Completion needs progress 100 for the last binary; 100 on an earlier binary only
            // clears the second line and keeps the previous title.
            if (finished == allBinNum) {
                progressDialog.setDialogTitle(activity.getResources().getString(R.string.install_completed));
                progressDialog.setLine1Text(activity.getResources().getString(R.string.install_firm_completed_and_wait_restart));
                //如果安装完成，延时关闭弹窗
                Timer timer = new Timer();
                // A one-shot task runs after 5000 ms and cancels its own timer, so the timer
                // thread ends after this run.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the slot only if it still holds this dialog, so a dialog
                                // shown during those 5 seconds keeps its slot; this dialog is
                                // dismissed either way.
                                if (!dialogs.isEmpty() && dialogs.get(0) == progressDialog) {
                                    dialogs.clear();
                                }
                                progressDialog.dismiss();
                            }
                        });
                        // Runs on the timer thread, not the UI thread, and may run before the
                        // posted dismissal.
                        controller.checkFirmUpgrade();
                    }
                };
                timer.schedule(task, 5000);
            }
        } else {
            progressDialog.setDialogTitle(content);
        }
        progressDialog.refresh();
    }

    public void dismissDialogs() {
        // Dismisses the dialog in the slot, if any, and empties the list, so the next showDialog
        // adds rather than replaces.
        if (!dialogs.isEmpty()) {
            dialogs.get(0).dismiss();
        }
        dialogs.clear();
    }

    public void showInstallFailedDialog(boolean stillInUpgrade) {
        SingleButtonDialog installFailedDialog = new SingleButtonDialog(activity);
        // When true, the SD card message shows and its button only closes the dialog. When false,
        // a disconnected message shows and its button reconnects: the in-app scan list below
        // Android Q, or the system Wi-Fi settings from Q on, started with request code 3 for the
        // activity's result handler.
        if (stillInUpgrade) {
            installFailedDialog.setDialogTitle(activity.getResources().getString(R.string.install_failed));
            installFailedDialog.setDefaultContentRes(R.string.install_failed_and_check_sd_card);
        } else {
            installFailedDialog.setRightButtonIcon(R.drawable.icon_ota_close);
            installFailedDialog.setDialogTitle(activity.getResources().getString(R.string.connected_failed));
            installFailedDialog.setDefaultContentRes(R.string.device_disconnected_and_should_reconnect);
            installFailedDialog.setButtonTextRes(R.string.connect_wifi);
        }
        showDialog(installFailedDialog);
        installFailedDialog.setSize(280, 174);
        installFailedDialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (!stillInUpgrade) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        showScanListDialog();
                    } else {
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3);
                    }
                }
            }
        });
    }

    public void showConnectHintDialog(WifiConnectManager connectWifiManager) {
        SingleButtonDialog connectHint = new SingleButtonDialog(activity);
        connectHint.setDialogTitle(activity.getResources().getString(R.string.connect_hint));
        // Below Android Q the hint says the device is connected and its button disconnects through
        // the given manager; from Q on it asks the user to disconnect in the system Wi-Fi settings
        // and opens them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectHint.setContent(activity.getResources().getString(R.string.device_has_been_connected));
        } else {
            connectHint.setDefaultContentRes(R.string.disconnect_device_in_system_setting);
            connectHint.setButtonTextRes(R.string.goto_system_setting);
        }
        showDialog(connectHint);
        connectHint.setSize(280, 174);
        connectHint.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    connectWifiManager.disconnect();
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }

            }
        });
    }

    private void showDialog(LockedDialog dialog) {
        // Single slot: an empty list gains the dialog, otherwise the held dialog is dismissed and
        // replaced, so at most one dialog is tracked. Callers set size and listeners after this
        // returns, on the dialog that is already showing.
        if (dialogs.isEmpty()) {
            dialogs.add(dialog);
        } else {
            dialogs.get(0).dismiss();
            dialogs.set(0, dialog);
        }
        dialog.show();
    }
}
