/*
 * Offers the whole numbers from minValue to maxValue as wheel items, one per index.
 */
package com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters;

import android.content.Context;

/**
 * Wheel adapter of the numbers from minValue to maxValue; item 0 is minValue
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// For example, with minValue 1 and maxValue 12, index 0 gives "1" and index 11 gives
			// "12". Indexes outside the range give null.
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Counts both ends: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}
}
