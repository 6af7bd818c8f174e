package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.SubZone;
import com.dorratra.mpay2park.enforcement.data.SubZonesTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for actualization parking zones from the Web Service to the storage of the application
 *  
 */
public class ParkingZonesUpdater extends Updater{

	/**
	 * Used both as the request action and as the key of the zone array in the response.
	 */
	private static final String ACTION = "parking_zones_info";

	private static final String CLIENT_ID_TAG = "client_id";
	private static final String LATITUDE_TAG = "latitude";
	private static final String SOON_EXPIRE_TAG = "soon_expire";
	private static final String NUMBER_COLUMN = "number";
	private static final String LONGITUDE_TAG = "longitude";
	private static final String ADDRESS_TAG = "address";
	private static final String CITY_TAG = "city";
	private static final String STATE_TAG = "state";
	private static final String ZIPCODE_TAG = "zipcode";
	private static final String COUNTRY_TAG = "country";
	private static final String NAME_TAG = "name";

	private static final String SUB_ZONES_TAG = "sub_zones";

	private static final String WITH_SUB_ZONES_TAG = "with_sub_zones";
	
	private static final String PSPACES_AMOUNT_TAG = "parking_spaces_amount";

	private ParkingZonesTable parkingZonesTable;
	private SubZonesTable subZonesTable;


	public interface Delegate{
		void updaterResult(List<ParkingZone> parkingSZones);
		void updaterError(String error);
	}

	private Delegate delegate;
	private Handler handler;


	/**
	 * Constructor. Initialize a database table for save/receipt the parking zones and sub-zones
	 * Initialize Request Sender for send requests to Web Service
	 * @param context the Android context
	 */
	public ParkingZonesUpdater(Context context) {
		// The Updater base supplies context, session, preferences, serverUrl and requestSender
		// used below.
		super(context);
		parkingZonesTable = new ParkingZonesTable(context);
		subZonesTable = new SubZonesTable(context);
		// A no-argument Handler binds to the looper of the constructing thread, so delegate
		// callbacks run on that thread, and construction must happen on a thread with a looper.
		initHandler();
		// Keeps an existing requestSender and only builds one when none is set.
		initRequesterStatus();
	}

	private void initHandler() {
		if(handler == null)
			handler = new Handler();
	}

	private void initRequesterStatus() {
		if(requestSender == null){
			requestSender = new RequestSender(context);
			requestSender.setUrl(serverUrl);

			requestSender.setDelegate(new RequestSender.Delegate() {

				@Override
				public void requestSenderResult(String result) {
					try {
						// Any exception thrown here, including NumberFormatException from a bad
						// id, abandons the whole response and nothing is stored. The empty string
						// then becomes the unknown error text.
						parseJson(result);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderResult " + e.toString());
						error("");
					}
				}

				@Override
				public void requestSenderError(String error) {
					Log.e("MPay2ParkEnforcement", getClass().getName() + " -> requestSenderError " + error);
					error(error);

				}
			});
		}

	}

	/**
	 * This method rely on the UI thread to invoke error method of the the interface Delegate  
	 * @param error - result error
	 */
	private void error(final String error){
		if(error != null){
			String result = error;
			// Only the no-internet and timeout messages reach the delegate as they are. Every
			// other string, including "", becomes the localized unknown error. A null error gives
			// no callback.
			if(result.compareTo(RequestSender.ERROR_NO_INTRENET)
					== 0 || result.compareTo(RequestSender.TIMEOUT_ERROR)
					== 0)
				result = error;
			else
				result = context.getString(R.string.unknown_error);
			errorHandler(result);
		}

	}

	/**
	 * This method allows to invoke delegate in the UI thread
	 * @param error - result error
	 */
	private void errorHandler(final String error){

		// No callback is posted after destroy(), because it clears both fields.
		if(delegate != null && handler != null)
			handler.post(new Runnable() {

				@Override
				public void run() {
					// destroy() may have run since the post
					if(delegate != null)
						delegate.updaterError(error);

				}
			});
	}
	
