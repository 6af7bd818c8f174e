/*
 * Holds one parking zone's location and address fields, plus a currentDistance value that
 * compareTo orders by.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.annotation.SuppressLint;

public class ParkingZone implements Comparable<ParkingZone> {
	public int id;
	public String number;
	public int clientId;
	public double latitude;
	public double longitude;
	public String address;
	public String city;
	public String state;
	public String zipcode;
	public String country;
	public String name;	
	public int soonExpireTime;
			
	public int currentDistance;
	
	@Override
	@SuppressLint("UseValueOf")
	public int compareTo(ParkingZone another) {
		// Zones sort by ascending currentDistance: 80 against 120 gives -1. A null argument
		// returns Integer.MAX_VALUE.
		if (another != null) {
			return new Integer(this.currentDistance).compareTo(new Integer(another.currentDistance));
		} else {
			return Integer.MAX_VALUE;
		}
	}
}
