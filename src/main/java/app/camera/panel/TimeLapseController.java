/*
 * Drives the time-lapse controls of the camera preview: a small top window showing the current
 * interval, duration and video-time text, and a bubble popup with two scroll pickers and a
 * horizontal list of trajectory locations that opens when that window is tapped. The presenter is
 * built with this object as its view, so values it reports arrive through the overridden view
 * methods, which update whichever of the two popups currently exists. The controller keeps its own
 * `locations` list and mirrors each removal or clear to the presenter and adapter. `mLapseMode` is
 * shared state: it is read from the client's current mode and flipped by the add-location button
 * or by `onModeSwitched`. `showTopWindow` must run before the bubble can be opened, and several
 * callbacks use bubble views without null checks.
 */
package app.camera.panel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.TimeLapseAdapter;
import app.polling.PollingThread;
import app.device.presenter.TimeLapsePresenter;
import app.device.presenter.view.TimeLapseView;
import app.widget.BubblePopupWindow;
import app.widget.ChooseView;
import app.dialog.SingleButtonDialog;
import app.util.VersionChecker;

import app.common.AppGlobals;
import app.rx.subscribe.SimpleSubscriber;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;
import com.alnovel.android.pocketpro.bean.TimeLapseLocationEntity;
import com.alnovel.android.pocketpro.view.BubbleLayout;
import com.alnovel.android.pocketpro.view.CustomTextureVideoView;
import com.alnovel.android.pocketpro.view.ScrollPickerView;
import com.alnovel.android.pocketpro.view.StringScrollPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages time-lapse and M-Lapse recording mode control including
 * interval settings, duration configuration, and trajectory location management.
 */
public class TimeLapseController implements Handler.Callback, TimeLapseView, TimeLapseAdapter.OnTimeLapseActionListener {

    /**
     * Checked by `showTopWindow`, which builds the top window only while this host's current
     * position is 4.
     */
    public final ChooseView pagerHost;
    public final Activity activity;
    /**
     * Last interval string and index passed to `setIntervalSelection`; they start as null and 0.
     */
    public String intervalValue;
    public int intervalIndex = 0;

    /**
     * The top window; replaced on each `showTopWindow` call, and its dismissal turns
     * `PollingThread.stateQueryEnabled` back off.
     */
    public PopupWindow popupWindow;
    public Handler handler;
    public TextView intervalText;
    public TextView periodText;
    public TextView videoTimeText;
    public ImageView arrowIcon;
    public StringScrollPicker multiplePicker;
    public CustomTextureVideoView videoView;
    /**
     * A new bubble is built each time the top window is tapped while no bubble is showing.
     */
    public BubblePopupWindow bubblePopup;
    public StringScrollPicker durationPicker;

    public ImageView listArrowIcon;
    public ImageView trajectoryIcon;
    public RecyclerView locationList;
    public TimeLapsePresenter presenter;
    /**
     * Trajectory points in adapter order; removals and clears are mirrored to the presenter so
     * that positions stay aligned with its list.
     */
    public ArrayList<TimeLapseLocationEntity> locations;
    public TimeLapseAdapter locationAdapter;
    public View splitLine;
    public TimeLapseListener listener;
    public TextView addLocationHint;
    /**
     * True when the client's current mode string equals "MLapse Video".
     */
    public boolean mLapseMode;

    public TimeLapseController(Activity activity, ChooseView pagerHost, CustomTextureVideoView videoView) {
        this.activity = activity;
        this.pagerHost = pagerHost;
        this.videoView = videoView;
        // The handler uses this object as its callback, and `handleMessage` returns false; here
        // the handler carries the delayed retry in `showTopWindow`, and it is also registered with
        // the polling thread.
        handler = new Handler(this);
        PollingThread.getInstance().setTimerHandler(handler);
        locations = new ArrayList<>();
        presenter = new TimeLapsePresenter(activity, this);
        mLapseMode = "MLapse Video".equals(AppGlobals.client.currentMode);
    }

