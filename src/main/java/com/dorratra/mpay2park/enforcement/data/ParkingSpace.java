/*
 * Models one parking space, or a plate scanned by LPR, as shown in the enforcement list. Its
 * status is an EStatus built from an int code, and getNumberVar gives the display key that the
 * controller also uses for lookups. Box drawables and text colors come from the status and the
 * ticket flag. compareTo orders numeric space numbers by value and everything else by display
 * string, and the controller's sort relies on that order.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.graphics.Color;
import android.util.Log;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.utils.Utils;

public class ParkingSpace implements Comparable<ParkingSpace> {
	/**
	 * Length at which getLicPlateCorrectUI truncates, so "ABCDEFGHIJ" is shown as "ABCDEFGH".
	 */
	public static final int LICPLATE_MAX_LENTH = 8;
	public static final String LPR = "LPR"; //$NON-NLS-1$
	/**
	 * Stays -1 until the scan is stored; ParkingSpaceController sets it to the row id returned by
	 * LprScannedTable.insert.
	 */
	public long lprScannedId = -1;		// LPR scan 
	public String licSate;				// LPR
	public String licNumber;			// LPR
	public String number;				
	public int id;						// id of ParkingSpace
	public int uid;
	public EStatus status;
	public int time;
	public int subzoneId;
	public boolean isScanLpr;			// LPR scan 
	public boolean isTicketed;
	public boolean isAcknowledged;
	public int parkingZoneId;
	
	public enum EStatus {
		FREE(0),
		OCCUPIED(1),
		VIOLATION(2),
		EXPIRING(3);

		private int code;

		EStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		/**
		 * Unknown codes such as 7 or -1 fall back to FREE rather than throwing.
		 */
		public static EStatus getStatus(int code) {
			EStatus status;
			switch(code) {
			case(0):
				status = EStatus.FREE;
				break;
			case(1):
				status = EStatus.OCCUPIED;
				break;
			case(2):
				status = EStatus.VIOLATION;
				break;
			case(3):
				status = EStatus.EXPIRING;
				break;
			default:
				status = EStatus.FREE;
				break;
			}
			return status;
		}
	}
	public ParkingSpace() {
		lprScannedId = -1; 
		status = EStatus.FREE;
		id = -1;
		uid = -1;
		parkingZoneId = -1;
		// Empty strings rather than null keep getNumberVar from producing "nullnull" for a space
		// with neither a number nor a plate.
		licSate = ""; //$NON-NLS-1$
		licNumber = ""; //$NON-NLS-1$
	}
	
	/**
	 * If  licPlate.length() > LICPLATE_MAX_LENTH => cut to LICPLATE_MAX_LENTH else return as it where 
	 * 
	 * @param licPlate
	 * @return
	 */
	public static String getLicPlateCorrectUI(String licPlate){
		String licPlateCorrect = licPlate;
		if(licPlate != null) {
			if(licPlate.length() > LICPLATE_MAX_LENTH) {
				licPlateCorrect = licPlate.substring(0, LICPLATE_MAX_LENTH); 
			}
		}
		return licPlateCorrect; 
	}
	/**
	 * Gets parking space number, or license state and number for LPR scans, in upper case
	 * @return
	 */
	public String getNumberVar() {
		String numberVar = ""; //$NON-NLS-1$
		// A non-empty space number wins; otherwise state and plate are joined, so "CA" and "123"
		// give "CA123" before the case change.
		if(number != null && number.length() > 0) {
			numberVar = number;
		}
		else {
			numberVar = new StringBuilder().append(licSate).append(licNumber).toString();
		}
		numberVar = Utils.toUpCase(numberVar);
		return numberVar;
	}
	
	public int getBackground() {
		int res = R.drawable.kvadrat_white;
		if(status != null) {
			switch(status) {
			case FREE:
				// A free space that still carries a ticket shows red, like a violation.
				if(isTicketed) res = R.drawable.kvadrat_red;
				else res = R.drawable.kvadrat_white;
				break;
			case OCCUPIED:
				res = R.drawable.kvadrat_green;
				break;
			case VIOLATION:
				res = R.drawable.kvadrat_red;
				break;
			case EXPIRING:
				res = R.drawable.kvadrat_yellow;
				break;
			default:
				res = R.drawable.kvadrat_white;
				break;
			}
		}
		return res;
	}
	
	public int getTextColor() {
		int res = Color.WHITE;
		if(status != null) {
			switch(status) {
			case FREE:
				// Black text appears only on the white box of an unticketed free space; every
				// other status, and a null status, uses white.
				if(isTicketed) res = Color.WHITE;
				else res = Color.BLACK;
				break;
			default:
				res = Color.WHITE;
				break;
			}
		}
		return res;
	}
	
	public int getTimeMin(){
		// Rounds to the nearest minute, so 150 and 179 both give 3.
		return Math.round(time/60f);
	}

	public int getTextColorByStatus() {
		// Red covers VIOLATION, FREE and a null status alike; only EXPIRING and OCCUPIED change
		// it.
		int res = Color.RED;
		if(status != null) {
			if(status.code == EStatus.EXPIRING.code) res = Color.YELLOW;
			else if(status.code == EStatus.OCCUPIED.code) res = Color.GREEN;
		}
		return res;
	}
	
	@Override
	public int compareTo( ParkingSpace parkingSpace ) {
		int returnCompare = 1;

		String compFieldCurr = this.getNumberVar();
		String compFieldOther = parkingSpace.getNumberVar();
		try{
			// parseInt throws on a null or non-numeric number, so LPR entries fall to the string
			// comparison: "9" sorts before "10" as numbers, while "CA10" sorts before "CA9" as
			// text.
			int numInt = Integer.parseInt(this.number);
			int numIntOther = Integer.parseInt(parkingSpace.number);
			if(numInt > numIntOther){
				returnCompare = 1;
			} else if(numInt < numIntOther){
				returnCompare = -1;
			} else {
				returnCompare = 0;
			}
		}
	    catch(NumberFormatException e)
	    {
			Log.d("NumberFormatException", e.toString());
			if( compFieldCurr != null && compFieldOther != null ){
				returnCompare = compFieldCurr.compareTo(compFieldOther);
			}
		}
		
	    return returnCompare;
	}
	@Override
	public String toString(){
		String result =  new StringBuilder().append(super.toString()).append(" -> id:").append(Integer.toString(id)) //$NON-NLS-1$
				.append(" number:").append(number) //$NON-NLS-1$
				.append(" licNumber:").append(licNumber) //$NON-NLS-1$
				.append(" licSate:").append(licSate) //$NON-NLS-1$
				.append(" subzoneId:").append(Integer.toString(subzoneId)) //$NON-NLS-1$
				.append(" uid:").append(Integer.toString(uid)) //$NON-NLS-1$
				.append(" time:").append(Integer.toString(time)) //$NON-NLS-1$
				.append(" status:").append(status.toString()) //$NON-NLS-1$
				.append(" isTicketed:").append(isTicketed) //$NON-NLS-1$
				.append(" isAcknowledged:").append(isAcknowledged) //$NON-NLS-1$
				.append(" isScanLpr:").append(isScanLpr) //$NON-NLS-1$
				.append(" lprScannedId:").append(lprScannedId) //$NON-NLS-1$
			.toString();
		return result;
	}
}
