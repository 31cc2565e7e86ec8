/*
 * Starts the app from its manifest launcher entry under Robolectric and checks the main screen's
 * first tab, its three tab buttons and the user agreement shown on first use. launch() finds and
 * builds the launcher activity and records each controller in the static launched list, which
 * PhoneAlbumTest also reads. The agreement test launches twice within one test and expects the
 * first-use flag cleared by the first launch to still be cleared at the second.
 */
package com.alnovel.android.pocketpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.UserAgreementDialog;
import app.util.AppSettings;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The screens that launch() started, which StandInRule.endAppProcess ends. */
    public static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /** Starts the manifest's launcher activity, as the phone's launcher would. */
    public static Activity launch() throws Exception {
        // Asks for the MAIN/LAUNCHER entry within this app's package, so the test follows whatever
        // the manifest declares instead of naming a screen class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no launcher activity is declared, and the next line
        // then throws NullPointerException; setting the class name makes the intent explicit for
        // the built activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Loads the resolved class by name; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the screen through create, start, postCreate, resume and visible, so its
        // views exist and are attached before any assertion.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, intent).setup();
        launched.add(screen);
        // Runs what the screen posted to the main thread while starting, so the caller inspects it
        // after that work has run.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Ends the app's screens and threads, which Robolectric would keep for the next test. */
    @After
    public void endApp() {
        StandInRule.endAppProcess();
    }

    @Test
    public void startsOnTheDeviceTab() throws Exception {
        MainActivity activity = (MainActivity) launch();
        // Page 0 is expected at start, with the connect button on screen.
        assertEquals(0, activity.viewPager.getCurrentItem());
        View connect = activity.findViewById(R.id.bt_connect);
        assertNotNull(connect);
        assertTrue(connect.isShown());
    }

    @Test
    public void tabsSwitchPages() throws Exception {
        MainActivity activity = (MainActivity) launch();
        // Expected mapping: radio_music to page 1, radio_effects to page 2 and radio_video back to
        // page 0, so the last click also checks moving backwards.
        activity.findViewById(R.id.radio_music).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.radio_effects).performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.findViewById(R.id.radio_video).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void agreementShowsOnFirstUseOnlyUntilAccepted() throws Exception {
        launch();
        Dialog dialog = agreementDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(((TextView) dialog.findViewById(R.id.tv_content_view)).getText().toString().isEmpty());
        // The right button must both dismiss the dialog and clear the first-use flag kept by
        // AppSettings.
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppSettings.getInstance(RuntimeEnvironment.getApplication()).isFirstUse());

        // Clears Robolectric's record of shown dialogs; without it agreementDialog would still
        // find the first launch's dialog and the null check would fail.
        ShadowDialog.reset();
        launch();
        assertNull(agreementDialog());
    }

    /**
     * Returns the first UserAgreementDialog among the dialogs Robolectric recorded as shown since
     * the last reset, or null if there is none.
     */
    private static Dialog agreementDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UserAgreementDialog) return dialog;
        }
        return null;
    }
}
