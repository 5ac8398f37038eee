package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke removal of the section summary from the client.
 * 
 */
public class DismissSectionSummary extends Displayable {

	@Override
	public int getType() {
		// Type code for this instruction. The class adds no fields beyond Displayable.
		return 1075;
	}

	@Override
	public String myToString() {
		return "";
	}
}
