/*
 * Gson model of one parking session that maps snake_case JSON keys onto fields. The fee fields are
 * boxed, so a key missing from the JSON leaves null rather than zero.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class ParkingSessionInfo {
	@SerializedName("space_number")
	public String spaceNumber;
	@SerializedName("zone_number")
	public String zoneNumber;
	public String number;
	@SerializedName("license_plate")
	public String licensePlate;
	@SerializedName("license_state")
	public String licenseState;
	@SerializedName("started_at_utc")
	public int startedAt;
	@SerializedName("ended_at_utc")
	public int endedAt;
	@SerializedName("parking_fee")
	public Integer parkingFee = null;
	@SerializedName("transaction_fee")
	public Integer transactionFee = null;
	@SerializedName("total")
	public Integer total = null;
	
	public String status;
	public int parkingSpaceId;
	public int parkingZoneId;

	public String getNumberVar(){
		String numberVar = ""; 
		if(spaceNumber != null && spaceNumber.length() > 0){
			numberVar = spaceNumber;
		} else {
			// Falls back to state then plate, so "CA" and "123" give "CA123"; with both null
			// StringBuilder yields "nullnull".
			numberVar = new StringBuilder().append(licenseState).append(licensePlate).toString();
		}
		return numberVar;
	}
}
