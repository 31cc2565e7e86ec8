/*
 * Checks that creating the application, which Robolectric does before each test, sets the static
 * app context to that same instance and selects the sport-camera device type.
 */
package com.alnovel.android.pocketpro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.selnelor.cameralib.utils.DeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateSetsTheContextAndTheDeviceType() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getAppContext());
        assertEquals(DeviceType.Devices.SPORT_CAMERA, DeviceType.getDevice());
    }
}
