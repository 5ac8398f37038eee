/*
 * Handles the score report step for a candidate. A type 2002 instruction, read as ScoreData, sends
 * each test set's score values to the client as item token overrides, and for eligible packages
 * also the candidate's first name and a computed report date. A client action (2007) or a type
 * 5001 instruction records report or cancel in the first session data and, under specific
 * container and launch-mode conditions, writes the flag and scores through the CacheProxyMode5
 * singleton. The isFirstPrompted field carries over between events. All other instruction types go
 * to the parent class.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.state.ItemTokenKey;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements logic in regard to score report
 */
public class ScoreReportDelivery extends LeafCompDeliveryBase {
	private static final Logger Log = LoggerFactory.getLogger(ScoreReportDelivery.class);
	private static final long serialVersionUID = 4853542849236489567L;

	/**
	 * Reset to false at initialization and set to true once a type 2007 client action has been
	 * handled; a later Cancel Scores adds the disable instruction only when this is already true.
	 */
	private boolean isFirstPrompted;

	/**
	 * Overrides parent method.
	 * @param compParent the parent component.
	 * @param candidateManager the candidate manager.
	 * @param inSessionData the composite component data
	 */
	public void compInitialization(CompIF compParent, CandidateManagerProcessIF candidateManager, CompDataBase inSessionData) {
		super.compInitialization(compParent, candidateManager, inSessionData);
		// Reset after the parent initialization so the first client action this component handles
		// counts as the first prompt.
		isFirstPrompted = false;
		candidateManager.updateTestInfo("Score Report");
	}

	/**
	 * Overrides parent method.
	 * @param dataBundle the data bundle.
	 */
	public void processEvent(DataBundleIF dataBundle) {
		super.preProcessEvent(dataBundle);
		// The report/cancel code is kept on the package's first session data only, whatever the
		// number of test sets.
		SessionData sessionData = getProcessData().getPackageData().getFirstSessionData();
		Instruction inst = dataBundle.getProcessInstruction();
		switch(inst.getType()) {
		// Each test set id in the appointment gets its own overrides, keyed by the component id of
		// that set's score report message; the instruction is cast to ScoreData below to read its
		// timestamp.
		case 2002 :
			// send the score data first
			for (String testSetId : getCandidateManager().getTestAppointmentData().getTestSetIdList()) {
				MessageCacheData msgData = getProcessData().getScoreReportMsgData(testSetId);
				Log.debug("SCORE DATA: {}", testSetId);
				List<SKMScoreData> scoreList = getProcessData().getTestScore(testSetId);
				// A test set with no score list gets no score tokens but still gets the additional
				// tokens below.
				if (scoreList != null) {
					for (SKMScoreData score : scoreList) {
						// The key pairs the message component id with the score name, so a score
						// named S in component C overrides token C/S with its value.
						ItemTokenKey token = new ItemTokenKey(msgData.getCompId(), score.getScoreName());
						Log.debug("  {}, value = {}", token, score.getScoreValue());
						dataBundle.addInstruction(new ItemTokenOverride(token, score.getScoreValue()));
					}
				}
				// additional tokens
				createAdditionalTokens(dataBundle, msgData.getCompId(), ((ScoreData) inst).getTimestamp());
			}
			break;
		case 2007 :
			// Check the pressed button
			ClientAction clientActionInst = (ClientAction)inst;
			// Actions are matched exactly; any other action string changes no score data but still
			// marks the prompt as seen.
			if (clientActionInst.getAction().equals("Report Scores")) {
				// Report score
				sessionData.setScoreReportCancelCode(1);
				// Code 1 is used for reporting and 0 for cancelling, both in the session data and
				// in the value passed to setCandidateScoreData.
				setCandidateScoreData(1);
			} else if (clientActionInst.getAction().equals("Cancel Scores")) {
				// Cancel scores
				sessionData.setScoreReportCancelCode(0);
				setCandidateScoreData(0);
				// The disable instruction is added only on a cancel that follows an earlier
				// handled action, and only when the process data provides one.
				if (isFirstPrompted && getProcessData().getDisableDIInstruction() != null)
					dataBundle.addInstruction(getProcessData().getDisableDIInstruction());
			}
			isFirstPrompted = true;
			break;
		// Type 5001 reports scores without a client choice and leaves isFirstPrompted unchanged.
		case 5001 :
			//  Report score
			sessionData.setScoreReportCancelCode(1);
			setCandidateScoreData(1);
			break;
		default :
			super.processEvent(dataBundle);
			break;
		}
	}

