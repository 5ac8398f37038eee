package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

/**
 * <B>Description:</B> SetAiResponseCommand represents command objects used to
 * handle communication of events from the front end client to the server.
 * <p>
 * <p>
 * </P>
 */
public class SetAiResponseCommand extends TestStateProcessCommand
{

	private static final long serialVersionUID = 7134326532385556578L;

	/**
	 * Class constructor.
	 * 
	 * @param instruction
	 *            SetAiResponse
	 * @param dbif
	 *            DataBundleIF
	 * @param tsp
	 *            TestStateProcess
	 */
	public SetAiResponseCommand(SetAiResponse instruction, DataBundleIF dbif,
			TestStateProcess tsp)
	{
		super(instruction, dbif, tsp);

	}

	@Override
	protected void commandSpecificExecute()
	{
		SetAiResponse aiResponse = (SetAiResponse) getInstruction();
		// The AI response is written to the test state first and then to the current session's
		// result data. Both must get the same value.
		getTestStateProcess().getTestState().setAiResponse(aiResponse.getAiResponse());

		// Save to session result data block
		SessionResultData srd = (SessionResultData) getTestStateProcess()
				.getCandidateManager().getProcessData().getCurrentSessionData()
				.getResultData();
		// The cast above requires the current session's result data to be a SessionResultData.
		srd.setAiResponse(aiResponse.getAiResponse());

	}
}
