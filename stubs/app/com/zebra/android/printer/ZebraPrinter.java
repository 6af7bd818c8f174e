// Stand-in for the Zebra printer SDK (not served by any registry here): a printer on a connection.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

public interface ZebraPrinter {
    PrinterLanguage getPrinterControlLanguage();

    PrinterStatus getCurrentStatus() throws ZebraPrinterConnectionException;

    GraphicsUtil getGraphicsUtil();
}
