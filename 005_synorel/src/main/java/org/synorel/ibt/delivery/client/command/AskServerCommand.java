/*
 * Command that hands the server instruction wrapped in an AskServer to the test state synchronizer
 * instead of acting on it locally, then moves the navigator on.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;

public class AskServerCommand extends ClientCommand{
	
	public AskServerCommand(final AskServer askServer){
		super(askServer);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast assumes the constructor received an AskServer.
		final AskServer askServer = (AskServer)getInstruction();
		AppCentral.getTestStateSynchronizer().addServerInstruction(askServer.getServerInstruction());
    }

}
