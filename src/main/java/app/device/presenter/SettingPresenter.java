/*
 * Drives the device settings screen: it builds the list of menu rows, fills them with live state
 * fetched from the camera client, and turns row clicks, switch toggles and option picks into
 * client calls. The constructor registers a Wi-Fi state receiver, installs a Handler on the
 * polling thread, builds the menu and then starts every status load, and detachView undoes the
 * receiver and the handler. Rows are addressed by their title resource id, and indexOfMenuTitle
 * turns that id into the row position the view expects. The auto power-off and dormant option
 * lists and their current values are shared between the load callbacks and the selection handlers,
 * with position 0 of each list standing for off. Result callbacks check view for null before using
 * it, because replies can arrive after the view has gone.
 */
package app.device.presenter;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import app.camera.CameraConfig;
import app.common.AppGlobals;
import app.common.Logger;
import app.device.presenter.view.SettingView;
import app.download.net.WifiConnectManager;
import app.file.list.FileListManager;
import app.polling.PollingThread;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.util.VersionChecker;
import app.database.UpgradeFirmDao;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.SettingMenuBean;
import com.alnovel.android.pocketpro.bean.UpgradeFirmBean;
import com.alnovel.android.pocketpro.broadcast.WifiBroadcastReceiver;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import device.control.ProtocolCommander;
import device.control.ProtocolService.ResponseHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Implementing Handler.Callback lets messages from the polling thread arrive in handleMessage.
 * Implementing NetworkListener routes Wi-Fi state changes to the three listener methods at the end
 * of the class.
 */
