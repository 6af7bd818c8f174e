/*
 * Shows the login screen, fills it from saved remember-me preferences and sends the login and
 * password through LoginManager. On a reply with a non-empty token it fills the Session singleton
 * from the reply. If the user differs from the last login it clears the cached dictionary and
 * parking tables. It then saves preferences, opens MainActivity and finishes. Errors are shown as
 * a toast. Either reply hides the progress dialog and makes the login button clickable again.
 * Destroying the screen ends the whole process unless it was left through a successful login.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.DictionaryTable;
import com.dorratra.mpay2park.enforcement.data.ParkingSpacesTable;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.SubZonesTable;
import com.dorratra.mpay2park.enforcement.utils.Preferences;
import com.dorratra.mpay2park.enforcement.utils.ProgressDialogUtils;
import com.dorratra.mpay2park.enforcement.webservice.LoginManager;
import com.dorratra.mpay2park.enforcement.webservice.RequestManager;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import java.util.HashMap;

public class LoginActivity extends Activity {

	private EditText       loginEdtx;
	private EditText       passwordEdtx;
	private Button         loginBtn;
	private CheckBox       rememberMeChck;
	private Button         aboutBtn;
	private Button         settingsBtn;
	private TextView       tollFreeTxtv;
	private LoginManager   loginManager;
	private ProgressDialogUtils progressDialog;
	private Preferences    preferences;
	/**
	 * Set only on successful login, so that onDestroy skips System.exit when handing off to
	 * MainActivity.
	 */
	private boolean        notSystemExitFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = new Preferences(this);
		
		initControls();
		readPreference();
		
		initManagers();
		
		progressDialog = new ProgressDialogUtils(this);
		
		
	}
	
	private void initControls() {
		this.setContentView(R.layout.login_activity);
		
		loginEdtx = (EditText) findViewById(R.id.login_edtx);
		passwordEdtx = (EditText) findViewById(R.id.password_edtx);
		loginBtn = (Button) findViewById(R.id.login_btn);
		rememberMeChck = (CheckBox) findViewById(R.id.remember_me_chck);
		aboutBtn = (Button) findViewById(R.id.about_btn);
		settingsBtn = (Button) findViewById(R.id.settings_btn);
		tollFreeTxtv = (TextView) findViewById(R.id.toll_free_txtv);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		tollFreeTxtv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String numberToDial = "tel:" + getString(R.string.toll_free_phone);
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse(numberToDial)));
			}
		});
		
		aboutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
				startActivity(intent);				
			}
		});
		
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsPopup settingsPopup = new SettingsPopup(LoginActivity.this);
				settingsPopup.show(v);
			}
		});
	}
	
	/**
	 * Does nothing if initManagers has not created the manager; the button is blocked until a
	 * delegate callback unblocks it.
	 */
	private void login(){
		if(loginManager != null){
		
			if(progressDialog != null){
				progressDialog.show("","",true,true);
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("login", loginEdtx.getText().toString());
			params.put("password", passwordEdtx.getText().toString());
			
			setBlockControls();
			loginManager.request(params);
		}
	}
	
	public void initManagers() {
		if (loginManager != null) {
			loginManager = null;
		}
		
		loginManager = new LoginManager(this);
		loginManager.setDelegate(new RequestManager.Delegate() {

			@Override
			public void managerResult(HashMap<String, Object> result) {
				
				if(progressDialog != null && progressDialog.isActive()){
					progressDialog.dismiss();
				}
				
				// A reply without a non-empty token is not treated as success: no message is shown
				// and only the button is unblocked.
				if(result != null && !result.isEmpty() && result.containsKey("token")){
					String token = (String) result.get("token");
					if(token != null && !token.isEmpty()){
						Session session = Session.getInstance();
						session.token = token;
						session.login = loginEdtx.getText().toString();
						
						if(result.containsKey("firstname")){
							session.firstnameUser = (String) result.get("firstname");
						}
						
						if(result.containsKey("lastname")){
							session.lastnameUser = (String) result.get("lastname");
						}
						
						if(result.containsKey("phone_number")){
							session.phoneNumber = (String) result.get("phone_number");
						}
						
						if(result.containsKey("enable_ticketing")){
							// These casts expect a Boolean for enable_ticketing and Strings for
							// the other values in the reply.
							session.isEnableTicketing = (Boolean) result.get("enable_ticketing");
						}
						
						if(result.containsKey("organization_id")){
							// A value such as "17" gives 17; a value that is not a number leaves
							// -1 in the session.
							int organizationId = -1;
							String organizationIdStr = (String) result.get("organization_id");
							try {
								organizationId = Integer.parseInt(organizationIdStr);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							session.organizationId = organizationId;
						}
						
						// Runs before MainActivity starts, so any clearing of cached tables is
						// done before that screen opens.
						saveCurrentState(loginEdtx.getText().toString());
						
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						
						notSystemExitFlag = true;
						finish();						
					}
				}
				
				setUnBlockControls();
			}

			@Override
			public void managerError(String error) {
				if(progressDialog != null && progressDialog.isActive()){
					progressDialog.dismiss();
				}
				
				if(error != null && error.length() > 0){
		        	Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
		        }
				setUnBlockControls();
			}
		});
	}
	
	/**
	 * The cached tables belong to one user, so a different login such as switching from one
	 * account to another empties them and resets both update timestamps to 0. The same user keeps
	 * them. Remember-me is saved in both cases.
	 */
	private void saveCurrentState(String user){
		String lastLogin = preferences.getString("last_login");
		if(lastLogin.compareTo(user) != 0){
			Log.d("DEBUG","saveCurrentState->clear data");
			DictionaryTable dictionaryTable = new DictionaryTable(this);
			dictionaryTable.clearDictionary();

			ParkingSpacesTable parkingSpacesTable = new ParkingSpacesTable(this);
			parkingSpacesTable.clear();
			
			ParkingZonesTable parkingZonesTable = new ParkingZonesTable(this);
			parkingZonesTable.clear();
			
			SubZonesTable subZonesTable = new SubZonesTable(this);
			subZonesTable.clear();
			
			preferences.putString("last_login", user);
			preferences.putLong("last_parking_space_update", 0l);
			preferences.putLong("last_parking_zones_update", 0l);
		}
		
		savePreference();
	}
	
	private void readPreference(){
		boolean rememberMe = preferences.getBoolean("remember_me");
		rememberMeChck.setChecked(rememberMe);
		if(rememberMe){
			loginEdtx.setText(preferences.getString("login"));
			passwordEdtx.setText(preferences.getString("password"));
		}
	}
	
	/**
	 * With remember-me off, empty strings overwrite any stored login and password, so
	 * readPreference later leaves the fields blank.
	 */
	private void savePreference(){
		boolean rememberMe =rememberMeChck.isChecked(); 
		preferences.putBoolean("remember_me", rememberMe);
		
		String login = "";
		String password = "";
		if(rememberMe){
			login = loginEdtx.getText().toString();
			password = passwordEdtx.getText().toString();
		}
			
		preferences.putString("login", login);
		preferences.putString("password", password);
	}
	
	private void setBlockControls(){
		loginBtn.setClickable(false);
	}
	
	private void setUnBlockControls(){
		loginBtn.setClickable(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferences = null;
		loginManager = null;
		if(progressDialog != null && progressDialog.isActive()){
			progressDialog.dismiss();
		}
		
		// Any destroy except the hand-off after login, such as leaving with the back button,
		// terminates the process.
		if(!notSystemExitFlag){
			System.exit(0);
		}
	}
}
