package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.MainActivityTest;

import app.album.preview.AlbumFragment;
import app.data.DatabaseHelper;
import app.device.HeartbeatManager;
import app.device.SocketClient;
import app.download.net.DownloadManager2;
import app.file.list.FileListManager;
import app.polling.PollingThread;
import app.util.AppSettings;
import com.aldafen.protocol.device.DeviceManageService;
import com.alnovel.android.pocketpro.utils.updateVersion.UpgradeManager;
import app.database.UpgradeFirmDao;
import device.control.ProtocolCommander;
import device.control.ProtocolService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The camera stand-in, up on the address the app is set to for the length of one test. */
public class StandInRule extends ExternalResource {

    public CameraStandIn standIn;

    @Override
    protected void before() throws Throwable {
        endAppProcess();
        standIn = new CameraStandIn(System.getProperty("gimbal.address"), 80).start();
        // The phone's storage is new for each test, but the app keeps the DCIM paths it read first:
        // the phone keeps that storage, emptied.
        ShadowEnvironment.setExternalStorageDirectory(new File(AlbumFragment.DCIM_PATH).getParentFile().toPath());
        for (String dir : new String[]{AlbumFragment.DCIM_PATH, DownloadManager2.SAVE_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
        // The host's part: Robolectric has no MediaStore provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    protected void after() {
        try {
            endAppProcess();
        } finally {
            standIn.stop();
        }
    }

    /**
     * Ends what a phone ends with the app's process and Robolectric keeps from one test to the
     * next: the screens that MainActivityTest.launch started, the app's threads, its gimbal link
     * and its singletons. Before each test, and after it while its camera is still up, so that
     * nothing of one test reaches the screens of the next.
     */
    public static void endAppProcess() {
        for (ActivityController<? extends Activity> screen : MainActivityTest.launched) {
            screen.pause().stop().destroy();
        }
        MainActivityTest.launched.clear();
        for (PollingThread poller = PollingThread.instance; poller != null && poller.isAlive(); ) {
            poller.interrupt();
            try {
                poller.join(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        PollingThread.instance = null;
        PollingThread.paused = false;
        // The gimbal link: no reconnecting, heartbeat or pending request of this test goes on.
        DeviceManageService link = DeviceManageService.instance;
        if (link != null) {
            link.socketClient.setReporter(new SocketClient.StatusReporter());
            if (link.reconnectTimer != null) link.reconnectTimer.cancel();
            link.disconnect();
        }
        if (ProtocolService.instance != null) ProtocolService.instance.timer.cancel();
        if (HeartbeatManager.instance != null) HeartbeatManager.instance.halt();
        DeviceManageService.instance = null;
        ProtocolService.instance = null;
        HeartbeatManager.instance = null;
        ProtocolCommander.versionInfo = null;
        FileListManager.listener = null;
        FileListManager.clearAll();
        DownloadManager2.instance = null;
        // Singletons that hold the test's application, its settings and its database.
        UpgradeManager.mInstance = null;
        UpgradeFirmDao.instance = null;
        DatabaseHelper.instance = null;
        DatabaseHelper.tableClasses.clear();
        AppSettings.instance = null;
    }

    /**
     * As a user who has accepted the agreement and joined the camera's Wi-Fi: starts the app from
     * its launcher and waits until the device tab shows the connected panel with the SD space.
     */
    public MainActivity connect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).markFirstUseDone();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(standIn.state.wifiSsid);
        // The camera's access point, under which the app records a stitched panorama.
        shadowOf(info).setBSSID("02:00:00:00:00:10");
        // The phone's address, which it registers and the camera pushes to: this run's loopback.
        shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("gimbal.address")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        MainActivity activity = (MainActivity) MainActivityTest.launch();
        await(() -> activity.findViewById(R.id.cl_connected_layout).isShown()
                && ((TextView) activity.findViewById(R.id.tv_sdcard_capability)).length() > 0);
        return activity;
    }

    /**
     * Puts a file on the stand-in's card, taken at create ("yyyy/MM/dd HH:mm:ss"): a copy of the
     * small sample video (320x240, 25 fps, 2 s) for a path ending ".MP4", else of the sample photo.
     */
    public CameraStandIn.CardFile putFile(String path, String create) throws IOException {
        CameraStandIn.CardFile file = new CameraStandIn.CardFile();
        boolean video = path.endsWith(".MP4");
        file.path = path;
        file.create = create;
        file.bytes = sample(video ? "video.mp4" : "photo.jpg");
        file.seconds = video ? 2 : 0;
        file.fps = video ? 25 : 0;
        file.width = 320;
        file.height = 240;
        standIn.state.files.add(file);
        return file;
    }

    /** The bytes of a sample file in the test resources' card folder. */
    public static byte[] sample(String name) throws IOException {
        try (InputStream in = StandInRule.class.getResourceAsStream("/card/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The dialog of the type that is on screen, if any. */
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) return type.cast(dialog);
        }
        return null;
    }

    /**
     * A finger's tap at the centre of a child of the group, as the group receives it, once what is
     * shown is laid out.
     */
    public static void tap(View group, View child) {
        shadowOf(Looper.getMainLooper()).idle();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        touch(group, MotionEvent.ACTION_DOWN, x, y);
        touch(group, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event at (x, y) in the view's own coordinates. */
    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
