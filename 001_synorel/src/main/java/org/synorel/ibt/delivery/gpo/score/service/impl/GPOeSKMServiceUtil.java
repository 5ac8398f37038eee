/*
 * Builds essay-scoring requests for an external ESKM service from a candidate's test session and,
 * in one path, writes the returned combined score into a writing-section score report.
 * calculateESKMScore checks the report's writing section and passes its two e-rater score entries
 * to getEskmRequestfromTSO. It then sends that request through the service manager looked up at
 * construction and copies the score back. createEskmRequestfromTSO builds a similar request
 * without scores, taking its items from the test state between the writing section's start and end
 * instruction markers. Both builders share the identifier, item and rating helpers and produce the
 * same nested layout: one result with context, a TEST_PKG assessment, a SUBFORM section holding
 * one SECTION of items, and MST info naming the first writing assembler unit.
 */
package org.synorel.ibt.delivery.gpo.score.service.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.DeliveryTemplateProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.plugin.client.GPOSectionSummary;
import org.synorel.ibt.plugin.client.GPOSectionTypeSummary;
import org.synorel.ibt.plugin.client.GPOeRaterScores;
import org.synorel.ibt.plugin.client.SectionType;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.common.exception.IBt2BusinessException;
import org.synorel.ibt2.ext.eskm.client.dto.AUType;
import org.synorel.ibt2.ext.eskm.client.dto.AssessmentResultType;
import org.synorel.ibt2.ext.eskm.client.dto.CRRatingsType;
import org.synorel.ibt2.ext.eskm.client.dto.CRScoreInfoType;
import org.synorel.ibt2.ext.eskm.client.dto.ContextType;
import org.synorel.ibt2.ext.eskm.client.dto.EskmEssayCombinedScoreServiceRequest;
import org.synorel.ibt2.ext.eskm.client.dto.ExtensionItemResultType;
import org.synorel.ibt2.ext.eskm.client.dto.ExtensionSectionResultType;
import org.synorel.ibt2.ext.eskm.client.dto.GenericIdentifierType;
import org.synorel.ibt2.ext.eskm.client.dto.ItemResultType;
import org.synorel.ibt2.ext.eskm.client.dto.MSTInfoType;
import org.synorel.ibt2.ext.eskm.client.dto.OutcomesType;
import org.synorel.ibt2.ext.eskm.client.dto.QtiResultReportType;
import org.synorel.ibt2.ext.eskm.client.dto.ResultType;
import org.synorel.ibt2.ext.eskm.client.dto.SectionResultType;
import org.synorel.ibt2.ext.eskm.client.dto.TypeLabelType;
import org.synorel.ibt2.ext.eskm.client.response.dto.EskmEssayCombinedScoreServiceResponse;
import org.synorel.ibt2.ext.eskm.client.response.dto.ScoreType;
import org.synorel.ibt2.ext.service.eskm.ExtEskmServiceManager;
import org.synorel.ibt2.gpo.dto.ScoreReport;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.mst.cache.AssemblerUnit;
import org.synorel.mst.componentdata.AssemblerUnitData;
import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GPOeSKMServiceUtil responsible for delegating delivering 
 * the essay information to the ESKM Reader.
 */
public class GPOeSKMServiceUtil {
	/** Logger variable for GPOeSKMServiceUtil. */
	private static final Logger logger = LoggerFactory.getLogger(GPOeSKMServiceUtil.class);
	
	/**
	 * Service manager that receives the built request; only calculateESKMScore uses it, and the
	 * two builder methods work without it.
	 */
	private ExtEskmServiceManager extEskmServiceManager;
	
	/**
	 * Constructor of GPOeSKMServiceUtil.
	 */
	public GPOeSKMServiceUtil() {
		// Each instance performs its own lookup, so the manager is fixed for the lifetime of this
		// object.
		extEskmServiceManager = SpringServiceLookup.getExtEskmServiceManager();
	}
	
