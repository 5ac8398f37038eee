/*
 * Turns the AU parameter lists of a StartDeliveryStep instruction into AuParam objects and passes
 * them, with the step number, to the scoring session of the candidate manager, which must be a
 * CandidateManagerProcessMST, to start delivering that step, then logs memory use.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.StartDeliveryStep;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessMST;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.AuParam;

/**
 * Command object for StartDeliveryStep: starts delivering the test step in the scoring session
 */
public class StartDeliveryStepCommand extends TestStateProcessCommand {
	
	private static final long serialVersionUID = 1400740672755191798L;

	public StartDeliveryStepCommand(StartDeliveryStep inst, DataBundleIF dbif, TestStateProcess testStateProcess) {
		super(inst, dbif, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {
		StartDeliveryStep instruction = (StartDeliveryStep)this.getInstruction();
		ArrayList<AuParam> auParams = new ArrayList<AuParam>();
		AuParam auPrm;
		ArrayList<String> curAuParam;
		
		for (List<String> list : instruction.getAUParamList()) {
			// Each inner list must be an ArrayList with at least three entries: the first two are
			// passed as strings and the third is parsed as an int, so "7" becomes 7 and a
			// non-numeric value throws NumberFormatException.
			curAuParam = (ArrayList<String>) list;
			auPrm = new AuParam(curAuParam.get(0), curAuParam.get(1), Integer.parseInt(curAuParam.get(2)));
			auParams.add(auPrm);
		}
		
		 ((CandidateManagerProcessMST)getTestStateProcess().getCandidateManager())
			.getESKMScoreSession().startDeliveringTestStep(instruction.getStepNum(), auParams);
		 
		 ServerUtility.printMemoryInfo("SESSION MEMORY: after ds = " + instruction.getStepNum(), false);
	}

}
