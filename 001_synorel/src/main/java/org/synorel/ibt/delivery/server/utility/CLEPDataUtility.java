/*
 * Maps a CLEP portal check-in response, plus optional site data, into three delivery objects: an
 * STNCandidate or ClepQuickLaunchCandidate, a RegData registration record and a ClepExtraRegData
 * holder. The methods are static and share no state, so callers pass the same response to each as
 * needed. The quick-launch flag chooses the candidate class and the registration system id.
 * getSTNCandidate and getRegData use the same "CLI" or "QUICK" value, so objects built with the
 * same flag agree.
 */
package org.synorel.ibt.delivery.server.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.synorel.ibt.delivery.admin.common.ClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.clep.DantesMilitaryInfo;
import org.synorel.ibt.delivery.admin.common.clep.PortalCheckinResponse;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods that convert CLEP portal data into the standard
 * delivery data objects.
 */
public class CLEPDataUtility {

	private final static Logger Log = LoggerFactory.getLogger(CLEPDataUtility.class);	

	/**
	 * Converts and maps the CLEP protocol data format from the portal service
	 * layer into the standard STNCandidate data format the Test Delivery's 
	 * Administrate Service starts with.
	 * @param programAdmin
	 * @param portalCheckInResp: check-in data returned from the portal
	 * @param isQuickLaunch: true to create a quick launch candidate
	 * @return STNCandidate: the converted candidate
	 */
	public static STNCandidate getSTNCandidate(ProgramAdmin programAdmin, PortalCheckinResponse portalCheckInResp, boolean isQuickLaunch) {

		STNCandidate stnCandidate;

		// The portal date of birth is parsed as yyyyMMdd in GMT, then re-rendered by
		// STNCandidate.FORMATTER_DATE_OF_BIRTH; for example 19850314 parses to midnight GMT on 14
		// March 1985.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String formatedDOB = null;
		
		try{
			formatedDOB = STNCandidate.FORMATTER_DATE_OF_BIRTH.format(df.parse(portalCheckInResp.getDob()));
		}catch(ParseException ex){
			// A date that fails to parse leaves formatedDOB null, and that null is still passed to
			// the constructor and to setDateOfBirth.
			ex.printStackTrace();
		}
		if(isQuickLaunch){
			// Quick launch passes the literal QuickLaunch where the regular path passes the first
			// name, and QUICK rather than CLI as the second argument.
			stnCandidate = new ClepQuickLaunchCandidate(
					portalCheckInResp.getAppointmentNumber(),
					"QUICK",
					programAdmin.getProgramAdminKey(),
					portalCheckInResp.getCheckinTime().getTime(),
					"QuickLaunch",
					portalCheckInResp.getLastName(),
					formatedDOB);
		} else{
			stnCandidate = new STNCandidate(
					portalCheckInResp.getAppointmentNumber(),
					"CLI",
					programAdmin.getProgramAdminKey(),
					portalCheckInResp.getCheckinTime().getTime(),
					portalCheckInResp.getFirstName(),
					portalCheckInResp.getLastName(),
					formatedDOB);
		}
		stnCandidate.setDateOfBirth(formatedDOB);
		stnCandidate.setEmail1(portalCheckInResp.getEmailAddress());
		
		
		stnCandidate.setGender(portalCheckInResp.getGender());
		stnCandidate.setMiddleName(portalCheckInResp.getMiddleInitial());

		stnCandidate.setSsn(portalCheckInResp.getSsn());
		
		// Both values come from the TimeZone of the check-in Calendar: getDisplayName gives the
		// long name in the default locale, getID the zone identifier such as America/New_York.
		stnCandidate.setTimeZone(portalCheckInResp.getCheckinTime().getTimeZone().getDisplayName());
		stnCandidate.setTimeZoneId(portalCheckInResp.getCheckinTime().getTimeZone().getID());
		
		//Dante identification applies when military info is present
		if (portalCheckInResp.getMilitaryInfo()!= null){
			stnCandidate.setDanteIndicator(true);
			//DanteIdRequired flag is false for funding status "2" with one of the listed civilian categories
			//DanteIdRequired flag is true for everybody else
			boolean dateIdRequired = true;
			
			DantesMilitaryInfo milInfo = portalCheckInResp.getMilitaryInfo();
			// Status and category are trimmed before comparison. Examples: status " 2 " with
			// category "0502" gives false; status "2" with a null or unlisted category gives true;
			// any other status gives true. With no military info neither Dante flag is set.
			String status = portalCheckInResp.getMiltaryOrFundingStatus();
			
			if (status != null && status.trim().equals("2")){
				String category = milInfo.getFundedCivilianCategory();
				if (category != null && (category.trim().equals("0501")
						|| category.trim().equals("0502")
						|| category.trim().equals("0503")
						|| category.trim().equals("0504")
						|| category.trim().equals("0508"))){
					dateIdRequired = false;
				}
			}
			stnCandidate.setDanteIdRequired(dateIdRequired);
		}
		
		if(portalCheckInResp.getCompleteMailingAddress() != null){
			stnCandidate.setAddress1(portalCheckInResp.getCompleteMailingAddress().getStreetAddress1());
			stnCandidate.setAddress2(portalCheckInResp.getCompleteMailingAddress().getStreetAddress2());
			stnCandidate.setAddress3(portalCheckInResp.getCompleteMailingAddress().getStreetAddress3());
			stnCandidate.setCity(portalCheckInResp.getCompleteMailingAddress().getCity());
			stnCandidate.setCountry(portalCheckInResp.getCompleteMailingAddress().getCountryName());
			stnCandidate.setState(portalCheckInResp.getCompleteMailingAddress().getStateProvince());
			stnCandidate.setZipCode(portalCheckInResp.getCompleteMailingAddress().getZipCode());
		}
		if(portalCheckInResp.getCompletePrimaryPhoneInfo() != null){
			// Each phone is stored as its ndc and local number joined by a dot, e.g. 212 and
			// 5550123 become 212.5550123; an absent phone leaves the field unset.
			stnCandidate.setTelephone1(portalCheckInResp.getCompletePrimaryPhoneInfo().getNdc() +"."+portalCheckInResp.getCompletePrimaryPhoneInfo().getLocalNumber());
		}
		if(portalCheckInResp.getCompleteSecondaryPhoneInfo() != null){
			stnCandidate.setTelephone2(portalCheckInResp.getCompleteSecondaryPhoneInfo().getNdc() +"."+portalCheckInResp.getCompleteSecondaryPhoneInfo().getLocalNumber());
		}
		
		stnCandidate.setScoreRecipientInfo(portalCheckInResp.getScoreRecipientInfo());
		String code = portalCheckInResp.getScoreSuppressionCode();
		try{
		// Integer.parseInt rejects null, surrounding spaces and non-digits, so a code of " 3" also
		// falls back to 0.
		int score_suppress_code = Integer.parseInt(code);
		stnCandidate.setScoreSuppressCode(score_suppress_code);
		}catch(Exception ex){
			//missing or non-numeric code defaults to 0
			stnCandidate.setScoreSuppressCode(0);
		}
		stnCandidate.setFunctionCode(portalCheckInResp.getFunctionCode());
		
		stnCandidate.setStnTestName(portalCheckInResp.getExamName());
		stnCandidate.setStnCandidateId(portalCheckInResp.getCandidateId());
		
		// The same round-trip flag is copied as RoundTripTestInd in getClepExtraRegData.
		stnCandidate.setRoundTrip(portalCheckInResp.isRoundTrip());

		stnCandidate.setClepTokenId(portalCheckInResp.getTicketId());
		return stnCandidate;
	
	}
	