	/**
	 * Appends five identifiers to the context, each labelled with source "IBT". The program system
	 * code and test code come from package admin data; the registration system id, candidate id
	 * (labelled CTRID) and admin code come from test appointment data. Entries are added rather
	 * than replaced, so calling this twice on one context yields ten entries.
	 */
	public void setGenericIdentifierList(CandidateManagerProcessIF candManagerProcess, ContextType context) {
		logger.info("In setGenericIdentifierList... " );
		GenericIdentifierType pgmGenericIdentifier = new GenericIdentifierType();
		pgmGenericIdentifier.setIdentifierString(candManagerProcess.getProcessData().getPackageAdminData().getProgramSystemCode());
		TypeLabelType pgmTypeLabel =  new TypeLabelType();
		pgmTypeLabel.setSource("IBT");
		pgmTypeLabel.setValue("ProgramCode");
		pgmGenericIdentifier.setTypeLabel(pgmTypeLabel);
		context.getGenericIdentifier().add(pgmGenericIdentifier);
		
		GenericIdentifierType testCodeGenericIdentifier = new GenericIdentifierType();
		testCodeGenericIdentifier.setIdentifierString(candManagerProcess.getProcessData().getPackageAdminData().getTestCode());
		TypeLabelType testCodeTypeLabel =  new TypeLabelType();
		testCodeTypeLabel.setSource("IBT");
		testCodeTypeLabel.setValue("TestCode");
		testCodeGenericIdentifier.setTypeLabel(testCodeTypeLabel);
		context.getGenericIdentifier().add(testCodeGenericIdentifier);
		
		GenericIdentifierType regSysIdGenericIdentifier = new GenericIdentifierType();
		regSysIdGenericIdentifier.setIdentifierString(candManagerProcess.getTestAppointmentData().getRegistrationSystemId());
		TypeLabelType regSysIdTypeLabel =  new TypeLabelType();
		regSysIdTypeLabel.setSource("IBT");
		regSysIdTypeLabel.setValue("RegistrationSystemId");
		regSysIdGenericIdentifier.setTypeLabel(regSysIdTypeLabel);
		context.getGenericIdentifier().add(regSysIdGenericIdentifier);
		
		GenericIdentifierType ctrIdGenericIdentifier = new GenericIdentifierType();
		ctrIdGenericIdentifier.setIdentifierString(candManagerProcess.getTestAppointmentData().getCandidateId());
		TypeLabelType ctrIdTypeLabel =  new TypeLabelType();
		ctrIdTypeLabel.setSource("IBT");
		ctrIdTypeLabel.setValue("CTRID");
		ctrIdGenericIdentifier.setTypeLabel(ctrIdTypeLabel);
		context.getGenericIdentifier().add(ctrIdGenericIdentifier);
		
		GenericIdentifierType admCodeGenericIdentifier = new GenericIdentifierType();
		admCodeGenericIdentifier.setIdentifierString(candManagerProcess.getTestAppointmentData().getAdminCode());
		TypeLabelType admCodeTypeLabel =  new TypeLabelType();
		admCodeTypeLabel.setSource("IBT");
		admCodeTypeLabel.setValue("AdminCode");
		admCodeGenericIdentifier.setTypeLabel(admCodeTypeLabel);
		context.getGenericIdentifier().add(admCodeGenericIdentifier);
	}
	
	/**
	 * The identRef is characters 6 to 13 of the component id, taken by substring(6, 14), so the id
	 * must be at least 14 characters long or a StringIndexOutOfBoundsException is thrown. For
	 * example, "ABCDEF12345678WXYZ" gives "12345678".
	 */
	public ItemResultType getItemResulType(String itemComponentId) {
		ItemResultType itemResult = new ItemResultType();
		itemResult.setAsiTitle("ITEM");
		itemResult.setIdentRef(itemComponentId.substring(6, 14));
		itemResult.setPresented("Yes");
		return itemResult;		
	}
	
