package org.synorel.ibt.delivery.server.model.xmlwriter;

/**
 * Holds the aggregated elapsed time for a single ItemSet.
 *
 */
class ItemSetTimings {
	private String compId;
	private JPDDuration elapsedTime;

	/**
	 * Constructor for initializing the object with a calculated elapsed time.
	 *
	 * @param compId
	 *            - unique component identifier for which these times are
	 *            calculated.
	 * @param elapsedTime
	 *            - calculated elapsed time to set for the ItemSetTimings.
	 */
	public ItemSetTimings(String compId, JPDDuration elapsedTime) {
		this.compId = compId;
		// The duration is copied, so later add or subtract calls do not change the caller's
		// JPDDuration, and the reverse holds too.
		this.elapsedTime = new JPDDuration(elapsedTime);
	}

	/**
	 * Returns the component (unique component id) associated with this object.
	 *
	 * @return compId - Unique component id associated with this object.
	 */
	public String getComponentID() {
		return compId;
	}

	/**
	 * Returns the elapsed time for the item set so far.
	 *
	 * @return total elapsed time
	 */
	public JPDDuration getElapsedTime() {
		// This returns the live object, and changes made through it alter this set's total.
		return elapsedTime;
	}

	/**
	 * Adds the specified time to the existing elapsed time field.
	 * 
	 * @param durationTime
	 *            the duration value to add into the existing elapsed
	 *            time duration.
	 */
	public void addElapsedTime(JPDDuration durationTime) {
		this.elapsedTime.add(durationTime);
	}

	/**
	 * Subtracts the specified time from the existing elapsed time field.
	 * 
	 * @param durationTime
	 *            the duration value to subtract from the existing
	 *            elapsed time duration.
	 */
	public void subtractElapsedTime(JPDDuration durationTime) {
		// There is no lower bound, so the total can go negative if more is subtracted than was
		// added.
		this.elapsedTime.subtract(durationTime);
	}
}
