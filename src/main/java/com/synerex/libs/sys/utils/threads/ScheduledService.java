package com.synerex.libs.sys.utils.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The Class ScheduledService.
 */
public class ScheduledService {
	
	/**
	 * The Constant POOL_SIZE_DEF.
	 */
	public static final int POOL_SIZE_DEF = 2;
	
	/**
	 * The schedule.
	 */
	private static ScheduledExecutorService schedule;
	
	/**
	 * The thread factory.
	 */
	private static ScheduleThreadFactory  threadFactory;
	
	/**
	 * Gets the singltone.
	 *
	 * @param _cPoolSize the _c pool size
	 * @return the singltone
	 */
	public static ScheduledExecutorService getSingltone(int _cPoolSize){
		// Every call shuts down and drops the previous executor before a new one is made.
		destroy();
		// A size of zero or less leaves the schedule null and returns null.
		if (_cPoolSize > 0) {
			// The thread factory is made once and shared by every executor created later.
			if (threadFactory == null) {
				threadFactory = new ScheduleThreadFactory();
			}
			if (_cPoolSize == 1) {
				schedule = Executors.newSingleThreadScheduledExecutor(threadFactory);
			} else {
				schedule = Executors.newScheduledThreadPool(_cPoolSize, threadFactory);		
			}
		}
		return schedule;
	}

	/**
	 * Gets the singltone.
	 *
	 * @return the singltone
	 */
	public static ScheduledExecutorService getSingltone(){
		return getSingltone(POOL_SIZE_DEF);
	}
	
	/**
	 * Gets the schedule.
	 *
	 * @return the schedule
	 */
	public static ScheduledExecutorService getSchedule(){
		return schedule;
	}
	
	/**
	 * Shuts down the schedule if it exists.
	 */
	public static void shutdown() {
		if (schedule != null) {
			schedule.shutdown();
		}
	}
	
	/**
	 * Destroy.
	 */
	public static void destroy() {
		shutdown();
		// After this, getSchedule returns null until getSingltone is called again.
		schedule = null;
	}
}
