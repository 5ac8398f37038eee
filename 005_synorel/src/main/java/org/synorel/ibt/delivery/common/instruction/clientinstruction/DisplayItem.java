/*
 * Carries client instruction type 1002, which names one component by id and gives its position
 * index. myToString adds the Displayable base fields after its own.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplayItem extends Displayable implements Indexical {

	private static final long serialVersionUID = 3138022913086527379L;
	private String componentID;
	private int index;

	public DisplayItem(String componentID, int index) {
	    this.componentID = componentID;
	    this.index = index;
	}
	public DisplayItem() {
	}
	public int getType() {
		return 1002;
	}
	public String getComponentID() {
		return componentID;
	}
	public int getIndex() {
	    return index;
	}
	
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("\t").append("componentID = " + componentID).append("\n");
		xmlBuffer.append("\t").append("index = " + index).append("\n");
		// Appends the base display state after this class's fields, followed by a newline, since
		// the base output does not end in one.
		xmlBuffer.append(super.myToString()).append("\n");
		return xmlBuffer.toString();
	}
}
