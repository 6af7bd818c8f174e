/*
 * Rates internet reachability as GREEN, YELLOW or RED from the last five checks of a URL. Each
 * run() asks NetChecker about urlStr and records pass or fail in a queue that drops its oldest
 * entry beyond five. It then recomputes the status and notifies observers with SIGNAL_RELOAD. A
 * missing URL or context is recorded as a failure, with no notification. The status is RED until
 * checks have been recorded.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.EvictingQueue;
import com.dorratra.mpay2park.enforcement.utils.ObserverHandler;

import java.util.Iterator;

import org.json.JSONException;

import ua.at.tsvetkov.netchecker.NetChecker;
import ua.at.tsvetkov.netchecker.NetStatus;

public class InetConnectionIndicator extends Updater {

	public static final String SIGNAL_RELOAD = "CONNECTION_UPDATE";

	public static enum EConnectionStatus {
		GREEN(0), YELLOW(1), RED(2);

		private int code;

		private EConnectionStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Unknown codes map to RED, so getType(9) gives RED.
		 */
		public static EConnectionStatus getType(int _code) {
			EConnectionStatus result;
			switch (_code) {
			case 0:
				result = GREEN;
				break;
			case 1:
				result = YELLOW;
				break;
			case 2:
				result = RED;
				break;
			default:
				result = RED;
				break;
			}
			return result;
		}
	}

	private String urlStr;
	private Context context;
	private EConnectionStatus eConnectionStatus;
	private ObserverHandler observerHandler;

	private NetChecker netChecker;
	// If it updating succes times more then statistic capacity the we say green
	// kinectivity
	private static int STATISTIC_CAPACITY = 5;
	/**
	 * Number of failures at the end of the window, with no success after them, that makes the
	 * status RED.
	 */
	private static int RUNNING_FAIL = 3;
	private EvictingQueue<Boolean> statistic;

	public InetConnectionIndicator(Context context) {
		super(context);
		this.context = context;
		netChecker = new NetChecker();
		statistic = EvictingQueue.create(STATISTIC_CAPACITY);
		eConnectionStatus = EConnectionStatus.RED;
		if (observerHandler == null) {
			observerHandler = ObserverHandler.getInstance();
		}
	}

	public synchronized EConnectionStatus geteConnectionStatus() {
		return eConnectionStatus;
	}

	public int getTimeout() {
		int timeout = -1;
		if (netChecker != null) {
			// The timeout is static in NetChecker, so every instance shares it; -1 is returned
			// only after destroy() has cleared netChecker.
			timeout = NetChecker.getTimeout();
		}
		return timeout;
	}

	public void setTimeout(int timeout) {
		if (netChecker != null) {
			NetChecker.setTimeout(timeout);
		}
	}

	@Override
	protected void parseJson(String _result) throws JSONException {
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public void destroy() {
		urlStr = null;
		context = null;
		netChecker = null;
		if(statistic != null) {
			statistic.clear();
		}
		statistic = null;
		eConnectionStatus = null;
	}

	@Override
	public void run() {
		if (urlStr != null && urlStr.length() > 0) {
			if (context == null) {
				Log.e("MPay2ParkEnforcement", " Not init context ");
				setConnectionStatus(NetStatus.NOT_DEFINED_YET);
			} else {
				NetStatus netStatus = NetChecker.checkNet(context, urlStr);
				setConnectionStatus(netStatus);
				if (observerHandler != null) {
					observerHandler.notifyObservers(SIGNAL_RELOAD);
				}
			}
		} else {
			Log.e("MPay2ParkEnforcement", " Not init urlStr ");
			setConnectionStatus(NetStatus.NOT_DEFINED_YET);
		}
	}

	/**
	 * NOT_DEFINED_YET and every status other than NET_OK count as a failure.
	 */
	private void setConnectionStatus(NetStatus netStatus) {
		if (netStatus.compareTo(NetStatus.NET_OK) == 0) {
			statistic.add(true);
		} else {
			statistic.add(false);
		}

		int successCount = 0;
		int currentFail = 0;
		// runningFail counts every failure in the window, while currentFail counts only the
		// unbroken run since the last success.
		int runningFail = 0;
		boolean runningFlag = false;
		Boolean callStatus;
		for (Iterator<Boolean> iterator = statistic.iterator(); iterator
				.hasNext();) {
			callStatus = iterator.next();
			if(callStatus != null) {
				if (callStatus == true) {
					successCount++;
					currentFail = 0;
					runningFlag = false;
				} else {
					runningFail++;
					currentFail++;
					if(currentFail >= RUNNING_FAIL) {
						runningFlag = true;
					} else {
						runningFlag = false;
					}
				}
			}
		}
		// GREEN needs five successes, so the whole window must be passes, and one failure keeps
		// GREEN away until five more checks have evicted it. RED needs three or more failures at
		// the end, or five failures in all. For example, pass, fail, fail, fail gives RED, while
		// fail, fail, fail, pass gives YELLOW.
		if (successCount >= STATISTIC_CAPACITY) {
			eConnectionStatus = EConnectionStatus.GREEN;

		} else if (runningFlag || runningFail >= STATISTIC_CAPACITY) {
			eConnectionStatus = EConnectionStatus.RED;
		} else {
			eConnectionStatus = EConnectionStatus.YELLOW;
		}
	}
}
