/*
 * Reports that admin override was entered by adding a LogEvent labelled "Admin Override" to the
 * test state synchronizer as a server instruction.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;

public class AdminOverrideStartedCommand extends ViewEventCommand {

	@Override
	protected void commandSpecificExecute() throws Exception {
		
		// Record admin override entered event
		AppCentral.getTestStateSynchronizer().addServerInstruction(new LogEvent(27,
                "Admin Override"));
	}

}
