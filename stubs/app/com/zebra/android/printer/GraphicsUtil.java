// Stand-in for the Zebra printer SDK (not served by any registry here): image printing.
package com.zebra.android.printer;

import android.graphics.Bitmap;

import com.zebra.android.comm.ZebraPrinterConnectionException;

public interface GraphicsUtil {
    void printImage(Bitmap image, int x, int y, int width, int height, boolean insideFormat)
            throws ZebraPrinterConnectionException;
}
