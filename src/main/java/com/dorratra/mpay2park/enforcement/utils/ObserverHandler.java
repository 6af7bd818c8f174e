package com.dorratra.mpay2park.enforcement.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. The Handler is created on the thread that first calls getInstance, and
 * that thread must have a Looper.
 */
public class ObserverHandler {
	private static ObserverHandler instance;
	private static List<Observer> observers;
	private static Handler handler;
	private static final int DEF_DELAY_UPDATE = 1000;
	private int delay = DEF_DELAY_UPDATE;

	public interface Observer {
		public void update(String value);
	}

	private ObserverHandler(){
		
	}
	
	public static synchronized ObserverHandler getInstance() {
		  if (instance == null) {
		    instance = new ObserverHandler();
		  }
		  if (observers == null) {
			  observers = new ArrayList<Observer>();
		  }
		  if (handler == null) {
			  handler = new Handler();
		  }
		  return instance;
	}	
	
	public void addObserver(Observer observer) {
		if (observers != null) {
			observers.add(observer);
		} 
	}

	public void removeObserver(Observer observer) {
		if (observers != null) {
			observers.remove(observer);		
		} 
	}

	public void deleteObservers() {
		if (observers != null) {
			observers.clear();			
		} 
		// Afterwards add, remove and notify do nothing until getInstance runs again.
		observers = null;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/**
	 * Each delivery is posted with the delay, plus 1 ms per observer before it, so they run in
	 * order. With 1000 and three observers the delays are 1000, 1001 and 1002 ms, on every call.
	 */
	public void notifyObservers(final String value) {
		if (observers != null && handler != null) {
			int delay = this.delay;
			for (final Observer observer: observers) {
				handler.postDelayed(new Runnable() {
			         @Override
			         public void run() {
			         	observer.update(value);
			         }
			    }, delay);	
				delay++;
			}
		} 
	}

	public void destroy() {
		deleteObservers();
		observers = null;
		// Deliveries still waiting go with the observers
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		instance = null;
	}
}
