/*
 * Forwards a client admin alert instruction, as received, to the candidate manager's alert
 * process. During a review launch the instruction is dropped and nothing else happens.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientAdminAlertCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -3697771998609928975L;

	public ClientAdminAlertCommand(final ClientAdminAlert instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

		if(!getTestStateProcess().getCandidateManager().getProcessData().getIbtParam().isReviewLaunch()){
			getTestStateProcess().getCandidateManager().getAlertProcess().processAdminAlert(getInstruction());
		}

	}
}
