/*
 * Builds and shows an AlertDialog with a positive and an optional negative button and passes the
 * pressed button to a Delegate as an Answer. The labels default to "Yes" and "No" and must be set
 * before create, which reads them while building. Each create makes a new dialog and replaces the
 * stored reference, so destroy dismisses only the latest one.
 */
package com.dorratra.mpay2park.enforcement.utils.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogAlert {
    private Context context;
    private Delegate delegate;
    
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    
    private String positiveText = "Yes";
    private String negativeText = "No";
    
    public DialogAlert(Context context) {
        this.context = context;
    }
    
    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }
    
    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }
    
    public void create(String message, boolean isCancelable, boolean isNegativeButton) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
            .setCancelable(isCancelable);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   if(delegate != null) {
                       delegate.onAnswer(Answer.YES);
                   }
                   // The delegate gets the answer before the dialog closes.
                   dialog.cancel();
               }
           });
        // When false only the positive button is shown. If isCancelable is also true, back
        // dismisses the dialog and no answer is delivered, since no cancel listener is set.
        if(isNegativeButton) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       if(delegate != null) {
                           delegate.onAnswer(Answer.NO);
                       }
                       dialog.cancel();
                   }
               });
        }
        
        alert = builder.create();
        alert.show();
    }
    
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
    
    public void destroy() {
        this.context = null;
        this.delegate = null;
        this.builder = null;
        if(alert != null) {
            alert.dismiss();
        }
        this.alert = null;
    }
    
    public enum Answer {
        YES,
        NO;
    }
    
    public interface Delegate {
        public void onAnswer(Answer answer);
    }
}
