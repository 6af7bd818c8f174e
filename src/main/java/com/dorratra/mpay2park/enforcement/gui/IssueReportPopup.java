/*
 * Builds and shows a centred popup where an enforcement officer fills in an issue report (zone,
 * sub-zone, dates and times, motorist, plate, comments, up to two camera photos), then hands it to
 * an e-mail app. show stores the zone and session, opens the zone tables and calls initControls,
 * which wires every view, loads the zone and sub-zone cursors and registers the click handlers.
 * Camera results come back through a listener registered on MainActivity and fill a two-slot photo
 * list. send writes the photos as JPEG files in a DCIM subfolder, attaches them to a multi-send
 * e-mail intent and dismisses. dismiss releases the photos, the activity listener and both
 * cursors.
 */
package com.dorratra.mpay2park.enforcement.gui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.synerex.libs.ctrl.utils.gui.PopupWindows;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.data.ParkingZonesTable;
import com.dorratra.mpay2park.enforcement.data.SubZone;
import com.dorratra.mpay2park.enforcement.data.SubZonesTable;
import com.dorratra.mpay2park.enforcement.utils.BitmapTools;
import com.dorratra.mpay2park.enforcement.utils.DateFormatter;
import com.dorratra.mpay2park.enforcement.utils.SpinnerUtils;
import com.dorratra.mpay2park.enforcement.utils.Utils;
import com.dorratra.mpay2park.enforcement.webservice.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class IssueReportPopup extends PopupWindows {
    /**
     * Fixed popup size; show uses half of each value to move the centre point to the popup's
     * top-left corner.
     */
    public static final int HEIDHT = 580, WIDTH = 920;
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    private static final String E_MAIL = "support@helpdesk.example";
    private static final String SUBJECT_MAIL = "mPay2Park Enforcement App support request";
    /**
     * Subfolder of the public DCIM directory that holds attachment files; it is emptied each time
     * the popup is shown.
     */
    private static final String TEMP_IMAGE_FOLDER = "tempImage";

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private MainActivity mainActivity = null;
    private View.OnClickListener addPhotoOnClickListener;
    private MainActivity.OnActivityResultListener onActivityResultListener;

    /**
     * Both cursors are owned by this popup: opened in initControls, the sub-zone one replaced on
     * each zone change, and both closed in dismiss.
     */
    private Cursor parkingZonesCursor, subZonesCursor;
    private ParkingZonesTable parkingZonesTable;
    private SubZonesTable subZonesTable;
    private Session session;
    private SimpleCursorAdapter zoneSpinAdapter, subZonesSpinAdapter;
    /**
     * The add-photo button that launched the latest camera request; its id picks the photo slot
     * the result is stored in.
     */
    private View currentAddPhotoBtn;
    /**
     * Null until the first photo arrives, then a two-slot list where index 0 belongs to the first
     * add-photo button and index 1 to the second.
     */
    private List<Bitmap> photos;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener;
    private ParkingZone parkingZone;

    // Controls
    private Button cancelBtn, sendBtn, closeBtn, addPhotoBtn2, addPhotoBtn1;
    private Spinner zoneSpin, subZoneSpin;
    private TextView cityTxtv, officerTxtv, issuedDateTxtv, issuedTimeTxtv, purchaseDateTxtv, purchaseTimeTxtv, expirationDateTxtv, expirationTimeTxtv;
    private EditText motoristFirstEdtx, motoristLastEdtx, spaceNumberEdtx, licensePlateEdtx, commentsTxtv;

    /**
     * Only records the screen centre in xPos/yPos; sizing, data loading and control wiring wait
     * for show, which has the zone and session.
     */
    public IssueReportPopup(Context context) {
        super(context);

        setContentView(R.layout.issue_report_popup);

        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        xPos = screenWidth / 2;
        yPos = screenHeight / 2;
    }

    private void initControls() {
        try {
            // If the context is not a MainActivity the cast fails, mainActivity stays null, and
            // the camera, temp folder and send paths then do nothing.
            mainActivity = (MainActivity) context;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            Log.e("MPay2ParkEnforcement", cce.toString());
        }

        closeBtn = (Button) rootView.findViewById(R.id.close_btn);
        zoneSpin = (Spinner) rootView.findViewById(R.id.zone_spin);
        subZoneSpin = (Spinner) rootView.findViewById(R.id.sub_zone_spin);
        cityTxtv = (TextView) rootView.findViewById(R.id.city_txtv);
        officerTxtv = (TextView) rootView.findViewById(R.id.offcer_txtv);
        issuedDateTxtv = (TextView) rootView.findViewById(R.id.issued_date_txtv);
        issuedTimeTxtv = (TextView) rootView.findViewById(R.id.issued_time_txtv);
        purchaseDateTxtv = (TextView) rootView.findViewById(R.id.purchase_date_txtv);
        purchaseTimeTxtv = (TextView) rootView.findViewById(R.id.purchase_time_txtv);
        expirationDateTxtv = (TextView) rootView.findViewById(R.id.expiration_date_txtv);
        expirationTimeTxtv = (TextView) rootView.findViewById(R.id.expiration_time_txtv);
        motoristFirstEdtx = (EditText) rootView.findViewById(R.id.motorist_first_edtx);
        motoristLastEdtx = (EditText) rootView.findViewById(R.id.motorist_last_edtx);
        spaceNumberEdtx = (EditText) rootView.findViewById(R.id.space_number_edtx);
        licensePlateEdtx = (EditText) rootView.findViewById(R.id.license_plate_edtx);
        commentsTxtv = (EditText) rootView.findViewById(R.id.comments_txtv);
        addPhotoBtn1 = (Button) rootView.findViewById(R.id.add_photo1_btn);
        addPhotoBtn2 = (Button) rootView.findViewById(R.id.add_photo2_btn);
        cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
        sendBtn = (Button) rootView.findViewById(R.id.send_btn);

        // Needs the tables, session and parkingZone set by show, so this method must only run from
        // show.
        parkingZonesCursor = parkingZonesTable.getAllItemsCursor(session.organizationId);
        // The first sub-zone list belongs to the zone passed to show; the zone spinner's selection
        // handler replaces it later.
        subZonesCursor = subZonesTable.getItemsCursorByParentId(parkingZone.id);

        zoneSpinAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, parkingZonesCursor, new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_AUTO_REQUERY);
        subZonesSpinAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item, subZonesCursor, new String[]{"name"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_AUTO_REQUERY);
        zoneSpin.setAdapter(zoneSpinAdapter);
        subZoneSpin.setAdapter(subZonesSpinAdapter);

        cityTxtv.setText(parkingZone.city);
        // One calendar, read once, seeds all six fields and every picker, so a picker always opens
        // at the moment the popup was shown, not at the value last picked.
        final Calendar calendar = Calendar.getInstance();
        setDateTimeView(calendar, issuedDateTxtv, "MM/dd/yyyy");
        setDateTimeView(calendar, issuedTimeTxtv, "hh:mma");
        setDateTimeView(calendar, purchaseDateTxtv, "MM/dd/yyyy");
        setDateTimeView(calendar, purchaseTimeTxtv, "hh:mma");
        setDateTimeView(calendar, expirationDateTxtv, "MM/dd/yyyy");
        setDateTimeView(calendar, expirationTimeTxtv, "hh:mma");
        // Officer is shown as last name, a space, then first name; a null last name prints as
        // "null" through String.valueOf.
        officerTxtv.setText(new StringBuilder(String.valueOf(session.lastnameUser)).append(" ").append(session.firstnameUser).toString());

        issuedDateTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateSetListener dateSetListener = new DateSetListener(issuedDateTxtv, "MM/dd/yyyy");
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        issuedTimeTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeSetListener timeSetListener = new TimeSetListener(issuedTimeTxtv, "hh:mma");
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        purchaseDateTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateSetListener dateSetListener = new DateSetListener(purchaseDateTxtv, "MM/dd/yyyy");
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        purchaseTimeTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeSetListener timeSetListener = new TimeSetListener(purchaseTimeTxtv, "hh:mma");
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        expirationDateTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateSetListener dateSetListener = new DateSetListener(expirationDateTxtv, "MM/dd/yyyy");
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        expirationTimeTxtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeSetListener timeSetListener = new TimeSetListener(expirationTimeTxtv, "hh:mma");
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        // If the given zone is not found in the spinner, the first zone stays selected; either way
        // the selection handler then loads that zone's sub-zones.
        int pos = SpinnerUtils.getPositionById(zoneSpin, parkingZone.id);
        if(pos >= 0)
            zoneSpin.setSelection(pos);

        closeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        zoneSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // swapCursor returns the previous cursor without closing it, so the old one is
                // closed here to avoid leaking it.
                if (subZonesCursor != null)
                    subZonesCursor.close();
                // The id handed to the listener is the row id of the selected zone in the zones
                // cursor, used as the sub-zones' parent id.
                subZonesCursor = subZonesTable.getItemsCursorByParentId((int) id);
                subZonesSpinAdapter.swapCursor(subZonesCursor);
                // Re-checks the new list so the sub-zone spinner is disabled when the chosen zone
                // has no sub-zones.
                initSubZoneSpin();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shared by both add-photo buttons; the clicked view is passed on so the result lands in
        // that button's slot.
        addPhotoOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must run first: cameraCapturephoto does nothing while onActivityResultListener
                // is null.
                initOnActivityResultListener();
                cameraCapturephoto(view);
            }
        };

        sendBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        addPhotoBtn1.setOnClickListener(addPhotoOnClickListener);
        addPhotoBtn2.setOnClickListener(addPhotoOnClickListener);

        initSubZoneSpin();
    }

    private Date getDateTimeFromView(TextView dateView, TextView timeView) {
        String date = dateView.getText().toString();
        String time = timeView.getText().toString();

        Date dateTime = DateFormatter.getTime(new StringBuilder(date).append(" ").append(time).toString(), "MM/dd/yyyy hh:mma");
        return dateTime;
    }

    private void cameraCapturephoto(View photoView) {
        if (onActivityResultListener != null && mainActivity != null) {
            Intent cameraTntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture; the click
            // is then ignored and currentAddPhotoBtn keeps its old value.
            if (cameraTntent.resolveActivity(context.getPackageManager()) != null) {
                mainActivity.startActivityForResult(cameraTntent, REQUEST_IMAGE_CAPTURE);
                // Set after launching; the result arrives later through MainActivity, so it is in
                // place by the time the listener reads it.
                currentAddPhotoBtn = photoView;
            }
        }
    }

    /**
     * Returns the temp folder path, creating the folder when missing, or an empty string when
     * there is no activity or the DCIM directory does not exist.
     */
    private String getTempFileDir() {
        String fileDir = "";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        if (mainActivity != null && storageDir != null && storageDir.exists()) {
            fileDir = storageDir.getAbsolutePath() + File.separator + TEMP_IMAGE_FOLDER;
            File tempDir = new File(fileDir);
            if (tempDir.exists() == false) {
                tempDir.mkdir();
            }
        }

        return fileDir;
    }

    private void send() {
        // Nothing is sent without an activity and a non-empty session token; the popup then stays
        // open.
        if (mainActivity != null && session != null && session.token != null && !session.token.isEmpty()) {
            Intent sendmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // A wildcard type so mail apps that accept mixed attachments are offered in the
            // chooser.
            sendmailIntent.setType("*/*");

            // EXTRA_EMAIL expects a String array of recipients, even for a single address.
            sendmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{IssueReportPopup.E_MAIL});
            sendmailIntent.putExtra(Intent.EXTRA_SUBJECT, IssueReportPopup.SUBJECT_MAIL);
            sendmailIntent.putExtra(Intent.EXTRA_TEXT, getMailContent());

            if (photos != null && !photos.isEmpty()) {

                String filenamePrefix = "photo", fileName;

                ArrayList<Uri> photoUris = new ArrayList<Uri>();
                String tempDir = getTempFileDir();

                for (int i = 0; i < photos.size(); i++) {
                    Bitmap photo = photos.get(i);
                    if (photo != null) {
                        // File names follow the slot index, so a photo taken only with the second
                        // button is saved as photo_1.jpg and an empty first slot is skipped.
                        fileName = tempDir + File.separator + filenamePrefix + "_" + Integer.toString(i) + ".jpg";
                        try {
                            BitmapTools.saveBitmap(photo, Bitmap.CompressFormat.JPEG, 100, fileName);
                            File file = new File(fileName);
                            if (file.exists()) {
                                // Only files that really exist are attached; an IOException drops
                                // that photo but the mail is still sent with the rest.
                                photoUris.add(Uri.fromFile(file));
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }

                if (photoUris != null && !photoUris.isEmpty()) {
                    sendmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
                }

            }

            // Opens the system app chooser and then dismisses, which clears the photos and closes
            // the cursors; the saved files stay until the next show.
            mainActivity.startActivity(Intent.createChooser(sendmailIntent, ""));
            dismiss();
        }
    }

    private void initOnActivityResultListener() {
        // Registered at most once per showing; dismiss removes it and resets the field so the next
        // showing registers a fresh one.
        if (onActivityResultListener == null && mainActivity != null) {
            onActivityResultListener = new MainActivity.OnActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (currentAddPhotoBtn != null && requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                        // Without an output file, the capture intent returns only a small bitmap
                        // under the "data" extra, and that bitmap is what gets stored and mailed.
                        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                        if (imageBitmap != null) {
                            if (photos == null) {
                                // Two null placeholders make set(1) valid even when the second
                                // button is used before the first.
                                photos = new ArrayList<Bitmap>(2);
                                photos.add(null);
                                photos.add(null);
                            }

                            int currentAddPhotoBtnID = currentAddPhotoBtn.getId();
                            if (currentAddPhotoBtnID == R.id.add_photo1_btn) {
                                photos.set(0, imageBitmap);
                            } else if (currentAddPhotoBtnID == R.id.add_photo2_btn) {
                                photos.set(1, imageBitmap);
                            }

                            // The captured bitmap becomes the button background, so each button
                            // previews its own photo.
                            Drawable drawable = new BitmapDrawable(imageBitmap);
                            currentAddPhotoBtn.setBackgroundDrawable(drawable);
                        }
                    }
                }
            };
            mainActivity.addOnActivityResultListener(onActivityResultListener);
        }
    }

    public void show(View anchor, ParkingZone zone) {
        session = Session.getInstance();
        // When any condition fails nothing is shown and no state beyond session is changed.
        if (anchor != null && session != null && session.token != null && zone != null) {
            this.parkingZone = zone;
            parkingZonesTable = new ParkingZonesTable(context);
            subZonesTable = new SubZonesTable(context);
            setWidth(IssueReportPopup.WIDTH);
            setHeight(IssueReportPopup.HEIDHT);
            // Moves from the screen centre to the top-left corner: on a 1280x800 screen the centre
            // 640,400 with a 920x580 popup gives 180,110.
            setXPos(xPos - width / 2);
            setYPos(yPos - height / 2);
            initControls();
            // Runs after initControls because getTempFileDir needs mainActivity, which
            // initControls sets; files from an earlier send are removed here.
            clearTempFileDir();
            super.show(anchor);
            // Back to the screen centre, so showing this popup again places it the same way
            setXPos(xPos + width / 2);
            setYPos(yPos + height / 2);
        }
    }

    /**
     * Formats the calendar's instant with the given pattern and writes it into the view; any null
     * argument leaves the view unchanged.
     */
    private void setDateTimeView(Calendar calendar, TextView dateView, String format) {
        if (calendar != null && dateView != null && format != null) {
            long dateTime = calendar.getTimeInMillis();
            String str = DateFormatter.getTime(dateTime, format);
            dateView.setText(str);
        }
    }

    private String getMailContent() {
        // Body sections in order: comment, device and app details, town and officer, the three
        // reported date-times, motorist and plate, then zone and space number.
        StringBuffer body = new StringBuffer();
        body.append("Comment:\n");
        body.append(new StringBuilder(commentsTxtv.getText().toString()).append("\n\n").toString());
        body.append("Details:\n");
        body.append("Android version: " + Build.VERSION.RELEASE + "\n");
        body.append("App version: " + mainActivity.getString(R.string.app_version_radical) + "\n\n");

        body.append("Town: " + parkingZone.city + "\n");
        body.append("Login: " + session.login + "\n");
        body.append("Officer: " + session.lastnameUser + " " + session.firstnameUser + "\n");
        body.append("Phone: " + session.phoneNumber + "\n\n");

        body.append("Date Time issued: " + issuedDateTxtv.getText() + " " + issuedTimeTxtv.getText() + "\n");
        body.append("Reported Purchase: " + purchaseDateTxtv.getText() + " " + purchaseTimeTxtv.getText() + "\n");
        body.append("Reported Expiration: " + expirationDateTxtv.getText() + " " + expirationTimeTxtv.getText() + "\n\n");

        body.append("Motorist: " + motoristFirstEdtx.getText() + " " + motoristLastEdtx.getText() + "\n");
        body.append("Licence Plate: " + Utils.toUpCase(licensePlateEdtx.getText().toString()) + "\n\n");

        // Spinner item ids are the row ids of the cursor rows, so they can be looked up directly
        // in the tables.
        long id = zoneSpin.getSelectedItemId();
        ParkingZone parkingZoneSelect = parkingZonesTable.getById(id);
        id = subZoneSpin.getSelectedItemId();
        SubZone subZoneSelect = subZonesTable.getById(id);

        // A failed lookup leaves the name empty, giving for example "Zone/Subzone: North/" when no
        // sub-zone row matches.
        String parkingZoneName = "";
        String subZoneName = "";
        if (parkingZoneSelect != null) {
            parkingZoneName = parkingZoneSelect.name;
        }
        if (subZoneSelect != null) {
            subZoneName = subZoneSelect.name;
        }
        body.append("Zone/Subzone: " + parkingZoneName + "/" + subZoneName + "\n");
        body.append("Space Number: " + spaceNumberEdtx.getText().toString() + "\n");

        return body.toString();
    }

    private void initSubZoneSpin() {
        if (subZoneSpin != null) {
            // With no adapter set the spinner's enabled state is left as it is.
            SpinnerAdapter adapter = subZoneSpin.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                subZoneSpin.setEnabled(count > 0);
            }
        }
    }

    private void clearTempFileDir(){
        String tempDir = getTempFileDir();
        File tempDirFile = new File(tempDir);
        // A missing folder, including when getTempFileDir returned an empty path, is skipped; a
        // failure to delete is only printed.
        if (tempDirFile != null && tempDirFile.exists() == true) {
            try {
                FileUtils.cleanDirectory(tempDirFile);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Releases everything tied to this showing; mainActivity is cleared too, so camera and
        // send stay inert until the next show.
        super.dismiss();
        if (photos != null) {
            photos.clear();
        }
        photos = null;
        if (mainActivity != null && onActivityResultListener != null) {
            // Without removal MainActivity would keep delivering camera results to a popup that is
            // no longer shown.
            mainActivity.removeOnActivityResultListener(onActivityResultListener);
        }
        onActivityResultListener = null;
        mainActivity = null;
        if (parkingZonesCursor != null) {
            parkingZonesCursor.close();
        }
        if (subZonesCursor != null) {
            subZonesCursor.close();
        }
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private TextView dateView;
        private String format;

        public DateSetListener(TextView dateView, String format) {
            this.dateView = dateView;
            this.format = format;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            if (dateView != null && format != null && format.length() > 0) {
                Calendar calendar = Calendar.getInstance();
                // The time of day is set to midnight; only the date is shown because the fields
                // using this listener are given the date pattern.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0);
                setDateTimeView(calendar, dateView, format);
            }
        }
    }

    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private TextView timeView;
        private String format;

        public TimeSetListener(TextView timeView, String format) {
            this.timeView = timeView;
            this.format = format;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHouer) {
            if (timeView != null && format != null && format.length() > 0) {
                Calendar calendar = Calendar.getInstance();
                // Year, month and day are set to 0; only the hour, minute and AM/PM marker appear
                // because the fields using this listener are given the hh:mma pattern.
                calendar.set(0, 0, 0, hourOfDay, minuteOfHouer);
                setDateTimeView(calendar, timeView, format);
            }
        }
    }
}
