/*
 * Carries client instruction type 1036, which has no fields; its text form is only the Displayable
 * base state.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplayReference extends Displayable {

	private static final long serialVersionUID = -8738608890193851003L;

	public DisplayReference() {
	}
	public int getType() {
		return 1036;
	}

	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(super.myToString()).append("\n");
		return xmlBuffer.toString();
	}
}
