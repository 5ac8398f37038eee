/*
 * Leaf delivery for the score-report step, working on the result data of the package's first
 * session. Type 2002 adds ItemTokenOverride instructions to the bundle. With program system code
 * TEX this is one "score_report" token holding a report from ScoreReportFactory; otherwise it is
 * one token per test score. A "Report Scores" action sets the score-report cancel code to 1,
 * "Cancel Scores" sets it to 0, and type 5001 sets it to 1. Each of these calls syncScoreFields,
 * which copies the code to the cache proxy when the launch conditions hold.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.registration.ScoreReportException;
import org.synorel.ibt.registration.ScoreReportFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreReportDelivery extends LeafCompDeliveryBase {

	private static final Logger log = LoggerFactory.getLogger(ScoreReportDelivery.class);
	
	private static final long serialVersionUID = 4853542849236489567L;
	
	private boolean isFirstPrompted; // set after the first score action; a later cancel also adds the disable-DI instruction

	@Override
	public void compInitialization(CompIF node, CandidateManagerProcessIF manager, CompDataBase compData) {
		super.compInitialization(node, manager, compData);
		// Reset on each initialization, so a cancel given as the first action never adds the
		// disable-DI instruction.
		isFirstPrompted = false;
	}
	
	@Override	
	public void processEvent(DataBundleIF dataBundle) {
		super.preProcessEvent(dataBundle);
		
		SessionResultData result = (SessionResultData) getProcessData().getPackageData().getFirstSessionData().getResultData();
		Instruction inst = dataBundle.getProcessInstruction();
		String scoreReportURL = "";
		Instruction tmpInst = null;
		switch (inst.getType()) {
			case 2002:
					SKMScoreData scoreData[] = getProcessData().getTestScore();
					// The program system code is compared case-insensitively, so "tex" also takes
					// this branch.
					if(getProcessData().getPackageAdminData().getProgramSystemCode().equalsIgnoreCase("TEX")){
						try {
							scoreReportURL = ScoreReportFactory.getScoreReport(getProcessData().getCandidateId(), getProcessData().getRegistrationSystemId(), scoreData).getReport(1);
						}
						catch (ScoreReportException e) {
							log.error("{}", "ScoreReportDelivery : ERROR : For [" + getProcessData().getCandidateId() + "," + getProcessData().getRegistrationSystemId() + "], error = [" + e.getMessage() + "]");
							// The failure is logged with the candidate and registration ids and
							// rethrown wrapped, so no token is added.
							throw new CandidateProcessException(e);
						}
						
						tmpInst = new ItemTokenOverride("score_report", scoreReportURL);	
						dataBundle.addInstruction(tmpInst);
					}
					else if(!getProcessData().getPackageAdminData().getProgramSystemCode().equalsIgnoreCase("TEX")){
						if(scoreData != null){
							for(SKMScoreData data: scoreData){
								tmpInst = new ItemTokenOverride(data.getScoreName(),data.getScoreValue());
								dataBundle.addInstruction(tmpInst);
							}
						}
					}
					
				break;
				
			case 2007:
				ClientAction action = (ClientAction)inst;
				if (action.getAction().equals("Report Scores")) {
					((SessionResultData)result).setScoreReportCancelCode(1);
					syncScoreFields(1);
				}
				else if (action.getAction().equals("Cancel Scores")) {
					((SessionResultData)result).setScoreReportCancelCode(0);
					syncScoreFields(0);
					// Only a cancel that follows an earlier client action since initialization
					// adds the stored disable-DI instruction, and only if one exists.
					if(isFirstPrompted){
						if(getProcessData().getDisableDIInstruction()!=null){
							dataBundle.addInstruction(getProcessData().getDisableDIInstruction());
						}
					}
				}
				// Set after any type-2007 action, including actions other than the two checked
				// above.
				isFirstPrompted = true;
				break;
				
			case 5001:
					((SessionResultData)result).setScoreReportCancelCode(1);
					syncScoreFields(1);
					
				break;

			default:
				super.processEvent(dataBundle);
				break;
		}
	}
	
	private void syncScoreFields(int scoreReportCode){
		TestAppointmentData apptData = getCandidateManager().getTestAppointmentData();
		// The cache is updated only when all of these hold: container type 3, XML result writing
		// off, not a review launch, and launch mode 5 or 6. Otherwise the method does nothing.
		if(getCandidateManager().getServerPropertyData().getCMPContainerType() == 3 && !getCandidateManager().isWriteResultToXML() && !getProcessData().getIbtParam().isReviewLaunch()
			&& (apptData.getLaunchMode() == 5 || apptData.getLaunchMode() == 6)){
			// Even when those conditions hold, the update is skipped if the cache proxy's isCLEP()
			// check returns false.
			if(!CacheProxyMode5.getInstance().isCLEP()){
				return;
			}
			
			
			STNCandidate cand = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(apptData.getCandidateId(), apptData.getRegistrationSystemId());	
			
			// Nothing is updated when the cache has no candidate for these ids. The candidate
			// found supplies the program admin key.
			if(cand != null){
				if(scoreReportCode == 1){
					CacheProxyMode5.getInstance().updateScoreFields(	cand.getProgramAdminKey(),
					apptData.getCandidateId(), apptData.getRegistrationSystemId(), 
					scoreReportCode, 
					getProcessData().getTestScoreMap());
				}
				else{
					CacheProxyMode5.getInstance().updateScoreFields(	cand.getProgramAdminKey(),
							apptData.getCandidateId(), apptData.getRegistrationSystemId(), 
							scoreReportCode, 
							getProcessData().getTestScoreMap());

				}

			} 
				
		}
		
	}

}
