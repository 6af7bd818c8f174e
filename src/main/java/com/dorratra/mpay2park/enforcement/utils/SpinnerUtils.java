/*
 * Scans the spinner's items in order and returns the first position whose item id equals id, or -1
 * when the spinner is null or nothing matches.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.widget.Spinner;

public class SpinnerUtils {
    
    public static int getPositionById(Spinner spinner, long id) {
        if(spinner != null) {
            int count = spinner.getCount();
            for(int i = 0; i < count; i++) {
                if(id == spinner.getItemIdAtPosition(i)) {
                    return i;
                }
            }
        }

        return -1;
    }
    
}
