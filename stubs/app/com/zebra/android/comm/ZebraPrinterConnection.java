// Stand-in for the Zebra printer SDK (not served by any registry here): a byte channel to a printer.
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    boolean isConnected();

    void close() throws ZebraPrinterConnectionException;

    void write(byte[] data) throws ZebraPrinterConnectionException;
}
