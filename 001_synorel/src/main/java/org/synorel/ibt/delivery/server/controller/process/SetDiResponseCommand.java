/*
 * Stores the candidate's DI response both in the live test state and in the current session's
 * result data, which is cast to SessionResultData. It relies on a current session having been set
 * earlier, for example by SessionStartCommand.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class SetDiResponseCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -5446091444490706162L;

	public SetDiResponseCommand(SetDiResponse instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetDiResponse inst = (SetDiResponse)getInstruction();
		getTestStateProcess().getTestState().setDiResponse(inst.getDiResponse());
		// The same value is kept with the session's results, so it is saved per session as well.
		SessionResultData sessionResult = (SessionResultData) getTestStateProcess()
				.getCandidateManager().getProcessData().getCurrentSessionData().getResultData();
		sessionResult.setDiResponse(inst.getDiResponse());
	}
}
