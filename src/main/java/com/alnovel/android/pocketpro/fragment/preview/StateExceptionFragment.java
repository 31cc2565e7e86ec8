/*
 * Shows the Wi-Fi signal, battery and SD card state as icons, and pops short status labels into a
 * vertical list when those states change. Polling messages arrive through the Handler installed in
 * onResume, and handleMessage routes them to updateBatteryStatus or updateSdStatus, which read the
 * shared AppGlobals.client data. Each label is built once in initViews and then moved in and out
 * of llExceptionList by showException and dismissException, each change animated by a new
 * ExceptionTransition. Boolean fields remember which labels were already shown, so a repeated poll
 * result does not pop the same label again. The host activity must be a PreviewActivity, and a
 * listener must be set before SD or disconnect events arrive.
 */
package com.alnovel.android.pocketpro.fragment.preview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.transition.ChangeBounds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;

import app.camera.CameraConfig;
import app.common.AppGlobals;
import app.common.Logger;
import app.device.DeviceController;
import app.fragment.BaseFragment;
import app.polling.PollingThread;
import app.util.DensityUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class StateExceptionFragment extends BaseFragment implements Handler.Callback {
    public static final String TAG = "StateExceptionFragment";

    public ImageView ivWifi;
    public ImageView ivSdCard;
    public ImageView ivBattery;

    public TextView tvSdCardStatus;

    public TextView tvBatteryLow;
    public TextView tvBatteryCritical;

    public TextView tvSdFull;
    public TextView tvSdError;
    public TextView tvSdPlug;
    public TextView tvSdPull;

    public TextView tvPositionLimit;

    /**
     * Starts true, so the very first absent report already shows the pull label; it flips on each
     * change between absent and present.
     */
    public boolean sdWasPresent = true;
    /**
     * True while tvSdError is in the list, so the error label is added once per error spell and
     * removed when the card leaves that state.
     */
    public boolean sdErrorShown = false;
    /**
     * True means the full label may be shown; updateSdStatus clears it after showing the label and
     * sets it back on any report that is not full.
     */
    public boolean sdFullShown = true;
    /**
     * True means the critical battery label may be shown; it is cleared after showing and set back
     * once the level rises above 3.
     */
    public boolean batteryLowShown = true;
    private boolean positionLimitShown = false;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_WARNING = 1;

    public @interface ExceptionStyle {
    }

    public LinearLayout llExceptionList;


    public final int COLOR_BLACK_BG = Color.parseColor("#64000000");
    public final int COLOR_RED_BG = Color.parseColor("#64C30202");
    /**
     * Time in milliseconds before a label shown with isDelay is removed again.
     */
    public static final int DISMISS_DELAY_MS = 2000;
    /**
     * Static and set in onCreate(). A label built before that gets the int default radius of 0.
     */
    public static int cornerRadius;


    public ExceptionTransition transition = new ExceptionTransition();

    // Animation played when an exception label is added to or removed from the list.
    public class ExceptionTransition extends TransitionSet {

        public ExceptionTransition() {
            setupTransition();
        }

        public ExceptionTransition(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupTransition();
        }

        private void setupTransition() {
            // Ordering 1 is TransitionSet.ORDERING_SEQUENTIAL: the fade-out runs first, then the
            // bounds change moves the remaining labels, then the slide from the end edge.
            setOrdering(1);
            addTransition(new Fade(Fade.OUT))
                    .addTransition(new ChangeBounds())
                    .addTransition(new Slide(Gravity.END));
        }
    }

    /**
     * setListener must run before either event arrives, since handleMessage and
     * showDisconnectedIcons call the listener directly.
     */
    public interface SdCardListener {
        void onSdInfo(CameraConfig.SdCardInfo sdCardInfo);

        void onDisconnected();
    }

    public SdCardListener listener;

    public void setListener(SdCardListener listener) {
        this.listener = listener;
    }

    public boolean batteryRecovered = false;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The Handler delivers polling messages to handleMessage. onStop clears it again, so no status
        // messages reach this fragment after onStop.
        PollingThread.getInstance().setTimerHandler(new Handler(this));
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        PollingThread.getInstance().setTimerHandler(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cornerRadius = DensityUtil.dp2px(getContext(), 2.5f);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message what 0 refreshes the battery icon from deviceStatus; 17 refreshes the SD state
        // from info and then passes the same object to the listener. Other codes are ignored.
        switch(msg.what) {
            case 0:
                updateBatteryStatus(AppGlobals.client.deviceStatus);
                break;
            case 17:
                updateSdStatus(AppGlobals.client.info);
                listener.onSdInfo(AppGlobals.client.info);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    public TextView createExceptionText(int textId, @ExceptionStyle int type) {
        // Inflated with a null root, so the view has no layout params until it is added to
        // llExceptionList.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.state_exception_textview, null);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        // STYLE_NORMAL gives a translucent black fill and STYLE_WARNING a translucent red one; any
        // other value leaves the drawable without a fill color.
        switch (type) {
            case STYLE_NORMAL:
                gradientDrawable.setColor(COLOR_BLACK_BG);
                break;
            case STYLE_WARNING:
                gradientDrawable.setColor(COLOR_RED_BG);
                break;
            default:

        }
        // Caps the label at 180dp wide, so longer text wraps onto more lines.
        textView.setMaxWidth(DensityUtil.dp2px(getContext(), 180f));
        textView.setBackground(gradientDrawable);
        textView.setText(getString(textId));
        return textView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview_state_exception;
    }

    @Override
    public void initViews() {
        llExceptionList = (LinearLayout) findView(R.id.ll_exception_list);
        ivWifi = (ImageView) findView(R.id.iv_wifi);
        // Runs right after ivWifi is bound because it sets that view's image.
        updateWifiSignal();
        ivBattery = (ImageView) findView(R.id.iv_power);
        ivSdCard = (ImageView) findView(R.id.iv_sdcard);
        tvSdCardStatus = (TextView) findView(R.id.tv_sdcard);

        // The labels are only created here; none of them appears until showException adds it to
        // the list.
        tvSdError = createExceptionText(R.string.exception_sd_error, STYLE_WARNING);

        tvSdPull = createExceptionText(R.string.exception_sd_pull, STYLE_NORMAL);

        tvSdPlug = createExceptionText(R.string.exception_sd_plug, STYLE_NORMAL);

        tvSdFull = createExceptionText(R.string.exception_sd_full, STYLE_WARNING);

        tvBatteryCritical = createExceptionText(R.string.exception_battery_3, STYLE_NORMAL);

        tvBatteryLow = createExceptionText(R.string.exception_battery_10, STYLE_WARNING);

        tvPositionLimit = createExceptionText(R.string.protocol_at_limit_position, STYLE_WARNING);
    }

    /**
     * For state 1 it shows the size in red with the full icon and shows the full label on every
     * call, without the sdFullShown gate, and returns true; otherwise it changes nothing and
     * returns false. The decimal mark here follows the default locale.
     */
    public boolean updateSdFullStatus() {
        if (AppGlobals.client.info.sdState == 1) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.0");
            tvSdCardStatus.setTextColor(Color.RED);
            String sdSize = decimalFormat.format(AppGlobals.client.info.used);
            tvSdCardStatus.setText(sdSize + "M");
            ivSdCard.setImageResource(R.drawable.icon_full_sd);
            showException(tvSdFull, true);
            return true;
        }
        return false;
    }

    private void updateSdStatus(CameraConfig.SdCardInfo sdCardInfo) {


        // A null report is handled like state 2. The pull label appears only on the change from
        // present to absent, the activity is notified on every such report, and an error label
        // still in the list is removed.
        if (sdCardInfo == null || sdCardInfo.sdState == 2) {
            if (sdWasPresent) {
                showException(tvSdPull, true);
            }
            notifySdCardUnavailable();
            sdWasPresent = false;
            if (sdErrorShown) {
                dismissException(tvSdError);
                sdErrorShown = false;
            }
            ivSdCard.setImageResource(R.drawable.icon_white_sd_none);
            tvSdCardStatus.setVisibility(View.GONE);
            return;
        }

        // State 3 counts as present, so a later normal report does not show the plug label or call
        // enableShutter.
        if (sdCardInfo.sdState == 3) {
            sdWasPresent = true;
            if (!sdErrorShown) {
                showException(tvSdError, true);
            }
            sdErrorShown = true;
            ivSdCard.setImageResource(R.drawable.icon_white_sd_error);
            tvSdCardStatus.setVisibility(View.GONE);
            return;
        }

        // Coming back from absent shows the plug label and re-enables the shutter; sdWasPresent is
        // set right after, so this runs once per reinsertion.
        if (!sdWasPresent) {
            showException(tvSdPlug, true);
            notifySdCardRecovered();
        }

        sdWasPresent = true;

        if (sdErrorShown) {
            dismissException(tvSdError);
            sdErrorShown = false;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Forcing '.' as the separator keeps the size text the same in every locale: 512.5 shows
        // as 512.5M, never 512,5M.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        tvSdCardStatus.setVisibility(View.VISIBLE);
        ivSdCard.setImageResource(R.drawable.icon_white_sd);

        // Example: used 512 shows 512.0M in white; used 2048 takes the last branch, 2048 / 1024f =
        // 2.0, shown as 2.0G. State 1 shows the size in red with the full icon, and the full label
        // only on the first full report in a row.
        if (sdCardInfo.sdState == 1) {
            tvSdCardStatus.setTextColor(Color.RED);
            String sdSize = decimalFormat.format(sdCardInfo.used);
            tvSdCardStatus.setText(sdSize + "M");
            ivSdCard.setImageResource(R.drawable.icon_full_sd);
            if (sdFullShown) {
                showException(tvSdFull, true);
                sdFullShown = false;
            }
        } else if (sdCardInfo.used < 1024) {
            sdFullShown = true;
            tvSdCardStatus.setTextColor(Color.WHITE);
            String sdSize = decimalFormat.format(sdCardInfo.used );
            tvSdCardStatus.setText(sdSize + "M");
        } else {
            sdFullShown = true;
            tvSdCardStatus.setTextColor(Color.WHITE);
            String sdSize = decimalFormat.format(sdCardInfo.used / 1024f);
            tvSdCardStatus.setText(sdSize + "G");
        }
    }

    private void showException(TextView showText, boolean isDelay) {
        if (showText == null) {
            return;
        }
        // Removing the label first, then detaching it from any other parent, lets a label that is
        // already shown be re-added without addView failing on a view that still has a parent.
        dismissException(showText);
        if(showText.getParent() != null) {
            ((ViewGroup)(showText.getParent())).removeView(showText);
        }
        TransitionManager.beginDelayedTransition(llExceptionList, new ExceptionTransition());
        // Index 0 puts the newest label at the top of the list.
        llExceptionList.addView(showText, 0);
        // The label is already in the list here; without a context it stays with default margins
        // and no timed dismiss.
        if(getContext() == null) {
            Logger.warn(TAG, "popupException: context is null");
            return;
        }
        // The params are read after addView because only then does the list give the view
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showText.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.dp2px(getContext(), 4.5f), 0, 0);
        showText.setLayoutParams(layoutParams);
        if (isDelay) {
            // The dismiss is posted on the list view, so it runs on the UI thread after
            // DISMISS_DELAY_MS; removing a view that is no longer a child does nothing.
            llExceptionList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissException(showText);
                }
            }, DISMISS_DELAY_MS);
        }
    }

    private void dismissException(TextView view) {
        if (view == null) {
            return;
        }
        // Each removal starts a fresh transition, so the remaining labels move up instead of
        // jumping.
        TransitionManager.beginDelayedTransition(llExceptionList, new ExceptionTransition());
        llExceptionList.removeView(view);
    }

    private void updateBatteryStatus(CameraConfig.StorageState storageState) {
        if (storageState == null) {
            return;
        }
        // While enabled is set, only the charging icon is shown; labels already in the list are
        // left as they are.
        if (storageState.enabled) {
            ivBattery.setImageResource(R.drawable.icon_preview_battery_charge);
        } else {
            int battery = storageState.status;
            // At 3 or below, the critical label appears once and disappears after the delay; it
            // can show again only after the level has gone above 3.
            if (battery <= 3) {
                if (batteryLowShown) {
                    showException(tvBatteryCritical, true);
                    batteryLowShown = false;
                }
                ivBattery.setImageResource(R.drawable.icon_white_battery_10);
            } else if (battery <= 10) {
                showException(tvBatteryLow, false);
                batteryLowShown = true;
                ivBattery.setImageResource(R.drawable.icon_white_battery_10);
            } else {
                dismissException(tvBatteryLow);
                batteryLowShown = true;
                batteryRecovered = true;
                // Above 10, the icon uses the next step of ten at or above the level: for example
                // 25 picks battery_30, and 95 picks battery_100.
                if (battery <= 20) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_20);
                } else if (battery <= 30) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_30);
                } else if (battery <= 40) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_40);
                } else if (battery <= 50) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_50);
                } else if (battery <= 60) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_60);
                } else if (battery <= 70) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_70);
                } else if (battery <= 80) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_80);
                } else if (battery <= 90) {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_90);
                } else {
                    ivBattery.setImageResource(R.drawable.icon_white_battery_100);
                }
            }
        }
    }

    /**
     * Casts the host to PreviewActivity, so the fragment must live in that activity; with no
     * activity attached, nothing happens.
     */
    private void notifySdCardRecovered() {
        if (getActivity() == null) {
            return;
        }

        ((PreviewActivity) getActivity()).enableShutter();
    }

    /**
     * Called on every absent report, not only on the change, and asks the activity to adapt its
     * screen size.
     */
    private void notifySdCardUnavailable() {
        if (getActivity() == null) {
            return;
        }
        ((PreviewActivity) getActivity()).adaptScreenSize();
    }

    public void updateWifiSignal() {
        if(getActivity() == null) {
            return;
        }
        // calculateSignalLevel with 3 levels maps the RSSI to 0, 1 or 2, and each level picks one
        // of the three icons.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 3);
        if (level == 2) {
            ivWifi.setImageResource(R.drawable.icon_preview_wifi_strong);
        } else if (level == 1) {
            ivWifi.setImageResource(R.drawable.icon_preview_wifi_media);
        } else if (level == 0) {
            ivWifi.setImageResource(R.drawable.icon_preview_wifi_weak);
        }
    }

    /**
     * Switches all three icons to their disconnected images and then tells the listener.
     */
    public void showDisconnectedIcons() {
        ivSdCard.setImageResource(R.drawable.icon_white_sd_wifi_disconnect);
        ivBattery.setImageResource(R.drawable.icon_white_battery_wifi_disconnect);
        ivWifi.setImageResource(R.drawable.icon_white_wifi_disconnect);
        listener.onDisconnected();
    }

    /**
     * Uses its own positionLimitShown flag. The limit label shows once and stays until deviceOn is
     * false.
     */
    public void showPositionLimitIfNeeded() {
        if (DeviceController.deviceOn && !positionLimitShown) {
            positionLimitShown = true;
            showException(tvPositionLimit, false);
        }
        if(!DeviceController.deviceOn) {
            dismissException(tvPositionLimit);
            positionLimitShown = false;
        }
    }
}
