// Stand-in for the Zebra printer SDK (not served by any registry here): the printer's language is unknown.
package com.zebra.android.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