public class SettingPresenter extends BasePresenter<SettingView> implements Handler.Callback
        , WifiBroadcastReceiver.NetworkListener{
    public static final String TAG = "SettingPresenter";
    /**
     * Filled once by buildMenu. Its positions are the adapter positions passed to onMenuClicked
     * and onMenuSwitchChanged, so get(adapterPosition) assumes the view shows this same list in
     * the same order.
     */
    private ArrayList<SettingMenuBean> menuItems = new ArrayList<>();
    /**
     * Empty until fetchAutoPowerOff answers, then replaced by the device's list with entry 0
     * rewritten to the localized close text. Before that reply, indexOf returns -1 and
     * get(position) has nothing to return.
     */
    private ArrayList<String> powerOffOptions = new ArrayList<>();
    private ArrayList<String> dormantOptions = new ArrayList<>();
    private WifiBroadcastReceiver wifiReceiver; //wifi广播
    /**
     * Holds display text, not the raw device value: a device value of "OFF" is stored as the
     * localized close text, so indexOf in powerOffOptions finds position 0 for it.
     */
    private String currentPowerOff;
    private String currentDormant;

    public SettingPresenter(Context context, SettingView mView) {
        super(context, mView);

        //注册wifi广播监听网络状态
        IntentFilter wifiStateChange = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The field has no initializer, so here it is always null and a new receiver is made for
        // each presenter.
        if (wifiReceiver == null) {
            wifiReceiver = new WifiBroadcastReceiver();
        }
        wifiReceiver.setNetworkListener(this);
        // This registration must be matched by the unregisterReceiver call in detachView. Until
        // then the context holds the receiver, and through its listener this presenter.
        this.context.registerReceiver(wifiReceiver, wifiStateChange);

        // 接收轮询消息
        PollingThread.getInstance().setTimerHandler(new Handler(this));
        // buildMenu must run before loadAllStatus, because every load callback finds its row
        // through indexOfMenuTitle, which returns -1 while menuItems is empty.
        buildMenu();
        loadAllStatus();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message code 17 is acted on, by reloading the SD storage row. Returning false lets
        // the Handler's own handleMessage run as well.
        switch (msg.what) {
            // 刷新sd卡信息
            case 17:
                loadSdCardStorage();
                break;
        }
       return false;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Clearing the handler stops polling messages from reaching this presenter once the view
        // is gone.
        PollingThread.getInstance().setTimerHandler(null);
        context.unregisterReceiver(wifiReceiver);
    }

    /**
     * 格式化SD卡
     */
    public void formatSdCard() {
        // A result of 0 counts as success: the view is told, the storage row is reloaded at once,
        // and FileListManager.clearAll is called. Any other value only calls onFormatFinished.
        // Errors are only logged.
        AppGlobals.client.formatSdCard(new SimpleSubscriber<Integer>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                Logger.error("SettingPresenter", "onError: ", e);
            }

            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                if (view == null) {
                    return;
                } else if(integer == 0){
                    view.onFormatSuccess();
                    //立即刷新sd卡信息
                    loadSdCardStorage();
                    FileListManager.clearAll();
                }else{
                    view.onFormatFinished();
                }
            }
        });
    }

    /**
     * Resets the camera's settings to the factory's (System / Factory Reset).
     */
    public void ejectSdCard(){
        // Only a result of 0 acts, by calling view.onExit. Other values are ignored, and errors
        // are only logged.
        AppGlobals.client.fetchFactoryResetStatus(new SimpleSubscriber<Integer>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                Logger.error("SettingPresenter", "onError: ", e);
            }

            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                if (view == null) {
                    return;
                } else if(integer == 0){
                    view.onExit();
                }
            }
        });
    }

    /**
     * 用于调用项列表点击事件.
     */
    public void onMenuClicked(int adapterPosition) {
        int menuTitleId = menuItems.get(adapterPosition).getResMenuTitle();
        if (view == null) {
            Logger.warn(TAG, "dealWithMenuButtonEvent: mView is null");
            return;
        }

        // The switch uses the title id rather than the position, so reordering rows in buildMenu
        // needs no change here.
        switch (menuTitleId) {
            case R.string.sdcard:
                view.onFormatRequested();
                break;
            case R.string.firmware_upgrade:
                view.restartForUpgrade();
                break;
            case R.string.auto_pweroff:
                // If currentPowerOff is the localized close text, indexOf gives 0. If the options
                // have not loaded yet, the list is empty and the view receives -1.
                view.showPowerOffOptions(powerOffOptions,
                        powerOffOptions.indexOf(currentPowerOff));
                break;
            case R.string.auto_dormant:
                view.showDormantOptions(dormantOptions,
                        dormantOptions.indexOf(currentDormant));
                break;
            case R.string.device_info:
                loadDeviceInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 用于调用项列表开关切换事件
     */
    public void onMenuSwitchChanged(boolean checked, int adapterPosition) {
        int menuTitleId = menuItems.get(adapterPosition).getResMenuTitle();
        // The toggle is sent straight to the client, and no result is handled here.
        switch (menuTitleId) {
            case R.string.video_sound:
                AppGlobals.client.setAudio(checked);
                break;
            case R.string.beep:
                AppGlobals.client.setTextTone(checked);
                break;
            default:
                break;
        }
    }

    /**
     * 自动休眠列表选项点击事件
     */
    public void onDormantOptionSelected(int position) {
        final String currentSelected = dormantOptions.get(position);
        // 关闭选项传递"OFF"值
        String dormant = position == 0 ? "OFF" : currentSelected;
        AppGlobals.client.queryAutoDormant(dormant, new SimpleSubscriber<Integer>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                // The row text and currentDormant change only when the device answers 0, which
                // keeps them in step with the device.
                if (integer == 0 && view != null) {
                    view.onMenuTextChanged(indexOfMenuTitle(R.string.auto_dormant),
                            currentSelected);
                    currentDormant = currentSelected;
                }
            }
        });
    }

    /**
     * 自动关机列表选项点击事件
     */
    public void onPowerOffOptionSelected(int position) {
        final String currentSelected = powerOffOptions.get(position);
        // 关闭选项传递"OFF"值
        String powerOff = position == 0 ? "OFF" : currentSelected;
        AppGlobals.client.queryAutoPowerOff(powerOff, new SimpleSubscriber<Integer>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.error(TAG, "onError: ", e);
            }

            @Override
            public void onNext(Integer integer) {
                super.onNext(integer);
                if (integer == 0 && view != null) {
                    view.onMenuValueChanged(indexOfMenuTitle(R.string.auto_pweroff),
                            currentSelected);
                    currentPowerOff = currentSelected;
                }
            }
        });
    }

    /**
     * 新建一个列表菜单项的bean组.
     */
    private void buildMenu() {
        // The video_sound and beep rows exist only when the firmware check passes, which shifts
        // every later row. With both rows present, auto_pweroff is at 0+2=2 and firmware_upgrade
        // is at 6; without them they are at 0 and 4.
        if (VersionChecker.isFirmwareCompatible()) {
            menuItems.add(
                    new SettingMenuBean(
                            R.string.video_sound,
                            null,
                            0));

            menuItems.add(
                    new SettingMenuBean(
                            R.string.beep,
                            null,
                            0));
        }

        menuItems.add(
                new SettingMenuBean(
                        R.string.auto_pweroff,
                        context.getResources().getString(R.string.main_w_close),
                        2));

        menuItems.add(
                new SettingMenuBean(
                        R.string.auto_dormant,
                        null,
                        2));

        menuItems.add(
                new SettingMenuBean(
                        R.string.sdcard,
                        context.getResources().getString(R.string.main_sd_formatting),
                        1));

        menuItems.add(
                new SettingMenuBean(
                        R.string.device_info,
                        context.getResources().getString(R.string.look_over),
                        2));

        menuItems.add(
                new SettingMenuBean(
                        R.string.firmware_upgrade,
                        context.getResources().getString(R.string.install),
                        2));

        // The finished list is handed to the view only if one is attached at this point.
        if (view != null) {
            view.onMenuLoaded(menuItems);
        }
    }

    /**
     * 从设备请求视频声音开启或关闭状态.
     */
    private void loadVideoSound() {
        AppGlobals.client.fetchAudioEnabled(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                // When buildMenu left this row out, indexOfMenuTitle yields -1 and that is what
                // the view receives.
                if (view != null) {
                    view.onSwitchToggled(indexOfMenuTitle(R.string.video_sound),
                            aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    /**
     * 从设备请求提示音开启或关闭状态.
     */
    private void loadBeep() {
        AppGlobals.client.fetchTextTone(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (view != null) {
                    view.onSwitchChangedBoxed(indexOfMenuTitle(R.string.beep),
                            aBoolean);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    /**
     * 从设备请求自动关机的选择选项
     */
    private void loadAutoPowerOff() {
        AppGlobals.client.fetchAutoPowerOff(new SimpleSubscriber<Pair<ArrayList<String>, String>>() {
            @Override
            public void onNext(Pair<ArrayList<String>, String> arrayListIntegerEntry) {
                super.onNext(arrayListIntegerEntry);

                Logger.info(TAG, "auto power off param: "
                        + arrayListIntegerEntry.first.toString()
                        + "; cur param: "
                        + arrayListIntegerEntry.second);

                // In the Pair, first is the device's option list and second is its current value.
                // The list object is kept and then changed in place.
                powerOffOptions = arrayListIntegerEntry.first;
                currentPowerOff = arrayListIntegerEntry.second;

                // 改变1. 请求到的选项文字与现有文字不同; 2 "OFF"值为"关闭"
                powerOffOptions.set(0,
                        context.getResources().getString(R.string.main_w_close));
                currentPowerOff = currentPowerOff.equals(
                        "OFF")
                        ? context.getResources().getString(R.string.main_w_close)
                        : currentPowerOff;

                if (view != null) {
                    view.onMenuValueChanged(indexOfMenuTitle(R.string.auto_pweroff),
                            currentPowerOff);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    /**
     * 向设备请求自动休眠的选择选项
     */
    private void loadAutoDormant() {
        AppGlobals.client.fetchAutoDormant(new SimpleSubscriber<Pair<ArrayList<String>, String>>() {
            @Override
            public void onNext(Pair<ArrayList<String>, String> arrayListIntegerEntry) {
                super.onNext(arrayListIntegerEntry);

                Logger.info(TAG, "auto dormant param: "
                        + arrayListIntegerEntry.first.toString()
                        + "; cur param: "
                        + arrayListIntegerEntry.second);
                // The list is taken over and rewritten exactly as in loadAutoPowerOff, so position
                // 0 means off here too.
                dormantOptions = arrayListIntegerEntry.first;
                currentDormant = arrayListIntegerEntry.second;

                // 改变1. 请求到的选项文字与现有文字不同; 2 "OFF"值为"关闭"
                dormantOptions.set(0,
                        context.getResources().getString(R.string.main_w_close));
                currentDormant = currentDormant.equals(
                        "OFF")
                        ? context.getResources().getString(R.string.main_w_close)
                        : currentDormant;

                if (view != null) {
                    view.onMenuTextChanged(indexOfMenuTitle(R.string.auto_dormant),
                            currentDormant);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    /**
     * 从设备请求SD卡存储信息.
     */
    private void loadSdCardStorage() {

        // Called at start-up, after a successful format, and on polling message 17. Each call
        // rebuilds the SD row text from a fresh reply.
        AppGlobals.client.fetchDeviceInfo(new SimpleSubscriber<CameraConfig.SdCardInfo>() {
            @Override
            public void onNext(CameraConfig.SdCardInfo sdCardInfo) {
                super.onNext(sdCardInfo);
                
                if (view == null) {
                    Logger.warn(TAG, "obtainSDCardStorage: mView is null");
                    return;
                }

                // 提取信息
                if (sdCardInfo.sdState == 2) {
                    String statusStr = context.getResources()
                            .getString(R.string.none_sd_insert);
                    view.onMenuItemUpdated(indexOfMenuTitle(
                            R.string.sdcard), statusStr, false);
                } else {
                    // Sizes are divided by 1024.0 and given one decimal. For example, total 30720
                    // and used 1536 give "30.0" and "1.5", so the row reads the sd_storage text
                    // followed by "1.5G/30.0G".
                    DecimalFormat df = new DecimalFormat("0.0");  // 设置位数.
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    //解决不同语言环境,数字被格式化后用","隔开
                    symbols.setDecimalSeparator('.');
                    df.setDecimalFormatSymbols(symbols);
                    String total = df.format(sdCardInfo.total / 1024.0);
                    String used = df.format(sdCardInfo.used / 1024.0);

                    String statusStr = context.getResources()
                            .getString(R.string.sd_storage)
                            + used + "G/" + total + "G";
                    view.onMenuItemUpdated(indexOfMenuTitle(
                            R.string.sdcard), statusStr, true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // An error whose message is "null" or "2" is shown the same way as sdState 2, with
                // the no-card text and the flag false. All other errors are only logged.
                if ("null".equals(e.getMessage()) ||
                        "2".equals(e.getMessage())) {
                    if (view != null) {
                        String statusStr = context.getResources()
                                .getString(R.string.none_sd_insert);
                        view.onMenuItemUpdated(indexOfMenuTitle(
                                R.string.sdcard), statusStr, false);
                    }
                } else {
                    Logger.warn(TAG, "onError: " + e);
                }
            }
        });
    }

    /**
     * Runs on the io scheduler: loadDeviceAttr fills attr, then requestDeviceStatus is given a
     * handler that completes the stream. The result is delivered on the main thread and shown
     * through view.showInfo.
     */
    private void loadDeviceInfo() {

        Observable.create(new ObservableOnSubscribe<Pair<CameraConfig.DeviceAttr, CommProtocolCmd.DeviceInfo>>() {
            @Override
            public void subscribe(final ObservableEmitter<Pair<CameraConfig.DeviceAttr, CommProtocolCmd.DeviceInfo>> e) {

                final CameraConfig.DeviceAttr attr = new CameraConfig.DeviceAttr();
                AppGlobals.client.loadDeviceAttr(attr);

                // 更新设备信息
                final ResponseHandler deviceInfoHandler = new ResponseHandler() {
                    @Override
                    public int handle(CommProtocol.Frame reply, int result) {

                        CommProtocolCmd.DeviceInfo info = null;
                        // Only a result of 1 parses the payload. On any other result, info stays
                        // null.
                        if (result == 1) {
                            info = new CommProtocolCmd.DeviceInfo(reply.payload);
                        } else {
                            Logger.warn(TAG, "obtainDeviceInfo failed, result: " + result);
                        }
                        // The pair is emitted whether or not the request succeeded, so the
                        // subscriber always gets one value, with a null second on failure.
                        e.onNext(new Pair<>(attr, info));
                        e.onComplete();

                        return 0;
                    }
                };
                ProtocolCommander.requestDeviceStatus(
                        1,
                        5,
                        200,
                        deviceInfoHandler);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(new SimpleSubscriber<Pair<CameraConfig.DeviceAttr, CommProtocolCmd.DeviceInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: ", e);
                    }

                    @Override
                    public void onNext(Pair<CameraConfig.DeviceAttr, CommProtocolCmd.DeviceInfo> info) {

                        String pktVersionStr = "";
                        if (info.second != null) {
                            // Each int is printed as eight upper-case hex digits and the two are
                            // joined. For example, 0x1A2B and 0xFF give "00001A2B000000FF". With
                            // no info the string stays empty.
                            pktVersionStr = String.format("%08X", info.second.firstInt)
                                    + String.format("%08X", info.second.secondInt);
                        }
                        Logger.info(TAG, "camera firmware version: " + info.first.softVersion +
                                "; pocket firmware version: " + pktVersionStr);
                        if (view != null) {
                            view.showInfo(info.first.softVersion, pktVersionStr);
                        }
                    }
                }));
    }

    /**
     * 查询当前连接设备是否在待升级列表中，并更新"固件升级"项的提示状态
     */
    private void loadFirmwareUpgradeStatus() {
        // The database query and the SSID lookup run on the io scheduler. The flag is delivered on
        // the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                ArrayList<UpgradeFirmBean> list = UpgradeFirmDao.getInstance(context).
                        queryByDeviceName(new WifiConnectManager(context).getSsid());

                // isHide starts true and is cleared only when a record's device name equals the
                // current SSID.
                boolean isHide = true;
                String deviceSsid = new WifiConnectManager(context).getSsid();
                if (list != null) {
                    for(UpgradeFirmBean bean : list){
                        // 判断升级列表中有无当前连接设备
                        if(bean.getDeviceName().equals(deviceSsid)){
                            isHide = false;
                            break;
                        }
                    }
                }

                // The value is true when there is nothing to upgrade for this device, and the view
                // receives its inverse, so the firmware row's checkbox is set only when a matching
                // record exists.
                e.onNext(list == null || list.isEmpty() || isHide);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isNull) {
                        if (view != null) {
                            view.onCheckboxChanged(indexOfMenuTitle(R.string.firmware_upgrade),
                                    !isNull);
                        }
                    }
                }));
    }

    /**
     * 在menuItems中查找指定title，并返回对应的menuItem的Index
     */
    private int indexOfMenuTitle(int menuTitleResId) {
        // A linear scan that returns the first row with the given title. It returns -1 when no row
        // has that title, for example video_sound when the firmware check failed.
        for (int i=0; i<menuItems.size(); ++i) {
            if (menuItems.get(i).getResMenuTitle() == menuTitleResId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 初始化menuItem中需要显示开关或是状态的项，同时重置"固件升级"的提示状态
     */
    private void loadAllStatus() {
        // All six loads start without waiting for each other, so their replies can arrive in any
        // order. Each reply updates only its own row.
        loadVideoSound();
        loadBeep();
        loadAutoPowerOff();
        loadAutoDormant();
        loadSdCardStorage();
        loadFirmwareUpgradeStatus();
    }

    @Override
    public void onRssiChanged() {
    }

    @Override
    public void onNetworkConnected(NetworkInfo networkInfo) {
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo networkInfo) {
        // Any disconnect closes the screen, while connect and RSSI events are ignored.
        if (view != null) {
            view.closeScreen();
        }
    }
}
