/*
 * Forwards a client status alert to the candidate manager's alert process, skipping it entirely
 * during a review launch. A wrong-candidate or quit-by-admin alert first turns off the interrupted
 * event flag, so the flag is already false when the alert process runs.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientStatusAlertCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -4576115154779649629L;

	public ClientStatusAlertCommand(final ClientStatusAlert instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {
		// Wrong candidate and quit by admin alerts must not send the interrupted event.
		if(!getTestStateProcess().getCandidateManager().getProcessData().getIbtParam().isReviewLaunch()){
			final ClientStatusAlert statusInst = (ClientStatusAlert)getInstruction();
			if((statusInst.getStatusAlert()).equals(StatusAlert.WRONG_CANDIDATE) || (statusInst.getStatusAlert()).equals(StatusAlert.TEST_QUIT_BY_ADMIN)){
				getTestStateProcess().getCandidateManager().setSendISERInterruptedEvent(false);
			}
			// Every other status alert reaches the alert process with the flag left as it was.
			getTestStateProcess().getCandidateManager().getAlertProcess().processStatusAlert(statusInst);
		}
	}
}