	/**
	 * Converts CLEP partners data into RegData test center format.
	 * @param checkInResp
	 * @param clepSite
	 * @param isQuickLaunch
	 * @return RegData
	 */
	public static RegData getRegData(PortalCheckinResponse checkInResp, SiteInfoData clepSite, boolean isQuickLaunch) {
		// Builds only the registration fields used by test delivery; unlike getClepExtraRegData
		// this accepts a null site.
		RegData regData = new RegData();
		
		regData.setAppointmentId(checkInResp.getAppointmentNumber());
		regData.setAdminDate(checkInResp.getCheckinTime());
		
		RegData.PersonName personName = new RegData.PersonName();
		personName.setFirstName(checkInResp.getFirstName());
		personName.setMiddleName(checkInResp.getMiddleInitial());
		personName.setLastName(checkInResp.getLastName());
		regData.setTestTakerName(personName);	
		
		RegData.TestCenterType testCenterTpe = new RegData.TestCenterType();
		//clepSite may be null
		if( clepSite != null ){
			// The array always has three slots, and any slot may hold null when the site lacks
			// that address line.
			String[] address = new String[3];
			address[0] = clepSite.getStreetAdd1();
			address[1] = clepSite.getStreetAdd2();
			address[2] = clepSite.getStreetAdd3();
			testCenterTpe.setAddress(address);
			testCenterTpe.setCity(clepSite.getCity());
			testCenterTpe.setStateProvince(clepSite.getState());
			testCenterTpe.setName(clepSite.getSiteName());
			testCenterTpe.setCountryCode(clepSite.getCountry());
			testCenterTpe.setPostalCode(clepSite.getZipCode());
		}else{
		    //use "N/A" when there is no site data
		    testCenterTpe.setAddress(new String[]{"N/A"});
		    // The N/A path sets a one-element address and leaves state and postal code unset.
		    testCenterTpe.setCity("N/A");
		    testCenterTpe.setName("N/A");
		    testCenterTpe.setCountryCode("N/A");
		}
		// Site type and test center code are set on both paths; the code comes from the check-in
		// response, not the site.
		testCenterTpe.setSiteType("clep");
		testCenterTpe.setTestCenterCode(checkInResp.getTestCenterCode());
		
		regData.setTestCenter(testCenterTpe);		
		
		// Matches the second argument given to the candidate in getSTNCandidate.
		if(!isQuickLaunch)
		    regData.setRegistrationSystemId("CLI");
		else
		    regData.setRegistrationSystemId("QUICK");
		regData.setDeliveryGroupId("NA");
		return regData;
	}

