/*
 * Checks that starting WelcomeActivity stops an OverLayService that is already running. The
 * service is created and given one start command, so its static isStarted flag is set. After the
 * activity's setup, the application's stopped-service queue must hold an intent for that service
 * and the flag must be false again.
 */
package com.renvivan.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.test.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverLayServiceTest {

    @Test
    public void welcomeStopsRunningOverlayService() throws Exception {
        TestHost.startServer();
        TestHost.grantPermissions();
        Robolectric.buildService(OverLayService.class).create().startCommand(0, 1);
        assertTrue(OverLayService.isStarted);

        // setup() runs the callbacks through resume, so a stop issued in any of them is recorded.
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(OverLayService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(OverLayService.isStarted);
    }
}