	/**
	 * This method allows to invoke delegate in the UI thread
	 * @param parkingSZones - list of the parking zones
	 */
	private void resultHandler(final List<ParkingZone> parkingSZones){
		
		if(delegate != null && handler != null)
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(delegate != null)
						delegate.updaterResult(parkingSZones);
					
				}
			});
	}

	/**
	 * Send the GET request to the Web Service in order to obtain the parking zones
	 */
	@Override
	public void run() {
		// The scheduler calls this on its executor thread. Without a non-empty token the tick
		// sends nothing. with_sub_zones=1 asks the server for the nested sub_zones arrays read
		// below.
		if(session != null){

			if(session.token != null && !session.token.isEmpty() && requestSender != null){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(RequestManager.ACTION_URL, ACTION);
				params.put(RequestManager.TOKEN_TAG, session.token);
				params.put(WITH_SUB_ZONES_TAG, "1");
				requestSender.sendGetRequest(RequestManager.getGetRequestFromParams(params));
			}
		}

	}
	
	/**
	 * Parse the result from the ther Web Service to the list of the parking zones
	 * That list will be saving in the storage of the application
	 * The new time of the actualization the parking zones will be saving in the shared preferences
	 * @param result the result from the Web Service
	 */
	@Override
	protected void parseJson(String result) throws JSONException {
		boolean resultFlag = false;
		JSONObject receivedData = new JSONObject(result);

		logErrorService(receivedData);

		// Only a result equal to "1" stores anything. A missing result is logged, and any other
		// value is dropped without a callback.
		if(receivedData.has(RequestManager.RESULT_TAG)){
			if(receivedData.optString(RequestManager.RESULT_TAG).compareTo(RequestManager.RESULT_OK_TAG) == 0)
				resultFlag = true;
		}
		else
			Log.e("MPay2ParkEnforcement", getClass().getName() + " Json parse Error : There is no " + RequestManager.RESULT_TAG);

		if(resultFlag){
			// Throws JSONException when the array is absent, which ends as the unknown error.
			JSONArray parkingZonesArray = receivedData.getJSONArray(ACTION);
			List<ParkingZone> parkingZones = new ArrayList<ParkingZone>();
			List<SubZone> subZones = new ArrayList<SubZone>();


			JSONObject currParkingZoneJson;
			JSONObject currSubZoneJson;
			JSONArray currSubZonesArray;

			ParkingZone currParkingZone;
			SubZone currSubZone;

			for(int i = 0; i < parkingZonesArray.length(); i++){
				currParkingZoneJson = parkingZonesArray.getJSONObject(i);
				currParkingZone = new ParkingZone();
				// Numbers are read through optString and then parsed, so both 12 and "12" work. A
				// non-numeric value aborts the whole parse.
				if(currParkingZoneJson.has("id"))
					currParkingZone.id = Integer.parseInt(currParkingZoneJson.optString("id"));

				if(currParkingZoneJson.has(NUMBER_COLUMN))
					currParkingZone.number = currParkingZoneJson.optString(NUMBER_COLUMN);

				if(currParkingZoneJson.has(CLIENT_ID_TAG))
					currParkingZone.clientId = Integer.parseInt(currParkingZoneJson.optString(CLIENT_ID_TAG));

				if(currParkingZoneJson.has(LATITUDE_TAG))
					currParkingZone.latitude = Double.parseDouble(currParkingZoneJson.optString(LATITUDE_TAG));

				if(currParkingZoneJson.has(SOON_EXPIRE_TAG))
					currParkingZone.soonExpireTime = Integer.parseInt(currParkingZoneJson.optString(SOON_EXPIRE_TAG));

				if(currParkingZoneJson.has(LONGITUDE_TAG))
					currParkingZone.longitude = Double.parseDouble(currParkingZoneJson.optString(LONGITUDE_TAG));

				if(currParkingZoneJson.has(ADDRESS_TAG))
					currParkingZone.address = currParkingZoneJson.optString(ADDRESS_TAG);

				if(currParkingZoneJson.has(CITY_TAG))
					currParkingZone.city = currParkingZoneJson.optString(CITY_TAG);

				if(currParkingZoneJson.has(STATE_TAG))
					currParkingZone.state = currParkingZoneJson.optString(STATE_TAG);

				if(currParkingZoneJson.has(ZIPCODE_TAG))
					currParkingZone.zipcode = currParkingZoneJson.optString(ZIPCODE_TAG);

				if(currParkingZoneJson.has(COUNTRY_TAG))
					currParkingZone.country = currParkingZoneJson.optString(COUNTRY_TAG);

				if(currParkingZoneJson.has(NAME_TAG))
					currParkingZone.name = currParkingZoneJson.optString(NAME_TAG);

				parkingZones.add(currParkingZone);

				if(currParkingZoneJson.has(SUB_ZONES_TAG)){
					currSubZonesArray = currParkingZoneJson.getJSONArray(SUB_ZONES_TAG);
					for(int j = 0 ; j < currSubZonesArray.length(); j++){
						currSubZoneJson = currSubZonesArray.getJSONObject(j);

						currSubZone = new SubZone();

						// Links the sub-zone to its parent by the parent's id, which is why the
						// parent fields are parsed first.
						currSubZone.parkingZoneId = currParkingZone.id;	

						if(currSubZoneJson.has("id"))
							currSubZone.id = Integer.parseInt(currSubZoneJson.optString("id"));

						if(currSubZoneJson.has(NAME_TAG))
							currSubZone.name = currSubZoneJson.optString(NAME_TAG);

						if(currSubZoneJson.has(PSPACES_AMOUNT_TAG))
							currSubZone.parkingSpacesAmount = Integer.parseInt(currSubZoneJson.optString(PSPACES_AMOUNT_TAG));

						subZones.add(currSubZone);

					}

				}

			}
			// An empty zone list leaves the stored zones, the update time and the delegate
			// untouched, so old zones survive an empty answer.
			if(!parkingZones.isEmpty()){
				parkingZonesTable.refreshItems(parkingZones);
				// Milliseconds since the epoch, written only after the zones are saved.
				preferences.putLong("last_parking_zones_update", System.currentTimeMillis());
				// The result is posted before the sub-zones are written below, so the delegate may
				// run before subZonesTable is refreshed.
				resultHandler(parkingZones);
			}
			if(!subZones.isEmpty())
				subZonesTable.refreshItems(subZones);

		}
	}
	/**
	 * Set of the delegate
	 * @param _delegate the new delegate
	 */
	public void setDelegate(Delegate _delegate){
		delegate = _delegate;
	}
	
	/**
	 * Set the handler and the delegate to null
	 */
	public void destroy(){
		// The handler is never recreated, so this updater reports nothing after this call.
		delegate = null;
		handler = null;
	}

}
