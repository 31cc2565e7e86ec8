/*
 * Drives the device screen: it follows phone Wi-Fi events from the broadcast receiver and the
 * connect manager, lists and joins networks whose SSID contains "POCKET", and once on such a
 * network derives the device address, polls its status and reads the camera, protocol and motor
 * versions. Status messages from the polling thread reach handleMessage through handler, and the
 * storage state in those messages feeds the SD capacity display. Firmware work runs through
 * firmList with two cursors, firmIndex for downloads and nextFirmIndex for installs; each is
 * advanced before its step starts and stepped back on failure. The boolean fields are shared by
 * Wi-Fi callbacks, background threads and the UI, and most view calls check view for null because
 * callbacks can still arrive after the view is gone. The constructor registers the receiver, so
 * detachView must run to unregister it and stop the countdown.
 */
package app.device.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.bean.UpgradeFirmBean;
import com.alnovel.android.pocketpro.bean.WifiInfoEntity;
import com.alnovel.android.pocketpro.broadcast.WifiBroadcastReceiver;
import com.alnovel.android.pocketpro.utils.updateVersion.FirmInfoBean;
import com.alnovel.android.pocketpro.utils.updateVersion.UpgradeManager;
import com.aldafen.protocol.device.DeviceManageService;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import app.device.callback.DeviceCallback;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.common.AppGlobals;
import app.common.Logger;
import app.camera.CameraConfig;
import device.control.ProtocolCommander;
import device.control.ProtocolService;
import app.device.HeartbeatManager;
import app.pocket.android.core.permission.PermissionUtils;
import app.polling.PollingThread;
import app.pocket.android.core.presenter.view.DeviceView;
import app.util.AppSettings;
import app.util.DeviceUtils;
import app.util.VersionChecker;
import app.database.UpgradeFirmDao;
import app.download.net.WifiConnectManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备连接状态管理
 */
