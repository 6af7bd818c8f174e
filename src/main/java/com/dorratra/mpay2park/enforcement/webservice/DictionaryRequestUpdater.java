/*
 * Fetches one dictionary list from the server, chosen by currentAction, and stores it in the
 * matching DictionaryTable table. run() sends a GET with the action and session token. parseJson
 * then needs "result" equal to "1" and reads the list under a key with the same name as the
 * action. currentAction is read again while parsing, so it must not change between run() and the
 * parsing of its reply, or the wrong key and table are used.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorratra.mpay2park.enforcement.data.DictionaryTable;
import com.dorratra.mpay2park.enforcement.data.DictionaryType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryRequestUpdater extends Updater {

	public static final String ACTION_VIOLATION_TYPES = "violation_types";
	public static final String ACTION_VEHICLE_BODY_TYPES = "vehicle_body_types";
	public static final String ACTION_REGISTRATION_TYPES = "registration_types";

	private String currentAction;

	private Gson gson = new Gson();
	private DictionaryTable dictionaryTable;

	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}

	public DictionaryRequestUpdater(Context _context) {
		super(_context);
		dictionaryTable = new DictionaryTable(_context);
		initRequester();
	}

	@Override
	public void run() {
		// Nothing is sent without an action, a non-empty token and a sender.
		if (currentAction != null && !currentAction.isEmpty()) {
			if (session != null && session.token != null && !session.token.isEmpty()
					&& requestSender != null) {
				HashMap<String, String> getParam = new HashMap<String, String>();
				getParam.put("action", currentAction);
				getParam.put("token", session.token);
				requestSender.sendGetRequest(RequestManager.getGetRequestFromParams(getParam));
			}
		}
	}

	@Override
	protected void parseJson(String result) throws JSONException {
		JSONObject receivedData = new JSONObject(result);
		logErrorService(receivedData);
		if (receivedData.has("result")) {
			boolean resultFlag = (receivedData.optString("result").compareTo("1") == 0) ? true
					: false;
			if (resultFlag) {
				List<DictionaryType> items = null;
				if (receivedData.has(currentAction)) {
					String arrayString = receivedData.optString(currentAction);
					Type collectionType = new TypeToken<List<DictionaryType>>() {
					}.getType();
					// Gson turns the JSON array text into DictionaryType objects; a missing key
					// leaves items null, and nothing is stored.
					items = gson.fromJson(arrayString, collectionType);
				}
				// An empty list leaves the table as it was, and an action other than the three
				// constants stores nothing.
				if (items != null && !items.isEmpty() && dictionaryTable != null) {
					if (currentAction.compareTo(ACTION_VEHICLE_BODY_TYPES) == 0) {
						dictionaryTable.refreshItems(items, "VehicleBodyTypes");
					} else if (currentAction.compareTo(ACTION_VIOLATION_TYPES) == 0) {
						dictionaryTable.refreshItems(items, "ViolationTypes");
					} else if (currentAction.compareTo(ACTION_REGISTRATION_TYPES) == 0) {
						dictionaryTable.refreshItems(items, "RegistrationTypes");
					}
				}
			} else {
				Log.e("MPay2ParkEnforcement", getClass().getName()
						+ " ERROR : resultFlag = false  currentAction: " + currentAction);
			}
		}
	}
}
