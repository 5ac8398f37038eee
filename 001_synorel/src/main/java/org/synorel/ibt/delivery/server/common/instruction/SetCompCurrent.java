/*
 * Server instruction of type 5005 that also carries an optional event action string, readable
 * through EventActionIF.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public class SetCompCurrent extends ServerInstructionBase2 implements EventActionIF
{
	private static final long serialVersionUID = -2606578799383333241L;
	/**
	 * Null until setEventAction runs, since no constructor sets it, and it is left out of the text
	 * form.
	 */
	private String eventAction;
	public int getType()
	{
		return 5005;
	}
	public String myServerInstructionToString()
	{
		return   "";
	}


	@Override
	public String getEventAction() {
		return eventAction;
	}
	
	public void setEventAction(String eventAction)
	{
	  this.eventAction = eventAction;	
	}

}
