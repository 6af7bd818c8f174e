/*
 * Shows a small popup anchored just below a tapped parking-space view, with buttons to clear the
 * space, issue a ticket, show session details and acknowledge a violation. show() stores the space
 * and the anchor view and positions the window; initControls() then sets the buttons up from the
 * space's flags, and initManagers() builds the request managers and their delegates before the
 * window opens. Each button blocks all four buttons and starts an asynchronous request, and its
 * delegate unblocks them and usually dismisses this popup or opens another. Ticketing a violation
 * chains a credentials request, a stall or plate lookup and a session-info request; failures in
 * the first two steps fall back to the print-ticket popup. A static flag, set in show() and
 * cleared on dismissal, tells other code whether a popup is open.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.CredentialsGson;
import com.dorratra.mpay2park.enforcement.data.LprScannedTable;
import com.dorratra.mpay2park.enforcement.data.ParkingSessionInfo;
import com.dorratra.mpay2park.enforcement.data.ParkingSpace;
import com.dorratra.mpay2park.enforcement.data.ParkingSpaceController;
import com.dorratra.mpay2park.enforcement.data.TimeParkingInfo;
import com.dorratra.mpay2park.enforcement.data.xml.PlateInfo;
import com.dorratra.mpay2park.enforcement.data.xml.StallInfo;
import com.dorratra.mpay2park.enforcement.utils.DateFormatter;
import com.dorratra.mpay2park.enforcement.utils.ProgressDialogUtils;
import com.dorratra.mpay2park.enforcement.utils.Utils;
import com.dorratra.mpay2park.enforcement.webservice.AcknowledgeManager;
import com.dorratra.mpay2park.enforcement.webservice.IntelCredentialsManager;
import com.dorratra.mpay2park.enforcement.webservice.IntellapayManager;
import com.dorratra.mpay2park.enforcement.webservice.ParkingSessionInfoManager;
import com.dorratra.mpay2park.enforcement.webservice.ParkingSpaceClearManager;
import com.dorratra.mpay2park.enforcement.webservice.RequestManager;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import java.util.HashMap;
import java.util.List;

/**
 * The context, rootView and density fields used below are not declared here, so they come from the
 * PopupWindows base class.
 */
public class ParkingSpacePopup extends PopupWindows {
	private final static int WIDTH = 170;
	private final static int HEIDHT = 200;
	/**
	 * The offset is in dp and is scaled by density in show(), so the popup overlaps the bottom of
	 * its anchor view; at density 2.0 it moves up by 40 px.
	 */
	private final static int Y_SHIFT = -20;
	//
	// global members
	private MainActivity mainActivity;
	private Session session;
	private PopupWindow.OnDismissListener onDismissListener;
	/**
	 * The flag is static, so it is shared by every instance and reflects whichever popup was shown
	 * or dismissed last.
	 */
	private static boolean isActive;
	private ProgressDialogUtils progressDialog;
	private DateFormatter dateFormatter;
	private TimeParkingInfo timeParkingInfo;
	//
	private ParkingSpace parkingSpace;
	private View parentView;
	private ParkingSpaceController parkingSpaceController;
	/**
	 * Holds the last stall or plate lookup result; getIntellapayInfo() resets it to null before
	 * each lookup, and the session-info delegate reads it to overlay live payment data.
	 */
	private HashMap<String, Object> intPayResultValues;
	/**
	 * Local table of licence-plate scans; deleteScanLprDb() removes a space's row once that space
	 * is cleared, acknowledged or found unpaid.
	 */
	private LprScannedTable lprScannedTable;
	// internal controls
	private FrameLayout statusLayt;
	private TextView numberTxtv;
	private TextView timeTxtv;
	private LinearLayout clearBtn;
	private LinearLayout ticketBtn;
	private LinearLayout informationBtn;
	private LinearLayout acknowledgeLyt;
	private ImageView acknowLicImg;
	private LinearLayout acknowledgeBtn;
	private ImageView ticketImgv;
	// managers
	private ParkingSpaceClearManager parkingSpaceClearManager;
	private ParkingSessionInfoManager parkingSessionInfoManager;
	private IntelCredentialsManager intelCredentialsManager;
	private IntellapayManager intellapayManager;
	private AcknowledgeManager acknowledgeManager;

