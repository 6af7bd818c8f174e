/*
 * Sends an "acknowledge" POST request with the session token and gives the delegate a map holding
 * the boolean server result under the key "acknowledge". The constructor wires a RequestSender
 * delegate that parses each reply. A "result" field equal to "1" means true. A non-empty "error"
 * field goes to managerError, or the generic unknown-error text when it is too long. managerResult
 * follows unless the reply was empty or not JSON, so a reply carrying an error can produce both
 * managerError and managerResult.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeManager extends RequestManager {
	public static final String ACTION = "acknowledge";
	public static final String ZONE_ID_TAG = "zone_id";
	public static final String LIC_NUMBER_TAG = "license_number";
	public static final String LIC_STATE_TAG = "license_state";

	private boolean resultFlag;

	public AcknowledgeManager(Context _context) {
		super(_context);
		// A sender that already exists keeps its own URL and delegate; only a missing one is
		// created and wired here.
		if (requestSender == null) {
			requestSender = new RequestSender(_context, true);
			requestSender.setUrl(urlServer);
			requestSender.setDelegate(new RequestSender.Delegate() {

				@Override
				public void requestSenderError(String _error) {
					Log.e("MPay2ParkEnforcement",
							getClass().getName() + " -> requestSenderError :  " + _error);
					if (delegate != null) {
						delegate.managerError(_error);
					}
				}

				@Override
				public void requestSenderResult(String _result) {
					if (delegate != null) {
						if (_result != null && _result.length() > 0) {
							// Reset for each reply, so a reply without "result" counts as false
							// rather than keeping the previous value.
							resultFlag = false;
							try {
								JSONObject receivedData = new JSONObject(_result);
								if (receivedData.has("result")) {
									String resultFlagStr = receivedData.optString("result");
									resultFlag = (resultFlagStr.compareTo("1") == 0) ? true
											: false;
								}
								if (receivedData.has("error")) {
									String error = receivedData.optString("error");
									int errorLength = error.length();
									if (errorLength > 0) {
										Log.e("MPay2ParkEnforcement", getClass().getName()
												+ "-> requestSenderResult :  " + error);
										// Error texts of MAX_LENTH_ERROR characters or more are
										// replaced by the generic unknown-error string.
										if (errorLength < MAX_LENTH_ERROR) {
											delegate.managerError(error);
										} else {
											delegate.managerError(context
													.getString(R.string.unknown_error));
										}
									}
								}
								parseJson(receivedData);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("MPay2ParkEnforcement", getClass().getName()
										+ "-> requestSenderResult :  Erorr json parse"
										+ e.toString());
								// The previous reply's values must not stand for this one
								resultValues = null;
								// An answer that cannot be read is reported as the unknown error
								delegate.managerError(context.getString(R.string.unknown_error));
								return;
							}
							delegate.managerResult(resultValues);
						} else {
							Log.e("MPay2ParkEnforcement", getClass().getName()
									+ " -> requestSenderResult : result from server is fail !");
							delegate.managerError(context.getString(R.string.unknown_error));
						}
					}
				}
			});
		}
	}

	/**
	 * Writes action and token into the caller's own map, so the map is changed by the call. A null
	 * or empty map, or a missing token, sends nothing and reports nothing.
	 */
	public void request(HashMap<String, String> getParam) {
		if (getParam != null && !getParam.isEmpty() && requestSender != null && session != null
				&& session.token != null) {
			getParam.put("action", ACTION);
			getParam.put("token", session.token);
			requestSender.sendPostRequest(getPostRequestFromParams(getParam));
		}
	}

	/**
	 * One map is reused across replies, so a map handed out earlier is cleared and refilled by the
	 * next reply.
	 */
	private void parseJson(JSONObject receivedData) throws JSONException {
		if (resultValues == null) {
			resultValues = new HashMap<String, Object>();
		} else {
			resultValues.clear();
		}
		resultValues.put(ACTION, resultFlag);
	}
}
