package com.alnovel.android.pocketpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.MainActivityTest;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;
import com.alnovel.android.pocketpro.activity.SettingActivity;

import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import app.util.AppSettings;
import standin.CameraStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device tab of a phone that has joined the camera's Wi-Fi, with the camera stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private CameraStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new CameraStandIn(System.getProperty("gimbal.address"), 80).start();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * As a user who has accepted the agreement and joined the camera's Wi-Fi: starts the app from
     * its launcher and waits until the device tab shows the connected panel with the SD space.
     */
    public static MainActivity connect(CameraStandIn standIn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).markFirstUseDone();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(standIn.state.wifiSsid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        MainActivity activity = (MainActivity) MainActivityTest.launch();
        await(() -> activity.findViewById(R.id.cl_connected_layout).isShown()
                && ((TextView) activity.findViewById(R.id.tv_sdcard_capability)).length() > 0);
        return activity;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void connectedPanelShowsSdSpaceAndOpensCameraAlbumAndSettings() throws Exception {
        standIn.state.sdTotalMb = 4000;
        standIn.state.sdUsedMb = 1000;
        MainActivity activity = connect(standIn);
        TextView space = activity.findViewById(R.id.tv_sdcard_capability);
        // Free space: total less used less a 5% reserve, 2800 MB.
        await(() -> "2.7G".contentEquals(space.getText()));

        assertStarts(activity, R.id.view_rect_cloud_album, DeviceAlbumActivity.class);
        assertStarts(activity, R.id.view_rect_setting, SettingActivity.class);
        assertStarts(activity, R.id.view_rect_enter_camera, PreviewActivity.class);
    }

    private static void assertStarts(Activity activity, int viewId, Class<?> started) throws Exception {
        View view = activity.findViewById(viewId);
        view.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
    }
}
