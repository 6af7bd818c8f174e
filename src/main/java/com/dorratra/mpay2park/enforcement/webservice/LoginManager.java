/*
 * Sends a login request and turns the JSON answer into either error callbacks or a map of user and
 * company fields. request adds fixed action, device, mode and moreinfo fields to the caller's map.
 * It posts the map to urlServer through the RequestSender built in the constructor. That sender's
 * delegate decides the outcome from the "result" and "error" members. Error text goes to
 * managerError, and only a result of "1" leads to parseJson and then managerResult. An answer that
 * carries both a result of "1" and an error text produces managerError followed by managerResult.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.utils.SystemInformation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a POST to urlServer. On result "1" it reports the token, first and last name,
 * organization id, phone number and the ticketing flag, each only when present in the response.
 */
public class LoginManager extends RequestManager{
	public static final String LOGIN_TAG = "login";
	public static final String PASSWORD_TAG = "password"; 
	public static final String PHONE_NUMBER_TAG = "phone_number";
	public static final String ORGANIZATION_ID_TAG = "organization_id";
	
	private static final String ACTION = "login";
	private static final String DEVICE_ID_TAG = "device_id";
	private static final String MODE_TAG = "mode";
	private static final String ENFORCEMENT_MODE_TAG = "enforcement";
	private static final String MORE_INFO_TAG = "moreinfo";
	public static final String MORE_INFO_VAL = "1";
	
	public static final String FIRSTNAME_TAG = "firstname";
	public static final String LASTNAME_TAG = "lastname";
	public static final String ENABLE_TICKETING_TAG = "enable_ticketing";
	
	public LoginManager(Context _context) {
		super(_context);
		
		// The URL is taken from urlServer once, at construction.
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
								// Only the exact string "1" counts as success; "01", "true" or a
								// missing result leave resultFlag false.
								resultFlag = (receivedData.optString("result").compareTo("1") == 0) ? true : false;
							}
							if (receivedData.has("error")) {
								String error = receivedData.optString("error");
								int errorLength = error.length();
								if (errorLength > 0) {
								    Log.e("MPay2ParkEnforcement", getClass().getName() + "-> requestSenderResult :  " + error);
								    // Error texts shorter than MAX_LENTH_ERROR are shown as sent;
								    // longer ones are replaced by the generic message.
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
								// parseJson can throw JSONException while reading company_info;
								// the catch below then clears resultFlag, so no result is
								// delivered.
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
		// With a null map nothing is sent and the delegate is not called.
		if(params != null && requestSender != null){
			// These puts change the caller's own map and overwrite any keys of the same names it
			// already held.
			params.put("action", ACTION);
			params.put(DEVICE_ID_TAG, SystemInformation.getUdid(context));
			// add mode == enforcement
			params.put(MODE_TAG, ENFORCEMENT_MODE_TAG);
			params.put(MORE_INFO_TAG, MORE_INFO_VAL);
			
			// Sent in the body, so the password is kept out of the URL
			requestSender.sendPostRequest(RequestManager.getPostRequestFromParams(params));
		}
	}

	private void parseJson(JSONObject receivedData) throws JSONException {
		// Clearing also empties the map delivered with the previous result, since the delegate
		// received that same object; a fresh map then replaces it.
		if (resultValues != null) {
			resultValues.clear();
		}
		resultValues = new HashMap<String, Object>();
		String currTag;
		// Each field is copied only when its key exists, so a missing field is absent from the map
		// rather than stored as empty.
		if (receivedData.has("token")) {
			currTag = RequestManager.detectNullInterpretation(receivedData.optString("token"));
			resultValues.put("token", currTag);
		}
		
		if(receivedData.has(FIRSTNAME_TAG)){
			currTag = RequestManager.detectNullInterpretation(receivedData.optString(FIRSTNAME_TAG));
			resultValues.put(FIRSTNAME_TAG, currTag);
		}
		if(receivedData.has(LASTNAME_TAG)){
			currTag = RequestManager.detectNullInterpretation(receivedData.optString(LASTNAME_TAG));
			resultValues.put(LASTNAME_TAG, currTag);
		}
		if(receivedData.has(ORGANIZATION_ID_TAG)){
			currTag = RequestManager.detectNullInterpretation(receivedData.optString(ORGANIZATION_ID_TAG));
			resultValues.put(ORGANIZATION_ID_TAG, currTag);
		}
		if(receivedData.has(PHONE_NUMBER_TAG)){
			currTag = RequestManager.detectNullInterpretation(receivedData.optString(PHONE_NUMBER_TAG));
			resultValues.put(PHONE_NUMBER_TAG, currTag);
		}
		if(receivedData.has("company_info")){
			// getJSONObject throws when company_info is not an object, and getBoolean throws
			// unless the value is a boolean or the text "true" or "false"; either case ends in the
			// unknown-error path.
			JSONObject companyData = receivedData.getJSONObject("company_info");
			boolean boolTag;
			if(companyData != null && companyData.has(ENABLE_TICKETING_TAG)){
				boolTag = companyData.getBoolean(ENABLE_TICKETING_TAG);
				resultValues.put(ENABLE_TICKETING_TAG, boolTag);
				
			}
		}
		
		
	}
}