	/**
	 * Adds the first-name and report-date tokens for one score report component and queues an
	 * event log entry, but only when the package id is not in the program's old package set and a
	 * first-name token is configured for the program.
	 */
	private void createAdditionalTokens(DataBundleIF dataBundle, String compId, long timestamp) {
		// check package ID
		PackageAdminData pkgAdminData = getProcessData().getPackageAdminData();
		Set<String> pkgSet = ServerProperties.getOldPackageIDs(pkgAdminData.getProgramSystemCode());
		String nameToken = ServerProperties.getScoreReportFirstNameToken(pkgAdminData.getProgramSystemCode());
		Log.info("Score Report [{}]: pkgId = {}, old packages = {}, token = {}",
				pkgAdminData.getProgramSystemCode(),
				pkgAdminData.getPkgId(),
				pkgSet,
				nameToken
		);
		if (!pkgSet.contains(pkgAdminData.getPkgId()) && nameToken != null) {
			String dateToken = ServerProperties.getScoreReportDateToken(pkgAdminData.getProgramSystemCode());
			// Keys are Calendar.DAY_OF_WEEK values (1 is Sunday through 7 is Saturday); values are
			// the days added to the administration end date.
			Map<Integer, Integer> map = ServerProperties.getScoreReportWeekDayToAddedDays(pkgAdminData.getProgramSystemCode());
			Log.info("Score Report [{}]: first name token = {}, date token = {}, days map = {}",
					pkgAdminData.getProgramSystemCode(),
					nameToken,
					dateToken,
					map
			);
			// get first name
			RegData regData = getCandidateManager().getRegistrationProcess().getRegistrationData();
			RegData.PersonName name = regData.getTestTakerName();
			// A missing test taker name skips only the name token; the date token and log entry
			// are still produced.
			if (name != null) {
				ItemTokenKey token = new ItemTokenKey(compId, nameToken);
				dataBundle.addInstruction(new ItemTokenOverride(token, name.getFirstName()));
				Log.info("Score Report [{}]: ItemTokenOverride: key = {}, value = {}",
						pkgAdminData.getProgramSystemCode(),
						(compId + "/" + nameToken),
						name.getFirstName()
				);
			}
			// get admin date
			String adminCode = getCandidateManager().getTestAppointmentData().getAdminCode();
			AdminData adminData = pkgAdminData.getAdminData(adminCode);
			Log.info("Score Report [{}]: admin code = {}, end = {}",
					pkgAdminData.getProgramSystemCode(),
					adminCode,
					adminData.getAdjAdminEndDateString()
			);
			// The end date is placed in the EST zone for both the weekday lookup and both
			// formatters, so the weekday and the printed dates agree.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("EST"));
			calendar.setTimeInMillis(adminData.getAdjAdminEndDate());
			SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
			format1.setTimeZone(TimeZone.getTimeZone("EST"));
			String adminEnd = format1.format(calendar.getTime());
			// Example: an end date on a Friday gives 6; if the map pairs 6 with 3, three days are
			// added and the token shows the following Monday as full month name, two-digit day and
			// four-digit year.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			Integer days = map.get(dayOfWeek);
			Log.info("Score Report [{}]: admin day of week = {}, add days = {}",
					pkgAdminData.getProgramSystemCode(),
					dayOfWeek,
					days
			);
			// Calendar.add rolls the month and year over, so adding days near a month end yields a
			// date in the next month.
			calendar.add(Calendar.DATE, days);
			SimpleDateFormat format2 = new SimpleDateFormat("MMMM dd, yyyy");
			format2.setTimeZone(TimeZone.getTimeZone("EST"));
			String date = format2.format(calendar.getTime());
			ItemTokenKey token = new ItemTokenKey(compId, dateToken);
			dataBundle.addInstruction(new ItemTokenOverride(token, date));
			Log.info("Score Report [{}]: ItemTokenOverride: key = {}, value (EST) = {}",
					pkgAdminData.getProgramSystemCode(),
					(compId + "/" + dateToken),
					date
			);

			// The calendar was shifted in place, so adminEnd holds the unshifted end date and
			// dateLog the shifted report date, both as MM/dd/yyyy.
			LogData logData = new LogData();
			logData.setCandidateId(getCandidateManager().getIbtStartParameter().getCandidateId());
			logData.setTimeStamp(timestamp);
			logData.setCompId(compId);
			logData.setEventType("97");
			logData.setEventStatus("6");
			String dateLog = format1.format(calendar.getTime());
			logData.setCompDesc("Score Report Event: admin end date = " + adminEnd + ", score report date = " + dateLog);
			getCandidateManager().getEventLog().addEventLogQueue(logData);
		} else {
			Log.info("Score Report [{}]: first name/date is not applicable", pkgAdminData.getProgramSystemCode());
		}
	}

