/*
 * Opens settings pages through MainActivityTest.launch and real clicks. It checks the Language
 * page's list, the saving of a chosen language with the app's restart and Chinese labels after it,
 * and the About page's version text. Every test ends the app process afterwards.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.LanguageActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.activity.MainActivityTest;
import com.alnovel.android.pocketpro.activity.VersionActivity;

import app.util.AppSettings;
import standin.StandInRule;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings tab's Language and About pages, opened as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Ends the app's screens and threads, which Robolectric would keep for the next test. */
    @After
    public void endApp() {
        StandInRule.endAppProcess();
    }

    /**
     * Clicks the radio_effects tab, then the given row, checks that the started intent names the
     * expected page, and builds that page through its full setup.
     */
    private static <T extends Activity> T open(int rowId, Class<T> page) throws Exception {
        MainActivity main = (MainActivity) MainActivityTest.launch();
        main.findViewById(R.id.radio_effects).performClick();
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.center_title)).getText().toString();
    }

    @Test
    public void languagePageListsTheShippedLanguagesAndAChoiceIsSavedAndRestartsTheApp() throws Exception {
        LanguageActivity page = open(R.id.ll_language, LanguageActivity.class);
        assertEquals("Language", title(page));
        RecyclerView list = page.findViewById(R.id.rl_language_view);
        List<String> names = new ArrayList<>();
        // Only laid-out rows are counted, so both entries must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title_view)).getText().toString());
        }
        // Order matters: en comes first and zh second, and the zh row is child 1 below.
        assertEquals(Arrays.asList("en", "zh"), names);

        // Choosing ends the process; the host's JVM is kept by refusing that exit.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Permits every other check, including the later restore of the previous manager in
            // finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // A tap on the zh row's box, which leaves the tap to its row.
        View chinese = list.getChildAt(1);
        try {
            // The exit that the choice triggers surfaces here as the SecurityException and is
            // swallowed; finally restores the previous manager either way.
            StandInRule.tap(chinese, chinese.findViewById(R.id.cb_check));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // The exit throws, so the choice must have been saved before it for this read to pass.
        assertEquals("zh", AppSettings.getInstance(page).getLanguage());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly these two flags, so the restart begins a fresh task in place of the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // After the restart the screens read in the chosen language.
        ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, restart).setup();
        // Added to the list that launch fills, so it is handled along with the other launched
        // activities.
        MainActivityTest.launched.add(restarted);
        // The radio_video tab now carries its Chinese label.
        assertEquals("设备", ((TextView) restarted.get().findViewById(R.id.radio_video)).getText().toString());
    }

    @Test
    public void aboutPageShowsTheAppVersion() throws Exception {
        VersionActivity page = open(R.id.ll_about, VersionActivity.class);
        assertEquals("About", title(page));
        String version = ((TextView) page.findViewById(R.id.tv_version_number)).getText().toString();
        // Two or more dot-separated numbers: 1.2.3 passes, while 1 and v1.2 fail; the failure
        // message is the text itself.
        assertTrue(version, version.matches("\\d+(\\.\\d+)+"));
    }
}
