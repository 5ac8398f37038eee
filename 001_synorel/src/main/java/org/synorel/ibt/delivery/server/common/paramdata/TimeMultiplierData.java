package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * This is the timer extra grace period for some special needs
 *
 */
public class TimeMultiplierData implements Serializable{
	/**
	 * All multipliers start at 1.0, which leaves timer durations unchanged until a setter is
	 * called.
	 */
	private static final long serialVersionUID = -559653405684927098L;

	public final static double DEFAULT_MULTIPLIER = 1.0;

	private double gisMultiplier = DEFAULT_MULTIPLIER;
	private double breakMultiplier = DEFAULT_MULTIPLIER;
	private double directionMultiplier = DEFAULT_MULTIPLIER;
	private double sectionMultiplier = DEFAULT_MULTIPLIER;
	private double itemMultiplier = DEFAULT_MULTIPLIER;

	/**
	 * Get gisMultiplier.
	 * @return gisMultiplier
	 */
	public double getGisMultiplier() {
		return gisMultiplier;
	}

	/**
	 * Set gisMultiplier.
	 * @param gisMultiplier to set
	 */
	public void setGisMultiplier(double gisMultiplier) {
		this.gisMultiplier = gisMultiplier;
	}

	/**
	 * Get breakMultiplier.
	 * @return breakMultiplier
	 */
	public double getBreakMultiplier() {
		return breakMultiplier;
	}

	/**
	 * Set breakMultiplier.
	 * @param breakMultiplier to set
	 */
	public void setBreakMultiplier(double breakMultiplier) {
		this.breakMultiplier = breakMultiplier;
	}

	public double getSectionMultiplier() {
		return sectionMultiplier;
	}

	/**
	 * Set sectionMultiplier and apply the same value to the direction, item and gis multipliers
	 */
	public void setSectionMultiplier(double sectionMultiplier) {
		// The section value is copied to the direction, item and gis multipliers, so any
		// individual setter has to be called after this one, or its value is overwritten. The
		// break multiplier is not affected.
		this.sectionMultiplier = sectionMultiplier;

		// update all three
		this.directionMultiplier = sectionMultiplier;
		this.itemMultiplier = sectionMultiplier;
		this.gisMultiplier = sectionMultiplier;
	}

	public double getDirectionMultiplier() {
		return directionMultiplier;
	}

	/**
	 * Set directionMultiplier
	 * N.B. this value will override value from sectionMultiplier
	 */
	public void setDirectionMultiplier(double directionMultiplier) {
		this.directionMultiplier = directionMultiplier;
	}

	public double getItemMultiplier() {
		return itemMultiplier;
	}

	/**
	 * Set itemMultiplier
	 * N.B. this value will override value from sectionMultiplier
	 */
	public void setItemMultiplier(double itemMultiplier) {
		this.itemMultiplier = itemMultiplier;
	}
}
