/*
 * Inflates a layout resource and attaches it as the custom view of a new AlertDialog.Builder. Both
 * are handed back, so the caller can find views inside the layout and then configure and show the
 * dialog itself.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DialogAlertLayout
{
    private ViewGroup dialogView;
    private android.app.AlertDialog.Builder builder;
    public DialogAlertLayout(Context context, int layoutId)
    {
        builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters from the resource are not
        // applied. The cast requires the layout's root to be a ViewGroup.
        dialogView = (ViewGroup)inflater.inflate(layoutId, null);
        builder.setView(dialogView);
    }
    
    public ViewGroup getLayout()
    {
        return dialogView;
    }
    public AlertDialog.Builder getBuilder()
    {
        return builder;
    }
}
