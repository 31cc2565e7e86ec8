/*
 * Drives MainActivity's device tab with the phone on the camera's Wi-Fi, set up by the rule's
 * connect. The tests check the SD space figure and the buttons of the connected panel, the
 * connected notice across a drop and a rejoin of the Wi-Fi, a confirmed settings reset, and the
 * tab after the activity is recreated. Wi-Fi changes are made by switching the shadow
 * WifiManager's connection info and then broadcasting a network-state change. notice() and
 * assertStarts read what Robolectric recorded, namely the shown dialogs and the started activity
 * intents.
 */
package com.alnovel.android.pocketpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.MainActivityTest;
import com.alnovel.android.pocketpro.activity.SettingActivity;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;

import app.dialog.DoubleButtonDialog;
import standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

/** The device tab of a phone that has joined the camera's Wi-Fi, with the camera stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    @Rule
    public final StandInRule camera = new StandInRule();

    @Test
    public void connectedPanelShowsSdSpaceAndOpensCameraAlbumAndSettings() throws Exception {
        camera.standIn.state.sdTotalMb = 4000;
        camera.standIn.state.sdUsedMb = 1000;
        MainActivity activity = camera.connect();
        // The label is in gigabytes at 1024 MB each, to one decimal: 2800 / 1024 is about 2.73, so
        // the label reads 2.7G.
        TextView space = activity.findViewById(R.id.tv_sdcard_capability);
        // Free space: total less used less a 5% reserve, 2800 MB.
        await(() -> "2.7G".contentEquals(space.getText()));

        // Each assertStarts takes the intent it checks off the queue, so the three calls run in
        // sequence without seeing each other's starts.
        assertStarts(activity, R.id.view_rect_cloud_album, DeviceAlbumActivity.class);
        assertStarts(activity, R.id.view_rect_setting, SettingActivity.class);
        assertStarts(activity, R.id.view_rect_enter_camera, PreviewActivity.class);
    }

    @Test
    public void connectedNoticeStaysUntilOkEachTimeThePhoneJoinsTheCamerasWifi() throws Exception {
        MainActivity activity = camera.connect();
        View panel = activity.findViewById(R.id.cl_connected_layout);
        // The panel's slide-in closes the tab's dialogs; the notice is on screen after it.
        await(() -> panel.isShown() && notice() != null);
        // After OK the loop below checks that the notice does not come back while status messages
        // keep arriving.
        notice().findViewById(R.id.dialog_button).performClick();
        // Status messages go on every fraction of a second while connected.
        for (int i = 0; i < 20; i++) {
            // Each round moves the looper clock on by 100 ms and gives the app's threads 100 ms of
            // real time, about two seconds of each in all.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertNull(notice());
        assertTrue(panel.isShown());

        // The phone leaves the camera's Wi-Fi, then joins it again.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Kept so that the camera's network can be restored after the drop.
        WifiInfo camerasWifi = wifi.getConnectionInfo();
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HOME");
        shadowOf(wifi).setConnectionInfo(home);
        // The connection info is switched before the broadcast, so the phone is already on HOME
        // when the broadcast arrives.
        networkState(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
        await(() -> !panel.isShown());
        // With the Wi-Fi-lost notice answered, nothing holds the connected notice back.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        shadowOf(wifi).setConnectionInfo(camerasWifi);
        networkState(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
        // A busy UI thread: the notice shows from queued status messages, then the panel slides in.
        ShadowLooper.idleMainLooper();
        // Real time passes here without the looper running, so status messages from the app's
        // threads queue up until the wait below runs them.
        Thread.sleep(3000);
        await(() -> panel.isShown() && notice() != null);
    }

    @Test
    public void resetConfirmedPutsTheCamerasSettingsBackAndLeavesTheSettings() throws Exception {
        // A value other than the one expected after the reset, so the reset has something to
        // change.
        camera.standIn.state.values.put("System/Auto PowerOff", "3min");
        MainActivity activity = camera.connect();
        activity.findViewById(R.id.view_rect_setting).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btn_reset_setting).performClick();
        // The reset asks for confirmation in a two-button dialog, and the right button confirms
        // it.
        StandInRule.shown(DoubleButtonDialog.class).findViewById(R.id.dialog_right_btn).performClick();
        await(settings::isFinishing);
        // After the reset, both the setting and the card state are values the camera itself set.
        assertEquals("OFF", camera.standIn.state.value("System", "Auto PowerOff"));
        assertEquals("SDOK", camera.standIn.state.sdState);
    }

    @Test
    public void deviceTabComesBackWhenTheScreenTurns() throws Exception {
        camera.connect();
        // connect launched the app through MainActivityTest.launch, and the rule empties this list
        // before each test, so the first entry is that launch's controller.
        ActivityController<? extends Activity> screen = MainActivityTest.launched.get(0);
        // A turn of the phone: the system builds the screen and its tabs anew.
        screen.recreate();
        // recreate replaces the activity, so the new instance is read from the controller.
        MainActivity activity = (MainActivity) screen.get();
        await(() -> activity.findViewById(R.id.cl_connected_layout).isShown());
    }

    /** The "Device has been connected" notice on screen, or null. */
    private static Dialog notice() {
        // The notice is matched by its text, because other dialogs of the tab use the same
        // dialog_content view.
        String text = RuntimeEnvironment.getApplication().getString(R.string.device_has_been_connected);
        // getShownDialogs also lists dialogs that were shown and later dismissed, which is why
        // isShowing is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.findViewById(R.id.dialog_content);
            if (dialog.isShowing() && content != null && text.contentEquals(content.getText())) return dialog;
        }
        return null;
    }

    /** The system's broadcast of the phone's Wi-Fi network state. */
    private static void networkState(NetworkInfo.State state, NetworkInfo.DetailedState detail) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // Sent to each receiver the app registered for this action, as the system would send it on
        // a network change.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private static void assertStarts(Activity activity, int viewId, Class<?> started) throws Exception {
        activity.findViewById(viewId).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compared by class name, since the recorded intent names its component.
        assertEquals(started.getName(), intent.getComponent().getClassName());
    }
}
