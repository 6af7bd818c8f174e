/*
 * Builds the API server URL and reads or stores its host and port in the default shared
 * preferences, falling back to the host string resource when no host has been saved.
 */
package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorratra.mpay2park.enforcement.R;

/**
 * App configuration
 * 
 */
public class Config {
	public static String getServerUrl(Context context) {
		String url = "http://" + context.getString(R.string.server_api_address)
				+ "/mp2pgapi/front-end/";

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (preferences.contains("server_api")) {
			if (preferences.contains("server_port_api")
					&& preferences.getString("server_port_api", "").length() > 0) {
				url = "http://" + preferences.getString("server_api", "") + ":"
						+ preferences.getString("server_port_api", "")
						+ "/mp2pgapi/front-end/";
			} else {
				url = "http://" + preferences.getString("server_api", "")
						+ "/mp2pgapi/front-end/";
			}
		}

		return url;
	}

	public static String getServerAddress(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The check is on whether the key exists, not on its content, so a saved empty host comes
		// back empty rather than falling back to the resource.
		if (preferences.contains("server_api")) {
			return preferences.getString("server_api", "");
		} else {
			return context.getString(R.string.server_api_address);
		}
	}

	public static String getServerPort(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preferences.getString("server_port_api", "");
	}

	public static void setServerAddress(String server, String port,
			Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Both keys are always written, so after this call getServerUrl stops using the resource
		// host.
		preferences.edit().putString("server_api", server).commit();
		preferences.edit().putString("server_port_api", port).commit();
	}
}
