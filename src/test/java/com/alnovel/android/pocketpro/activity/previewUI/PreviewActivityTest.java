/*
 * Drives PreviewActivity, the camera screen, against the CameraStandIn that the StandInRule starts
 * before each test. enterCamera connects through MainActivity once, clicks Enter camera and builds
 * PreviewActivity from the intent Robolectric recorded, keeping its controller so leave() can tear
 * it down. The local await moves the main looper's clock on before each check, so the app's
 * delayed messages run. Tests either change the camera's state before entering or act on the
 * camera afterwards, then wait for the screen or the camera to show the result.
 */
package com.alnovel.android.pocketpro.activity.previewUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.aldafen.protocol.device.DeviceManageService;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.selnelor.cameralib.service.MessageService;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.polling.PollingThread;
import standin.CameraStandIn;
import standin.StandInRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The camera screen, entered from the device tab with the camera stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Its before() clears what the last test left in the app's statics and starts the camera on
     * gimbal.address, and its after() ends them again and stops it.
     */
    @Rule
    public final StandInRule camera = new StandInRule();

    /**
     * Set by the first connect and then kept, so a test that has already connected is not
     * connected a second time by enterCamera.
     */
    private MainActivity main;
    private ActivityController<PreviewActivity> screen;
    /**
     * Built only by the push test and null in the others, which leave() checks for.
     */
    private ServiceController<MessageService> messages;

    @After
    public void leave() {
        // The flag is static, so a test that paused polling would otherwise leave the next test's
        // screens without polling.
        PollingThread.paused = false;
        if (screen != null) screen.pause().stop().destroy();
        // frees port 5678 for the next test
        if (messages != null) messages.destroy();
    }

    /** As a user: the device tab connects (unless it has), then Enter camera. */
    private PreviewActivity enterCamera() throws Exception {
        if (main == null) main = camera.connect();
        main.findViewById(R.id.view_rect_enter_camera).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric records a startActivity call without launching anything, so the screen is
        // built here from the recorded intent and taken through create, start and resume.
        screen = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return screen.get();
    }

    /** The intent with which the app started the service, as the system would take it. */
    private Intent startedService(Class<? extends Service> service) {
        Intent intent;
        do {
            // Takes each recorded service start in turn until one names the class, so starts of
            // other services are used up on the way.
            intent = shadowOf(main).getNextStartedService();
        } while (intent.getComponent() == null || !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** StandInRule.await, with the main looper's clock moving on, for the app's delayed messages. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        StandInRule.await(() -> {
            // Each check moves the looper's clock on by 100 ms, so postDelayed work comes due
            // after a few checks, whereas StandInRule.await's own idle runs only what is already
            // due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void liveViewPlaysTheCameraStream() throws Exception {
        PreviewActivity activity = enterCamera();
        // The texture view exists only once the screen has set up its video view.
        await(() -> activity.videoView.textureView != null);
        // A phone's compositor gives the shown texture its surface; Robolectric draws nothing.
        TextureView texture = activity.videoView.textureView;
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false),
                texture.getWidth(), texture.getHeight());

        assertTrue(activity.videoView.isPlaying());
        // The stream URI is built from the camera's address, RTSP port 554 and the live-stream
        // path.
        assertEquals("rtsp://" + System.getProperty("gimbal.address") + ":554/livestream/12",
                activity.videoView.mediaPlayer.getMedia().getUri().toString());
        Bitmap[] frame = new Bitmap[1];
        // The callback has to run before captureBitmap returns, because frame is read on the next
        // line.
        activity.videoView.captureBitmap(bitmap -> frame[0] = bitmap);
        assertEquals(texture.getWidth(), frame[0].getWidth());
    }

    @Test
    public void photoShutterAddsAPhotoToTheCard() throws Exception {
        PreviewActivity activity = enterCamera();
        // The mode comes from the camera after entry, so the test waits for PHOTO before pressing
        // the shutter.
        await(() -> activity.captureMode == PreviewActivity.PHOTO);
        activity.findViewById(R.id.iv_shutter).performClick();
        await(() -> !camera.standIn.state.files.isEmpty());
        // The card starts this test with no files, so the first entry is the photo that the
        // shutter made.
        assertTrue(camera.standIn.state.files.get(0).path.matches("sd/DCIM/SING\\d{4}\\.JPG"));
    }

    @Test
    public void videoShutterStartsAndStopsARecording() throws Exception {
        // Set before entry, so the mode that the screen reads from the camera is VIDEO.
        camera.standIn.state.workMode = "Normal Video";
        PreviewActivity activity = enterCamera();
        await(() -> activity.captureMode == PreviewActivity.VIDEO);
        View shutter = activity.findViewById(R.id.iv_shutter);
        shutter.performClick();
        // The timer is shown only while recording, and within the first minute it reads 00:00:ss.
        await(() -> activity.recordTime.isShown() && activity.recordTime.getText().toString().matches("00:00:\\d\\d"));
        // recordState holds the camera's value for the last record command, with the start value
        // checked here and the stop value below.
        assertEquals("20", camera.standIn.state.recordState);

        shutter.performClick();
        await(() -> !activity.recordTime.isShown());
        assertEquals("21", camera.standIn.state.recordState);
        // The stopped recording is the first file on the card.
        CameraStandIn.CardFile video = camera.standIn.state.files.get(0);
        assertTrue(video.path.matches("sd/DCIM/NORM\\d{4}\\.MP4"));
    }

    @Test
    public void criticalBatteryAtEntryShowsItsLabel() throws Exception {
        camera.standIn.state.battery = 3;
        PreviewActivity activity = enterCamera();
        // The fragment inflates its views later, so the label is null until then, and the wait
        // covers both cases.
        await(() -> activity.stateExceptionFragment.tvBatteryCritical != null
                && activity.stateExceptionFragment.tvBatteryCritical.isShown());
    }

    @Test
    public void modeChangedOnTheCameraIsPushedToTheScreen() throws Exception {
        PreviewActivity activity = enterCamera();
        // Robolectric runs no started services, so the app's own start intent for MessageService
        // is taken and the service is created and started from it.
        messages = Robolectric.buildService(MessageService.class, startedService(MessageService.class))
                .create().startCommand(0, 1);
        // The camera can push to the phone only after the service's server socket is bound.
        await(() -> messages.get().serverSocket != null && messages.get().serverSocket.isBound());
        // The poll would find the change too; paused, only the camera's push tells the screen.
        PollingThread.paused = true;
        // Another app on the camera's Wi-Fi switches it to video.
        new URL("http://" + System.getProperty("gimbal.address")
                + "/cgi-bin/hi3510/setcurworkmode.cgi?&-workmode=Normal%20Video").openStream().close();
        await(() -> activity.captureMode == PreviewActivity.VIDEO);
        // Both the mode field and the mode picker's position have to follow the push.
        assertEquals(PreviewActivity.VIDEO, activity.modeChoose.getCurrentPosition());
    }

    @Test
    public void quickModeChoicesLeaveTheCameraInTheLastOne() throws Exception {
        PreviewActivity activity = enterCamera();
        // Three choices in a row, each of which sends its own mode request to the camera.
        activity.modeChoose.setSelectPosition(PreviewActivity.VIDEO);
        activity.modeChoose.setSelectPosition(PreviewActivity.PHOTO);
        activity.modeChoose.setSelectPosition(PreviewActivity.SLOW_MOTION);
        await(() -> "Slow Motion".equals(camera.standIn.state.workMode));
        // Once the camera first reaches Slow Motion, one more second lets any late request from
        // the earlier choices arrive, and the asserts then show that none of them replaced it.
        Thread.sleep(1000);
        assertEquals("Slow Motion", camera.standIn.state.workMode);
        assertEquals(PreviewActivity.SLOW_MOTION, activity.captureMode);
    }

    @Test
    public void gimbalLinkLossShowsTheDisconnectedPopup() throws Exception {
        // Connecting here sets main, so enterCamera below does not connect again and
        // startedService can read main's recorded starts.
        main = camera.connect();
        // The gimbal link service is built by hand from the intent the app used, because
        // Robolectric starts no services.
        Robolectric.buildService(DeviceManageService.class, startedService(DeviceManageService.class))
                .create().startCommand(0, 1);
        await(() -> DeviceManageService.getInstance().isConnected());
        PreviewActivity activity = enterCamera();
        // Stopping the camera's gimbal endpoint cuts the link while the screen is open.
        camera.standIn.gimbal().stop();
        await(() -> activity.disconnectedPopup.isShowing());
        activity.disconnectedPopup.getContentView().findViewById(R.id.tv_cancel).performClick();
        // Cancel on the popup finishes the camera screen.
        assertTrue(activity.isFinishing());
    }
}