    /**
     * Converts response and site data into ClepExtraRegData format.
     */
    public static ClepExtraRegData getClepExtraRegData(PortalCheckinResponse checkInResp,
                                                       SiteInfoData clepSite){
        // clepSite must be non-null here, since its institution code is read directly.
        ClepExtraRegData clepExtraRegData = new ClepExtraRegData();

        clepExtraRegData.setBestKnownLanguage(checkInResp.getBestKnownLanguage());
        clepExtraRegData.setCLEPTestCenterCode(clepSite.getInstitutionCode()); //not test center code!
        clepExtraRegData.setCandidateID(checkInResp.getCandidateId());
        // Phone, address, military and score-recipient objects are passed through as objects, not
        // flattened into strings as in getSTNCandidate.
        clepExtraRegData.setPrimaryPhone(checkInResp.getCompletePrimaryPhoneInfo());
        clepExtraRegData.setCurrentEducationLevel(checkInResp.getCurrentEducationLevel());
        clepExtraRegData.setDob(checkInResp.getDob());
        clepExtraRegData.setEmailAddress(checkInResp.getEmailAddress());
        // Ethnicity and gender come from the code getters, whereas getSTNCandidate uses getGender.
        clepExtraRegData.setEthnicity(checkInResp.getEthnicityCode());
        clepExtraRegData.setExamCode(checkInResp.getExamCode());
        clepExtraRegData.setExamName(checkInResp.getExamName());
        clepExtraRegData.setFundingCode(checkInResp.getFundingCode());
        clepExtraRegData.setGender(checkInResp.getGenderCode());
        clepExtraRegData.setHighestSchoolYearCompleted(checkInResp.getHighestSchoolYearCompleted());
        clepExtraRegData.setHomeSchooledInd(checkInResp.isHomeSchooled());
        clepExtraRegData.setLinks(checkInResp.getLinks());
        clepExtraRegData.setCompleteAddress(checkInResp.getCompleteMailingAddress());
        clepExtraRegData.setMilitaryInfo(checkInResp.getMilitaryInfo());
        clepExtraRegData.setMilitaryOrFundingStatusCode(checkInResp.getMiltaryOrFundingStatus());
        clepExtraRegData.setScoreRecipients(checkInResp.getScoreRecipientInfo());
        clepExtraRegData.setScoreSuppressionCode(checkInResp.getScoreSuppressionCode());
        clepExtraRegData.setSecondaryPhone(checkInResp.getCompleteSecondaryPhoneInfo());
        clepExtraRegData.setSsn(checkInResp.getSsn());
        clepExtraRegData.setSurveyQuestions(checkInResp.getSurveyResponses());
        clepExtraRegData.setTicketId(checkInResp.getTicketId());
        // Both the current and the original ticket id are kept.
        clepExtraRegData.setOriginalTicketId(checkInResp.getOriginalTicketId());
        clepExtraRegData.setAgreedToExamTermsInd(checkInResp.isAgreedToExamTerms());
        clepExtraRegData.setRoundTripTestInd(checkInResp.isRoundTrip());
        clepExtraRegData.setVARPlan(checkInResp.isVarPlan());

        return clepExtraRegData;
    }

}
