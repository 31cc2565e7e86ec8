package com.alnovel.android.pocketpro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.SettingActivity;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;

import standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TextView space = activity.findViewById(R.id.tv_sdcard_capability);
        // Free space: total less used less a 5% reserve, 2800 MB.
        await(() -> "2.7G".contentEquals(space.getText()));

        assertStarts(activity, R.id.view_rect_cloud_album, DeviceAlbumActivity.class);
        assertStarts(activity, R.id.view_rect_setting, SettingActivity.class);
        assertStarts(activity, R.id.view_rect_enter_camera, PreviewActivity.class);
    }

    private static void assertStarts(Activity activity, int viewId, Class<?> started) throws Exception {
        activity.findViewById(viewId).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
    }
}
