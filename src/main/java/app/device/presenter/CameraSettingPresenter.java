/*
 * Loads the camera's meter, white-balance and anti-flicker choices from the device and sends
 * setting changes back. Construction starts the chain by fetching the current camera mode. That
 * mode is then used for the meter and white-balance queries, while anti-flicker is read under
 * "System". Each reply is localized, which also fills displayToValue, and is then split into a
 * choice list and a current value for the view. setCameraSetting uses that map to turn a label
 * picked in the view back into the device's word, and subscribeStatus separately forwards
 * calibration events.
 */
package app.device.presenter;

import android.content.Context;

import com.alnovel.android.pocketpro.R;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import app.common.AppGlobals;
import app.common.Logger;
import app.device.DeviceController;
import app.device.presenter.view.CameraCallback;
import app.rx.subscribe.SimpleSubscriber;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraSettingPresenter extends BasePresenter<CameraCallback> {
    public static final String TAG = "CameraSettingPresenter";
    public static final String METER_MODE = "Meter Mode";
    public static final String AWB_MODE = "AWB";
    public static final String ANTI_FLASH = "Anti-flash";

    // localized label -> value understood by the device
    public HashMap<String, String> displayToValue = new HashMap<>();

    /**
     * Null until the getCurrentCameraMode reply arrives, so getCurrentSetting returns null before
     * then.
     */
    public String currentSetting;

    public CameraSettingPresenter(Context context, CameraCallback view) {
        super(context, view);
        // Queries begin during construction, so results can reach the view asynchronously at any
        // point afterwards.
        loadSettings();
    }

    private void loadSettings() {
        AppGlobals.client.getCurrentCameraMode(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                currentSetting = s;
                // The meter and white-balance queries need the mode just received, so they are
                // issued only from this callback. If that call fails, none of the three fetches
                // runs.
                fetchSetting(currentSetting, CameraSettingPresenter.METER_MODE);
                fetchSetting(currentSetting, CameraSettingPresenter.AWB_MODE);
                fetchSetting("System", CameraSettingPresenter.ANTI_FLASH);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    private void fetchSetting(String mode, String name) {
        AppGlobals.client
                .fetchParam(mode, name, new Observer<String>() {
                    @Override
                    public void onNext(String result) {
                        Logger.info(TAG, "mode: " + mode + "; name: " + name + "; result string==>" + result);

                        // Labels are localized before matching, so the choices and current value
                        // sent to the view hold localized text rather than device words.
                        ArrayList<String> values = extractQuoted(result);

                        // With no match, nothing reaches the view. The first match is split on commas
                        // into the list of choices.
                        if (values.isEmpty()) {
                            return;
                        }
                        // Items are not trimmed, so "A, B" gives "A" and " B".
                        List<String> list = Arrays.asList(values.get(0).split(","));
                        ArrayList<String> resultList = new ArrayList<>(list);

                        String currentValue;
                        // A reply with a single quoted text is dropped too, so the view never gets
                        // a list without a current value.
                        if (values.size() >= 2) {
                            currentValue = values.get(1);
                        } else {
                            return;
                        }

                        // Checked only after parsing, so localize still fills displayToValue when
                        // no view is attached.
                        if (CameraSettingPresenter.this.view == null) {
                            Logger.info(TAG, "mView == null!");
                            return;
                        }

                        // Any name other than the three constants is parsed but not delivered.
                        switch (name) {
                            case METER_MODE:
                                CameraSettingPresenter.this.view.onMeterModesLoaded(resultList, currentValue);
                                break;
                            case AWB_MODE:
                                CameraSettingPresenter.this.view.onAwbModesLoaded(resultList, currentValue);
                                break;
                            case ANTI_FLASH:
                                CameraSettingPresenter.this.view.onFlickerModesLoaded(resultList, currentValue);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.error(TAG, "onError: ", throwable);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    public String getCurrentSetting() {
        return currentSetting;
    }

    /**
     * displayToValue is empty until the first fetch reply is localized, so calls made before that
     * send the value unchanged.
     */
    public void setCameraSetting(String setting, String name, String value) {
        String choice;
        // Labels that localize never maps go to the device as given.
        if (displayToValue.get(value) != null) {
            choice = displayToValue.get(value);
        } else {
            choice = value;
        }
        AppGlobals.client.setParamWithCallback(setting, name, choice, new Observer<Integer>() {
            @Override
            public void onNext(Integer integer) {
                Logger.info(TAG, "onNext: " + integer);
                // A nonzero reply is only logged, and the view gets no notice of the failed set.
                if (integer != 0) {
                    Logger.warn(TAG, "setting error in" + name);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error(TAG, "onError: ", throwable);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    public void subscribeStatus() {
        DeviceController.getInstance().subscribeDeviceInfo(new Observer<CommProtocolCmd.PointInfo>() {
            @Override
            public void onNext(CommProtocolCmd.PointInfo info) {
                // detachView can clear the view between events, so it is checked on each one.
                if (view == null) {
                    Logger.warn(TAG, "mView == null");
                    return;
                }
                // Statuses 0 and 1 report value, 2 reports 100 and 3 signals an error. Any other
                // status is ignored.
                switch (info.index) {
                    case 0:
                    case 1: {
                        CameraSettingPresenter.this.view.onCalibrationProgress(info.value);
                        break;
                    }
                    case 2: {
                        view.onCalibrationDone();
                        break;
                    }
                    case 3: {
                        view.onCalibrationFailed();
                        break;
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                // A broken stream is shown to the view as a failed calibration.
                if (view != null)
                    view.onCalibrationFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses plain substring replacement, so a device word inside a longer token is replaced too.
     * The reverse map is filled only while its guard value ("Centre" or "Auto") is missing from
     * the values, so later calls skip both blocks.
     */
    private String localize(String string) {
        string = string.replace("Average", context.getResources().getString(R.string.average_meter));
        string = string.replace("Centre", context.getResources().getString(R.string.center_meter));
        if (!displayToValue.containsValue("Centre")) {
            displayToValue.put(context.getResources().getString(R.string.average_meter), "Average");
            displayToValue.put(context.getResources().getString(R.string.center_meter), "Centre");
        }

        string = string.replace("Auto", context.getResources().getString(R.string.awb_auto));
        string = string.replace("Daylight", context.getResources().getString(R.string.awb_daylight));
        string = string.replace("Cloudy", context.getResources().getString(R.string.awb_cloudy));
        string = string.replace("Tungsten", context.getResources().getString(R.string.awb_tungsten));
        string = string.replace("FLUOR_L", context.getResources().getString(R.string.awb_warm_fluor));
        string = string.replace("FLUOR_H", context.getResources().getString(R.string.awb_cool_fluor));

        if (!displayToValue.containsValue("Auto")) {
            displayToValue.put(context.getResources().getString(R.string.awb_auto), "Auto");
            displayToValue.put(context.getResources().getString(R.string.awb_daylight), "Daylight");
            displayToValue.put(context.getResources().getString(R.string.awb_cloudy), "Cloudy");
            displayToValue.put(context.getResources().getString(R.string.awb_tungsten), "Tungsten");
            displayToValue.put(context.getResources().getString(R.string.awb_warm_fluor), "FLUOR_L");
            displayToValue.put(context.getResources().getString(R.string.awb_cool_fluor), "FLUOR_H");
        }

        return string;

    }

    // collects every text found between double quotes
    private ArrayList<String> extractQuoted(String input) {
        input = localize(input);
        ArrayList<String> set = new ArrayList<>();
        // The lookarounds leave the quotes unconsumed, so the text between a closing quote and the
        // next opening quote is also a match. For example, "A,B","B" yields A,B, then the comma,
        // then B, and "" yields an empty match.
        Pattern p = Pattern.compile("(?<=\").*?(?=\")");
        Matcher m = p.matcher(input);
        while (m.find()) {
            set.add(m.group());
        }
        return set;
    }
}
