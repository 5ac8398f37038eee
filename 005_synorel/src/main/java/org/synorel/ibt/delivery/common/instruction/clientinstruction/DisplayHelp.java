/*
 * Carries client instruction type 1035, which has no fields of its own. It reports log event codes
 * 7 and 8 with an empty component id.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplayHelp extends Displayable implements LogEventInstruction {

	private static final long serialVersionUID = 1735253840302866253L;

	public DisplayHelp() {
	}
	public int getType() {
		return 1035;
	}
	public int getStartedInstructionLogEvent() {
	    return 7;
	}
	public int getFinishedInstructionLogEvent() {
	    return 8;
	}
	/**
	 * Returns an empty string because this instruction is not tied to a component.
	 */
	public String getLogComponentID() {
	    return "";
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(super.myToString()).append("\n");
		return xmlBuffer.toString();
	}
	/** 
	 * Should this class be treated as a Log Event Instruction
	 * Implementation of LogEventInstruction interface
	 */
	public void setLogEventInstType() {this.setLogEventInst(true);}
}
