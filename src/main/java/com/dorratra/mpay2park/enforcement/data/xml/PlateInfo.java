/*
 * One plate record whose string fields XStream fills from the XML. convertFields must be called
 * afterwards to parse the two date strings into epoch milliseconds. A long field stays at its
 * default 0 when its string is null or empty, or when DateFormatter.getTime returns null for it.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.dorratra.mpay2park.enforcement.utils.DateFormatter;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

@XStreamAlias("plateInfo")
public class PlateInfo {
	@XStreamAlias("plateNumber")
	public String plateNumber;

	@XStreamAlias("status")
	public String status;
	
	@XStreamAlias("purchasedDate")
	public String purchasedDate;
	/**
	 * Set by convertFields from purchasedDate and carries no XML alias.
	 */
	public long purchasedDateLong;
	
	@XStreamAlias("expiryDate")
	public String expiryDate;
	public long expiryDateLong;
	
	@XStreamAlias("regionName")
	public String regionName;
	
	public void convertFields() {
		Date date;
		if (expiryDate != null && expiryDate.length() > 0) {
			date = DateFormatter.getTime(expiryDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", DateFormatter.INTELLAPAY_TIME_ZONE);
			if (date != null) {
				expiryDateLong = date.getTime();
			}
		}
		
		if (purchasedDate != null && purchasedDate.length() > 0) {
			date = DateFormatter.getTime(purchasedDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", DateFormatter.INTELLAPAY_TIME_ZONE);
			if (date != null) {
				purchasedDateLong = date.getTime();
			}
		}
	}
}
