// Stand-in for the device and network the app runs on (Robolectric): starts the server and camera
// stand-ins of stubs/server, points the app's settings at them, drives screens and saves pictures.
package com.dorratra.mpay2park.enforcement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.gui.LoginActivity;
import com.dorratra.mpay2park.enforcement.gui.MainActivity;
import com.dorratra.mpay2park.enforcement.utils.Config;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.webservice.IntellapayManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.LprCamera;
import standin.Servers;

public class Device {
    public final Servers servers;
    public final LprCamera camera;
    public final int port;

    /** Starts the stand-ins and points the app's settings at them. */
    public Device() throws Exception {
        servers = new Servers();
        port = servers.start();
        camera = new LprCamera();
        Context context = RuntimeEnvironment.getApplication();
        Config.setServerAddress("127.0.0.1", Integer.toString(port), context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(IntellapayManager.STALL_INFO_URL, "http://127.0.0.1:" + port + Servers.STALL_INFO_PATH)
                .putString(IntellapayManager.PLATE_INFO_URL, "http://127.0.0.1:" + port + Servers.PLATE_INFO_PATH)
                .commit();
        Preferences preferences = new Preferences(context);
        String[] ip = { "127", "0", "0", "1" };
        String[] keys = { Preferences.LPR_IP1, Preferences.LPR_IP2, Preferences.LPR_IP3, Preferences.LPR_IP4 };
        for (int i = 0; i < ip.length; i++) {
            preferences.putString(keys[i], ip[i]);
        }
        preferences.putString(Preferences.LPR_PORT, Integer.toString(camera.getPort()));
        preferences.putBoolean(Preferences.LPR_LISTENER_STATUS, true);
        // The device's log, which the logcat stand-in (stubs/host/bin/logcat) dumps
        new File("target").mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/device.log"), true);
    }

    public void stop() throws Exception {
        servers.stop();
        camera.stop();
    }

    /** Runs the main looper until the condition holds, for 20 s at the most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Types the user and password on the login screen, taps Login and starts what it opens. */
    public static ActivityController<MainActivity> login(LoginActivity loginActivity, String login, String password) {
        ((EditText) loginActivity.findViewById(R.id.login_edtx)).setText(login);
        ((EditText) loginActivity.findViewById(R.id.password_edtx)).setText(password);
        loginActivity.findViewById(R.id.login_btn).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(loginActivity).getNextStartedActivity()) != null);
        return started[0] == null ? null : Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    /** Waits until the zone tabs show and the zones' spaces are stored, as a person would before tapping a tab. */
    public static boolean waitForZones(MainActivity main) {
        return idleUntil(() -> ((LinearLayout) main.findViewById(R.id.bookmarks_list)).getChildCount() > 0
                && new Preferences(main).getLong(Preferences.LAST_PARKING_SPACE_UPDATE_PREF) > 0);
    }

    /** Taps the zone tab at the index and waits until its slide shows the counts. */
    public static void openZone(MainActivity main, int index) {
        ((LinearLayout) main.findViewById(R.id.bookmarks_list)).getChildAt(index).performClick();
        idleUntil(() -> main.findViewById(R.id.occuiped_txtv) != null
                && ((TextView) main.findViewById(R.id.occuiped_txtv)).getText().length() > 0);
    }

    public static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
