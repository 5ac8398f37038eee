package org.synorel.ibt.delivery.server.utility;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one Runnable at a fixed rate on a single-thread scheduler. One instance handles one task at
 * a time.
 */
public class SchedulerService  {
	
	private static final Logger LOG = LoggerFactory.getLogger(SchedulerService.class);
	public static final int THREAD_POOL_SIZE = 1;
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(THREAD_POOL_SIZE);
	private ScheduledFuture<?> taskHandle=null;
	private Runnable taskMethod = null;
	private String taskName="";
	
	public static final String TASK_NAME_HEALTH_CHECK_TASK ="health-check-task";
	public static final String TASK_NAME_CONFIG_LOAD_TASK ="config-load-task";
	
	 //delay and interval in milliseconds
	private long initialDelay = 0;
	private long intervalMillis  = 0;
	private boolean rescheduleEverytime = false;

	
	public SchedulerService(String taskName, Runnable taskMethod, long initialDelay,long intervalMillis) {
		
		this.taskName = taskName;
		this.taskMethod = taskMethod;		
		this.initialDelay = initialDelay;
		this.intervalMillis = intervalMillis;		 
	}
	
	/**
	 * invoke this to start the task at a fixed rate
	 * @return the handle of the scheduled task
	 */
	public synchronized ScheduledFuture<?>  scheduleTask(){	
		
		// Each call creates a new schedule, so callers cancel the previous handle first, as
		// updateSchedule does. intervalMillis must be positive. If the task throws, its later runs
		// stop. A run longer than the interval delays the next one instead of overlapping it.
		taskHandle = scheduler.scheduleAtFixedRate
				(taskMethod, initialDelay,intervalMillis, TimeUnit.MILLISECONDS);		
		
		LOG.info("Task "+taskName+" scheduled with interval={}, initial-delay={} ...",intervalMillis,initialDelay);
		
		return taskHandle;
	}
	
	/**
	 * invoke this to cancel the task, no impact if task already cancelled
	 */
	public synchronized void cancelTask() {		
		
		if (taskHandle!= null) 
		{
			// Passing false lets a run in progress finish. The loop waits up to three seconds in
			// total.
			taskHandle.cancel(false);
			int retrys=0;
			while (!taskHandle.isCancelled() && retrys<3) {
				
				try {Thread.sleep(1000);} catch(Exception ex) {}
				retrys++;
				LOG.info("Task "+taskName+" failed and retrying, attempt={}",retrys);
			}
			
			if (taskHandle.isCancelled()) {
				LOG.info("Task "+taskName+" cancelled after {} attempts ....",retrys);
			}
			else {
				LOG.info("Task "+taskName+" NOT cancelled after {} attempts ....",retrys);
			}
			taskHandle=null;
		}
		
	}
	
	/**
	 * if task scheduled set to different value, cancel and restart task
	 * if new value are same as old value, continue to use old task
	 * @param delay
	 * @param interval
	 */
	public synchronized void updateSchedule(long delay, long interval) {
		
		// Changed values restart the task, so the new initial delay applies again.
		if (interval != intervalMillis || delay != initialDelay)
		{	
			LOG.info("Task "+taskName+ " updated");
			intervalMillis = interval;
			initialDelay = delay;
			cancelTask();			
			scheduleTask();
		}
		else if (rescheduleEverytime) {
			
			cancelTask();			
			scheduleTask();				
		}
	}
	
	public synchronized void shutdown(){
		
		// Running executions are not interrupted, and the scheduler cannot be restarted
		// afterwards.
		scheduler.shutdown();
	}
}
