/*
 * Settings for a non-loadable component that uses the Gis controller class: dismiss type, time
 * limit, remaining time, float time and a dismiss button. getGISData builds the client-side
 * GISData from the id, dismiss type, time limit and button; remaining time and float time are not
 * passed on. Setting a button also sets its instruction to MoveToNextItem.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;

public class GisData extends LeafCompDataBase {
	private static final long serialVersionUID = 6057651727524232849L;

	private int timeLimit;
	private int dismissType;
	private long remainingTime;
	private ButtonAttributes dismissButton;
	
	private int floatTime; 

	public GisData() {
		super();
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Gis"); 
		super.setLoadable(false);
	}

	/**
	 * @return Returns the dismissType.
	 */
	public int getDismissType() {
		return dismissType;
	}

	/**
	 * @param dismissType
	 *            The dismiss type to set.
	 */
	public void setDismissType(int dismissType) {
		this.dismissType = dismissType;
	}

	/**
	 * @return Returns the timeLimit.
	 */
	public int getTimeLimit() {
		return timeLimit;
	}

	/**
	 * @param timeLimit
	 *                  The timeLimit to set.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public GISData getGISData() {
		GISData data = new GISData(super.getCompId());
		 
		data.setDismissType(dismissType);
		data.setTimeLimit(timeLimit);
		// A null button leaves the GISData button as constructed. A button set here is still
		// cleared by the dismiss-type check that follows.
		if(dismissButton!=null)
			data.setButton(dismissButton);
		
		// dismiss type 1: no dismiss button is shown
		if(dismissType==1)
			data.setButton(null);
		
		return data;
	}
	
	/**
	 * Only the setter below changes this value, and getGISData does not read it.
	 */
	public long getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	/**
	 * @return the dismissButton
	 */
	public ButtonAttributes getDismissButton() {
		return dismissButton;
	}

	/**
	 * @param dismissButton
	 *            the dismissButton to set
	 */
	public void setDismissButton(ButtonAttributes dismissButton) {
		// Changes the passed button in place; a null button skips the instruction step.
		this.dismissButton = dismissButton;
		if(this.dismissButton!=null)
			this.dismissButton.setInstruction(new MoveToNextItem());
	}

	public int getFloatTime() {
		return floatTime;
	}

	public void setFloatTime(int floatTime) {
		this.floatTime = floatTime;
	}
}
