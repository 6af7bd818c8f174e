/*
 * Drives LoginActivity against the server the Device runs. It covers a correct and a wrong
 * password, the settings popup that stores the server address and port in Config, the log email,
 * and the About screen. Values left in Session and Config after each action are read back as the
 * evidence.
 */
package com.dorratra.mpay2park.enforcement.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.utils.Config;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Device device;
    private LoginActivity login;
    /**
     * Set only by tests whose login succeeds; it stays null otherwise, and tearDown then has
     * nothing to destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        device.stop();
    }

    /**
     * Taps the settings button and returns the content of the newest popup window Robolectric has
     * recorded, which is the settings popup.
     */
    private View openSettings() {
        login.findViewById(R.id.settings_btn).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void goodPasswordOpensTheMainScreen() {
        main = Device.login(login, "officer", "secret");
        assertNotNull(main);
        // These values come from the officer record the Device serves, copied into Session by the
        // login.
        assertEquals("Alex", Session.getInstance().firstnameUser);
        assertEquals(7, Session.getInstance().organizationId);
        assertTrue(Session.getInstance().isEnableTicketing);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // Device.login yields null when the login does not reach the main screen.
        assertNull(Device.login(login, "officer", "guess"));
        assertEquals("Wrong login or password", ShadowToast.getTextOfLatestToast());
        // After the refusal the login button must be clickable again, so another attempt is
        // possible.
        assertTrue(login.findViewById(R.id.login_btn).isClickable());
    }

    @Test
    public void savedSettingsPointTheNextLoginAtTheServer() {
        // The address is stored with a port of "1" first. Only the address is expected to show in
        // the popup; the port field is then overwritten with the Device port before saving.
        Config.setServerAddress("127.0.0.1", "1", login);
        View settings = openSettings();
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.server_address_txt)).getText().toString());
        ((EditText) settings.findViewById(R.id.port_txt)).setText(Integer.toString(device.port));
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals("http://127.0.0.1:" + device.port + "/mp2pgapi/front-end/", Config.getServerUrl(login));
        main = Device.login(login, "officer", "secret");
        assertNotNull(main);
    }

    @Test
    public void anEmptyAddressIsRefused() {
        View settings = openSettings();
        ((EditText) settings.findViewById(R.id.server_address_txt)).setText("");
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals("Please enter address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused save must leave the stored address at the value it already had, 127.0.0.1.
        assertEquals("127.0.0.1", Config.getServerAddress(login));
    }

    @Test
    public void sendingLogsAttachesTheZippedDeviceLog() {
        openSettings().findViewById(R.id.send_log_btn).performClick();
        // The send-log button starts an ACTION_SEND_MULTIPLE intent, which Robolectric records
        // instead of launching; its first stream must be the zipped log.
        Intent email = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.get(0).getPath().endsWith("log.zip"));
    }

    @Test
    public void aboutShowsTheAboutText() {
        login.findViewById(R.id.about_btn).performClick();
        // Robolectric only records the started intent, so the test builds AboutActivity from it to
        // check the text.
        Intent about = shadowOf(login).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(activity.getString(R.string.about_txt), ((TextView) activity.findViewById(R.id.content_txtv)).getText().toString());
    }
}
