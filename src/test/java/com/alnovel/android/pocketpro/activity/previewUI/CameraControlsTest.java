/*
 * Drives the camera screen end to end: each test opens PreviewActivity through openCamera, then
 * uses its settings panel, option bars, joystick, motion-lapse and panorama controls. Each result
 * is awaited in CameraStandIn.State, in AppSettings or in DeviceController's static angles. Tests
 * write the state object themselves (work mode, stored values, gimbal angles), some before
 * connecting so the app starts in a chosen mode, and read it back to see what the app set. Reads
 * of joystickFrames and writes of pitch and yaw are made under the state's own lock. turn and
 * record take angles in tenths of a degree, while DeviceController and TimeLapseLocationEntity
 * hold whole degrees.
 */
package com.alnovel.android.pocketpro.activity.previewUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;
import static standin.StandInRule.shown;
import static standin.StandInRule.tap;
import static standin.StandInRule.touch;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.bean.TimeLapseLocationEntity;
import com.alnovel.android.pocketpro.view.JoystickView;
import com.alnovel.android.pocketpro.view.StringScrollPicker;

import com.aldafen.protocol.device.DeviceManageService;

import app.camera.panel.CameraSettingsPanel;
import app.camera.panel.TimeLapseController;
import app.ui.adapter.TimeLapseAdapter;
import app.common.AppGlobals;
import app.device.DeviceController;
import app.dialog.ProgressBarDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.WheelPickerDialog;
import app.ui.guidance.GuidanceFragment;
import app.util.AppSettings;
import app.util.VersionChecker;
import standin.CameraStandIn;
import standin.StandInRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The camera screen's settings panel, option controls and joystick, with the camera stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /**
     * camera.standIn.state is what the assertions below read and what some tests set before
     * connecting.
     */
    @Rule
    public final StandInRule camera = new StandInRule();

    @Test
    public void settingsPanelSetsWhiteBalanceGridJoystickModeFormatsAndCalibrates() throws Exception {
        PreviewActivity activity = openCamera();
        activity.findViewById(R.id.iv_setting).performClick();
        CameraSettingsPanel panel = activity.settingsPanel;
        // awbModes stays null until the white-balance list has arrived, and the row is tapped only
        // after that.
        await(() -> panel.awbModes != null);
        panel.popupContent.findViewById(R.id.rl_awb).performClick();
        // Index 2 of the white-balance picker must store Cloudy in the camera's state and show
        // awb_cloudy in the panel.
        pick(2);
        await(() -> "Cloudy".equals(camera.standIn.state.value("Normal Photo", "AWB")));
        assertEquals(activity.getString(R.string.awb_cloudy), panel.curAwbModeText.getText().toString());
        // Metering: a tap on the second row's box chooses Average.
        await(() -> panel.meterModes != null);
        panel.popupContent.findViewById(R.id.rl_meter).performClick();
        Dialog meter = ShadowDialog.getLatestDialog();
        // tap is given both the second row and its check box; confirm_btn then applies the choice,
        // awaited as Average.
        tap(meter.findViewById(R.id.second_check_box_rl), meter.findViewById(R.id.second_check_box));
        meter.findViewById(R.id.confirm_btn).performClick();
        await(() -> "Average".equals(camera.standIn.state.value("Normal Photo", "Meter Mode")));
        // The grid switch acts on the preview at once, so gridLine is checked without waiting.
        panel.popupContent.findViewById(R.id.sw_grid_switch).performClick();
        assertEquals(View.VISIBLE, activity.gridLine.getVisibility());

        // After the device-setting entry, the joystick choice is kept in AppSettings as
        // JoystickView.MOVABLE, and format, confirmed with the dialog's right button, is awaited
        // as zero used megabytes on the card.
        panel.popupContent.findViewById(R.id.tv_device_setting).performClick();
        panel.popupContent.findViewById(R.id.tv_joystick_arbitrary).performClick();
        assertEquals(JoystickView.MOVABLE, AppSettings.getInstance(activity).getJoystickMode());
        panel.popupContent.findViewById(R.id.rl_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        await(() -> camera.standIn.state.sdUsedMb == 0);

        // Calibration is confirmed the same way; its end is a SingleButtonDialog whose text is
        // completed_calibration_yuntai.
        panel.popupContent.findViewById(R.id.rl_calibration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonDialog);
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(activity.getString(R.string.completed_calibration_yuntai), done.getText().toString());
    }

    @Test
    public void meteringTappedBeforeItsModesArriveOpensOnceTheyHave() throws Exception {
        PreviewActivity activity = openCamera();
        activity.findViewById(R.id.iv_setting).performClick();
        CameraSettingsPanel panel = activity.settingsPanel;
        View meter = panel.popupContent.findViewById(R.id.rl_meter);
        // The first tap may come while meterModes is still null; after the wait a second tap on
        // the same row must leave meteringDialog showing.
        meter.performClick();
        await(() -> panel.meterModes != null);
        meter.performClick();
        assertTrue(panel.meteringDialog.isShowing());
    }

    @Test
    public void secondLevelCalibrationShowsItsProgressAgain() throws Exception {
        PreviewActivity activity = openCamera();
        activity.findViewById(R.id.iv_setting).performClick();
        CameraSettingsPanel panel = activity.settingsPanel;
        panel.popupContent.findViewById(R.id.tv_device_setting).performClick();
        // Two passes check that a second calibration shows ProgressBarDialog again and not only
        // its result; the result dialog is dismissed so the next pass starts without it.
        for (int run = 0; run < 2; run++) {
            panel.popupContent.findViewById(R.id.rl_calibration).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
            await(() -> shown(ProgressBarDialog.class) != null);
            await(() -> shown(SingleButtonDialog.class) != null);
            shown(SingleButtonDialog.class).dismiss();
        }
    }

    @Test
    public void firstJoystickDragTurnsTheGimbalAndRecenterBringsItBack() throws Exception {
        PreviewActivity activity = openCamera();
        View joystick = activity.findViewById(R.id.joystick);
        // The width is zero until the joystick is laid out, and its centre is computed from it.
        await(() -> joystick.getWidth() > 0);
        float x = joystick.getWidth() / 2f;
        float y = joystick.getHeight() / 2f;
        // A press at the centre, then a move 30 px right and 30 px up, since screen y grows
        // downward, held before release.
        touch(joystick, MotionEvent.ACTION_DOWN, x, y);
        // Up and to the right, past the app's 100 ms between speed frames.
        Thread.sleep(150);
        touch(joystick, MotionEvent.ACTION_MOVE, x + 30, y - 30);
        // The second pause lets the app send several speed frames while the stick is off centre.
        Thread.sleep(1000);
        touch(joystick, MotionEvent.ACTION_UP, x + 30, y - 30);
        CameraStandIn.State state = camera.standIn.state;
        // Some frame must have both speeds positive and the last one must be {0, 0}, sent after
        // release; the lock keeps the list from changing while it is read.
        await(() -> {
            synchronized (state) {
                return state.joystickFrames.stream().anyMatch(speeds -> speeds[0] > 0 && speeds[1] > 0);
            }
        });
        await(() -> {
            synchronized (state) {
                return Arrays.equals(new int[]{0, 0}, state.joystickFrames.get(state.joystickFrames.size() - 1));
            }
        });
        // The angles the app keeps must end up positive after the turn.
        await(() -> DeviceController.pitchAngle > 0 && DeviceController.yawAngle > 0);

        // iv_return_center must bring both angles back to 0; iv_roll then hides the joystick.
        activity.findViewById(R.id.iv_return_center).performClick();
        await(() -> DeviceController.pitchAngle == 0 && DeviceController.yawAngle == 0);

        activity.findViewById(R.id.iv_roll).performClick();
        assertEquals(View.GONE, joystick.getVisibility());
    }

    @Test
    public void optionBarsSetTimerExposureGimbalModeAndResolution() throws Exception {
        PreviewActivity activity = openCamera();
        CameraStandIn.State state = camera.standIn.state;
        activity.findViewById(R.id.cl_iso).performClick();
        // Child 0 of the bar shown for cl_iso opens a WheelPickerDialog, and index 3 is expected
        // to store ISO 400.
        activity.shotModeBar.container.getChildAt(0).performClick();
        await(() -> shown(WheelPickerDialog.class) != null);
        Dialog iso = pick(3);
        await(() -> "400".equals(state.value("Normal Photo", "ISO")));
        // A second picker follows; requiring it to differ from the ISO picker keeps pick from
        // confirming the old one again, and index 2 must give 1/60Sec.
        await(() -> shown(WheelPickerDialog.class) != null && shown(WheelPickerDialog.class) != iso);
        pick(2);
        await(() -> "1/60Sec".equals(state.value("Normal Photo", "Shutter")));

        activity.findViewById(R.id.iv_pocket).performClick();
        activity.shotModeBar.container.getChildAt(1).performClick();
        // equals on Integer.valueOf(0) gives false, not a NullPointerException, while either entry
        // is still null.
        await(() -> Integer.valueOf(0).equals(state.gimbalParams.get(1)) && Integer.valueOf(0).equals(state.gimbalParams.get(13)));

        activity.findViewById(R.id.iv_delay_time).performClick();
        activity.shotModeBar.container.getChildAt(1).performClick();
        // Child 1 of the timer bar must switch the camera to Timing Photo with a 3S timer, checked
        // together.
        await(() -> "Timing Photo".equals(state.workMode) && "3S".equals(state.value("Timing Photo", "Timer")));

        // The camera's own mode button switches it to video; the screen follows.
        state.workMode = "Normal Video";
        // The ratio bar is used only once AppGlobals.client has taken on the new mode; its child 2
        // must then set 4K30.
        await(() -> "Normal Video".equals(AppGlobals.client.currentMode));
        activity.findViewById(R.id.iv_ratio).performClick();
        activity.shotModeBar.container.getChildAt(2).performClick();
        await(() -> "4K30".equals(state.value("Normal Video", "Resolution")));
    }

    @Test
    public void ratioControlInPanoramaChoosesTheWideAngle() throws Exception {
        // Set before openCamera, which waits for the app's mode to match the camera's, so the
        // screen opens in this mode.
        camera.standIn.state.workMode = "Parnor Photo";
        PreviewActivity activity = openCamera();
        activity.findViewById(R.id.iv_ratio).performClick();
        // The wide-angle choice is read back from the text of the centre popup's tv_operation.
        activity.panoramicController.ratioWideView.performClick();
        TextView operation = activity.panoramicController.centerPopup.getContentView().findViewById(R.id.tv_operation);
        assertEquals(activity.getString(R.string.super_wide_angle), operation.getText().toString());
    }

    @Test
    public void motionLapseStoppedStopsTheGimbalAndTheNextRunsThroughItsTwoRecordedPositions() throws Exception {
        CameraStandIn.State state = camera.standIn.state;
        state.workMode = "MLapse Video";
        // A path of 5 minutes: the first run still turns when the shutter stops it.
        state.values.put("MLapse Video/duration", "5Min");
        PreviewActivity activity = openCamera();
        TimeLapseController lapse = activity.timeLapseController;
        // Waits for the lapse popup to show and for the preview's texture view to be laid out;
        // recorded positions are later expected to carry a bitmap.
        await(() -> lapse.popupWindow != null && lapse.popupWindow.isShowing()
                && activity.videoView.textureView != null && activity.videoView.textureView.getWidth() > 0);
        lapse.popupWindow.getContentView().performClick();
        record(lapse, 100, -200);
        record(lapse, -50, 300);
        // First run: recordState 20 with motionRunning while shooting, then 21 with the motion
        // stopped after the second shutter tap.
        activity.findViewById(R.id.iv_shutter).performClick();
        await(() -> "20".equals(state.recordState) && state.motionRunning);
        activity.findViewById(R.id.iv_shutter).performClick();
        await(() -> "21".equals(state.recordState) && !state.motionRunning);

        // Duration OFF, one item back on its picker: the gimbal's path takes no time of its own.
        await(() -> lapse.durationPicker.getData().contains("OFF") && lapse.durationPicker.getItemSize() > 0);
        StringScrollPicker duration = lapse.durationPicker;
        // A drag of 1.5 item heights moves the picker by one item; the camera's duration is then
        // expected as Unlimit.
        touch(duration, MotionEvent.ACTION_DOWN, 0, 0);
        touch(duration, MotionEvent.ACTION_MOVE, duration.getItemSize() * 1.5f, duration.getItemSize() * 1.5f);
        touch(duration, MotionEvent.ACTION_UP, duration.getItemSize() * 1.5f, duration.getItemSize() * 1.5f);
        await(() -> "Unlimit".equals(state.value("MLapse Video", "duration")));
        TimeLapseLocationEntity first = record(lapse, 100, -200);
        TimeLapseLocationEntity second = record(lapse, -50, 300);
        // record takes tenths and the entries hold whole degrees: 100, -200, -50 and 300 become
        // 10, -20, -5 and 30.
        assertEquals(Arrays.asList(10, -20, -5, 30), Arrays.asList(first.getPitch(), first.getYaw(), second.getPitch(), second.getYaw()));
        assertTrue(first.getLocationBitmap() != null && second.getLocationBitmap() != null);
        // Turned away by hand: the program brings the gimbal to the first position, then along.
        turn(0, 0);

        activity.findViewById(R.id.iv_shutter).performClick();
        await(() -> "20".equals(state.recordState));
        // The run must bring the gimbal from 0, 0 to the second recorded position, pitch -5 and
        // yaw 30.
        await(() -> DeviceController.pitchAngle == -5 && DeviceController.yawAngle == 30);
        activity.findViewById(R.id.iv_shutter).performClick();
        // Stopping must leave a file in sd/DCIM named MLAP, four digits and .MP4.
        await(() -> state.files.stream().anyMatch(file -> file.path.matches("sd/DCIM/MLAP\\d{4}\\.MP4")));
    }

    @Test
    public void panoramaShotEndsWithItsPiecesOnTheCard() throws Exception {
        CameraStandIn.State state = camera.standIn.state;
        state.workMode = "Parnor Photo";
        PreviewActivity activity = openCamera();
        activity.findViewById(R.id.iv_shutter).performClick();
        // Yaw must reach -900 and then 900, ninety degrees either side in tenths, before the
        // pieces are counted.
        await(() -> state.yaw == -900);
        await(() -> state.yaw == 900);
        // A piece at each of the row's four positions but the last; the app stitches what it fetched.
        await(() -> state.files.size() == 4);
        // imagePath is awaited as the app's result; the paths are then compared in the order of
        // state.files.
        await(() -> activity.panoramicController.imagePath != null);
        List<String> paths = new ArrayList<>();
        for (CameraStandIn.CardFile file : state.files) paths.add(file.path);
        assertEquals("[sd/DCIM/PANO0001.JPG, sd/DCIM/PANO0001/01.JPG, sd/DCIM/PANO0001/02.JPG, sd/DCIM/PANO0001/03.JPG]",
                paths.toString());
    }

    /** Turns the gimbal by hand to the angles (tenths of a degree) and records the position. */
    private TimeLapseLocationEntity record(TimeLapseController lapse, int pitch, int yaw) throws Exception {
        turn(pitch, yaw);
        // count is the size before the tap, so the cell at adapter position count, one past the
        // recorded ones, is the one whose thumbnail adds the current position: with two stored it
        // waits for position 2, taps it, expects 3 and returns get(2).
        int count = lapse.locations.size();
        await(() -> lapse.locationList.findViewHolderForAdapterPosition(count) != null);
        ((TimeLapseAdapter.TimeLapseViewHolder) lapse.locationList.findViewHolderForAdapterPosition(count)).thumbnailView.performClick();
        assertEquals(count + 1, lapse.locations.size());
        return lapse.locations.get(count);
    }

    private void turn(int pitch, int yaw) throws Exception {
        CameraStandIn.State state = camera.standIn.state;
        // Both angles change under the state's lock, so no reader sees one updated without the
        // other.
        synchronized (state) {
            state.pitch = pitch;
            state.yaw = yaw;
        }
        // Integer division turns tenths into whole degrees, truncating toward zero: -50 gives -5,
        // and 105 would give 10.
        await(() -> DeviceController.pitchAngle == pitch / 10 && DeviceController.yawAngle == yaw / 10);
    }

    /**
     * Connects, with the gimbal link service the app started up, marks the guidance as seen and
     * enters the camera screen once the app has read the camera's mode and the gimbal's versions.
     */
    private PreviewActivity openCamera() throws Exception {
        MainActivity main = camera.connect();
        // Robolectric records the service the main screen asked to start without running it;
        // building and creating it from that intent brings up the gimbal link.
        Robolectric.buildService(DeviceManageService.class, shadowOf(main).getNextStartedService()).create();
        await(() -> DeviceManageService.getInstance().isConnected());
        // The gimbal's versions read: the chooser then holds the panorama position.
        await(VersionChecker::isFirmwareCompatible);
        // commit() writes the guidance flag before returning, so the camera screen finds it
        // already set.
        RuntimeEnvironment.getApplication().getSharedPreferences(GuidanceFragment.PREFS_NAME, 0).edit()
                .putBoolean(GuidanceFragment.GUIDANCE_KEY, true).commit();
        // The camera screen is entered only once the app's mode matches the camera's, so it opens
        // in that mode.
        await(() -> camera.standIn.state.workMode.equals(AppGlobals.client.currentMode));
        main.findViewById(R.id.view_rect_enter_camera).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started PreviewActivity is only recorded too; it is built and set up from that
        // intent.
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Turns the picker on screen to an index and confirms (the device tab behind may open dialogs too). */
    private static Dialog pick(int index) {
        // setSelection then confirmButton apply the index as a user would; the picker is returned
        // so callers can wait for a different one.
        WheelPickerDialog picker = shown(WheelPickerDialog.class);
        picker.wheel.setSelection(index);
        picker.confirmButton.performClick();
        return picker;
    }
}
