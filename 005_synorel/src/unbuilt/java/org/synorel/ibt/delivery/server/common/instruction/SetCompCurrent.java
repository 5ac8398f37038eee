package org.synorel.ibt.delivery.server.common.instruction;

/**
 * This instruction tells the server that the component has ended.
 * It carries the EventAction the server uses to take its next step.
 */
public class SetCompCurrent extends ServerInstructionBase2 implements EventActionIF {

	private static final long serialVersionUID = -2606578799383333241L;
	/**
	 * Null until setEventAction is called; the constructor leaves it unset.
	 */
	private String eventAction;

	public SetCompCurrent() {
		super();
	}

	@Override
	public int getType() {
		// Fixed type code for the component-ended instruction.
		return(5005);
	}

	@Override
	public String myServerInstructionToString() {
		// The event action is left out of the string form.
		return("");
	}

	@Override
	public String getEventAction() {
		return eventAction;
	}

	/**
	 * Set eventAction
	 * @param eventAction
	 */
	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}
}
