/*
 * Base class for screen tests that need a logged-in MainActivity. Teardown destroys the activity
 * only when a test has not already done so. It then empties the ObserverHandler singleton and
 * stops the Device, so no observers or servers carry into the next test.
 */
package com.dorratra.mpay2park.enforcement.gui;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-ins, logs in as the officer of data.json and waits for the zone tabs. */
public abstract class LoggedInTest {
    protected Device device;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void logIn() throws Exception {
        device = new Device();
        controller = Device.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "officer", "secret");
        main = controller.get();
        Device.waitForZones(main);
    }

    @After
    public void logOut() throws Exception {
        // Some tests destroy the activity themselves, and a second destroy through the controller
        // is skipped.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // ObserverHandler is a process-wide instance, so observers registered during a test would
        // otherwise reach later tests.
        ObserverHandler.getInstance().destroy();
        device.stop();
    }
}
