/*
 * Drives the app's shared CameraDevice client and two dialog activities against the CameraStandIn
 * that StandInRule provides. It checks status and attribute reads, setting round trips, the delete
 * dialog's report and the download-exception dialog's result.
 */
package app.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;
import static standin.StandInRule.tap;

import android.content.Intent;

import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.ui.dialog.DownloadExceptionActivity;

import app.common.AppGlobals;
import standin.StandInRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera session over HTTP CGI, against the stand-in on the address the app is set to. */
@RunWith(RobolectricTestRunner.class)
public class CameraDeviceTest {

    @Rule
    public final StandInRule camera = new StandInRule();

    @Test
    public void sessionRegistersAndReadsBatterySdCardAndAttributes() {
        CameraDevice client = AppGlobals.client;
        assertEquals(0, client.getStatusMode());
        // The client's cached attribute object appears in the CameraStandIn's list of clients,
        // which shows the session has registered.
        assertTrue(camera.standIn.state.clients.contains(client.cachedAttr));
        assertReadings(client, 80, 0, 30000, "POCKET-CAM", "V1.0.0.20200501");

        // Changed under the state's lock. The second reading must show these new values, so each
        // load asks the camera again rather than keeping its first answer.
        synchronized (camera.standIn.state) {
            camera.standIn.state.battery = 35;
            camera.standIn.state.sdState = "SDFULL";
            camera.standIn.state.sdTotalMb = 16000;
            camera.standIn.state.name = "POCKET-B";
            camera.standIn.state.softVersion = "V1.1.0.20210101";
        }
        assertReadings(client, 35, 1, 16000, "POCKET-B", "V1.1.0.20210101");
    }

    /**
     * Each load must return 0 and fill a field of the client: deviceStatus for battery, info for
     * the card, and the given deviceAttr for name and firmware.
     */
    private static void assertReadings(CameraDevice client, int battery, int sdState, int sdTotal,
                                       String name, String softVersion) {
        assertEquals(0, client.loadDeviceStatus());
        assertEquals(battery, client.deviceStatus.status);
        assertEquals(0, client.loadDeviceInfo());
        assertEquals(sdState, client.info.sdState);
        assertEquals(sdTotal, client.info.total);
        assertEquals(0, client.loadDeviceAttr(client.deviceAttr));
        assertEquals(name, client.deviceAttr.name);
        assertEquals(softVersion, client.deviceAttr.softVersion);
    }

    @Test
    public void parameterSetIsReadBackChanged() throws Exception {
        CameraDevice client = AppGlobals.client;
        assertEquals("Auto", client.readSetting(client.currentMode, "ISO"));
        // Each set is checked by reading the value back from the camera for the current mode.
        client.setIso("400");
        assertEquals("400", client.readSetting(client.currentMode, "ISO"));
        client.setExposure("+1.0");
        assertEquals("+1.0", client.readSetting(client.currentMode, "Exposure"));
    }

    @Test
    public void deleteDialogReportsOnlyTheFileTheCameraRefused() throws Exception {
        camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/SING0003.JPG", "2024/05/01 10:00:00");
        // The files to delete, as their URLs, and their ids; SING0002 is not on the card.
        String root = AppGlobals.client.getAddressUrl();
        AppGlobals.setNames(new ArrayList<>(Arrays.asList(root + "sd/DCIM/SING0001.JPG",
                root + "sd/DCIM/SING0002.JPG", root + "sd/DCIM/SING0003.JPG")));
        // progressType 1 with task ids 1 to 3; each id pairs with the URL at the same position in
        // the AppGlobals names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DlgForProcessActivity.class)
                .putExtra("progressType", 1)
                .putIntegerArrayListExtra("nTaskIDArray", new ArrayList<>(Arrays.asList(1, 2, 3)));
        DlgForProcessActivity dialog = Robolectric.buildActivity(DlgForProcessActivity.class, intent).setup().get();

        await(dialog::isFinishing);
        // Both files that existed are gone from the card, while only id 2, the one for the absent
        // SING0002, is reported back through the AppGlobals values.
        assertTrue(camera.standIn.state.files.isEmpty());
        assertEquals(List.of(2), AppGlobals.getValues());
    }

    @Test
    public void downloadExceptionDialogReturnsRenameChosenByATapOnItsRadio() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadExceptionActivity.class)
                .putExtra("SameFileCount", 2);
        DownloadExceptionActivity dialog = Robolectric.buildActivity(DownloadExceptionActivity.class, intent).setup().get();
        // tap receives both the row and the radio; afterwards only the rename radio is checked.
        tap(dialog.renameLayout, dialog.renameRadio);
        assertTrue(dialog.renameRadio.isChecked() && !dialog.overwriteRadio.isChecked());
        dialog.confirmButton.performClick();
        // The result's Option extra is 2 for rename; the default of 0 would show that the extra
        // was missing.
        assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("Option", 0));
    }
}
