/*
 * Runs the enforcement officer's main screen. onCreate builds the shared helpers, the controls,
 * the zone tabs, the pollers and the connection observer, in that order. The Scheduler runs the
 * pollers from onResume, pauses them in onPause and stops them on logout or destroy. Opening a
 * zone tab points ParkingZoneStatusUpdater at that zone. Its answers go into
 * ParkingSpaceController and reach SlideView through refreshSlide, as do the filter, subzone and
 * search changes. A null slideView means no zone is open, and several callbacks check it before
 * touching the slide.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpaceController;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.SubZone;
import com.dorratra.mpay2park.enforcement.data.SubZonesTable;
import com.dorratra.mpay2park.enforcement.utils.Config;
import com.dorratra.mpay2park.enforcement.utils.LocationHandler;
import com.dorratra.mpay2park.enforcement.utils.LocationNearest;
import com.dorratra.mpay2park.enforcement.utils.MultipleSlidingDrawer;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;
import com.dorratra.mpay2park.enforcement.utils.RadioGroupOnCheckedListener;
import com.dorratra.mpay2park.enforcement.webservice.DictionaryRequestUpdater;
import com.dorratra.mpay2park.enforcement.webservice.InetConnectionIndicator;
import com.dorratra.mpay2park.enforcement.webservice.ParkingSpacesUpdater;
import com.dorratra.mpay2park.enforcement.webservice.ParkingZoneStatusUpdater;
import com.dorratra.mpay2park.enforcement.webservice.ParkingZonesUpdater;
import com.dorratra.mpay2park.enforcement.webservice.Scheduler;
import com.dorratra.mpay2park.enforcement.webservice.Session;
import com.dorratra.mpay2park.enforcement.webservice.Updater;
import com.dorratra.mpay2park.enforcement.webservice.ViolatedLPRListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a tab per parking zone of the organization, the open zone's slide, and the
 * filters, search and ticketing controls above them. It owns the pollers that keep the data fresh.
 */
public class MainActivity extends Activity {

	/**
	 * Lets helpers started from this screen receive the results of activities they launch, through
	 * onActivityResult.
	 */
	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	// Periods of the pollers, in seconds
	private static final int ZONE_STATUS_PERIOD = 15;
	private static final int CONNECTION_PERIOD = 10;
	private static final int ZONES_PERIOD = 300;
	private static final int DICTIONARY_PERIOD = 3600;

	private Button menuBtn;
	private RadioGroup statusFilterRadio;
	private Button submitTicketsBtn;
	private Button displayedZoneByGpsBtn;
	private EditText searchTxtv;
	private LinearLayout subzonePanel;

	private ParkingSpaceController parkingSpaceController;
	private MultipleSlidingDrawer multipleSlidingDrawer;
	private SlideView slideView;
	private Scheduler scheduler;
	private ParkingZonesUpdater parkingZonesUpdater;
	private ParkingZoneStatusUpdater parkingZoneStatusUpdater;
	private InetConnectionIndicator inetConnectionIndicator;
	private ViolatedLPRListener violatedLPRListener;
	private LocationHandler locationHandler;
	private ObserverHandler observerHandler;
	private ObserverHandler.Observer observer;
	/**
	 * Each registered listener gets every result, whatever its request code, so a listener must
	 * check the code itself.
	 */
	private List<OnActivityResultListener> onActivityResultListeners = new ArrayList<OnActivityResultListener>();
	private Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler of the observers lives on the UI thread
		observerHandler = ObserverHandler.getInstance();
		session = Session.getInstance();
		parkingSpaceController = new ParkingSpaceController(this);
		locationHandler = new LocationHandler(this);
		// Fixes the network provider, whose last known fix openNearestZone uses to pick the
		// nearest zone.
		locationHandler.setProvider(LocationManager.NETWORK_PROVIDER);
		violatedLPRListener = new ViolatedLPRListener(this);

