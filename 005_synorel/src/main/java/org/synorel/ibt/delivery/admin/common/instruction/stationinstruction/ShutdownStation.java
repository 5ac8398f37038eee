/*
 * Holds a request for a station to shut down: the message to show, whether to ask for confirmation
 * first, and an optional AWT component. The two-argument constructor leaves the component null, so
 * a caller that needs one must supply it through setParentComponent. Only the message and the
 * confirmation flag appear in the string form.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.awt.Component;
import java.io.Serializable;

/**
 * In which the admin CP instructs the AWB shutdown.
 */

public class ShutdownStation extends StationInstructionBase implements
		Serializable {
	private String shutdownMessage;
	private boolean promptForConfirmation;
	/**
	 * Stays null unless the three-argument constructor or setParentComponent supplies it.
	 */
	private Component parentComponent;

	public ShutdownStation(String msg, boolean promptForConfirmation) {
		this.shutdownMessage = msg;
		this.promptForConfirmation = promptForConfirmation;
	}

	public ShutdownStation(String msg, boolean promptForConfirmation,
			Component parentComponent) {
		this.shutdownMessage = msg;
		this.promptForConfirmation = promptForConfirmation;
		this.parentComponent = parentComponent;
	}

	public String getShutdownMessage() {
		return shutdownMessage;
	}

	public boolean isPromptForConfirmation() {
		return promptForConfirmation;
	}

	@Override
	public int getType() {
		return 8004;
	}

	/**
	 * @return the parentComponent
	 */
	public Component getParentComponent() {
		return parentComponent;
	}

	/**
	 * @param parentComponent
	 *            the parentComponent to set
	 */
	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * Leaves out parentComponent, so the text is the same whatever component is attached.
	 */
	public String myStationInstructionToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\tshutdownMessage = ").append(shutdownMessage).append("\n");
		buf.append("\tpromptForConfirmation = ").append(promptForConfirmation)
				.append("\n");
		return buf.toString();
	}

}
