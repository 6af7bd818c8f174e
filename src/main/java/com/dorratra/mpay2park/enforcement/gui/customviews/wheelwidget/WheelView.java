/*
 * Draws a vertical wheel of three rows from a WheelViewAdapter and rebuilds the rows whenever the
 * current item, adapter or cyclic mode changes. Touch moves are turned into whole item steps by
 * scrollItems, which then calls showItems.
 */
package com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters.WheelViewAdapter;

/**
 * Vertical wheel showing the current item between its neighbours. Dragging up by one item's
 * height moves to the next item, dragging down to the previous one.
 */
public class WheelView extends LinearLayout {

	/**
	 * With three rows, VISIBLE_ITEMS / 2 is 1, so one neighbour is shown above the current item
	 * and one below.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		showItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// A new adapter always starts at its first item.
		currentItem = 0;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && viewAdapter != null) {
			// Each row gets a third of the height. The floor of 1 avoids dividing by zero before
			// layout, while the height is still 0.
			int itemHeight = Math.max(getHeight() / VISIBLE_ITEMS, 1);
			// Truncates toward zero. With a height of 300, each row is 100; dragging up from 500
			// to 330 gives 1 step, and lastY becomes 400, so the remaining 70 pixels count toward
			// the next step.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				scrollItems(steps);
			}
		}
		// Consumes every event, so the view keeps receiving the moves that follow a down.
		return true;
	}

	private void scrollItems(int steps) {
		int count = viewAdapter.getItemsCount();
		int item = currentItem + steps;
		// Cyclic mode wraps around: with 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9. Otherwise
		// the index is clamped to the range 0 to count - 1.
		currentItem = isCyclic ? ((item % count) + count) % count : Math.max(0, Math.min(count - 1, item));
		showItems();
	}

	private void showItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			int index = isCyclic ? ((i % count) + count) % count : i;
			boolean exists = index >= 0 && index < count;
			// Rows outside a non-cyclic range get an empty item. The zero height and weight 1
			// split the wheel's height equally among the three rows.
			addView(exists ? viewAdapter.getItem(index, null, this) : viewAdapter.getEmptyItem(null, this),
					new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
