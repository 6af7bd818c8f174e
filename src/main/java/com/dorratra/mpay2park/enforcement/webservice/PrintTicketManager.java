/*
 * Sends ticket-issuing POST requests and parking-session-info GET requests to the Web Service,
 * then turns the JSON answer into a map of values for the delegate. request() stores the action in
 * currAction before sending. The sender's callback checks the result and error fields, and on
 * success parseJson() fills resultValues with the fields that match currAction, which
 * managerResult then receives. Transport errors, empty answers, unreadable JSON and failed results
 * go to managerError when a delegate is set. Because currAction is shared, calling request() again
 * before an answer arrives changes how that answer is parsed.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class obtained the ticket and the information about the parking session from the Web Service 
 */
public class PrintTicketManager extends RequestManager {
	
	/**
	 * Keys looked up in the caller's parameter map. request() posts each one it finds under a name
	 * equal to the key's own value.
	 */
	public static final String PARKING_SESSION_TAG = "parking_session";
	public static final String ZONE_ID_TAG = "zone_id";
	public static final String SPACE_ID_TAG = "space_id";
	public static final String VIOLATION_TYPE_TAG = "violation_type";
	public static final String REGISTRATION_TYPE_TAG = "registration_type";
	public static final String VEHICLE_TYPE_TAG = "vehicle_body_type";
	public static final String LICENSE_NUMBER_TAG = "license_number";
	public static final String LICENSE_STATE_TAG = "license_state";
	public static final String LICENSE_PLATE_TAG = "license_plate";
	public static final String PHOTO1_TAG = "photo1";
	public static final String PHOTO2_TAG = "photo2";
	public static final String LICENSE_EXPIRE_YEAR_TAG = "license_expire_year";
	public static final String LICENSE_EXPIRE_MONTH_TAG = "license_expire_month";

	public static final String LICENSE_COLOR_TAG = "license_color";

	public static final String VEHICLE_MAKE_TAG = "vehicle_make";

	public static final String VEHICLE_MODEL_TAG = "vehicle_model";

	public static final String VEHICLE_COLOR_TAG = "vehicle_color";

	public static final String COMMENTS_TAG = "comments";

	public static final String METER_IDENTIFIER_TAG = "meter_identifier";

	public static final String LATITUDE_TAG = "latitude";

	public static final String LONGITUDE_TAG = "longitude";
	
	/**
	 * Both actions are compared ignoring case. ACTION_P_SESSION_INFO is also the JSON key of the
	 * nested session object in the answer.
	 */
	public final static String ACTION_TICKET = "ticket";
	
	public final static String ACTION_P_SESSION_INFO = "parking_session_info";

	/**
	 * Keys read from the answer by parseJson; they also serve as keys of resultValues.
	 */
	public static final String TICKET_NUMBER_TAG = "ticket_number";
	
	public static final String TICKETED_AT_TAG = "ticketed_at_utc";
	
	public static final String FINE_TAG = "fine";
	
	public static final String STARTED_AT_TAG = "started_at_utc";
	
	public static final String ENDED_AT_TAG = "ended_at_utc";
	
	public static final String BARCODE_TAG = "barcode";
	
	/**
	 * Also the result key that receives ticketed_at_utc, so callers read the issue time from one
	 * key whichever field the server sent.
	 */
	public static final String ISSUED_AT_TAG = "issued_at_utc";
	
	/**
	 * Action of the latest request() call, set even when nothing gets sent. parseJson uses it to
	 * choose which fields to read.
	 */
	private String currAction;
	
	
	/**
	 * Constructor.
	 * Create request sender and define a type of the POST request that we should send
	 * @param _context the Android context
	 */
	public PrintTicketManager(Context _context) {
		super(_context);
		requestSender = new RequestSender(_context, true);
		requestSender.setUrl(urlServer);
		// Both callbacks do nothing beyond logging when no delegate is set, so an answer that
		// arrives after the delegate is cleared is dropped.
		requestSender.setDelegate(new RequestSender.Delegate() {
			
			@Override
			public void requestSenderResult(String _result) {
				if(delegate != null){
					if(_result != null && _result.length() > 0){
						boolean resultFlah = false;
						try {
							JSONObject receivedData = (new JSONObject(_result));
							// A missing result field leaves resultFlah false, the same as a result
							// other than "1".
							if(receivedData.has(RESULT_TAG)){
								if(receivedData.optString(RESULT_TAG).compareTo(RESULT_OK_TAG) == 0)
									resultFlah = true;
								else
									resultFlah = false;
							}
							
							// Error text of fewer than MAX_LENTH_ERROR (500) characters is passed
							// on as is. At 500 characters or more the unknown-error string is
							// passed instead, for example 600 characters yields unknown_error. If
							// the result is "1" and error text is also present, the delegate gets
							// managerError and then managerResult.
							if(receivedData.has(ERROR_TAG)){
								String error = receivedData.optString(ERROR_TAG);
								int errorLength = error.length();
								if(errorLength > 0){
									Log.e("MPay2ParkEnforcement", getClass().getName() + "-> requestSenderResult :  " + error);
									if(errorLength < MAX_LENTH_ERROR)
										delegate.managerError(error);
									else
										delegate.managerError(context.getString(R.string.unknown_error));
	
								}
							}
							
							// A failure without its own error text is reported as the unknown error
							if (!resultFlah && receivedData.optString(ERROR_TAG).length() == 0) {
								delegate.managerError(context.getString(R.string.unknown_error));
							}
							// If parseJson throws here, the catch below resets resultFlah, so
							// managerResult is not called after the error.
							if(resultFlah)
								parseJson(receivedData);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("MPay2ParkEnforcement", getClass().getName() + "-> requestSenderResult :  " + "Erorr json parse" + e.toString());
							// An answer that cannot be read is reported as the unknown error
							resultFlah = false;
							delegate.managerError(context.getString(R.string.unknown_error));
						}
						// The delegate receives the resultValues field itself. The next successful
						// parse clears that same map before building a new one, so a delegate that
						// keeps the map sees it emptied.
						if(resultFlah)
							delegate.managerResult(resultValues);
					}
					else{
						Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderResult : result from server is fail !");
						delegate.managerError(context.getString(R.string.unknown_error));
					}
				}
				
			}

			@Override
			public void requestSenderError(String _error) {
				// Transport errors reach the delegate unchanged, without the length check applied
				// to server error text.
				Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderError :  " + _error );
				if(delegate != null)
					delegate.managerError(_error);	
			}
		});
	}

