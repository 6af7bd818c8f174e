/*
 * Checks the logged-in main screen. It covers the zone tabs served by the Device, the counts and
 * background colours of a zone's spaces, the status and sub-zone filters, search, list mode, batch
 * ticketing of violations, opening a zone by location, live plate reads pushed from device.camera,
 * and logout. The helpers read the grid's adapter rather than its child views, so a whole slide
 * can be compared in order, for example "1 2 3 4 5 6", before the grid has been laid out.
 */
package com.dorratra.mpay2park.enforcement.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.LprScannedTable;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;
import com.dorratra.mpay2park.enforcement.webservice.Session;
import com.dorratra.mpay2park.enforcement.webservice.ViolatedLPRListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends LoggedInTest {

    private LinearLayout tabs() {
        return (LinearLayout) main.findViewById(R.id.bookmarks_list);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.parking_place_grdv);
    }

    /**
     * Joins getNumberVar of every adapter item with single spaces and trims the result, so an
     * empty slide gives "".
     */
    private String shownNumbers() {
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            numbers.append(((ParkingSpace) grid().getAdapter().getItem(i)).getNumberVar()).append(' ');
        }
        return numbers.toString().trim();
    }

    @Test
    public void tabsComeFromTheServer() {
        assertEquals("Zone #101", ((TextView) tabs().getChildAt(0).findViewById(R.id.bookmark_item_txtv)).getText().toString());
        assertEquals("Zone #102", ((TextView) tabs().getChildAt(1).findViewById(R.id.bookmark_item_txtv)).getText().toString());
    }

    @Test
    public void aZoneShowsItsCountsAndColouredSpaces() {
        Device.openZone(main, 0);
        // Zone 0 is expected to hold six spaces, with exactly one occupied, one expiring and one
        // in violation.
        assertEquals("1", text(R.id.occuiped_txtv));
        assertEquals("1", text(R.id.expiring_txtv));
        assertEquals("1", text(R.id.violation_txtv));
        assertEquals("6", text(R.id.total_txtv));
        assertEquals("12 Main St, Springfield, IL 62701", text(R.id.address_txtv));
        assertEquals("1 2 3 4 5 6", shownNumbers());
        // Child views exist only once the grid has been laid out, so the test waits for all six
        // before reading their backgrounds.
        Device.idleUntil(() -> grid().getChildCount() == 6);
        // Only the first four spaces are checked; they must be green, yellow, white and red, in
        // that order.
        int[] backgrounds = { R.drawable.kvadrat_green, R.drawable.kvadrat_yellow, R.drawable.kvadrat_white, R.drawable.kvadrat_red };
        for (int i = 0; i < backgrounds.length; i++) {
            assertEquals(backgrounds[i], shadowOf(grid().getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void theStatusFilterShowsOneStatusAndASecondTapClearsIt() {
        Device.openZone(main, 0);
        main.findViewById(R.id.violation_filter_radio).performClick();
        // Only space 4 is a violation and only space 1 is occupied. Tapping the active filter a
        // second time restores the full slide.
        assertEquals("4", shownNumbers());
        main.findViewById(R.id.occupied_filter_radio).performClick();
        assertEquals("1", shownNumbers());
        main.findViewById(R.id.occupied_filter_radio).performClick();
        assertEquals("1 2 3 4 5 6", shownNumbers());
    }

    @Test
    public void subZoneButtonsFilterTheSlide() {
        Device.openZone(main, 0);
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.subzone_panel);
        // The button in child 2 of the panel must narrow the slide to spaces 4 to 6 and keep the
        // empty notice hidden. The button in child 4 leaves no spaces, so the notice shows.
        View south = panel.getChildAt(2).findViewById(R.id.sub_zone_btn);
        south.performClick();
        assertEquals("4 5 6", shownNumbers());
        assertEquals(View.GONE, main.findViewById(R.id.subzone_is_empty_txtv).getVisibility());
        panel.getChildAt(4).findViewById(R.id.sub_zone_btn).performClick();
        assertEquals("", shownNumbers());
        assertEquals(View.VISIBLE, main.findViewById(R.id.subzone_is_empty_txtv).getVisibility());
    }

    @Test
    public void searchNarrowsTheSlide() {
        Device.openZone(main, 1);
        ((EditText) main.findViewById(R.id.search_txtv)).setText("mkt2");
        assertEquals("INMKT200", shownNumbers());
    }

    @Test
    public void listModeShowsEachStatusInItsOwnListAndDisablesTheFilter() {
        Device.openZone(main, 1);
        // The toggle hides the grid and shows a layout where valid spaces and violations sit in
        // separate grids. The violation filter is disabled while this mode is on.
        main.findViewById(R.id.toggle_mode_tgl).performClick();
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.parking_place_lyt).getVisibility());
        assertEquals("ILMKT100", ((ParkingSpace) ((GridView) main.findViewById(R.id.valid_spaces_grdv)).getAdapter().getItem(0)).getNumberVar());
        assertEquals("INMKT200", ((ParkingSpace) ((GridView) main.findViewById(R.id.violations_spaces_grdv)).getAdapter().getItem(0)).getNumberVar());
        assertFalse(main.findViewById(R.id.violation_filter_radio).isEnabled());
    }

    @Test
    public void submitTicketsTakesEachViolationInTurn() throws Exception {
        Device.openZone(main, 1);
        // The screen's plate-reader client must be connected before the camera reads, or the read
        // would reach no one.
        Device.idleUntil(() -> device.camera.clientCount() > 0);
        device.camera.read("QRS555", "IL");
        // The read of QRS555 must bring getViolations(true) to two entries, next to the existing
        // MKT200 violation.
        Device.idleUntil(() -> main.getParkingSpaceController().getViolations(true).size() == 2);
        LprScannedTable scans = main.getParkingSpaceController().getLprScannedTable();
        main.findViewById(R.id.submit_tickets_btn).performClick();
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The form opened by the button shows how many tickets remain (2) and starts with QRS555.
        assertEquals("2", ((TextView) form.findViewById(R.id.count_ticket_txtv)).getText().toString());
        assertEquals("QRS555", ((TextView) form.findViewById(R.id.license_number_txtv)).getText().toString());
        Device.idleUntil(() -> ((Spinner) form.findViewById(R.id.violation_type_spin)).getCount() == 2);
        ((EditText) form.findViewById(R.id.make_spin)).setText("Ford");
        form.findViewById(R.id.create_ticket_btn).performClick();
        // Creating the ticket drops the count to 1, moves the form on to MKT200 with the make
        // field cleared, and removes QRS555's scan row from the table.
        assertTrue(Device.idleUntil(() -> "1".equals(((TextView) form.findViewById(R.id.count_ticket_txtv)).getText().toString())));
        assertEquals("QRS555", device.servers.tickets.get(0).get("license_number"));
        assertEquals("MKT200", ((TextView) form.findViewById(R.id.license_number_txtv)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.make_spin)).getText().toString());
        assertNull(scans.get(12, "IL", "QRS555"));
    }

    @Test
    public void theGpsButtonOpensTheNearestZone() {
        // With no location known yet, the button only shows the "can't determine position" toast.
        main.findViewById(R.id.displayed_zone_by_gps_btn).performClick();
        assertEquals(main.getString(R.string.cant_determine_position), ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.8011);
        here.setLongitude(-89.6499);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled with a last known location, and the test expects the
        // zone at 3 Market Sq to open for that point.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        main.findViewById(R.id.displayed_zone_by_gps_btn).performClick();
        // The zone screen appears asynchronously, so the test waits until its address view exists.
        Device.idleUntil(() -> main.findViewById(R.id.address_txtv) != null);
        assertEquals("3 Market Sq, Springfield, IL 62702", text(R.id.address_txtv));
    }

    @Test
    public void theConnectionIndicatorColoursTheGpsButton() {
        View gps = main.findViewById(R.id.displayed_zone_by_gps_btn);
        // The background must eventually become the yellow drawable; the test only waits and does
        // not trigger anything.
        assertTrue(Device.idleUntil(() -> shadowOf(gps.getBackground()).getCreatedFromResId() == R.drawable.gpsbutton_yellow));
    }

    @Test
    public void aLivePlateReadAppearsOnTheSlide() throws Exception {
        Device.openZone(main, 1);
        Device.idleUntil(() -> device.camera.clientCount() > 0);
        device.camera.read("QRS555", "IL");
        assertTrue(Device.idleUntil(() -> ((LinearLayout) main.findViewById(R.id.live_read_bar_lyt)).getChildCount() == 1));
        assertEquals("ILQRS555", ((TextView) ((LinearLayout) main.findViewById(R.id.live_read_bar_lyt)).getChildAt(0)).getText().toString());
        // The read must take its place between ILMKT100 and INMKT200 on the slide.
        assertEquals("ILMKT100 ILQRS555 INMKT200", shownNumbers());

        // Closed before the bar scrolls to a read, the screen drops the scroll
        boolean[] delivered = {false};
        // The observer only signals that SCAN_LPR_EVENT has been delivered, so the activity is
        // destroyed after the event but before a delayed scroll could run. Idling the main looper
        // for a second then runs any such scroll; the test passes if nothing throws.
        ObserverHandler.getInstance().addObserver(value -> delivered[0] = true);
        ObserverHandler.getInstance().notifyObservers(ViolatedLPRListener.SCAN_LPR_EVENT);
        Device.idleUntil(() -> delivered[0]);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToLogin() {
        main.findViewById(R.id.menu_btn).performClick();
        // Logout must clear the session token, start LoginActivity and finish the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.logout_btn).performClick();
        assertNull(Session.getInstance().token);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
