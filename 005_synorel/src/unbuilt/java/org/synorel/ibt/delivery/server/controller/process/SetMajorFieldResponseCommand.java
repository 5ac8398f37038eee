/*
 * Handles a SetMajorFieldResponse instruction by recording the major field response it carries in
 * two places: the test state held by the TestStateProcess and the result data of the candidate's
 * current session.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetMajorFieldResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class SetMajorFieldResponseCommand extends TestStateProcessCommand {

	private static final long serialVersionUID = -6512954474719342024L;

	public SetMajorFieldResponseCommand(SetMajorFieldResponse inst, DataBundleIF dbif, TestStateProcess testStateProcess) {
		super(inst, dbif, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {
		SetMajorFieldResponse sVic = (SetMajorFieldResponse) getInstruction();		
        // The same response object goes to both stores; the cast below assumes the current
        // session's result data is a SessionResultData and throws ClassCastException otherwise.
        getTestStateProcess().getTestState().addMajorResponse(sVic.getMajorFieldResponse());
        
        //storing the MajorFieldResponse in the result data of the current session
        ((SessionResultData) getTestStateProcess().getCandidateManager().getProcessData().getCurrentSessionData().getResultData())
					.addMajorFieldResponse(sVic.getMajorFieldResponse());
	}
}
