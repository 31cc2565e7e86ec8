/*
 * Wraps one camera reached over HTTP at `address`, reading and writing its menu settings through
 * the CameraCgi and CameraApi helpers and keeping local copies of the values it last saw. Plain
 * methods run on the caller's thread and return an int code or a value. The fetch, query and
 * toggle methods wrap the same calls in an RxJava Observable that runs on the io scheduler and
 * delivers on the Android main thread. `currentMode` is the shared state most calls depend on:
 * settings are read from and written to the menu named after it, so switchMode must run before
 * mode-specific reads or writes. Several getters return null when a value has not changed since
 * the last read.
 */
package app.camera.device;

import android.util.Pair;

import com.selnelor.cameralib.utils.DeviceType;

import app.camera.CameraConfig.DeviceAttr;
import app.camera.CameraConfig.ModeItem;
import app.camera.CameraConfig.SdCardInfo;
import app.camera.CameraConfig.StorageState;
import app.camera.CameraConfig.WorkState;
import app.device.callback.DeviceCallback;
import app.device.callback.DeviceObserver;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.file.list.FileListManager;
import camera.settings.CameraSettings;
import app.camera.settings.NetworkClient;
import camera.settings.TextFields;
import app.common.Logger;
import app.common.AppGlobals;
import app.common.AppGlobals.SessionState;
import app.util.http.HttpClientUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * This class represents an action camera, its states and its API
 */
@SuppressWarnings({"unused"})
public class CameraDevice {

    public static final String TAG = "CameraDevice";

    public String address;

    // Set by the constructor from DeviceType: one event name for a sport camera, another for a
    // driving recorder; any other device type leaves it null.
    public String stopEvent;

    // Holds the strings copied by refreshState from the camera's reply. They start empty but
    // become null when the reply lacks a key. In the shown code only STATE_21 is compared, by
    // setPreviewEnabled's wait loop.
    public class CameraState {
        public static final String STATE_20 = "20";
        public static final String STATE_21 = "21";
        public String mode = "";
        public String state = "";
        public String event = "";
        public String pastTime = "";
    }

    public CameraState state = new CameraState();

    // The map handed to getAllInfo by refreshState. The same instance is reused on every call, and
    // the CameraState fields are copied out of it afterwards.
    public Map<String, String> settings = new HashMap<>();

    // Only stores the address and sets defaults; it sends nothing to the camera. prepareConnection
    // does the first exchange.
    public CameraDevice(String address) {
        setAddress(address);

        cachedAttr = "";
        currentMode = "Normal Photo";
        info = null;
        deviceStatus = null;
        deviceAttr = new DeviceAttr();
        workState = new WorkState();
        cameraApi = new TextFields();

        networkClient = new NetworkClient();
        streamSettings = new CameraSettings();
        lastMessage = "";
        lastError = null;
        busy = false;
        // The stop event depends on the global device type, not on anything this camera reports.
        switch (DeviceType.getDevice()) {
            case SPORT_CAMERA:
                stopEvent = "STATEMNG_STOP";
                break;
            case DRIVING_RECORD:
                stopEvent = "WORK_STATE_IDLE";
                break;
            default:
                break;
        }
    }

    // Static entry point to the private getPairSetting, used by the Rx lambdas below to read a
    // setting's option list and current value together.
    public static Pair getPairValue(CameraDevice cameraDevice, String menu, String item) {
        return cameraDevice.getPairSetting(menu, item);
    }

    // Sends the phone's current local time to the camera through setSystemTime and returns that
    // call's code. Nothing is read back from the camera.
    public int getTimestamp() {
        GregorianCalendar now = new GregorianCalendar();
        return CameraCgi.setSystemTime(address, now);
    }

    // Each numbered getOption method is a fixed-id call to getOptionById, which asks ModeProvider
    // for the mode item with that id at this address.
    public ModeItem getOption18() {
        return getOptionById(18);
    }

    /**
     * Switch the camera to slow motion mode
     */
    public int switchToSlowMotion() {
        return switchMode("Slow Motion");
    }

    public ModeItem getOption10() {
        return getOptionById(10);
    }

    public ModeItem getOption11() {
        return getOptionById(11);
    }

    public ModeItem getOption19() {
        return getOptionById(19);
    }

    public ModeItem getOption15() {
        return getOptionById(15);
    }

    public ModeItem getOption7() {
        return getOptionById(7);
    }

    public ModeItem getOption14() {
        return getOptionById(14);
    }

    /**
     * Switch the camera to time lapse mode
     */
    public int switchToTimelapse() {
        return switchMode("Timelapse Video");
    }

    public ModeItem getOption6() {
        return getOptionById(6);
    }

    public ModeItem getOption2() {
        return getOptionById(2);
    }

