/*
 * Carries client instruction type 1061, which has no fields; its text form is empty.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class ForceLRCFailover extends ClientInstructionBase {

	private static final long serialVersionUID = -7349895966742185383L;

	public ForceLRCFailover() {
	}
	public int getType() {
		return 1061;
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		return xmlBuffer.toString();
	}
}
