/*
 * Records the id last checked in a RadioGroup and, when a view is clicked, tells the listener that
 * view's id and whether it matches the recorded id, so it acts only when registered for both
 * events.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.view.View;
import android.widget.RadioGroup;

public class RadioGroupOnCheckedListener implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private OnCheckedListener onCheckedListener;
    /**
     * -1 until the first check change, so a click before any check reports false.
     */
    private int checkedIdCurrent = -1;
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checkedIdCurrent = checkedId;
    }

    @Override
    public void onClick(View v) {
        if(onCheckedListener != null && v != null) {
            int currentId = v.getId();
            // The answer depends on onCheckedChanged having already recorded the id for this
            // click.
            boolean isChecked = checkedIdCurrent == currentId;
            onCheckedListener.onCheckedChanged(currentId, isChecked);
        }
    }
    
    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }


    public interface OnCheckedListener {
        public void onCheckedChanged(int resourceId, boolean isChecked);
    }

}
