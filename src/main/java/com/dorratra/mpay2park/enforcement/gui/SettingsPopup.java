/*
 * Shows a settings popup for editing the server address and port, sending logs to support, and
 * displaying the app version. Each show() reloads the stored address and port from Config. Save
 * requires a non-empty address, stores the address and port, reinitialises the LoginActivity's
 * managers and closes the popup, so the popup must be created with a LoginActivity as its context.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.utils.Config;
import com.dorratra.mpay2park.enforcement.utils.LogSender;
import com.dorratra.mpay2park.enforcement.utils.Utils;

public class SettingsPopup extends PopupWindows {

	/* Constants */
	private static final int WIDTH = 650;
	private static final int HEIDHT = 450;
	
	/* Controls */
	private TextView versionText;
	private EditText addressTxt;
	private EditText portTxt;
	private Button closeBtn;
	private Button saveBtn;
	private Button sendLogBtn;
	
	/* Constructor */
	public SettingsPopup(Context context) {
		super(context);
		setContentView(R.layout.settings_popup);
		
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// Screen centre; show() offsets it by half the popup size.
		xPos = width / 2;
		yPos = height / 2;
	}

	@Override
	protected void show(View parent) {
		setWidth(WIDTH);
		setHeight(HEIDHT);
		setXPos(this.xPos - width / 2);
		setYPos(this.yPos - height / 2);
		// Must run before the setText calls below, because it looks up the text fields.
		initControls();
		addressTxt.setText(Config.getServerAddress(context));
		portTxt.setText(Config.getServerPort(context));
		versionText.setText("App version: "+context.getString(R.string.app_version_radical));
		super.show(parent);
	}
	
	private void initControls(){
		versionText = (TextView)rootView.findViewById(R.id.app_version_text);
		addressTxt = (EditText)rootView.findViewById(R.id.server_address_txt);
		portTxt = (EditText)rootView.findViewById(R.id.port_txt);
		sendLogBtn = (Button)rootView.findViewById(R.id.send_log_btn);
		sendLogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new LogSender is made for each click.
				LogSender logSender = new LogSender(context);
				logSender.sendLogToSupport();
			}
		});
		saveBtn = (Button)rootView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the address is checked; the port is saved as typed, even when empty.
				if(addressTxt.getText().toString().length() > 0){
					Config.setServerAddress(addressTxt.getText().toString(), portTxt.getText().toString(), context);
					Toast.makeText(context, "Settings saved successfully", Toast.LENGTH_LONG).show();
					// The cast throws ClassCastException if the popup was built with any context
					// other than a LoginActivity.
					LoginActivity loginActivity = (LoginActivity)context;
					loginActivity.initManagers();
					dismiss();
				} else {
					Utils.showSimpleMessage("Info", "Please enter address", context);
				}
			}
		});
		closeBtn = (Button)rootView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
