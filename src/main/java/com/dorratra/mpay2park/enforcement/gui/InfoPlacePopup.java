/*
 * Centered popup that shows a parking space's zone, space number, plate, times, fees and status.
 * show stores the session, space and parent view, sizes and positions the window, then calls
 * initControls, which reads those fields. With no session, only zone and plate come from the
 * space; with a session, session values win and the space fills the gaps. An expired session
 * reveals a proceed button that opens PrintTicketPopup with the session times and closes this
 * popup.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingSessionInfo;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.TimeParkingInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoPlacePopup extends PopupWindows {
	private Context context;
	private View parentView;
	
	public static final int WIDTH = 500;
	public static final int HEIDHT = 400;
	
	private Button closeBtn;
	private TextView parkingZoneTxtv;
	private TextView spaceNumberTxtv;
	private TextView licensePlateTxtv;
	private TextView startTimeTxtv;
	private TextView endTimeTxtv;
	private TextView parkingFeeTxtv;
	private TextView transactionFeeTxtv;
	private TextView totalTxtv;
	private LinearLayout statusLyt;
	private TextView statusTxtv;
	private Button proceedBtn;
	
	private ParkingSessionInfo parkingSessionInfo;
	private ParkingSpace parkingSpace;
	private ParkingZonesTable parkingZonesTable;

	public InfoPlacePopup(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.info_place_popup);
		
	    Display display = windowManager.getDefaultDisplay();
	    int screenWidth = display.getWidth();
	    int screenHeight = display.getHeight();
	    
	    
	    // Screen center; show subtracts half of width and height from it, so with a width of 500
	    // on a 1280-wide screen the left edge is 640 - 250 = 390.
	    xPos = screenWidth / 2;
	    yPos = screenHeight / 2;
	}

	@SuppressLint("ResourceAsColor")
	private void initControls() {
		closeBtn = (Button) rootView.findViewById(R.id.close_btn);
		parkingZoneTxtv = (TextView) rootView.findViewById(R.id.parking_zone_txtv);
		spaceNumberTxtv = (TextView) rootView.findViewById(R.id.space_number_txtv);
		licensePlateTxtv = (TextView) rootView.findViewById(R.id.license_plate_txtv);
		startTimeTxtv = (TextView) rootView.findViewById(R.id.start_time_txtv);
		endTimeTxtv = (TextView) rootView.findViewById(R.id.end_time_txtv);
		parkingFeeTxtv = (TextView) rootView.findViewById(R.id.parking_fee_txtv);
		transactionFeeTxtv = (TextView) rootView.findViewById(R.id.transaction_fee_txtv);
		totalTxtv = (TextView) rootView.findViewById(R.id.total_txtv);
		statusLyt = (LinearLayout) rootView.findViewById(R.id.status_lyt);
		statusTxtv = (TextView) rootView.findViewById(R.id.status_txtv);
		proceedBtn = (Button) rootView.findViewById(R.id.proceed_btn);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		if (parkingSessionInfo == null) {
			// no session: show zone and plate of the parking space only
			String zoneNumber = "";
			ParkingZone parkingZone = getParkingZone(parkingSpace);
			if (parkingZone != null) {
				zoneNumber = parkingZone.number;
			}
			// In this branch the space number, times, fees and status keep whatever the layout
			// shows.
			parkingZoneTxtv.setText(checkEmpty(zoneNumber));
			
			
			String s = parkingSpace.licSate + parkingSpace.licNumber;
			licensePlateTxtv.setText(checkEmpty(s).toUpperCase());
			
		} else {		
			String zoneNumber = "";
			// Prefers the session zone; the table lookup runs only when the space's zone id is not
			// negative.
			if (parkingSessionInfo.zoneNumber != null && parkingSessionInfo.zoneNumber.length() > 0) {
				zoneNumber = parkingSessionInfo.zoneNumber;
			} else {
				if (parkingSpace.parkingZoneId >= 0) {
					ParkingZone parkingZone = getParkingZone(parkingSpace);
					if (parkingZone != null) {
						zoneNumber = parkingZone.number;
					}
				}
			}
			parkingZoneTxtv.setText(checkEmpty(zoneNumber));
	
			String spaceNumber = "";
			// Same fallback for the space number: the session value first, then the space's own
			// number.
			if (parkingSessionInfo.spaceNumber != null && parkingSessionInfo.spaceNumber.length() > 0) {
				spaceNumber = parkingSessionInfo.spaceNumber;
			} else {
				if (parkingSpace.number != null && parkingSpace.number.length() > 0) {
					spaceNumber = parkingSpace.number;
				}
			}	
			spaceNumberTxtv.setText(checkEmpty(spaceNumber));
			
			// The joined state and plate fall back to the space's values when the session plate is
			// null or both parts are empty.
			String s = parkingSessionInfo.licenseState + parkingSessionInfo.licensePlate;
			if (parkingSessionInfo.licensePlate == null || s.isEmpty()) {
				s = parkingSpace.licSate + parkingSpace.licNumber;
			}
			licensePlateTxtv.setText(checkEmpty(s).toUpperCase());
			
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);		
			// startedAt and endedAt are seconds, so they are multiplied by 1000 for Date, e.g.
			// 3600 becomes 3600000 ms; the formatter uses the device's default time zone.
			startTimeTxtv.setText(formatter.format(new Date(parkingSessionInfo.startedAt*1000L)));
			endTimeTxtv.setText(formatter.format(new Date(parkingSessionInfo.endedAt*1000L)));
			
			// amounts are in cents
			if (parkingSessionInfo.parkingFee > 0) {
				// Amounts of zero or less leave the view untouched; 1250 cents shows as $12.50.
				double parkingFee = (float)parkingSessionInfo.parkingFee / 100.0;
				parkingFeeTxtv.setText(String.format("$%.2f", parkingFee));
			}
			if (parkingSessionInfo.transactionFee > 0) {
				double transactionFee = (float)parkingSessionInfo.transactionFee / 100.0;
				transactionFeeTxtv.setText(String.format("$%.2f", transactionFee));
			}
			if (parkingSessionInfo.total > 0) {
				double total = (float)parkingSessionInfo.total / 100.0;
				totalTxtv.setText(String.format("$%.2f", total));
			}
			
			if (parkingSessionInfo.status != null && parkingSessionInfo.status.length() > 0) {
				// Status matching ignores case; a value other than Expired or Valid leaves the
				// status text as it was but still makes the layout visible.
				if (parkingSessionInfo.status.compareToIgnoreCase("Expired") == 0) {
					statusTxtv.setText(context.getString(R.string.expired));
					statusTxtv.setTextColor(Color.RED);
					proceedBtn.setVisibility(View.VISIBLE);
					proceedBtn.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							// The ticket popup gets the space, this popup's parent view and only
							// the session start and end times.
							TimeParkingInfo timeParkingInfo = new TimeParkingInfo();
							timeParkingInfo.startedAt = parkingSessionInfo.startedAt;
							timeParkingInfo.endedAt = parkingSessionInfo.endedAt;
							
							PrintTicketPopup printTicketPopup = new PrintTicketPopup(context);
							printTicketPopup.show(parkingSpace, parentView, timeParkingInfo);
							
							dismiss();
						}
					});										
				} else if (parkingSessionInfo.status.compareToIgnoreCase("Valid") == 0) {
					statusTxtv.setText(context.getString(R.string.valid));
					statusTxtv.setTextColor(Color.GREEN);
				}
				statusLyt.setVisibility(View.VISIBLE);
			}

		}
	}
	
	/**
	 * Creates ParkingZonesTable on the first lookup and reuses it afterwards; returns null for a
	 * null space, otherwise whatever getById gives for the zone id.
	 */
	private ParkingZone getParkingZone(ParkingSpace parkingSpace) {
		ParkingZone parkingZone = null;
		if (parkingSpace != null) {
			if (parkingZonesTable == null) {
				parkingZonesTable = new ParkingZonesTable(context);
			}
			parkingZone = parkingZonesTable.getById(parkingSpace.parkingZoneId);
		}
		return parkingZone;
	}
	
	/**
	 * Stores the inputs and builds the controls only when parent is non-null, yet
	 * super.show(parent) runs either way; each call repeats the view lookups and listener setup in
	 * initControls.
	 */
	public void show(ParkingSessionInfo parkingSessionInfo,
			View parent, ParkingSpace parkingSpace) {
		if (parent != null) {
			this.parkingSessionInfo = parkingSessionInfo;
			this.parkingSpace = parkingSpace;
			this.parentView = parent;
			
			setWidth(WIDTH);
			setHeight(HEIDHT);
			
			// Shifts the stored screen center by half the popup size so the popup sits centered.
			setXPos(xPos - width / 2);
			setYPos(yPos - height / 2);	
			
			initControls();
		}
		
		super.show(parent);
	}	
}
