/*
 * Touch listener that dims a view to a pressed alpha while a finger is down and restores the
 * default alpha on release or cancel. It returns false, so the view's own click and press handling
 * still receives every event.
 */
package com.synerex.libs.ctrl.utils.gui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class SelectorView implements View.OnTouchListener
{
    private float pushedAlpha;
    private float defAlpha;
    public SelectorView(float pushedAlpha)
    {
        // The restored alpha is fully opaque unless setDefAlpha changes it.
        defAlpha = 1.0f;
        this.pushedAlpha = pushedAlpha;
    }
    
    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(final View view, MotionEvent event)
    {
        
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(pushedAlpha);
        } // if (action == MotionEvent.ACTION_DOWN)
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(defAlpha);
        } // else if (action == MotionEvent.ACTION_UP)
        return false;
    }
    
    public void setDefAlpha(float defAlpha)
    {
        this.defAlpha = defAlpha;
    }
}
