/*
 * Tells the client cache that the section numbered in the SectionStart instruction is beginning,
 * pairing with SectionEndCommand for the same number, then moves on to and executes the next
 * instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionStart;

public class SectionStartCommand extends ClientCommand {

	public SectionStartCommand(SectionStart instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		AppCentral.getClientCache().notifySectionStart(((SectionStart)getInstruction()).getSectionNumber());
	}

}
