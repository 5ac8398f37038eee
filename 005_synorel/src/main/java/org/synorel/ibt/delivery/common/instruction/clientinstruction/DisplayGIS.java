/*
 * Carries client instruction type 1003, which shows a GISData component at a position index.
 * Through LogEventInstruction it reports start and finish log event codes 1 and 2, along with the
 * component id taken from the GIS data. The two-argument constructor marks the instruction to be
 * processed once.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.GISData;

public class DisplayGIS extends Displayable implements Indexical, LogEventInstruction {

	private static final long serialVersionUID = 7890252494896462911L;
	private GISData gisData;
	private int index;

	public DisplayGIS(GISData gisData, int index) {
		this.gisData = gisData;
		this.index = index;
	// Sets the once-only processing flag in the base class; the no-argument constructor does not
	// set it.
	this.setToBeProcessedOnce(true);
	}
	
    public DisplayGIS() {
    }

	public int getType() {
		return 1003;
	}
	public int getStartedInstructionLogEvent() {
	    return 1;
	}
	public int getFinishedInstructionLogEvent() {
	    return 2;
	}
	/**
	 * Needs gisData, which only the two-argument constructor sets; on the no-argument form this
	 * dereferences null.
	 */
	public String getLogComponentID() {
	    return gisData.getComponentId();
	}
	public int getIndex() {
		return index;
	}

	/**
	 * Getter for property gisData.
	 * @return Value of property gisData.
	 */
	public GISData getGisData() {
		return gisData;
	}
	
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		// Indents the nested data's own line breaks by one extra tab and trims edge whitespace, so
		// a multi-line block nests under "gisData = ".
		xmlBuffer.append("\t").append("gisData = " + (gisData == null ? "null" : gisData.toString().replaceAll("\n", "\n\t").trim())).append("\n");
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