	/**
	 * Send the POST request in order to get a ticket about violation,
	 * or the GET request in order to get the parking session info
	 * @param _params - parameters of the request that will be send to the Web Service
	 * @param _action - particular action: ACTION_TICKET or ACTION_P_SESSION_INFO
	 */
	public void request(HashMap<String, String> _params, String _action) {
		currAction = _action;
		// Nothing is sent when the map is null or empty, the sender is missing, the action is
		// null, or the action matches neither action. In those cases no delegate callback follows.
		if(_params != null && !_params.isEmpty() && requestSender != null && _action != null){
			// Only the keys listed below are copied into the POST body. Any other entry in the map
			// is ignored, and the action is always the first pair.
			if(_action.compareToIgnoreCase(ACTION_TICKET) == 0){
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair(ACTION_URL, _action));
				if(_params.containsKey(TOKEN_TAG))
					postParams.add(new BasicNameValuePair("token",_params.get(TOKEN_TAG)));

				if(_params.containsKey(PARKING_SESSION_TAG))
				postParams.add(new BasicNameValuePair("parking_session",_params.get(PARKING_SESSION_TAG)));
				
				if(_params.containsKey(ZONE_ID_TAG))
				postParams.add(new BasicNameValuePair("zone_id",_params.get(ZONE_ID_TAG)));

				if(_params.containsKey(SPACE_ID_TAG))
				postParams.add(new BasicNameValuePair("space_id",_params.get(SPACE_ID_TAG)));

				if(_params.containsKey(VIOLATION_TYPE_TAG))
				postParams.add(new BasicNameValuePair("violation_type",_params.get(VIOLATION_TYPE_TAG)));

				if(_params.containsKey(REGISTRATION_TYPE_TAG))
				postParams.add(new BasicNameValuePair("registration_type",_params.get(REGISTRATION_TYPE_TAG)));

				if(_params.containsKey(VEHICLE_TYPE_TAG))
				postParams.add(new BasicNameValuePair("vehicle_body_type",_params.get(VEHICLE_TYPE_TAG)));

				if(_params.containsKey(LICENSE_NUMBER_TAG))
				postParams.add(new BasicNameValuePair("license_number",_params.get(LICENSE_NUMBER_TAG)));

				if(_params.containsKey(LICENSE_STATE_TAG))
				postParams.add(new BasicNameValuePair("license_state",_params.get(LICENSE_STATE_TAG)));

				if(_params.containsKey(PHOTO1_TAG))
				postParams.add(new BasicNameValuePair("photo1",_params.get(PHOTO1_TAG)));

				if(_params.containsKey(PHOTO2_TAG))
				postParams.add(new BasicNameValuePair("photo2",_params.get(PHOTO2_TAG)));
				if(_params.containsKey(LICENSE_EXPIRE_YEAR_TAG))
				postParams.add(new BasicNameValuePair("license_expire_year",_params.get(LICENSE_EXPIRE_YEAR_TAG)));
				
				if(_params.containsKey(LICENSE_EXPIRE_MONTH_TAG))
				postParams.add(new BasicNameValuePair("license_expire_month",_params.get(LICENSE_EXPIRE_MONTH_TAG)));
				
				if(_params.containsKey(LICENSE_COLOR_TAG))
				postParams.add(new BasicNameValuePair("license_color",_params.get(LICENSE_COLOR_TAG)));
				
				if(_params.containsKey(VEHICLE_MAKE_TAG))
				postParams.add(new BasicNameValuePair("vehicle_make",_params.get(VEHICLE_MAKE_TAG)));
				
				if(_params.containsKey(VEHICLE_MODEL_TAG))
				postParams.add(new BasicNameValuePair("vehicle_model",_params.get(VEHICLE_MODEL_TAG)));
				
				if(_params.containsKey(VEHICLE_COLOR_TAG))
				postParams.add(new BasicNameValuePair("vehicle_color",_params.get(VEHICLE_COLOR_TAG)));
				
				if(_params.containsKey(COMMENTS_TAG))
				postParams.add(new BasicNameValuePair("comments",_params.get(COMMENTS_TAG)));
				if(_params.containsKey(REGISTRATION_TYPE_TAG))
				postParams.add(new BasicNameValuePair("registration_type",_params.get(REGISTRATION_TYPE_TAG)));
				
				if(_params.containsKey(METER_IDENTIFIER_TAG))
				postParams.add(new BasicNameValuePair("meter_identifier",_params.get(METER_IDENTIFIER_TAG)));

				if(_params.containsKey(LATITUDE_TAG))
				postParams.add(new BasicNameValuePair("latitude",_params.get(LATITUDE_TAG)));

				if(_params.containsKey(LONGITUDE_TAG))
				postParams.add(new BasicNameValuePair("longitude",_params.get(LONGITUDE_TAG)));

				requestSender.sendPostRequest(postParams);
			}
			else if(_action.compareToIgnoreCase(ACTION_P_SESSION_INFO) == 0)
				requestSender.sendGetRequest(RequestManager.getGetRequestFromParams(_params));

		}
	}
	
	/**
	 * This method allows to parse the JSON object obtained from the Web Service to variables
	 * @param _receivedData - the JSON object obtained from the Web Service
	 * @throws JSONException - can not parse the user variables from the JSON object, the JSON object has wrong format
	 */
	private void parseJson(JSONObject _receivedData) throws JSONException {
		// The previous map is emptied before the new one replaces it, so values from an earlier
		// answer never carry over.
		if(resultValues != null)
			resultValues.clear();
		String currTag;
		resultValues = new HashMap<String, Object>();
		if(currAction != null){
			// The action is always stored so the delegate can tell which kind of request this
			// answer belongs to.
			resultValues.put(ACTION_URL, currAction);
			if(currAction.compareToIgnoreCase(ACTION_TICKET) == 0){
				if(_receivedData.has(TICKET_NUMBER_TAG)){
					// A literal "null" in any letter case, sent by the server, becomes an empty
					// string.
					currTag = RequestManager.detectNullInterpretation(_receivedData.optString(TICKET_NUMBER_TAG));
					resultValues.put(TICKET_NUMBER_TAG, currTag);
				}
				
				// Both time fields land under ISSUED_AT_TAG. When both are present, issued_at_utc
				// wins because it is written second. optInt yields 0 for a value that is not a
				// number.
				if(_receivedData.has(TICKETED_AT_TAG))
					resultValues.put(ISSUED_AT_TAG, _receivedData.optInt(TICKETED_AT_TAG));
				
				if(_receivedData.has(ISSUED_AT_TAG))
					resultValues.put(ISSUED_AT_TAG, _receivedData.optInt(ISSUED_AT_TAG));
				
				if(_receivedData.has(FINE_TAG)){
					currTag = RequestManager.detectNullInterpretation(_receivedData.optString(FINE_TAG));
					resultValues.put(FINE_TAG, currTag);
				}
				
				if(_receivedData.has(STARTED_AT_TAG))
					resultValues.put(STARTED_AT_TAG, _receivedData.optInt(STARTED_AT_TAG));
				
				if(_receivedData.has(ENDED_AT_TAG))
					resultValues.put(ENDED_AT_TAG, _receivedData.optInt(ENDED_AT_TAG));
				
				if(_receivedData.has(BARCODE_TAG))
					resultValues.put(BARCODE_TAG, _receivedData.optString(BARCODE_TAG));

			}
			else if(currAction.compareToIgnoreCase(ACTION_P_SESSION_INFO) == 0){
				// Session fields are nested under parking_session_info. getInt throws on a value
				// that is not a number, unlike optInt above, and that throw turns the whole answer
				// into the unknown error.
				if(_receivedData.has(ACTION_P_SESSION_INFO)){
					JSONObject sessionData = _receivedData.getJSONObject(ACTION_P_SESSION_INFO);
					
					if(sessionData.has(STARTED_AT_TAG))
						resultValues.put(STARTED_AT_TAG, sessionData.getInt(STARTED_AT_TAG));
					
					if(sessionData.has(ENDED_AT_TAG))
						resultValues.put(ENDED_AT_TAG, sessionData.getInt(ENDED_AT_TAG));

					if(sessionData.has(LICENSE_PLATE_TAG)){
						currTag = RequestManager.detectNullInterpretation(sessionData.optString(LICENSE_PLATE_TAG));
						resultValues.put(LICENSE_PLATE_TAG, currTag);
					}
					if(sessionData.has(LICENSE_STATE_TAG)){
						currTag = RequestManager.detectNullInterpretation(sessionData.optString(LICENSE_STATE_TAG));
						resultValues.put(LICENSE_STATE_TAG, currTag);
					}
					
				}
			}
		}
			
	}

}
