/*
 * Shows a ticket confirmation popup filled from PrintTicketConfirmationData, connects a Bluetooth
 * printer and prints the ticket as plain text. show() checks the session, sizes and places the
 * window, wires the controls, fills the labels and then calls initPrinter(), which connects and
 * builds the print and dismiss runnables. The print button runs printRunnable on a background
 * thread; after a successful print, that runnable posts dismissRunnable to the UI thread.
 * dismiss() disconnects the printer and clears the session, data, activity and alert, so each
 * show() rebuilds them.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.bluetooth.BluetoothAdapter;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.PrintTicketConfirmationData;
import com.dorratra.mpay2park.enforcement.utils.Utils;
import com.dorratra.mpay2park.enforcement.utils.gui.DialogAlert;
import com.dorratra.mpay2park.enforcement.utils.gui.UIUtil;
import com.dorratra.mpay2park.enforcement.webservice.Session;
import com.dorratra.mpay2park.enforcement.zebra.demo.BluetoothConnectivity;
import com.dorratra.mpay2park.enforcement.zebra.demo.UIHelper;

public class PrintTicketConfirmationPopup extends PopupWindows{

	private Session session;
	private PrintTicketConfirmationData printTicketData;
	
	/* Controls */
	private TextView ticketNumberTxtv;
	private TextView parkingZoneTxtv;
	private TextView spaceNumberTxtv;
	private TextView issuedAtTxtv;
	private TextView licenseNumberTxtv;
	private TextView licenseStateTxtv;
	private TextView expiryDateTxtv;
	private TextView makeTxtv;
	private TextView modelTxtv;
	private TextView colorTxtv;
	private TextView fineTxtv;
	private TextView commentsTxtv;
	private TextView officerTxtv;
	private Button printTicketBtn;
	private Button closeBtn;
	
	/* Constructor */
	public PrintTicketConfirmationPopup(MainActivity context) {
		super(context);
		this.activity = context;
		
		setContentView(R.layout.print_ticket_confirmation_popup);
		
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Screen centre; show() shifts it by half the popup size before showing and shifts it back
		// afterwards.
		xPos = width/2;
		yPos = height/2;
	}
	
	private void initControls(){
		// Created on each show because dismiss() destroys and nulls the previous alert.
		dialogAlert = new DialogAlert(activity);
		closeBtn = (Button)rootView.findViewById(R.id.close_btn);
		ticketNumberTxtv = (TextView)rootView.findViewById(R.id.ticket_number_txtv);
		parkingZoneTxtv = (TextView)rootView.findViewById(R.id.parking_zone_txtv);
		spaceNumberTxtv = (TextView)rootView.findViewById(R.id.space_number_txtv);
		issuedAtTxtv = (TextView)rootView.findViewById(R.id.issued_at_txtv);
		licenseNumberTxtv = (TextView)rootView.findViewById(R.id.license_number_txtv);
		licenseStateTxtv = (TextView)rootView.findViewById(R.id.license_state_txtv);
		expiryDateTxtv = (TextView)rootView.findViewById(R.id.expiry_date_txtv);
		makeTxtv = (TextView)rootView.findViewById(R.id.make_txtv);
		modelTxtv = (TextView)rootView.findViewById(R.id.model_txtv);
		colorTxtv = (TextView)rootView.findViewById(R.id.color_txtv);
		fineTxtv = (TextView)rootView.findViewById(R.id.fine_txtv);
		commentsTxtv = (TextView)rootView.findViewById(R.id.comments_txtv);
		officerTxtv = (TextView)rootView.findViewById(R.id.officer_txtv);
		printTicketBtn = (Button)rootView.findViewById(R.id.print_ticket_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		printTicketBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// printRunnable stays null when Bluetooth is off or the connection failed, because
				// initPrinter() returns before building it, so a click then does nothing.
				if(printRunnable != null){
					// Printing runs off the UI thread; the daemon flag means this thread does not
					// hold the process open.
					Thread thread = new Thread(printRunnable);
					thread.setDaemon(true);
					thread.start();
				}
			}
		});
		
		// Sends any closing of the window through the overridden dismiss(), so the printer is
		// disconnected however the popup closes.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				dismiss();
			}
		});
	}
	
	private BluetoothConnectivity bluetoothConnect;
	private String bluetoothMsg;
	private UIHelper uIHelper;
	private BluetoothAdapter bluetoothAdapter;
	private MainActivity activity;
	private Runnable printRunnable;
	private DialogAlert dialogAlert;
	
	private void initPrinter(){
		//check if bluetooth is Enable
		if(bluetoothAdapter == null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		// A missing adapter and a switched-off radio are handled the same way: the print button is
		// disabled, the user is asked to turn Bluetooth on, and no runnables are built.
		if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
			UIUtil.setEnabledView(printTicketBtn, false, 0.7f);
			dialogAlert.create("Please, Switch On Bluetooth", true, false);
			return;
		}
		
		if(bluetoothConnect == null){
			bluetoothConnect = new BluetoothConnectivity();
		}
		
		if(uIHelper == null){
			uIHelper = new UIHelper(activity);
		}
		
		// The code treats a null result as a successful connection; a non-null result is an error
		// text, and an empty one is reported as undefined.
		bluetoothMsg = bluetoothConnect.connect(BluetoothConnectivity.getBluetoothAddress(context));
		
		if(bluetoothMsg != null){
			UIUtil.setEnabledView(printTicketBtn, false, 0.7f);
			if(bluetoothMsg.length() > 0){
				uIHelper.showErrorDialogOnGuiThread("Init Printer: "+bluetoothMsg);
			} else {
				uIHelper.showErrorDialogOnGuiThread("Init Printer: undefined error");
			}
			
			return;
		}
		
		UIUtil.setEnabledView(printTicketBtn, true, 1f);
		
		// Built once per show, because dismiss() sets it back to null.
		if(printRunnable == null){
			printRunnable = new Runnable() {
				
				@Override
				public void run() {
					try {
						// getTicketContent() yields null when no ticket data was given.
						bluetoothConnect.printText(getTicketContent());
						
						// dismiss() may have nulled activity while printing ran, so the UI post is
						// skipped then.
						if(activity != null && dismissRunnable != null){
							activity.runOnUiThread(dismissRunnable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		
		// Never cleared in dismiss(), so the same runnable is reused across shows.
		if(dismissRunnable == null){
			dismissRunnable = new Runnable() {
				
				@Override
				public void run() {
					dismiss();
				}
			};
		}
	}
	
	private Runnable dismissRunnable;
	
	/* returns string of ticket content */
	private String getTicketContent(){
		// Returns null when there is no data; otherwise it returns 15 lines, each ending in CRLF,
		// including the start and end times that the popup does not show.
		String ticketContent = null;
		String s = null;
		if(printTicketData != null){
			s = "Ticket number: "+printTicketData.ticketNumber+"\r\n";
			s += "Parking zone: "+printTicketData.parkingZone+"\r\n";
			s += "Space number: "+printTicketData.spaceNumber+"\r\n";
			s += "Issued at: "+printTicketData.issuedAt+"\r\n";
			s += "Started at: "+printTicketData.startedAt+"\r\n";
			s += "Ended at: "+printTicketData.endedAt+"\r\n";
			s += "License number: "+printTicketData.licenseNumber+"\r\n";
			s += "License state: "+printTicketData.licenseState+"\r\n";
			s += "Expiry date: "+printTicketData.expiryDate+"\r\n";
			s += "Make: "+printTicketData.make+"\r\n";
			s += "Model: "+printTicketData.model+"\r\n";
			s += "Color: "+printTicketData.color+"\r\n";
			s += "Fine: "+printTicketData.fine+"\r\n";
			s += "Comments: "+printTicketData.comments+"\r\n";
			s += "Officer: "+printTicketData.officer+"\r\n";
			ticketContent = s;
		}
		
		return ticketContent;
	}
	
	/* loads info into controls */
	private void fillControls(){
		// Requires printTicketData to be non-null; show() calls this only after setting it.
		ticketNumberTxtv.setText(printTicketData.ticketNumber);
		parkingZoneTxtv.setText(printTicketData.parkingZone);
		spaceNumberTxtv.setText(printTicketData.spaceNumber);
		issuedAtTxtv.setText(printTicketData.issuedAt);
		licenseNumberTxtv.setText(Utils.toUpCase(printTicketData.licenseNumber));
		licenseStateTxtv.setText(Utils.toUpCase(printTicketData.licenseState));
		expiryDateTxtv.setText(printTicketData.expiryDate);
		makeTxtv.setText(printTicketData.make);
		modelTxtv.setText(printTicketData.model);
		colorTxtv.setText(printTicketData.color);
		// The fine is shown with a dollar sign here but printed without one.
		fineTxtv.setText("$"+printTicketData.fine);
		commentsTxtv.setText(printTicketData.comments);
		officerTxtv.setText(printTicketData.officer);
	}
	
	/* ----------------------------------------Parent CLASS Methods------------------------------ */
	
	/* shows popup on the screen */
	/* @param 		printTicketData - ticket data to display
	/* @param 		parent - child's parent view
	/* @return 		none
	/* --------------------------------------------------------*/
	public void show(PrintTicketConfirmationData printTicketData, View parent){
		session = Session.getInstance();
		// Without a session or token, the popup is not shown at all.
		if(session == null || session.token == null){
			return;
		}
		// dismiss() nulls activity, so a popup shown again takes it back from its context
		activity = (MainActivity) context;
		
		// Fixed popup size of 990 by 700.
		setWidth(990);
		setHeight(700);
		setXPos(this.xPos - width/2);
		setYPos(this.yPos - height/2);
		initControls();
		
		// With null data, the labels keep the text the layout gives them and the printed content
		// is null.
		if(printTicketData != null){
			this.printTicketData  = printTicketData;
			fillControls();
		}
		// The printer connection is attempted here, on the calling thread, before the window
		// appears.
		initPrinter();
		
		super.show(parent);
		// Back to the screen centre, so showing this popup again places it the same way
		setXPos(this.xPos + width/2);
		setYPos(this.yPos + height/2);
	}
	
	@Override
	public void dismiss(){
		session = null;
		printRunnable = null;
		printTicketData = null;
		// Closes the printer link opened in initPrinter() so that the next show() connects afresh.
		if(bluetoothConnect != null){
			bluetoothConnect.disconnect();
		}
		bluetoothConnect = null;
		activity = null;
		if(dialogAlert != null){
			dialogAlert.destroy();
		}
		dialogAlert = null;
		// Cleared first so the listener, which calls dismiss(), cannot re-enter this method while
		// the window closes.
		this.setOnDismissListener(null);
		super.dismiss();
	}
}
