/*
 * Asks the server for "ilpt" credentials and gives the delegate a CredentialsGson object stored
 * under the key "ilpt". request() sends a GET with the session token, the organisation id, the
 * current date-time text and a pwtoken, which is the MD5 of that text followed by MD_TAG. The
 * reply handler in the constructor passes any server error text on. It reports the generic unknown
 * error when the result is not "1" and has no text of its own, or when the reply cannot be parsed.
 * It calls managerResult only when "result" is "1" and the credentials were read.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.CredentialsGson;
import com.synerex.libs.sys.utils.crypto.CryptoUtil;
import com.dorratra.mpay2park.enforcement.utils.DateFormatter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelCredentialsManager extends RequestManager {
	public static final String DATETIME_TAG = "datetime";
	public static final String PWTOKEN_TAG = "pwtoken";
	public static final String ACTION = "ilpt";
	public static final String ORGANISATION_ID_TAG = "organization_id";

	private Gson gson = new GsonBuilder().create();
	public static final String MD_TAG = "-mpay2park-md5";

	public IntelCredentialsManager(Context _context) {
		super(_context);
		// Any sender already present is replaced, so this delegate always handles the replies.
		requestSender = new RequestSender(_context, true);
		requestSender.setUrl(urlServer);
		requestSender.setDelegate(new RequestSender.Delegate() {

			@Override
			public void requestSenderResult(String _result) {
				if (delegate != null) {
					if (_result != null && _result.length() > 0) {
						boolean resultFlag = false;
						try {
							JSONObject receivedData = new JSONObject(_result);
							if (receivedData.has("result")) {
								resultFlag = (receivedData.optString("result").compareTo(
										"1") == 0) ? true : false;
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
							// A failure without its own error text is reported as the unknown error
							if (!resultFlag && receivedData.optString("error").length() == 0) {
								delegate.managerError(context.getString(R.string.unknown_error));
							}
							// Credentials are read only on success; a failed reply leaves
							// resultValues as they were, and managerResult is skipped.
							if(resultFlag) {
								parseJson(receivedData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("MPay2ParkEnforcement",
									getClass().getName() + "-> requestSenderResult :  Erorr json parse"
											+ e.toString());
							// An answer that cannot be read is reported as the unknown error
							resultFlag = false;
							delegate.managerError(context.getString(R.string.unknown_error));
						}
						// A reply with "result" equal to "1" that also carries error text reaches
						// both managerError and managerResult.
						if(resultFlag) {
							delegate.managerResult(resultValues);
						}
					} else {
						Log.e("MPay2ParkEnforcement", getClass().getName()
								+ " -> requestSenderResult : result from server is fail !");
						delegate.managerError(context.getString(R.string.unknown_error));
					}
				}
			}

			@Override
			public void requestSenderError(String _error) {
				Log.e("MPay2ParkEnforcement",
						getClass().getName() + " -> requestSenderError :  " + _error);
				if (delegate != null) {
					delegate.managerError(_error);
				}
			}
		});
	}

	public void request() {
		// Without a sender, session or token nothing is sent and no error is reported.
		if (requestSender != null && session != null && session.token != null) {
			// One date-time value feeds both the datetime field and the pwtoken, so the two match
			// even if the clock passes into the next second.
			String dateTime = getDatetime();
			HashMap<String, String> getParam = new HashMap<String, String>();
			getParam.put("action", ACTION);
			getParam.put("token", session.token);
			getParam.put(DATETIME_TAG, dateTime);
			getParam.put(ORGANISATION_ID_TAG, Integer.toString(session.organizationId));
			getParam.put(PWTOKEN_TAG, getPwtoken(dateTime));
			requestSender.sendGetRequest(getGetRequestFromParams(getParam));
		}
	}

	private String getDatetime() {
		String datetime = "yyyy-MM-dd hh:mm:ss";
		String result = DateFormatter.getTime(System.currentTimeMillis(), datetime);
		return result;
	}

	/**
	 * A date-time text D gives getMd5 of D followed by "-mpay2park-md5" with the algorithm name
	 * "MD5"; a null date gives an empty token.
	 */
	private String getPwtoken(String _dateTime) {
		String result = "";
		if (_dateTime != null) {
			result = CryptoUtil.getMd5(_dateTime.concat(MD_TAG), "MD5");
		}
		return result;
	}

	private void parseJson(JSONObject receivedData) throws JSONException {
		if (resultValues == null) {
			resultValues = new HashMap<String, Object>();
		} else {
			resultValues.clear();
		}

		CredentialsGson credentialsGson = null;
		try {
			// Gson maps the whole reply object, "result" and "error" included, onto
			// CredentialsGson.
			credentialsGson = gson.fromJson(receivedData.toString(), CredentialsGson.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			Log.e("MPay2ParkEnforcement", e.toString());
			// Malformed credentials are a failure, not an empty success
			throw new JSONException(e.toString());
		}
		if (credentialsGson != null) {
			resultValues.put(ACTION, credentialsGson);
		}
	}
}
