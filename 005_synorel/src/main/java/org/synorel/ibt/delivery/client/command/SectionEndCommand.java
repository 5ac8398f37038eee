/*
 * Tells the client cache that the section numbered in the SectionEnd instruction has finished,
 * then moves on to and executes the next instruction; exceptions from the cache propagate to the
 * caller.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionEnd;

public class SectionEndCommand extends ClientCommand {

	public SectionEndCommand(SectionEnd instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		AppCentral.getClientCache().notifySectionEnd(((SectionEnd)getInstruction()).getSectionNumber());
	}

}
