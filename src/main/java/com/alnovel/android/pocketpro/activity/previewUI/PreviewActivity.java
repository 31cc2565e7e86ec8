package com.alnovel.android.pocketpro.activity.previewUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.aldafen.protocol.device.DeviceManageService;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.BaseActivity;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.broadcast.MessageReceiver;
import com.alnovel.android.pocketpro.bean.HeadItem;
import com.alnovel.android.pocketpro.fragment.preview.StateExceptionFragment;
import com.alnovel.android.pocketpro.view.CheckableImageView;
import com.alnovel.android.pocketpro.view.CustomTextureVideoView;
import com.alnovel.android.pocketpro.view.GridLineView;
import com.alnovel.android.pocketpro.view.ItemChooseLandView;
import com.alnovel.android.pocketpro.view.PanoramaCompositeView;
import com.alnovel.android.pocketpro.view.UnspecifiedJoystickView;
import com.selnelor.cameralib.service.MessageService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.camera.CameraConfig;
import app.camera.device.CameraCgi;
import app.camera.device.CameraDevice;
import app.camera.panel.CameraSettingsPanel;
import app.camera.panel.JoystickController;
import app.camera.panel.PanoramicPhotoController;
import app.camera.panel.TimeLapseController;
import app.common.AppGlobals;
import app.device.DeviceController;
import app.dialog.DisconnectedPopup;
import app.dialog.WheelPickerDialog;
import app.polling.PollingThread;
import app.rx.subscribe.SimpleSubscriber;
import app.ui.guidance.GuidanceFragment;
import app.util.AppSettings;
import app.util.DelayedTicker;
import app.util.ShotModeBar;
import app.util.TimeFormatter;
import app.util.VersionChecker;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The live camera screen: mode chooser, shutter, side buttons, the state and guidance overlays and
 * the camera panels. The live RTSP video is drawn by the camera's player in video_view while the
 * screen is shown.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener,
        StateExceptionFragment.SdCardListener, TimeLapseController.TimeLapseListener,
        PanoramicPhotoController.PanoramaListener, CameraSettingsPanel.GridToggleListener {

    /**
     * Positions of the mode chooser. TimeLapseController shows its bar only at TIME_LAPSE; M-Lapse
     * has no position of its own and is reached from the time-lapse bar.
     */
    @IntDef({PANORAMA, PHOTO, VIDEO, SLOW_MOTION, TIME_LAPSE, M_LAPSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CaptureMode {
    }

    public static final int PANORAMA = 0;
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int SLOW_MOTION = 3;
    public static final int TIME_LAPSE = 4;
    public static final int M_LAPSE = 6;

    /**
     * Camera work mode of each chooser position; without compatible firmware the chooser leaves
     * out position 0 and shifts the rest by one.
     */
    public static final String[] MODE_NAMES = {CameraConfig.MODE_STR_PARNORPHOTO,
            CameraConfig.MODE_STR_NORMALPHOTO, CameraConfig.MODE_STR_NORMALVIDEO,
            CameraConfig.MODE_STR_SLOWMOTION, CameraConfig.MODE_STR_TIMELAPSEVIDEO};

    @CaptureMode
    public int captureMode = PHOTO;

    public CustomTextureVideoView videoView;
    public ItemChooseLandView modeChoose;
    public ImageView shutter;
    public GridLineView gridLine;
    public PanoramaCompositeView compositeView;
    public StateExceptionFragment stateExceptionFragment;
    public GuidanceFragment guidanceFragment;
    public TimeLapseController timeLapseController;
    public PanoramicPhotoController panoramicController;
    public JoystickController joystickController;
    public CameraSettingsPanel settingsPanel;
    public TextView recordTime;
    public final DelayedTicker recordTicker = new DelayedTicker();
    public DisconnectedPopup disconnectedPopup;
    public MessageReceiver messageReceiver;
    /** PollingThread's messages and the camera's pushed mode changes, on the main thread. */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), this::onCameraMessage);
    /** Set while the chooser follows the camera's mode, which is then not asked of the camera. */
    public boolean followingCamera;
    public ShotModeBar shotModeBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        videoView = findViewById(R.id.video_view);
        shutter = findViewById(R.id.iv_shutter);
        gridLine = findViewById(R.id.grid_line);
        compositeView = findViewById(R.id.panorama_composite_pv);
        modeChoose = findViewById(R.id.mode_choose);
        for (int id : new int[]{R.id.iv_album, R.id.iv_setting, R.id.iv_home, R.id.iv_return_center, R.id.iv_shutter}) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[]{R.id.iv_delay_time, R.id.iv_ratio, R.id.cl_iso, R.id.iv_pocket, R.id.iv_roll}) {
            findViewById(id).setOnClickListener(this);
        }
        gridLine.setVisibility(AppSettings.getInstance(this).isCameraGridEnabled() ? View.VISIBLE : View.GONE);

        // The chooser draws its data on the first frame, so it is set before the view is shown.
        ArrayList<String> modes = new ArrayList<>(Arrays.asList(MODE_NAMES));
        if (!VersionChecker.isFirmwareCompatible()) {
            modes.remove(0);
        }
        modeChoose.setData(modes);
        modeChoose.setOnSelectedListener(this::onModeSelected);

        // Both controllers take the polling timer handler; the state fragment, started after
        // them, takes it back for its battery and SD messages.
        timeLapseController = new TimeLapseController(this, modeChoose, videoView);
        timeLapseController.setListener(this);
        panoramicController = new PanoramicPhotoController(this);
        panoramicController.setListener(this);
        joystickController = new JoystickController((UnspecifiedJoystickView) findViewById(R.id.joystick));

        stateExceptionFragment = new StateExceptionFragment();
        // Set before the fragment starts, so it is there for the first SD message.
        stateExceptionFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_state_exception, stateExceptionFragment, StateExceptionFragment.TAG)
                .commit();
        // The guidance bubbles are popups anchored to this window, so they wait for its token.
        getWindow().getDecorView().post(this::refreshGuidance);
        showCameraMode();
        joinCamera();
    }

    /**
     * At the start and on message 3: the chooser shows the camera's current mode (M-Lapse under
     * time-lapse).
     */
    private void showCameraMode() {
        int current = Arrays.asList(MODE_NAMES).indexOf(AppGlobals.client.currentMode);
        if (CameraConfig.MODE_STR_MLAPSEVIDEO.equals(AppGlobals.client.currentMode)) {
            current = M_LAPSE;
        }
        captureMode = current < 0 ? PHOTO : current;
        followingCamera = true;
        modeChoose.setSelectPosition(captureMode == M_LAPSE ? TIME_LAPSE : captureMode);
        followingCamera = false;
    }

    public void onModeSelected(int position) {
        captureMode = position;
        // Time-lapse keeps an M-Lapse mode already set on the camera.
        if (position == TIME_LAPSE && CameraConfig.MODE_STR_MLAPSEVIDEO.equals(AppGlobals.client.currentMode)) {
            captureMode = M_LAPSE;
        } else if (position < MODE_NAMES.length && !followingCamera) {
            switchMode(MODE_NAMES[position]);
        }
        compositeView.setVisibility(View.GONE);
        if (position == TIME_LAPSE) {
            // Once the chooser holds the position (it tells before it takes it), which the bar reads.
            modeChoose.post(() -> timeLapseController.showTopWindow(false, false));
        } else {
            timeLapseController.dismissAllPopups();
        }
    }

    /**
     * The camera is asked over HTTP, so the request runs on a background thread: one at a time,
     * in the order chosen, so the camera ends in the mode the screen shows.
     */
    private void switchMode(String name) {
        Observable.fromCallable(() -> AppGlobals.client.switchMode(name))
                .subscribeOn(Schedulers.single())
                .subscribe(code -> { }, Throwable::printStackTrace);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_album:
                startActivity(new Intent(this, DeviceAlbumActivity.class)
                        .putExtra("start activity", "PreviewActivity"));
                break;
            case R.id.iv_setting:
                settingsPanel = new CameraSettingsPanel(this, v, null);
                settingsPanel.setSettingsListener(this);
                break;
            case R.id.iv_home:
                finish();
                break;
            case R.id.iv_return_center:
                DeviceController.getInstance().recenter();
                break;
            case R.id.iv_shutter:
                onShutter();
                break;
            case R.id.iv_delay_time:
                // The timer is a photo setting, read back in the photo modes only.
                if (CameraConfig.MODE_STR_NORMALPHOTO.equals(AppGlobals.client.currentMode)
                        || CameraConfig.MODE_STR_TIMINGPHOTO.equals(AppGlobals.client.currentMode)) {
                    showShotModeBar(v, 0);
                }
                break;
            case R.id.iv_ratio:
                if (captureMode == PANORAMA) {
                    panoramicController.showRatioPopup((CheckableImageView) v, false);
                } else if (CameraConfig.MODE_STR_SLOWMOTION.equals(AppGlobals.client.currentMode)) {
                    showShotModeBar(v, 2);
                } else if (AppGlobals.client.currentMode.endsWith("Video")) {
                    showShotModeBar(v, 1);
                }
                break;
            case R.id.cl_iso:
                showShotModeBar(v, 7);
                break;
            case R.id.iv_pocket:
                showShotModeBar(v, 8);
                break;
            case R.id.iv_roll:
                joystickController.setJoystickVisibility(
                        joystickController.getJoystickVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the option bar under a control; the item chosen is the control's new value.
     */
    private void showShotModeBar(View control, int mode) {
        LinearLayout container = new LinearLayout(this);
        PopupWindow window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        shotModeBar = new ShotModeBar(container, this);
        shotModeBar.setListener(item -> {
            window.dismiss();
            onShotItemSelected(control, item);
        });
        shotModeBar.selectMode(mode, control.getTag() == null ? 0 : (int) control.getTag());
        window.showAsDropDown(control);
    }

    private void onShotItemSelected(View control, HeadItem item) {
        int id = item.getChooseId();
        control.setTag(id);
        if (control instanceof ImageView) {
            ((ImageView) control).setImageResource(item.getDrawable());
        }
        CameraDevice camera = AppGlobals.client;
        DeviceController gimbal = DeviceController.getInstance();
        switch (id) {
            case ShotModeBar.ITEM_OFF:
            case ShotModeBar.ITEM_3S:
            case ShotModeBar.ITEM_5S:
            case ShotModeBar.ITEM_7S:
                // A delay is a timing photo; OFF goes back to the normal photo.
                setCameraOption(CameraConfig.MODE_STR_TIMINGPHOTO, "Timer", id - ShotModeBar.ITEM_OFF, delay -> {
                    camera.setTimerDelay(delay);
                    if (id == ShotModeBar.ITEM_OFF) {
                        camera.switchToNormalPhoto();
                    } else {
                        camera.switchToTimingPhoto();
                    }
                });
                break;
            case ShotModeBar.ITEM_1080_30:
            case ShotModeBar.ITEM_1080_60:
            case ShotModeBar.ITEM_4K_30:
                setCameraOption(camera.currentMode, "Resolution", id - ShotModeBar.ITEM_1080_30, camera::setResolution);
                break;
            case ShotModeBar.ITEM_SLO_8X:
            case ShotModeBar.ITEM_SLO_4X:
                setCameraOption(CameraConfig.MODE_STR_SLOWMOTION, "Resolution", id - ShotModeBar.ITEM_SLO_8X,
                        camera::setSlowMotionResolution);
                break;
            case ShotModeBar.ITEM_EXPOSURE_M:
            case ShotModeBar.ITEM_EXPOSURE_A:
                pickExposure(id == ShotModeBar.ITEM_EXPOSURE_M);
                break;
            case ShotModeBar.ITEM_FPV:
                gimbal.setModeFlag(DeviceController.ModeFlag.ONE);
                break;
            case ShotModeBar.ITEM_LOCK:
            case ShotModeBar.ITEM_FOLLOW:
            case ShotModeBar.ITEM_HF:
                // Lock holds pitch and yaw, follow lets yaw follow, HF lets both follow.
                gimbal.setPitchMode(id == ShotModeBar.ITEM_HF ? DeviceController.PitchMode.ONE : DeviceController.PitchMode.ZERO);
                gimbal.setYawMode(id == ShotModeBar.ITEM_LOCK ? DeviceController.YawMode.ZERO : DeviceController.YawMode.ONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a camera item to the entry of the camera's own option list at the position chosen.
     */
    private void setCameraOption(String menu, String name, int index, Consumer<String> setter) {
        Observable.fromCallable(() -> AppGlobals.client.getOptionList(menu, name))
                .subscribeOn(Schedulers.io())
                .subscribe(options -> setter.accept(options.get(index)), Throwable::printStackTrace);
    }

    /**
     * Manual exposure picks the ISO, then (in the photo modes) the shutter; automatic exposure
     * picks its compensation. The choices are the camera's own lists for its current mode.
     */
    private void pickExposure(boolean manual) {
        CameraDevice camera = AppGlobals.client;
        camera.fetchModeSettings(new SimpleSubscriber<HashMap<String, List<String>>>() {
            @Override
            public void onNext(HashMap<String, List<String>> settings) {
                if (!manual) {
                    pickOption(settings.get("Exposure"), camera.exposureValue, camera::setExposure);
                    return;
                }
                pickOption(settings.get("ISO"), camera.iso, iso -> {
                    camera.setIso(iso);
                    List<String> shutters = settings.get("Shutter");
                    if (shutters.size() > 1) {
                        runOnUiThread(() -> pickOption(shutters, camera.shutter + "Sec",
                                shutter -> camera.setShutter(shutter.split("Sec")[0])));
                    }
                });
            }
        });
    }

    private void pickOption(List<String> options, String current, Consumer<String> setter) {
        WheelPickerDialog dialog = new WheelPickerDialog(this);
        dialog.setItems(new ArrayList<>(options), Math.max(0, options.indexOf(current)));
        dialog.show();
        dialog.setListener(index -> Observable.just(options.get(index))
                .subscribeOn(Schedulers.io())
                .subscribe(setter, Throwable::printStackTrace));
    }

    private void onShutter() {
        if (captureMode == PANORAMA) {
            panoramicController.startShutter(videoView);
        } else {
            shoot();
        }
    }

    /**
     * A photo, or a recording started when the camera is idle ("21") and stopped otherwise; after
     * the mode switches chosen before it. A time-lapse or M-Lapse starts through the time-lapse
     * panel, which checks the positions and moves the gimbal along them first.
     */
    private void shoot() {
        boolean photo = captureMode == PHOTO;
        boolean lapse = captureMode == TIME_LAPSE || captureMode == M_LAPSE;
        Completable.fromAction(() -> {
            AppGlobals.client.refreshState();
            boolean idle = CameraDevice.CameraState.STATE_21.equals(AppGlobals.client.state.state);
            if (lapse && idle) {
                runOnUiThread(timeLapseController::subscribeEvents);
            } else if (photo || idle) {
                CameraCgi.startWorkMode(AppGlobals.client.address, "true");
            } else if (lapse && timeLapseController.presenter.recording) {
                // An M-Lapse run ends as the presenter ends it: the camera, then the gimbal.
                runOnUiThread(timeLapseController::resetPresenter);
            } else {
                CameraCgi.stopWorkMode(AppGlobals.client.address);
            }
        }).subscribeOn(Schedulers.single())
                .subscribe(() -> { }, Throwable::printStackTrace);
    }

    /**
     * Shows the guidance overlay until its Done button has stored GUIDANCE_KEY.
     */
    public void refreshGuidance() {
        boolean done = getSharedPreferences(GuidanceFragment.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(GuidanceFragment.GUIDANCE_KEY, false);
        if (!done && guidanceFragment == null) {
            guidanceFragment = new GuidanceFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_guidance, guidanceFragment, GuidanceFragment.TAG)
                    .commit();
        }
    }

    public void dismissGuidanceFragment() {
        Fragment fragment = guidanceFragment;
        guidanceFragment = null;
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void enableShutter() {
        shutter.setEnabled(true);
        shutter.setAlpha(1f);
    }

    /**
     * Called when the SD card is gone: nothing can be recorded, so the shutter is disabled.
     */
    public void adaptScreenSize() {
        shutter.setEnabled(false);
        shutter.setAlpha(0.4f);
    }

    @Override
    public void onSdInfo(CameraConfig.SdCardInfo sdCardInfo) {
        if (captureMode == PANORAMA) {
            panoramicController.onStatusChanged(sdCardInfo);
        }
    }

    @Override
    public void onDisconnected() {
        adaptScreenSize();
    }

    @Override
    public void onTimeLapseChanged() {
    }

    @Override
    public void onSettingChanged() {
    }

    @Override
    public void showModeIcon(int iconRes, int textRes) {
        shutter.setImageResource(iconRes);
        shutter.setContentDescription(getString(textRes));
    }

    @Override
    public void setModeStep(@CaptureMode int mode) {
        captureMode = mode;
        switchMode(mode == M_LAPSE ? CameraConfig.MODE_STR_MLAPSEVIDEO : CameraConfig.MODE_STR_TIMELAPSEVIDEO);
    }

    @Override
    public void onModeToggled(boolean newMode) {
    }

    @Override
    public void onCompleted() {
        compositeView.setVisibility(View.GONE);
        modeChoose.setMoveEventAbility(true);
    }

    @Override
    public void onWideAngleChanged(boolean isWide) {
    }

    @Override
    public void onCaptureChanged(boolean started) {
        modeChoose.setMoveEventAbility(!started);
    }

    @Override
    public void onGridToggled(boolean visible) {
        gridLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The camera's side of the screen: the player's size reports, the camera's pushed messages
     * (MessageService on port 5678, read by MessageReceiver into the polling handler) and the
     * gimbal link's loss.
     */
    private void joinCamera() {
        recordTime = findViewById(R.id.tv_record_time);
        videoView.setPlayerCallback(new CustomTextureVideoView.PlayerCallback() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                AppGlobals.SessionState.width = width;
                AppGlobals.SessionState.height = height;
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });
        startService(new Intent(this, MessageService.class));
        messageReceiver = new MessageReceiver();
        messageReceiver.setHandler(uiHandler);
        IntentFilter filter = new IntentFilter(MessageService.MESSAGE_ACTION);
        // From Android 14 (target 34) a receiver of the app's own broadcasts says it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
        disconnectedPopup = new DisconnectedPopup.Builder(this).build();
        if (DeviceManageService.getInstance() != null) {
            DeviceManageService.getInstance().setStatusListener(new DeviceManageService.StatusListener() {
                @Override
                public void onStatusChanged(String status) {
                    if (DeviceManageService.MSG_CONNECT_FAIL.equals(status)) {
                        runOnUiThread(PreviewActivity.this::showDisconnected);
                    }
                }
            });
        }
    }

    /** The gimbal's link is lost: the popup's Cancel leaves the camera screen. */
    private void showDisconnected() {
        if (!isFinishing() && !disconnectedPopup.isShowing()) {
            disconnectedPopup.show();
        }
    }

    /**
     * The live view: once the camera reports its RTSP stream (getrtspinfo), the video view plays
     * it while the screen is shown.
     */
    private void startLiveView() {
        Observable.fromCallable(AppGlobals.client::getFirmwareStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status == 1 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        videoView.setVideoPath(AppGlobals.client.getRtspUrl());
                        videoView.play();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * PollingThread's messages, and message 3 from the camera's pushes. Exposure, shutter, ISO,
     * settings and gimbal modes (1, 2, 4, 5, 8) are shown by the side controls.
     */
    private boolean onCameraMessage(Message msg) {
        switch (msg.what) {
            case PollingThread.MSG_ASYNC_RESULT:
                showRecordState();
                break;
            case PollingThread.MSG_PHOTO_MODE:
                showCameraMode();
                break;
            case PollingThread.MSG_STATE_INFO:
                timeLapseController.setInterval((String) msg.obj);
                break;
            case PollingThread.MSG_DETAIL_INFO:
                timeLapseController.setDuration((String) msg.obj);
                break;
            case PollingThread.MSG_VERSION_CHECK:
                // Compatible firmware: the chooser gets the panorama position back.
                if (modeChoose.getData().size() < MODE_NAMES.length) {
                    modeChoose.setData(new ArrayList<>(Arrays.asList(MODE_NAMES)));
                    showCameraMode();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Message 0, the camera's state: while it records ("20") in a video mode, the record timer
     * counts on from the seconds it reports.
     */
    private void showRecordState() {
        CameraDevice.CameraState state = AppGlobals.client.state;
        boolean recording = captureMode != PHOTO && captureMode != PANORAMA
                && CameraDevice.CameraState.STATE_20.equals(state.state);
        if (recording != (recordTime.getVisibility() == View.VISIBLE)) {
            recordTicker.cancel();
            recordTime.setVisibility(recording ? View.VISIBLE : View.GONE);
            if (recording) {
                int start = Integer.parseInt(state.pastTime);
                recordTime.setText(TimeFormatter.formatSeconds(start));
                recordTicker.start(tick -> recordTime.setText(TimeFormatter.formatSeconds(start + (int) tick + 1)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PollingThread.getInstance().setUiHandler(uiHandler);
        startLiveView();
    }

    @Override
    protected void onPause() {
        PollingThread.getInstance().setUiHandler(null);
        videoView.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timeLapseController.dismissAllPopups();
        videoView.release();
        recordTicker.cancel();
        disconnectedPopup.dismiss();
        unregisterReceiver(messageReceiver);
        stopService(new Intent(this, MessageService.class));
        if (DeviceManageService.getInstance() != null) {
            DeviceManageService.getInstance().setStatusListener(new DeviceManageService.StatusListener());
        }
        super.onDestroy();
    }
}
