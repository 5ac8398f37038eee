package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.state.ClientTimerData;

/**
 * This instruction is used to save the remaining timer for the
 * running timer associated with timerId.
 */
public class SaveRemainingTime extends ServerInstructionBase2 {

	private static final long serialVersionUID = -4563746216256242709L;

	/**
	 * May be null; only toString guards against that.
	 */
	private ClientTimerData timerData;
	
	/**
	 * Save remaining time for running timer
	 * @param timerData
	 */
	public SaveRemainingTime(ClientTimerData timerData) {
		// Does not call super explicitly, which Java adds implicitly anyway.
		this.timerData = timerData;
	}

	@Override
	public int getType() {
		// Fixed type code for saving the remaining time.
		return(5002);
	}

	public ClientTimerData getTimerData() {
		return timerData;
	}

	public void setTimerData(ClientTimerData timerData) {
		this.timerData = timerData;
	}

	@Override
	public String myServerInstructionToString() {
		StringBuffer buff = new StringBuffer();
		// A null timer prints "null"; nested lines gain a tab for alignment.
		buff.append("\ttimerData= " + ((this.timerData == null) ? "null" : this.timerData.toString().replaceAll("\n", "\n\t").trim()) + "\n");
		return(buff.toString());
	}

}
