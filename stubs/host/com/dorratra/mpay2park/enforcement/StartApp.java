// Stand-in for the Android device that hosts the app: starts the server and camera stand-ins,
// points the app at them, starts the launcher activity under Robolectric and saves a PNG of each
// screen it reaches under target/. With -Dlogin=.. -Dpassword=.. it logs in and opens each zone.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=officer -Dpassword=secret]
package com.dorratra.mpay2park.enforcement;

import android.widget.LinearLayout;

import com.dorratra.mpay2park.enforcement.gui.LoginActivity;
import com.dorratra.mpay2park.enforcement.gui.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Device.save(loginActivity, "login");
        String login = System.getProperty("login");
        if (login != null) {
            ActivityController<MainActivity> controller = Device.login(loginActivity, login, System.getProperty("password", ""));
            if (controller == null) {
                Device.save(loginActivity, "login-refused");
                System.out.println("The server refused the login");
            } else {
                MainActivity main = controller.get();
                LinearLayout tabs = (LinearLayout) main.findViewById(R.id.bookmarks_list);
                Device.waitForZones(main);
                Device.save(main, "main");
                for (int i = 0; i < tabs.getChildCount(); i++) {
                    Device.openZone(main, i);
                    if (!main.getParkingSpaceController().isParkZoneNumerated()) {
                        Device.idleUntil(() -> device.camera.clientCount() > 0);
                        for (JsonElement read : device.servers.data().getAsJsonArray("lpr_reads")) {
                            JsonObject plate = read.getAsJsonObject();
                            device.camera.read(plate.get("plate").getAsString(), plate.get("state").getAsString());
                        }
                        Device.idleUntil(() -> ((LinearLayout) main.findViewById(R.id.live_read_bar_lyt)).getChildCount() > 1);
                    }
                    Device.save(main, "zone-" + (i + 1));
                    main.closeAllBookmarks();
                    Device.idleUntil(() -> ((LinearLayout) main.findViewById(R.id.slide_panel_layout)).getChildCount() == 0);
                }
            }
        }
        device.stop();
    }
}
