// Stand-in for the Zebra printer SDK (not served by any registry here): printer control languages.
package com.zebra.android.printer;

public enum PrinterLanguage {
    ZPL, CPCL
}
