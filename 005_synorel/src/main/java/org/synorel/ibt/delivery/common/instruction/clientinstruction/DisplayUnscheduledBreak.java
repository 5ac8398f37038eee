/*
 * Carries client instruction type 1049, a DisplayMessage variant with the same message data, index
 * and text form. It changes only the type code and the log event codes, which become 31 and 32.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.MessageData;

public class DisplayUnscheduledBreak extends DisplayMessage {

	private static final long serialVersionUID = 3765729541782051232L;

	public DisplayUnscheduledBreak(MessageData messageData, int index) {
		super(messageData, index);
	}
	public DisplayUnscheduledBreak() {
	}
	public int getType() {
		return 1049;
	}
	/**
	 * Overrides the inherited message codes 3 and 4, so start and finish events for this
	 * instruction are logged separately from those of plain messages.
	 */
	public int getStartedInstructionLogEvent() {
	    return 31;
	}
	public int getFinishedInstructionLogEvent() {
	    return 32;
	}
	public String myToString() {
		return super.myToString();
	}
}
