/*
 * Keeps a live status view of one parking zone's spaces for a UI delegate. setParkingZoneNumber
 * loads that zone's spaces from the local table into an in-memory map. refreshInThread starts a
 * daemon thread that runs run, which sends a status GET request. The sender's callback reloads the
 * map and then parseJson lays the occupied, violated, ticketed and acknowledged records over it,
 * adding plate-keyed entries for cars with no space id. A copy of the map's values is then posted
 * to the delegate through the Handler. The map is guarded by this object's monitor, and destroy
 * clears the delegate and handler, so posted runnables check the delegate again before calling it.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpacesTable;
import com.dorratra.mpay2park.enforcement.data.ParkingZoneStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingZoneStatusUpdater extends Updater {
    /*** TAGS ***/
    private static final String ACTION = "parking_zone_status";

    private static final String PARKING_ZONE_TAG = "parking_zone";

    private static final String OCCUPIED_TAG = "occupied";
    private static final String VIOLATED_TAG = "violated";
    private static final String TICKETED_TAG = "ticketed";
    private static final String ACKNOWLEDGED_TAG = "acknowledged";

    // time left to consider a parked car as expiring violaters
    private static final int EXPIRING_TIME_LEFT = 300; // in seconds

    /* MEMBERS */
    private int expireTime;
    /**
     * -1 means no zone is chosen yet, and checkValid refuses to send until setParkingZoneNumber
     * supplies a non-negative number.
     */
    private int parkingZoneNumber;
    /**
     * Keys are space ids as decimal strings for spaces from the table, or license plates for
     * status records that have no sid.
     */
    private Map<String, ParkingSpace> coreParkingZones;

    private ParkingSpacesTable parkingSpacesTable;

    /* HANDLERS */
    private Handler handler;

    // Interface used to set the output to UI.
    public interface Delegate {
        /**
         * Receives a new list copied from the map, or null if the map was cleared by destroy
         * before the post ran.
         */
        public void statusUpdaterResult(List<ParkingSpace> jsonResponse);
        public void statusUpdaterError(String errorResponse);
    }
    private Delegate delegate;

    /**
     * Only the most recently started thread is tracked.
     */
    private Thread thread;

    /* OTHER */
    private Gson gson;


    public ParkingZoneStatusUpdater(Context context) {
        super(context);
        // The default window is 300 seconds; parseStatus adds a further 30 seconds when it
        // compares.
        expireTime = EXPIRING_TIME_LEFT;
        parkingZoneNumber = -1;
        gson = new Gson();

        initHandler();
        // A sender is only built here if the base class has not already set one.
        initRequesterStatus();

        parkingSpacesTable = new ParkingSpacesTable(context);
    }

    private void initHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    private void initRequesterStatus() {
        if (requestSender == null) {
            requestSender = new RequestSender(context);

            Log.d("DEBUG", "serverUrl=" + serverUrl);

            requestSender.setUrl(serverUrl);
            requestSender.setDelegate(new RequestSender.Delegate() {
                @Override
                public void requestSenderResult(String result) {
                    // The map is reloaded and parsed under the updater's lock, so the UI thread
                    // never copies or reloads it halfway.
                    synchronized (ParkingZoneStatusUpdater.this) {
                        // Reloading first drops the plate-keyed entries and statuses left by the
                        // previous response, so each response is applied to a fresh copy of the
                        // table's spaces.
                        refreshCoreParkingZones();

                        try {
                            parseJson(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> requestSenderResult " + e.toString());

                            // A failed parse posts both an error and a result, so the delegate
                            // still gets the freshly reloaded list with no statuses.
                            error("Incorrect answer from server");
                            resultHandler();
                        }
                    }
                }

                @Override
                public void requestSenderError(String error) {
                    // This path is not under the outer lock, but refreshCoreParkingZones is itself
                    // synchronized.
                    refreshCoreParkingZones();
                    Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> requestSenderError " + error);
                    ParkingZoneStatusUpdater.this.error(error);
                    resultHandler();
                }
            });
        }
    }

    public void run() {
        // If the checks fail, nothing is sent and no callback fires, so the delegate hears
        // nothing.
        if (checkValid()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", ACTION);
            params.put("token", session.token);
            params.put("parking_zone", Integer.toString(parkingZoneNumber));

            requestSender.sendGetRequest(
                    RequestManager.getGetRequestFromParams(params)
            );
        }
    }

    /**
     * Checkes if all is o.k. to make the request
     * @return true if the request can be sent
     */
    private boolean checkValid() {
        // All checks must pass: a zone is chosen, a non-empty token exists, and the sender, map,
        // handler and delegate are present. The map and handler become null after destroy, so
        // every later call fails here.
        boolean valid = true;

        valid = valid && parkingZoneNumber >= 0;
        valid = valid && (session != null) && (session.token != null) && !session.token.isEmpty();
        valid = valid && (requestSender != null);
        valid = valid && (coreParkingZones != null);
        valid = valid && (handler != null);
        valid = valid && (delegate != null);

        return valid;
    }

    protected void parseJson(String result) throws JSONException {
        // After destroy the map and delegate are null, so nothing is parsed, and the resultHandler
        // call below posts nothing.
        if (coreParkingZones != null && delegate != null) {
            JSONObject receivedData = new JSONObject(result);
            logErrorService(receivedData);

            if (receivedData.has("result")) {
                String resultFlagStr = receivedData.optString("result");
                boolean resultFlag = (resultFlagStr.compareTo("1") == 0);

                if (resultFlag) {
                    if (receivedData.has("parking_zone_status")) {
                        JSONArray parkingZonesArray = receivedData.getJSONArray("parking_zone_status");

                        for (int i = 0; i < parkingZonesArray.length(); i++) {
                            JSONObject parkingZone = parkingZonesArray.getJSONObject(i);

                            // An entry with no "id" gives "" from optString, so parseInt throws
                            // NumberFormatException; the callback catches it and posts an error
                            // followed by a result.
                            int zoneId = Integer.parseInt(parkingZone.optString("id"));
                            // Only the entry for the current zone is applied; entries for other
                            // zones are ignored.
                            if (zoneId == parkingZoneNumber) {
                                // The four lists are applied in this order, so a space listed in
                                // several of them ends with the status set last. For example, a
                                // space both occupied and ticketed ends as VIOLATION with
                                // isTicketed set.
                                if (parkingZone.has("occupied")) {
                                    parseStatus(OCCUPIED_TAG, parkingZone.optString("occupied"));
                                }
                                if (parkingZone.has("violated")) {
                                    parseStatus(VIOLATED_TAG, parkingZone.optString("violated"));
                                }
                                if (parkingZone.has("ticketed")) {
                                    parseStatus(TICKETED_TAG, parkingZone.optString("ticketed"));
                                }
                                if (parkingZone.has("acknowledged")) {
                                    parseStatus(ACKNOWLEDGED_TAG, parkingZone.optString("acknowledged"));
                                }
                            }
                        }
                    }
                }
            }
        }

        // notify
        resultHandler();
    }

    /**
     * The value is a JSON array in text form that Gson turns into ParkingZoneStatus records. A
     * malformed array is logged, and items stays null, so that tag's records are skipped.
     */
    private void parseStatus(String statusTag, String parkingZoneJsonArr) {
        List<ParkingZoneStatus> items = null;

        try {
            Type collectionType = new TypeToken<List<ParkingZoneStatus>>(){}.getType();
            items = gson.fromJson(parkingZoneJsonArr, collectionType);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("MPay2ParkEnforcement", this.getClass().getName() + "->parseStatus Error: " + e.toString());
        }

        if (items != null && !items.isEmpty()) {

            for (ParkingZoneStatus parkingZoneStatus : items) {
                ParkingSpace parkingSpace = null;

                // A negative uid only logs a warning; the step at 384 then leaves the space's
                // existing uid in place.
                if (parkingZoneStatus.uid < 0) {
                    Log.w("MPay2ParkEnforcement", this.getClass().getName() + "->parseStatus Warning: parkingZoneStatus.uid < 0 , LicensePlate : " + parkingZoneStatus.getLicensePlate());
                }

                Integer sid = parkingZoneStatus.sid;

                // A record without sid is a car that is not tied to a known space, so it is looked
                // up and stored by license plate instead.
                if (sid == null && parkingZoneStatus != null) {
                    String licensePlate = parkingZoneStatus.getLicensePlate();
                    if (licensePlate == null) {
                        Log.e("MPay2ParkEnforcement", this.getClass().getName() + "->parseStatus() licensePlate == null ");
                    } else {
                        // Verify if the parking space exists in the coreParkingZones array
                        // If a parking space don't exists, add
                        // The spaces are indexed by license plate. sid is null
                        parkingSpace = coreParkingZones.get(licensePlate);

                        // parseJson only passes these four tags, so a plate not yet in the map
                        // always gets a new ParkingSpace in the current zone.
                        if (
                                parkingSpace == null &&
                                        (
                                                statusTag.compareTo(OCCUPIED_TAG) == 0 ||
                                                        statusTag.compareTo(VIOLATED_TAG) == 0 ||
                                                        statusTag.compareTo(TICKETED_TAG) == 0 ||
                                                        statusTag.compareTo(ACKNOWLEDGED_TAG) == 0
                                        )
                                ) {
                            parkingSpace = new ParkingSpace();
                            parkingSpace.parkingZoneId = parkingZoneNumber;
                            coreParkingZones.put(licensePlate, parkingSpace);
                        }

                        if (parkingSpace != null) {
                            // The plate state and number are copied from ls and ln and run through
                            // the same null-text check used for space numbers.
                            parkingSpace.licSate = parkingZoneStatus.ls;
                            parkingSpace.licSate = RequestManager.detectNullInterpretation(parkingSpace.licSate);

                            parkingSpace.licNumber = parkingZoneStatus.ln;
                            parkingSpace.licNumber = RequestManager.detectNullInterpretation(parkingSpace.licNumber);
                        }
                    }
                } else {
                    // The spaces are indexed by sid
                    parkingSpace = coreParkingZones.get(Integer.toString(parkingZoneStatus.sid));
                }

                if (parkingSpace != null) {
                    // A left of 0 is treated as no value, so the previous time is kept.
                    if (parkingZoneStatus.left != 0) {
                        parkingSpace.time = parkingZoneStatus.left;
                    }

                    // Sets the uid, important for further operations
                    if (parkingZoneStatus.uid >= 0) {
                        parkingSpace.uid = parkingZoneStatus.uid;
                    }

                    // Ticketed and acknowledged records both end as VIOLATION and also set their
                    // own flag; a violated record sets only the status.
                    if (statusTag.compareTo(TICKETED_TAG) == 0) {
                        parkingSpace.isTicketed = true;
                        parkingSpace.status = ParkingSpace.EStatus.VIOLATION;
                    } else if (statusTag.compareTo(VIOLATED_TAG) == 0) {
                        parkingSpace.status = ParkingSpace.EStatus.VIOLATION;
                    } else if (statusTag.compareTo(OCCUPIED_TAG) == 0) {
                        // time left < expiring
                        if (parkingZoneStatus.left <= expireTime + 30) {
                            parkingSpace.status = ParkingSpace.EStatus.EXPIRING;
                        } else {
                            parkingSpace.status = ParkingSpace.EStatus.OCCUPIED;
                        }
                    } else if (statusTag.compareTo(ACKNOWLEDGED_TAG) == 0) {
                        parkingSpace.isAcknowledged = true;
                        parkingSpace.status = ParkingSpace.EStatus.VIOLATION;
                    }
                }
            }

        }
    }

    /**
     * A null error posts nothing; the sender's timeout code is replaced by a readable message
     * before it reaches the delegate.
     */
    private void error(String error) {
        if (error != null) {
            if (error.compareTo(RequestSender.TIMEOUT_ERROR) == 0) {
                error = "Unable to verify parking status";
            }

            errorHandler(error);
        }
    }

    private void errorHandler(final String error) {
        if (delegate != null && handler != null) {
            handler.post(new Runnable() {

                public void run() {
                    // destroy() may have run since the post
                    if (delegate != null) {
                        delegate.statusUpdaterError(error);
                    }
                }
            });
        }
    }

    private void resultHandler() {
        if (delegate != null && handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    List<ParkingSpace> parkingSpaces = null;
                    // The copy is taken under the lock, so a response being parsed on the
                    // background thread cannot reload or change the map halfway through. The list
                    // order follows the HashMap and is unspecified.
                    synchronized (ParkingZoneStatusUpdater.this) {
                        if (coreParkingZones != null) {
                            parkingSpaces = new ArrayList<ParkingSpace>(coreParkingZones.values());
                        }
                    }
                    // The delegate is read again here because destroy may have cleared it after
                    // the check made before posting.
                    if (delegate != null) {
                        delegate.statusUpdaterResult(parkingSpaces);
                    }
                }
            });
        }
    }

    /**
     * Choosing a zone immediately reloads the map from the table on the calling thread.
     */
    public void setParkingZoneNumber(int parkingZoneNumber) {
        this.parkingZoneNumber = parkingZoneNumber;

        refreshCoreParkingZones();
    }

    /**
     * Sets expire time for occupied vehicles
     * @param _expireTime Time in seconds
     */
    public void setExpireTime(int _expireTime) {
        // Zero or negative values fall back to the 300-second default.
        if (_expireTime > 0) {
            this.expireTime = _expireTime;
        } else {
            this.expireTime = EXPIRING_TIME_LEFT;
        }
    }

    /**
     * Integer keys from the table are turned into strings so they can share one map with the plate
     * keys. With no zone chosen or with the table cleared by destroy, the map is left empty.
     */
    private synchronized void refreshCoreParkingZones() {
        if (coreParkingZones == null) {
            coreParkingZones = new HashMap<String, ParkingSpace>();
        } else {
            coreParkingZones.clear();
        }

        if (parkingZoneNumber >= 0 && parkingSpacesTable != null) {
            Map<Integer, ParkingSpace> coreParkingZonesInt = parkingSpacesTable.getItemsByParkingZoneId(parkingZoneNumber);

            for (Map.Entry<Integer, ParkingSpace> item : coreParkingZonesInt.entrySet()) {
                coreParkingZones.put(Integer.toString(item.getKey()), item.getValue());
            }
        }
    }

    /**
     * Returns false and starts no thread when checkValid fails; otherwise the new thread calls
     * run.
     */
    public boolean refreshInThread() {
        boolean valid = checkValid();

        if (valid) {
            // Interrupting only signals the older thread; whether its request stops depends on the
            // sender.
            interruptThread();
            thread = new Thread(this);
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }

        return valid;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private void interruptThread() {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    /**
     * Synchronized so the map is not cleared while a response is being parsed under the lock.
     * Afterwards handler stays null, and only the constructor creates one, so this object can
     * never send again.
     */
    public synchronized void destroy() {
        delegate = null;
        handler = null;
        parkingSpacesTable = null;
        if (coreParkingZones != null) {
            coreParkingZones.clear();
        }
        coreParkingZones = null;
        interruptThread();
        thread = null;
        gson = null;
    }
}
