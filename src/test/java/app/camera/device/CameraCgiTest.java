/*
 * Checks CameraCgi's static calls against a CameraStandIn served on port 80 of the gimbal.address
 * host, started before each test and stopped after it: the mapping of SD card state, and how an
 * error reply fails setting reads and writes.
 */
package app.camera.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CGI replies the status and settings rest on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraCgiTest {

    /**
     * Read from the gimbal.address system property; the same host is used by the CameraStandIn and
     * by the client calls.
     */
    private final String host = System.getProperty("gimbal.address");
    private CameraStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new CameraStandIn(host, 80).start();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    private int sdState(String state, int totalMb, int usedMb) {
        // Written under the state object's lock, so the three fields change together for any
        // reader taking the same lock.
        synchronized (standIn.state) {
            standIn.state.sdState = state;
            standIn.state.sdTotalMb = totalMb;
            standIn.state.sdUsedMb = usedMb;
        }
        return CameraCgi.getSdCardInfo(host).sdState;
    }

    @Test
    public void sdCardWithoutCardInErrorOrWithNoUsableSpaceIsReportedSo() {
        // Card state 0 gives code 2, 4 gives 3, and SDOK with 960 of 1000 MB used gives 1; these
        // are the three cases of the test's name, in order.
        assertEquals(2, sdState("0", 0, 0));
        assertEquals(3, sdState("4", 1000, 100));
        assertEquals(1, sdState("SDOK", 1000, 960));
    }

    @Test
    public void cameraErrorReplyFailsSettingReadsAndSets() throws Exception {
        String mode = standIn.state.workMode;
        assertEquals(-1, CameraCgi.setCurParameter(host, mode, "ISO", "12345"));
        // The rejected value left the setting as it was.
        assertEquals("Auto", CameraCgi.getSecondMenuItemValue(host, mode, "ISO"));
        try {
            CameraCgi.getSecondMenuItemValue(host, mode, "NoSuchSetting");
            fail("an error reply must throw");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("SvrFuncResult"));
        }
    }
}
