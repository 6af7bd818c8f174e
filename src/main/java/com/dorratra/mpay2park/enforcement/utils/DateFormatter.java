package com.dorratra.mpay2park.enforcement.utils;

import android.content.Context;

import com.dorratra.mpay2park.enforcement.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class helps to filter the date's format from the interface that showing
 * data. A couple of patterns using SimpleDateFormat pattern syntax
 * 
 */
public class DateFormatter {
	public static final String DATE_FORMAT_GUI_1 = "MM/dd/yyyy hh:mma";
	public static final String DATE_FORMAT_GUI_2 = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_GUI_3 = "yyyy-MM-dd";
	public static final String DATE_FORMAT_GUI_4 = "hhmm";
	public static final String DATE_FORMAT_GUI_5 = "MM/dd/yyyy hh:mm a";
	public static final String DATE_FORMAT_GUI_6 = "hh:mm a";
	public static final String DATE_FORMAT_GUI_7 = "hhmm";
	public static final String DATE_FORMAT_GUI_8 = "MM/dd/yyyy";
	public static final String DATE_FORMAT_GUI_9 = "hh:mma";
	public static final String DATE_FORMAT_GUI_10 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final int TIME_MS = 1000;
	public static final TimeZone INTELLAPAY_TIME_ZONE = TimeZone
			.getTimeZone("GMT+0:00");
	public static final Locale LOCALE = Locale.US;
	
	private Date oneHour = new Date(60 * 60 * TIME_MS);
	private Date oneDay;
	private String free;
	/**
	 * DateFormatter class constructor
	 */
	public DateFormatter(Context context) {
		oneHour.setYear(0);
		
		oneDay = new Date(60 * 60 * TIME_MS * 24);
		oneDay.setYear(0);
		free = context.getString(R.string.free);
	}

	/**
	 * Formats time durection before displays to the screen. Ex: 130 min, 4h
	 * 20m. 1d.
	 * 
	 * @param _seconds
	 *            total seconds.
	 * @return String formated time durection.
	 */
	public String getFormattedTimeDurection(int _seconds) {

		String result;

		if (_seconds == 0) {
			result = free;
		} else {
			int minute = Math.abs(_seconds) / 60;

			// before an hour
			result = String.format(Locale.US, "%d min", minute);

			if (minute >= 60 && minute <= 24 * 60) {
				// hours
				int hour = minute / 60;
				minute = minute % 60;

				if (minute == 0) {
					result = String.format(Locale.US, "%dh", hour);
				} else {
					result = String.format(Locale.US, "%dh %dm", hour, minute);
				}
			} else if (minute > 24 * 60) {
				// day
				int day = minute / (24 * 60);
				minute = (minute % (24 * 60)) / 60;

				if (minute > 0) {
					result = String.format(Locale.US, "%dd %dh", day, minute);
				} else {
					result = String.format(Locale.US, "%dd", day);
				}
			}

			if (_seconds < 0)
				result = String.format(Locale.US, "- %s", result);
		}

		return result;
	}

	/**
	 * Converts a string to java date
	 * 
	 * @param string
	 *            date string
	 * @param format
	 *            format
	 * @return the java date equivalent of the specified string in preffered
	 *         format or null if failed to parse the string
	 */
	public static Date getTime(String string, String format) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format, LOCALE);
		Date result = getTime(string, dateFormatter);
		return result;
	}

	/**
	 * Converts a string to java date
	 * 
	 * @param string
	 *            date string
	 * @param format
	 *            format
	 * @param timeZone
	 *            timezone to use
	 * @return the java date equivalent of the specified string in preffered
	 *         format or null if failed to parse the string
	 */
	public static Date getTime(String string, String format, TimeZone timeZone) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format, LOCALE);
		dateFormatter.setTimeZone(timeZone);

		Date result = getTime(string, dateFormatter);
		return result;
	}

	/**
	 * Converts a string to java date
	 * 
	 * @param string
	 *            the date string
	 * @param dateFormatter
	 *            the formatter to use
	 * @return the java date equivalent of the specified string in preffered
	 *         format or null if failed to parse the string
	 */
	private static Date getTime(String string, SimpleDateFormat dateFormatter) {
		Date result = null;

		if (string != null && dateFormatter != null) {
			try {
				result = dateFormatter.parse(string);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Get formatted time
	 * 
	 * @param time
	 *            time in milliseconds
	 * @param format
	 *            format
	 * @return the formatted time or null if format is null
	 */
	public static String getTime(long time, String format) {
		String formatedStrTime = null;
		if (format != null) {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(format, LOCALE);
			Date date = new Date(time);
			formatedStrTime = dateFormatter.format(date);
		}
		return formatedStrTime;
	}
}