    // Calls unregisterClient with cachedAttr. getStatusMode makes the matching registerClient call
    // with the same value.
    public int getStatusCode() {
        return CameraCgi.unregisterClient(address, cachedAttr);
    }

    // Fills `settings` from the camera, then copies four keys into `state`. The code is returned
    // even on failure, and the copies still run, so a failed call can leave stale values or nulls
    // in `state`.
    public int refreshState() {
        int code = CameraCgi.getAllInfo(address, settings);
        state.event = settings.get("event");
        state.mode = settings.get("mode");
        state.state = settings.get("state");
        state.pastTime = settings.get("pasttime");
        return code;
    }

    public WorkState workState;

    // Written only by loadDeviceStatus. It is null before the first load and after a failed one.
    public StorageState deviceStatus = null;

    /**
     * @return 0 for success, -1 for error
     */
    public int loadDeviceStatus() {

        StorageState state = CameraCgi.getBatteryInfo(address);

        // A null reply clears the previous status, so callers never see battery data from an
        // earlier successful load after a failure.
        if (state == null) {
            deviceStatus = null;
            return -1;
        }
        deviceStatus = state;
        return 0;
    }

    // Sends AppGlobals.startCommand through applyMode on the io thread, which also removes that
    // name from FileListManager first. No subscriber gets the result, and the emitter never
    // signals an item or completion.
    public void startSession() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> applyMode(AppGlobals.startCommand))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    // Passes menu and item to setWifi; the returned code is discarded.
    public void setParam(String menu, String item) {
        CameraCgi.setWifi(address, menu, item);
    }

    // Uses a fresh map, so unlike refreshState it leaves `settings` and `state` untouched. If the
    // reply has no "state" key, onNext receives null, which RxJava 2 turns into an onError with a
    // NullPointerException.
    public void fetchState(final SimpleSubscriber<String> subscriber) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            Map<String, String> result = new HashMap<>();
            CameraCgi.getAllInfo(address, result);
            emitter.onNext(result.get("state"));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Emits AppGlobals.getStatus(); no request goes to this camera. A null status reaches the
    // subscriber as an error, as RxJava 2 does not accept null items.
    public void fetchGlobalStatus(final SimpleSubscriber<String> subscriber) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            emitter.onNext(AppGlobals.getStatus());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Passed unchanged to registerClient and unregisterClient; it stays "" unless a caller assigns
    // it.
    public String cachedAttr = "";

    /** Camera address worked out from the phone's Wi-Fi address */
    public String deviceIp;

    // The app's record of the camera's mode. In this class only switchMode changes it. It names
    // the menu used by most setting reads and writes below.
    public String currentMode = "Normal Photo";

    public String lastMessage;

    public String lastError;

    public volatile boolean busy;

    public Object lock = new Object();

    // Last known values, overwritten by the matching getCurrent methods. They start as the
    // defaults shown until the first successful read.
    public String timerDelay = "3Sec";

    public String aspectRatio = "16:9";

    public String videoResolution = "1080P30";

    /**
     * Reads the resolution from the camera when the current mode is a video mode
     *
     * @return The video resolution or null.
     */
    public String getCurrentResolution() {
        String resolution = null;

        // Only these three video modes have a Resolution item read here. In any other mode the
        // method returns null and leaves videoResolution unchanged.
        if (("Normal Video").equals(currentMode)
                || ("Timelapse Video").equals(currentMode)
                || ("MLapse Video").equals(currentMode)) {

            try {
                resolution = readSetting(currentMode, "Resolution");
            } catch (Exception e) {
                Logger.error(TAG, "getCurrentResolution: ", e);
            }
            // Runs even when the read threw, so a failed read in a video mode sets videoResolution
            // to null.
            videoResolution = resolution;
        }
        return resolution;
    }

    // Writes to the current mode's menu with no mode check. It does the same as
    // setCurrentResolution.
    public void setResolution(String resolution) {
        writeSetting(currentMode, "Resolution", resolution);
    }

    public void setCurrentResolution(String resolution) {
        writeSetting(currentMode, "Resolution", resolution);
    }

    public DeviceAttr deviceAttr;

    // Updated by getCurrentSpeed, which reads it from the Slow Motion menu's Resolution item.
    public String slowMotionSpeed = "1080P 2X";

    public String timelapseInterval = "1Sec";

    public String duration = "5Min";

    public CameraSettings streamSettings;

    public NetworkClient networkClient;

    public TextFields cameraApi;

    /**
     * Reads the exposure of the current mode
     *
     * @return The exposure, or null if it did not change
     */
    public String getExposureValue() {
        // Change detector: the cached exposureValue is compared with the fresh read. A read
        // failure becomes null, which replaces a non-null cache and also returns null. The next
        // successful read is then reported because the cache is null.
        String value;
        try {
            value = readSetting(currentMode, "Exposure");
        } catch (Exception e) {
            Logger.error(TAG, "getEv: ", e);
            value = null;
        }
        // Example: cache "+2.0", camera "+2.0" → null and no update; camera "+1.0" → returns
        // "+1.0" and caches it.
        if (exposureValue != null && exposureValue.equals(value)) {
            return null;
        }
        exposureValue = value;
        return value;
    }

    // Starts at "+2.0", so a first read of "+2.0" returns null and any other first value is
    // reported.
    public String exposureValue = "+2.0";

    public String iso = "Auto";

    public String shutter = "Auto";

    // Written to the current mode's menu. The exposureValue cache is not updated here, so the next
    // getExposureValue reports the new value as a change.
    public void setExposure(String exposure) {
        writeSetting(currentMode, "Exposure", exposure);
    }

    public void setIso(String iso) {
        writeSetting(currentMode, "ISO", iso);
    }

    // Uses the lowercase "duration" item, the same key that getCurrentDuration and
    // fetchDurationOptions read.
    public void setCurrentDuration(String duration) {
        CameraCgi.setCurParameter(address, currentMode, "duration", duration);
    }

    // Always targets the "Normal Video" menu whatever the current mode. It is fire-and-forget: the
    // subscriber gets no item, error or completion.
    public void setAudio(boolean on) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter ->
                CameraCgi.setCurParameter(address, "Normal Video", "Audio", on ? "ON" : "OFF"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    // Same pattern as setAudio, writing "ON" or "OFF" to the System menu's "Text tone" item.
    public void setTextTone(boolean on) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter ->
                CameraCgi.setCurParameter(address, "System", "Text tone", on ? "ON" : "OFF"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    // Fetches the raw menu-item body and lets HttpClientUtils.parseArgs split it. Callers here
    // read `first` as the option list and `second` as the current value.
    private Pair<ArrayList<String>, String> getPairSetting(String mode, String setting) {
        String body = CameraCgi.getSecondMenuItemBody(address, mode, setting);
        return HttpClientUtils.parseArgs(body);
    }

    /**
     * Fetches the URLs of the files in the folder that belongs to the given thumbnail
     *
     * @param thumbnailUrl URL of the pano thumbnail
     * @param subscriber   Receives the list of file URLs
     */
    public void fetchFileUrls(String thumbnailUrl,
                              final SimpleSubscriber<ArrayList<String>> subscriber) {
        Observable.create((ObservableOnSubscribe<ArrayList<String>>) emitter -> {
            // Takes the text after the last "/" plus four more characters, up to the last ".", and
            // parses it as the folder number. Example: ".../abcd0012.jpg" → "0012" → 12. A
            // non-numeric part makes parseInt throw, and the subscriber gets onError.
            String relativePath = String.valueOf(thumbnailUrl.substring(thumbnailUrl.lastIndexOf("/") + 5, thumbnailUrl.lastIndexOf(".")));
            emitter.onNext(CameraCgi.getPanoramaSubDirFiles(address, Integer.parseInt(relativePath)));
            emitter.onComplete();
        }).map(fileUrlList -> {
            for (int i = 0; i < fileUrlList.size(); i++) {
                fileUrlList.set(i, getAddressUrl() + fileUrlList.get(i));
            }
            return fileUrlList;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // An empty option list makes get(0) throw, which reaches the subscriber as onError. A first
    // option of "Unlimit" is shown as "OFF", matching getCurrentDuration.
    public void fetchDurationOptions(String mode, final SimpleSubscriber<ArrayList<String>> subscriber) {
        Observable.create((ObservableOnSubscribe<ArrayList<String>>) emitter -> {
            List<String> options = getOptionList(mode, "duration");
            if (options.get(0).equals("Unlimit")) {
                options.set(0, "OFF");
            }
            emitter.onNext(new ArrayList<>(options));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Reads the "TimeLapse" item of the given mode, not of currentMode, and passes the options on
    // unchanged in a new ArrayList.
    public void fetchTimelapseOptions(String mode, final SimpleSubscriber<ArrayList<String>> subscriber) {
        Observable.create((ObservableOnSubscribe<ArrayList<String>>) emitter -> {
            List<String> options = getOptionList(mode, "TimeLapse");
            emitter.onNext(new ArrayList<>(options));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Despite its name, only reads the card state and maps it: "sdstatus" "1" → 0, any other value
    // → -1, key missing → 1. The result goes to the subscriber.
    public void setSdCardStatus(final SimpleSubscriber<Integer> observable) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            Map<String, String> result = new TreeMap<>();
            CameraApi.getSdStatus(address, result);
            String status = result.get("sdstatus");
            int ret = -1;
            if (status != null) {
                switch (status) {
                    case "1":
                        ret = 0;
                        break;
                    default:
                        break;
                }
            } else {
                ret = 1;
            }
            emitter.onNext(ret);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(observable));
    }

    public String getAddressUrl() {
        return "http://" + address + "/";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // Always writes to the "Timing Photo" menu, whatever the current mode.
    public void setTimerDelay(String delay) {
        writeSetting("Timing Photo", "Timer", delay);
    }

    /**
     * Reads the timer delay when the current mode is a photo mode
     */
    public String getCurrentDelayTime() {
        String delay = null;

        // In both photo modes the timer is read from the "Timing Photo" menu. A failed read still
        // overwrites timerDelay with null.
        if ("Timing Photo".equals(currentMode) || "Normal Photo".equals(currentMode)) {

            try {
                delay = readSetting("Timing Photo", "Timer");
            } catch (Exception e) {
                Logger.error(TAG, "getCurrentDelayTime: ", e);
            }
            timerDelay = delay;
        }
        return delay;
    }

    /**
     * Reads the time lapse interval when the current mode is a lapse mode
     *
     * @return The interval, or null if it did not change
     */
    public String getCurrentInterval() {
        // Same change detection as getExposureValue, but only in the two lapse modes. Any other
        // mode returns null without a request and keeps the cache.
        if (!"Timelapse Video".equals(currentMode) && !"MLapse Video".equals(currentMode)) {
            return null;
        }
        String interval;
        try {
            interval = readSetting(currentMode, "TimeLapse");
        } catch (Exception e) {
            Logger.error(TAG, "getCurrentInterval: ", e);
            interval = null;
        }
        if (timelapseInterval != null && timelapseInterval.equals(interval)) {
            return null;
        }
        timelapseInterval = interval;
        return interval;
    }

    // Writes to the current mode's menu without checking that it is a lapse mode.
    public void setTimelapseInterval(String interval) {
        writeSetting(currentMode, "TimeLapse", interval);
    }

    /**
     * Reads the duration when the current mode is a lapse mode; "Unlimit" is reported as "OFF"
     *
     * @return The duration, or null if it did not change
     */
    public String getCurrentDuration() {
        // Reads the raw item text rather than the parsed value, so this method does its own
        // parsing below.
        if (!currentMode.equals("Timelapse Video") && !currentMode.equals("MLapse Video")) {
            return null;
        }
        String text = CameraCgi.getSecondMenuItemText(address, currentMode, "duration");
        if (text == null) {
            return null;
        }
        // Expects text of the form "x;y=\"5Min\"". The second ';' field is taken and the value cut
        // between its first and last quote, giving 5Min. Text without ';' makes the index throw
        // out of this method.
        String part = text.split(";")[1];
        String value = part.substring(part.indexOf("\"") + 1, part.lastIndexOf("\""));
        // Maps the camera's "Unlimit" to "OFF" before comparing, so the cache holds the displayed
        // form.
        if (value.equals("Unlimit")) {
            value = "OFF";
        }
        if (duration != null && duration.equals(value)) {
            return null;
        }
        duration = value;
        return value;
    }

    /**
     * Reads the ISO of the current mode
     *
     * @return The ISO, or null if it did not change
     */
    public String getIso() {
        // Same change detection as getExposureValue, applied to the ISO item and the `iso` cache
        // that starts at "Auto".
        String value;
        try {
            value = readSetting(currentMode, "ISO");
        } catch (Exception e) {
            Logger.error(TAG, "getIso: ", e);
            value = null;
        }
        if (iso != null && iso.equals(value)) {
            return null;
        }
        iso = value;
        return value;
    }

    /**
     * Reads the shutter when the current mode is a photo mode and caches it without the "Sec" suffix
     */
    public String getShutter() {
        String value;
        // Shutter is read only in the two photo modes. In every other mode both the return value
        // and the cache become null.
        if ("Normal Photo".equals(currentMode) || "Timing Photo".equals(currentMode)) {
            try {
                value = readSetting(currentMode, "Shutter");
            } catch (Exception e) {
                Logger.error(TAG, "getShutter: ", e);
                value = null;
            }
        } else {
            value = null;
        }
        // The cache drops the "Sec" suffix while the return value keeps it. Example: "1/30Sec" →
        // cache "1/30"; "Auto" stays "Auto".
        shutter = value != null ? value.split("Sec")[0] : null;
        return value;
    }

    // Inverse of the suffix stripping in getShutter: "1/30" is sent as "1/30Sec", and only "Auto"
    // is sent bare.
    public void setShutter(String shutter) {
        if ("Auto".equals(shutter)) {
            writeSetting(currentMode, "Shutter", shutter);
        } else {
            writeSetting(currentMode, "Shutter", shutter + "Sec");
        }
    }

    public boolean audioOn = false;

    public boolean textToneOn = false;

    // Blocking request on the caller's thread. It checks the raw item text for ="ON" instead of
    // parsing the current value, and returns false when the text is null.
    public boolean isTextToneOn() {
        String setting = getSetting("System", "Text tone");
        if (setting != null) {
            return setting.contains("=\"ON\"");
        } else {
            return false;
        }
    }

    // Reads the current audio state with a blocking call, then writes the opposite value, both on
    // the io thread. The observer gets the write's code and no onComplete.
    public void toggleAudio(final Observer<Integer> observer) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter ->
                emitter.onNext(CameraCgi.setCurParameter(address, "Normal Video", "Audio",
                        isAudioOn() ? "OFF" : "ON")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // Same read-then-write toggle as toggleAudio, for the System menu's "Text tone" item.
    public void toggleTextTone(final Observer<Integer> observer) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter ->
                emitter.onNext(CameraCgi.setCurParameter(address, "System", "Text tone",
                        isTextToneOn() ? "OFF" : "ON")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    // Writes `item` as the new "Auto PowerOff" value and emits the write's code. No value is read
    // back.
    public void queryAutoPowerOff(final String item, final SimpleSubscriber<Integer> observable) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            emitter.onNext(CameraCgi.setCurParameter(address, "System", "Auto PowerOff", item));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(observable));
    }

    // Writes `setting` as the new "Auto Dormant" value and emits the write's code.
    public void queryAutoDormant(String setting, final SimpleSubscriber<Integer> subscriber) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            emitter.onNext(CameraCgi.setCurParameter(address, "System", "Auto Dormant", setting));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    /**
     * Information from SD card storage
     */
    public SdCardInfo info;

    // A null reply reaches the subscriber as onError with the message "2". The onComplete that
    // follows is ignored, since an emitter drops signals after its terminal event. The `info`
    // field is not updated here.
    public void fetchDeviceInfo(SimpleSubscriber<SdCardInfo> subscriber) {
        Observable.create((ObservableOnSubscribe<SdCardInfo>) emitter -> {
            SdCardInfo info = CameraCgi.getSdCardInfo(address);
            if (info != null) {
                emitter.onNext(info);
            } else {
                emitter.onError(new Throwable(String.valueOf(2)));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Blocking version of fetchDeviceInfo that stores the result in `info`. A null reply clears
    // `info` and returns -1.
    public int loadDeviceInfo() {

        SdCardInfo sdCardInfo = CameraCgi.getSdCardInfo(address);

        if (sdCardInfo == null) {
            info = null;
            return -1;
        }
        info = sdCardInfo;
        return 0;
    }

    // A failed request or a missing "name" returns -1 before any field changes. Other missing keys
    // only skip their own field, so those fields keep earlier values.
    public int loadDeviceAttr(DeviceAttr deviceAttr) {
        Map<String, String> result = new TreeMap<>();
        int ret = CameraCgi.getDeviceAttributes(address, result);
        if (-1 == ret) {
            return -1;
        }
        String attrName = result.get("name");
        if (null != attrName) {
            deviceAttr.name = attrName;
        } else {
            return -1;
        }
        attrName = result.get("softversion");
        if (null != attrName) {
            deviceAttr.softVersion = attrName;
        }
        attrName = result.get("type");
        if (null != attrName) {
            deviceAttr.type = attrName;
            String log = "getDeviceAttr:type== " + attrName;
        }
        attrName = result.get("hardversion");
        if (null != attrName) {
            deviceAttr.hardVersion = attrName;
        }
        return 0;
    }

    // Static helper that needs no instance. It returns null when getFileMap reports -1, otherwise
    // the sorted map that getFileMap filled.
    public static Map<String, String> getDeviceMap(String address, String cmd, String folder, String page) {
        Map<String, String> filesMap = new TreeMap<>();
        int ret = CameraApi.getFileMap(address, cmd, folder, page, filesMap);
        if (-1 == ret) {
            return null;
        }
        return filesMap;
    }

    /**
     * Loads the Wi-Fi settings of the camera into {@link SessionState}
     *
     * @param deviceCallback A callback used to inform the parent object of the result
     */
    public void loadWifiInfo(DeviceCallback deviceCallback) {
        // Writes the static SessionState fields from the io thread. A missing key fails
        // requireNonNull, and a non-numeric value fails parseInt. Either way DeviceObserver gets
        // onError, and fields set before the failure keep their new values.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            HashMap<String, String> wifiMap = CameraCgi.getWifiInfo(address);
            SessionState.wifiEnabled = Integer.parseInt(Objects.requireNonNull(wifiMap.get("enablewifi")));
            SessionState.wifiSsid = Objects.requireNonNull(wifiMap.get("wifissid"));
            SessionState.wifiChannel = Integer.parseInt(Objects.requireNonNull(wifiMap.get("wifichannel")));
            SessionState.linkCount = Integer.parseInt(Objects.requireNonNull(wifiMap.get("links")));
            Logger.info(TAG, "subscribe: " + SessionState.wifiSsid);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeviceObserver(deviceCallback));
    }

    /**
     * 在切换模式时获取camera参数
     */
    public void fetchModeSettings(final SimpleSubscriber<HashMap<String, List<String>>> subscriber) {
        // Builds the option lists for the current mode's settings. An exception from any
        // getOptionList call ends the stream with onError. In modes other than the two photo
        // modes, Shutter gets a fixed single "Auto" entry.
        Observable.create((ObservableOnSubscribe<HashMap<String, List<String>>>) emitter -> {
            HashMap<String, List<String>> settings = new HashMap<String, List<String>>();
            settings.put("Exposure", getOptionList(currentMode, "Exposure"));
            settings.put("ISO", getOptionList(currentMode, "ISO"));
            // Shutter能修改的情况:普通照片,计时拍照
            if (currentMode.equals("Normal Photo") || currentMode.equals("Timing Photo")) {
                settings.put("Shutter", getOptionList(currentMode, "Shutter"));
            } else {
                settings.put("Shutter", Collections.singletonList("Auto"));
            }
            emitter.onNext(settings);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Emits the parsed option list and current value of "Auto PowerOff" without writing anything.
    public void fetchAutoPowerOff(final SimpleSubscriber<Pair<ArrayList<String>, String>> onResponse) {
        Observable.create((ObservableOnSubscribe<Pair<ArrayList<String>, String>>) emitter -> {
            Pair<ArrayList<String>, String> result = getPairValue(CameraDevice.this, "System", "Auto PowerOff");
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    public void fetchAutoDormant(final SimpleSubscriber<Pair<ArrayList<String>, String>> onResponse) {
        Observable.create((ObservableOnSubscribe<Pair<ArrayList<String>, String>>) emitter -> {
            Pair<ArrayList<String>, String> result = getPairValue(CameraDevice.this, "System", "Auto Dormant");
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    // Exact match on the parsed current value: only "ON" gives true. A null value throws inside
    // the lambda and reaches the subscriber as onError.
    public void fetchTextTone(final SimpleSubscriber<Boolean> onResponse) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            Pair<ArrayList<String>, String> resultSetting = getPairValue(CameraDevice.this, "System", "Text tone");
            String result = resultSetting.second;
            emitter.onNext(result.equals("ON"));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    // Sends "Confirm" to the System menu's "Factory Reset" item, so each subscription resets the
    // camera. Only the returned code is emitted.
    public void fetchFactoryResetStatus(final SimpleSubscriber<Integer> onResponse) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            int ret = CameraCgi.setCurParameter(address, "System", "Factory Reset", "Confirm");//慎用!!!
            emitter.onNext(ret);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    // Emits the unparsed body. A null body becomes an onError because RxJava 2 rejects null items.
    public void fetchParam(String menu, String item, Observer<String> onResponse) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String body = CameraCgi.getSecondMenuItemBody(address, menu, item);
            emitter.onNext(body);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResponse);
    }

    // Same exact "ON" match as fetchTextTone, on the "Normal Video" menu's Audio item.
    public void fetchAudioEnabled(final SimpleSubscriber<Boolean> onResponse) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            Pair<ArrayList<String>, String> result = getPairValue(CameraDevice.this, "Normal Video", "Audio");
            emitter.onNext(result.second.equals("ON"));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    // Unlike getCurrentResolution there is no mode check, so videoResolution is overwritten with
    // whatever the current mode's Resolution item returns. A read exception ends the stream with
    // onError.
    public void fetchResolution(final SimpleSubscriber<String> onResponse) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String result = readSetting(currentMode, "Resolution");
            videoResolution = result;
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(onResponse));
    }

    public String getCurrentSpeed() {
        String speed = null;

        // The slow-motion speed is stored in the Resolution item of the "Slow Motion" menu.
        // Outside that mode the method returns null and keeps slowMotionSpeed.
        if ("Slow Motion".equals(currentMode)) {

            try {
                speed = readSetting("Slow Motion", "Resolution");
            } catch (Exception e) {
                Logger.error(TAG, "getCurrentSpeed: ", e);
            }
            slowMotionSpeed = speed;
        }
        return speed;
    }

    public void setSlowMotionResolution(String resolution) {
        writeSetting("Slow Motion", "Resolution", resolution);
    }

    /**
     * 获取照片是小图模式还是大图模式
     */
    public boolean isPhotoStreamBig() {
        // Normalizes as it reads: a null or unknown quality is written back as "Small" and
        // reported as false. After one call, photoQuality is always "Big" or "Small".
        String quality = streamSettings.photoQuality;
        if (quality == null) {
            streamSettings.photoQuality = "Small";
            return false;
        }

        switch (quality) {
            case "Big":
                return true;
            case "Small":
                return false;
            default:
                streamSettings.photoQuality = "Small";
                return false;
        }
    }

    /**
     * 获取视频是小图模式还是大图
     */
    public boolean isVideoStreamBig() {
        // Same normalization as isPhotoStreamBig, applied to videoQuality.
        String quality = streamSettings.videoQuality;
        if (quality == null) {
            streamSettings.videoQuality = "Small";
            return false;
        }

        switch (quality) {
            case "Big":
                return true;
            case "Small":
                return false;
            default:
                streamSettings.videoQuality = "Small";
                return false;
        }
    }

    // Built from AppGlobals.gimbalAddress, not from this camera's address, on the fixed RTSP port
    // 554.
    public String getRtspUrl() {
        return "rtsp://" + AppGlobals.gimbalAddress + ":554/livestream/12";
    }

    public boolean isAudioOn() {
        String setting = getSetting("Normal Video", "Audio");
        if (setting != null) {
            return setting.contains("=\"ON\"");
        } else {
            return false;
        }

    }

    // readSetting, writeSetting, getSetting and getOptionList are the blocking primitives that the
    // rest of the class builds on. readSetting returns the parsed current value.
    public String readSetting(String menu, String item) throws Exception {
        return CameraCgi.getSecondMenuItemValue(address, menu, item);
    }

    public int writeSetting(String menu, String item, String value) {
        return CameraCgi.setCurParameter(address, menu, item, value);
    }

    // Returns the raw item text, which isAudioOn and isTextToneOn search for ="ON".
    public String getSetting(String menu, String item) {
        return CameraCgi.getSecondMenuItemText(address, menu, item);
    }

    public List<String> getOptionList(String menu, String item) throws Exception {
        return CameraCgi.getSecondMenuItems(address, menu, item);
    }

    // Returns -1 when the call throws. Otherwise it returns the callee's code, and filesMap holds
    // whatever the callee added.
    public int queryFileList(int fileStart, int fileCount, ArrayList<Map<String, String>> filesMap) {
        int code = -1;
        try {
            code = CameraApi.getFileList(address, fileStart, fileCount, filesMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    // Returns the code of getRtspStatus for this address.
    public int getFirmwareStatus() {
        return CameraCgi.getRtspStatus(address);
    }

    // Sends the argument as the screen brightness and returns that call's code.
    public int getIntParam(String brightness) {
        return CameraCgi.setScreenBrightness(address, brightness);
    }

    // Registers this client with cachedAttr. It pairs with getStatusCode, which unregisters it.
    public int getStatusMode() {
        return CameraCgi.registerClient(address, cachedAttr);
    }

    /**
     * Removes the given entry from the file list and sends it to the camera
     */
    public int applyMode(String name) {

        // The entry is removed from FileListManager before the command is sent, so it is gone
        // locally even if sendCommand fails.
        FileListManager.removeFile(name);

        return CameraApi.sendCommand(address, name);
    }

    public void applyModeAsync(String name) {

        // Runs applyMode on the io thread and discards its code. There is no subscriber, so
        // nothing reports a failure.
        Observable.create(emitter -> {
            applyMode(name);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    // Returns 0 when the call throws, so callers cannot tell a failure from a real code of 0.
    public int getDeviceCode() {
        int code = 0;
        try {
            code = CameraApi.getDeviceCode(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    // Generic write used when the caller needs the code. The observer gets the code and then
    // onComplete.
    public void setParamWithCallback(String menu, String item, String value, Observer<Integer> onResponse) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            int result = CameraCgi.setCurParameter(address, menu, item, value);
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResponse);
    }

    /**
     * Switches to the specified mode if this mode is not already active and reloads
     * the device attributes. Holds this device, so PollingThread reads the camera's mode
     * between two switches.
     */
    public synchronized int switchMode(String name) {
        // Synchronized on this instance, so two switchMode calls cannot interleave. Switching to
        // the mode already recorded returns 0 without contacting the camera.
        if (name.equals(currentMode)) {
            return 0;
        } else {
            // currentMode is set before the request, so it holds the new name whatever
            // setCurWorkMode returns. The loadDeviceAttr result is ignored.
            currentMode = name;
            loadDeviceAttr(deviceAttr);
            return CameraCgi.setCurWorkMode(address, name);
        }
    }

    public int switchToTimingPhoto() {
        return switchMode("Timing Photo");
    }

    /**
     * Switches to normal photo mode
     */
    public int switchToNormalPhoto() {
        return switchMode("Normal Photo");
    }

    /**
     * Switches to normal video mode
     */
    public int switchToNormalVideo() {
        return switchMode("Normal Video");
    }

    public void fetchLatestFile(final SimpleSubscriber<Pair<ArrayList<String>, String>> subscriber) {
        Observable.create((ObservableOnSubscribe<Pair<ArrayList<String>, String>>) emitter -> {
            ArrayList<Map<String, String>> fileList = new ArrayList<Map<String, String>>();
            // Asks for files starting at 0 with a count of 0 and expects the newest entry first.
            // An empty list makes get(0) throw, so the subscriber gets onError.
            CameraApi.getFileList(CameraDevice.this.address, 0, 0, fileList);
            String thumbnailUrl = fileList.get(0).get("path");
            // A missing "path" completes the stream without an item.
            if (thumbnailUrl != null) {
                // Same folder-number extraction as fetchFileUrls: skip "/" and four characters,
                // stop at the last ".".
                int lastFolderNumber = Integer.parseInt(String.valueOf(thumbnailUrl.substring(thumbnailUrl.lastIndexOf("/") + 5, thumbnailUrl.lastIndexOf("."))));
                ArrayList<String> fileUrlList = CameraCgi.getPanoramaSubDirFiles(CameraDevice.this.address, lastFolderNumber);

                emitter.onNext(new Pair<>(fileUrlList, thumbnailUrl));
            }

            emitter.onComplete();

        }).map(panoFileInfo -> new Pair<ArrayList<String>, String>(panoFileInfo.first, getAddressUrl() + panoFileInfo.second))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    public void setPreviewEnabled(boolean on, SimpleSubscriber<Object> subscriber) {
        Observable.create(emitter -> {
                    // Waits until the camera reports state "21"
                    while (!CameraState.STATE_21.equals(state.state)) {
                        refreshState();
                        Thread.sleep(100);
                    }
                    // The flag is sent as the text "true" or "false". The subscriber gets
                    // onComplete only after this call returns.
                    CameraCgi.startWorkMode(address, on ? "true" : "false");
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Uploads the file at filePath with the given length as a firmware upgrade and emits the
    // boolean result.
    public void checkValue(String filePath, long length, SimpleSubscriber<Boolean> subscriber) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {

            boolean isSuccess = CameraCgi.upgradeFirmware(address, filePath, length);
            emitter.onNext(isSuccess);
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    /**
     * Gets the camera ready for a session: sets its clock to the phone's time, reads its
     * attributes and its current work state.
     */
    public void prepareConnection() {
        // Order matters for callers: clock first, then attributes, then state. All three run on
        // the caller's thread, and their return codes are discarded.
        getTimestamp();
        loadDeviceAttr(deviceAttr);
        refreshState();
    }

    /**
     * The gimbal has started its time-lapse path: the camera starts recording
     */
    public void onRecordFinished() {
        // Starts the work mode with "true". Exceptions are logged and swallowed, so the caller
        // never learns of a failure.
        try {
            CameraCgi.startWorkMode(address, "true");
        } catch (Exception e) {
            Logger.error(TAG, "onRecordFinished: ", e);
        }
    }

    /**
     * The time-lapse record was cancelled: the camera stops recording
     */
    public void onRecordCanceled() {
        // Stops the work mode. Exceptions are logged and swallowed, as in onRecordFinished.
        try {
            CameraCgi.stopWorkMode(address);
        } catch (Exception e) {
            Logger.error(TAG, "onRecordCanceled: ", e);
        }
    }

    // Sends "Confirm" to the System menu's "Format" item, so each subscription erases the card. It
    // emits the returned code.
    public void formatSdCard(final SimpleSubscriber<Integer> subscriber) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            emitter.onNext(CameraCgi.setCurParameter(address, "System", "Format", "Confirm"));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    // Emits the mode the camera reports without updating currentMode. A null mode completes the
    // stream with no item.
    public void getCurrentCameraMode(final SimpleSubscriber<String> subscriber) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String mode = getMode();
            if (mode != null) {
                emitter.onNext(mode);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    /**
     * @return the number of files on the camera, 0 when the request fails
     */
    public int getFileCount() {
        // Returns 0 when the call throws, the same value as an empty card.
        int count = 0;
        try {
            count = CameraApi.getFileCount(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    // Calls resetDevice and ignores any result.
    public void reboot() {
        CameraCgi.resetDevice(address);
    }

    // Uses a fresh map, so `settings` and `state` are untouched. It returns null when the reply
    // has no "mode" key.
    public String getMode() {
        Map<String, String> result = new HashMap<>();
        CameraCgi.getAllInfo(address, result);
        return result.get("mode");
    }

    // The getOptionN methods above all pass their fixed id here.
    public ModeItem getOptionById(int id) {
        return ModeProvider.getModeItem(address, id);
    }
}