	/**
	 * Copies the arguments into a new score-info object. The raw value is appended to the
	 * rating-value list on every call, so each score info carries exactly one rating value entry.
	 */
	public CRScoreInfoType getCRScoreInfoType(String modeCode, String resultTypeCode,
			String domainCode, String eRaterRoundedValue, String eScoreUsageCode,
			String raterId, String eRaterRawScoreValue, String eRaterErrorCode) {
		CRScoreInfoType crScoreInfoFirstItemOne = new CRScoreInfoType();
		crScoreInfoFirstItemOne.setModeCode(modeCode);
		crScoreInfoFirstItemOne.setResultTypeCode(resultTypeCode);
		crScoreInfoFirstItemOne.setDomainCode(domainCode);
		crScoreInfoFirstItemOne.setERoundedValueScore(eRaterRoundedValue);
		crScoreInfoFirstItemOne.setEScoreUsageCode(eScoreUsageCode);
		crScoreInfoFirstItemOne.setRaterID(raterId);
		crScoreInfoFirstItemOne.getCrRatingValue().add(eRaterRawScoreValue);
		// The error code is only set when supplied, so callers passing null leave the DTO's own
		// default in place.
		if(eRaterErrorCode != null) {
			crScoreInfoFirstItemOne.setEErrorCode(eRaterErrorCode);
		}
		return crScoreInfoFirstItemOne;
	}
	
