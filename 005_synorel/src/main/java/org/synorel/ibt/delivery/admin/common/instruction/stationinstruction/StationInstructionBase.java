/*
 * Gives every station instruction the same string form: the runtime class name, then whatever the
 * subclass returns from myStationInstructionToString.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import org.synorel.ibt.delivery.common.instruction.InstructionBase;

public abstract class StationInstructionBase extends InstructionBase implements
		StationInstruction {
	public StationInstructionBase() {
		super();
	}

	public abstract String myStationInstructionToString();

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t" + "class = " + this.getClass().getName() + "\n");
		// The subclass text always follows the class-name line, with a newline appended after it.
		sb.append(myStationInstructionToString() + "\n");
		return sb.toString();
	}
}
