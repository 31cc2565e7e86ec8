/*
 * Calls a device presenter makes on the device tab: connection status, Wi-Fi signal and power
 * state; SD card capacity, storage state and error dialogs; firmware download and install
 * progress, with their failure dialogs; Wi-Fi scanning and the connect and retry dialogs; and
 * navigation to the preview or the capture scanner. The view only renders and opens dialogs, while
 * the presenter decides when each call happens.
 */
package app.pocket.android.core.presenter.view;

import com.alnovel.android.pocketpro.bean.WifiInfoEntity;
import com.alnovel.android.pocketpro.utils.updateVersion.FirmInfoBean;

import app.camera.CameraConfig;
import app.device.presenter.view.BaseView;
import app.download.net.WifiConnectManager;

import java.util.ArrayList;

/**
 * Device tab as seen by DevicePresenter.
 */
public interface DeviceView extends BaseView {
    void onDeviceStatusChanged(int status);

    /**
     * The visibility is a boxed Boolean, so null is a possible argument.
     */
    void setRedDotVisible(Boolean visible);

    void setSdcardCapability(String left, int resid);

    void updateStorageState(CameraConfig.StorageState state);

    void initDeviceDataCompleted();

    void setWifiSignalLevel(int level);

    void showConnectFlowDialog();

    void showConnectHintDialog(WifiConnectManager manager);

    void showDeviceNotConnectedDialog();

    void showSystemWifiSettingDialog();

    void showSdErrorDialog();

    void showInstallProgress(int type, int rate, int max);

    void onInstallProgress(int type, int maxRate);

    void showInstallFailedDialog(boolean canRetry);

    void showDownloadProgress(int rate, int max);

    void onSettingRequested(String type);

    void showDownloadFailedDialog();

    void showNoSdcardError();

    void showNoNetworkError();

    void showStorageNotEnoughError();

    void showFlowDownloadDialog();

    void updatePowerState(boolean isCharging);

    void showGpsDialog();

    void showSearchFailedDialog();

    void openCaptureScanner();

    void showScanOrWifiSettings();

    void updateScanList(ArrayList<WifiInfoEntity> items);

    void showConnectingDialogRetry();

    void onMainWifiDied();

    void showConnectingDialog();

    void showFirmInfoDialog(FirmInfoBean info);

    void showSdFullDialog();

    void showSdRemindDialog();

    void showDeviceNoticeDialog();

    void openPreview();
}