	/**
	 * Builds the request from e-rater score entries. It returns null, discarding the partly built
	 * tree, when the delivery template has no assembler unit groups or the first writing group has
	 * no units. Each entry becomes one item whose outcome or ratings depend on its answered,
	 * omitted and error-code state.
	 */
	public EskmEssayCombinedScoreServiceRequest getEskmRequestfromTSO(
			List<GPOeRaterScores> gpoeRaterScoresList, CandidateManagerProcess candManagerProcess, 
			String writingSectionCompId) {
		logger.info("In getEskmRequestfromTSO candidateNumber = {}, regSysId = {}, writingSectionCompId = {}",
				new Object[]{candManagerProcess.getTestAppointmentData().getCandidateId(),
						candManagerProcess.getTestAppointmentData().getRegistrationSystemId(), writingSectionCompId});
		EskmEssayCombinedScoreServiceRequest eskmRequest = new EskmEssayCombinedScoreServiceRequest();
		
		// The tree is linked top-down before its parts are filled, so later setters on result,
		// context and sections still change the request being returned.
		QtiResultReportType qtiResultReportType = new QtiResultReportType();
		ResultType result = new ResultType();
		qtiResultReportType.getResult().add(result);
		eskmRequest.setQtiResultReportType(qtiResultReportType);
		ContextType context = new ContextType();
		result.setContext(context);
		
		// Admin, program and test codes appear both at the request's top level and again as
		// generic identifiers inside the context.
		eskmRequest.setAdminCode(candManagerProcess.getTestAppointmentData().getAdminCode());
		eskmRequest.setProgramCode(candManagerProcess.getProcessData().getPackageAdminData().getProgramSystemCode());
		eskmRequest.setTestCode(candManagerProcess.getProcessData().getPackageAdminData().getTestCode());
		
		PackageAdminData pkgAdminData = candManagerProcess.getProcessData().getPackageAdminData();
		
		setGenericIdentifierList(candManagerProcess, context);

		AssessmentResultType assessmentResult = new AssessmentResultType();
		result.setAssessmentResult(assessmentResult);

		assessmentResult.setIdentRef(pkgAdminData.getPkgId());
		assessmentResult.setAsiTitle("TEST_PKG");

		// The outer SUBFORM section carries a fixed identRef; only the inner SECTION identifies
		// the writing section, through writingSectionCompId.
		SectionResultType sectionResultOuter = new SectionResultType();
		assessmentResult.getSectionResult().add(sectionResultOuter);
		sectionResultOuter.setAsiTitle("SUBFORM");
		sectionResultOuter.setIdentRef("234234234");
		sectionResultOuter.setPresented("Yes");
		
		SectionResultType sectionResultInner = new SectionResultType();
		sectionResultOuter.getSectionResultOrItemResult().add(sectionResultInner);
		sectionResultInner.setAsiTitle("SECTION");
		sectionResultInner.setIdentRef(writingSectionCompId);
		sectionResultInner.setPresented("Yes");

		// Items are added in list order, so the item order in the request follows the score
		// report's list.
		for (GPOeRaterScores gpoeRaterScore: gpoeRaterScoresList) {
			
			ItemResultType itemResultItem = getItemResulType(gpoeRaterScore.getItemId());
			sectionResultInner.getSectionResultOrItemResult().add(itemResultItem);
			
			// A missing response sends one EDITCODE outcome and no ratings: "2" when not answered,
			// otherwise "3" for omitted. If both flags are true, not answered wins, giving "2".
			if (gpoeRaterScore.isNotAnswered() || gpoeRaterScore.isOmitted()){
				OutcomesType outcomes = new OutcomesType();
				itemResultItem.setOutcomes(outcomes); 
				ScoreType score = new ScoreType();
				outcomes.getScoreOrGrade().add(score);
				score.setName("EDITCODE");
				if (gpoeRaterScore.isNotAnswered()) {
					score.setScoreValue("2");	
				} else
					score.setScoreValue("3");
			} else if (gpoeRaterScore.geteRaterErrorCode() != null){
				// An answered item with an e-rater error code sends that code as the EDITCODE
				// value, again without ratings.
				OutcomesType outcomes = new OutcomesType();
				itemResultItem.setOutcomes(outcomes); 
				ScoreType score = new ScoreType();
				outcomes.getScoreOrGrade().add(score);
				score.setName("EDITCODE");
				score.setScoreValue(gpoeRaterScore.geteRaterErrorCode());				
			} else {
				// Only items with no missing response and no error code get ratings. The first
				// block is electronic and agreeing, with the rounded score, usage "E" and the raw
				// score as its rating value. The error code passed here is always null, because
				// this branch only runs when it is null.
				ExtensionItemResultType extItemResultItem = new ExtensionItemResultType();
				itemResultItem.setExtensionItemResult(extItemResultItem);
				CRRatingsType crRatingsFirstItemOne = new CRRatingsType();
				extItemResultItem.getCrRatings().add(crRatingsFirstItemOne);
				crRatingsFirstItemOne.getCrScoreInfo().add(
						getCRScoreInfoType(ServerProperties.getCRRatingsModeElectronic()
								,ServerProperties.getCRRatingsResultTypeAgrees()
								,ServerProperties.getCRRatingsDomainSC()
								,gpoeRaterScore.geteRaterRoundedScore()
								,"E"
								,ServerProperties.getCRRatingseRaterId()
								,gpoeRaterScore.geteRaterRawScore()
								, gpoeRaterScore.geteRaterErrorCode()));
				
				// The second block is a single rater-one rating that carries the rounded score as
				// its rating value and leaves the rounded-score and usage fields unset.
				CRRatingsType crRatingsItem = new CRRatingsType();
				extItemResultItem.getCrRatings().add(crRatingsItem);
				crRatingsItem.getCrScoreInfo().add(
						getCRScoreInfoType(ServerProperties.getCRRatingsModeRaterOne()
								,ServerProperties.getCRRatingsResultTypeSingle()
								,ServerProperties.getCRRatingsDomainSC()
								,null
								,null
								,ServerProperties.getCRRatingseRaterId()
								,gpoeRaterScore.geteRaterRoundedScore()
								,null));
			}
		}
		
		// MST info hangs off the outer SUBFORM section, not the inner SECTION.
		ExtensionSectionResultType extensionSectionResult = new ExtensionSectionResultType();
		sectionResultOuter.setExtensionSectionResult(extensionSectionResult);
		MSTInfoType mstInfo = new MSTInfoType();
		extensionSectionResult.setMstInfo(mstInfo);
		
		// The test set id from the appointment selects which delivery template supplies the
		// assembler unit groups.
		DeliveryTemplateProcess deliveryTemplateData = candManagerProcess.getDeliveryTemplateProcess(
				candManagerProcess.getTestAppointmentData().getTestSetId());
		List<AssemblerUnitGroupData> assemblerUnitGroupList = 
				deliveryTemplateData.getDeliveryTemplateData().getAssemblerUnitGroup();
		
		if (assemblerUnitGroupList == null || assemblerUnitGroupList.size() == 0) {
			logger.info("assemblerUnitGroupList is null/empty, cannot calculate eSKM scores");
			return null;
		}
		
		// If no group's measure equals "Writing" (ignoring case), both ids stay null and the
		// request is still returned with null AU ids; only an empty group list or an empty unit
		// list returns null.
		String auGroupId = null;
		String auId = null;
		for (AssemblerUnitGroupData assemblerUnitGroupData: assemblerUnitGroupList) {
			if (assemblerUnitGroupData.getMeasure().equalsIgnoreCase("Writing")) {
				auGroupId = assemblerUnitGroupData.getAUGId();
				List<AssemblerUnitData> assemblerUnitList = assemblerUnitGroupData.getAUDataList();
				if (assemblerUnitList == null || assemblerUnitList.size() == 0) {
					logger.info("assemblerUnitList is null/empty, cannot calculate eSKM scores");
					return null;
				}
				// Only the first unit is read, and it must be an AssemblerUnit instance for the
				// cast to succeed.
				for (Object assemblerUnit: assemblerUnitList) {
					auId = ((AssemblerUnit) assemblerUnit).getAUId();
					break;
				}
				// Stops at the first writing group, so later groups with the same measure are
				// ignored.
				break;
			}
		}
		
		logger.info("auGroupId = {}, auId = {}", auGroupId, auId);
		
		// Exactly one AU entry is written, with delivery, selection and step numbers all "1" and
		// the section number set to the writing section component id.
		AUType auGroup = new AUType();
		mstInfo.getAUs().add(auGroup);
		AUType.AU aus = new AUType.AU();
		auGroup.getAU().add(aus);
		aus.setAuDeliverySequenceNo("1");
		aus.setAuSelectionSequenceNo("1");
		aus.setId(auId);
		aus.setAuGroupId(auGroupId);
		aus.setDeliveryStepNo("1");
		aus.setSectionNo(writingSectionCompId);
		
		return eskmRequest;
	}
	
