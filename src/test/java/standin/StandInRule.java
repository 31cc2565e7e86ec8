package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.MainActivityTest;

import app.util.AppSettings;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The camera stand-in, up on the address the app is set to for the length of one test. */
public class StandInRule extends ExternalResource {

    public CameraStandIn standIn;

    @Override
    protected void before() throws Throwable {
        standIn = new CameraStandIn(System.getProperty("gimbal.address"), 80).start();
    }

    @Override
    protected void after() {
        standIn.stop();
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
        // The phone's address, which it registers and the camera pushes to: this run's loopback.
        shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("gimbal.address")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        MainActivity activity = (MainActivity) MainActivityTest.launch();
        await(() -> activity.findViewById(R.id.cl_connected_layout).isShown()
                && ((TextView) activity.findViewById(R.id.tv_sdcard_capability)).length() > 0);
        return activity;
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