    /**
     * Called from `bindViews`, so every new bubble gets a fresh adapter; the adapter receives the
     * same `locations` instance and reports taps back to this controller.
     */
    private void initLocationList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        locationList.setLayoutManager(linearLayoutManager);
        locationAdapter = new TimeLapseAdapter(activity, locationList);
        locationList.setAdapter(locationAdapter);
        locationAdapter.setListener(this);
        locationAdapter.setLocations(locations);
    }

    /**
     * Needs the views found by `bindViews`: M-Lapse shows the list and split line and picks the
     * open/selected drawables, and plain time-lapse hides both.
     */
    private void updateViewsForMode() {
        if (mLapseMode) {
            locationList.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            listArrowIcon.setBackground(activity.getResources().getDrawable(R.drawable.icon_camera_trajectory_open));
            trajectoryIcon.setBackground(activity.getResources().getDrawable(R.drawable.icon_camera_trajectory_select));
        } else {
            locationList.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            listArrowIcon.setBackground(activity.getResources().getDrawable(R.drawable.icon_camera_trajectory_close));
            trajectoryIcon.setBackground(activity.getResources().getDrawable(R.drawable.icon_camera_trajectory));
        }
    }

    private void showTimeLapsePopup() {
        // The unfold layout is added to fill the bubble (-1 is MATCH_PARENT for both sides).
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.popup_window, null);
        RelativeLayout timeLapseView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.popup_timelapse_unfold, null);
        bubbleLayout.addView(timeLapseView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        bubblePopup = new BubblePopupWindow(activity, bubbleLayout);
        // On dismiss the adapter is refreshed from `locations` and the top window's arrow is
        // reset.
        bubblePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                locationAdapter.setLocations(locations);
                arrowIcon.setImageResource(R.drawable.icon_time_lapse_guanbi);
            }
        });
        // Found before `bindViews` so that both pickers exist before the presenter loads their
        // lists.
        multiplePicker = timeLapseView.findViewById(R.id.ssp_video_multiple);
        bindViews(timeLapseView);
        // The same mode string selects both the interval and the duration lists.
        String mode = mLapseMode ? "MLapse Video" : "Timelapse Video";
        presenter.loadMLapseList(mode);
        presenter.loadVideoList(mode);

        // A scroll pick sends the chosen string to the presenter; the listener is told only when
        // `VersionChecker.isAppNewer()` is false, so `setListener` must have been called first.
        multiplePicker.setOnSelectedListener((ScrollPickerView picker, int position) -> {
            String string = (String) picker.getData().get(position);
            presenter.setInterval(string);
            if (!VersionChecker.isAppNewer()) {
                listener.onSettingChanged();
            }
        });

        durationPicker.setOnSelectedListener((ScrollPickerView picker, int position) -> {
            String string = (String) picker.getData().get(position);
            presenter.setDuration(string);
            if (!VersionChecker.isAppNewer()) {
                listener.onSettingChanged();
            }
        });

        // Unit 1 is `TypedValue.COMPLEX_UNIT_DIP`, so the width is 310 dp in pixels; height -2 is
        // WRAP_CONTENT.
        bubblePopup.setWidth((int) TypedValue.applyDimension(1, 310, activity.getResources().getDisplayMetrics()));
        bubblePopup.setHeight(-2);

        bubblePopup.showAt(activity.findViewById(R.id.timelapse_top_stub), 2, 0, true);
        // Runs after `bindViews` so that the list, split line and icons match the current mode.
        updateViewsForMode();
    }

    @Override
    public void showMustAddLocation() {
        showRemindDialog(R.string.must_add_location);
    }

    /**
     * M-Lapse needs at least two points: with one location this is false, and with two it is true.
     */
    public boolean hasEnoughLocations() {
        return locations.size() >= 2;
    }

    /**
     * Re-sends the client's stored interval through the presenter so that it can report it back to
     * the views.
     */
    public void applyIntervalSetting() {
        presenter.setInterval(AppGlobals.client.timelapseInterval);
    }

    public void applyDurationSetting() {
        presenter.setDuration(AppGlobals.client.duration);
    }

    /**
     * Dismisses the top window first, which also clears `stateQueryEnabled`, then finishes the
     * time-lapse in the current mode whenever the client's state stream emits the string "21".
     */
    public void subscribeEvents() {
        dismissPopup();
        AppGlobals.client.fetchState(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String event) {
                if (event.equals("21")) {
                    presenter.finishTimeLapse(mLapseMode);
                }
            }
        });
    }

    @Override
    public void showLocationNotEnough() {
        showRemindDialog(R.string.location_not_enough);
    }

    @Override
    public void showAddLocationFailed() {
        showRemindDialog(R.string.add_location_failed);
    }

    /**
     * Shared by the three reminder callbacks; the size is applied after `show()`.
     */
    private void showRemindDialog(int contentResId) {
        SingleButtonDialog dialog = new SingleButtonDialog(activity);
        dialog.setDialogTitle(activity.getString(R.string.remind));
        dialog.setDefaultContentRes(contentResId);
        dialog.show();
        dialog.setSize(280, 150);
    }

    /**
     * Finds the bubble's views and wires the add-location row; the hint starts visible only in
     * M-Lapse with no locations. When the firmware check fails, the add-location row is hidden;
     * otherwise the setting row gets a background with rounded top corners.
     */
    private void bindViews(RelativeLayout timeLapseView) {
        durationPicker = timeLapseView.findViewById(R.id.ssp_duration);
        RelativeLayout addLocation = timeLapseView.findViewById(R.id.rl__add_location);
        RelativeLayout setting = timeLapseView.findViewById(R.id.rl_time_lapse_setting);
        listArrowIcon = timeLapseView.findViewById(R.id.iv_arrow_icon);
        trajectoryIcon = timeLapseView.findViewById(R.id.iv_trajectory_icon);
        locationList = timeLapseView.findViewById(R.id.ll_scenes_view);
        splitLine = timeLapseView.findViewById(R.id.split_line);
        addLocationHint = timeLapseView.findViewById(R.id.tv_add_location_remind);
        if (mLapseMode && locations.isEmpty()) {
            addLocationHint.setVisibility(View.VISIBLE);
        }
        if (!VersionChecker.isFirmwareCompatible()) {
            addLocation.setVisibility(View.GONE);
        } else {
            setting.setBackground(activity.getResources().getDrawable(R.drawable.bg_corner_top_black_alpgh_33));
        }

        // Flips the mode and tells the presenter and listener; no views are refreshed here.
        addLocation.setOnClickListener(v -> {
            mLapseMode = !mLapseMode;
            presenter.setTimeLapseMode(mLapseMode);
            listener.onModeToggled(mLapseMode);
        });
        initLocationList();
    }

    public void setListener(TimeLapseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDelete(int position) {
        presenter.addLocation(videoView);
    }

    /**
     * Null checks are needed because this can run before any bubble has built the adapter.
     */
    @Override
    public void clearLocations() {
        locations.clear();
        if (locationAdapter != null) {
            locationAdapter.setLocations(locations);
        }
        if (presenter != null) {
            presenter.clearLocationList();
        }
    }

    public void resetPresenter() {
        presenter.stopRecording();
    }

    /**
     * Recording is stopped before the dialog appears; unlike the reminders, this dialog has no
     * title.
     */
    @Override
    public void showRotationFailed() {
        presenter.stopRecording();
        SingleButtonDialog dialog = new SingleButtonDialog(activity);
        dialog.setDefaultContentRes(R.string.protocol_rotation_failed);
        dialog.show();
        dialog.setSize(280, 150);
    }

    /**
     * Dismisses only the top window; `dismissAllPopups` also closes the bubble and checks
     * `isShowing` first.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void dismissAllPopups() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (bubblePopup != null && bubblePopup.isShowing()) {
            bubblePopup.dismiss();
        }
    }

    public int getIntervalIndex() {
        return intervalIndex;
    }

    public String getIntervalValue() {
        return intervalValue;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    /**
     * Always dismisses the old top window and re-reads the mode, but builds a new one only outside
     * picture-in-picture and while the pager is at position 4. Polling state queries stay enabled
     * while this window is shown.
     */
    public void showTopWindow(boolean isRecording, boolean isPip) {
        dismissPopup();
        mLapseMode = "MLapse Video".equals(AppGlobals.client.currentMode);
        if (isPip) {
            return;
        } else if (pagerHost.getCurrentPosition() != 4) {
            return;
        }

        this.popupWindow = new PopupWindow();
        PollingThread.stateQueryEnabled = true;
        View timeLapseView = LayoutInflater.from(activity).inflate(R.layout.popup_timelapse_top_window, null);
        intervalText = timeLapseView.findViewById(R.id.tv_interval);
        periodText = timeLapseView.findViewById(R.id.tv_period);
        arrowIcon = timeLapseView.findViewById(R.id.iv_timelapse_arrow);
        videoTimeText = timeLapseView.findViewById(R.id.tv_video_time);

        // Pushing the stored values through the presenter fills the text views that were just
        // found.
        presenter.setInterval(AppGlobals.client.timelapseInterval);
        presenter.setDuration(AppGlobals.client.duration);
        this.popupWindow.setContentView(timeLapseView);

        // Tapping toggles the bubble: if one is showing it is dismissed, otherwise a new one is
        // built and shown.
        timeLapseView.setOnClickListener((View v) -> {
            if (bubblePopup != null && bubblePopup.isShowing()) {
                bubblePopup.dismiss();
                arrowIcon.setImageResource(R.drawable.icon_camera_on);
            } else {
                arrowIcon.setImageResource(R.drawable.icon_camera_under);
                showTimeLapsePopup();
            }
        });

        popupWindow.setWidth(-2);
        this.popupWindow.setHeight(-2);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PollingThread.stateQueryEnabled = false;
            }
        });

        try {
            // Gravity 49 is TOP | CENTER_HORIZONTAL; the y offset is 60 dp while recording and 15
            // dp otherwise.
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), 49,
                    0, (int) (isRecording ? TypedValue.applyDimension(1, 60, activity.getResources().getDisplayMetrics())
                            : TypedValue.applyDimension(1, 15, activity.getResources().getDisplayMetrics())));
        } catch (Exception e) {
            if (handler != null) {
                // If showing fails, one retry runs 200 ms later with the same arguments, and that
                // retry has no catch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), 49,
                                0, (int) (isRecording ? TypedValue.applyDimension(1, 60, activity.getResources().getDisplayMetrics())
                                        : TypedValue.applyDimension(1, 15, activity.getResources().getDisplayMetrics())));
                    }
                }, 200);
            }
        }
    }

    /**
     * Either view may be missing, since the picker exists only after a bubble is built and the
     * text only after a top window, so each is updated only when present.
     */
    @Override
    public void setDuration(String duration) {
        if (durationPicker != null) {
            durationPicker.setSelectString(duration);
        }

        if (periodText != null) {
            periodText.setText(duration);
        }
    }

    @Override
    public void setInterval(String interval) {
        if (multiplePicker != null) {
            multiplePicker.setSelectString(interval);
        }

        if (intervalText != null) {
            intervalText.setText(interval);
        }
    }

    /**
     * No null check, so this is valid only after `showTimeLapsePopup` has bound the duration
     * picker.
     */
    @Override
    public void setDurationOptions(List<String> durationList, String duration) {
        durationPicker.setData(durationList);
        durationPicker.setSelectString(duration);
    }

    /**
     * Stores the reported selection for the getters, notifies the listener if one is set, and
     * shows the string in the top window when it exists.
     */
    @Override
    public void setIntervalSelection(String string, int position) {
        intervalIndex = position;
        intervalValue = string;
        if (listener != null) {
            listener.onTimeLapseChanged();
        }
        if (videoTimeText != null) {
            videoTimeText.setText(string);
        }
    }

    /**
     * Like `setDurationOptions`, this needs the bubble's interval picker to exist.
     */
    @Override
    public void setIntervalOptions(List<String> intervalList, String interval) {
        multiplePicker.setData(intervalList);
        multiplePicker.setSelectString(interval);
    }

    /**
     * Appends the point and refreshes the adapter; with at least one entry the add-location hint
     * is hidden, which needs a built bubble.
     */
    @Override
    public void addLocation(TimeLapseLocationEntity timeLapseLocationEntity) {
        locations.add(timeLapseLocationEntity);
        locationAdapter.setLocations(locations);
        if (!locations.isEmpty()) {
            addLocationHint.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the same index locally and in the presenter so the two lists keep the same order; an
     * empty list brings the hint back.
     */
    @Override
    public void onSelect(int position) {
        locations.remove(position);
        presenter.removeLocation(position);
        locationAdapter.setLocations(locations);
        if (locations.isEmpty()) {
            addLocationHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * M-Lapse passes step 6 and the trajectory icon to the listener, while plain time-lapse passes
     * step 4, hides the hint and uses the normal icon; the bubble's views then follow the new
     * mode.
     */
    @Override
    public void onModeSwitched(boolean isMLapse) {
        mLapseMode = isMLapse;
        if (isMLapse) {
            if (locations.isEmpty()) {
                addLocationHint.setVisibility(View.VISIBLE);
            }
            listener.showModeIcon(R.drawable.icon_camera_trajectory_big, R.string.move_time_lapse);
            listener.setModeStep(6);
        } else {
            addLocationHint.setVisibility(View.GONE);
            listener.showModeIcon(R.drawable.icon_camera_time_lapse, R.string.normal_time_lapse);
            listener.setModeStep(4);
        }
        updateViewsForMode();
    }

    /**
     * Callbacks to the hosting screen; apart from `onTimeLapseChanged`, they are called without a
     * null check.
     */
    public interface TimeLapseListener {
        void onTimeLapseChanged();

        void onSettingChanged();

        void showModeIcon(int iconRes, int textRes);

        void setModeStep(@PreviewActivity.CaptureMode int mode);

        void onModeToggled(boolean newMode);
    }
}
