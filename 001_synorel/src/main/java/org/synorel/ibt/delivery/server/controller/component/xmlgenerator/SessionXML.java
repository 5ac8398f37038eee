/*
 * Creates the session result record and writes session start, result and end through the candidate
 * manager's result writer. initializeResultData always builds a fresh record, replacing any
 * already attached, with restart count 0 and termination code "8", and copies the AI, DI and
 * major-field responses from the test state. generateCompXMLStart does not create a missing
 * record, so initializeResultData must run before generateCompXMLContent, which dereferences the
 * record.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

public class SessionXML extends NodeCompXMLBase  implements WriteResultIF {

	private static final long serialVersionUID = -1003278156741719371L;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase initSessionData) {
		super.compInitialization(parent, candidateManager, initSessionData);
	}
	
	@Override
	public void initializeResultData() {
		SessionData sessionData = (SessionData)super.getCompData();
		SessionResultData sesResultData = new SessionResultData(
				this.getProcessData().getCandidateId(),
				sessionData.getCompId(),
				1); // session id
		sesResultData.setFunctionCode(this.getProcessData().getPackageAdminData().getFunctionCode());
		sesResultData.setRestartCount(0);
		// The score report cancel code is set on the session comp data itself, not on the result
		// record.
		sessionData.setScoreReportCancelCode(2);
		sesResultData.setTerminationCode("8");
		sesResultData.setAiResponse(getProcessData().getTestState().getAiResponse());
		sesResultData.setDiResponse(getProcessData().getTestState().getDiResponse());
		sesResultData.setMajorFieldResponse(getProcessData().getTestState().getMajorResponses());
		sessionData.setResultData(sesResultData);
	}

	@Override
	public void generateCompXMLStart() {
		super.getCandidateManager().getResultWriter().writeSessionStart();
	}

	@Override
	public void generateCompXMLContent() {
		SessionData sessionData = (SessionData)super.getCompData();
		SessionResultData sessionResultData = (SessionResultData) sessionData.getResultData();
		// Audio and essay response counts are read at write time, so they include responses
		// recorded after initialization.
		sessionResultData.setAudioResponseCount(this.getProcessData().getAudioResponseCount());
		sessionResultData.setEssayResponseCount(this.getProcessData().getEssayResponseCount());
        super.getCandidateManager().getResultWriter().writeSessionResult(sessionResultData);
	}

	@Override
	public void generateCompXMLEnd() {
		super.getCandidateManager().getResultWriter().writeSessionEnd();
	}

}
