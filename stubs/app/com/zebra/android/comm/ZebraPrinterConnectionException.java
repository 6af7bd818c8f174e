// Stand-in for the Zebra printer SDK (not served by any registry here): the connection error.
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {
    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
