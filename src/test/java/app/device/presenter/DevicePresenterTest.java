/*
 * Starts a DevicePresenter the way the device screen does, then runs the DeviceManageService it
 * asks for, and checks the TCP link to the CameraStandIn. Heartbeats must arrive, firmware
 * versions must be read, and stopping the CameraStandIn must show as a disconnect.
 */
package app.device.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.app.Activity;
import android.content.Intent;

import app.pocket.android.core.presenter.view.DeviceView;
import com.aldafen.protocol.device.DeviceManageService;
import standin.StandInRule;

import java.lang.reflect.Proxy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gimbal link over TCP, started as the device screen starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePresenterTest {

    @Rule
    public final StandInRule camera = new StandInRule();

    /** As the device screen does: onStart registers, then connecting calls initialize. */
    private DevicePresenter startSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A proxy view that accepts every call and returns null, so the presenter can run without
        // a screen.
        DeviceView view = (DeviceView) Proxy.newProxyInstance(DeviceView.class.getClassLoader(),
                new Class<?>[]{DeviceView.class}, (proxy, method, args) -> null);
        DevicePresenter presenter = new DevicePresenter(activity, view);
        presenter.onStart();
        await(() -> presenter.deviceConnected);
        // initialize runs only after deviceConnected is seen to be true, matching the order the
        // screen uses.
        presenter.initialize();
        shadowOf(activity).getNextStartedService(); // UpgradeFirmService, started with the app
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DeviceManageService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds the service
        // from the recorded intent and delivers the start command itself.
        Robolectric.buildService(DeviceManageService.class, started).create().startCommand(0, 1);
        await(() -> DeviceManageService.getInstance().isConnected());
        return presenter;
    }

    @Test
    public void gimbalLinkConnectsHeartbeatsAndReadsVersions() throws Exception {
        DevicePresenter presenter = startSession();
        int beats = camera.standIn.gimbal().heartbeats;
        // Counts from a snapshot, so two new heartbeats must arrive after the session is up.
        await(() -> camera.standIn.gimbal().heartbeats >= beats + 2);
        await(() -> presenter.localMotorVersion != null);
        // Versions are shown as eight upper-case hex digits, so 0x1A2B becomes 00001A2B.
        assertEquals(String.format("%08X", camera.standIn.state.version), presenter.localPocketVersion);
        assertEquals(String.format("%08X", camera.standIn.state.motorVersion), presenter.localMotorVersion);
    }

    @Test
    public void standInGoneIsReportedAsDisconnected() throws Exception {
        startSession();
        camera.standIn.stop();
        await(() -> !DeviceManageService.getInstance().isConnected());
    }

}
