/*
 * Receives licence-plate scan messages as JSON text over a SocketClient connection. Each valid
 * message is turned into a ParkingSpace marked VIOLATION and added to the activity's
 * ParkingSpaceController. SCAN_LPR_EVENT and STATUS_LPR_EVENT are published through the shared
 * ObserverHandler. start() stores the host and port, builds the client once, sets isEnable and
 * connects if not yet connected. While enabled, a socket error waits REQUEST_HOST_INTERVAL,
 * publishes a status event and reconnects, unless checkConnection is set. stop() clears both flags
 * and closes the socket. destroy() also drops the client and controller, after which start() only
 * logs a warning.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorratra.mpay2park.enforcement.data.LPlateLPRGson;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpaceController;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.gui.MainActivity;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.utils.sockets.SocketClient;

import java.util.concurrent.TimeUnit;

public class ViolatedLPRListener {

    public static final String SCAN_LPR_EVENT = "SCAN_LPR_EVENT";
    public static final String STATUS_LPR_EVENT = "STATUS_LPR_EVENT";
    /**
     * When true, socket errors still publish a status event but no longer trigger a reconnect.
     */
    private boolean checkConnection;
    private static final String HOST = "192.168.13.85";
    private static final int PORT = 50600;
    /**
     * These start as the HOST and PORT constants and are replaced by every start() call that
     * passes the precondition.
     */
    private String host = HOST;
    private int port = PORT;
    private static final int REQUEST_HOST_INTERVAL = 4000;
    private Gson gson;
    private SocketClient socketClient;
    private Preferences preferences;
    private ParkingSpaceController parkingSpaceController;
    private MainActivity mainActivity;
    private LPlateLPRGson lPlateLPRGson;
    /**
     * Written by start(), stop() and destroy() and read inside the socket callbacks. Being
     * volatile makes each write visible to whichever thread reads it.
     */
    private volatile boolean isEnable;
    private ObserverHandler observerHandler;

    /**
     * If mainActivity is null, the controller stays null, so every later start() fails its
     * precondition and only logs a warning.
     */
    public ViolatedLPRListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        preferences = new Preferences(mainActivity);
        if (mainActivity != null) {
            parkingSpaceController = mainActivity.getParkingSpaceController();
        }
        isEnable = false;
        gson = new GsonBuilder().create();
        initObserverHandler();
    }

    /**
     * The delay is set on the shared ObserverHandler instance, so it applies to every user of that
     * instance.
     */
    private void initObserverHandler() {
        if (observerHandler == null) {
            observerHandler = ObserverHandler.getInstance();
            observerHandler.setDelay(500);
        }
    }

    /**
     * Start socketClient
     */
    public void start(String host, int port) {
        // A port of 0 or below, a null host, or a missing controller leaves host, port and
        // isEnable unchanged and only logs.
        if (parkingSpaceController != null && preferences != null
                && host != null && port > 0) {
            this.host = host;
            this.port = port;
            initSocketClient();
            isEnable = true;
            // If the client is already connected, a new host or port is stored but not used until
            // the next reconnect.
            if (socketClient != null && !socketClient.isSonnected()) {
                connect();
            }
        } else {
            Log.w("MPay2ParkEnforcement", getClass().getName() + "-> start() incorrect start parametr ");
        }
    }

    /**
     * Stop socketClient
     */
    public void stop() {
        // Cleared before close so an error reported after this does not trigger a reconnect. A
        // connection check ends here too, so a later start() reconnects after a drop.
        isEnable = false;
        checkConnection = false;
        if (socketClient != null) {
            socketClient.close();
        }
    }

    /**
     * Init socketClient
     */
    private void initSocketClient() {
        if (socketClient == null) {
            socketClient = new SocketClient();
            socketClient.setCallback(new SocketClient.Callback() {

                @Override
                public void onReceive(String serverMsg) {
                    Log.d("MPay2ParkEnforcement", getClass().getName() + "-> serverMsg:"
                            + serverMsg);
                    parse(serverMsg);
                }

                @Override
                public void onError(SocketClient.ESocketError error) {
                    // A null error is ignored entirely, with no log, status event or reconnect.
                    if (error != null) {
                        Log.w("MPay2ParkEnforcement", getClass().getName() + "-> socketClient ERROR:"
                                + error.toString());
                        if (isEnable) {
                            // The sleep blocks whichever thread runs this callback. A host that
                            // keeps failing is therefore retried about once every 4000 ms plus the
                            // time the connect takes.
                            try {
                                TimeUnit.MILLISECONDS
                                        .sleep(REQUEST_HOST_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (observerHandler != null) {
                                observerHandler.notifyObservers(STATUS_LPR_EVENT);
                            }
                            // While checkConnection is true, an error only sends a status event
                            // and no reconnect is made here; nor after a stop() during the sleep.
                            if (!checkConnection && isEnable) {
                                connect();
                            }
                        }
                    }
                }

                @Override
                public void onConnected() {
                    if (observerHandler != null) {
                        observerHandler.notifyObservers(STATUS_LPR_EVENT);
                    }
                }
            });
        }
    }

    /**
     * Parse message from server.
     *
     * @param serverMsg
     */
    private void parse(String serverMsg) {
        if (serverMsg != null && parkingSpaceController != null
                && mainActivity != null) {
            // Cleared first so that a message that fails to parse cannot leave the previous plate
            // in the field.
            lPlateLPRGson = null;
            try {
                lPlateLPRGson = gson.fromJson(serverMsg, LPlateLPRGson.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Gson returns null for empty input instead of throwing, so both an empty message and
            // a syntax error reach this branch.
            if (lPlateLPRGson == null) {
                Log.e("MPay2ParkEnforcement", getClass().getName() + "-> parse() incorrect JSON message:" + serverMsg);
            } else {
                // The scan event is published only after the controller has received the new
                // space.
                addScanParkingSpace(lPlateLPRGson);
                if (observerHandler != null) {
                    observerHandler.notifyObservers(SCAN_LPR_EVENT);
                }
            }
        }
    }


    /**
     * Add a scanned ParkingSpace to the controller.
     *
     * @param lPlateLPRGson
     */
    private void addScanParkingSpace(LPlateLPRGson lPlateLPRGson) {
        // Each message produces a fresh ParkingSpace. State and plate are passed through
        // RequestManager.detectNullInterpretation before being stored.
        ParkingSpace pspace = new ParkingSpace();
        pspace.status = ParkingSpace.EStatus.VIOLATION;
        pspace.isScanLpr = true;
        pspace.licSate = lPlateLPRGson.state;
        pspace.licSate = RequestManager.detectNullInterpretation(pspace.licSate);
        pspace.licNumber = lPlateLPRGson.plate;
        pspace.licNumber = RequestManager.detectNullInterpretation(pspace.licNumber);

        if (parkingSpaceController != null) {
            ParkingZone parkingZone = parkingSpaceController.getCurrentParkingZone();
            // With no current zone, parkingZoneId keeps its default value.
            if (parkingZone != null) {
                pspace.parkingZoneId = parkingZone.id;
            }
            parkingSpaceController.addScanLpr(pspace);
        }
    }

    /**
     * Connect
     */
    private void connect() {
        // Relies on socketClient being set. It is called only after initSocketClient() in start()
        // and from that client's own error callback.
        socketClient.connect(host, port);
    }

    /**
     * @return true if the socketClient is connected
     */
    public boolean isConnected() {
        return socketClient != null && socketClient.isSonnected();
    }

    /**
     * @param checkConnection the checkConnection to set
     */
    public void setCheckConnection(boolean checkConnection) {
        this.checkConnection = checkConnection;
    }

    /**
     * Destroy all variable
     */
    public void destroy() {
        // Stop runs first so the reconnect path is disabled before the client is destroyed. With
        // the controller cleared, a later start() cannot pass its precondition.
        stop();
        isEnable = false;
        if (socketClient != null) {
            socketClient.destroy();
        }
        socketClient = null;
        parkingSpaceController = null;
        gson = null;
        lPlateLPRGson = null;
        mainActivity = null;
    }

}
