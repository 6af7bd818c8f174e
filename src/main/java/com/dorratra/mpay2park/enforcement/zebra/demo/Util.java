/*
 * getJSON() performs a blocking HTTP GET with a Basic authorization header through the Apache
 * HttpClient. It reads the whole body and parses it as a JSONObject. It returns null for a non-200
 * status, a protocol or I/O failure, or a body that is not a JSON object; these cases are only
 * logged. convertUTCtoLocalTime() reads a 12-hour date-time text as UTC and writes it back in the
 * same pattern in the device's default zone. For example, with a UTC+2 default zone, 03:00PM
 * becomes 05:00PM.
 */
package com.dorratra.mpay2park.enforcement.zebra.demo;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static final String TAG = "MPay2ParkEnforcement";

	public static JSONObject getJSON(String url, String username,
			String password) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		// The header is built from the credentials with UTF-8 encoding. The false argument marks
		// it as an origin-server header, not a proxy one.
		Header basicHeader = BasicScheme
				.authenticate(new UsernamePasswordCredentials(username,
						password), "UTF-8", false);
		httpGet.addHeader(basicHeader);
		JSONObject json = null;

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine() strips line endings, so a multi-line body is joined without newlines
				// before parsing.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.d(TAG, "JSON: " + builder.toString());
				// A body that is a JSON array, or that is not JSON at all, throws JSONException
				// here, and the method then returns null.
				json = new JSONObject(builder.toString());
			} else {
				Log.e(TAG, "Server error, Util.getJSON(), "
						+ statusLine.getStatusCode() + " "
						+ statusLine.getReasonPhrase() + ", " + url);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Server error.", e);

		} catch (IOException e) {
			Log.e(TAG, "Server error.", e);

		} catch (JSONException e) {
			Log.e(TAG, "JSON exception:", e);

		} finally {
			// Each call has its own client; shutting it down releases the connection and stream
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertUTCtoLocalTime(String p_UTCDateTime)
			throws Exception {

		// hh is the 12-hour clock and a the AM/PM marker. A text that does not match throws
		// ParseException, which propagates to the caller.
		SimpleDateFormat lv_parser = new SimpleDateFormat("MM/dd/yyyy hh:mma");
		lv_parser.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date lv_localDate = lv_parser.parse(p_UTCDateTime);

		// No zone is set on this formatter, so it uses the device default, which turns the parsed
		// UTC instant into local time.
		SimpleDateFormat lv_out = new SimpleDateFormat("MM/dd/yyyy hh:mma");

		return lv_out.format(lv_localDate);
	}

}
