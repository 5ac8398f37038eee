/*
 * Builds and writes a section's result. initializeResultData fills a SectionResultData from the
 * section data: sequence number, section type, content type, a time limit scaled by the ADA
 * process's section multiplier, operational and pretest ids and totals from the section algorithm,
 * and termination code "8". The writer methods wrap the children's output: the start may first
 * initialize the result, and the content is written after the children. The end is written only
 * when a result exists.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.TimeMultiplierData;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionAlgorithmIF;
import org.synorel.ibt.delivery.server.controller.algorithm.SectionCAT;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Section component to generate XML code for section component data.
 * 
 */
public class SectionXML extends NodeCompXMLBase implements WriteResultIF {

	private static final long serialVersionUID = -4753782090681209823L;

	private final static Logger logger = LoggerFactory.getLogger(SectionXML.class);

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}

	@Override
	public void initializeResultData() {
		// if MST delivery method and test state is not built then return from here
		if (getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && !getCompData().isTestStateBuilt())
			return;
		SectionData scData = (SectionData) getCompData();
		CandidateManagerProcessIF cmProcess = getCandidateManager();
		SectionResultData result = (SectionResultData) scData.getResultData();
		// An existing result object is reused, so values already on it stay unless they are set
		// again below; only a missing result is created.
		if (result == null) {
			result = new SectionResultData(getProcessData().getCandidateId(), scData.getSessionCompId(), scData.getTestCompId(), scData.getCompId());
			scData.setResultData(result);
		}
		// Marking the result initialized stops generateCompXMLStart from initializing it again and
		// from replacing the termination code with "9".
		result.setIsinitialized(true);
		int sequenceNumber = getProcessData().getSectionNumber(scData.getCompId()).getSectionNumCache();
		result.setSequenceNum(sequenceNumber);
		result.setSectionType(scData.getSectionType());
		// Content type is 11 for a section with essay items, otherwise 10 for a title of
		// "SPEAKING" in any case; in neither case the result keeps its current value.
		if (scData.isEssItems())
			result.setContentType(11);
		else if (scData.getTitle() != null && scData.getTitle().equalsIgnoreCase("SPEAKING"))
			result.setContentType(10);
		result.setOriginalTime(scData.getTimerParam().getTimeLimit());
		// With a section multiplier above 0, the time limit is multiplied and the cast truncates
		// it to int; for example, a limit of 1800 with a multiplier of 2 gives 3600. With no ADA
		// process, no multiplier data or a multiplier of 0 or less, the limit is unchanged.
		if (cmProcess.getADAProcess() != null) {
			TimeMultiplierData timeMultiplierData = cmProcess.getADAProcess().getTimeMultiplierData();
			if (timeMultiplierData != null && timeMultiplierData.getSectionMultiplier() > 0) {
				result.setOriginalTime((int) (result.getOriginalTime() * timeMultiplierData.getSectionMultiplier()));
			}
		}
		// Remaining time starts equal to the original time, after any scaling.
		result.setRemainingTime(result.getOriginalTime());

		// The delivery mode is stored as the string form of the section data's type.
		result.setDeliveryMode(scData.getType() + "");
		result.setOperationalCompId(scData.getOperationalCompId());
		result.setPretestCompId(scData.getNonOpRef());
		// Only SectionCAT sections get their adaptive standard error reset to 0.
		if (scData.getAlgorithm() instanceof SectionCAT) {
			result.setAdaptiveStandardError(0);

		}

		// The section's algorithm must implement SectionAlgorithmIF, or this cast throws.
		SectionAlgorithmIF algorithm = (SectionAlgorithmIF) scData.getAlgorithm();
		result.setTotalOperational(algorithm.getTotalOperational());
		result.setTotalPretest(algorithm.getTotalPretest());
		// Every initialization resets the termination code to "8", even on a reused result.
		result.setTerminationCode("8");
		scData.setResultData(result);
	}

	@Override
	public void generateCompXMLStart() {
		SectionData scData = (SectionData) getCompData();
		// A section with no initialized result is initialized here and marked "9", and its items
		// then inherit "9" in ItemXML. For "MST" delivery without a built state, initialization
		// returns early and leaves the result null; such a section is not written, as content and
		// end skip it too.
		if (scData.getResultData() == null || !((SectionResultData) scData.getResultData()).isIsinitialized()) {
			initializeResultData();
			if (scData.getResultData() == null)
				return;
			((SectionResultData) scData.getResultData()).setTerminationCode("9");
		}
		getCandidateManager().getResultWriter().writeSectionStart();
	}

	@Override
	public void generateCompXMLContent() {
		SectionData scData = (SectionData) getCompData();
		SectionResultData result = (SectionResultData) scData.getResultData();
		// Writes nothing when no result exists, which matches a skipped start and end.
		if (result != null) {
			printSectionResult();
			getCandidateManager().getResultWriter().writeSectionResult(result);
		}
	}

	@Override
	public void generateCompXMLEnd() {
		SectionData scData = (SectionData) getCompData();
		SectionResultData resholderData = (SectionResultData) scData.getResultData();
		// This tests the same condition under which generateCompXMLStart wrote the start, so the
		// start and end elements stay paired.
		if (resholderData != null) {
			getCandidateManager().getResultWriter().writeSectionEnd();
		}
	}

	/**
	 * Logs the result fields at debug level and writes no output; it does nothing when no result
	 * exists.
	 */
	public void printSectionResult() {
		SectionData scData = (SectionData) super.getCompData();
		SectionResultData result = (SectionResultData) scData.getResultData();
		if (result != null) {

			logger.debug("Section Result Data {}", result.getCompId());
			logger.debug("  Sequence = {}", Integer.valueOf(result.getSequenceNum()));
			logger.debug("  Delivery Mode = {}", result.getDeliveryMode());
			logger.debug("  Original Time = {}", Integer.valueOf(result.getOriginalTime()));
			logger.debug("  Operational ID = {}", result.getOperationalCompId());
			logger.debug("  Pretest ID = {}", result.getPretestCompId());
			logger.debug("  Remaining Time = {}", Integer.valueOf(result.getSequenceNum()));
			logger.debug("  Adaptive Seed = {}", Integer.valueOf(result.getAdaptiveSeed()));
			logger.debug("  Adaptive Error = {}", Integer.valueOf(result.getAdaptiveStandardError()));
			logger.debug("  Adaptive Code = {}", result.getAdaptiveDecisionCode());
			logger.debug("  Total Operationald = {}", Integer.valueOf(result.getTotalOperational()));
			logger.debug("  Total Pretest = {}", Integer.valueOf(result.getTotalPretest()));
			logger.debug("  Adaptive Theta = {}", Double.valueOf(result.getAdaptiveFinalTheta()));
			logger.debug("  Section Type = {}", Integer.valueOf(result.getSectionType()));
			logger.debug("  Content Type = {}", Integer.valueOf(result.getContentType()));
		}
	}
}
