/*
 * Supplies wheel item text from an array, where each index maps to its element: a CharSequence is
 * returned as is, and anything else goes through toString.
 */
package com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	protected T items[];
	
	public ArrayWheelAdapter(Context context, T items[]) {
	        super(context);
	        
	        this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		// Indexes outside the array give null instead of throwing.
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
