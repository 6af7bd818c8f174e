/*
 * Keeps at most one ProgressDialog open for a context. show first dismisses any current dialog,
 * then opens a new one at the stored gravity and marks the helper active, and dismiss closes it
 * and clears the flag.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

public class ProgressDialogUtils {
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isActive;
    private int gravity;
    
    public boolean isActive() {
        return isActive;
    }
    
    public ProgressDialogUtils(Context context) {
        this.context = context;
        this.gravity = Gravity.CENTER;
    }
    
    public void show(CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        dismiss();
        progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
        progressDialog.getWindow().setGravity(gravity);
        isActive = true;
    }
    
    /**
     * Applies only to dialogs shown after this call; an open dialog keeps its position.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
    
    public void dismiss() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isActive = false;
    }
}
