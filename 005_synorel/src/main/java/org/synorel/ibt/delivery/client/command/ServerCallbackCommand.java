/*
 * Hands the server instruction carried inside a ServerCallback to the test state synchronizer
 * through addServerInstruction, then moves on to and executes the next client instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;

public class ServerCallbackCommand extends ClientCommand {

	public ServerCallbackCommand(ServerCallback instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		ServerCallback scb = (ServerCallback) getInstruction();
		AppCentral.getTestStateSynchronizer().addServerInstruction(scb.getServerInstruction());
	}

}
