/*
 * One stall record filled by XStream; convertFields parses the expiry and purchase date strings
 * into epoch milliseconds. Unlike PlateInfo, the long fields start at -1, so a -1 left after
 * convertFields means that string was null, empty, or DateFormatter.getTime returned null.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.dorratra.mpay2park.enforcement.utils.DateFormatter;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

@XStreamAlias("stallInfos")
public class StallInfo {
	@XStreamAlias("stallNumber")
	public String stallNumber;
	
	@XStreamAlias("expiryDate")
	public String expiryDate;
	/**
	 * -1 marks that no date has been parsed.
	 */
	public long expiryDateLong = -1;
	
	@XStreamAlias("purchaseDate")
	public String purchaseDate;
	public long purchaseDateLong = -1;

	@XStreamAlias("status")
	public String status;
	
	public void convertFields() {
		Date date;
		if (expiryDate != null && expiryDate.length() > 0) {
			date = DateFormatter.getTime(expiryDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", DateFormatter.INTELLAPAY_TIME_ZONE);
			if (date != null) {
				expiryDateLong = date.getTime();
			}
		}

		if (purchaseDate != null && purchaseDate.length() > 0) {
			date = DateFormatter.getTime(purchaseDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", DateFormatter.INTELLAPAY_TIME_ZONE);
			if (date != null) {
				purchaseDateLong = date.getTime();
			}
		}
	}
}