public class DevicePresenter extends BasePresenter<DeviceView> implements
        WifiBroadcastReceiver.WifiStateListener,
        WifiConnectManager.WifiConnectCallback,
        UpgradeManager.UpgradeCallback,
        Handler.Callback {
    public static final String TAG = "DeviceFragmentPresenter";
    public final WifiBroadcastReceiver wifiReceiver;
    public final WifiConnectManager wifiHelper;
    public final Activity activity;
    /**
     * Built with this presenter as its callback on the looper of the thread that constructs it,
     * then handed to the polling thread so its status messages arrive in handleMessage.
     */
    public final Handler handler;
    /**
     * 连接状态
     */
    public boolean connectionReady, connecting, connected, storageChecked;
    /**
     * 设备状态
     */
    public boolean cameraConnected, deviceConnected;
    /**
     * 升级固件
     */
    public ArrayList<FirmInfoBean> firmList;
    /**
     * firmIndex is the next firm to download, nextFirmIndex the next one to install, and both are
     * compared against firmCount. Each is incremented before its step begins and decremented again
     * on failure, so a retry repeats the same firm.
     */
    public int firmIndex, firmCount, nextFirmIndex;
    /**
     * Set by downloadNextFirm and cleared only by resetInstalling; while it is set, the status
     * loop shows the connect-flow dialog when it sees the device become ready.
     */
    public boolean installing;
    /**
     * wifi 扫描
     */
    public long lastClickTime = 0;
    /**
     * Together with lastClickTime, counts quick title taps for onTitleTapped.
     */
    public int clickCount = 0;
    /**
     * Set by onScanFailed. Once set, scan results no longer refresh the list and the scan screen
     * is not shown again by this class.
     */
    public boolean scanPaused;
    /**
     * Rebuilt on every scan result; connectWifiAt indexes into it, so positions must match the
     * list last passed to updateScanList.
     */
    public final ArrayList<WifiInfoEntity> wifiList = new ArrayList<>();
    public int countdownSeconds = 10;
    public Timer countdownTimer;
    /**
     * 当前设备版本
     */
    public String localCameraVersion, localPocketVersion;
    public String localProtocolBootVersion, localMotorVersion, localMotorBootVersion;
    /**
     * Name passed to the latest connectWifi; onNetworkConnected stores it as the saved device
     * name.
     */
    public String pendingWifiName;


    /**
     * Wires every Wi-Fi and upgrade callback to this presenter and registers the receiver at once,
     * replacing any earlier callback on the shared UpgradeManager instance.
     */
    public DevicePresenter(Activity activity, DeviceView deviceView) {
        super(activity, deviceView);
        this.activity = activity;
        handler = new Handler(this);
        wifiHelper = new WifiConnectManager(activity);
        wifiReceiver = new WifiBroadcastReceiver();
        wifiHelper.setCallback(this);
        UpgradeManager.getInstance(activity).setUpgradeCallback(this);
        registerWifiReceiver();
    }

    /**
     * Arms the connect timeout. The task runs on the Timer's own thread, so the countdown field is
     * changed off the UI thread.
     */
    private void startCountdown() {
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds > 0) return;
                // The counter goes back to 10 and the timer stays scheduled, so unless it is
                // cancelled the timeout dialog fires again every ten ticks after the first.
                countdownSeconds = 10;
                if (view != null) {
                    // Samsung devices get the retry dialog and every other brand gets the system
                    // Wi-Fi settings dialog; the Samsung path prepares a Looper on the timer
                    // thread before that call.
                    if (Build.BRAND.equals("samsung")) {
                        Looper.prepare();
                        view.showConnectingDialogRetry();
                    } else {
                        view.showSystemWifiSettingDialog();
                    }
                }
            }
        };
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The first tick comes after countdownSeconds milliseconds (about 10 ms), then one every
        // 1000 ms, so starting from 10 the timeout fires roughly nine seconds after this call.
        // onNetworkConnecting, detachView and the next startCountdown cancel the timer.
        countdownTimer.schedule(countdownTask, countdownSeconds, 1000L);
    }

    /**
     * On an io thread this loads the device attributes, records the camera version and then chains
     * the protocol and motor queries. The emitter completes only in queryMotorVersion on success,
     * so onCompleted runs only after every version is known; an exception thrown inside the create
     * block goes to onError instead.
     */
    private void fetchVersionInfo() {
        Observable.create(emitter -> {
                    AppGlobals.client.loadDeviceAttr(AppGlobals.client.deviceAttr);
                    this.localCameraVersion = AppGlobals.client.deviceAttr.softVersion;
                    queryProtocolVersion(emitter);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(
                        new SimpleSubscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                saveVersionInfo();
                                // Versions are saved even when the firmware is not compatible, but
                                // the upgrade check is skipped.
                                if (!VersionChecker.isFirmwareCompatible()) {
                                    return;
                                }
                                checkFirmUpgrade();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.error(TAG, "onError: ", e);
                            }
                        }));
    }

    /**
     * Builds the device list from the latest scan: only SSIDs containing "POCKET" are kept, with
     * strengths from calculateSignalLevel over 3 levels (0 to 2). If the saved device name was not
     * seen in the scan, it is still added with strength -1 so the user can pick it.
     */
    private void updateWifiList() {
        List<ScanResult> scanResults = wifiHelper.getScanResults();
        wifiList.clear();
        boolean connectedNameInScan = false;
        final String savedName = AppSettings.getInstance(context).getDeviceName();
        for (ScanResult scanResult : scanResults) {
            // Case-sensitive match, so an SSID spelled "Pocket" is left out.
            if (!scanResult.SSID.contains("POCKET")) continue;

            if ((savedName != null) && savedName.equals(scanResult.SSID)) {
                connectedNameInScan = true;
            }
            WifiInfoEntity entity = new WifiInfoEntity();
            entity.setWifiName(scanResult.SSID);
            entity.setWifiStrength(WifiManager.calculateSignalLevel(scanResult.level, 3));
            wifiList.add(entity);
        }
        // The saved name is added only when no scanned SSID equals it exactly, which keeps it from
        // appearing twice.
        if (!connectedNameInScan && savedName != null) {
            WifiInfoEntity entity = new WifiInfoEntity();
            entity.setWifiName(savedName);
            entity.setWifiStrength(-1);
            wifiList.add(entity);
        }
        sortWifiList(wifiList);
        if (view != null) {
            view.updateScanList(wifiList);
        }
    }

    /**
     * Sorts in place so that entries with strength -1 come first and the rest follow by descending
     * strength. For example, A(2), B(0) and a saved C(-1) end up ordered C, A, B, because a -1
     * entry minus any real strength is negative and sorts it ahead.
     */
    private void sortWifiList(ArrayList<WifiInfoEntity> wifiList) {
        Collections.sort(wifiList, new Comparator<WifiInfoEntity>() {
            @Override
            public int compare(WifiInfoEntity o1, WifiInfoEntity o2) {
                int strengthValue = 0;
                if (o1.getWifiStrength() != -1 && o2.getWifiStrength() != -1) {
                    strengthValue = o2.getWifiStrength() - o1.getWifiStrength();
                } else if (o1.getWifiStrength() == -1 && o2.getWifiStrength() != -1) {
                    strengthValue = o1.getWifiStrength() - o2.getWifiStrength();
                } else if (o1.getWifiStrength() != -1 && o2.getWifiStrength() == -1) {
                    strengthValue = o1.getWifiStrength() - o2.getWifiStrength();
                } else if (o1.getWifiStrength() == -1 && o2.getWifiStrength() == -1) {
                    strengthValue = o1.getWifiStrength() - o2.getWifiStrength();
                }
                return strengthValue;
            }
        });
    }

    /**
     * When Wi-Fi is off, this only tries to enable it and returns without connecting, and it
     * leaves wifiOpenRequested untouched, so onWifiEnabled does not resume anything. The caller
     * has to call again.
     */
    @SuppressLint("MissingPermission")
    public void connectWifi(String name) {
        if (!wifiHelper.isWifiEnabled()) {
            try {
                wifiHelper.enableWifi();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        connecting = true;
        pendingWifiName = name;
        // Every device network is joined with the same fixed passphrase; the countdown starts
        // right after the request, and onNetworkConnecting cancels it.
        wifiHelper.connect(name, "12345678");
        startCountdown();
        if (view != null) {
            view.showConnectingDialog();
        }
    }

    /**
     * Asks the device for its Wi-Fi info asynchronously. On success the session SSID becomes the
     * saved device name that updateWifiList pins to the list; failures are only logged.
     */
    private void saveLastWifi() {
        AppGlobals.client.loadWifiInfo(new DeviceCallback() {
            @Override
            public void onComplete() {
                final String ssid = AppGlobals.SessionState.wifiSsid;
                AppSettings.getInstance(context).setDeviceName(ssid);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    /**
     * 注册wifi广播
     */
    private void registerWifiReceiver() {
        if (activity != null) {
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            try {
                // A registration failure is swallowed, yet the listener is still set below.
                activity.registerReceiver(wifiReceiver, wifiFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            wifiReceiver.setWifiStateListener(this);
        }
    }

    /**
     * Requests fine location and then coarse location in turn; only when both are granted does the
     * scan start. This method handles only the granted case.
     */
    private void requestLocationPermission() {
        PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION,
                                new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        wifiHelper.startScan();
                                        if (!scanPaused) {
                                            view.showScanOrWifiSettings();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Stores the five version strings under fixed keys in one call; it runs from onCompleted of
     * fetchVersionInfo, after the queries have filled these fields.
     */
    private void saveVersionInfo() {
        HashMap<String, String> firmVesionMap = new HashMap<>();
        firmVesionMap.put("local_camera_version", localCameraVersion);
        firmVesionMap.put("local_pocket_version", localPocketVersion);
        firmVesionMap.put("local_protocol_boot_ver", localProtocolBootVersion);
        firmVesionMap.put("local_motor_version", localMotorVersion);
        firmVesionMap.put("local_motor_boot_ver", localMotorBootVersion);
        AppSettings.getInstance(context).saveFirmwareVersions(firmVesionMap);

    }

    /**
     * Starts the singleton polling thread only once; the handler is attached after start, and
     * onStart and onStop attach and detach it again later.
     */
    private void startSocketThread() {
        if (!PollingThread.isRunning()) {
            PollingThread pollingThread = PollingThread.getInstance();
            pollingThread.start();
            pollingThread.setStatusHandler(handler);
        }
    }

    /**
     * Set only by openPhoneWifi; onWifiEnabled acts only while it is true, and this class never
     * clears it.
     */
    public boolean wifiOpenRequested;

    private void openPhoneWifi() {
        try {
            wifiOpenRequested = true;
            wifiHelper.enableWifi();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "setOpenPhoneWifi: ", e);
        }
    }

    /**
     * Forwards install progress as position, the one-based firm number and the total, so the first
     * of two firms reports (p, 1, 2). On completion the firm's database record is deleted, and if
     * firms remain, startFirmInstall runs one second later on a new Timer thread. An error steps
     * nextFirmIndex back so a retry installs the same firm.
     */
    private void installFirmToDevice(int firmType) {
        UpgradeManager upgradeManager = UpgradeManager.getInstance(context);
        upgradeManager.installFirmToDevice(firmType, new SimpleSubscriber<Integer>() {
            @Override
            public void onNext(Integer position) {
                if (view != null) {
                    view.showInstallProgress(position, nextFirmIndex, firmCount);
                }
            }

            @Override
            public void onCompleted() {
                UpgradeManager.getInstance(context).deleteFirmDataInDbByType(firmType);
                // With firmCount 2: the first install leaves nextFirmIndex at 1, and 1 < 2
                // schedules the second; after the second it is 2, so the chain stops.
                if (nextFirmIndex < firmCount) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            startFirmInstall();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 1000);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                nextFirmIndex--;
                if (view != null) {
                    view.showInstallFailedDialog(deviceConnected);
                }
            }
        });
    }

    /**
     * Reads the type at nextFirmIndex and advances the cursor before the storage check, so during
     * that check the cursor holds the one-based number of the current firm; the failure paths of
     * checkStorageAndInstall step it back.
     */
    private void installNextFirm() {
        if (nextFirmIndex < firmCount) {
            int firmType = firmList.get(nextFirmIndex).getFirmTypeId();
            nextFirmIndex += 1;
            checkStorageAndInstall(firmType);
        }
    }

    /**
     * Refreshes the device address and then polls on the shared background executor.
     * onDeviceStatusChanged and showConnectFlowDialog are called from that background thread,
     * while refreshDeviceState is posted to the UI thread.
     */
    private void startStatusLoop() {
        updateDeviceIp();
        //开启线程
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Polls every half second until the mode is 0; only then is deviceConnected set and
                // the connected panel refreshed. It ends too once the view is detached, as its
                // screen is gone.
                for (; ; ) {
                    int mode = AppGlobals.client.getStatusMode();

                    final DeviceView view = DevicePresenter.this.view;
                    if (view == null) {
                        return;
                    } else {
                        view.onDeviceStatusChanged(mode);
                        if (mode == 0) {
                            deviceConnected = true;
                            // Posted after the status above, so the panel slides in once connecting began.
                            activity.runOnUiThread(DevicePresenter.this::refreshDeviceState);
                            if (installing) {
                                view.showConnectFlowDialog();
                            }
                            return;
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without marking the device connected.
                        return;
                    }
                }
            }
        });
    }

    /**
     * 根据当前 wifi 地址计算设备地址
     */
    public void updateDeviceIp() {
        // Works only while the phone is on a device network. The phone's address is read and the
        // device is taken to be the .1 host of the same subnet.
        if (context == null || !wifiHelper.isPocketWifi()) {
            return;
        }
        int ipAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getIpAddress();
        try {
            String hostAddress = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(ipAddress).array()).getHostAddress();
            //设备地址为同网段的 .1
            String deviceIp = hostAddress.substring(0, hostAddress.lastIndexOf('.')) + ".1";
            AppGlobals.client.deviceIp = deviceIp;
            AppGlobals.deviceIp = deviceIp;
            // The phone's own address is kept in cachedAttr; if the conversion throws, all three
            // fields keep their earlier values.
            AppGlobals.client.cachedAttr = hostAddress;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows SD usage from the card info according to sdState. A missing card info or state 2 also
     * stops any camera firmware install.
     */
    private void updateStorageDisplay() {
        CameraConfig.SdCardInfo info = AppGlobals.client.info;
        // State 2 and a null info are both treated as no usable card; the view gets a null text in
        // red.
        if (info == null || info.sdState == 2) {
            UpgradeManager.getInstance(context).stopInstallCameraFirm();
            view.setSdcardCapability(null, R.color.sd_red);
            return;
        }


        switch (info.sdState) {
            case 0:
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                // The separator is forced to '.' so a locale with a decimal comma still shows
                // "3.5G" rather than "3,5G".
                symbols.setDecimalSeparator('.');
                decimalFormat.setDecimalFormatSymbols(symbols);
                // Despite its name, total holds used divided by 1024. For example, used 3584 gives
                // "3.5G" in white; used 512 gives "0.5G" in red because it is not above 1024; used
                // 5 gives 0.0049, below 0.01, so the text is "0".
                float total = info.used / 1024f;
                String usedStr;
                if (total >= 0.01) {
                    usedStr = decimalFormat.format(total);
                } else {
                    usedStr = "0";
                }
                int color = info.used > 1024 ? R.color.wight_ffffff : R.color.sd_red;

                view.setSdcardCapability(usedStr + "G", color);
                return;
            case 1:
                // State 1 always shows "0G" in red; state 3 shows the error string. Any other
                // state falls through and leaves the display unchanged.
                view.setSdcardCapability("0G", R.color.sd_red);
                return;
            case 3:
                view.setSdcardCapability(context.getString(R.string.wrong), R.color.sd_red);
                return;
        }

    }

    /**
     * 开启相机网络链接状态检测
     */
    public void startCameraMonitor() {
        // Resets the flag and listens for device-count reports; the first report above 1 while a
        // view is attached shows the connect hint once, and later reports are ignored until this
        // runs again.
        cameraConnected = false;
        HeartbeatManager.getInstance().reportDeviceCount(deviceCount -> {
            if (deviceCount > 1 && !cameraConnected) {
                if (view != null) {
                    cameraConnected = true;
                    view.showConnectHintDialog(wifiHelper);
                }
            }
        });
    }

    /**
     * Starts a session once the view is attached: camera monitor, version read, polling thread and
     * last-Wi-Fi save, with the version read and the Wi-Fi save finishing asynchronously. The view
     * is used without a null check, so it must be present.
     */
    public void initialize() {
        // The gimbal link that the monitor and the version read below talk over.
        context.startService(new Intent(context, DeviceManageService.class));
        startCameraMonitor();
        fetchVersionInfo();
        startSocketThread();
        saveLastWifi();
        //刷新界面wifi 状态
        view.setWifiSignalLevel(wifiHelper.getSignalLevel());
    }

    public void connectWifiAt(int position) {
        // position must index wifiList as last shown; an out-of-range position throws
        // IndexOutOfBoundsException.
        final String wifi = wifiList.get(position).getWifiName();
        connectWifi(wifi);
    }

    /**
     * 检测版本号
     */
    public void checkFirmUpgrade() {
        // On an io thread this looks up upgrade records stored for the current SSID; visible
        // becomes false only when some record's device name equals that SSID. The red dot is then
        // set to the opposite, so it shows exactly when such a record exists.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        String ssid = wifiHelper.getSsid();
                        // This local list shadows the field only inside subscribe; in onNext
                        // below, firmList is the presenter's field again.
                        ArrayList<UpgradeFirmBean> firmList = UpgradeFirmDao.getInstance(context).queryByDeviceName(ssid);
                        boolean upgraded = false;
                        if (firmList != null) {
                            for (UpgradeFirmBean bean : firmList) {
                                if (bean.getDeviceName().equals(ssid)) {
                                    upgraded = true;
                                    break;
                                }
                            }
                        }
                        // For example, an empty query result or records whose names all differ
                        // from the SSID give true; one matching record gives false.
                        boolean visible = firmList == null || firmList.isEmpty() || !upgraded;
                        emitter.onNext(visible);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SubscriberAdapter(
                                new SimpleSubscriber<Boolean>() {
                                    @Override
                                    public void onNext(Boolean visible) {
                                        if (view != null) {
                                            view.setRedDotVisible(!visible);
                                        }
                                        if (visible) {
                                            // The local upgrade check runs only when no record
                                            // matched and the presenter has no firm list loaded
                                            // yet.
                                            if (firmList == null || firmList.isEmpty()) {
                                                //去本地查最新文件
                                                UpgradeManager.getInstance(context).checkUpgradeInLocal();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.error(TAG, "onError: ", e);
                                    }
                                }));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the handler on every start and begins a fresh status poll.
        PollingThread.getInstance().setStatusHandler(handler);
        startStatusLoop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the presenter's handler from the polling thread; onStart attaches it again.
        PollingThread.getInstance().setStatusHandler(null);
    }


    /**
     * Counts taps that come within 500 ms of the previous one; the fifth counted tap toggles the
     * heartbeat pause and resets the count. A gap above 500 ms sets the count to 1 and clears
     * lastClickTime, so the next tap is counted whatever its delay, because of the lastClickTime
     * == 0 branch.
     */
    public void onTitleTapped() {
        long now = SystemClock.uptimeMillis();
        if ((now - lastClickTime <= 500) || (lastClickTime == 0)) {
            lastClickTime = now;
            clickCount++;
        } else {
            clickCount = 1;
            lastClickTime = 0;
        }
        if (clickCount == 5) {
            clickCount = 0;
            lastClickTime = 0;
            HeartbeatManager.getInstance().togglePaused();
        }
    }

    public void resetInstalling() {
        // Clearing it stops the status loop from showing the connect-flow dialog on readiness.
        this.installing = false;
    }

    public void releaseCamera() {
        // The attribute reload is queued in the background only when an activity exists, and the
        // preview opens at once without waiting for it.
        if (activity != null) {
            //开启线程
            MainActivity.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppGlobals.client.loadDeviceAttr(AppGlobals.client.deviceAttr);
                }
            });
        }
        if (view != null) {
            view.openPreview();
        }
    }

    /**
     * 查询设备连接状态
     */
    public void refreshDeviceState() {
        // Runs on the UI thread once the status loop marks the device connected; it does nothing
        // off a device network or before that mark.
        if (!wifiHelper.isPocketWifi()) {
            return;
        }
        if (deviceConnected) {
            if (view != null) {
                view.initDeviceDataCompleted();
            }
        }
    }

    public void openAlbum() {
        final CameraConfig.SdCardInfo info = AppGlobals.client.info;
        // Checks run in order: no card or state 2, then state 3, then state 1, which blocks only
        // when VersionChecker.isAppNewer is false. Only after all of them pass does the album
        // open.
        if (info == null || info.sdState == 2) {
            view.showSdRemindDialog();
            return;
        }
        if (info.sdState == 3) {
            view.showSdErrorDialog();
            return;
        }
        if (info.sdState == 1 && !VersionChecker.isAppNewer()) {
            view.showSdFullDialog();
            return;
        }
        ((MainActivity) Objects.requireNonNull(activity)).adaptScreenSize();
        Intent intent = new Intent(activity, DeviceAlbumActivity.class);
        activity.startActivity(intent);
    }

    public void checkCameraPermission() {
        // Opens the scanner directly when the camera permission is held; otherwise it opens only
        // after the permission is granted.
        if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
            if (view != null) {
                view.openCaptureScanner();
            }
        } else {
            PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA,
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (view != null) {
                                view.openCaptureScanner();
                            }
                        }
                    });
        }
    }


    public void onUpgradeClicked() {
        // Only network type 1 downloads right away; any other type shows the confirmation dialog
        // first.
        if (DeviceUtils.getNetworkType(context) != 1) {
            if (view != null) {
                view.showFlowDownloadDialog();
            }
        } else {
            downloadNextFirm();
        }
    }

    public void stopWifi() {
        // Only forwards to notifyGpsSettings on the connect manager.
        wifiHelper.notifyGpsSettings();
    }

    public void cancelFirmDownload() {
        int firmTypeId;
        // firmIndex has already moved past the firm being downloaded, so firmIndex - 1 is that
        // firm; the bounds check skips the cancel when no download has started (firmIndex 0).
        if (firmIndex - 1 >= 0 && firmIndex - 1 < firmList.size()) {
            firmTypeId = firmList.get((firmIndex - 1)).getFirmTypeId();
            UpgradeManager.getInstance(context).cancelDownloadFirm(firmTypeId);
        }
    }

    /**
     * 下载固件包
     */
    public void downloadNextFirm() {
        // Downloads firmList[firmIndex] and advances the cursor; nextFirmType is the type of the
        // following firm, or -1 for the last one. With three firms, firmIndex 0 downloads index 0
        // and looks ahead to index 1, while firmIndex 2 downloads index 2 and, since 3 > 2, passes
        // -1.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            view.showNoNetworkError();
            return;
        }
        installing = true;
        FirmInfoBean firmInfo = firmList.get(firmIndex);
        firmIndex += 1;
        int firmTypeId = firmInfo.getFirmTypeId();//固件类型
        int nextFirmType;
        //固件下载索引达到最大值
        if (firmIndex > (firmCount - 1)) {
            nextFirmType = -1;
        } else {
            nextFirmType = firmList.get(firmIndex).getFirmTypeId();
        }
        view.showDownloadProgress(0, nextFirmType);
        UpgradeManager.getInstance(context).downloadFirmFile(firmTypeId,
                new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer progressBar) {
                        super.onNext(progressBar);
                        if (view != null) {
                            view.showDownloadProgress(progressBar, nextFirmType);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stepping back makes the next call download the same firm again.
                        firmIndex--;
                        if (view != null) {
                            view.showDownloadFailedDialog();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        //完成在升级表加升级记录
                        UpgradeManager.getInstance(context).saveUpgradeInfoInDatabase((firmIndex - 1));
                    }
                });
    }

    public void fetchFirmSize() {
        // The bounds check also covers an empty list, since firmUpgrade calls this with firmIndex
        // 0.
        if (firmIndex >= firmList.size()) {
            if (view != null) {
                view.showDeviceNotConnectedDialog();
            }
            return;
        }

        FirmInfoBean firmInfoBean = firmList.get(firmIndex);
        // Asks the FTP manager for the remote file's size, then shows the firm info dialog with
        // the size formatted; failures are only logged and no dialog appears.
        UpgradeManager.getInstance(context).mFtpManager.obtainDownloadFileSize(firmInfoBean.getFirmPath(), firmInfoBean.getFirmName(),
                new SimpleSubscriber<Long>() {
                    @Override
                    public void onNext(Long size) {
                        String fileSize = formatSize(size);
                        firmInfoBean.setFirmSize(fileSize);
                        if (view != null) {
                            view.showFirmInfoDialog(firmInfoBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: ", e);
                    }
                });
    }

    /**
     * Sizes below 1 MiB are shown in K and larger ones in M, each with one decimal and a '.'
     * separator: 512000 gives "500.0K" and 3145728 gives "3.0M", while 1048575 rounds up to
     * "1024.0K".
     */
    private String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        if (size < 1024 * 1024) {
            return decimalFormat.format(size / 1024f) + "K";
        } else {
            return decimalFormat.format(size / (1024 * 1024f)) + "M";
        }
    }

    /**
     * Each precondition is checked in turn and the first one that fails stops the scan. Below
     * Android 10, Wi-Fi that is off is switched on, and onWifiEnabled resumes the flow; from
     * Android 10 that step is skipped and the checks go on.
     */
    public void startWifiScan() {
        if (view == null) {
            Logger.warn(TAG, "startScanWifi: mView is null");
            return;
        }
        if (!wifiHelper.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                openPhoneWifi();
                return;
            }
        }

        if (!wifiHelper.isLocationEnabled()) {
            view.showGpsDialog();
            return;
        }

        // Both location permissions are needed; requestLocationPermission scans once both are
        // granted.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationPermission();
            return;
        }

        wifiHelper.startScan();
        if (!scanPaused) {
            view.showScanOrWifiSettings();
        }
    }

    public void startFirmInstall() {
        // With no list loaded, for example after a disconnect has cleared it, the install list is
        // read from the database and installing starts again from index 0; otherwise it continues
        // at nextFirmIndex.
        if (this.firmList == null || this.firmList.isEmpty()) {
            UpgradeManager.getInstance(context).obtainInstallFirmInfoInDb(
                    new SimpleSubscriber<ArrayList<FirmInfoBean>>() {
                        @Override
                        public void onNext(ArrayList<FirmInfoBean> firmInfolist) {
                            firmList = firmInfolist;
                            firmCount = firmList.size();
                            nextFirmIndex = 0;
                            installNextFirm();
                        }
                    });
            return;
        }

        installNextFirm();
    }

    /**
     * A message with what 0 marks the connection ready and what 17 marks storage checked. Since
     * this class never resets either flag, every later message, whatever its what, shows the
     * notice dialog again while on a device network. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (view == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                connectionReady = true;
                view.updateStorageState(AppGlobals.client.deviceStatus);
                break;
            case 17:
                storageChecked = true;
                updateStorageDisplay();
                break;
            default:
                break;
        }

        if (connectionReady && storageChecked) {
            if (wifiHelper.isPocketWifi()) {
                view.showDeviceNoticeDialog();
            }
        }

        return false;
    }

    @Override
    public void firmUpgrade(ArrayList<FirmInfoBean> firmList) {
        this.firmList = firmList;
        firmCount = firmList.size();
        firmIndex = 0;
        fetchFirmSize();
    }

    @Override
    public void upgradeFirmExist(ArrayList<FirmInfoBean> firmList) {
        this.firmList = firmList;
        firmCount = firmList.size();
        if (view != null) {
            view.setRedDotVisible(true);
            view.showConnectFlowDialog();
        }
    }

    public void openWifiSettings() {
        view.onSettingRequested("enter_wifi_setting");
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancelling the timer here keeps the timeout dialog from firing after the screen is gone;
        // the status loop ends by itself once the view is null.
        activity.unregisterReceiver(wifiReceiver);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.info(TAG, "onWifiSateChanged: connected");
        connecting = false;
        connected = false;
        if (pendingWifiName != null) {
            AppSettings.getInstance(context).setDeviceName(pendingWifiName);
        }
        if (view == null) {
            Logger.warn(TAG, "onWifiConnected: mView is null");
            return;
        }
        if (!deviceConnected && wifiHelper.isPocketWifi()) {
            startStatusLoop();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Logger.info(TAG, "onWifiSateChanged: disconnected");
        if (view == null) {
            Logger.warn(TAG, "onWifiDisconnected: mView is null");
            return;
        }
        if (connecting && connected) {
            view.showSystemWifiSettingDialog();
            connecting = false;
            connected = false;
        }
        if (deviceConnected) {
            view.onMainWifiDied();
        }
        // Losing the network always drops the device state, stops the camera install and empties
        // firmList, so the next startFirmInstall reloads it from the database.
        deviceConnected = false;
        UpgradeManager.getInstance(context).stopInstallCameraFirm();
        if (this.firmList != null) {
            this.firmList.clear();
        }
    }

    @Override
    public void onWifiDisabled() {
        // Same failed-attempt handling as onNetworkDisconnected when Wi-Fi is switched off
        // mid-connect.
        if (connecting && connected) {
            view.showSystemWifiSettingDialog();
            connecting = false;
            connected = false;
        }
    }

    @Override
    public void onWifiEnabled() {
        // Reacts only after openPhoneWifi asked for Wi-Fi. With location off it goes through
        // startWifiScan, whose location check shows the GPS dialog.
        if (wifiOpenRequested) {
            if (wifiHelper.isLocationEnabled()) {
                if (view != null && !scanPaused) {
                    view.showScanOrWifiSettings();
                }
            } else {
                startWifiScan();
            }
        }
    }

    @Override
    public void onRssiChanged() {
        // Keeps the view's signal indicator in step with each RSSI broadcast.
        if (view != null) {
            view.setWifiSignalLevel(wifiHelper.getSignalLevel());
        }
    }

    @Override
    public void onNetworkConnecting() {
        Logger.info(TAG, "onWifiSateChanged: connecting");
        if (view == null) {
            Logger.warn(TAG, "onWifiConnecting: mView is null");
            return;
        }
        // Any connecting event cancels the timeout, even for a network that is not a device
        // network.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (wifiHelper.isPocketWifi()) {
            // connected is set only during a user-started attempt; the pair is what the disconnect
            // and disable callbacks read as a failed attempt.
            if (connecting) {
                connected = true;
            }
        }
    }

    @Override
    public void onSettingRequested(String action) {
        if (view == null) {
            Logger.warn(TAG, "enterInSystemSetting: mView is null");
            return;
        }
        view.onSettingRequested(action);
    }

    @Override
    public void onScanResults() {
        // Every scan result stops the camera firmware install, even while list updates are paused.
        if (!scanPaused) {
            updateWifiList();
        }
        UpgradeManager.getInstance(context).stopInstallCameraFirm();
    }

    @Override
    public void onScanFailed() {
        // From here on, scan results no longer update the list or reopen the scan screen.
        scanPaused = true;
        if (view != null) {
            view.showSearchFailedDialog();
        }
    }

    public void showWifiSwitching(boolean switching) {
        if (view != null) {
            // Only forwards the state to the view's power indicator.
            view.updatePowerState(switching);
        }
    }

    /**
     * Each ProtocolService response is handled here; result 1 means success. On failure the query
     * repeats with no limit while deviceConnected is true; otherwise it stops and the version
     * stream never completes.
     */
    private void queryProtocolVersion(ObservableEmitter<Object> emitter) {
        ProtocolCommander.requestDeviceStatus(
                1, 3, 200,
                new ProtocolService.ResponseHandler() {
                    @Override
                    public int handle(CommProtocol.Frame pkt, int result) {
                        Logger.info(TAG, "getProtocolVersion: " + result);
                        if (result != 1) {
                            if (deviceConnected) {
                                queryProtocolVersion(emitter);
                            }
                        } else {
                            // Stored globally because queryMotorVersion reads its first value, so
                            // this query must succeed first.
                            ProtocolCommander.lastStatus = new CommProtocolCmd.DeviceInfo(pkt.payload);
                            // %08X gives eight upper-case hex digits, so 0x0102000A becomes
                            // "0102000A" and 0x1F becomes "0000001F".
                            localPocketVersion = String.format("%08X", ProtocolCommander.lastStatus.firstInt);
                            localProtocolBootVersion = String.format("%08X", ProtocolCommander.lastStatus.secondInt);
                            queryMotorVersion(emitter);
                        }
                        return 0;
                    }
                });
    }

    /**
     * A failed response is only logged and not retried, so the stream stays incomplete and the
     * version save and upgrade check do not run.
     */
    private void queryMotorVersion(ObservableEmitter<Object> emitter) {
        ProtocolCommander.requestDeviceStatus(
                4, 3, 200,
                new ProtocolService.ResponseHandler() {
                    @Override
                    public int handle(CommProtocol.Frame pkt, int result) {
                        Logger.info(TAG, "getMotorVersion: " + result);
                        if (result != 1) {
                            Logger.warn(TAG, "getMotorVersion：get motor version failed ");
                        } else {
                            CommProtocolCmd.DeviceInfo motor = new CommProtocolCmd.DeviceInfo(pkt.payload);
                            localMotorVersion = String.format("%08X", motor.firstInt);
                            localMotorBootVersion = String.format("%08X", motor.secondInt);
                            // Publishes the protocol query's first value as cameraVersion next to
                            // the motor version before the stream completes.
                            ProtocolCommander.VersionInfo versions = new ProtocolCommander.VersionInfo();
                            versions.cameraVersion = ProtocolCommander.lastStatus.firstInt;
                            versions.motorVersion = motor.firstInt;
                            ProtocolCommander.versionInfo = versions;
                            emitter.onComplete();
                        }
                        return 0;
                    }
                });
    }

    /**
     * Reads the card info before installing; on any failure nextFirmIndex is stepped back so the
     * same firm is retried next time.
     */
    private void checkStorageAndInstall(int firmType) {
        AppGlobals.client.fetchDeviceInfo(new SimpleSubscriber<CameraConfig.SdCardInfo>() {
            @Override
            public void onNext(CameraConfig.SdCardInfo cardInfo) {
                if (view == null) return;
                // The threshold means used must be above 850: used 900 gives 921600, which
                // installs, while used 850 gives exactly 870400 and does not.
                if ((cardInfo.used * 1024) > 870400) {
                    installFirmToDevice(firmType);
                    view.onInstallProgress(nextFirmIndex, firmCount);
                } else {
                    if (cardInfo.sdState == 2) {
                        nextFirmIndex--;

                        view.showNoSdcardError();
                    } else {
                        nextFirmIndex--;
                        view.showStorageNotEnoughError();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // An error whose message is "2" is treated as no card, and in that branch the
                // cursor is stepped back only while a view is attached; any other error steps it
                // back and shows the install-failed dialog.
                if (Objects.equals(e.getMessage(), String.valueOf(2))) {
                    if (view != null) {
                        nextFirmIndex--;
                        view.showNoSdcardError();
                    }
                } else {
                    Logger.error(TAG, "onError: ", e);
                    nextFirmIndex--;
                    if (view != null) {
                        view.showInstallFailedDialog(deviceConnected);
                    }
                }
            }
        });
    }

}