	/**
	 * Returns true only when the service returns a response whose result is non-null; in that case
	 * the ESKM score is stored in the report. It returns false on each validation failure below,
	 * on a caught business exception or on a null response, leaving the report unchanged. The
	 * report must hold exactly one writing section summary with exactly two e-rater score entries.
	 */
	public boolean calculateESKMScore(ScoreReport scoreReport, CandidateManagerProcess candidateManagerProcess) {
		logger.info("In calculateESKMScore scoreReport = {}", scoreReport);
		boolean eskmScoreCalculated = false;
		
		if (scoreReport == null) {
			logger.info("In calculateESKMScore scoreReport is null");
			return false;		
		}
		
		if (scoreReport.getGpoSectionTypeSummaryMap() == null) {
			logger.info("In calculateESKMScore scoreReport.getGpoSectionTypeSummaryMap is null");
			return false;					
		}
	
		// The writing section type is looked up by the name of SectionType.WRITING.
		GPOSectionTypeSummary writingSectionType = 
				scoreReport.getGpoSectionTypeSummaryMap().get(SectionType.WRITING.getName());
		if (writingSectionType == null) {
			logger.info("In calculateESKMScore writingSectionType is null");
			return false;
		} 

		if (writingSectionType.getGpoSectionSummaryMap() == null || 
				writingSectionType.getGpoSectionSummaryMap().size() == 0) {
			logger.info("In calculateESKMScore writingSectionType.getGpoSectionSummaryMap() is null/empty");
			return false;
		}
		
		// Exactly one writing section is required; a report with two writing section summaries
		// returns false before any request is built.
		if (writingSectionType.getGpoSectionSummaryMap().size() != 1) {
			logger.info("In calculateESKMScore writingSectionType.getGpoSectionSummaryMap().size() is not equal to 1, "
					+ "writingSectionType.getGpoSectionSummaryMap().size() = {} ", 
					writingSectionType.getGpoSectionSummaryMap().size());
			return false;
		} 		

		// With the size fixed at one, the first value from the iterator is the only writing
		// section summary.
		Iterator<GPOSectionSummary> gpoSectionSummaryItr = writingSectionType.getGpoSectionSummaryMap().values().iterator();
		GPOSectionSummary gpoWritingSectionSummary = gpoSectionSummaryItr.next();
		
		if (gpoWritingSectionSummary == null || 
				gpoWritingSectionSummary.getGpoeRaterScoresList() == null || 
				gpoWritingSectionSummary.getGpoeRaterScoresList().size() == 0) {
			logger.info("In calculateESKMScore gpoWritingSectionSummary is null "
					+ "gpoWritingSectionSummary.getGpoeRaterScoresList() is null/empty");
			return false;
		}
		
		// Exactly two score entries are required; one or three entries return false without
		// calling the service.
		if (gpoWritingSectionSummary.getGpoeRaterScoresList().size() != 2) {
			logger.info("In calculateESKMScore getGpoeRaterScoresList size is not equal 2 "
					+ "getGpoeRaterScoresList = {}", gpoWritingSectionSummary.getGpoeRaterScoresList().size());
			return false;
		}
		
		List<GPOeRaterScores> gpoeRaterScoresList = gpoWritingSectionSummary.getGpoeRaterScoresList();
		GPOeRaterScores gpoeRaterScoresItem01 = gpoeRaterScoresList.get(0);
		GPOeRaterScores gpoeRaterScoresItem02 = gpoeRaterScoresList.get(1);
		
		// When the builder returns null because assembler units are missing, that null is still
		// passed to the service manager.
		EskmEssayCombinedScoreServiceRequest eskmEssayCombinedScoreServiceRequest = 
				getEskmRequestfromTSO(gpoeRaterScoresList, candidateManagerProcess, scoreReport.getWritingSectionCompId());

		EskmEssayCombinedScoreServiceResponse eskmEssayCombinedScoreServiceResponse = null;
		// Only IBt2BusinessException is caught and logged, leaving the response null so the method
		// returns false; other exceptions propagate to the caller.
		try {
			eskmEssayCombinedScoreServiceResponse = 
					extEskmServiceManager.getEskmEssayScores(eskmEssayCombinedScoreServiceRequest);
		} catch (IBt2BusinessException e) {
			logger.error("IBt2BusinessException", e);
		}
		if (eskmEssayCombinedScoreServiceResponse != null && eskmEssayCombinedScoreServiceResponse.getResult() != null) {
			logger.info("Setting the eskm score in gpoWritingSectionSummary");
			// The same combined score is written to both the section summary and the writing
			// section type, so both levels of the report agree.
			gpoWritingSectionSummary.setSectionScore(eskmEssayCombinedScoreServiceResponse.getEskmScore());
			writingSectionType.setScore(eskmEssayCombinedScoreServiceResponse.getEskmScore());
			eskmScoreCalculated = true;
		}
		
		return eskmScoreCalculated;
	}

