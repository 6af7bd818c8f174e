/*
 * Holder for three long time values: parking start, parking end and issue.
 */
package com.dorratra.mpay2park.enforcement.data;

public class TimeParkingInfo {
	public	long startedAt;	
	public	long endedAt;		
	public	long issuedAt;	
}
