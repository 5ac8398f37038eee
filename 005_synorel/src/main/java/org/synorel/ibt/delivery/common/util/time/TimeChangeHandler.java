package org.synorel.ibt.delivery.common.util.time;

/**
 * Interface definition implemented by classes that need to be notified
 * of time change detection.
 * @see TimeChangeDetector
 *
 */
public interface TimeChangeHandler {

	/**
	 * Called by the time change detector when a time change is detected.
	 * @param changeType The type of the time change detected.
	 * 
	 * @param message The message to send out.
	 */
	public void handleTimeChangeDetected(int changeType, String message);

	/**
	 * Called by the time change detector when a date change is detected.
	 * 
	 * @throws Exception if error in handling the notification
	 */
	public void handleDateChangeDetected() throws Exception;	
}
