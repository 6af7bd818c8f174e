/*
 * Enables or disables a view and sets its alpha, but skips the alpha change when the level is zero
 * or negative.
 */
package com.dorratra.mpay2park.enforcement.utils.gui;

import android.view.View;

public class UIUtil {
    public static void setEnabledView(View view, boolean isEnabled, float aplhaLevel) {
        if(view != null) {
            view.setEnabled(isEnabled);
            // Example: a level of 0 leaves the current alpha, so a view can be disabled without
            // fading.
            if(aplhaLevel > 0){
                view.setAlpha(aplhaLevel);
            }
        }
    }
}
