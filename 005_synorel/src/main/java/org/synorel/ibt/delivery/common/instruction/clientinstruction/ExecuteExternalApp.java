/*
 * Carries client instruction type 1013, which holds a command string set once by the constructor
 * and read through getCommand.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class ExecuteExternalApp extends ClientInstructionBase {

	private static final long serialVersionUID = -5520774043299008400L;
	private String command;

	public ExecuteExternalApp(String command) {
	    this.command = command;
	}
	public ExecuteExternalApp() {
	}
	public int getType() {
		return 1013;
	}
	public String getCommand() {
		return command;
	}
	public String myToString() {
		StringBuffer xmlBuffer = new StringBuffer();
		// A null command prints as "command = null" through string concatenation.
		xmlBuffer.append("\t").append("command = " + command).append("\n");
		return xmlBuffer.toString();
	}
}
