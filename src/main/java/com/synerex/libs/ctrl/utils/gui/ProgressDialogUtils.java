/*
 * Keeps at most one progress dialog on screen. show dismisses any current dialog before opening a
 * new one with the stored gravity. isActive records whether a dialog was shown through this class
 * and not yet dismissed through it.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

public class ProgressDialogUtils
{
    private Context context; 
    public boolean isActive()
    {
        return isActive;
    }
    private int gravity;
    private ProgressDialog progressDialog;
    private boolean isActive;
    
    public ProgressDialogUtils(Context context)
    {
        this.context = context;
        this.gravity = Gravity.CENTER;
    }

    public void show(CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
    {
        dismiss();
        progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
        // Gravity applies only to dialogs shown after setGravity; a dialog already on screen keeps
        // its placement.
        this.progressDialog.getWindow().setGravity(gravity);
        isActive = true;
    }

    public void setGravity(int gravity)
    {
        this.gravity = gravity;
    }
    
    public void dismiss()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isActive = false;
    }
}
