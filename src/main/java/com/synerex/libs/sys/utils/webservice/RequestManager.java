package com.synerex.libs.sys.utils.webservice;

import android.content.Context;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.webservice.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The abstract request manager class.
 */
public abstract class RequestManager {

    ////
    //Consts block
    ////

	/** The Constant MAX_LENTH_ERROR. */
	public static final int		MAX_LENTH_ERROR		= 1000;

	/** The Constant NULL_TAG. */
	public static final String	NULL_TAG			= "null";

	/** The Constant TOKEN_TAG. */
	public static final String	TOKEN_TAG			= "token";

	/** Action tag, this dependency from server side, don't change. */
	public static final String	ACTION_URL			= "action";

    /** Tag of response, don't change them, this dependency from server side.*/
	public static final String	RESULT_TAG			= "result";
	public static final String	ERROR_TAG			= "error";
	public static final String	ERROR_NUMBER_TAG	= "error_no";
    public static final String	RESULT_OK_TAG		= "1";
	public static final String	ID_TAG				= "id";

    ////
    //Variable block
    ////

	/** The url of server */
	protected String			serverUrl;

	/** The web service request sender. */
	protected RequestSender		requestSender;

	/** The delegate for get result. */
	protected Delegate			delegate;

	/** The context. */
	protected Context			context;

	/** Result values from server, include internal info about server response */
	protected HashMap<String, Object>	resultValues;

	/**
	 * Tag for checking if manager result is ok
	 */
	private String              resultOkTag;

	/**
	 * Tag with error text
	 */
	private String              errorTag;

	/**
	 * Set error tag string
	 *
	 * @param errorTag
	 */
	public void setErrorTag(final String errorTag) {
		this.errorTag = errorTag;
	}

	/**
	 * Set result ok tag
	 *
	 * @param resultOkTag
	 */
	protected void setResultOkTag(String resultOkTag) {
		this.resultOkTag = resultOkTag;
	}

	/**
	 * The Interface Delegate for get async result from a
	 * {@link com.synerex.libs.sys.utils.webservice.RequestManager}.
	 */
	public interface Delegate {

		/**
		 * Manager result.
		 * 
		 * @param _result
		 *            the _result
		 */
		void managerResult(HashMap<String, Object> _result);

		/**
		 * Manager error.
		 * 
		 * @param _error
		 *            the error msg
		 * @param _error_no
		 */
		void managerError(String _error, String _error_no);
	}

	/**
	 * Instantiates a new {@link com.synerex.libs.sys.utils.webservice.RequestManager}.
	 * 
	 * @param _context
	 *            the application Context
	 * @param _serverUrl
	 *            the server url
	 */
	public RequestManager(Context _context, String _serverUrl) {
		context = _context;
		serverUrl = _serverUrl;
        // Success is an exact, case-sensitive match of the result field against "1" unless a
        // subclass changes these tags.
        resultOkTag = RESULT_OK_TAG;
        errorTag = ERROR_TAG;
	}

	/**
	 * Sets the delegate.
	 * 
	 * @param _delegate
	 *            the new delegate
	 */
	public void setDelegate(final Delegate _delegate) {
		delegate = _delegate;
	}

	/**
	 * To check on null conversion to "".
	 *
	 * @param  _currentTag to check on
	 * @return the final string after check
	 */

	public static String detectNullInterpretation(final String _currentTag) {
		String checkedString = _currentTag;

		// _currentTag must not be null; only the text "null", in any letter case, becomes "".
		if (checkedString.compareToIgnoreCase(NULL_TAG) == 0) {
			checkedString = "";
		}

		return checkedString;
	}

	/**
	 * Gets the post request as list of parameters.
	 * 
	 * @param _params
	 *            the _params
	 * @return the post request
	 */
	public static List<NameValuePair> getPostRequestFromParams(
			final HashMap<String, String> _params) {

		List<NameValuePair> re = null;

		// A null or empty map gives null, not an empty list.
		if ((_params != null) && !_params.isEmpty()) {
			re = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : _params.entrySet()) {
				re.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}

		return re;
	}

