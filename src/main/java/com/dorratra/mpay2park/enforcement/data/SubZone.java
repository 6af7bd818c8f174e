/*
 * Plain record of one sub-zone row, read and written by SubZonesTable.
 */
package com.dorratra.mpay2park.enforcement.data;

public class SubZone{
	public	int id;	
	public	String name;	
	public	int parkingSpacesAmount;	
	public int parkingZoneId;	
}
