/*
 * Writes sample JPEG and MP4 files into AlbumFragment.DCIM_PATH, opens the main screen's phone
 * album tab and checks what the app shows and does with them. The checks cover the info dialog's
 * values, deleting through the preview, a preview removed while its paging work is still pending,
 * and the list after the screen is rebuilt. Each test writes its files and reaches MainActivity
 * through the rule's connect() or MainActivityTest.launch(). It then waits for the page's
 * timeBeans to fill before looking up cells with CameraAlbumTest's item helper. No test assumes
 * the list is ready at once; list and disk checks go through await.
 */
package com.alnovel.android.pocketpro.activity;

import static com.alnovel.android.pocketpro.activity.CameraAlbumTest.item;
import static com.alnovel.android.pocketpro.activity.CameraAlbumTest.names;
import static com.alnovel.android.pocketpro.activity.CameraAlbumTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.AlbumPreviewActivity;

import app.album.preview.AlbumFragment;
import app.album.preview.AlbumPreviewFragment;
import app.fragment.DeviceAlbumFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInRule;

/** The phone album, the main screen's second tab, over the files in the phone's DCIM folder. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own rule; its connect()
     * returns the main screen most tests here drive.
     */
    @Rule
    public final StandInRule camera = new StandInRule();

    @Test
    public void videoInfoShowsTheMp4sOwnValues() throws Exception {
        // The expected resolution, duration and date strings are those held in the video.mp4
        // sample, read through the preview's info dialog.
        Dialog info = info("NORM0001.MP4", "video.mp4");
        assertEquals("320*240", ((TextView) info.findViewById(R.id.tv_resolution)).getText().toString());
        assertEquals("00:00:02", ((TextView) info.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("2024-05-01", ((TextView) info.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void photoInfoShowsTheJpegsResolutionAndRatio() throws Exception {
        Dialog info = info("SING0001.JPG", "photo.jpg");
        // 320 by 240 reduces by their common factor 80 to 4 by 3, the ratio expected beside the
        // resolution.
        assertEquals("320*240", ((TextView) info.findViewById(R.id.tv_resolution)).getText().toString());
        assertEquals("4:3", ((TextView) info.findViewById(R.id.tv_ratio)).getText().toString());
    }

    @Test
    public void fileDeletedFromThePreviewIsGoneFromDiskAndList() throws Exception {
        File photo = putPhoneFile("SING0001.JPG", "photo.jpg");
        // As the app's downloader does, ask the media scanner to index the file.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
        // The scan request is sent before the app connects, so the file is known when the album
        // first loads.
        MainActivity main = camera.connect();
        AlbumFragment page = phoneAlbum(main);
        await(() -> !page.timeBeans.isEmpty());
        item(page, "SING0001.JPG").performClick();
        AlbumPreviewActivity preview = started(main, AlbumPreviewActivity.class);
        // In AlbumPreviewActivity the bottom-end button opens a confirmation dialog, and its right
        // button confirms the delete.
        preview.findViewById(R.id.iv_bottom_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();

        // Both must hold together: the file gone from disk and the preview closing.
        await(() -> !photo.exists() && preview.isFinishing());
        // Reloaded: the app started again shows the phone album empty.
        AlbumFragment reloaded = phoneAlbum((MainActivity) MainActivityTest.launch());
        // noFileGroup turning visible marks the empty state of the newly launched screen; names
        // then confirms no cell remains.
        await(() -> reloaded.noFileGroup.getVisibility() == View.VISIBLE);
        assertEquals("[]", names(reloaded));
    }

    @Test
    public void previewGoneRightAfterItOpensLeavesNoLayoutStepBehind() throws Exception {
        putPhoneFile("SING0001.JPG", "photo.jpg");
        MainActivity main = camera.connect();
        AlbumFragment page = phoneAlbum(main);
        await(() -> !page.timeBeans.isEmpty());
        item(page, "SING0001.JPG").performClick();
        // The preview is built by hand from the intent the album asked to start, so the test holds
        // its controller and its fragment manager.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<AlbumPreviewActivity> preview =
                Robolectric.buildActivity(AlbumPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FragmentManager fragments = preview.get().getSupportFragmentManager();
        // The fragment in R.id.clParent is the one showing the tapped file.
        AlbumPreviewFragment shown = (AlbumPreviewFragment) fragments.findFragmentById(R.id.clParent);
        // Paging places the bottom buttons from the background; the preview goes before that runs.
        shown.onScrolled(0);
        // The pause gives the background placement work time to run and hand its step to the main
        // thread before the fragment goes.
        Thread.sleep(500);
        // commitNow removes the fragment at once, while that step still waits on the main looper.
        fragments.beginTransaction().remove(shown).commitNow();
        // Runs the waiting step after removal; an exception from it fails the test, and a null
        // getActivity() confirms the fragment has left the screen.
        ShadowLooper.idleMainLooper();
        assertNull(shown.getActivity());
    }

    @Test
    public void phoneAlbumStillListsItsFilesAfterTheScreenIsTurned() throws Exception {
        putPhoneFile("SING0001.JPG", "photo.jpg");
        MainActivityTest.launch();
        // Turning the phone makes the system build the screen and its fragments anew.
        ActivityController<? extends Activity> screen = MainActivityTest.launched.get(MainActivityTest.launched.size() - 1);
        screen.recreate();
        MainActivity main = (MainActivity) screen.get();
        main.findViewById(R.id.radio_music).performClick();
        // Looks the page up in the fragment managers, which hold the fragments present after
        // recreation, instead of reading the allPage field that phoneAlbum returns.
        AlbumFragment page = shownAllPage(main);
        await(() -> !page.timeBeans.isEmpty());
        // Its cell is on screen.
        item(page, "SING0001.JPG");
    }

    /** Opens the file's preview from the phone album, then its info, once its resolution is read. */
    private Dialog info(String name, String sample) throws Exception {
        putPhoneFile(name, sample);
        MainActivity main = camera.connect();
        AlbumFragment page = phoneAlbum(main);
        await(() -> !page.timeBeans.isEmpty());
        item(page, name).performClick();
        // started returns the AlbumPreviewActivity that main asked to start; iv_info there opens
        // the dialog taken next as the latest one.
        started(main, AlbumPreviewActivity.class).findViewById(R.id.iv_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        TextView resolution = info.findViewById(R.id.tv_resolution);
        await(() -> resolution.length() > 0);
        return info;
    }

    private static File putPhoneFile(String name, String sample) throws Exception {
        // Files go straight into the folder the phone album reads; mkdirs creates it when missing,
        // and Files.write replaces any file left under the same name.
        File file = new File(AlbumFragment.DCIM_PATH, name);
        file.getParentFile().mkdirs();
        // The name decides what the album lists and the sample decides the bytes, so the two are
        // given separately.
        Files.write(file.toPath(), StandInRule.sample(sample));
        return file;
    }

    /** The All page that the phone album tab shows. */
    private static AlbumFragment shownAllPage(MainActivity main) {
        // Walks the main screen's top-level fragments to the DeviceAlbumFragment, then its child
        // pages, and returns the first AlbumFragment of type ALL; when none is found the test
        // stops with an AssertionError.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof DeviceAlbumFragment)) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof AlbumFragment && ((AlbumFragment) page).albumType == AlbumFragment.AlbumType.ALL) return (AlbumFragment) page;
            }
        }
        throw new AssertionError("no phone album");
    }

    /** Taps the phone album tab: its All page. */
    static AlbumFragment phoneAlbum(MainActivity main) {
        // Tapping radio_music first moves the pager to page 1, the phone album tab, before its
        // fragment's allPage field is read.
        main.findViewById(R.id.radio_music).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceAlbumFragment) return ((DeviceAlbumFragment) fragment).allPage;
        }
        throw new AssertionError("no phone album");
    }
}
