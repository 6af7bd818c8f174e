// Stand-in for the Zebra printer SDK (not served by any registry here). The printer is a device:
// the stand-in speaks CPCL, is ready while the connection is open, and sends images as CPCL EG
// (one bit a pixel, dark pixels printed).
package com.zebra.android.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(final ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null || !connection.isConnected()) {
            throw new ZebraPrinterConnectionException("Connection is not open");
        }
        return new ZebraPrinter() {
            @Override
            public PrinterLanguage getPrinterControlLanguage() {
                // This stub always answers CPCL, whereas the SDK asks the connected printer for
                // its language, so ZebraPrinterLanguageUnknownException is never thrown here.
                return PrinterLanguage.CPCL;
            }

            @Override
            public PrinterStatus getCurrentStatus() throws ZebraPrinterConnectionException {
                if (!connection.isConnected()) {
                    throw new ZebraPrinterConnectionException("Connection is not open");
                }
                PrinterStatus status = new PrinterStatus();
                // Only isReadyToPrint is set, so paused, head-open and paper-out always stay false
                // here, where the SDK reads these flags from the printer.
                status.isReadyToPrint = true;
                return status;
            }

            @Override
            public GraphicsUtil getGraphicsUtil() {
                return new GraphicsUtil() {
                    @Override
                    public void printImage(Bitmap image, int x, int y, int width, int height, boolean insideFormat)
                            throws ZebraPrinterConnectionException {
                        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, false);
                        int widthBytes = (width + 7) / 8;
                        StringBuilder data = new StringBuilder();
                        for (int row = 0; row < height; row++) {
                            for (int b = 0; b < widthBytes; b++) {
                                int bits = 0;
                                for (int bit = 0; bit < 8; bit++) {
                                    int col = b * 8 + bit;
                                    int pixel = col < width ? scaled.getPixel(col, row) : Color.WHITE;
                                    int luma = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                                    if (Color.alpha(pixel) > 127 && luma < 128) {
                                        bits |= 0x80 >> bit;
                                    }
                                }
                                data.append(String.format("%02X", bits));
                            }
                        }
                        String command = "EG " + widthBytes + " " + height + " " + x + " " + y + " " + data + "\r\n";
                        if (!insideFormat) {
                            command = "! 0 200 200 " + (y + height) + " 1\r\n" + command + "PRINT\r\n";
                        }
                        connection.write(command.getBytes());
                    }
                };
            }
        };
    }
}
