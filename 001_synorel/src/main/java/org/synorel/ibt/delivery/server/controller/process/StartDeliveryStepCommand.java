/*
 * Starts a delivery step in the MST scoring session. Each AU parameter row of the instruction
 * becomes an AuParam. The candidate manager, cast to CandidateManagerProcessMST, supplies the
 * score session for the instruction's test set ID, and that session is told to start the given
 * step number with the AuParam list. Memory use is logged afterwards.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.StartDeliveryStep;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.AuParam;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartDeliveryStepCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 1400740672755191798L;
	
	private final static Logger Log = LoggerFactory.getLogger(StartDeliveryStepCommand.class);
		
	public StartDeliveryStepCommand(StartDeliveryStep instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		StartDeliveryStep dsInst = (StartDeliveryStep)getInstruction();
		
		ArrayList<AuParam> auScore = new ArrayList<AuParam>();
		// Each row needs at least three strings, the third an integer written as text. For
		// example, [a, b, 7] gives AuParam(a, b, 7). A shorter row or a non-numeric third value
		// throws.
		for (ArrayList<String> data : dsInst.getAUParamList()) {
			Log.info("AUParam = {}", data);
			AuParam auParam = new AuParam(data.get(0), data.get(1),
					Integer.parseInt(data.get(2)));
			auScore.add(auParam);
		}
		
		// The cast requires an MST candidate manager; any other manager type fails here.
		CandidateManagerProcessMST cm =
			(CandidateManagerProcessMST)getTestStateProcess().getCandidateManager();
		String testSetId = dsInst.getTestSetId();
		MSTScoreSession scoreSession = cm.getESKMScoreSession(testSetId);
		
		// The log shows "null" when no score session exists for the test set ID.
		Log.info("TSS = {}, ds = {}, MSTScoreSession info = {}",
				new Object[]{testSetId, dsInst.getStepNum(),
					scoreSession == null ? "null" : scoreSession.getTestInfo()});
		scoreSession.startDeliveringTestStep(dsInst.getStepNum(), auScore);
		ServerUtility.printMemoryInfo("SESSION MEMORY: after ds = " +
				dsInst.getStepNum(), false);
	}
}
