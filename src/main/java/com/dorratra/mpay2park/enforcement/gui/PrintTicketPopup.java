/*
 * Shows a form for writing a parking ticket, either for one space or for a list of spaces the
 * officer pages through, and sends the ticket to the server. initView sets up the session,
 * controls, request manager and zone table, then setCurrentTicket fills the form from the chosen
 * space and may ask the server for that space's parking times. Every request blocks the create and
 * paging buttons, and both delegate callbacks unblock them. A "ticket" reply shows a confirmation
 * popup, marks the space ticketed, and either drops it from the list or closes the popup. Camera
 * photos arrive through a MainActivity result listener that is registered on the first photo tap
 * and removed in dismiss.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.DictionaryTable;
import com.dorratra.mpay2park.enforcement.data.LprScannedTable;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.PrintTicketConfirmationData;
import com.dorratra.mpay2park.enforcement.data.TimeParkingInfo;
import com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.WheelView;
import com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters.ArrayWheelAdapter;
import com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters.NumericWheelAdapter;
import com.dorratra.mpay2park.enforcement.utils.BitmapTools;
import com.dorratra.mpay2park.enforcement.utils.LocationHandler;
import com.dorratra.mpay2park.enforcement.utils.Utils;
import com.dorratra.mpay2park.enforcement.utils.gui.DialogAlertLayout;
import com.dorratra.mpay2park.enforcement.webservice.PrintTicketManager;
import com.dorratra.mpay2park.enforcement.webservice.RequestManager;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PrintTicketPopup extends PopupWindows {

	private static final String DATE_FORMAT_ISSUED = "MM/dd/yyyy hh:mm a";
	private static final String DATE_FORMAT_EXPIRY = "MMMM yyyy";
	private static final int REQUEST_IMAGE_CAPTURE = 101;
	private static final Bitmap.CompressFormat COMPRESS_FORMAT_PHOTO = Bitmap.CompressFormat.JPEG;
	private static final int QUALITY_PHOTO_DEFAULT = 100;
	private static final int MAX_PHOTO_SIZE = 64000;
	/**
	 * java.util.Date.getYear counts years from 1900, so a stored year of 130 is sent as 2030.
	 */
	private static final int DATE_PICKER_CORRECTING = 1900;
	private Button closeBtn;
	private Button createTicketBtn;
	private Spinner licenseStateSpin;
	private TextView expiryDateTxtv;
	private Date expiryDate;
	private EditText licenseNumberTxtv;
	private Spinner registrationTypeSpin;
	private EditText colorSpin;
	private Spinner violationTypeSpin;
	private TextView startTimeTxtv;
	private TextView endTimeTxtv;
	private EditText licenseColorSpin;
	private EditText vinSpin;
	private EditText makeSpin;
	private EditText modelSpin;
	private Spinner bodyTypeSpin;
	private EditText commentsTxtv;
	private EditText meterTxtv;
	private Button addPhotoBtn1;
	private Button addPhotoBtn2;
	private DictionaryTable dictionaryTable;
	private ArrayAdapter<String> adapter;
	private List<String> states;
	private ParkingSpace parkingSpace;
	private ParkingZone parkingZone;
	private TimeParkingInfo timeParkingInfo;
	private Cursor cursor;
	private ParkingZonesTable parkingZonesTable;
	private TextView issuedAtTxtv;
	private TextView parkingZoneTxtv;
	private TextView spaceNumberTxtv;
	private PrintTicketManager printTicketManager;
	private PrintTicketConfirmationData printTicketConfirmationData;
	private SimpleDateFormat simpleDateFormatExpDate;
	private SimpleDateFormat simpleDateFormatIssued;
	private View.OnClickListener addPhotoOnClickListener;
	private LocationHandler locationHandler;
	private CheckBox useCurrentCoordinatesChk;
	private View currentAddPhotoBtn;
	private MainActivity mainActivity;
	private MainActivity.OnActivityResultListener onActivityResultListener;
	private List<Bitmap> photos;
	private int qualityPhoto;
	/**
	 * Popup size passed to setWidth and setHeight in initView.
	 */
	public static final int WIDTH = 990;
	public static final int HEIDHT = 700;
	private View parentView;
	private Button previousTicketBtn;
	private Button nextTicketBtn;
	private int ticketIndex;
	private List<ParkingSpace> parkingSpaces;
	private TextView countTicketTxtv;
	private LinearLayout currentTicketLyt;
	private TextView currentTicketTxtv;
	private boolean printTicketAllFlag;
	private DialogAlertLayout datePickerWheelDialog;
	private ArrayWheelAdapter<String> monthsAdapter;
	private NumericWheelAdapter yearsAdapter;
	private SimpleDateFormat dateFormatter;
	private Session session;
	private LprScannedTable lprScannedTable;

	public PrintTicketPopup(Context context) {
		super(context);

		setContentView(R.layout.print_ticket_popup);

		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		// Stores the display centre; initView later shifts it by half of the inherited width and
		// height.
		xPos = width / 2;
		yPos = height / 2;

		// Fixed to Locale.US so server timestamps format the same on every device.
		// simpleDateFormatIssued, made in initControls, uses the default locale.
		dateFormatter = new SimpleDateFormat(DATE_FORMAT_ISSUED, Locale.US);
		lprScannedTable = new LprScannedTable(context);
	}

	/**
	 * Deletes the stored LPR scan row only for spaces that came from a scan and have a valid row
	 * id (zero or more).
	 */
	private void deleteScanLprDb(ParkingSpace parkingSpace) {
		if (parkingSpace != null && parkingSpace.isScanLpr
				&& parkingSpace.lprScannedId >= 0 && lprScannedTable != null) {
			lprScannedTable.delete(parkingSpace.lprScannedId);
		}
	}

	/**
	 * Builds the manager and its delegate only once, so repeated initView calls reuse them until
	 * dismiss sets the manager to null.
	 */
	private void initManagers() {
		if (printTicketManager == null) {
			printTicketManager = new PrintTicketManager(context);
			printTicketManager
					.setDelegate(new RequestManager.Delegate() {

						@Override
						public void managerResult(HashMap<String, Object> result) {
							// A reply with no "action" key still reaches setUnBlockControls below,
							// so the controls never stay blocked.
							if (result != null && !result.isEmpty()
									&& result.containsKey("action")) {
								String action = (String) result.get("action");
								if (action.compareToIgnoreCase("ticket") == 0) {

									if (result.containsKey("ticket_number")) {
										String currTag = (String) result
												.get("ticket_number");
										printTicketConfirmationData.ticketNumber = currTag;
									}

									if (result.containsKey("issued_at_utc")) {
										Integer timestamp = (Integer) result
												.get("issued_at_utc");
										// Timestamps are seconds. Multiplying by 1000L makes the
										// product a long, because an int product of a value like
										// 1700000000 and 1000 would overflow.
										printTicketConfirmationData.issuedAt = dateFormatter
												.format(new Date(timestamp * 1000L));
									}

									if (result.containsKey("fine")) {
										String currTag = (String) result
												.get("fine");
										try {
											// The value is in cents, so "2550" gives 25.5. A null or
											// non-numeric value throws NumberFormatException and the
											// fine becomes 0.
											printTicketConfirmationData.fine = Integer
													.parseInt(currTag) / 100f;
										} catch (NumberFormatException e) {
											printTicketConfirmationData.fine = 0;
										}

									}

									if (result.containsKey("started_at_utc")) {
										Integer timestamp = (Integer) result
												.get("started_at_utc");
										printTicketConfirmationData.startedAt = dateFormatter
												.format(new Date(timestamp * 1000L));
									}

									if (result.containsKey("ended_at_utc")) {
										Integer timestamp = (Integer) result
												.get("ended_at_utc");
										printTicketConfirmationData.endedAt = dateFormatter
												.format(new Date(timestamp * 1000L));
									}

									if (session != null
											&& session.firstnameUser != null
											&& session.lastnameUser != null) {
										printTicketConfirmationData.officer = session.firstnameUser
												+ " " + session.lastnameUser;
									}

									// The confirmation popup is built on mainActivity, which
									// initControls sets from the context.
									if (parentView != null) {
										PrintTicketConfirmationPopup printTicketConfirmationPopup = new PrintTicketConfirmationPopup(
												mainActivity);
										printTicketConfirmationPopup.show(
												printTicketConfirmationData,
												parentView);
									}

									if (parkingSpace != null) {
										setTicketedParkingSpace(parkingSpace);
									}

									deleteScanLprDb(parkingSpace);

									// In list mode the ticketed space is removed and the next one
									// is shown. In single mode the popup closes.
									if (printTicketAllFlag) {
										deleteParkingSpace();
									} else {
										dismiss();
									}

								} else if (action
										.compareToIgnoreCase("parking_session_info") == 0) {
									// Resetting to -1 stops times from an earlier reply showing
									// when a key is missing, because fillTimeParkingInfo skips
									// values that are not positive.
									if (timeParkingInfo == null) {
										timeParkingInfo = new TimeParkingInfo();
									} else {
										timeParkingInfo.startedAt = -1;
										timeParkingInfo.endedAt = -1;
										timeParkingInfo.issuedAt = -1;
									}

									if (result.containsKey("started_at_utc")) {
										Integer timestamp = (Integer) result
												.get("started_at_utc");
										timeParkingInfo.startedAt = timestamp;
									}

									if (result.containsKey("ended_at_utc")) {
										Integer timestamp = (Integer) result
												.get("ended_at_utc");
										timeParkingInfo.endedAt = timestamp;
									}

									if (result.containsKey("issued_at_utc")) {
										Integer timestamp = (Integer) result
												.get("issued_at_utc");
										timeParkingInfo.issuedAt = timestamp;
									}

									if (parkingSpace != null) {

										if (result.containsKey("license_plate")) {
											String currTag = (String) result
													.get("license_plate");
											// A server plate or state replaces the space's values
											// only when it is not empty.
											if (currTag != null
													&& !currTag.isEmpty()) {
												parkingSpace.licNumber = currTag;

											}
										}

										if (result.containsKey("license_state")) {
											String currTag = (String) result
													.get("license_state");
											if (currTag != null
													&& !currTag.isEmpty()) {
												parkingSpace.licSate = currTag;

											}
										}

										if (parkingSpace.licNumber != null) {
											licenseNumberTxtv
													.setText(Utils
															.toUpCase(parkingSpace.licNumber));
										}
									}

									fillTimeParkingInfo(timeParkingInfo);
								}

							}

							setUnBlockControls();

						}

						@Override
						public void managerError(String message) {
							// An empty or null message shows no toast, but the controls are still
							// unblocked.
							if (message != null && message.length() > 0) {
								Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();
							}

							setUnBlockControls();

						}
					});
		}
	}

	/**
	 * ticketIndex is 1-based, so the printed space is at ticketIndex - 1.
	 */
	private void deleteParkingSpace() {
		if (parkingSpaces != null && !parkingSpaces.isEmpty()) {
			if (ticketIndex > 0 && parkingSpaces.size() >= ticketIndex) {
				ParkingSpace printedParkingSpace = parkingSpaces
						.remove(ticketIndex - 1);

				if (printedParkingSpace == null) {
					Log.e("MPay2ParkEnforcement",
							getClass().getName()
									+ "->deleteParkingSpace() Don't remove parkingSpaces ID "
									+ parkingSpace.id);
				} else if (parkingSpaces.size() < ticketIndex) {
					ticketIndex = parkingSpaces.size();
				}

				if (parkingSpaces.isEmpty()) {
					dismiss();
				} else {

					// false keeps the index, so the space that moved into the removed slot is
					// shown.
					setNextTicket(false);
				}
			}
		} else {
			dismiss();
		}
	}

	/**
	 * Sets the flag on the shared ParkingSpace object and asks the main activity to refresh its
	 * list view.
	 */
	private void setTicketedParkingSpace(ParkingSpace parkingSpace) {
		if (parkingSpace != null) {
			parkingSpace.isTicketed = true;
			if (mainActivity != null) {
				mainActivity.slideViewNotifyDataSet();
			}
		}

	}

	/**
	 * Runs on every initView. It looks up the views again, re-attaches listeners, and rebuilds the
	 * spinner adapters.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initControls() {

		states = Arrays.asList(context.getResources().getStringArray(
				R.array.short_states));

		simpleDateFormatExpDate = new SimpleDateFormat(DATE_FORMAT_EXPIRY);
		simpleDateFormatIssued = new SimpleDateFormat(DATE_FORMAT_ISSUED);

		closeBtn = (Button) rootView.findViewById(R.id.close_btn);
		createTicketBtn = (Button) rootView.findViewById(R.id.create_ticket_btn);
		addPhotoBtn1 = (Button) rootView.findViewById(R.id.add_photo_btn1);
		addPhotoBtn2 = (Button) rootView.findViewById(R.id.add_photo_btn2);
		licenseStateSpin = (Spinner) rootView.findViewById(R.id.license_state_spin);
		expiryDateTxtv = (TextView) rootView.findViewById(R.id.expiry_date_txtv);
		parkingZoneTxtv = (TextView) rootView.findViewById(R.id.parking_zone_txtv);

		parkingZoneTxtv.setText("N/A");
		spaceNumberTxtv = (TextView) rootView.findViewById(R.id.space_number_txtv);
		spaceNumberTxtv.setText("N/A");
		issuedAtTxtv = (TextView) rootView.findViewById(R.id.issued_at_txtv);
		issuedAtTxtv.setText("N/A");
		meterTxtv = (EditText) rootView.findViewById(R.id.meter_txtv);
		licenseNumberTxtv = (EditText) rootView.findViewById(R.id.license_number_txtv);

		registrationTypeSpin = (Spinner) rootView.findViewById(R.id.registration_type_spin);
		colorSpin = (EditText) rootView.findViewById(R.id.color_spin);
		violationTypeSpin = (Spinner) rootView.findViewById(R.id.violation_type_spin);
		startTimeTxtv = (TextView) rootView.findViewById(R.id.start_time_txtv);
		startTimeTxtv.setText("N/A");
		endTimeTxtv = (TextView) rootView.findViewById(R.id.end_time_txtv);
		endTimeTxtv.setText("N/A");
		licenseColorSpin = (EditText) rootView.findViewById(R.id.license_color_spin);
		vinSpin = (EditText) rootView.findViewById(R.id.vin_spin);
		makeSpin = (EditText) rootView.findViewById(R.id.make_spin);
		modelSpin = (EditText) rootView.findViewById(R.id.model_spin);
		bodyTypeSpin = (Spinner) rootView.findViewById(R.id.body_type_spin);
		commentsTxtv = (EditText) rootView.findViewById(R.id.comments_txtv);
		useCurrentCoordinatesChk = (CheckBox) rootView
				.findViewById(R.id.use_current_coordinates_chk);
		previousTicketBtn = (Button) rootView.findViewById(R.id.previous_ticket_btn);
		nextTicketBtn = (Button) rootView.findViewById(R.id.next_ticket_btn);
		currentTicketTxtv = (TextView) rootView.findViewById(R.id.current_ticket_txtv);
		currentTicketTxtv.setText("N/A");
		countTicketTxtv = (TextView) rootView.findViewById(R.id.count_ticket_txtv);
		countTicketTxtv.setText("N/A");
		currentTicketLyt = (LinearLayout) rootView.findViewById(R.id.current_ticket_lyt);
		// The ticket counter and paging row are shown only in list mode, so printTicketAllFlag
		// must be set before this call.
		currentTicketLyt
				.setVisibility(printTicketAllFlag ? View.VISIBLE : View.GONE);

		nextTicketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setNextTicket(true);
			}
		});

		previousTicketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setPreviousTicket();
			}
		});

		adapter = new ArrayAdapter<String>(context, R.layout.print_ticket_spinner_item, R.id.spinner_item, states);

		licenseStateSpin.setAdapter(adapter);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		createTicketBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				createTicket();
			}

		});

		// The result listener must exist before the camera starts, because cameraCapturephoto
		// launches nothing without it.
		addPhotoOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initOnActivityResultListener();
				cameraCapturephoto(view);
			}

		};

		addPhotoBtn1.setOnClickListener(addPhotoOnClickListener);
		addPhotoBtn2.setOnClickListener(addPhotoOnClickListener);

		expiryDateTxtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerWheelDialog();

			}
		});

		// If the context is not a MainActivity, mainActivity stays null. Then the dictionary
		// spinners, camera and confirmation popup are all skipped.
		try {
			mainActivity = (MainActivity) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
			Log.e("MPay2ParkEnforcement", e.toString());
		}

		if (dictionaryTable != null && mainActivity != null) {

			// startManagingCursor ties each cursor to the activity lifecycle. The cursor field
			// ends up holding only the last cursor.
			cursor = dictionaryTable
					.getAllItemsCursor("VehicleBodyTypes");
			mainActivity.startManagingCursor(cursor);

			// Each adapter shows the "description" column. The spinner's selected item is then the
			// cursor moved to that row, which createTicket reads for its _ID.
			SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(
					context, R.layout.print_ticket_spinner_item, cursor,
					new String[] { "description" },
					new int[] { R.id.spinner_item }, 0);

			bodyTypeSpin.setAdapter(simpleCursorAdapter);

			cursor = dictionaryTable
					.getAllItemsCursor("ViolationTypes");

			mainActivity.startManagingCursor(cursor);

			simpleCursorAdapter = new SimpleCursorAdapter(context,
					R.layout.print_ticket_spinner_item, cursor,
					new String[] { "description" },
					new int[] { R.id.spinner_item }, 0);

			violationTypeSpin.setAdapter(simpleCursorAdapter);

			cursor = dictionaryTable
					.getAllItemsCursor("RegistrationTypes");

			mainActivity.startManagingCursor(cursor);

			simpleCursorAdapter = new SimpleCursorAdapter(context,
					R.layout.print_ticket_spinner_item, cursor,
					new String[] { "description" },
					new int[] { R.id.spinner_item }, 0);

			registrationTypeSpin.setAdapter(simpleCursorAdapter);

		}
	}

	/**
	 * Does nothing unless the manager, a space and a session token all exist. Otherwise it gathers
	 * the form and sends one "ticket" request.
	 */
	private void createTicket() {

		if (printTicketManager != null && parkingSpace != null && session != null && session.token != null) {
			if (printTicketConfirmationData == null) {
				printTicketConfirmationData = new PrintTicketConfirmationData();
			}

			// The confirmation data is filled from the form before sending. The delegate later
			// adds the server's ticket number, fine and times.
			printTicketConfirmationData.parkingZone = parkingZoneTxtv.getText().toString();
			printTicketConfirmationData.spaceNumber = spaceNumberTxtv.getText().toString();
			printTicketConfirmationData.licenseNumber = Utils.toUpCase(licenseNumberTxtv.getText().toString());
			printTicketConfirmationData.licenseState = (String) licenseStateSpin.getSelectedItem();
			printTicketConfirmationData.expiryDate = expiryDateTxtv.getText().toString();
			printTicketConfirmationData.make = makeSpin.getText().toString();
			printTicketConfirmationData.model = modelSpin.getText().toString();
			printTicketConfirmationData.color = colorSpin.getText().toString();
			printTicketConfirmationData.comments = commentsTxtv.getText().toString();

			HashMap<String, String> params = new HashMap<String, String>();

			Cursor violationTypeSpinCursor = null;
			Cursor registrationTypeSpinCursor = null;
			Cursor bodyTypeSpinCursor = null;
			String licenseState = null;

			// If a cast fails, the selections read before it keep their values and the later ones
			// stay null, so their parameters are left out.
			try {
				violationTypeSpinCursor = (Cursor) violationTypeSpin.getSelectedItem();
				registrationTypeSpinCursor = (Cursor) registrationTypeSpin
						.getSelectedItem();
				bodyTypeSpinCursor = (Cursor) bodyTypeSpin.getSelectedItem();
				licenseState = (String) licenseStateSpin.getSelectedItem();
			} catch (ClassCastException e) {

				e.printStackTrace();
				Log.e("MPay2ParkEnforcement", getClass().getName() + "  " + e.toString());
			}

			if (violationTypeSpinCursor != null) {
				// The dictionary row id of the chosen item is sent, not its description.
				int violationTypeInt = violationTypeSpinCursor
						.getInt(violationTypeSpinCursor
								.getColumnIndexOrThrow(BaseColumns._ID));
				params.put("violation_type", Integer.toString(violationTypeInt));
			}

			if (registrationTypeSpinCursor != null) {
				int registrationTypeInt = registrationTypeSpinCursor
						.getInt(registrationTypeSpinCursor
								.getColumnIndexOrThrow(BaseColumns._ID));
				params.put("registration_type", Integer.toString(registrationTypeInt));
			}

			if (bodyTypeSpinCursor != null) {
				int bodyTypeInt = bodyTypeSpinCursor
						.getInt(bodyTypeSpinCursor
								.getColumnIndexOrThrow(BaseColumns._ID));
				params.put("vehicle_body_type", Integer.toString(bodyTypeInt));
			}

			if (licenseState != null) {
				params.put("license_state", licenseState);
			}

			params.put("token", session.token);

			// A negative uid means no parking session is linked, so the key is left out.
			if (parkingSpace.uid >= 0) {
				params.put("parking_session", Integer.toString(parkingSpace.uid));
			}

			params.put("zone_id", Integer.toString(parkingSpace.parkingZoneId));

			// A negative space id is sent as an empty string rather than left out.
			String space_id = "";

			if (parkingSpace.id >= 0) {
				space_id = Integer.toString(parkingSpace.id);
			}

			params.put("space_id", space_id);
			// The plate is sent as typed, while the confirmation data uses the upper-cased form.
			params.put("license_number", licenseNumberTxtv.getText().toString());
			params.put("license_color", licenseColorSpin.getText().toString());
			params.put("vehicle_make", makeSpin.getText().toString());
			params.put("vehicle_model", modelSpin.getText().toString());
			params.put("vehicle_color", colorSpin.getText().toString());
			params.put("comments", commentsTxtv.getText().toString());
			params.put("meter_identifier", meterTxtv.getText().toString());

			if (expiryDate != null) {
				params.put("license_expire_year", Integer.toString(expiryDate.getYear() + DATE_PICKER_CORRECTING));
				// Date months are 0-based, so January is sent as 1.
				params.put("license_expire_month", Integer.toString(expiryDate.getMonth() + 1));
			}

			// The list is always made with two slots in the result listener, so get(1) exists. An
			// empty slot is null and is skipped.
			if (photos != null && !photos.isEmpty()) {
				Bitmap photoBitmap = photos.get(0);

				if (photoBitmap != null) {
					params.put(
							"photo1",
							BitmapTools.encodeTobase64(photoBitmap,
									COMPRESS_FORMAT_PHOTO, qualityPhoto));
				}

				photoBitmap = photos.get(1);

				if (photoBitmap != null) {
					params.put(
							"photo2",
							BitmapTools.encodeTobase64(photoBitmap,
									COMPRESS_FORMAT_PHOTO, qualityPhoto));
				}
			}

			if (useCurrentCoordinatesChk.isChecked()) {

				Location lastKnownLocation = null;

				if (locationHandler == null && mainActivity != null) {
					locationHandler = mainActivity.getLocationHandler();
				}

				if (locationHandler != null) {
					lastKnownLocation = locationHandler.getLastKnownLocation();
					if (lastKnownLocation != null) {
						params.put("latitude",
								Double.toString(lastKnownLocation.getLatitude()));
						params.put("longitude",
								Double.toString(lastKnownLocation.getLongitude()));
					}
				}

				// When no location is available, only a toast is shown and the ticket is still
				// sent without coordinates.
				if (lastKnownLocation == null) {
					Toast.makeText(mainActivity,
							context.getString(R.string.cant_determine_position),
							Toast.LENGTH_LONG).show();
				}

			}

			// Blocking before the request stops a second tap from sending a duplicate ticket while
			// the first is pending.
			setBlockControls();

			printTicketManager.request(params, "ticket");
		}
	}

	/**
	 * Size is measured on the Base64 string at the current quality. qualityPhoto is shared by both
	 * photos, so the last photo measured sets it for both.
	 */
	private void getQualityPhoto(Bitmap photoBitmap) {
		String encodedString = BitmapTools.encodeTobase64(photoBitmap,
				COMPRESS_FORMAT_PHOTO, qualityPhoto);

		int photoBytesLength = encodedString.getBytes().length;

		// Scale the JPEG quality down so the encoded photo fits MAX_PHOTO_SIZE
		if (photoBytesLength > MAX_PHOTO_SIZE) {
			// Scales quality by the size ratio, using integer division. For example, 128000 bytes
			// gives 6400000 / 128000 = 50. The quality is only ever lowered here, and initView
			// resets it to 100.
			qualityPhoto = (MAX_PHOTO_SIZE * 100) / photoBytesLength;
		}
	}

	/**
	 * Values are seconds, and zero or negative ones leave their fields as they were. setState runs
	 * even when the info is null, so parkingSpace must already be set.
	 */
	private void fillTimeParkingInfo(TimeParkingInfo timeParkingInfo) {
		if (timeParkingInfo != null && dateFormatter != null) {
			if (timeParkingInfo.startedAt > 0) {
				startTimeTxtv.setText(dateFormatter.format(new Date(timeParkingInfo.startedAt * 1000L)));
			}

			if (timeParkingInfo.endedAt > 0) {
				endTimeTxtv.setText(dateFormatter.format(new Date(timeParkingInfo.endedAt * 1000L)));
			}

			if (timeParkingInfo.issuedAt > 0) {
				issuedAtTxtv.setText(dateFormatter.format(new Date(timeParkingInfo.issuedAt * 1000L)));

			}

		}

		setState();

	}

	private void initOnActivityResultListener() {
		if (onActivityResultListener == null && mainActivity != null) {

			// Registered once per popup session and removed in dismiss.
			onActivityResultListener = new MainActivity.OnActivityResultListener() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {

					// currentAddPhotoBtn is set only after a camera launch, so results from other
					// requests are ignored.
					if (currentAddPhotoBtn != null && requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

						// Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap in
						// the "data" extra.
						Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

						if (imageBitmap != null) {

							// Two null slots are made first so set(0) or set(1) works whichever
							// button is used first.
							if (photos == null) {
								photos = new ArrayList<Bitmap>(2);
								photos.add(null);
								photos.add(null);
							}

							int viewId = currentAddPhotoBtn.getId();

							switch (viewId) {
							case R.id.add_photo_btn1:
								photos.set(0, imageBitmap);
								break;

							case R.id.add_photo_btn2:
								photos.set(1, imageBitmap);
								break;

							}

							// The captured bitmap becomes the button background as a preview.
							Drawable d = new BitmapDrawable(imageBitmap);

							currentAddPhotoBtn.setBackgroundDrawable(d);

							getQualityPhoto(imageBitmap);

						}
					}

				}
			};

			mainActivity.addOnActivityResultListener(onActivityResultListener);
		}
	}

	private void cameraCapturephoto(View view) {
		if (onActivityResultListener != null && mainActivity != null) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Launches only if some app can handle the capture intent. Otherwise the tap does
			// nothing.
			if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
				mainActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
				// Remembers which button started the capture, so the result goes into the matching
				// slot.
				currentAddPhotoBtn = view;
			}
		}
	}

	/**
	 * Single-space mode. The time info given here is used when no server lookup happens. A null
	 * space is ignored.
	 */
	public void show(ParkingSpace parkingSpace, View parent, TimeParkingInfo timeParkingInfo) {
		if (parkingSpace != null) {
			this.printTicketAllFlag = false;
			this.parkingSpace = parkingSpace;
			this.timeParkingInfo = timeParkingInfo;
			initView(parent);
		}
	}

	/**
	 * List mode. The list is kept by reference, so removing printed spaces also changes the
	 * caller's list.
	 */
	public void show(List<ParkingSpace> parkingSpaces, View parent) {
		if (parkingSpaces != null && !parkingSpaces.isEmpty()) {
			this.printTicketAllFlag = true;
			this.parkingSpaces = parkingSpaces;
			initView(parent);
		}
	}

	/**
	 * Resets the inputs between spaces. The zone text is left as is, because setCurrentTicket
	 * overwrites it when a zone is found.
	 */
	private void clearView() {

		licenseStateSpin.setSelection(0);
		registrationTypeSpin.setSelection(0);
		violationTypeSpin.setSelection(0);
		bodyTypeSpin.setSelection(0);

		expiryDateTxtv.setText("");
		expiryDateTxtv.setText("");

		spaceNumberTxtv.setText("N/A");
		issuedAtTxtv.setText("N/A");

		meterTxtv.setText("");
		licenseNumberTxtv.setText("");

		colorSpin.setText("");
		startTimeTxtv.setText("N/A");
		endTimeTxtv.setText("N/A");
		licenseColorSpin.setText("");
		vinSpin.setText("");
		makeSpin.setText("");
		modelSpin.setText("");

		currentTicketTxtv.setText("");
		countTicketTxtv.setText("");

		commentsTxtv.setText("");
		useCurrentCoordinatesChk.setChecked(false);
		expiryDate = null;
		photos = null;
	}

	/**
	 * Shows nothing unless there is a parent view and a session with a token.
	 */
	private void initView(View parent) {

		session = Session.getInstance();

		if (parent != null && session != null && session.token != null) {

			qualityPhoto = QUALITY_PHOTO_DEFAULT;

			parentView = parent;

			setWidth(WIDTH);
			setHeight(HEIDHT);

			setXPos(xPos - width / 2);
			setYPos(yPos - height / 2);

			dictionaryTable = new DictionaryTable(context);

			// Controls and the manager must exist before setCurrentTicket, which writes to the
			// views and may send a request.
			initControls();

			initManagers();

			if (parkingZonesTable == null) {
				parkingZonesTable = new ParkingZonesTable(context);
			}

			ticketIndex = 1;

			if (printTicketAllFlag) {
				parkingSpace = parkingSpaces.get(0);
				refreshCountTicket();
			}

			setCurrentTicket(parkingSpace);

			super.show(parent);
		}
	}

	/**
	 * shift true moves forward one space. shift false shows whatever space is now at the current
	 * index.
	 */
	private void setNextTicket(boolean shift) {

		if (printTicketAllFlag && parkingSpaces != null
				&& !parkingSpaces.isEmpty()) {

			// Paging through a single space shows it again, so its form is kept. After a removal
			// (no shift) another space is shown and the form is cleared.
			if (parkingSpaces.size() > 1 || !shift) {
				clearView();
			}

			if (shift) {
				// Wraps from the last space to the first. For example, index 3 of 3 becomes 1.
				if (ticketIndex >= parkingSpaces.size()) {
					ticketIndex = 1;
				} else {
					ticketIndex++;
				}
			}

			setCurrentTicket(parkingSpaces.get(ticketIndex - 1));

		}
		// Runs even outside list mode. There the count shows 0.
		refreshCountTicket();
	}

	private void setPreviousTicket() {
		if (printTicketAllFlag && parkingSpaces != null
				&& !parkingSpaces.isEmpty()) {
			if (parkingSpaces.size() > 1) {
				clearView();
			}
			// Wraps from the first space to the last.
			if (ticketIndex <= 1) {
				ticketIndex = parkingSpaces.size();
			} else {
				ticketIndex--;
			}

			setCurrentTicket(parkingSpaces.get(ticketIndex - 1));
		}

		refreshCountTicket();

	}

	/**
	 * Makes the given space current and refills the header fields. The issued-at field shows the
	 * current time until a server reply replaces it.
	 */
	private void setCurrentTicket(ParkingSpace parkingSpace) {

		this.parkingSpace = parkingSpace;

		Date currDate = new Date();

		issuedAtTxtv.setText(simpleDateFormatIssued.format(currDate));

		if (parkingSpace != null) {

			// Looks the zone up only when the cached zone differs, so paging through spaces in one
			// zone reuses it.
			if (parkingZonesTable != null && (parkingZone == null || parkingZone.id != parkingSpace.parkingZoneId)) {
				parkingZone = parkingZonesTable
						.getById(parkingSpace.parkingZoneId);
			}

			if (parkingZone != null) {
				parkingZoneTxtv.setText(parkingZone.number);
			}

			if (parkingSpace.number != null)
				spaceNumberTxtv.setText(parkingSpace.number);

			if (parkingSpace.licNumber != null) {
				licenseNumberTxtv.setText(Utils.toUpCase(parkingSpace.licNumber));
			}

			setState();

			// Only a positive uid asks the server for times. Otherwise the info kept from show is
			// shown, which in list mode may be null.
			if (printTicketManager != null && session != null
					&& session.token != null && parkingSpace.uid > 0) {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("action", "parking_session_info");
				params.put("token", session.token);
				params.put("parking_session", Integer.toString(parkingSpace.uid));

				setBlockControls();

				printTicketManager.request(params, "parking_session_info");
			} else {

				fillTimeParkingInfo(timeParkingInfo);

			}

		}

	}

	/**
	 * Selects the space's state by its position in the short_states array. parkingSpace must not
	 * be null.
	 */
	private void setState() {
		if (parkingSpace.licSate != null && parkingSpace.licSate.length() > 0
				&& states != null && states.size() > 0) {
			int statePos = states.indexOf(parkingSpace.licSate);

			licenseStateSpin.setSelection(statePos);
		}
	}

	/**
	 * Builds a new month and year wheel dialog on each tap.
	 */
	private void showDatePickerWheelDialog() {

		datePickerWheelDialog = new DialogAlertLayout(mainActivity,
				R.layout.date_picker_wheel_dialog);

		final AlertDialog alertDialog = datePickerWheelDialog.create();

		LinearLayout mainLayout = datePickerWheelDialog.getLayout();

		final WheelView monthsWheel = (WheelView) mainLayout
				.findViewById(R.id.month_wheel);
		final WheelView yearsWheel = (WheelView) mainLayout
				.findViewById(R.id.year_wheel);

		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();

		// Month names come from the default locale. Index 0 is January, matching Calendar.MONTH.
		// The 13th, empty entry is left out.
		String months[] = Arrays.copyOf(dateFormatSymbols.getMonths(), 12);

		monthsAdapter = new ArrayWheelAdapter<String>(mainActivity, months);

		// The year wheel spans the current year up to 50 years ahead.
		int years = 50;

		// This Calendar keeps the time from when the dialog opened, and the done handler changes
		// its fields in place.
		final Calendar calendar = Calendar.getInstance();

		int currYear = calendar.get(Calendar.YEAR);

		yearsAdapter = new NumericWheelAdapter(mainActivity, currYear, currYear
				+ years);

		monthsWheel.setCyclic(true);

		monthsWheel.setViewAdapter(monthsAdapter);

		yearsWheel.setViewAdapter(yearsAdapter);

		Button doneBtn = (Button) mainLayout.findViewById(R.id.done_btn);

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				int currMonth = monthsWheel.getCurrentItem();

				// The year wheel returns an offset from the current year
				int currYear = yearsWheel.getCurrentItem();

				// The first of the month, so a short month does not roll into the next one
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, currMonth);

				// The wheel offset is added to the calendar's year. For example, with the wheel at
				// 3, the stored year becomes the current year plus 3.
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
						+ currYear);

				expiryDate = calendar.getTime();
				expiryDateTxtv.setText(simpleDateFormatExpDate.format(expiryDate));

				alertDialog.dismiss();

			}
		});

		alertDialog.show();

	}

	/**
	 * Shows the total number of spaces and the 1-based position of the current one.
	 */
	private void refreshCountTicket() {
		int countTicket = 0;
		if (parkingSpaces != null && !parkingSpaces.isEmpty()) {
			countTicket = parkingSpaces.size();
		}

		countTicketTxtv.setText(Integer.toString(countTicket));
		currentTicketTxtv.setText(Integer.toString(ticketIndex));
	}

	/**
	 * Clears the manager so the next initView builds a new one. It also unregisters the photo
	 * listener and drops the photos.
	 */
	@Override
	public void dismiss() {
		printTicketManager = null;
		if (mainActivity != null && onActivityResultListener != null) {
			mainActivity.removeOnActivityResultListener(onActivityResultListener);

		}
		onActivityResultListener = null;
		mainActivity = null;
		if (photos != null) {
			photos.clear();
		}
		photos = null;
		super.dismiss();
	}

	/**
	 * Uses setClickable, so the views stay enabled but ignore taps. The paging buttons are blocked
	 * only in list mode.
	 */
	private void setBlockControls() {
		createTicketBtn.setClickable(false);

		if (printTicketAllFlag) {
			previousTicketBtn.setClickable(false);
			nextTicketBtn.setClickable(false);
		}
	}

	private void setUnBlockControls() {
		createTicketBtn.setClickable(true);

		if (printTicketAllFlag) {
			previousTicketBtn.setClickable(true);
			nextTicketBtn.setClickable(true);
		}
	}

}
