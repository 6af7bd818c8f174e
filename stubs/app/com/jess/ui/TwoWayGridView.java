// Stand-in for the TwoWayGridView library (not served by any registry here): a grid View usable
// from XML that shows its adapter's items.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TwoWayGridView extends GridView {
    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
