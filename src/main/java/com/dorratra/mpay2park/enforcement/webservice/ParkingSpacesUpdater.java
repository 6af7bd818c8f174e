/*
 * Fetches the list of parking spaces from the server and stores it in the local parking spaces
 * table. run sends a GET request with the list action and the session token, but only when a
 * non-empty token and a request sender exist. parseJson takes a response string and walks the
 * nested zones, subzones and spaces arrays. It flattens each space into a ParkingSpace carrying
 * its zone id, subzone id, space id and number. The spaces then go to the table's refreshItems,
 * and the update time is recorded.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpacesTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSpacesUpdater extends Updater {

    private static final String ZONES_TAG = "zones";
    private static final String SUBZONES_TAG = "subzones";
    private static final String SPACES_TAG = "spaces";

    private static final String NUMBER_TAG = "number";
    private static final String ACTION = "parking_spaces_list";

    private ParkingSpacesTable parkingSpacesTable;

    public ParkingSpacesUpdater(final Context context) {
        super(context);

        parkingSpacesTable = new ParkingSpacesTable(context);

        initRequester();
    }

    public void run() {
        // When there is no non-empty token or no sender, run returns without sending anything or
        // reporting why.
        if (session != null && session.token != null && !session.token.isEmpty() &&
                requestSender != null) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", ACTION);
            params.put("token", session.token);

            requestSender.sendGetRequest(
                    RequestManager.getGetRequestFromParams(params)
            );
        }
    }

    protected void parseJson(String result) throws JSONException {
        JSONObject receivedData = new JSONObject(result);
        logErrorService(receivedData);

        if (receivedData.has("result")) {
            String resultFlagStr = receivedData.optString("result");
            // Success needs "result" to be exactly the string "1"; any other value, such as
            // "true", makes parseJson ignore the whole response.
            boolean resultFlag = (resultFlagStr.compareTo("1") == 0);

            if (resultFlag) {
                // zones
                JSONArray parkingZonesArray = receivedData.getJSONArray(ZONES_TAG);

                List<ParkingSpace> parkingSpaces = new ArrayList<>();

                for (int i = 0; i < parkingZonesArray.length(); i++) {
                    JSONObject parkingZoneJson = parkingZonesArray.getJSONObject(i);
                    Log.d("parkingZoneJson", "" + parkingZoneJson);
                    // A zone with no id keeps -1, and its spaces are still stored; a non-numeric
                    // id such as "A1" makes parseInt throw an unchecked NumberFormatException.
                    int parkingZoneId = -1;
                    if (parkingZoneJson.has("id")) {
                        parkingZoneId = Integer.parseInt(parkingZoneJson.optString("id"));
                    }

                    if (parkingZoneJson.has("subzones")) {
                        // subzones
                        JSONArray subZonesArray = parkingZoneJson.getJSONArray(SUBZONES_TAG);

                        for (int j = 0; j < subZonesArray.length(); j++) {
                            JSONObject subZoneJson = subZonesArray.getJSONObject(j);
                            int subZoneId = -1;
                            if (subZoneJson.has("id")) {
                                subZoneId = Integer.parseInt(subZoneJson.optString("id"));
                            }


                            // Unlike a missing zone id, a subzone without a non-negative id has
                            // all of its spaces skipped.
                            if (subZoneJson.has(SPACES_TAG) && subZoneId >= 0) {
                                // spaces
                                JSONArray spacesArray = subZoneJson.getJSONArray(SPACES_TAG);

                                for (int k = 0; k < spacesArray.length(); k++) {
                                    JSONObject spaceJson = spacesArray.getJSONObject(k);

                                    ParkingSpace parkingSpace = new ParkingSpace();

                                    parkingSpace.subzoneId = subZoneId;

                                    // The empty default means a space object with no keys is still
                                    // added, with its number empty and its id not set here.
                                    parkingSpace.number = "";

                                    parkingSpace.parkingZoneId = parkingZoneId;
                                    if (parkingZoneId < 0) {
                                        Log.e("MPay2ParkEnforcement", this.getClass().getName() + " -> parkingZoneId < 0 ");
                                    }

                                    // each space is a single {id: number} pair
                                    Iterator<String> iterator = spaceJson.keys();
                                    // Only the first key is read, as the space id, and its value
                                    // is read as the number: {"17":"A-04"} gives id 17 and number
                                    // "A-04". Any further keys are ignored.
                                    if (iterator != null) {
                                        if (iterator.hasNext()) {
                                            String key = iterator.next();
                                            parkingSpace.number = spaceJson.optString(key);
                                            parkingSpace.number = RequestManager.detectNullInterpretation(parkingSpace.number);
                                            parkingSpace.id = Integer.parseInt(key);
                                        }
                                    }
                                    parkingSpaces.add(parkingSpace);

                                }
                            }
                        }
                    }
                }

                // An empty result leaves both the table and the timestamp untouched, so a response
                // with no spaces never clears spaces that are already stored.
                if (!parkingSpaces.isEmpty()) {
                    parkingSpacesTable.refreshItems(parkingSpaces);
                    // The stored value is the wall-clock time in milliseconds of the last
                    // successful refresh.
                    preferences.putLong("last_parking_space_update", System.currentTimeMillis());
                }
            }
        }
    }

}
