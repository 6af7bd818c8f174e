// Stand-in for the Zebra printer SDK (not served by any registry here): the printer's state flags.
package com.zebra.android.printer;

public class PrinterStatus {
    public boolean isReadyToPrint;
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
