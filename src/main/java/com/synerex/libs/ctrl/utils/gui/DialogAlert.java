/*
 * Builds and shows a yes/no alert dialog on an Activity and reports the pressed button to a
 * delegate as an Answer. Button labels are set beforehand with the text setters. Each create call
 * builds a new dialog from those labels and shows it at once. The delegate can be set before or
 * after create, because the button handlers read the field only when clicked.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogAlert
{
    public enum Answer {YES, NO}
    private Delegate delegate;
    private Activity context;
    /**
     * Labels are read when create runs, so changing them afterwards affects only later dialogs.
     */
    private String positiveText = "Ok";
    private String negativeText = "No";
    private AlertDialog.Builder builder;
    private AlertDialog alert; 
    
    public interface Delegate {
        public void onAnswer(Answer answer);
    }
    
    public DialogAlert(Activity context)
    {
        this.context = context;
    }
    
    public void setPositiveText(String positiveText)
    {
        this.positiveText = positiveText;
    }
    
    public void setNegativeText(String negativeText)
    {
        this.negativeText = negativeText;
    }
    
    public void create(String message, String title, boolean isCancelable, boolean isNegativeButton)
    {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title).setCancelable(isCancelable);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (delegate != null) {
                    delegate.onAnswer(Answer.YES);
                }
                // The delegate is called before the dialog closes. Cancelling with the back
                // button, when isCancelable allows it, sends no Answer at all.
                dialog.cancel();
            }
        });
        // If a negative button is specified 
        if (isNegativeButton) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (delegate != null) {
                        delegate.onAnswer(Answer.NO);
                    }
                    dialog.cancel();
                }
            });
        }
        // Each call makes a new builder and dialog. An earlier dialog from this object stays open,
        // and its buttons still report to whatever delegate is current.
        alert = builder.create();
        alert.show();
    }
    
    public void create(String message, boolean isCancelable, boolean isNegativeButton)
    {
        // Passes an empty title.
        create(message, "", isCancelable, isNegativeButton);
    }
    
    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }
}
