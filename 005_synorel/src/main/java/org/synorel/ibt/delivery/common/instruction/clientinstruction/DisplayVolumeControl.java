/*
 * Carries client instruction type 1034, which has no fields; its text form is empty.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplayVolumeControl extends ClientInstructionBase {

	private static final long serialVersionUID = -4546627781534198728L;

	public DisplayVolumeControl() {
	}
	public int getType() {
		return 1034;
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		return xmlBuffer.toString();
	}
}
