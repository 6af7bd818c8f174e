/*
 * Lets other code react to horizontal scrolling by calling one registered listener after the base
 * class has handled each scroll change.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll to its listener
 */
public class HorizontalScrollViewScrollChanged extends HorizontalScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	public HorizontalScrollViewScrollChanged(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolls are handled by the base class alone. The listener is given
		// no positions, only the fact that a scroll happened.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged();
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged();
	}
}