		// Order matters. initControls sets the layout the later steps need. onSlideOpen uses
		// parkingZoneStatusUpdater, which only initScheduler assigns, so no slide may open before
		// initScheduler has run.
		initControls();
		initSlidingDrawer();
		initScheduler();
		initObserver();
	}

	private void initControls() {
		this.setContentView(R.layout.activity_main);

		menuBtn = (Button) findViewById(R.id.menu_btn);
		statusFilterRadio = (RadioGroup) findViewById(R.id.status_filter_radio);
		submitTicketsBtn = (Button) findViewById(R.id.submit_tickets_btn);
		displayedZoneByGpsBtn = (Button) findViewById(R.id.displayed_zone_by_gps_btn);
		searchTxtv = (EditText) findViewById(R.id.search_txtv);
		subzonePanel = (LinearLayout) findViewById(R.id.subzone_panel);

		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MenuPopup(MainActivity.this).show(v);
			}
		});

		// A RadioGroup reports no change when its checked button is tapped again, so the same
		// listener also receives each child's clicks. That is how the second tap that clears a
		// filter is seen.
		RadioGroupOnCheckedListener radioGroupOnCheckedListener = new RadioGroupOnCheckedListener();
		statusFilterRadio.setOnCheckedChangeListener(radioGroupOnCheckedListener);
		for (int i = 0; i < statusFilterRadio.getChildCount(); i++) {
			statusFilterRadio.getChildAt(i).setOnClickListener(radioGroupOnCheckedListener);
		}
		radioGroupOnCheckedListener.setOnCheckedListener(new RadioGroupOnCheckedListener.OnCheckedListener() {

			@Override
			public void onCheckedChanged(int resourceId, boolean isChecked) {
				// Any id other than the occupied and expiring buttons maps to VIOLATION.
				ParkingSpace.EStatus status = ParkingSpace.EStatus.VIOLATION;
				if (resourceId == R.id.occupied_filter_radio) {
					status = ParkingSpace.EStatus.OCCUPIED;
				} else if (resourceId == R.id.expiring_filter_radio) {
					status = ParkingSpace.EStatus.EXPIRING;
				}
				// A second tap on the checked filter clears it
				if (isChecked && parkingSpaceController.getFilterByStatus() != status) {
					// For example, with VIOLATION set, tapping the violation button again arrives
					// checked but equal to the current filter, so the else branch clears it.
					parkingSpaceController.setFilterByStatus(status);
				} else {
					parkingSpaceController.setFilterByStatus(null);
					statusFilterRadio.clearCheck();
				}
				refreshSlide();
			}
		});

		searchTxtv.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text typed before any zone is open is not searched, and resetFilters empties the
				// field on each open and close.
				if (slideView != null) {
					slideView.search(s.toString());
				}
			}
		});

		// Read once at creation, so a later change to the session flag does not change the button.
		submitTicketsBtn.setEnabled(session.isEnableTicketing);
		submitTicketsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With true, both ticketed and acknowledged spaces are left out, as the controller
				// test shows, so only untreated violations are offered for tickets.
				List<ParkingSpace> violations = parkingSpaceController.getViolations(true);
				if (violations != null && !violations.isEmpty()) {
					// The popup gets its own copy, so later changes to the controller's list do
					// not alter the tickets being printed.
					new PrintTicketPopup(MainActivity.this).show(new ArrayList<ParkingSpace>(violations), v);
				}
			}
		});

		displayedZoneByGpsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openNearestZone();
			}
		});
	}

	private void initSlidingDrawer() {
		multipleSlidingDrawer = new MultipleSlidingDrawer(this);
		multipleSlidingDrawer.setOnSlideListener(new MultipleSlidingDrawer.OnSlideListener() {

			@Override
			public void onSlideOpen(ParkingZone parkingZone, View view) {
				// Clears the previous zone's filters and spaces before setting the new zone, so
				// the new slide does not first draw stale items.
				resetFilters();
				parkingSpaceController.setItems(null);
				parkingSpaceController.setCurrentParkingZone(parkingZone);
				slideView = new SlideView(MainActivity.this, view, parkingSpaceController);
				slideView.setViolatedLPRListener(violatedLPRListener);
				initSubzoneButtons(parkingZone);
				parkingZoneStatusUpdater.setParkingZoneNumber(parkingZone.id);
				parkingZoneStatusUpdater.setExpireTime(parkingZone.soonExpireTime);
				// Fetches the zone's spaces at once instead of waiting up to ZONE_STATUS_PERIOD
				// seconds for the next poll.
				parkingZoneStatusUpdater.refreshInThread();
			}

			@Override
			public void onSlideClose(ParkingZone parkingZone) {
				// Detaches the poller from the zone before the view is destroyed.
				// statusUpdaterResult also drops any answer that arrives while slideView is null.
				parkingZoneStatusUpdater.setParkingZoneNumber(-1);
				if (slideView != null) {
					slideView.destroy();
					slideView = null;
				}
				resetFilters();
				subzonePanel.removeAllViews();
			}
		});
		refreshBookmarks();
	}

	private void refreshBookmarks() {
		// The tabs are the zones of the session's organization, read from the local table.
		// ParkingZonesUpdater's delegate calls this again after each zone update while no slide is
		// open.
		multipleSlidingDrawer.setBookmarksList(new ParkingZonesTable(this).getAllItems(session.organizationId));
	}

	private void initScheduler() {
		List<Updater> updaters = new ArrayList<Updater>();

		parkingZonesUpdater = new ParkingZonesUpdater(this);
		parkingZonesUpdater.setDelegate(new ParkingZonesUpdater.Delegate() {

			@Override
			public void updaterResult(List<ParkingZone> parkingSZones) {
				// Rebuilding the tabs closes the open slide, so they wait until it is closed
				if (slideView == null) {
					refreshBookmarks();
				}
			}

			@Override
			public void updaterError(String error) {
				Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
			}
		});
		schedule(updaters, parkingZonesUpdater, ZONES_PERIOD);
		// Zones and parking spaces are both refreshed every ZONES_PERIOD, 300 seconds.
		schedule(updaters, new ParkingSpacesUpdater(this), ZONES_PERIOD);

		String[] dictionaries = { DictionaryRequestUpdater.ACTION_VIOLATION_TYPES,
				DictionaryRequestUpdater.ACTION_VEHICLE_BODY_TYPES, DictionaryRequestUpdater.ACTION_REGISTRATION_TYPES };
		// One updater per dictionary action, each refreshed every DICTIONARY_PERIOD, 3600 seconds.
		for (String dictionary : dictionaries) {
			DictionaryRequestUpdater dictionaryRequestUpdater = new DictionaryRequestUpdater(this);
			dictionaryRequestUpdater.setCurrentAction(dictionary);
			schedule(updaters, dictionaryRequestUpdater, DICTIONARY_PERIOD);
		}

		parkingZoneStatusUpdater = new ParkingZoneStatusUpdater(this);
		parkingZoneStatusUpdater.setDelegate(new ParkingZoneStatusUpdater.Delegate() {

			@Override
			public void statusUpdaterResult(List<ParkingSpace> parkingSpaces) {
				// Answers that arrive after the slide has closed are ignored, so the controller
				// never holds spaces of a zone that is no longer shown.
				if (slideView != null) {
					parkingSpaceController.setItems(parkingSpaces);
					refreshSlide();
				}
			}

			@Override
			public void statusUpdaterError(String errorResponse) {
				Toast.makeText(MainActivity.this, errorResponse, Toast.LENGTH_LONG).show();
			}
		});
		schedule(updaters, parkingZoneStatusUpdater, ZONE_STATUS_PERIOD);

		inetConnectionIndicator = new InetConnectionIndicator(this);
		inetConnectionIndicator.setUrlStr(Config.getServerUrl(this));
		schedule(updaters, inetConnectionIndicator, CONNECTION_PERIOD);

		scheduler = new Scheduler();
		scheduler.setUpdaters(updaters);
	}

	private void schedule(List<Updater> updaters, Updater updater, int period) {
		// A zero initial delay makes every poller run as soon as the scheduler starts, then once
		// per period.
		updater.initialDelaySchedule = 0;
		updater.periodSchedule = period;
		updaters.add(updater);
	}

	private void initObserver() {
		observer = new ObserverHandler.Observer() {

			@Override
			public void update(String value) {
				// Other signals are ignored. Any status other than GREEN or YELLOW, null included,
				// turns the button red.
				if (InetConnectionIndicator.SIGNAL_RELOAD.equals(value) && inetConnectionIndicator != null) {
					int background = R.drawable.gpsbutton_red;
					InetConnectionIndicator.EConnectionStatus status = inetConnectionIndicator.geteConnectionStatus();
					if (status == InetConnectionIndicator.EConnectionStatus.GREEN) {
						background = R.drawable.gpsbutton_green;
					} else if (status == InetConnectionIndicator.EConnectionStatus.YELLOW) {
						background = R.drawable.gpsbutton_yellow;
					}
					displayedZoneByGpsBtn.setBackgroundResource(background);
				}
			}
		};
		observerHandler.addObserver(observer);
	}

	private void initSubzoneButtons(ParkingZone parkingZone) {
		subzonePanel.removeAllViews();
		final List<ToggleButton> subZoneBtns = new ArrayList<ToggleButton>();
		for (final SubZone subZone : new SubZonesTable(this).getItemsByParentId(parkingZone.id)) {
			// Dividers go only between buttons, so none is added before the first.
			if (!subZoneBtns.isEmpty()) {
				getLayoutInflater().inflate(R.layout.sub_zone_view_devider, subzonePanel);
			}
			// Inflated without attaching and then added, so findViewById below looks only inside
			// this button's own layout.
			View subZoneLayout = getLayoutInflater().inflate(R.layout.sub_zone_button_layout, subzonePanel, false);
			subzonePanel.addView(subZoneLayout);
			final ToggleButton subZoneBtn = (ToggleButton) subZoneLayout.findViewById(R.id.sub_zone_btn);
			subZoneBtn.setText(subZone.name);
			subZoneBtn.setTextOn(subZone.name);
			subZoneBtn.setTextOff(subZone.name);
			subZoneBtns.add(subZoneBtn);
			subZoneBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecks every other button while the clicked one keeps its toggled state,
					// so at most one subzone is chosen. Clicking the checked one clears the
					// choice.
					for (ToggleButton button : subZoneBtns) {
						button.setChecked(button == subZoneBtn && subZoneBtn.isChecked());
					}
					// Passes -1 when the button ends up unchecked. refreshSlide treats only values
					// of 0 or more as an active subzone filter.
					parkingSpaceController.setFilterBySubzone(subZoneBtn.isChecked() ? subZone.id : -1);
					refreshSlide();
				}
			});
		}
	}

	private void resetFilters() {
		parkingSpaceController.resetFilters();
		statusFilterRadio.clearCheck();
		// Clearing the text fires afterTextChanged, which runs an empty search on the slide if one
		// is open.
		searchTxtv.setText("");
	}

	private void refreshSlide() {
		if (slideView != null) {
			// Takes the controller's filtered items as a copy, so the slide does not share the
			// controller's list.
			List<ParkingSpace> items = parkingSpaceController.getCloneItems();
			slideView.setItems(items);
			// The empty-subzone notice shows only when a subzone filter is set and leaves nothing.
			// An empty zone with no subzone filter does not show it.
			slideView.showSubzoneEmpty(parkingSpaceController.getFilterBySubzone() >= 0 && items.isEmpty());
		}
	}

	private void openNearestZone() {
		Location location = locationHandler.getLastKnownLocation();
		List<ParkingZone> parkingZones = multipleSlidingDrawer.getBookmarksList();
		// A missing position or no tabs both give the same toast. The check also keeps get(0)
		// below from running on an empty list.
		if (location == null || parkingZones == null || parkingZones.isEmpty()) {
			Toast.makeText(this, getString(R.string.cant_determine_position), Toast.LENGTH_LONG).show();
		} else {
			LocationNearest locationNearest = new LocationNearest(location.getProvider());
			locationNearest.setLocation(location);
			// Opens the first zone of the list sorted by distance from the last known position.
			multipleSlidingDrawer.openSlide(locationNearest.sorteByNearestLocation(parkingZones, true).get(0));
		}
	}

	public ParkingSpaceController getParkingSpaceController() {
		return parkingSpaceController;
	}

	public LocationHandler getLocationHandler() {
		return locationHandler;
	}

	public ViolatedLPRListener getViolatedLPRListener() {
		return violatedLPRListener;
	}

	public void slideViewNotifyDataSet() {
		if (slideView != null) {
			slideView.notifyDataSetChanged();
		}
	}

	public void closeAllBookmarks() {
		multipleSlidingDrawer.closeSlide();
	}

	/**
	 * The status filter works only in grid mode
	 */
	public void setEnableFilterBtn(boolean isEnable) {
		for (int i = 0; i < statusFilterRadio.getChildCount(); i++) {
			statusFilterRadio.getChildAt(i).setEnabled(isEnable);
		}
	}

	public void addOnActivityResultListener(OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}

	public void removeOnActivityResultListener(OnActivityResultListener listener) {
		onActivityResultListeners.remove(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Iterates over a copy, so a listener may remove itself inside its callback without
		// breaking the loop.
		for (OnActivityResultListener listener : new ArrayList<OnActivityResultListener>(onActivityResultListeners)) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Ends the session and goes back to the login screen
	 */
	public void logout() {
		session.destroy();
		// Stops the pollers before leaving. finish then leads to onDestroy, which stops the
		// scheduler again and releases the other helpers.
		scheduler.stop();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pollers and location updates run only while the screen is in the foreground, and
		// onPause pauses both.
		scheduler.start();
		locationHandler.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		scheduler.pause();
		locationHandler.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pollers and removes the observer first, then destroys the views and helpers
		// that their callbacks use.
		scheduler.stop();
		observerHandler.removeObserver(observer);
		multipleSlidingDrawer.destroy();
		if (slideView != null) {
			slideView.destroy();
		}
		parkingZonesUpdater.destroy();
		parkingZoneStatusUpdater.destroy();
		inetConnectionIndicator.destroy();
		violatedLPRListener.destroy();
		locationHandler.destroy();
		parkingSpaceController.destroy();
	}
}
