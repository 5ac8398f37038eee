/*
 * Writes the session level of the result: a start element, then after the children the session
 * result and any test scores, then an end element; the start and end are written unconditionally.
 * initializeResultData builds a fresh SessionResultData with fixed defaults and the test state's
 * responses. Content copies in the audio and essay response counts that ItemXML raised while
 * writing the session's items.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;

/**
 * Session component to generate XML code for session component data.
 * 
 */
public class SessionXML extends NodeCompXMLBase implements WriteResultIF {
	private static final long serialVersionUID = -1003278156741719371L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}

	@Override
	public void initializeResultData() {
		SessionData scData = (SessionData) super.getCompData();
		PackageData packData = getProcessData().getPackageData();
		// A new result replaces any existing one, so repeated calls discard earlier values;
		// restart count 0, score report cancel code 2 and termination code "8" are the fixed
		// starting values.
		SessionResultData resplash = new SessionResultData(getProcessData().getCandidateId(), scData.getCompId(), 1);
		resplash.setFunctionCode(packData.getTestFunctionCode());
		resplash.setRestartCount(0);
		resplash.setScoreReportCancelCode(2);
		resplash.setTerminationCode("8");
		resplash.setAiResponse(getProcessData().getTestState().getAiResponse());
		resplash.setDiResponse(getProcessData().getTestState().getDiResponse());
		resplash.setMajorFieldResponse(getProcessData().getTestState().getMajorResponses());
		scData.setResultData(resplash);
	}

	@Override
	public void generateCompXMLStart() {
		super.getCandidateManager().getResultWriter().writeSessionStart();
	}

	@Override
	public void generateCompXMLContent() {
		SessionData scData = (SessionData) super.getCompData();
		// Result data must already be a SessionResultData, for example one set by
		// initializeResultData; if it is null, the next line throws.
		SessionResultData result = (SessionResultData) scData.getResultData();
		result.setAudioResponseCount(getProcessData().getAudioResponseCount());
		result.setEssayResponseCount(getProcessData().getEssayResponseCount());
		super.getCandidateManager().getResultWriter().writeSessionResult(result);
		SKMScoreData[] testScores = getProcessData().getTestScore();
		// A null score array writes no score block, while an empty array writes a score start and
		// end with nothing between them.
		if (testScores != null) {
			getCandidateManager().getResultWriter().writeTestScoreStart();
			for (SKMScoreData score : testScores) {
				getCandidateManager().getResultWriter().writeTestScoreResult(score);
			}
			getCandidateManager().getResultWriter().writeTestScoreEnd();
		}
	}

	@Override
	public void generateCompXMLEnd() {
		super.getCandidateManager().getResultWriter().writeSessionEnd();
	}
}
