/*
 * Adds a major field response to both the test state and the current session's result data. Unlike
 * the AI and DI response commands, it calls add methods on both rather than setters.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetMajorFieldResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class SetMajorFieldResponseCommand extends TestStateProcessCommand 
{
	private static final long serialVersionUID = -6512954474719342024L;

	public SetMajorFieldResponseCommand(SetMajorFieldResponse instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetMajorFieldResponse inst = (SetMajorFieldResponse)getInstruction();
		getTestStateProcess().getTestState().addMajorResponse(inst.getMajorFieldResponse());
		// The result data is cast to SessionResultData and needs a current session, such as one
		// set by SessionStartCommand.
		SessionResultData sessionResult = (SessionResultData) getTestStateProcess()
				.getCandidateManager().getProcessData().getCurrentSessionData()
				.getResultData();
		sessionResult.addMajorFieldResponse(inst.getMajorFieldResponse());
	}
}