	/**
	 * Builds a scoreless request straight from the test state rather than from a score report, and
	 * accepts the interface type. Each writing item gets an electronic rating block with no score
	 * values, plus a rater-one block when the server property flag is set. It follows the same
	 * null-return rules for assembler unit groups as getEskmRequestfromTSO.
	 */
	public EskmEssayCombinedScoreServiceRequest createEskmRequestfromTSO(
			CandidateManagerProcessIF candManagerProcess, String writingSectionCompId) {

		logger.info("In createEskmRequestfromTSO candidateNumber = {}, regSysId = {}, writingSectionCompId = {}",
				new Object[]{candManagerProcess.getTestAppointmentData().getCandidateId(),
						candManagerProcess.getTestAppointmentData().getRegistrationSystemId(), writingSectionCompId});
		EskmEssayCombinedScoreServiceRequest eskmRequest = new EskmEssayCombinedScoreServiceRequest();
		
		QtiResultReportType qtiResultReportType = new QtiResultReportType();
		ResultType result = new ResultType();
		qtiResultReportType.getResult().add(result);
		eskmRequest.setQtiResultReportType(qtiResultReportType);
		ContextType context = new ContextType();
		result.setContext(context);
		
		eskmRequest.setAdminCode(candManagerProcess.getTestAppointmentData().getAdminCode());
		eskmRequest.setProgramCode(candManagerProcess.getProcessData().getPackageAdminData().getProgramSystemCode());
		eskmRequest.setTestCode(candManagerProcess.getProcessData().getPackageAdminData().getTestCode());
		
		PackageAdminData pkgAdminData = candManagerProcess.getProcessData().getPackageAdminData();
		
		setGenericIdentifierList(candManagerProcess, context);

		AssessmentResultType assessmentResult = new AssessmentResultType();
		result.setAssessmentResult(assessmentResult);

		assessmentResult.setIdentRef(pkgAdminData.getPkgId());
		assessmentResult.setAsiTitle("TEST_PKG");

		SectionResultType sectionResultOuter = new SectionResultType();
		assessmentResult.getSectionResult().add(sectionResultOuter);
		sectionResultOuter.setAsiTitle("SUBFORM");
		sectionResultOuter.setIdentRef("234234234");
		sectionResultOuter.setPresented("Yes");
		
		SectionResultType sectionResultInner = new SectionResultType();
		sectionResultOuter.getSectionResultOrItemResult().add(sectionResultInner);
		sectionResultInner.setAsiTitle("SECTION");
		sectionResultInner.setIdentRef(writingSectionCompId);
		sectionResultInner.setPresented("Yes");

		// Items come back in test-state order, and the start and end markers themselves are never
		// included.
		List<Item> itemList = getWritingSectionItems(candManagerProcess);
		for (Item item: itemList) {
			ItemResultType itemResultItem = getItemResulType(item.getComponentId());
			sectionResultInner.getSectionResultOrItemResult().add(itemResultItem);
			// Any item whose response is not an EssayItemResponse throws ClassCastException here.
			EssayItemResponse response = (EssayItemResponse) item.getResponse();

			ExtensionItemResultType extItemResultItem = new ExtensionItemResultType();
			itemResultItem.setExtensionItemResult(extItemResultItem);
			CRRatingsType crRatingsFirstItemOne = new CRRatingsType();
			extItemResultItem.getCrRatings().add(crRatingsFirstItemOne);
			// Only mode, result type, domain, usage "E" and rater id are filled; rounded, raw and
			// error values are passed as null.
			crRatingsFirstItemOne.getCrScoreInfo().add(
					getCRScoreInfoType(ServerProperties.getCRRatingsModeElectronic()
							,ServerProperties.getCRRatingsResultTypeAgrees()
							,ServerProperties.getCRRatingsDomainSC()
							,null
							,"E"
							,ServerProperties.getCRRatingseRaterId()
							,null
							, null));
			
			// The second, rater-one block depends on a server property, so a request built here
			// may carry one or two rating blocks per item.
			if (ServerProperties.isESKMScoreCrTypeManualExists()) {
				CRRatingsType crRatingsFirstItemSecond = new CRRatingsType();
				extItemResultItem.getCrRatings().add(crRatingsFirstItemSecond);
				crRatingsFirstItemSecond.getCrScoreInfo().add(
						getCRScoreInfoType(ServerProperties.getCRRatingsModeRaterOne()
								,ServerProperties.getCRRatingsResultTypeSingle()
								,ServerProperties.getCRRatingsDomainSC()
								,null
								,null
								,ServerProperties.getCRRatingseRaterId()
								,null
								,null));
			}
		}
		
		ExtensionSectionResultType extensionSectionResult = new ExtensionSectionResultType();
		sectionResultOuter.setExtensionSectionResult(extensionSectionResult);
		MSTInfoType mstInfo = new MSTInfoType();
		extensionSectionResult.setMstInfo(mstInfo);
		
		DeliveryTemplateProcess deliveryTemplateData = candManagerProcess.getDeliveryTemplateProcess(
				candManagerProcess.getTestAppointmentData().getTestSetId());
		List<AssemblerUnitGroupData> assemblerUnitGroupList = 
				deliveryTemplateData.getDeliveryTemplateData().getAssemblerUnitGroup();
		// The same assembler unit selection as in getEskmRequestfromTSO: null on an empty group
		// list or an empty writing unit list, null ids when no writing group exists.
		if (assemblerUnitGroupList == null || assemblerUnitGroupList.size() == 0) {
			logger.info("assemblerUnitGroupList is null/empty, cannot calculate eSKM scores");
			return null;
		}
		
		String auGroupId = null;
		String auId = null;
		for (AssemblerUnitGroupData assemblerUnitGroupData: assemblerUnitGroupList) {
			if (assemblerUnitGroupData.getMeasure().equalsIgnoreCase("Writing")) {
				auGroupId = assemblerUnitGroupData.getAUGId();
				List<AssemblerUnitData> assemblerUnitList = assemblerUnitGroupData.getAUDataList();
				if (assemblerUnitList == null || assemblerUnitList.size() == 0) {
					logger.info("assemblerUnitList is null/empty, cannot calculate eSKM scores");
					return null;
				}
				for (Object assemblerUnit: assemblerUnitList) {
					auId = ((AssemblerUnit) assemblerUnit).getAUId();
					break;
				}
				break;
			}
		}
		
		logger.info("auGroupId = {}, auId = {}", auGroupId, auId);
		
		AUType auGroup = new AUType();
		mstInfo.getAUs().add(auGroup);
		AUType.AU aus = new AUType.AU();
		auGroup.getAU().add(aus);
		aus.setAuDeliverySequenceNo("1");
		aus.setAuSelectionSequenceNo("1");
		aus.setId(auId);
		aus.setAuGroupId(auGroupId);
		aus.setDeliveryStepNo("1");
		aus.setSectionNo(writingSectionCompId);
		
		return eskmRequest;
	}

