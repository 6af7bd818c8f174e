/*
 * Manages one Bluetooth connection to a Zebra printer through the Zebra SDK. connect() closes any
 * earlier connection, opens a new one to the given address and detects the printer language. It
 * then reads the printer status and reports readiness through its return value. printText() and
 * printPhotoFromExternal() write over that same connection, so they depend on an earlier
 * connect(); the image path also needs the printer object that connect() leaves set. The static
 * helpers keep the printer's address in a private SharedPreferences file.
 */
package com.dorratra.mpay2park.enforcement.zebra.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.PrinterStatus;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

public class BluetoothConnectivity {

    public static final String TAG = "MPay2ParkEnforcement";
    private static final String BLUETHOOTH_ADDTESS_KEY = "zebra_bluetooth_address_key";
    private static final String PREFS_PRINTER_MAC = "OurSavedAddress";

    private ZebraPrinterConnection zebraPrinterConnection;
    private ZebraPrinter printer;

    /**
     * Create a connection with bluetooth printer.
     *
     * @param address
     * @return null if ready, an empty string if the connection could not be opened, else an error message
     */
    public String connect(String address) {
        Log.d(TAG, "Printer Connecting...");
        // Stays "" only when the open fails, so callers see three results: null when ready, ""
        // when the connection could not be opened, and a message text otherwise.
        String errorMsg = "";
        // A connection still open from an earlier connect() is closed first
        disconnect();
        zebraPrinterConnection = null;
        zebraPrinterConnection = new BluetoothPrinterConnection(address);

        try {
            zebraPrinterConnection.open();
            Log.d(TAG, "Connected");

        } catch (ZebraPrinterConnectionException e) {
            Log.e(TAG, "Comm Error: " + e);
            // After a failed open the connection is closed, so the isConnected() check below is
            // false and the status steps are skipped.
            disconnect();
        }
        printer = null;
        if (zebraPrinterConnection.isConnected()) {
            try {

                printer = ZebraPrinterFactory
                        .getInstance(zebraPrinterConnection);

                Log.d(TAG, "Determining Printer Language ");
                PrinterLanguage pl = printer.getPrinterControlLanguage();
                Log.d(TAG, "Printer Language: " + pl);

                PrinterStatus printerStatus = printer.getCurrentStatus();

                // Flags are tested in order and the first match wins. A printer that is both
                // paused and out of paper reports the paused message.
                if (printerStatus.isReadyToPrint) {
                    errorMsg = null;
                    Log.e(TAG, "Ready To Print");
                } else if (printerStatus.isPaused) {
                    errorMsg = "Cannot Print because the printer is paused.";
                    Log.e(TAG, errorMsg);
                } else if (printerStatus.isHeadOpen) {
                    errorMsg = "Cannot Print because the printer head is open.";
                    Log.e(TAG, errorMsg);
                } else if (printerStatus.isPaperOut) {
                    errorMsg = "Cannot Print because the paper is out.";
                    Log.e(TAG, errorMsg);
                } else {
                    // Only this fallback and the exceptions below clear printer and close the
                    // connection. In the paused, head-open and paper-out cases the connection
                    // stays open and printer stays set.
                    errorMsg = "Cannot Print. Might be wrong device.";
                    Log.e(TAG, errorMsg);
                    printer = null;
                    disconnect();
                }

            } catch (ZebraPrinterConnectionException e) {
                // Both exception types lead to the same result: no printer, a wrong-device
                // message, and a closed connection.
                Log.e(TAG, "Unknown Printer Language: " + e);
                printer = null;
                errorMsg = "Cannot Print. Might be wrong device.";
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                Log.e(TAG, "Unknown Printer Language: " + e);
                printer = null;
                errorMsg = "Cannot Print. Might be wrong device.";
                disconnect();
            }
        }
        return errorMsg;
    }

    public void disconnect() {
        try {
            Log.d(TAG, "Disconnecting...");
            // The field is closed but not cleared, and close errors are logged rather than thrown.
            if (zebraPrinterConnection != null)
                zebraPrinterConnection.close();
            Log.d(TAG, "Not Connected.");
        } catch (ZebraPrinterConnectionException e) {
            Log.e(TAG, "COMM error.", e);
        }

    }

    public void printPhotoFromExternal(final Bitmap bitmap, int x, int y,
                                       int w, int h) throws Exception {

        // Two command lines are written as raw bytes before the image is sent through the
        // printer's graphics utility. This needs a connect() that left both the connection and
        // printer set.
        String JOURNALCMD = "! U1 JOURNAL\r\n";

        String SETFFCMD = "! U1 SETFF 50 2\r\n";
        zebraPrinterConnection.write((JOURNALCMD + SETFFCMD).getBytes());
        printer.getGraphicsUtil().printImage(bitmap, x, y, w, h, false);
    }

    /**
     * Print text.
     */
    public void printText(String data) throws Exception {
        // Null or empty data writes nothing. Other text is encoded with the platform default
        // charset.
        if (data != null && data.length() > 0) {
            zebraPrinterConnection.write(data.getBytes());
        }
    }

    /**
     * Get the saved Bluetooth Address if one exists. Else return an empty string
     *
     * @return a String containing a MAC address
     */
    public static String getBluetoothAddress(Context context) {
        // An unsaved address yields "".
        SharedPreferences settings = context.getSharedPreferences(PREFS_PRINTER_MAC, Context.MODE_PRIVATE);
        String bluetoothAddress = settings.getString(BLUETHOOTH_ADDTESS_KEY, "");
        return bluetoothAddress;
    }

    /**
     * Simply save a Bluetooth MAC address to prefs to be retrieve later.
     */
    public static void saveBluetoothAddress(Context context, String address) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_PRINTER_MAC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BLUETHOOTH_ADDTESS_KEY, address);
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

}
