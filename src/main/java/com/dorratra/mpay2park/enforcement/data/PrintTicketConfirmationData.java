/*
 * Plain holder of the values a printed ticket confirmation shows; every field is text except the
 * fine, which is a float.
 */
package com.dorratra.mpay2park.enforcement.data;

public class PrintTicketConfirmationData {
	public	String licenseState;
	public String licenseNumber;
	public String color;
	public String make;
	public String model;	
	public String officer;
	public String parkingZone;
	public String spaceNumber;	
	public String comments;	
	public String ticketNumber;
	public	String startedAt;
	public	String endedAt;
	public float fine;
	public	String issuedAt;
	public	String expiryDate;
}