	/**
	 * Walks every item in the test state, treating items with componentId "Section start
	 * instructions" as section markers. Each start marker sets the writing flag from the section
	 * type parsed out of its attributes, and ordinary items are collected while the flag is set.
	 * The first "Section end instructions" marker stops the whole scan, whatever section it
	 * closes. So only a writing section that comes before any end marker contributes items, and
	 * otherwise the list is empty.
	 */
	private List<Item> getWritingSectionItems(
			CandidateManagerProcessIF candidateManagerProcess) {
		logger.info("In getWritingSectionItems registrationId = {}, regSystemId = {}",
			candidateManagerProcess.getTestAppointmentData().getCandidateId(),
			candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId());
		TestStateExtension testState = candidateManagerProcess.getProcessData().getTestStateExtension();
		List<Item> itemList = new ArrayList<>();
		
		boolean writingSection = false;
		for (Item item: testState.getTestState().getAllItems()) {
			
			String attributes = item.getAttributes();
			String componentId = item.getComponentId();

			// A start marker whose attributes cannot be parsed yields null and clears the flag,
			// the same as a non-writing section.
			if ("Section start instructions".equals(componentId)) {
				SectionType type = determineSectionTypeGRE(attributes);				
				if (type != null && type.getName().equalsIgnoreCase(SectionType.WRITING.getName())) {
					writingSection = true;
				} else {
					writingSection = false;
				}
			} else if ("Section end instructions".equals(componentId)) {
				writingSection = false;
				break;				
			} else if (writingSection) {
				itemList.add(item);
		    }
		}

		logger.info("In getWritingSectionItems registrationId = {}, regSystemId = {}, itemList = {}",
				candidateManagerProcess.getTestAppointmentData().getCandidateId(),
				candidateManagerProcess.getTestAppointmentData().getRegistrationSystemId(),
				itemList);
		return itemList;
	}
	
