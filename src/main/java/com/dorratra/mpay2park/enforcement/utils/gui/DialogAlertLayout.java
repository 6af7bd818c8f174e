/*
 * AlertDialog builder whose content is a layout inflated from the given resource. getLayout
 * exposes its root so callers can find and fill child views.
 */
package com.dorratra.mpay2park.enforcement.utils.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class DialogAlertLayout extends AlertDialog.Builder {
    private LinearLayout dialogLayout;
    
    public DialogAlertLayout(Context context, int layoutId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) 
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The layout's root must be a LinearLayout or the cast throws ClassCastException.
        dialogLayout = (LinearLayout) inflater.inflate(layoutId, null);
        setView(dialogLayout);
    }

    public LinearLayout getLayout() {
        return dialogLayout;
    }
}
