package com.dorratra.mpay2park.enforcement.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Locale;

public class Utils {

	/**
	 * @return the text in upper case, or null for null
	 */
	public static String toUpCase(String text) {
		return text != null ? text.toUpperCase(Locale.US) : null;
	}

	/**
	 * Shows an alert with a title, a message and an OK button
	 */
	public static void showSimpleMessage(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
