package com.alnovel.android.pocketpro.activity.previewUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.BaseActivity;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.fragment.preview.StateExceptionFragment;
import com.alnovel.android.pocketpro.view.CustomTextureVideoView;
import com.alnovel.android.pocketpro.view.GridLineView;
import com.alnovel.android.pocketpro.view.ItemChooseLandView;
import com.alnovel.android.pocketpro.view.PanoramaCompositeView;
import com.alnovel.android.pocketpro.view.UnspecifiedJoystickView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import app.camera.CameraConfig;
import app.camera.panel.CameraSettingsPanel;
import app.camera.panel.JoystickController;
import app.camera.panel.PanoramicPhotoController;
import app.camera.panel.TimeLapseController;
import app.common.AppGlobals;
import app.device.DeviceController;
import app.ui.guidance.GuidanceFragment;
import app.util.AppSettings;
import app.util.VersionChecker;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The live camera screen: mode chooser, shutter, side buttons, the state and guidance overlays and
 * the camera panels. The live RTSP video is drawn by the camera's player in video_view, which is
 * not started here.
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
        // The chooser starts at the camera's current mode; M-Lapse is shown under time-lapse.
        int current = Arrays.asList(MODE_NAMES).indexOf(AppGlobals.client.currentMode);
        if (CameraConfig.MODE_STR_MLAPSEVIDEO.equals(AppGlobals.client.currentMode)) {
            current = TIME_LAPSE;
        }
        captureMode = current < 0 ? PHOTO : current;
        modeChoose.setSelectPosition(captureMode);
    }

    public void onModeSelected(int position) {
        captureMode = position;
        // Time-lapse keeps an M-Lapse mode already set on the camera.
        if (position == TIME_LAPSE && CameraConfig.MODE_STR_MLAPSEVIDEO.equals(AppGlobals.client.currentMode)) {
            captureMode = M_LAPSE;
        } else if (position < MODE_NAMES.length) {
            switchMode(MODE_NAMES[position]);
        }
        compositeView.setVisibility(View.GONE);
        if (position == TIME_LAPSE) {
            timeLapseController.showTopWindow(false, false);
        } else {
            timeLapseController.dismissAllPopups();
        }
    }

    /**
     * The camera is asked over HTTP, so the request runs on an io thread.
     */
    private void switchMode(String name) {
        Observable.fromCallable(() -> AppGlobals.client.switchMode(name))
                .subscribeOn(Schedulers.io())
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
            default:
                break;
        }
    }

    private void onShutter() {
        if (captureMode == PANORAMA) {
            panoramicController.startShutter(videoView);
        } else if (captureMode == M_LAPSE && !timeLapseController.hasEnoughLocations()) {
            timeLapseController.showMustAddLocation();
        } else {
            AppGlobals.client.startSession();
            if (captureMode == TIME_LAPSE || captureMode == M_LAPSE) {
                timeLapseController.subscribeEvents();
            }
        }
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

    @Override
    protected void onDestroy() {
        timeLapseController.dismissAllPopups();
        videoView.release();
        super.onDestroy();
    }
}
