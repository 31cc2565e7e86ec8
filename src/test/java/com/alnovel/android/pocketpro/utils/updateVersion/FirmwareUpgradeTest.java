/*
 * Runs the firmware upgrade flow against a camera started by StandInRule and a FirmwareServer on
 * the firmware.server address. setUp takes the UpgradeFirmService start that the app made at
 * launch, and the server tests later create that service by hand so its config fetch runs against
 * the offers they set first. Tests connect through connect(), click through the download and
 * install dialogs, and then check the images, version numbers and version text that the camera
 * holds. Pocket and motor images reach the camera without their 64-byte header, while the camera
 * image arrives whole.
 */
package com.alnovel.android.pocketpro.utils.updateVersion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;
import static standin.StandInRule.shown;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldafen.protocol.device.DeviceManageService;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.SettingActivity;
import com.alnovel.android.pocketpro.service.UpgradeFirmService;

import app.dialog.FirmDownloadDialog;
import app.dialog.FirmDownloadProgressDialog;
import app.dialog.UpgradeDialog;
import app.util.AppSettings;
import standin.CameraStandIn;
import standin.FirmwareServer;
import standin.StandInRule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Firmware upgrade from the device tab, with the camera and the firmware server stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * Its before() ends the app's leftover statics, so AppSettings and the other singletons start
     * fresh in each test.
     */
    @Rule
    public final StandInRule camera = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private FirmwareServer server;
    /** The config fetch that the app started with. */
    private Intent configFetch;

    @Before
    public void setUp() throws Exception {
        // One server per test, stopped in tearDown, and each test adds its offers before the fetch
        // service is created.
        server = new FirmwareServer(System.getProperty("firmware.server"));
        // The first recorded service start has to be the fetch service, or nextStarted fails.
        configFetch = nextStarted(UpgradeFirmService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void oldFirmwareShowsTheDotAndTheAppsOwnFirmwareInstalls() throws Exception {
        MainActivity activity = connect();
        // The red dot appears when the camera runs versions older than the firmware that the app
        // ships.
        await(() -> activity.findViewById(R.id.view_red_dot).isShown());
        // The server offers nothing here, so the download dialog offers the app's bundled assets.
        click(FirmDownloadDialog.class, R.id.btn_download);

        CameraStandIn.State state = camera.standIn.state;
        // Pocket first, then motor, then camera, each waited on in turn.
        awaitInstalled(1, 2, 0);
        // Pocket and motor images reach the camera without their 64-byte header, while the camera
        // image below arrives whole.
        assertArrayEquals(body(asset("pocket.bin")), state.firmware.get(1));
        assertArrayEquals(body(asset("motor.bin")), state.firmware.get(2));
        assertArrayEquals(asset("camera.bin"), state.firmware.get(0));
        assertEquals(0x01010200, state.version);
        assertEquals(0x02030100, state.motorVersion);
        assertEquals("V1.0.0.20200601", state.softVersion);
        // nothing left to install
        awaitInstallClosed();
        // The dot goes away once the repeated check finds nothing newer.
        await(() -> !activity.findViewById(R.id.view_red_dot).isShown());
    }

    @Test
    public void newerFirmwareIsDownloadedFromTheServerAndInstalled() throws Exception {
        // The image begins with the same version line that the server offers for it.
        byte[] cameraImage = "V1.0.0.20200701\nnewer camera image\n".getBytes();
        // Built with its version in place, 0x01010300 for 1.1.3.0.
        byte[] pocketImage = gimbalImage(0x01010300);
        byte[] motorImage = gimbalImage(0x02030200);
        // Only the camera offer carries notes, and the later offers are chained onto the same
        // server.
        server.offer(0, "camera.bin", "V1.0.0.20200701", cameraImage, "Sharper video")
                .offer(1, "pocket.bin", "1.1.3.0", pocketImage)
                .offer(2, "motor.bin", "2.3.2.0", motorImage);
        // The camera already runs the bundled versions, so only the server's newer offers can
        // start an upgrade.
        MainActivity activity = connectOnTheAppsOwnFirmware();
        // Created but not started, because the fetch runs from creation against the offers set
        // above.
        Robolectric.buildService(UpgradeFirmService.class, configFetch).create();

        // pocket, motor, camera: each one's version, size and notes, Download, then Continue / Install
        for (int i = 0; i < 3; i++) {
            // The dialogs come one device at a time, and each needs Download followed by the
            // progress dialog's bottom button once that button shows.
            click(UpgradeDialog.class, R.id.btn_download);
            await(() -> shown(FirmDownloadProgressDialog.class).findViewById(R.id.dialog_bottom_btn).isShown());
            shown(FirmDownloadProgressDialog.class).findViewById(R.id.dialog_bottom_btn).performClick();
        }
        // Installing is offered from the device's settings: Firmware upgrade, then Download.
        activity.findViewById(R.id.view_rect_setting).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        // Menu rows exist only after the list has laid them out, so row returns null until then.
        await(() -> row(settings, R.string.firmware_upgrade) != null);
        row(settings, R.string.firmware_upgrade).findViewById(R.id.btn_item).performClick();
        // Robolectric returns no activity results by itself, so this hands the settings screen's
        // result code and data to the main activity, which then shows the download dialog.
        shadowOf(activity).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        click(FirmDownloadDialog.class, R.id.btn_download);

        CameraStandIn.State state = camera.standIn.state;
        awaitInstalled(1, 2, 0);
        assertArrayEquals(body(pocketImage), state.firmware.get(1));
        assertArrayEquals(body(motorImage), state.firmware.get(2));
        assertArrayEquals(cameraImage, state.firmware.get(0));
        // The versions now match the server's offers.
        assertEquals(0x01010300, state.version);
        assertEquals(0x02030200, state.motorVersion);
        assertEquals("V1.0.0.20200701", state.softVersion);
        awaitInstallClosed();
    }

    @Test
    public void aServerWithNothingNewerOffersNoUpgrade() throws Exception {
        // The same versions that the app bundles and the camera already runs.
        server.offer(0, "camera.bin", "V1.0.0.20200601", asset("camera.bin"))
                .offer(1, "pocket.bin", "1.1.2.0", asset("pocket.bin"))
                .offer(2, "motor.bin", "2.3.1.0", asset("motor.bin"));
        MainActivity activity = connectOnTheAppsOwnFirmware();
        Robolectric.buildService(UpgradeFirmService.class, configFetch).create();

        // the config has been read once its text is kept
        await(() -> AppSettings.getInstance(app).getServerFirmInfo() != null);
        // Runs what reading the config queued on the main thread, so any dialog it posted would be
        // shown before the checks below.
        ShadowLooper.idleMainLooper();
        assertNull(shown(UpgradeDialog.class));
        assertFalse(activity.findViewById(R.id.view_red_dot).isShown());
    }

    @Test
    public void aServerWithoutTheConfigEndsTheConfigFetch() throws Exception {
        connectOnTheAppsOwnFirmware();
        // No offers were added, so the server has no config for this fetch.
        UpgradeFirmService fetch = Robolectric.buildService(UpgradeFirmService.class, configFetch).create().get();

        // The service stops itself once the fetch fails.
        await(() -> shadowOf(fetch).isStoppedBySelf());
        assertNull(AppSettings.getInstance(app).getServerFirmInfo());
    }

    /** The camera already runs the firmware that the app ships (res/raw/config). */
    private MainActivity connectOnTheAppsOwnFirmware() throws Exception {
        // The camera's version text, then the pocket and motor versions as ints.
        camera.standIn.state.softVersion = "V1.0.0.20200601";
        camera.standIn.state.version = 0x01010200;
        camera.standIn.state.motorVersion = 0x02030100;
        MainActivity activity = connect();
        // Waits until AppSettings holds a local motor version, so the fetch created afterwards has
        // the camera's versions to compare against.
        await(() -> AppSettings.getInstance(app).getFirmwareVersions().get("local_motor_version") != null);
        return activity;
    }

    /** The app on the camera's Wi-Fi, with the gimbal link that the device tab starts. */
    private MainActivity connect() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi network before the app starts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = camera.connect();
        // The gimbal link service has to be the next recorded start, and it is built and started
        // from that intent.
        Robolectric.buildService(DeviceManageService.class, nextStarted(DeviceManageService.class)).create().startCommand(0, 1);
        return activity;
    }

    private Intent nextStarted(Class<?> service) {
        // Takes the oldest recorded start off the queue, so calls have to come in the order in
        // which the app started the services.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for each device, in the order given, to hold its new image (0 camera, 1 pocket, 2 motor). */
    private void awaitInstalled(int... types) throws InterruptedException {
        // Each type is checked only after the ones before it have arrived, though any of them may
        // arrive before its turn.
        for (int type : types) {
            await(() -> camera.standIn.state.firmware.containsKey(type));
        }
    }

    /** The install dialog closes five seconds after the last install, and the check runs again. */
    private static void awaitInstallClosed() throws InterruptedException {
        await(() -> shown(FirmDownloadProgressDialog.class) == null);
    }

    private static void click(Class<? extends Dialog> type, int viewId) throws InterruptedException {
        // shown returns null until the dialog is on screen, so the wait comes first and the dialog
        // is looked up again afterwards.
        await(() -> shown(type) != null);
        shown(type).findViewById(viewId).performClick();
    }

    private static View row(Activity settings, int title) {
        ViewGroup menu = settings.findViewById(R.id.rv_menu);
        // Only rows that the list has laid out are children, so a title past them gives null.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (settings.getString(title).contentEquals(((TextView) row.findViewById(R.id.tv_menu_title)).getText())) return row;
        }
        return null;
    }

    private byte[] asset(String name) throws Exception {
        // Reads a file from the app's own assets, the firmware it ships.
        return app.getAssets().open(name).readAllBytes();
    }

    /** A pocket or motor image: a 64-byte header, then the version (little-endian) and 300 bytes. */
    private static byte[] gimbalImage(int version) {
        // 64 + 4 + 300 = 368 bytes.
        ByteBuffer image = ByteBuffer.allocate(64 + 4 + 300).order(ByteOrder.LITTLE_ENDIAN);
        image.position(64);
        // Little-endian, so 0x01010300 is stored as 03 01 01 at bytes 64 to 67 after a low 00
        // byte, and bytes 68 to 367 then get the low byte of their own position.
        image.putInt(version);
        while (image.hasRemaining()) image.put((byte) image.position());
        return image.array();
    }

    /** What the app sends of a pocket or motor image: all but its 64-byte header. */
    private static byte[] body(byte[] image) {
        // For a 368-byte image from gimbalImage this gives 304 bytes, the version followed by the
        // 300 filler bytes.
        return Arrays.copyOfRange(image, 64, image.length);
    }
}
