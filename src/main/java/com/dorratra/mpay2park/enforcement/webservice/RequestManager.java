package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;

import com.dorratra.mpay2park.enforcement.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class defines the abstract class that allows sending requests to the Web Service
 */
public abstract class RequestManager {
	
	public final static String ACTION_URL = "action";
	
	public final static String TOKEN_TAG = "token";
		
	public final static String ERROR_TAG = "error";
	
	public final static String RESULT_TAG = "result";
	
	/**
	 * Success is the string "1", compared as text, so a numeric 1 also matches through optString.
	 */
	public final static String RESULT_OK_TAG = "1";
	
	public final static String NULL_TAG = "null";
	
	protected Session session;
		
	protected Context context;
	
	protected RequestSender requestSender;
	
	protected HashMap<String, Object> resultValues;
	
	protected String urlServer;
	
	/**
	 * Server error messages at or above this length are replaced by a generic text.
	 */
	public final static int MAX_LENTH_ERROR = 500;
	
	public interface Delegate{
		void managerResult(HashMap<String, Object> resultValues);
		void managerError(String error);
	}
	
	protected Delegate delegate;
	
	
	/**
	 * Constructor. Initialize Session variable that using for save the user data
	 * @param _context the Android context
	 */
	public RequestManager(Context _context){
		context = _context;
		// Every manager shares the same Session, so a token set at login is seen by all.
		session = Session.getInstance();
		urlServer = Config.getServerUrl(context);
	}
	
	/**
	 * Set the delegate 
	 * @param _delegate new delegate
	 */
	public void setDelegate(Delegate _delegate){
		delegate = _delegate;
	}

	/**
	 * That method allows to see that server returned "null" instead null value
	 * @param currentTag the string which we should check
	 * @return normal variant of the tag
	 */
	public static String detectNullInterpretation(String currentTag) {
		// The match ignores case, so "NULL" and "Null" also become "". A null input returns "".
		if(currentTag == null || currentTag.compareToIgnoreCase(NULL_TAG) == 0)
			return "";
		return currentTag;
	}
	
	/**
	 * Transformer the parameters of the request from HashMap to the List for sending the POST request 
	 * @param _params - the input parameters
	 * @return List form the parameters
	 */
	public static List<NameValuePair> getPostRequestFromParams(HashMap<String, String> _params){
		// Returns null, not an empty list, for null or empty input.
		List<NameValuePair> postParams = null;
		if(_params != null && !_params.isEmpty()){
			postParams = new ArrayList<NameValuePair>();
			Iterator<Map.Entry<String, String>> paramsIterator = _params.entrySet().iterator();
			while(paramsIterator.hasNext()){
				Map.Entry<String, String> pair = paramsIterator.next();
				postParams.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
				
			}
		}
		return postParams;
	}
	
	/**
	 * Transformer the parameters of the request from HashMap to the String for sending the GET request 
	 * @param _params - the input parameters
	 * @return formatted string form the parameters for sending as the get request
	 */
	public static String getGetRequestFromParams(HashMap<String, String> _params){
		StringBuilder request = new StringBuilder();
		// Returns "" when there is no action key. The action always comes first and the rest
		// follow HashMap order, with values appended as given. For example, {action=ticket,
		// token=ab} gives "action=ticket&token=ab".
		if(_params != null && !_params.isEmpty() && _params.containsKey(ACTION_URL)){
	    	
			String action = _params.get(ACTION_URL);
			request.append(ACTION_URL + "=" + action);
			Iterator<Map.Entry<String, String>> paramsIterator = _params.entrySet().iterator();
			Map.Entry<String, String> pair;
			while(paramsIterator.hasNext()){
				pair = paramsIterator.next();
				if(pair.getKey().compareToIgnoreCase(ACTION_URL) != 0)
					request.append("&" + pair.getKey() + "=" + pair.getValue());
			}
		}
		return request.toString();
		
	}
}
