/*
 * Builds a GET or POST request, runs it with HttpURLConnection in execute, and passes the text of
 * a 200 answer, or an error message, to deliver. deliver calls the delegate either directly or
 * through a main-thread Handler. isBusy is set for the whole request, and destroy drops any answer
 * not yet delivered.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends GET and POST requests to the Web Service and hands the answer to the delegate.
 * Built with (context) it answers on the calling thread; built with (context, true) the request
 * runs on its own thread and the delegate is called on the main thread.
 */
public class RequestSender {

	public final static String ERROR_NO_INTRENET = "No internet connection";

	public final static String TIMEOUT_ERROR = "The server is not responding";

	/**
	 * In milliseconds. It is used as both the connect timeout and the read timeout.
	 */
	private final static int TIMEOUT = 30000;

	public interface Delegate {
		void requestSenderResult(String result);
		void requestSenderError(String error);
	}

	private Handler handler;
	private String url;
	private Delegate delegate;
	private boolean entityInBodyHttpPost;
	/**
	 * Volatile because, in async mode, it is written on the request thread and read elsewhere.
	 */
	private volatile boolean isBusy;

	public RequestSender(Context _context) {
		this(_context, false);
	}

	public RequestSender(Context _context, boolean async) {
		if (async) {
			// Only async senders have a handler, and its presence is what send and deliver test to
			// choose between threaded and direct work.
			handler = new Handler(Looper.getMainLooper());
		}
	}

	public void setUrl(String _url) {
		url = _url;
	}

	public void setDelegate(Delegate _delegate) {
		delegate = _delegate;
	}

	/**
	 * With true a POST sends the value of its single pair as the raw XML body
	 */
	public void setEntityInBodyHttpPost(boolean _entityInBodyHttpPost) {
		entityInBodyHttpPost = _entityInBodyHttpPost;
	}

	public boolean isBusy() {
		return isBusy;
	}

	/**
	 * @param query the request parameters, joined by '&'
	 */
	public void sendGetRequest(String query) {
		// Only spaces are escaped. Other characters in the query are sent as given.
		send(url + "?" + query.replace(" ", "%20"), null, null);
	}

	public void sendPostRequest(List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		String contentType = "text/xml; charset=utf-8";
		if (entityInBodyHttpPost && params != null && !params.isEmpty()) {
			// Raw mode sends only the first pair's value. Any other pairs are ignored.
			body.append(params.get(0).getValue());
		} else if (params != null) {
			// Form mode URL-encodes names and values in UTF-8 and sends null values as empty
			// strings. For example, a=1 and b=x y become "a=1&b=x+y".
			contentType = "application/x-www-form-urlencoded";
			try {
				for (NameValuePair pair : params) {
					body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append("=").append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// A null params list still posts an empty body, labelled text/xml.
		send(url, body.toString(), contentType);
	}

	private void send(final String requestUrl, final String body, final String contentType) {
		isBusy = true;
		if (handler == null) {
			// Without a handler, the request blocks the calling thread, and the delegate is called
			// before send returns.
			execute(requestUrl, body, contentType);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					execute(requestUrl, body, contentType);
				}
			}).start();
		}
	}

	private void execute(String requestUrl, String body, String contentType) {
		String result = null;
		String error = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A non-null body is what makes the request a POST. GET requests pass null.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The loop stops when read returns -1 at the end of the stream.
				for (int read; (read = in.read(buffer)) > 0;) {
					answer.write(buffer, 0, read);
				}
				in.close();
				result = answer.toString("UTF-8");
			} else {
				// For example, a 404 answer gives "Server error: HTTP 404", with no body read.
				error = "Server error: HTTP " + code;
			}
			connection.disconnect();
		} catch (SocketTimeoutException e) {
			error = TIMEOUT_ERROR;
		} catch (IOException e) {
			Log.e("MPay2ParkEnforcement", getClass().getName() + " -> " + e.toString());
			error = ERROR_NO_INTRENET;
		}
		// Cleared before delivery, so a delegate may start a new request from inside its callback.
		isBusy = false;
		deliver(result, error);
	}

	private void deliver(final String result, final String error) {
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				// The delegate is read when the delivery runs, so a destroy that happens before a
				// posted delivery drops that answer.
				Delegate current = delegate;
				if (current == null) {
					return;
				}
				if (error == null) {
					current.requestSenderResult(result);
				} else {
					current.requestSenderError(error);
				}
			}
		};
		if (handler == null) {
			delivery.run();
		} else {
			handler.post(delivery);
		}
	}

	public void destroy() {
		delegate = null;
	}
}
