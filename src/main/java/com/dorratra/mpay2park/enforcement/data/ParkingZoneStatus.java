/*
 * Gson-mapped status entry whose getLicensePlate joins ls and ln, returning null when both are
 * empty.
 */
package com.dorratra.mpay2park.enforcement.data;

import com.google.gson.annotations.SerializedName;

public class ParkingZoneStatus {
	@SerializedName("sid")	
	public Integer sid;
	@SerializedName("uid")	
	public int uid = -1;
	@SerializedName("ls")	
	public String ls = "";
	/**
	 * The JSON key "lp" fills the field named ln.
	 */
	@SerializedName("lp")	
	public String ln = "";
	@SerializedName("left")	
	public int left;
	
	public String getLicensePlate() {
		String licensePlate = null;
		// Example: ls "TX" with ln "ABC1" gives "TXABC1", and ls "" with ln "ABC1" gives "ABC1".
		if (ls != null && ls.length() > 0) {
			licensePlate = ls;
		}
		if (ln != null && ln.length() > 0) {
			licensePlate = (licensePlate != null ? licensePlate : "") + ln;
		}		
		return licensePlate;
	}
}
