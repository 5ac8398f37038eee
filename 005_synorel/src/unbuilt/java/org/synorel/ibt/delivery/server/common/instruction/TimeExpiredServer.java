package org.synorel.ibt.delivery.server.common.instruction;

import org.synorel.ibt.delivery.common.state.ClientTimerData;

/**
 * 
 * This instruction tells the server that a timer has ended.
 */
public class TimeExpiredServer extends ServerInstructionBase2 {

	private static final long serialVersionUID = -1315509145436946584L;

	/**
	 * getTimerId and getTimerType dereference this without a null check, unlike toString.
	 */
	private ClientTimerData timerData;
	
	/**
	 * Timer end server loop with the finished timer
	 * @param timerData
	 */
	public TimeExpiredServer(ClientTimerData timerData) {
		this.timerData = timerData;
	}

	@Override
	public int getType() {
		// Fixed type code for timer expiry.
		return(5001);
	}

	/**
	 * Get timerData
	 * @return ClientTimerData
	 */
	public ClientTimerData getTimerData() {
		return timerData;
	}

	/**
	 * Set timerData
	 * @param timerData
	 */
	public void setTimerData(ClientTimerData timerData) {
		this.timerData = timerData;
	}
	
	/**
	 * Get timerId
	 * @return String
	 */
	public String getTimerId() {
		// Throws NullPointerException when timerData is null.
		return(this.timerData.getTimerId());
	}

	/**
	 * Get type of timer
	 * @return int
	 * @see org.synorel.ibt.delivery.common.state.ClientTimerData#getType
	 */
	public int getTimerType() {
		// Returns the timer's own type code, not this instruction's getType value.
		return(this.timerData.getType());
	}

	@Override
	public String myServerInstructionToString() {
		StringBuffer buff = new StringBuffer();
		// A null timer prints "null" here, even though the delegating getters would fail.
		buff.append("\ttimerData= " + ((this.timerData == null) ? "null" : this.timerData.toString().replaceAll("\n", "\n\t").trim()) + "\n");
		return(buff.toString());
	}

}
