/*
 * Server-side settings for a direction component. The constructor marks it non-loadable, sets the
 * Direction controller class and stores the given id. Timing and dismiss settings sit in plain
 * fields, and getDirectionData turns them into the client-side DirectionData of the common
 * package. Only the auto-dismiss flag, direction type and dismiss button reach that client object.
 * Time limit is used only to override auto-dismiss, and float time, early exit and
 * show-dismiss-button are not passed on.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;

public class DirectionData extends LeafCompDataBase {
	private int timeLimit;
	private int floatTime;
	private boolean isAutoDismiss;
	private boolean isEarlyExit;
	private boolean isShowDismissButton; 

	private String directionType;
	private ButtonAttributes dismissButton;

	/**
	 * Creates a non-loadable direction component.
	 * 
	 * @param dirId
	 * @param directionType
	 */
	public DirectionData(String dirId, String directionType) {
		super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Direction"); 
		// Non-loadable, unlike the CompDataBase default of true.
		super.setLoadable(false);
		super.setCompId(dirId);
		this.directionType = directionType;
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

	public int getFloatTime() {
		return floatTime;
	}

	public void setFloatTime(int floatTime) {
		this.floatTime = floatTime;
	}

	/**
	 * @return True if it auto dismisses
	 */
	public boolean isAutoDismiss() {
		return this.isAutoDismiss;
	}

	/**
	 * @param isAutoDismiss
	 *                  set auto dismiss 
	 */
	public void setAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	/**
	 * @return True if it can be dismissed early
	 */
	public boolean isEarlyExit(){
		return isEarlyExit;
	}

	public void setEarlyExit(boolean isEarlyExit) {
		this.isEarlyExit = isEarlyExit;
	}

	public boolean isShowDismissButton() {
		return isShowDismissButton;
	}

	public void setShowDismissButton(boolean isShowDismissButton) {
		this.isShowDismissButton = isShowDismissButton;
	}

	public String getDirectionType() {
		return directionType;
	}

	/**
	 * @param directionType
	 *            the directionType to set
	 */
	public void setDirectionType(String directionType) {
		this.directionType = directionType;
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
		// The button passed in is changed in place: its instruction is set to a new
		// MoveToNextItem, which the caller's reference sees as well. A null is stored without that
		// step.
		this.dismissButton = dismissButton;
		if(this.dismissButton!=null)
			this.dismissButton.setInstruction(new MoveToNextItem());
	}

	public org.synorel.ibt.delivery.common.componentdata.DirectionData getDirectionData(){
		// Both classes have the simple name DirectionData, so the client type must be written with
		// its fully qualified name.
		org.synorel.ibt.delivery.common.componentdata.DirectionData dirData = 
				new org.synorel.ibt.delivery.common.componentdata.DirectionData(super.getCompId());
		dirData.setAutoDismiss(isAutoDismiss);

		// Any positive time limit forces auto-dismiss off. With isAutoDismiss true, timeLimit 30
		// sends false, while timeLimit 0 sends true.
		if(this.timeLimit>0)
			dirData.setAutoDismiss(false);

		dirData.setDirectionType(this.directionType);
		dirData.setButtonAttributes(dismissButton);
		return dirData;
	}
}
