/*
 * Records the candidate's AI response in two places: the live test state and the result data of
 * the current session. That result data is cast to SessionResultData, so a current session must
 * already be set, for example by SessionStartCommand.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class SetAiResponseCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 7134326532385556578L;

	public SetAiResponseCommand(SetAiResponse instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetAiResponse inst = (SetAiResponse)getInstruction();
		getTestStateProcess().getTestState().setAiResponse(inst.getAiResponse());
		// The same value is stored with the session's results, so it is kept per session and not
		// only in the test state.
		SessionResultData sessionResult = (SessionResultData) getTestStateProcess()
				.getCandidateManager().getProcessData().getCurrentSessionData()
				.getResultData();
		sessionResult.setAiResponse(inst.getAiResponse());
	}
}
