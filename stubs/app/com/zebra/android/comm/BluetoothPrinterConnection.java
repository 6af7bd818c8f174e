// Stand-in for the Zebra printer SDK (not served by any registry here): an RFCOMM (SPP) socket to
// the printer's MAC through android.bluetooth; write() sends the bytes there.
package com.zebra.android.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothPrinterConnection implements ZebraPrinterConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ZebraPrinterConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            throw new ZebraPrinterConnectionException("Cannot open connection to " + macAddress);
        }
        try {
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IOException | SecurityException e) {
            socket = null;
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void close() throws ZebraPrinterConnectionException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        } finally {
            socket = null;
        }
    }

    @Override
    public void write(byte[] data) throws ZebraPrinterConnectionException {
        if (!isConnected()) {
            throw new ZebraPrinterConnectionException("Connection is not open");
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException(e.getMessage());
        }
    }
}
