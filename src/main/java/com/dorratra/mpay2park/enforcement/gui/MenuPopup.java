/*
 * Shows a small dropdown menu placed directly below the view it is shown from, with three actions:
 * log out through MainActivity, open the LPR settings popup, or open the printer settings popup.
 * Each action closes the menu after running.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;

public class MenuPopup extends PopupWindows{

	private static final int WIDTH  = 350;
	private static final int HEIDHT = 210;
	
	private Button logoutBtn;
	private Button lprSettingsBtn; 
	private Button zebraSettingsBtn;
	private MainActivity        mainActivity;
	private View                parentView;
	
	/**
	 * If the context is not a MainActivity the cast fails, mainActivity stays null and logout is
	 * skipped.
	 */
	public MenuPopup(Context context) {
		super(context);
		this.setContentView(R.layout.menu_popup);
		try {
			this.mainActivity = (MainActivity) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void show(View parentView) {
		// Kept so the popups opened from the menu anchor to the same view after this menu is
		// dismissed.
		this.parentView= parentView;
		
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		int parentViewXPos = location[0];
		int parentViewYPos = location[1];
		
		int parentViewHeight = parentView.getHeight();
		
		setWidth(WIDTH);
		setHeight(HEIDHT);
		setXPos(parentViewXPos);
		// Places the menu's top-left corner at the parent's bottom-left corner; a parent at (20,
		// 100) that is 60 tall gives (20, 160).
		setYPos(parentViewYPos + parentViewHeight);
		
		initControls();
		
		super.show(parentView);
	}
	
	private void initControls() {
		logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
		lprSettingsBtn = (Button) rootView.findViewById(R.id.lpr_settings_btn);
		zebraSettingsBtn = (Button) rootView.findViewById(R.id.zebra_settings_btn);
		
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mainActivity != null){
					mainActivity.logout();
				}
				dismiss();
			}
		});
		
		lprSettingsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LPRIntegrationPopup settingsPopup = new LPRIntegrationPopup(mainActivity);
				settingsPopup.show(parentView);
				
				dismiss();
			}
		});
		
		zebraSettingsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrinterIntegrationPopup printerIntegrationPopup = new PrinterIntegrationPopup(mainActivity);
				printerIntegrationPopup.show(parentView);
				
				dismiss();
			}
		});
	}
	
}