	/**
	 * private method for setting candidate score data in database
	 * @param scoreCancellation Score report or cancellation
	 */
	private void setCandidateScoreData(int scoreCancellation) {
		// Writes the report/cancel flag and scores through CacheProxyMode5 only when the container
		// type is 3, results are not written to XML, the launch is not a review, the launch mode
		// is 5 or 6, and the proxy reports CLEP; otherwise it returns without changes.
		TestAppointmentData appData = getCandidateManager().getTestAppointmentData();
		
		// If not using XML web service to get xml data, then the ETSManager is calling CacheProxy
		// get a handle to the persistable CLEP STN candidate and update it with the score cancellation flag 
		// and score data
		if (getCandidateManager().getServerPropertyData().getCMPContainerType() == 3
				&& !getCandidateManager().isWriteResultToXML() && !getProcessData().getIbtParam().isReviewLaunch()
				&& (appData.getLaunchMode() == 5 || appData.getLaunchMode() == 6)) {
			if (!CacheProxyMode5.getInstance().isCLEP()) {
				return;
			}
			STNCandidate candidate = CacheProxyMode5.getInstance().getPersistableObject().
				findSTNCandidate(appData.getCandidateId(), appData.getRegistrationSystemId());
			// A candidate not found in the persistable store leaves everything unchanged.
			if (candidate != null) {
				Map<String, Map<String, SKMScoreData>> testScoreMap = getProcessData().getTestScoreMap();
				// More than one score map entry stops the update with a RuntimeException, and an
				// empty map passes null score data.
				if (testScoreMap.size()>1) {
					throw new RuntimeException("Cannot set candidate score data for appt  " + candidate.getApptNum() +
							" because there are multiple sets of scoring data in the test score map.  " +
							"Currently we do not support multiple content packages in a CLEP package");
				}
				Map<String, SKMScoreData> scoreData = null;
				if(testScoreMap.size()==1) {
					 // With exactly one entry, its inner map of score name to score data is taken
					 // through the first key.
					 scoreData = testScoreMap.get(testScoreMap.keySet().iterator().next());
				}
				if (scoreCancellation==1) {
					CacheProxyMode5.getInstance().updateScoreFields(candidate.getProgramAdminKey(),
					appData.getCandidateId(),appData.getRegistrationSystemId(), scoreCancellation, 
					scoreData); 

				} else {
					CacheProxyMode5.getInstance().updateScoreFields(candidate.getProgramAdminKey(), 
					appData.getCandidateId(), appData.getRegistrationSystemId(), scoreCancellation, 
					scoreData);
				
				}
			}
		}
	}
}
