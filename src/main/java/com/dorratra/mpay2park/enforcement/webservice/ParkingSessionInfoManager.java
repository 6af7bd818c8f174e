/*
 * Fetches the details of one parking session with a GET request that carries the session token,
 * and reports them as a single ParkingSessionInfo. request adds the action and token to the
 * caller's map. The RequestSender delegate set up in the constructor reads "result" and "error"
 * from the JSON answer. Error text goes to managerError. A result of "1" runs parseJson, which
 * fills resultValues under "parking_session_info" before managerResult delivers the map.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingSessionInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingSessionInfoManager extends RequestManager {
public static final String ACTION = "parking_session_info";
public static final String PARKING_SESSION_TAG = "parking_session";
public static final String LICENSE_PLATE_TAG = "license_plate";
public static final String STARTED_AT_TAG = "started_at";
public static final String ENDED_AT_TAG = "ended_at";
public static final String PARKING_FEE_TAG = "parking_fee";
public static final String PARKING_TAX_TAG = "parking_tax";
public static final String TRANSACTION_FEE_TAG = "transaction_fee";
public static final String TOTAL_TAG = "total";

private Gson gson;

public ParkingSessionInfoManager(Context _context) {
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
							    	// Texts shorter than MAX_LENTH_ERROR pass through unchanged;
							    	// longer ones become the generic message.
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
					// Success is reported even when parseJson found no "parking_session_info".
					// In that case the map is empty.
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
	// Nothing is sent, and no callback runs, when params is null or empty or there is no session
	// token; a map holding a single entry still qualifies.
	if(params != null && !params.isEmpty() && requestSender != null && session != null && session.token != null){
		params.put("action", ACTION);
		// The session token overwrites any token the caller put in the map.
		params.put("token", session.token);
		// As a GET request, every parameter, the token included, travels in the query string.
		requestSender.sendGetRequest(RequestManager.getGetRequestFromParams(params));
	}
}

private void parseJson(JSONObject receivedData) throws JSONException{
	
	if(resultValues != null){
		// Clearing also empties the previously delivered map, since the delegate holds that same
		// object.
		resultValues.clear();
	}
	resultValues = new HashMap<String, Object>();
	if(receivedData.has("parking_session_info")){
		// optString returns the nested member as JSON text, which Gson then reads into
		// ParkingSessionInfo; a JSON null yields no item and leaves the map empty.
		ParkingSessionInfo item = gson.fromJson(receivedData.optString("parking_session_info"), ParkingSessionInfo.class);
		if(item != null){
			item.spaceNumber = RequestManager.detectNullInterpretation(item.spaceNumber);
			// Plate and state are changed from null to an empty string before
			// detectNullInterpretation sees them; spaceNumber is passed in as it is.
			item.licensePlate = item.licensePlate == null ? "" : item.licensePlate;
			item.licensePlate = RequestManager.detectNullInterpretation(item.licensePlate);
			item.licenseState = item.licenseState == null ? "" : item.licenseState;
			item.licenseState = RequestManager.detectNullInterpretation(item.licenseState);
			resultValues.put("parking_session_info", item);
		}
	}
}


}
