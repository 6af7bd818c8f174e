package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that keeps its content scrolled to the right end, so the newest item
 * added at the end stays in sight
 */
public class RightAlignedHorizontalScrollView extends HorizontalScrollView {

	public RightAlignedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		fullScroll(FOCUS_RIGHT);
	}
}
