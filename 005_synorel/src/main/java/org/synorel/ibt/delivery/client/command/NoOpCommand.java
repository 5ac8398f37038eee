/*
 * Runs an instruction that changes no state: it only logs, at warn level with the instruction's
 * quote when one is set, then hands control to the next instruction through doFinalMove.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoOpCommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(NoOpCommand.class);
	
	public NoOpCommand(NoOp instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		if (((NoOp)getInstruction()).getQuote() == null) {
			logger.debug("Executing NoOp");	
		} else {
			logger.warn("Executing NoOp.  " + ((NoOp)getInstruction()).getQuote());
		}
	}

}
