/*
 * Builds a section's result record on its comp data and emits it through the candidate manager's
 * result writer in three calls: start, content, end. initializeResultData fills a
 * SectionResultData, reusing one already attached, and flags it initialized. generateCompXMLStart
 * runs initializeResultData only when no record exists or the flag is unset, and then puts
 * termination code "9" over the default "8". When the delivery method is "MST" and the test state
 * is not built, no record is created. Because start, content and end all skip a null record, such
 * a section writes nothing if it had no record before.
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

public class SectionXML extends NodeCompXMLBase implements WriteResultIF {

	private static final Logger Log = LoggerFactory.getLogger(SectionXML.class);

	private static final long serialVersionUID = -4753782090681209823L;
	
	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase initSectionData) {
		super.compInitialization(parent, candidateManager, initSectionData);
}

@Override
public void initializeResultData() {
	// An early return here leaves any existing record as it was, without the initialized flag, so
	// a later generateCompXMLStart calls this again and then sets "9" on it.
	if(this.getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && !getCompData().isTestStateBuilt()){ //If MST and section is not delivered, do not add the section to XML.
		return;
	}
	SectionData sectionData = ((SectionData)this.getCompData());
	CandidateManagerProcessIF cm = getCandidateManager();
	SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
	if(sectionResultData == null) {
		sectionResultData = new SectionResultData(this.getProcessData().getCandidateId(),
				sectionData.getSessionCompId(),
				sectionData.getTestCompId(),sectionData.getCompId());
		sectionData.setResultData(sectionResultData);
	}
	// Setting the flag is what stops generateCompXMLStart from rebuilding the record and replacing
	// its termination code.
	sectionResultData.setIsinitialized(true);
	sectionResultData.setSequenceNum(this.getProcessData().getSectionNumber(sectionData.getCompId()).getSectionNumCache());
	sectionResultData.setSectionType(sectionData.getSectionType());
	// Essay items take precedence over a title of "SPEAKING" (matched ignoring case); if neither
	// holds, the content type is left as the record already had it.
	if(sectionData.isEssItems()){
		sectionResultData.setContentType(SectionResultData.CONTENT_TYPE_ESSAY);
	}else if(sectionData.getTitle() != null && sectionData.getTitle().equalsIgnoreCase("SPEAKING")){
		sectionResultData.setContentType(SectionResultData.CONTENT_TYPE_SPEAKING);
	}
	sectionResultData.setOriginalTime(sectionData.getTimerParam().getTimeLimit());

	// A positive section multiplier from the ADA process scales the time limit and truncates: a
	// limit of 45 with multiplier 1.5 gives 67.5, stored as 67. A multiplier of zero or less, or
	// no ADA process, keeps the raw limit.
	if(cm.getADAProcess()!=null) {
		TimeMultiplierData data = cm.getADAProcess().getTimeMultiplierData();
		if(data!=null && data.getSectionMultiplier()>0) {
			sectionResultData.setOriginalTime((int)(sectionResultData.getOriginalTime() * data.getSectionMultiplier()));
		}
	}

	// Remaining time starts equal to the scaled original time, so this must follow the multiplier
	// step.
	sectionResultData.setRemainingTime(sectionResultData.getOriginalTime());
	sectionResultData.setDeliveryMode(String.valueOf(sectionData.getType()));
	sectionResultData.setOperationalCompId(sectionData.getOperationalCompId());
	sectionResultData.setPretestCompId(sectionData.getNonOpRef());
	// Only SectionCAT algorithms get an explicit adaptive standard error of 0.
	if(sectionData.getAlgorithm() instanceof SectionCAT) {
		sectionResultData.setAdaptiveStandardError(0);
	}
	// The algorithm must implement SectionAlgorithmIF or this cast throws ClassCastException; the
	// totals are copied as the algorithm reports them at initialization.
	SectionAlgorithmIF sectionAlg = (SectionAlgorithmIF)sectionData.getAlgorithm();
	sectionResultData.setTotalOperational(sectionAlg.getTotalOperational());
	sectionResultData.setTotalPretest(sectionAlg.getTotalPretest());
	// default termination code
	sectionResultData.setTerminationCode("8");
	sectionData.setResultData(sectionResultData);
}

@Override
public void generateCompXMLStart() {
	SectionData sectionData = (SectionData)this.getCompData();
	// The initialized flag matters as well as null: a record attached elsewhere without the flag
	// is completed here and marked "9".
	if (sectionData.getResultData() == null
			|| !((SectionResultData)sectionData.getResultData()).isIsinitialized()) {
		initializeResultData();
		// result data was not initialized before output
		SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
		// Under MST with an unbuilt section, result data stays null and the section is not written.
		if (sectionResultData == null) {
			return;
		}
		sectionResultData.setTerminationCode("9");
	}
	getCandidateManager().getResultWriter().writeSectionStart();
}

@Override
public void generateCompXMLContent() {
	SectionData sectionData = (SectionData)this.getCompData();
	SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
			if(sectionResultData != null){
				// Logs the record at debug level before handing it to the writer; the logging does
				// not change what is written.
				printSectionResult();
				getCandidateManager().getResultWriter().writeSectionResult(sectionResultData);
			}
}

@Override
public void generateCompXMLEnd() {
	SectionData sectionData = (SectionData)this.getCompData();
	SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
	if(sectionResultData != null){
		getCandidateManager().getResultWriter().writeSectionEnd();
	}
}

/**
 * Debug dump of the section record's fields; it does nothing when no record is attached.
 */
public void printSectionResult(){
	SectionData sectionData = (SectionData)super.getCompData();
	SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
	if(sectionResultData != null){
		Log.debug("Section Result Data {}",sectionResultData.getCompId()	);
		Log.debug("  Sequence = {}" , sectionResultData.getSequenceNum());
		Log.debug("  Delivery Mode = {}" , sectionResultData.getDeliveryMode());
		Log.debug("  Original Time = {}" , sectionResultData.getOriginalTime());
		Log.debug("  Operational ID = {}" , sectionResultData.getOperationalCompId());
		Log.debug("  Pretest ID = {}" , sectionResultData.getPretestCompId());
		Log.debug("  Remaining Time = {}" , sectionResultData.getSequenceNum());
		Log.debug("  Adaptive Seed = {}" , sectionResultData.getAdaptiveSeed());
		Log.debug("  Adaptive Error = {}" , sectionResultData.getAdaptiveStandardError());
		Log.debug("  Adaptive Code = {}" , sectionResultData.getAdaptiveDecisionCode());
		Log.debug("  Total Operationald = {}" , sectionResultData.getTotalOperational());
		Log.debug("  Total Pretest = {}" , sectionResultData.getTotalPretest());
		Log.debug("  Adaptive Theta = {}" , sectionResultData.getAdaptiveFinalTheta());
		Log.debug("  Section Type = {}" , sectionResultData.getSectionType());
		Log.debug("  Content Type = {}" , sectionResultData.getContentType());
	}
}
}
