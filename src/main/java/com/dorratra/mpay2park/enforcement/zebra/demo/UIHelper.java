/*
 * Shows titled alert dialogs with an OK button for printer errors and information, always building
 * them through the activity's runOnUiThread.
 */
package com.dorratra.mpay2park.enforcement.zebra.demo;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows printer messages; safe to call from worker threads.
 */
public class UIHelper {

    /**
     * The activity both schedules the dialog on its UI thread and serves as the dialog's context,
     * so it must still be showing when the message arrives.
     */
    private Activity activity;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public void showErrorDialogOnGuiThread(final String errorMessage) {
        showOnGuiThread("Error", errorMessage);
    }

    public void showInfoDialog(String message) {
        showOnGuiThread("Info", message);
    }

    private void showOnGuiThread(final String title, final String message) {
        // The dialog is built inside the runnable, so it is always created on the UI thread
        // whatever the caller's thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", null).show();
            }
        });
    }
}
