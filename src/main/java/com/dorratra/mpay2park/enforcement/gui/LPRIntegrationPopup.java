/*
 * Runs a popup where the user turns license-plate-recognition listening on or off and enters a
 * server address as four octet fields plus a port. show() sizes and centres the popup, finds its
 * views, wires the buttons and fills the fields from Preferences. Save writes the fields back to
 * Preferences and closes the popup. Check connection blocks its own button, shows a progress
 * dialog and starts the activity's ViolatedLPRListener with the typed host and port. An observer
 * registered on ObserverHandler then reports the outcome, stops the listener and unblocks the
 * button. dismiss() removes the observer and stops the listener.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.utils.ProgressDialogUtils;
import com.dorratra.mpay2park.enforcement.webservice.ViolatedLPRListener;

import java.util.LinkedList;
import java.util.ListIterator;

public class LPRIntegrationPopup extends  PopupWindows{

	/**
	 * Popup size passed to setWidth and setHeight in show(), which also subtracts half of it so
	 * the popup is centred.
	 */
	private static final int WIDTH        = 900;
	private static final int HEIDHT       = 350;
	
	/**
	 * Shown by Save only when LPR is enabled, and by Check connection whenever any of the five
	 * fields is empty.
	 */
	private static final String INVALID_PARAMS_MSG = "Please enter IP and Port";
	
	private EditText                   ip1Edtx;
	private EditText                   ip2Edtx;
	private EditText                   ip3Edtx;
	private EditText                   ip4Edtx;
	private EditText                   portEdtx;
	private Button                     saveBtn;
	private Button                     cancelBtn;
	private Button                     checkConnectionBtn;
	private ToggleButton               lprEnableTgl;
	private MainActivity               activity;
	private Preferences                preferences;
	private PopupWindow.OnDismissListener onDismissListener;
	private ObserverHandler            observerHandler;
	private ObserverHandler.Observer   observer;
	private TextWatcherFocused         textWatcherFocused;
	/**
	 * The four octet fields in order, plus one cursor into that list that TextWatcherFocused
	 * shares; dismiss() clears both.
	 */
	private LinkedList<View>           focusedEdtTxt;
	private ListIterator<View>         iteratorFocus;
	private ViolatedLPRListener        violatedLPRListener;
	private ProgressDialogUtils        progressDialog;
	
	public LPRIntegrationPopup(MainActivity activity) {
		super(activity);
		this.setContentView(R.layout.lpr_integration_popup);
		this.activity = activity;
		
		// Computes the point that becomes the popup's centre; a 1280x800 display gives xPos 640
		// and yPos 300, which is 100 above the vertical middle.
		Display display = windowManager.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		xPos = displayWidth/2;
		yPos = (displayHeight / 2) - 100;
	}

	/**
	 * Registers lazily on the first Check connection click; the null guard stops repeated clicks
	 * from adding a second observer.
	 */
	private void initObserver(){
		 if(observerHandler == null && observer == null){
			 observer = new ObserverHandler.Observer() {
				@Override
				public void update(String signal) {
					// Only the signal STATUS_LPR_EVENT counts, compared without regard to case,
					// and only while a check's listener is held; other signals are ignored.
					if(signal != null && observer != null && signal.compareToIgnoreCase("STATUS_LPR_EVENT") == 0 && violatedLPRListener != null){
						if(violatedLPRListener.isConnected()){
							showMsg("Connected to server successfully");
						}
						else{
							showMsg("Connect cannot be established");
						}
						// The listener was started only to test the connection, so it is stopped
						// here whatever the outcome, and the Check button becomes clickable again.
						violatedLPRListener.stop();
						setUnBlockControls();
						if(progressDialog != null && progressDialog.isActive()){
							progressDialog.dismiss();
						}
					}
				}
			};
			
			observerHandler = ObserverHandler.getInstance();
			observerHandler.addObserver(observer);
		 }
	}
	
	private void showMsg(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Nulling both fields lets initObserver register a fresh observer the next time the popup
	 * checks a connection.
	 */
	private void destrioyObserver(){
		if(observerHandler != null && observer != null){
			observerHandler.removeObserver(observer);
		}
		observerHandler = null;
		observer = null;
	}
	
	@Override
	protected void show(View parentView) {
		// With a null parent only super.show runs, so the controls are never found or wired.
		if(parentView != null){
			if(activity != null){
				activity.closeAllBookmarks();
			}

			setWidth(WIDTH);
			setHeight(HEIDHT);
			// Shifts the stored centre by half the width and height, so with width 900 an xPos of
			// 640 becomes 190.
			setXPos(xPos - width/2);
			setYPos(yPos - height/2);
			
			if(preferences == null){
				preferences = new Preferences(activity);
			}
			
			// Controls must be found before readPreferences writes into them; setting the toggle
			// there can also fire refreshEnableView.
			initControls();
			readPreferences();
			
			if(progressDialog == null){
				progressDialog = new ProgressDialogUtils(activity);
			}
		}
		
		super.show(parentView);
	}
	
	private void initControls() {
		ip1Edtx = (EditText) rootView.findViewById(R.id.ip1_edtx);
		ip2Edtx = (EditText) rootView.findViewById(R.id.ip2_edtx);
		ip3Edtx = (EditText) rootView.findViewById(R.id.ip3_edtx);
		ip4Edtx = (EditText) rootView.findViewById(R.id.ip4_edtx);
		portEdtx = (EditText) rootView.findViewById(R.id.port_edtx);
		saveBtn = (Button) rootView.findViewById(R.id.save_btn);
		checkConnectionBtn = (Button) rootView.findViewById(R.id.check_connection_btn);
		lprEnableTgl = (ToggleButton) rootView.findViewById(R.id.lpr_enable_tgl);
		// Saves when LPR is disabled, even with empty fields, or when all fields are filled; with
		// LPR enabled and a field empty it only shows the message and stays open.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean lprEnable = lprEnableTgl.isChecked();
				boolean isValidParams = isValidParams();
				if(!isValidParams && lprEnable){
					showMsg(INVALID_PARAMS_MSG);
				}
				else{
					savePreferences();
					dismiss();
				}
			}
		});
		
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Needs all five fields filled and a listener from the activity; without a listener
		// nothing happens and no message is shown.
		checkConnectionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isValidParams = isValidParams();
				if(isValidParams){
					initObserver();
						
					if(activity != null){
						violatedLPRListener = activity.getViolatedLPRListener();
	
						if(violatedLPRListener != null){
							setBlockControls();
							if(progressDialog != null){
								progressDialog.show("", "", true, true);
							}
							
							// The result does not come back from start(); it arrives later as
							// STATUS_LPR_EVENT through the observer registered just above.
							violatedLPRListener.setCheckConnection(true);
							violatedLPRListener.start(getLprHost(), getLprPort());
						}
					}
				}
				else{
					showMsg(INVALID_PARAMS_MSG);
				}
			}
		});
		
		// Routes a dismiss of the inner popup, for example one not started by a button, through
		// this class's dismiss() so its cleanup still runs.
		if(onDismissListener == null && popup != null){
			onDismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dismiss();
				}
			};
			
			popup.setOnDismissListener(onDismissListener);
		}
		
		lprEnableTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				refreshEnableView();
			}
		});
		
		// Syncs the enabled state with the toggle as it is now, since the listener fires only on
		// later changes.
		refreshEnableView();
	}
	
	private void setUnBlockControls(){
		checkConnectionBtn.setClickable(true);
	}
	
	private void setBlockControls(){
		checkConnectionBtn.setClickable(false);
	}
	
	/**
	 * The cursor starts at index 1 (ip2) because typing fills ip1 first; one watcher object is
	 * shared by all four fields.
	 */
	private void initTextWatcher(){
		if(textWatcherFocused == null){
			focusedEdtTxt = new LinkedList<View>();
			focusedEdtTxt.add(ip1Edtx);
			focusedEdtTxt.add(ip2Edtx);
			focusedEdtTxt.add(ip3Edtx);
			focusedEdtTxt.add(ip4Edtx);
			iteratorFocus = focusedEdtTxt.listIterator(1);
			textWatcherFocused = new TextWatcherFocused(iteratorFocus, 3);
			ip1Edtx.addTextChangedListener(textWatcherFocused);
			ip2Edtx.addTextChangedListener(textWatcherFocused);
			ip3Edtx.addTextChangedListener(textWatcherFocused);
			ip4Edtx.addTextChangedListener(textWatcherFocused);
		}
	}
	
	/**
	 * Disabling the toggle greys out the inputs and the Check button; the button stays at 0.8
	 * alpha instead of fading fully.
	 */
	private void refreshEnableView(){
		boolean lprEnable = lprEnableTgl.isChecked();
		ip1Edtx.setEnabled(lprEnable);
		ip2Edtx.setEnabled(lprEnable);
		ip3Edtx.setEnabled(lprEnable);
		ip4Edtx.setEnabled(lprEnable);
		portEdtx.setEnabled(lprEnable);
		checkConnectionBtn.setEnabled(lprEnable);
		if(lprEnable){
			checkConnectionBtn.setAlpha(1.0f);
		}
		else{
			checkConnectionBtn.setAlpha(0.8f);
		}
	}
	
	/**
	 * True only when all five fields have some text; content is not checked, so a port of "abc" or
	 * an octet of "999" passes.
	 */
	private boolean isValidParams(){
		boolean result = true; 
		if(portEdtx.getText().toString().length() > 0){
			if(ip1Edtx.getText().toString().length() > 0){
				if(ip2Edtx.getText().toString().length() > 0){
					if(ip3Edtx.getText().toString().length() > 0){
						if(ip4Edtx.getText().toString().length() > 0){
							
						}
						else{
							result = false;	
						}
					}
					else{
						result = false;
					}
				}
				else{
					result = false;
				}
			}
			else{
				result = false;
			}
		}
		else{
			result = false;
		}
		
		return result;
	}
	
	// Joins the four octets with dots; null if any octet is empty
	private String getLprHost(){
		String result = null;
		
		String currIp = ip1Edtx.getText().toString();
		if(currIp != null && currIp.length() > 0){
			result = currIp;
			currIp = ip2Edtx.getText().toString();
			if(currIp != null && currIp.length() > 0){
				result += "." + currIp;
				currIp = ip3Edtx.getText().toString();
				if(currIp != null && currIp.length() > 0){
					result += "." + currIp;
					currIp = ip4Edtx.getText().toString();					
					if(currIp != null && currIp.length() > 0){
						result += "." + currIp;
					}
					else{
						result = null;
					}
				}
				else{
					result = null;
				}
			}
			else{
				result = null;
			}
		}
		else{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 for empty text; otherwise parses the decimal text, so "8080" gives 8080.
	 */
	private int getLprPort(){
		int result = -1;
		
		String lprPort = portEdtx.getText().toString();
		if(lprPort != null && lprPort.length() > 0){
			result = Integer.parseInt(lprPort);
		}
		else{
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * The listener status defaults to false; the IP and port keys are the same ones
	 * savePreferences writes.
	 */
	private void readPreferences(){
		if(preferences != null){
			lprEnableTgl.setChecked(preferences.getBoolean("LPR_LISTENER_STATUS", false));
			portEdtx.setText(preferences.getString("LPR_PORT"));
			ip1Edtx.setText(preferences.getString("LPR_IP1"));
			ip2Edtx.setText(preferences.getString("LPR_IP2"));
			ip3Edtx.setText(preferences.getString("LPR_IP3"));		
			ip4Edtx.setText(preferences.getString("LPR_IP4"));
		}
	}
	
	private void savePreferences(){
		if(preferences != null){
			preferences.putBoolean("LPR_LISTENER_STATUS", lprEnableTgl.isChecked());
			preferences.putString("LPR_PORT", portEdtx.getText().toString());
			preferences.putString("LPR_IP1", ip1Edtx.getText().toString());
			preferences.putString("LPR_IP2", ip2Edtx.getText().toString());
			preferences.putString("LPR_IP3", ip3Edtx.getText().toString());		
			preferences.putString("LPR_IP4", ip4Edtx.getText().toString());
		}
	}
	
	/**
	 * Order matters: the observer and dismiss listener are removed first, so that neither a late
	 * status event nor the dismiss callback of the inner popup reaches this half-torn-down object.
	 */
	@Override
	public void dismiss() {
		destrioyObserver();
		
		if(popup != null){
			popup.setOnDismissListener(null);
		}
		
		onDismissListener = null;
		
		// A check still running ends here, since its observer is gone
		if(violatedLPRListener != null){
			violatedLPRListener.stop();
		}
		violatedLPRListener = null;
		
		textWatcherFocused = null;
		
		if(focusedEdtTxt != null){
			focusedEdtTxt.clear();
		}
		focusedEdtTxt = null;
		iteratorFocus = null;
		
		super.dismiss();
	}
	
	/**
	 * Moves focus to the next octet field once the edited field holds maxLenth characters, so the
	 * user can type an address without tapping each box.
	 */
	private class TextWatcherFocused implements TextWatcher{
		
		private int maxLenth;
		private ListIterator<View> iterator;
		
		public TextWatcherFocused(ListIterator<View> _iterator, int _maxLenth){
			maxLenth = _maxLenth;
			iterator = _iterator;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor advances once per trigger, whichever field fired. With a maximum of 3,
			// typing "192" moves focus to ip2, then filling ip2 moves it to ip3, and so on. After
			// ip4, hasNext() is false and focus stays.
			if(s.length() >= maxLenth && iterator.hasNext()){
				View nextFocusedView = iterator.next();
				nextFocusedView.requestFocus();
			}
		}
		
	}
}
