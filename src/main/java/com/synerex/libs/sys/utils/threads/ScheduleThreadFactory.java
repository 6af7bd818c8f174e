package com.synerex.libs.sys.utils.threads;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the daemon threads of the {@link ScheduledService} executors.
 */
public class ScheduleThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable _runnable) {
		Thread thread = new Thread(_runnable, "ScheduledService");
		thread.setDaemon(true);
		return thread;
	}
}
