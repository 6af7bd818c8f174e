package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device information sent to the Web Service
 */
public class SystemInformation {

	/**
	 * @param context the Android context
	 * @return the device id, never null
	 */
	public static String getUdid(Context context) {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return udid != null ? udid : "";
	}
}
