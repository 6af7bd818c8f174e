/*
 * Builds wheel rows as centred TextViews, taking each row's text from the subclass's getItemText.
 * Blank rows and filled rows share the same view setup.
 */
package com.dorratra.mpay2park.enforcement.gui.customviews.wheelwidget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are texts, each shown in a TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;

	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @return the text of the item at the index
	 */
	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Builds the row through getEmptyItem, so filled and blank rows get the same centring and
		// view reuse.
		TextView textView = (TextView) getEmptyItem(convertView, parent);
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Reuses convertView only when it is a TextView. Any other view, or null, gets a new
		// TextView.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("");
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registered observers are only kept in this list. Unregistering removes one matching
		// entry.
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
