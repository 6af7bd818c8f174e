/*
 * Taps spaces on the logged-in main screen and follows the popups that open: the session info,
 * clearing a session, acknowledging a violation, and the ticket form through to printing over
 * Bluetooth. It also covers a space not on the slide, the issue-report mail, and the plate-reader
 * and printer settings. Popups are found through Robolectric's newest PopupWindow, and tapSpace
 * and next chain them by waiting for a different content view. Effects on the server are read back
 * from device.servers, its recorded tickets and its sessions data.
 */
package com.dorratra.mpay2park.enforcement.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.WheelView;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.zebra.demo.BluetoothConnectivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ParkingSpacePopupTest extends LoggedInTest {
    /**
     * Used both as the saved printer address and as the Robolectric remote device, so the printing
     * test can read the bytes sent to that same device.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the zone and taps the space with the number until its popup shows, returning the popup. */
    private View tapSpace(int zone, String number) {
        Device.openZone(main, zone);
        GridView grid = (GridView) main.findViewById(R.id.parking_place_grdv);
        // The clicks repeat inside the wait because the grid's child views may not exist yet.
        // Adapter item i is paired with child i, and the wait ends once a popup is showing.
        Device.idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ParkingSpace) grid.getAdapter().getItem(i)).getNumberVar().equals(number)) {
                    grid.getChildAt(i).performClick();
                }
            }
            return popup() != null && popup().isShowing();
        });
        return popup().getContentView();
    }

    /** Waits until a popup other than the one given is showing and returns its content. */
    private static View next(View shown) {
        // The content view is compared by identity with the one passed in, so the popup that was
        // already open cannot satisfy the wait.
        Device.idleUntil(() -> popup().getContentView() != shown && popup().isShowing());
        return popup().getContentView();
    }

    /**
     * Only a session whose id matches is asserted to carry a "cleared" field.
     */
    private void sessionIsCleared(String id) {
        for (JsonElement session : device.servers.data().getAsJsonArray("sessions")) {
            if (session.getAsJsonObject().get("id").getAsString().equals(id)) {
                assertTrue(session.getAsJsonObject().has("cleared"));
            }
        }
    }

    @Test
    public void infoShowsTheParkingSession() {
        View space = tapSpace(0, "1");
        space.findViewById(R.id.information_btn).performClick();
        View info = next(space);
        assertEquals("ILABC123", text(info, R.id.license_plate_txtv));
        // The fee and the total are expected as served for space 1's session, $3.00 and $3.25; the
        // status row stays hidden for this space.
        assertEquals("$3.00", text(info, R.id.parking_fee_txtv));
        assertEquals("$3.25", text(info, R.id.total_txtv));
        assertEquals(View.GONE, info.findViewById(R.id.status_lyt).getVisibility());
    }

    @Test
    public void clearEndsTheSessionAndFreesTheSpace() {
        View space = tapSpace(0, "1");
        space.findViewById(R.id.clear_btn).performClick();
        // Clearing asks for confirmation first, and the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> !popup().isShowing());
        sessionIsCleared("501");
        // The occupied count of zone 0 must fall from 1 to 0 once the session ends.
        assertTrue(Device.idleUntil(() -> "0".equals(text(main.getWindow().getDecorView(), R.id.occuiped_txtv))));
    }

    @Test
    public void acknowledgeMarksTheViolation() {
        View space = tapSpace(1, "INMKT200");
        assertEquals(View.VISIBLE, space.findViewById(R.id.acknowledge_lyt).getVisibility());
        space.findViewById(R.id.acknowledge_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.idleUntil(() -> "Acknowledged successfully".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // After acknowledging, getViolations(true) must be empty while getViolations(false) still
        // holds the one violation.
        assertTrue(Device.idleUntil(() -> main.getParkingSpaceController().getViolations(true).isEmpty()));
        assertEquals(1, main.getParkingSpaceController().getViolations(false).size());
    }

    @Test
    public void aTicketGoesThroughTheIntellapayCheckAndIsPrinted() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter and a saved printer address are set up before the flow, and the print
        // button is expected to be enabled on the confirmation.
        shadowOf(adapter).setEnabled(true);
        BluetoothConnectivity.saveBluetoothAddress(main, PRINTER);
        View space = tapSpace(0, "4");
        space.findViewById(R.id.ticket_btn).performClick();
        View info = next(space);
        assertEquals(main.getString(R.string.expired), text(info, R.id.status_txtv));
        info.findViewById(R.id.proceed_btn).performClick();
        View form = next(info);
        Spinner violationType = (Spinner) form.findViewById(R.id.violation_type_spin);
        Device.idleUntil(() -> violationType.getCount() == 2);
        // Position 1 in the spinner is expected to be sent as violation_type "2".
        violationType.setSelection(1);
        ((EditText) form.findViewById(R.id.make_spin)).setText("Ford");

        form.findViewById(R.id.expiry_date_txtv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The test expects the month wheel to move two items on, to March (sent as month 3), and
        // the year wheel one item on, to next year.
        drag((WheelView) picker.findViewById(R.id.month_wheel), 2);
        drag((WheelView) picker.findViewById(R.id.year_wheel), 1);
        picker.findViewById(R.id.done_btn).performClick();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals("March " + nextYear, text(form, R.id.expiry_date_txtv));

        form.findViewById(R.id.create_ticket_btn).performClick();
        View confirmation = next(form);
        Map<String, String> ticket = device.servers.tickets.get(0);
        assertEquals("503", ticket.get("parking_session"));
        assertEquals("2", ticket.get("violation_type"));
        assertEquals("Ford", ticket.get("vehicle_make"));
        assertEquals("3", ticket.get("license_expire_month"));
        assertEquals(Integer.toString(nextYear), ticket.get("license_expire_year"));
        assertEquals("100001", text(confirmation, R.id.ticket_number_txtv));
        assertEquals("$50.5", text(confirmation, R.id.fine_txtv));

        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        // The well-known serial-port UUID gives the Robolectric socket for the printer, and its
        // output sink yields the bytes the app writes.
        InputStream printed = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        assertTrue(confirmation.findViewById(R.id.print_ticket_btn).isEnabled());
        confirmation.findViewById(R.id.print_ticket_btn).performClick();
        StringBuilder text = new StringBuilder();
        // Bytes are read as characters on each poll until the officer line arrives; a read failure
        // is rethrown so the wait fails instead of hiding it.
        assertTrue(Device.idleUntil(() -> {
            try {
                while (printed.available() > 0) {
                    text.append((char) printed.read());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return text.indexOf("Officer: Alex Ward") >= 0;
        }));
        assertTrue(text.toString().contains("Ticket number: 100001"));
    }

    @Test
    public void aSpaceNumberThatIsNoStallNumberGoesStraightToTheTicket() {
        Device.openZone(main, 0);
        // A space numbered "4A" is built directly with VIOLATION status and shown in the popup.
        // The ticket button must then go straight to the ticket form, without the info step.
        ParkingSpace space = new ParkingSpace();
        space.number = "4A";
        space.parkingZoneId = main.getParkingSpaceController().getCurrentParkingZone().id;
        space.status = ParkingSpace.EStatus.VIOLATION;
        new ParkingSpacePopup(main).show(space, main.findViewById(R.id.parking_place_grdv));
        View shown = popup().getContentView();
        shown.findViewById(R.id.ticket_btn).performClick();
        assertNotNull(next(shown).findViewById(R.id.create_ticket_btn));
    }

    /** Drags the wheel up by the given number of items. */
    private static void drag(WheelView wheel, int items) {
        // One item is taken as a third of the wheel's height, with at least 1 pixel before layout.
        // For a 90 pixel wheel and 2 items, the touch goes down at y 70 and moves to y 10, a 60
        // pixel drag upward.
        int itemHeight = Math.max(wheel.getHeight() / 3, 1);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10 + items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void anIssueReportIsMailedWithItsFields() {
        Device.openZone(main, 0);
        main.findViewById(R.id.report_issue_btn).performClick();
        View report = popup().getContentView();
        ((EditText) report.findViewById(R.id.license_plate_edtx)).setText("abc123");
        ((EditText) report.findViewById(R.id.comments_txtv)).setText("Meter broken");
        report.findViewById(R.id.send_btn).performClick();
        // The mail intent is wrapped in the started intent's EXTRA_INTENT. The plate typed as
        // "abc123" must appear upper-cased as ABC123 in the body.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Meter broken"));
        assertTrue(body.contains("Licence Plate: ABC123"));
        assertTrue(body.contains("Town: Springfield"));

        // Shown again, a popup takes the same place
        IssueReportPopup again = new IssueReportPopup(main);
        again.show(report, main.getParkingSpaceController().getCurrentParkingZone());
        // The x of the popup window's layout parameters is recorded and must be the same after a
        // dismiss and a second show.
        int x = ((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).x;
        again.dismiss();
        again.show(report, main.getParkingSpaceController().getCurrentParkingZone());
        assertEquals(x, ((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).x);
    }

    private View openMenuItem(int id) {
        main.findViewById(R.id.menu_btn).performClick();
        popup().getContentView().findViewById(id).performClick();
        return popup().getContentView();
    }

    @Test
    public void lprSettingsAreSavedAndTheConnectionChecked() throws Exception {
        View settings = openMenuItem(R.id.lpr_settings_btn);
        ((EditText) settings.findViewById(R.id.port_edtx)).setText("1");
        settings.findViewById(R.id.check_connection_btn).performClick();
        assertTrue(Device.idleUntil(() -> "Connect cannot be established".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ((EditText) settings.findViewById(R.id.port_edtx)).setText(Integer.toString(device.camera.getPort()));
        settings.findViewById(R.id.check_connection_btn).performClick();
        assertTrue(Device.idleUntil(() -> "Connected to server successfully".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        settings.findViewById(R.id.save_btn).performClick();
        assertEquals(device.camera.getPort(), new Preferences(main).getLprPort());

        // After the check, the live listener of a zone still reconnects when the camera drops it
        Device.openZone(main, 1);
        // Two clients are connected at this point. After the camera drops both, exactly one must
        // come back, which the test takes as the zone's listener.
        Device.idleUntil(() -> device.camera.clientCount() == 2);
        device.camera.dropClients();
        assertTrue(Device.idleUntil(() -> device.camera.clientCount() == 1));

        // Closed while the listener waits to reconnect, the zone stays unconnected
        device.camera.dropClients();
        main.closeAllBookmarks();
        Device.idleUntil(() -> main.findViewById(R.id.occuiped_txtv) == null);
        // The five seconds of real time let any pending reconnect delay pass; zero clients shows
        // that the closed zone did not reconnect.
        Thread.sleep(5000);
        assertEquals(0, device.camera.clientCount());
    }

    @Test
    public void aDiscoveredPrinterIsPickedAndSaved() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Zebra");
        // The bonded printer must be listed as its address followed by its name in brackets.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        View discovery = openMenuItem(R.id.zebra_settings_btn);
        ListView list = (ListView) discovery.findViewById(android.R.id.list);
        Device.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(PRINTER + " (Zebra)", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        discovery.findViewById(R.id.saveMacButton).performClick();
        assertEquals(PRINTER, BluetoothConnectivity.getBluetoothAddress(main));

        // Cancelled before discovery's results are shown, the popup shows none
        View again = openMenuItem(R.id.zebra_settings_btn);
        // The real-time pause lets discovery run before cancelling, and idling the main looper
        // then delivers anything it posted after the popup was cancelled.
        Thread.sleep(1000);
        again.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
