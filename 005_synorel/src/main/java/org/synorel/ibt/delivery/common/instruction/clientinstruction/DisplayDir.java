package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.DirectionData;

/**
 * Instruction that shows directions. It is processed once and brackets its display with the
 * started and finished log events 5 and 6.
 */
public class DisplayDir extends Displayable implements Indexical, LogEventInstruction {

	private static final long serialVersionUID = 7682071962303586862L;
	private DirectionData directionData;
	private int index;
	private boolean scrollChecked;

	public DisplayDir(DirectionData directionData, int index) {
	    this.directionData = directionData;
	    this.index = index;
    // Set only by this constructor; an instance built with the no-argument constructor keeps the
    // inherited default.
    this.setToBeProcessedOnce(true);
	}
	
    public DisplayDir() {
    }

	public int getType() {
		return 1004;
	}
	public int getStartedInstructionLogEvent() {
	    return 5;
	}
	public int getFinishedInstructionLogEvent() {
	    return 6;
	}
	/**
	 * Throws NullPointerException when directionData is null, as it is after the no-argument
	 * constructor.
	 */
	public String getLogComponentID() {
	    return directionData.getComponentId();
	}
	public int getIndex() {
	    return index;
	}

	/**
	 * Getter for property directionData.
	 * @return Value of property directionData.
	 */
	public DirectionData getDirectionData() {
		return directionData;
	}
	
	/**
	 * Getter for property scrollChecked.
	 * 
	 * @return Value of property scrollChecked.
	 */
	public boolean isScrollChecked() {
		return this.scrollChecked;
	}

	/**
	 * Setter for property scrollChecked.
	 * 
	 * @param scrollChecked New value of property scrollChecked.
	 */
	public void setScrollChecked(boolean scrollChecked) {
		this.scrollChecked = scrollChecked;
	}
	
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		// Nested lines are re-indented by one tab so the nested dump sits under this field; trim
		// drops the trailing newline.
		xmlBuffer.append("\t").append("directionData = " + (directionData == null ? "null" : directionData.toString().replaceAll("\n", "\n\t").trim())).append("\n");
		xmlBuffer.append("\t").append("index = " + index).append("\n");
		xmlBuffer.append("\t").append("scrollChecked = " + scrollChecked).append("\n");
		xmlBuffer.append(super.myToString()).append("\n");
		return xmlBuffer.toString();
	}
	
	/** 
	 * Should this class be treated as a Log Event Instruction
	 * Implementation of LogEventInstruction interface
	 */
	public void setLogEventInstType() {this.setLogEventInst(true);}
}