	/**
	 * Gets the get request as list of parameters.
	 * 
	 * @param _params
	 *            the _params
	 * @return the request url
	 */
	public static String getGetRequestFromParams(
			final HashMap<String, String> _params) {

		final StringBuffer re = new StringBuffer();

		// Without an action key the result is an empty string; when present, action always comes
		// first.
		if ((_params != null) && !_params.isEmpty()
				&& _params.containsKey(ACTION_URL)) {

			final String action = _params.get(ACTION_URL);
			re.append(ACTION_URL + "=" + action);

			for (Map.Entry<String, String> param : _params.entrySet()) {
				// Any key equal to action ignoring case is skipped, so an "Action" key is dropped.
				if (param.getKey().compareToIgnoreCase(ACTION_URL) != 0) {
					// Keys and values are appended as given, so any URL encoding must be done by
					// the caller.
					re.append("&" + param.getKey() + "=" + param.getValue());
				}
			}

		}

		return re.toString();
	}

	/**
	 * Parses the Json object to instance resultValues.
	 * 
	 * @param _dataJson
	 *            the data json
	 * @throws Exception
	 *             the exception
	 */
	protected abstract void parseJson(final JSONObject _dataJson)
			throws Exception;

	/**
	 * Inits the requester.
	 */
	protected void initRequester() {
		// The sender is built once, so later calls keep the first serverUrl and delegate wiring.
		if (requestSender == null) {

			// Create Request sender for requests server.
			requestSender = new RequestSender(context, true);
			requestSender.setUrl(serverUrl);
			requestSender.setDelegate(new RequestSender.Delegate() {

				@Override
				public void requestSenderResult(final String _result) {

					// With no delegate set, the response is dropped without parsing.
					if (delegate != null) {

						if ((_result != null) && (_result.length() > 0)) {

							boolean flagResult = false;

							try {
								final JSONObject data = new JSONObject(_result);

								// check if process is complete
								if (data.has(RESULT_TAG)) {
									final String resultSt = data
											.getString(RESULT_TAG);
									if (resultSt.compareTo(resultOkTag) == 0) {
										flagResult = true;
									} else {
										flagResult = false;
									}
								}

								// check for errors
								 if (data.has(errorTag)) {
									String error = data.getString(errorTag);
									final int errorLength = error.length();
									// An empty error string is not reported to the delegate.
									if (errorLength > 0) {
										Log.e("ERROR", getClass().getName()
												+ "-> requestSenderResult :  "
												+ error);
										// The log gets the full error text; the delegate gets at
										// most 1000 chars.
										if (errorLength > MAX_LENTH_ERROR) {
											error = error.substring(0,
													MAX_LENTH_ERROR);
										}
										String errorNumber = null;
										if (data.has(ERROR_NUMBER_TAG)) {
											errorNumber = data.getString(ERROR_NUMBER_TAG);
										}
										delegate.managerError(error ,errorNumber);
									}
								}

								// parse data if result sets
								if (flagResult) {
									parseJson(data);
								}

							} catch (final Exception _e) {
								_e.printStackTrace();
								Log.e("ERROR",
										getClass().getName()
												+ "-> requestSenderResult :  Erorr json parse"
												+ _e.toString());
								delegate.managerError("Received incorrect answer from server", null);
								// The error stands for this answer, so no result follows it
								flagResult = false;
							}

							// parseJson must fill resultValues, or the delegate receives whatever
							// it held before, possibly null.
							if (flagResult) {
								delegate.managerResult(resultValues);								
							}

						} else {
							Log.e("ERROR",
									getClass().getName()
											+ " -> requestSenderResult : result from server is fail !");
							delegate.managerError("Received incorrect answer from server" ,null);
						}
					}
				}

				@Override
				public void requestSenderError(String _error) {
					Log.e("ERROR", getClass().getName()
							+ " -> requestSenderError :  " + _error);
					if (delegate != null) {
						delegate.managerError(_error ,null);
					}
				}
			});
		}
	}

	/**
	 * Destroy.
	 */
	public void destroy() {
		serverUrl = null;
		delegate = null;
		context = null;
		if (requestSender != null) {
			requestSender.destroy();
		}
		if (resultValues != null) {
			resultValues.clear();
		}
		resultValues = null;
	}

}