	/**
	 * Reads the section type from attribute text that must start with "GRIGEN" or "GRIGGP". The
	 * character at index 6 decides W, V or Q. For example, "GRIGENW" gives WRITING. Anything else,
	 * or a string shorter than 7 characters such as "GRIGEN", gives null.
	 */
	private SectionType determineSectionTypeGRE(String sectionAttributes) {
		if (sectionAttributes != null && (sectionAttributes.startsWith("GRIGEN") || sectionAttributes.startsWith("GRIGGP"))) {
			if(sectionAttributes.length() >= 7) {
				char identifierChar = sectionAttributes.charAt(6);
				if (identifierChar == 'W') {
					return SectionType.WRITING;
				} else if (identifierChar == 'V') {
					return SectionType.VERBAL;
				} else if (identifierChar == 'Q') {
					return SectionType.QUANTITATIVE;
				} else {
					// Index 7 is only consulted when index 6 is not W, V or Q, so "GRIGENXV" gives
					// VERBAL while "GRIGENWV" gives WRITING.
					if(sectionAttributes.length() >= 8) {
						char identifierCharEight = sectionAttributes.charAt(7);
						if (identifierCharEight == 'W') {
							return SectionType.WRITING;
						} else if (identifierCharEight == 'V') {
							return SectionType.VERBAL;
						} else if (identifierCharEight == 'Q') {
							return SectionType.QUANTITATIVE;
						}
					}
				}
			}
		}
		// Every unmatched case falls through to here, including null attributes and prefixes other
		// than the two accepted ones.
		logger.info("Unable to determine section type from section attributes {}", sectionAttributes);
		return null;
	}
	
}
