/*
 * Sends XML requests to one of two remote services, stall info or plate info, and reports the
 * parsed list to the delegate inherited from RequestManager. getStallInfo and getPlateInfo load an
 * asset template and fill in its placeholders. Each then records the target URL in currentMethod
 * and calls request, which posts the XML under the "body" parameter. The RequestSender delegate
 * passes each non-empty answer to parse. parse reads it with XStream and uses currentMethod to
 * choose which list to store in resultValues. Because parse reads currentMethod only when an
 * answer arrives, it always reflects the most recently sent request.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.synerex.libs.sys.utils.AssetUtils;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.xml.Envelope;
import com.dorratra.mpay2park.enforcement.data.xml.PlateInfo;
import com.dorratra.mpay2park.enforcement.data.xml.StallInfo;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class IntellapayManager extends RequestManager {
/**
 * Each URL serves three purposes: it is the default endpoint, the preference key that can override
 * it in request, and the key under which parse stores the matching list in resultValues.
 */
public static final String STALL_INFO_URL = "https://www.intellapay.com/services/StallInfoService";
public static final String PLATE_INFO_URL = "https://www.intellapay.com/services/PlateInfoService";

	private static final String REQUEST_TMPL = "intellapayRequestTemplate.xml";
	
	
	/**
	 * Placeholders are passed to replaceAll as regular expressions; '%' and letters have no
	 * special meaning there, so each one matches its literal text wherever it appears in the
	 * template.
	 */
	private static final String STALLFROM_SOAP = "%stallfrom%";
	private static final String STALLTO_SOAP = "%stallto%";
	private static final String STALLSTATUS_SOAP = "%stallstatus%";

	public static final String EXPIRED_STATUS = "Expired";
	public static final String VALID_STATUS = "Valid";
	public static final String ALL_STATUS = "All";
	
	private static final String PLATE_INFO_TMPL = "intellapayPlateInfoTemplate.xml";
	
	
	private static final String USERNAME_SOAP = "%username%";
	private static final String PASSWORD_SOAP = "%password%";
	private static final String TOKEN_SOAP = "%token%";
	private static final String PLATE_NUMB_SOAP = "%plateNumber%";
	
	
	/**
	 * The whole XML document is posted as the value of this single parameter.
	 */
	private static final String BODY_TAG = "body";
	

		
	private String currentMethod; // one of the urls to webservice
	
	/**
	 * Holds the envelope from the latest answer; parse sets it to null first, so a failed read
	 * leaves it null rather than holding an earlier answer.
	 */
	private Envelope envelope;
	private XStream xstream;

	
	public IntellapayManager(Context _context) {
		
		super(_context);
		initRequestSender();
		xstream = new XStream();
		// Default security makes XStream refuse types that are not allowed; the wildcard with **
		// then permits the data.xml package and its subpackages, and processAnnotations registers
		// the aliases declared on Envelope.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "com.dorratra.mpay2park.enforcement.data.xml.**" });
		xstream.processAnnotations(Envelope.class);
	
	}
	
	private void initRequestSender(){
		if(requestSender == null){
			requestSender = new RequestSender(context, true);
			requestSender.setEntityInBodyHttpPost(true);
						
			requestSender.setDelegate(new RequestSender.Delegate() {
				
				@Override
				public void requestSenderResult(String _result) {
					// With no delegate set, an answer is dropped without being parsed.
					if(delegate != null){
						if(_result != null && _result.length() > 0){
							parse(_result);
						}else{
							Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderResult : result from server is fail !");
							delegate.managerError(context.getString(R.string.incorrect_answer_server));
						}
					}
				}

				@Override
				public void requestSenderError(String _error) {
					if(delegate != null){
						delegate.managerError(_error);
					}
				}
			});
		}
		
	}
	
	public void getStallInfo(String username, String password, String token, int stallfrom, int stallto, String stallstatus){
		// Rejects nulls, negative stalls and a reversed range: stallfrom 5 with stallto 3 fails,
		// while 4 to 4 passes. Empty strings are accepted.
		if(username != null && password != null && token != null && stallfrom >= 0 && stallto >= 0 && stallfrom <= stallto
		   && stallstatus != null && requestSender != null){
			// The template is read from assets on each call, so every request starts from unfilled
			// placeholders.
			String requestBody = AssetUtils.getFileContent(context, REQUEST_TMPL);
			
			// values are inserted literally, so '$' and '\' in them are not treated as group references
			requestBody = requestBody.replaceAll(STALLFROM_SOAP, Integer.toString(stallfrom)).replaceAll(STALLTO_SOAP, Integer.toString(stallto))
					.replaceAll(STALLSTATUS_SOAP, Matcher.quoteReplacement(stallstatus)).replaceAll(USERNAME_SOAP, Matcher.quoteReplacement(username))
					.replaceAll(PASSWORD_SOAP, Matcher.quoteReplacement(password))
					.replaceAll(TOKEN_SOAP, Matcher.quoteReplacement(token));
			
			// Set before request, because request uses it to pick the URL and parse later uses it
			// to pick which list to read.
			currentMethod = STALL_INFO_URL;
			request(requestBody);
			
		}else if(delegate != null){
			delegate.managerError(" Incorrect request parametrs ");
		}
		
	}
	
	public void getPlateInfo(String username, String password, String token, String plateNumber){
		
		if(username != null && password != null && token != null && plateNumber != null && requestSender != null){
			
			String requestBody = AssetUtils.getFileContent(context, PLATE_INFO_TMPL);
			requestBody = requestBody.replaceAll(USERNAME_SOAP, Matcher.quoteReplacement(username)).replaceAll(PASSWORD_SOAP, Matcher.quoteReplacement(password))
					.replaceAll(TOKEN_SOAP, Matcher.quoteReplacement(token))
					.replaceAll(PLATE_NUMB_SOAP, Matcher.quoteReplacement(plateNumber));
			
			currentMethod = PLATE_INFO_URL;
			request(requestBody);
		}else if(delegate != null){
			delegate.managerError(" Incorrect request parametrs ");
		}
	}
	
	private void request(String requestBody){
		
		if(requestSender != null && requestBody != null && !requestBody.isEmpty()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(BODY_TAG, requestBody);
			
			// A setting named by the service URL can point it elsewhere; the URL itself is the default
			requestSender.setUrl(PreferenceManager.getDefaultSharedPreferences(context).getString(currentMethod, currentMethod));
			requestSender.sendPostRequest(RequestManager.getPostRequestFromParams(params));

		}else if(delegate != null){
			delegate.managerError(" Incorrect request parametrs ");
		}
	}
	
	/**
	 * resultValues is reset on every response. An empty list or an unmatched URL produces an
	 * empty map through managerResult; a parse exception goes to managerError.
	 */
	private void parse(String response){
		
		if(resultValues == null){
			resultValues = new HashMap<String, Object>();
		}else{
			resultValues.clear();
		}
		envelope = null;
		
		try{
			// Malformed XML, or a type outside the allowed package, throws here and ends in the
			// catch below with no managerResult call.
			envelope = (Envelope)xstream.fromXML(response);
			
			if(envelope != null && envelope.body != null && currentMethod != null && !currentMethod.isEmpty()){
				// compareToIgnoreCase returning 0 means the strings are equal apart from letter
				// case.
				if(currentMethod.compareToIgnoreCase(STALL_INFO_URL) == 0){
					if(envelope.body.stallInfoResponse != null && envelope.body.stallInfoResponse.stallInfos != null
					   && envelope.body.stallInfoResponse.stallInfos.size() > 0){
						List<StallInfo> stallInfos = envelope.body.stallInfoResponse.stallInfos;
						for(StallInfo item : stallInfos){
							item.convertFields();
						}
						// The list is stored under its URL constant, so callers read it with
						// STALL_INFO_URL; an absent or empty list leaves the map empty.
						resultValues.put(STALL_INFO_URL, stallInfos);
					}
				}else if(currentMethod.compareToIgnoreCase(PLATE_INFO_URL) == 0){
					if(envelope.body.plateInfoResponse != null && envelope.body.plateInfoResponse.plateInfos != null
							   && envelope.body.plateInfoResponse.plateInfos.size() > 0){
						List<PlateInfo> plateInfos = envelope.body.plateInfoResponse.plateInfos;
						for(PlateInfo item : plateInfos){
							item.convertFields();
						}
						resultValues.put(PLATE_INFO_URL, plateInfos);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// An answer that cannot be read is a failure, not an empty result
			if(delegate != null){
				delegate.managerError(context.getString(R.string.incorrect_answer_server));
			}
			return;
		}
		if(delegate != null){
			delegate.managerResult(resultValues);
		}
	}
	
	public boolean isBusy(){
		// Reports not busy when no sender exists.
		boolean isBusy = false;
		if(requestSender != null){
			isBusy = requestSender.isBusy();
		}
		return isBusy;
	}

}
