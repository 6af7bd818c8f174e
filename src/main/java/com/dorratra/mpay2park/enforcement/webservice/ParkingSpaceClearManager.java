/*
 * Asks the server to clear parking spaces or sessions with a GET request and reports the list of
 * per-item results. request adds the action and session token, logs the other parameters and sends
 * them. The RequestSender delegate built in the constructor reads "result" and "error" from the
 * JSON answer. Error text goes to managerError. A result of "1" runs parseJson, which stores the
 * parsed list under "clear", and managerResult then delivers the map.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ClearResponseItem;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSpaceClearManager extends RequestManager {
/**
 * The action name is also the member of the answer that holds the item list.
 */
public static final String ACTION = "clear";
public static final String PARKING_SESSION_TAG = "parking_session";
public static final String SPACE_ID_TAG = "space_id";
public static final String LIC_PLATE_TAG = "license_number";
public static final String LIC_STATE_TAG = "license_state";
public static final String ZONE_ID_TAG = "zone_id";
public static final String CLEAR_ALL_TAG = "clear_all";
public static final String PARKING_SESSIONS_TAG = "ps";

private Gson gson;

public ParkingSpaceClearManager(Context _context) {
	super(_context);
	gson = new GsonBuilder().create();
	
	requestSender = new RequestSender(context, true);
	requestSender.setUrl(urlServer);
	
	requestSender.setDelegate(new RequestSender.Delegate() {
		
		@Override
		public void requestSenderResult(String _result) {
			if(delegate != null){
				if(_result != null && _result.length() > 0){
					boolean resultFlag = false; // true if the server answered with result "1"
					JSONObject receivedData = null;
					try {
						receivedData = new JSONObject(_result);
						if (receivedData.has("result")) {
							resultFlag = (receivedData.optString("result").compareTo("1") == 0) ? true : false;
						}
						if (receivedData.has("error")) {
							
							String error = receivedData.optString("error");
							int errorLength = error.length();
							
							if (errorLength > 0) {
							    Log.e("MPay2ParkEnforcement", getClass().getName() + "-> requestSenderResult :  " + error);
							    if(errorLength < MAX_LENTH_ERROR){
							    	delegate.managerError(error);
							    }else{
							      	delegate.managerError(context.getString(R.string.unknown_error));
							    }
							}
						}
						// A failure without its own error text is reported as the unknown error
						if (!resultFlag && receivedData.optString("error").length() == 0) {
							delegate.managerError(context.getString(R.string.unknown_error));
						}
						if (resultFlag) {
							parseJson(receivedData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("MPay2ParkEnforcement", getClass().getName() 
								+ "-> requestSenderResult :  Erorr json parse"
								+ e.toString());
						// An answer that cannot be read is reported as the unknown error
						resultFlag = false;
						delegate.managerError(context.getString(R.string.unknown_error));
					}
					// Success is delivered even when no items were parsed, in which case the map
					// is empty.
					if (resultFlag) {
						delegate.managerResult(resultValues); 
					}
				}else{
					Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderResult : result from server is fail !");
					delegate.managerError(context.getString(R.string.unknown_error));
				}
			}
		}
		
		@Override
		public void requestSenderError(String _error) {
			Log.e("MPay2ParkEnforcement", getClass().getName() 
					+ " -> requestSenderError :  " + _error);
			if (delegate != null){
				delegate.managerError(_error);
			}
		}
	});
}


public void request(HashMap<String, String> params){
	// Without a non-empty map and a session token nothing is sent and the delegate is not called.
	if(params != null && !params.isEmpty() && requestSender != null && session != null && session.token != null){
		params.put("action", ACTION);
		params.put("token", session.token);
		// the session token is kept out of the log
		HashMap<String, String> loggedParams = new HashMap<String, String>(params);
		// Removing the token from the copy leaves it in params for the request itself.
		loggedParams.remove("token");
		Log.d("MPay2ParkEnforcement", getClass().getName() + "->request params :" + loggedParams.toString());
		requestSender.sendGetRequest(RequestManager.getGetRequestFromParams(params));
	}
}

private void parseJson(JSONObject receivedData) throws JSONException{
	
	if(resultValues != null){
		resultValues.clear();
	}
	
	resultValues = new HashMap<String, Object>();
	
	if(receivedData.has("clear")){
		// The anonymous TypeToken subclass keeps the element type that erasure would otherwise
		// lose, so Gson builds ClearResponseItem objects rather than generic maps.
		Type collectionType = new TypeToken<List<ClearResponseItem>>(){}.getType();
		List<ClearResponseItem> items = gson.fromJson(receivedData.optString("clear"), collectionType);
		// A JSON null or an empty array stores nothing, so the key is absent rather than mapped to
		// an empty list.
		if(items != null && ! items.isEmpty()){
			resultValues.put("clear", items);
		}
	}
}

}
