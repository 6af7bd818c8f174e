/*
 * Lets the user choose a Bluetooth printer address and save it. On show, initControls() prefills
 * the saved address, creates the list and its adapter, and starts a discovery thread using the
 * Zebra BluetoothDiscoverer. Discovery callbacks post to the UI thread: each found printer is
 * appended as "address (name)", and when discovery finishes the count is shown. Tapping an entry
 * copies its address into the input, and Save stores the input text through BluetoothConnectivity.
 * dismiss() nulls the activity and the list, and late callbacks check for this and do nothing.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.zebra.demo.BluetoothConnectivity;
import com.dorratra.mpay2park.enforcement.zebra.demo.UIHelper;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.discovery.BluetoothDiscoverer;
import com.zebra.android.discovery.DiscoveredPrinter;
import com.zebra.android.discovery.DiscoveredPrinterBluetooth;
import com.zebra.android.discovery.DiscoveryHandler;

import java.util.ArrayList;

public class PrinterIntegrationPopup extends PopupWindows {

	/* Constants */
	private static final int WIDTH = 900;
	/**
	 * Fixed popup size used by show().
	 */
	private static final int HEIDHT = 600;
	
	private MainActivity activity;
	private ListView deviceList;
	private ArrayAdapter<String> mArrayAdapter; 
	private ArrayList<String> discoveredPrinters = null;
	private DiscoveryHandler btDiscoveryHandler = null;
	private EditText macAddressView;
	private UIHelper helper;
	private Button saveMacButton;
	private Button cancelBtn;
	private TextView noPrintersTxtv;
	
	/* Constructor */
	public PrinterIntegrationPopup(MainActivity context){
		super(context);
		setContentView(R.layout.printer_discovery_results);
		this.activity = context;
		
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		xPos = width / 2;
		yPos = height / 2;
		
		helper = new UIHelper(activity);
	}
	
	@Override
	protected void show(View parent) {
		// With a null parent, the size is not set and no controls are wired, but the base show
		// still runs.
		if(parent != null){
			if(activity != null){
				activity.closeAllBookmarks();
			}
			
			setWidth(WIDTH);
			setHeight(HEIDHT);
			setXPos(this.xPos - width / 2);
			setYPos(this.yPos - height / 2);
			
			initControls();
		}
		
		super.show(parent);
		
	}
	
	private void initControls(){
		// Sends any closing of the window through the overridden dismiss(), so discovery state is
		// cleared.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				dismiss();
			}
		});
		
		macAddressView = (EditText)rootView.findViewById(R.id.macInput);
		// Prefills the address saved earlier so Save without a selection keeps it.
		macAddressView.setText(BluetoothConnectivity.getBluetoothAddress(activity));
		
		deviceList = (ListView)rootView.findViewById(android.R.id.list);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Entries begin with the address, so the first 17 characters are a colon-separated
				// MAC; for example, "00:11:22:33:44:55 (Printer)" gives "00:11:22:33:44:55".
				String mac = (discoveredPrinters.get(position)).substring(0, 17);
				macAddressView.setText(mac);
				helper.showInfoDialog("Click \"Save\" button to save printer address.");
			}
		});
		
		saveMacButton = (Button)rootView.findViewById(R.id.saveMacButton);
		saveMacButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveMacAddress();
				dismiss();
			}
		});
		
		cancelBtn = (Button)rootView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		noPrintersTxtv = (TextView)rootView.findViewById(R.id.no_printers_txtv);
		
		// Order matters: the handler and the list must exist before setupListAdapter() wraps the
		// list and before the search starts delivering callbacks.
		btDiscoveryHandler = discoveryHendler();
		// The spinner is turned off in discoveryFinished().
		activity.setProgressBarIndeterminateVisibility(true);
		discoveredPrinters = new ArrayList<String>();
		setupListAdapter();
		searchForDevices();
	}
	/**
	 * 
	 * Handles each newly discovered Bluetooth printer by adding it to the
	 * discoveredPrinters array.
	 *
	 */
	private DiscoveryHandler discoveryHendler() {
		return new DiscoveryHandler() {
						
			public void discoveryError(String message) {
				(new com.dorratra.mpay2park.enforcement.zebra.demo.UIHelper(activity)).showErrorDialogOnGuiThread(message);
			}
			
			public void discoveryFinished() {
				// Discovery callbacks run on the background thread, so UI work is posted to the UI
				// thread. dismiss() may null activity and the list meanwhile; a dismissed popup
				// shows nothing.
				final MainActivity activity = PrinterIntegrationPopup.this.activity;
				if(activity == null){
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(discoveredPrinters == null){
							return;
						}
						Toast.makeText(activity, " Discovered " + discoveredPrinters.size() + " devices" , Toast.LENGTH_SHORT).show();
						(activity).setProgressBarIndeterminateVisibility(false);
						// The "no printers" text is hidden only when at least one printer was
						// found.
						if(discoveredPrinters != null && discoveredPrinters.size() > 0){
							noPrintersTxtv.setVisibility(android.view.View.GONE);
						}
					}
				});
			}
			

			public void foundPrinter(final DiscoveredPrinter printer) {
				final MainActivity activity = PrinterIntegrationPopup.this.activity;
				if(activity == null){
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(discoveredPrinters == null){
							return;
						}
						// The cast relies on the Bluetooth discoverer reporting Bluetooth
						// printers.
						DiscoveredPrinterBluetooth p = (DiscoveredPrinterBluetooth) printer;
						String s = p.address + " (" + p.friendlyName + ")";
						discoveredPrinters.add(s);
						mArrayAdapter.notifyDataSetChanged();
					}
				});
				
			}
		};
	}
	
	/****Discovers Bluetooth printers on a background thread****/
	private void searchForDevices() {
		new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread a message loop for the discovery call; the finally block
				// quits it on success and on error.
				Looper.prepare();
				try {
					BluetoothDiscoverer.findPrinters(activity, btDiscoveryHandler);
				} catch (ZebraPrinterConnectionException e) {
					(new com.dorratra.mpay2park.enforcement.zebra.demo.UIHelper(activity)).showErrorDialogOnGuiThread(e.getMessage());
				} catch (InterruptedException e) {
					(new com.dorratra.mpay2park.enforcement.zebra.demo.UIHelper(activity)).showErrorDialogOnGuiThread(e.getMessage());
				} finally {
					Looper.myLooper().quit();
				}
			}
		}).start();		
	}
	
	private void saveMacAddress(){
		// The address is saved exactly as typed.
		String bluetoothAddressKey = macAddressView.getText().toString();
		BluetoothConnectivity.saveBluetoothAddress(activity,bluetoothAddressKey);
		helper.showInfoDialog("MAC address has been saved.");
	}
	
	private void setupListAdapter(){
		// The adapter wraps discoveredPrinters itself, so entries added in foundPrinter() appear
		// after notifyDataSetChanged().
		mArrayAdapter = new ArrayAdapter<String>(activity,  android.R.layout.simple_list_item_1, discoveredPrinters);						
		deviceList.setAdapter(mArrayAdapter);	
	}
	
	@Override
	public void dismiss() {
		if(popup != null){
			// Removes the listener before closing so the listener's dismiss() call does not run
			// this cleanup again.
			popup.setOnDismissListener(null);
		}
		if(mArrayAdapter != null){
			mArrayAdapter.clear();
		}
		mArrayAdapter = null;
		if(discoveredPrinters != null){
			discoveredPrinters.clear();
		}
		// Nulling the list and the activity makes discovery callbacks that arrive later return
		// early.
		discoveredPrinters = null;
		btDiscoveryHandler = null;
		helper = null;
		activity = null;
		super.dismiss();
	}
}
