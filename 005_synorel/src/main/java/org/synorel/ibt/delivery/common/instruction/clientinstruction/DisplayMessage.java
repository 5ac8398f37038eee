/*
 * Carries client instruction type 1005, which shows a MessageData component at a position index.
 * It reports log event codes 3 and 4 together with the message's component id.
 * DisplayUnscheduledBreak reuses this state and output and changes only the type and log codes.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.MessageData;

public class DisplayMessage extends Displayable implements Indexical, LogEventInstruction {

	private static final long serialVersionUID = 2009408654478606719L;
	private MessageData messageData;
	private int index;

/**
 * Unlike DisplayGIS, this constructor does not set the once-only processing flag.
 */
public DisplayMessage(MessageData messageData, int index) {
	this.messageData = messageData;
	this.index = index;
}

public DisplayMessage() {
}
public int getType() {
	return 1005;
}
public int getIndex() {
	return index;
}
public int getStartedInstructionLogEvent() {
    return 3;
}
public int getFinishedInstructionLogEvent() {
    return 4;
}
/**
 * Dereferences messageData, which is null after the no-argument constructor.
 */
public String getLogComponentID() {
    return messageData.getComponentId();
}

/**
 * Getter for property messageData.
 * @return Value of property messageData.
 */
public MessageData getMessageData() {
	return messageData;
}

public String myToString() {
	StringBuffer xmlBuffer = new StringBuffer();
	// Re-indents embedded line breaks of the message data by one tab so the nested text lines up
	// under its label.
	xmlBuffer.append("\t").append("messageData = " + (messageData == null ? "null" : messageData.toString().replaceAll("\n", "\n\t").trim())).append("\n");
	xmlBuffer.append("\t").append("index = " + index).append("\n");
	xmlBuffer.append(super.myToString()).append("\n");
	return xmlBuffer.toString();
}
/** 
 * Should this class be treated as a Log Event Instruction
 * Implementation of LogEventInstruction interface
 */
public void setLogEventInstType() {this.setLogEventInst(true);}
}
