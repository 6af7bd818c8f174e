package com.dorratra.mpay2park.enforcement.webservice;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler class that runs the updaters periodically
 */
public class Scheduler {
	
	private ScheduledExecutorService schedule;

	private List<Updater> updaters;

	/**
	 * Set updaters for actualization information periodically
	 * @param _updaters the updaters to schedule
	 */
	public void setUpdaters(List<Updater> _updaters){
		// stop() clears the list previously passed in, so the caller's earlier list is emptied.
		stop();
		updaters = _updaters;
	}
	
	/**
	 * Create the new scheduler and start the actualization information
	 */
	public void start() {
		// Restarts from scratch. On one thread the updaters run one at a time, so a slow run
		// delays the others. Delays and periods are in seconds.
		pause();
		if(updaters != null && !updaters.isEmpty()){
			schedule = Executors.newSingleThreadScheduledExecutor();
			for(Updater updater : updaters)
				schedule.scheduleAtFixedRate(updater, updater.initialDelaySchedule, updater.periodSchedule, TimeUnit.SECONDS);

		}
	}
	

	/**
	 * Stop the scheduler
	 */
	public void pause(){
		if(schedule != null){
			// shutdown() lets a running task finish and cancels the pending periodic runs.
			schedule.shutdown();
			schedule = null;
		}
	}

	/**
	 * Stop the scheduler and removed updaters
	 */
	public void stop() {
		if(updaters != null){
			updaters.clear();
			updaters = null;
		}
		pause();
	}

}
