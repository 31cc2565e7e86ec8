/*
 * Tests the camera album end to end. openAlbum connects the app to the CameraStandIn, opens
 * DeviceAlbumActivity from the device tab and waits for its All, Photo and Video pages. The
 * helpers below locate cells by file name and build activities from the intents that the screen
 * under test started. Tests put files on the card, act by clicks, then wait on the card's state,
 * the pages' day groups or files saved under DownloadManager2.SAVE_DIR. Some tests slow the card's
 * read rate so that a transfer is still running when the next step acts.
 */
package com.alnovel.android.pocketpro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.AlbumPreviewActivity;
import com.alnovel.android.pocketpro.album.TimeBean;

import app.album.preview.AlbumDelegate;
import app.album.preview.AlbumFragment;
import app.album.preview.AlbumItemView;
import app.download.net.DownloadManager2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.CameraStandIn;
import standin.StandInRule;

/** The camera's album, opened from the device tab, over the files on the stand-in's card. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {

    @Rule
    public final StandInRule camera = new StandInRule();

    /**
     * Kept across openAlbum calls within a test, so a second open reuses the connected main
     * screen.
     */
    private MainActivity main;

    @Test
    public void listsTheCardByDayUnderAllPhotoAndVideo() throws Exception {
        camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/NORM0002.MP4", "2024/05/01 10:00:00");
        camera.putFile("sd/DCIM/SING0003.JPG", "2024/05/02 08:00:00");
        camera.putFile("sd/DCIM/NORM0004.MP4", "2024/05/02 11:00:00");
        DeviceAlbumActivity album = openAlbum();
        // Pages in pager order: All, Photo, Video; days newest first, each newest first.
        assertEquals("[[NORM0004.MP4, SING0003.JPG], [NORM0002.MP4, SING0001.JPG]]", names(album.pages.get(0)));
        // The Photo page keeps only the JPG files and the Video page only the MP4 files, still
        // grouped by day.
        assertEquals("[[SING0003.JPG], [SING0001.JPG]]", names(album.pages.get(1)));
        assertEquals("[[NORM0004.MP4], [NORM0002.MP4]]", names(album.pages.get(2)));
    }

    @Test
    public void twoSelectedFilesAreDeletedFromTheCameraAndTheList() throws Exception {
        camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/NORM0002.MP4", "2024/05/01 10:00:00");
        camera.putFile("sd/DCIM/SING0003.JPG", "2024/05/02 08:00:00");
        DeviceAlbumActivity album = openAlbum();
        // right_img_2 comes before the cell clicks, which then select the files rather than open
        // them.
        album.findViewById(R.id.right_img_2).performClick();
        item(album.pages.get(0), "SING0001.JPG").performClick();
        item(album.pages.get(0), "SING0003.JPG").performClick();
        album.findViewById(R.id.iv_delete).performClick();
        // The right button of the confirmation dialog that the delete button shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();

        // Waits on both sides: one file left on the card, and the Photo page emptied of its two
        // photos.
        await(() -> camera.standIn.state.files.size() == 1 && names(album.pages.get(1)).equals("[]"));
        assertEquals("sd/DCIM/NORM0002.MP4", camera.standIn.state.files.get(0).path);
        // The All page keeps the video in its day.
        assertEquals("[[NORM0002.MP4]]", names(album.pages.get(0)));
    }

    @Test
    public void photoDownloadedFromThePreviewLandsOnThePhone() throws Exception {
        CameraStandIn.CardFile photo = camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        DeviceAlbumActivity album = openAlbum();
        item(album.pages.get(0), "SING0001.JPG").performClick();
        // A cell click outside selection opens the preview for that file.
        AlbumPreviewActivity preview = started(album, AlbumPreviewActivity.class);
        preview.findViewById(R.id.iv_bottom_start).performClick();

        // Saved with a lower-case extension: SING0001.JPG on the card becomes SING0001.jpg.
        File saved = new File(DownloadManager2.SAVE_DIR, "SING0001.jpg");
        // Waits for the full length before comparing contents, since the file grows during the
        // transfer.
        await(() -> saved.length() == photo.bytes.length);
        assertArrayEquals(photo.bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void previewLeftWhileItsDownloadRunsStillGetsTheFile() throws Exception {
        CameraStandIn.CardFile photo = camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        // Half the file per second makes the transfer last about two seconds, long enough to leave
        // the preview while it runs.
        camera.standIn.state.cardBytesPerSecond = photo.bytes.length / 2;
        DeviceAlbumActivity album = openAlbum();
        item(album.pages.get(0), "SING0001.JPG").performClick();
        ActivityController<AlbumPreviewActivity> preview = startedScreen(album, AlbumPreviewActivity.class);
        preview.get().findViewById(R.id.iv_bottom_start).performClick();
        // Ends the preview's lifecycle with its download still going.
        preview.pause().stop().destroy();

        File saved = new File(DownloadManager2.SAVE_DIR, "SING0001.jpg");
        // The download's end is reported on the UI thread, to the callback that the preview set.
        await(() -> saved.length() == photo.bytes.length && DownloadManager2.getInstance(album).currentBean == null);
        assertArrayEquals(photo.bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadCenterPausesAndResumesToTheFullFile() throws Exception {
        CameraStandIn.CardFile video = camera.putFile("sd/DCIM/NORM0001.MP4", "2024/05/01 09:00:00");
        camera.standIn.state.cardBytesPerSecond = video.bytes.length / 2;
        DownloadCenterActivity center = downloadCenter("NORM0001.MP4");
        File saved = new File(DownloadManager2.SAVE_DIR, "NORM0001.mp4");
        // Some bytes written means the transfer is under way before the pause.
        await(() -> saved.length() > 0);
        View toggle = center.findViewById(R.id.img_file_preview);
        // The same view toggles pause and resume.
        toggle.performClick();
        // No active tasks means the toggle has paused the transfer.
        await(() -> DownloadManager2.getInstance(center).activeTasks.isEmpty());
        long paused = saved.length();
        // Paused short of the full size, so the second click has real work left.
        assertTrue(paused < video.bytes.length);

        toggle.performClick();
        await(() -> saved.length() == video.bytes.length);
        assertArrayEquals(video.bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadCenterStartsATappedWaitingFileThenFinishesTheOther() throws Exception {
        CameraStandIn.CardFile video = camera.putFile("sd/DCIM/NORM0001.MP4", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/NORM0002.MP4", "2024/05/01 10:00:00");
        // Half a file per second, so one download is still running when the waiting row is tapped.
        camera.standIn.state.cardBytesPerSecond = video.bytes.length / 2;
        DownloadCenterActivity center = downloadCenter("NORM0001.MP4", "NORM0002.MP4");
        File one = new File(DownloadManager2.SAVE_DIR, "NORM0001.mp4");
        File two = new File(DownloadManager2.SAVE_DIR, "NORM0002.mp4");
        await(() -> one.length() > 0 || two.length() > 0);
        // The row of the file that waits, tapped while the other downloads.
        int waiting = center.downloads.get(0).getDownloadStatue() == 0 ? 0 : 1;
        center.fileList.findViewHolderForAdapterPosition(waiting).itemView.findViewById(R.id.img_file_preview).performClick();

        // Both files end with the same bytes, as the card holds the same content for both videos.
        await(() -> one.length() == video.bytes.length && two.length() == video.bytes.length);
        assertArrayEquals(video.bytes, Files.readAllBytes(one.toPath()));
        assertArrayEquals(video.bytes, Files.readAllBytes(two.toPath()));
    }

    @Test
    public void downloadCenterKeepsAnExportedFileTappedInSelectMode() throws Exception {
        CameraStandIn.CardFile video = camera.putFile("sd/DCIM/NORM0001.MP4", "2024/05/01 09:00:00");
        DownloadCenterActivity center = downloadCenter("NORM0001.MP4");
        File saved = new File(DownloadManager2.SAVE_DIR, "NORM0001.mp4");
        // Waits for status 2 before selecting, so the row has settled when delete is pressed.
        await(() -> center.downloads.get(0).getDownloadStatue() == 2);
        // right_text enters select mode, so the following click on img_file_preview marks the row.
        center.findViewById(R.id.right_text).performClick();
        center.findViewById(R.id.img_file_preview).performClick();
        center.deleteButton.performClick();

        // The row and the phone file both remain after the delete.
        assertEquals(1, center.downloads.size());
        assertArrayEquals(video.bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void videoPreviewPlaysTheCamerasLrv() throws Exception {
        camera.putFile("sd/DCIM/NORM0001.MP4", "2024/05/01 09:00:00");
        // The host's media player (Robolectric's) reads nothing: it is told the clip's length.
        DataSource lrv = DataSource.toDataSource("http://" + System.getProperty("gimbal.address") + "/sd/DCIM/NORM0001.LRV");
        // A clip of 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(lrv, new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every media player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DeviceAlbumActivity album = openAlbum();
        item(album.pages.get(0), "NORM0001.MP4").performClick();
        AlbumPreviewActivity preview = started(album, AlbumPreviewActivity.class);
        // The play button shows once the camera's thumbnail has loaded.
        await(() -> preview.findViewById(R.id.exo_preview_play).isShown());
        preview.findViewById(R.id.exo_preview_play).performClick();

        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The preview plays the LRV file, not the MP4 itself.
        assertEquals(lrv, players.get(0).getDataSource());
    }

    @Test
    public void panoramaOpenedIsStitchedIntoThePhoneAlbumOnce() throws Exception {
        // A panorama that the camera took: its album entry, and its pieces in its folder.
        camera.putFile("sd/DCIM/PANO0012.JPG", "2024/05/01 09:00:00");
        // The pieces live in a folder named after the panorama, timestamped a second apart.
        camera.putFile("sd/DCIM/PANO0012/01.JPG", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/PANO0012/02.JPG", "2024/05/01 09:00:01");
        DeviceAlbumActivity album = openAlbum();
        item(album.pages.get(0), "PANO0012.JPG").performClick();
        AlbumPreviewActivity first = started(album, AlbumPreviewActivity.class);
        // The first entry turning local marks the composite as made on the phone.
        await(() -> first.albumList != null && first.albumList.get(0).local);

        // The two pieces side by side, on the phone.
        BufferedImage piece = ImageIO.read(new ByteArrayInputStream(StandInRule.sample("photo.jpg")));
        // Twice a piece's width: a piece 640 pixels wide would give a panorama 1280 wide.
        assertEquals(2 * piece.getWidth(), ImageIO.read(new File(AlbumFragment.DCIM_PATH, "PANO0012.JPG")).getWidth());

        // Opened again, its pieces gone from the card: the picture on the phone is shown, not
        // stitched anew.
        camera.standIn.state.files.removeIf(file -> file.path.startsWith("sd/DCIM/PANO0012/"));
        // The album button takes one tap in two seconds.
        Thread.sleep(2000);
        DeviceAlbumActivity again = openAlbum();
        item(again.pages.get(0), "PANO0012.JPG").performClick();
        // started reads the queue of the new album screen, which has its own intents.
        AlbumPreviewActivity second = started(again, AlbumPreviewActivity.class);
        // Still local with no pieces to fetch, so the stored picture was reused.
        await(() -> second.albumList != null && second.albumList.get(0).local);
        // And in the phone's album.
        AlbumFragment phone = PhoneAlbumTest.phoneAlbum((MainActivity) MainActivityTest.launch());
        await(() -> !phone.timeBeans.isEmpty());
        // One entry, not two, though the panorama was opened twice.
        assertEquals("[[PANO0012.JPG]]", names(phone));
    }

    @Test
    public void panoramaWhosePiecesCannotBeListedEndsTheComposite() throws Exception {
        camera.putFile("sd/DCIM/PANO0012.JPG", "2024/05/01 09:00:00");
        DeviceAlbumActivity album = openAlbum();
        // The camera goes away before the panorama is opened.
        camera.standIn.stop();
        item(album.pages.get(0), "PANO0012.JPG").performClick();
        AlbumPreviewActivity preview = started(album, AlbumPreviewActivity.class);
        await(preview::isFinishing);
        // The toast shows the composite_failed_and_remake string.
        assertEquals(preview.getString(R.string.composite_failed_and_remake), ShadowToast.getTextOfLatestToast());
    }

    private DeviceAlbumActivity openAlbum() throws Exception {
        // Firmware no newer than the app's build: files come over HTTP (a newer one serves FTP).
        camera.standIn.state.softVersion = "V1.0.0.20200430";
        // Connects only on the first call within a test.
        if (main == null) main = camera.connect();
        main.findViewById(R.id.view_rect_cloud_album).performClick();
        DeviceAlbumActivity album = started(main, DeviceAlbumActivity.class);
        // Waits for all three pages, and for the All page to have a day group.
        await(() -> album.page0Loaded && album.page1Loaded && album.page2Loaded
                && !album.pages.get(0).timeBeans.isEmpty());
        return album;
    }

    /** Selects the named files in the camera album and opens the download center with them. */
    private DownloadCenterActivity downloadCenter(String... names) throws Exception {
        DeviceAlbumActivity album = openAlbum();
        album.findViewById(R.id.right_img_2).performClick();
        for (String name : names) item(album.pages.get(0), name).performClick();
        album.findViewById(R.id.iv_share_or_download).performClick();
        return started(album, DownloadCenterActivity.class);
    }

    /** The activity that the given one started, built from the intent it started. */
    static <T extends Activity> T started(Activity activity, Class<T> type) throws Exception {
        return startedScreen(activity, type).get();
    }

    /** As started, with the controller that can pause and end the new activity. */
    static <T extends Activity> ActivityController<T> startedScreen(Activity activity, Class<T> type) throws Exception {
        // Waits for the intent, as a start can be recorded after the click returns.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Takes the intent off the queue, so the next call sees only a later start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and making visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The page's items by day, as names. */
    static String names(AlbumFragment page) {
        List<List<String>> days = new ArrayList<>();
        // One inner list per day group, in the page's order.
        for (TimeBean day : page.timeBeans) {
            List<String> names = new ArrayList<>();
            for (AlbumBean bean : day.itemList) names.add(bean.name);
            days.add(names);
        }
        // Renders as nested brackets, such as [[B, A], [C]] for two days.
        return days.toString();
    }

    /** The cell that shows the named file on the page. */
    static AlbumItemView item(AlbumFragment page, String name) {
        List<AlbumItemView> cells = new ArrayList<>();
        collect(page.getView(), cells);
        for (AlbumItemView cell : cells) {
            // Each cell is taken to be a direct child of a RecyclerView.
            RecyclerView list = (RecyclerView) cell.getParent();
            // The first cell whose holder's file name matches is returned.
            if (((AlbumDelegate.AlbumViewHolder) list.getChildViewHolder(cell)).album.name.equals(name)) return cell;
        }
        // If no cell matches, the test fails with the file name.
        throw new AssertionError(name + " not shown");
    }

    private static void collect(View view, List<AlbumItemView> cells) {
        // An AlbumItemView is collected without descending into its children.
        if (view instanceof AlbumItemView) cells.add((AlbumItemView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }
}