	// //////////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	public ParkingSpacePopup(final Context context) {
		super(context);
		//
		setContentView(R.layout.parking_place_popup);
		//
		if (onDismissListener == null) {
			// Keeps the shared flag false whenever the window reports that it has been dismissed.
			onDismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isActive = false;
				}
			};
		}
		setOnDismissListener(onDismissListener);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	//
	// public
	//
	public static boolean isActive() {
		// Reads the static flag, so a caller can check for an open popup without holding an
		// instance.
		return isActive;
	}

	/**
	 * Returns without showing anything, and leaves isActive unchanged, when the space or view is
	 * missing or when there is no session token.
	 */
	public void show(final ParkingSpace parkingSpace, final View parentView) {
		//
		session = Session.getInstance();
		//
		if (parkingSpace == null || parentView == null || session == null
				|| session.token == null) {
			return;
		}

		Log.d("MPay2ParkEnforcement", getClass().getName() + "->show parkingSpace :"
				+ parkingSpace.toString());
		//
		isActive = true;
		//
		try {
			// The context must be a MainActivity to reach the space controller and the scan table;
			// a ClassCastException is only logged, and show() carries on.
			mainActivity = (MainActivity) context;
			parkingSpaceController = mainActivity.getParkingSpaceController();
			lprScannedTable = parkingSpaceController.getLprScannedTable();
		} catch (final ClassCastException e) {
			e.printStackTrace();
			Log.e("MPay2ParkEnforcement", e.toString());
		}
		//
		this.parkingSpace = parkingSpace;
		this.parentView = parentView;
		//
		final int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		//
		final int parentViewXPos = location[0];
		final int parentViewYPos = location[1];
		final int parentViewHeight = parentView.getHeight();
		//
		this.setXPos(parentViewXPos);
		// The top edge is the anchor's bottom edge plus the scaled shift; for an anchor at y=300
		// that is 100 px tall, at density 2.0, this gives 300 + 100 - 40 = 360.
		this.setYPos(parentViewYPos + parentViewHeight + (int) (Y_SHIFT * density));
		this.setWidth(WIDTH);
		this.setHeight(HEIDHT);
		//
		if (dateFormatter == null) {
			// dismiss() clears the formatter, so each show() after a dismissal builds a new one.
			dateFormatter = new DateFormatter(context);
		}
		//
		initControls();
		initManagers();
		//
		super.show(parentView);
	}

	private void initControls() {
		statusLayt = (FrameLayout) rootView.findViewById(R.id.status_layt);
		numberTxtv = (TextView) rootView.findViewById(R.id.number_txtv);
		timeTxtv = (TextView) rootView.findViewById(R.id.time_txtv);
		clearBtn = (LinearLayout) rootView.findViewById(R.id.clear_btn);
		ticketBtn = (LinearLayout) rootView.findViewById(R.id.ticket_btn);
		informationBtn = (LinearLayout) rootView.findViewById(R.id.information_btn);
		acknowledgeLyt = (LinearLayout) rootView.findViewById(R.id.acknowledge_lyt);
		acknowLicImg = (ImageView) rootView.findViewById(R.id.acknow_lic_img);
		acknowledgeBtn = (LinearLayout) rootView.findViewById(R.id.acknowledge_btn);
		ticketImgv = (ImageView) rootView.findViewById(R.id.ticket_imgv);
		//
		if (parkingSpace != null) {
			// A free space has no session to inspect or clear, so those two buttons are disabled
			// and dimmed to 60% opacity.
			if (parkingSpace.status == ParkingSpace.EStatus.FREE) {
				informationBtn.setEnabled(false);
				informationBtn.setAlpha(0.60f);
				//
				clearBtn.setEnabled(false);
				clearBtn.setAlpha(0.60f);
			}
			// Both a ticketed space and an acknowledged one lock the ticket and acknowledge
			// buttons; the check below applies the same lock for the acknowledged case.
			if (parkingSpace.isTicketed) {
				ticketBtn.setEnabled(false);
				ticketBtn.setAlpha(0.60f);
				//
				acknowledgeBtn.setEnabled(false);
				acknowledgeBtn.setAlpha(0.60f);
			}
			if (parkingSpace.isAcknowledged) {
				ticketBtn.setEnabled(false);
				acknowledgeBtn.setEnabled(false);
				//
				ticketBtn.setAlpha(0.60f);
				acknowledgeBtn.setAlpha(0.60f);
			}
			acknowLicImg.setVisibility(parkingSpace.isAcknowledged ? View.VISIBLE
					: View.GONE);
			//
			if (parkingSpace.status == ParkingSpace.EStatus.VIOLATION &&
					!parkingSpaceController.isParkZoneNumerated()) {
				setWidth(220);
				acknowledgeLyt.setVisibility(View.VISIBLE);
			} else {
				acknowledgeLyt.setVisibility(View.GONE);
			}

		}
		//
		numberTxtv.setText(checkEmpty(parkingSpace.getNumberVar()).toUpperCase());
		// INVISIBLE, unlike GONE, keeps the icon's space in the layout so the other views do not
		// shift.
		ticketImgv.setVisibility(parkingSpace.isTicketed ? View.VISIBLE
				: View.INVISIBLE);
		spaceStatusRefresh();
		//
		ticketBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Session session = Session.getInstance();
				// Ticketing is gated by a company-level session flag; when it is off, only a
				// warning is shown.
				if (session.isEnableTicketing == true) {
					// A violation first checks for a live paid session: a progress dialog opens,
					// the buttons are blocked and credentials are requested. Any other status goes
					// straight to the print-ticket popup.
					if (parkingSpace.status != null
							&& parkingSpace.status.getCode() == ParkingSpace.EStatus.VIOLATION.getCode()) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialogUtils(context);
						}
						progressDialog.show("In progress",
								"Live Parking Session Validation in progress", true, true);
						if (intelCredentialsManager != null) {
							setBlockControls();
							intelCredentialsManager.request();
						}
					} else {
						showPrintTicketPopup(parkingSpace, parentView, null);
					}
				} else {
					Utils.showSimpleMessage("Warning",
							"Ticketing disable for your company", context);
				}
			}
		});
		//
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (parkingSpaceClearManager != null) {
					showClearDialogAccept();
				}
			}
		});
		//
		informationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A positive uid means the space has a server session whose details can be
				// fetched; otherwise the info popup opens with null session info and this popup
				// closes.
				if (parkingSessionInfoManager != null && parkingSpace.uid > 0) {
					parkingSessionInfoRequest();
				} else {
					final InfoPlacePopup infoPlacePopup = new InfoPlacePopup(context);
					infoPlacePopup.show(null, parentView, parkingSpace);
					dismiss();
				}
			}
		});
		//
		acknowledgeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The acknowledgement is sent only after the user confirms; choosing No closes the
				// dialog and nothing else happens.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Are you sure?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						//
						if (acknowledgeManager != null && parkingSpace != null) {
							final HashMap<String, String> params =
									new HashMap<String, String>();
							//
							params.put("zone_id",
									Integer.toString(parkingSpace.parkingZoneId));
							params.put("license_state", parkingSpace.licSate);
							params.put("license_number", parkingSpace.licNumber);
							//
							setBlockControls();
							acknowledgeManager.request(params);
						}
					}
				});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
		//
	}

	/**
	 * Precedence is LPR scan, then acknowledged (shown as the n/a string), then the formatted
	 * parking duration; the result is empty when the space or the formatter is null.
	 */
	private String getTeime() {
		String timeStr = "";
		//
		if (parkingSpace != null && dateFormatter != null) {
			if (parkingSpace.isScanLpr) {
				timeStr = "LPR";
			} else if (parkingSpace.isAcknowledged) {
				timeStr = context.getString(R.string.n_a);
			} else {
				timeStr = dateFormatter.getFormattedTimeDurection(parkingSpace.time);
			}
		}
		//
		return timeStr;
	}

	/**
	 * Replaces this popup with a PrintTicketPopup for the same space, anchored to the same view.
	 */
	private void showPrintTicketPopup(ParkingSpace parkingSpace,
			View parentView, TimeParkingInfo timeParkingInfo) {
		new PrintTicketPopup(context).show(parkingSpace, parentView, null);
		dismiss();
	}

	/**
	 * Recolours the status area from the space's status. A free space that still carries a ticket
	 * stays red, and an unmatched status leaves the background unchanged.
	 */
	private void spaceStatusRefresh() {
		timeTxtv.setText(getTeime());
		if (parkingSpace.status != null) {
			numberTxtv.setTextColor(parkingSpace.getTextColor());
			switch (parkingSpace.status) {
			case FREE:
				if (parkingSpace.isTicketed) {
					statusLayt.setBackgroundResource(R.drawable.red_copy);
				} else {
					statusLayt.setBackgroundColor(Color.WHITE);
				}
				break;
			case OCCUPIED:
				statusLayt.setBackgroundResource(R.drawable.green_copy);
				break;
			case VIOLATION:
				statusLayt.setBackgroundResource(R.drawable.red_copy);
				break;
			case EXPIRING:
				statusLayt.setBackgroundResource(R.drawable.yellow_copy);
				break;
			default:
				break;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	//
	// private
	//
	private void removeParkingSpace(final ParkingSpace parkingSpace) {
		// In a numbered zone the space itself stays and is reset to free, unticketed and zero
		// time. Otherwise the space is dropped from the controller along with its scan row.
		if (parkingSpaceController.isParkZoneNumerated()) {
			parkingSpace.status = ParkingSpace.EStatus.FREE;
			parkingSpace.isTicketed = false;
			parkingSpace.time = 0;
			spaceStatusRefresh();
		} else {
			deleteScanLprDb(parkingSpace);
			parkingSpaceController.removeParkingSpace(parkingSpace);
		}
		if (mainActivity != null) {
			mainActivity.slideViewNotifyDataSet();
		}
	}

	/**
	 * Each delegate unblocks the buttons on every result and error path, so the buttons are never
	 * left blocked after a reply.
	 */
	private void initManagers() {
		if (parkingSpaceClearManager == null) {
			parkingSpaceClearManager = new ParkingSpaceClearManager(context);
			parkingSpaceClearManager.setDelegate(new RequestManager.Delegate() {
				@Override
				public void managerResult(
						final HashMap<String, Object> resultValues) {
					// A non-null result counts as a successful clear; the popup unblocks and
					// dismisses either way.
					if (resultValues != null && parkingSpace != null) {
						removeParkingSpace(parkingSpace);
					}
					//
					setUnBlockControls();
					dismiss();
				}

				@Override
				public void managerError(final String error) {
					if (error != null && error.length() > 0) {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
					setUnBlockControls();
				}
			});
		}
		if (parkingSessionInfoManager == null) {
			parkingSessionInfoManager = new ParkingSessionInfoManager(context);
			parkingSessionInfoManager.setDelegate(new RequestManager.Delegate() {
				@Override
				public void managerResult(
						final HashMap<String, Object> resultValues) {
					if (resultValues != null) {
						// if not null
						// rewrite other fields
						// of parking session info
						// by parking space
						// and show popup
						if (resultValues
								.containsKey("parking_session_info")) {
							final ParkingSessionInfo parkingSessionInfo =
									(ParkingSessionInfo) resultValues
									.get("parking_session_info");
							//
							if (parkingSpace != null) {
								// adaptation of other fields
								parkingSessionInfo.parkingZoneId = parkingSpace.parkingZoneId;
								parkingSessionInfo.parkingSpaceId = parkingSpace.id;
								parkingSessionInfo.number = parkingSpace.number;
								//
								if (intPayResultValues != null) {
									if (intPayResultValues
											.containsKey("https://www.intellapay.com/services/StallInfoService")){
										@SuppressWarnings("unchecked")
										final List<StallInfo> stallInfos = (List<StallInfo>) intPayResultValues
												.get("https://www.intellapay.com/services/StallInfoService");
										final StallInfo stallInfo = stallInfos
												.get(0);
										if (stallInfo != null){
											parkingSessionInfo.status = stallInfo.status;
											parkingSessionInfo.spaceNumber = stallInfo.stallNumber;
											parkingSessionInfo.startedAt = (int) (stallInfo.purchaseDateLong/1000);
											parkingSessionInfo.endedAt = (int) (stallInfo.expiryDateLong/1000);
										}
									} else if (intPayResultValues
											.containsKey("https://www.intellapay.com/services/PlateInfoService")){
										@SuppressWarnings("unchecked")
										final List<PlateInfo> plateInfos = (List<PlateInfo>) intPayResultValues
												.get("https://www.intellapay.com/services/PlateInfoService");
										final PlateInfo plateInfo = plateInfos
												.get(0);
										if (plateInfo != null){
											parkingSessionInfo.status = plateInfo.status;
											parkingSessionInfo.startedAt = (int) (plateInfo.purchasedDateLong/1000);
											parkingSessionInfo.endedAt = (int) (plateInfo.expiryDateLong/1000);
										}
									}
								}
								//
								if (progressDialog != null
										&& progressDialog.isActive()) {
									progressDialog.dismiss();
								}
								//
								final InfoPlacePopup infoPlacePopup = new InfoPlacePopup(
										context);
								// The info popup gets the merged session info, the same anchor
								// view and the space, and then this popup closes.
								infoPlacePopup.show(parkingSessionInfo,
										parentView, parkingSpace);
								//
								dismiss();
							}
						}
					}
					//
					setUnBlockControls();
				}

				@Override
				public void managerError(final String error) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (error != null && error.length() > 0) {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
					//
					setUnBlockControls();
				}
			});
		}
		if (intelCredentialsManager == null) {
			intelCredentialsManager = new IntelCredentialsManager(context);
			intelCredentialsManager.setDelegate(new RequestManager.Delegate() {
				@Override
				public void managerResult(
						final HashMap<String, Object> resultValues) {
					//
					if (resultValues != null &&
							!resultValues.isEmpty() &&
							resultValues.containsKey("ilpt")) {
						final CredentialsGson credentialsGson = (CredentialsGson) resultValues
								.get("ilpt");
						if (credentialsGson != null
								&& credentialsGson.password != null
								&& !credentialsGson.password.isEmpty()
								&& credentialsGson.login != null
								&& !credentialsGson.login.isEmpty()
								&&
								(parkingSpaceController.isParkZoneNumerated() ||
								credentialsGson.plateInfoToken != null &&
								!credentialsGson.plateInfoToken.isEmpty())
								&&
								(!parkingSpaceController.isParkZoneNumerated() ||
								credentialsGson.stallInfoToken != null &&
								!credentialsGson.stallInfoToken.isEmpty())) {
							getIntellapayInfo(credentialsGson);
						} else {
							if (progressDialog != null) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								//
								setUnBlockControls();
								showPrintTicketPopup(parkingSpace, parentView,
										null);
							}
						}
						//
					} else {
						if (progressDialog != null) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							//
							setUnBlockControls();
							showPrintTicketPopup(parkingSpace, parentView,
									null);
						}
					}
				}

				@Override
				public void managerError(final String error) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					setUnBlockControls();
					showPrintTicketPopup(parkingSpace, parentView, null);
				}
			});
		}
		if (intellapayManager == null) {
			intellapayManager = new IntellapayManager(context);
			intellapayManager.setDelegate(new RequestManager.Delegate() {
				@Override
				public void managerResult(
						final HashMap<String, Object> resultValues) {
					// The result is stored even when null, because the session-info delegate reads
					// it later in the chain.
					intPayResultValues = resultValues;
					//
					if (resultValues != null && !resultValues.isEmpty() &&
							parkingSpace != null) {
						if (resultValues
								.containsKey("https://www.intellapay.com/services/StallInfoService") ||
								resultValues
								.containsKey("https://www.intellapay.com/services/PlateInfoService")) {
							// A stall or plate entry means payment data exists, so the chain
							// continues with the server session details.
							parkingSessionInfoRequest();
						} else {
							setUnBlockControls();
							// With no payment record found, the scan row is dropped and ticketing
							// goes ahead.
							deleteScanLprDb(parkingSpace);
							showPrintTicketPopup(parkingSpace, parentView, null);
							//
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					} else {
						setUnBlockControls();
						showPrintTicketPopup(parkingSpace, parentView, null);
						//
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void managerError(final String error) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (error != null && error.length() > 0) {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
					setUnBlockControls();
					showPrintTicketPopup(parkingSpace, parentView, null);
					//
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		}
		if (acknowledgeManager == null) {
			acknowledgeManager = new AcknowledgeManager(context);
			acknowledgeManager.setDelegate(new RequestManager.Delegate() {
				@Override
				public void managerResult(
						final HashMap<String, Object> resultValues) {
					// if result - mark space as acknowledged
					if (resultValues != null
							&& resultValues
							.containsKey("acknowledge")) {
						// The server reports success as a Boolean under the acknowledge key; a
						// false value leaves the space unchanged and only unblocks the buttons.
						boolean isResultOk = (Boolean) resultValues
								.get("acknowledge");
						if (isResultOk) {
							if (parkingSpace != null) {
								// The flag is set locally, the scan row is removed and the list is
								// refreshed, so the space's row shows the new state without a
								// reload.
								parkingSpace.isAcknowledged = true;
								deleteScanLprDb(parkingSpace);
								if (mainActivity != null) {
									mainActivity.slideViewNotifyDataSet();
								}
							}
							String msg = "Acknowledged successfully";
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});
							builder.show();
							dismiss();
						}
					}
					//
					setUnBlockControls();
				}

				@Override
				public void managerError(final String error) {
					// An error with text is shown in an alert and this popup closes; an empty or
					// null error only unblocks the buttons.
					if (error != null && error.length() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage(error).setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
							}
						});
						builder.show();
						dismiss();
					}
					setUnBlockControls();
				}
			});
		}
	}

	/**
	 * Sends the space's uid as the parking session id; the buttons stay blocked until the
	 * session-info delegate replies.
	 */
	private void parkingSessionInfoRequest() {
		if (parkingSpace != null && parkingSessionInfoManager != null) {
			final HashMap<String, String> params =
					new HashMap<String, String>();
			//
			params.put("parking_session",
					Integer.toString(parkingSpace.uid));
			//
			setBlockControls();
			parkingSessionInfoManager.request(params);
		}
	}

	/**
	 * Only spaces created from an LPR scan have a row to delete; an id of 0 is treated as valid
	 * and deleted.
	 */
	private void deleteScanLprDb(final ParkingSpace parkingSpace) {
		if (parkingSpace != null && parkingSpace.isScanLpr &&
				parkingSpace.lprScannedId >= 0 && lprScannedTable != null) {
			lprScannedTable.delete(parkingSpace.lprScannedId);
		}
	}

	/**
	 * Clears any earlier lookup result so the session-info step cannot merge stale payment data.
	 */
	private void getIntellapayInfo(final CredentialsGson credentialsGson) {
		if (parkingSpace != null && parkingSpaceController != null &&
				credentialsGson != null && intellapayManager != null) {
			intPayResultValues = null;
			//
			if (parkingSpaceController.isParkZoneNumerated()) {
				int number = -1;
				try {
					// The stall number is passed as both ends of the range to look up a single
					// stall; "12" gives 12 to 12 with "All", while a non-numeric number leaves -1
					// and takes the fallback below.
					number = Integer.parseInt(parkingSpace.getNumberVar());
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
				if (number >= 0) {
					intellapayManager.getStallInfo(credentialsGson.login,
							credentialsGson.password,
							credentialsGson.stallInfoToken,
							number, number, "All");
				} else {
					// Nothing to look up, so ticketing goes on as with no stall found
					setUnBlockControls();
					showPrintTicketPopup(parkingSpace, parentView, null);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			} else {
				// Outside numbered zones, payment is looked up by plate number instead.
				intellapayManager.getPlateInfo(credentialsGson.login,
						credentialsGson.password,
						credentialsGson.plateInfoToken,
						parkingSpace.licNumber);
			}
		}
	}

	/**
	 * The confirmation dialog is built on mainActivity, which show() set from the context cast.
	 */
	private void showClearDialogAccept() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mainActivity);
		builder.setTitle(R.string.confirmation);
		builder.setMessage(R.string.clear_confirm_txt);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog,
					final int which) {
				if (parkingSpace != null) {
					final HashMap<String, String> params = new HashMap<String, String>();
					//
					if (parkingSpace.uid >= 0) {
						params.put(
								"parking_session",
								Integer.toString(parkingSpace.uid));
					} else {
						if (parkingSpace.licSate != null
								&& parkingSpace.licSate.length() > 0) {
							params.put(
									"license_state",
									parkingSpace.licSate);
						}
						if (parkingSpace.licNumber != null
								&& parkingSpace.licNumber.length() > 0) {
							params.put(
									"license_number",
									parkingSpace.licNumber);
						}
						if (parkingSpace.parkingZoneId >= 0) {
							params.put(
									"zone_id",
									Integer.toString(parkingSpace.parkingZoneId));
						}
					}
					//
					setBlockControls();
					parkingSpaceClearManager.request(params);
				}
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/**
	 * Only click handling is turned off; enabled state and opacity stay as set in initControls().
	 */
	private void setBlockControls() {
		informationBtn.setClickable(false);
		clearBtn.setClickable(false);
		ticketBtn.setClickable(false);
		acknowledgeBtn.setClickable(false);
	}

	private void setUnBlockControls() {
		informationBtn.setClickable(true);
		clearBtn.setClickable(true);
		ticketBtn.setClickable(true);
		acknowledgeBtn.setClickable(true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		//
		parkingSpaceClearManager = null;
		parentView = null;
		session = null;
		mainActivity = null;
		dateFormatter = null;
		timeParkingInfo = null;
		isActive = false;
	}
}
