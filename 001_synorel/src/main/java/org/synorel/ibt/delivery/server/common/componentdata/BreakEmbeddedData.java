/*
 * Holds a break's duration, its time into the section and three flags: optional, stop clock and
 * charge overtime. The constructor fixes all of them, since the class has no setters, and sets the
 * component class name to the BreakEmbedded controller class.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class BreakEmbeddedData extends LeafCompDataBase {

	private static final long serialVersionUID = 9093116395005494652L;
	private int duration;
	private int timeIntoSection;
	private boolean optional;
	private boolean stopClock;
	private boolean chargeOvertime;

	public BreakEmbeddedData(int duration, int timeIntoSection, boolean optional, boolean stopClock,
			boolean chargeOvertime) {
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.BreakEmbedded");
		this.duration = duration;
		this.timeIntoSection = timeIntoSection;
		this.optional = optional;
		this.stopClock = stopClock;
		this.chargeOvertime = chargeOvertime;
	}

	public int getDuration() {
		return duration;
	}

	public int getTimeIntoSection() {
		return timeIntoSection;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isStopClock() {
		return stopClock;
	}

	public boolean isChargeOvertime() {
		return chargeOvertime;
	}

}
