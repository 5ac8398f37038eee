/*
 * Builds the name/value appointment metadata entries of a customer result record, appending each
 * one to that record's ApntmtMetaData list. The constructor stores the target record and the
 * appointment data. generateClepMetaData looks up registration and extra registration data for the
 * appointment's candidate and registration system, then adds candidate, address, phone, military,
 * score recipient, test center and survey fields. writeSessionResults adds session end date, time
 * and codes, and writeBiqResult adds one field built from item responses. All of them go through
 * addMetaDataField, so entries build up in call order and are never deduplicated; calling a method
 * twice adds its fields twice.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.clep.CompleteAddress;
import org.synorel.ibt.delivery.admin.common.clep.CompletePhoneInfo;
import org.synorel.ibt.delivery.admin.common.clep.CompleteScoreRecipientInfo;
import org.synorel.ibt.delivery.admin.common.clep.DantesMilitaryInfo;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CalculationsType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ItemResponseType;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClepMetaDataFields {
	private static final Logger logger = LoggerFactory.getLogger(ClepMetaDataFields.class);
	/**
	 * Target record that every write appends to; it is shared by all public methods of this
	 * instance.
	 */
	private CustomerRecord.CustomerResultData customerResultData;
	/**
	 * Source of the candidate id and registration system id used for the lookups, and of the
	 * candidate's name parts.
	 */
	private AppointmentData appointmentData;
	
	/**
	 * Each constant is the literal text stored as an entry's ApntmtMetaDataFieldName.
	 */
	public static final String CLEP_MD_APPOINTMENTSYSTEMREGISTRATION = "AppointmentSystemRegistration";
	public static final String CLEP_MD_REGISTRATIONTICKETID = "RegistrationTicketID";
	public static final String CLEP_MD_CUSTOMERCANDIDATEID = "CustomerCandidateID";
	public static final String CLEP_MD_CANDIDATEFIRSTNAME = "CandidateFirstName";
	public static final String CLEP_MD_CANDIDATEMIDDLENAME = "CandidateMiddleName";
	public static final String CLEP_MD_CANDIDATELASTNAME = "CandidateLastName";
	public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE1 = "CandidateStreetAddressLine1";
	public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE2 = "CandidateStreetAddressLine2";
	public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE3 = "CandidateStreetAddressLine3";
	public static final String CLEP_MD_CANDIDATECITY = "CandidateCity";
	public static final String CLEP_MD_CANDIDATESTATEPROVINCECODE = "CandidateStateProvinceCode";
	public static final String CLEP_MD_CANDIDATEZIPCODE = "CandidateZipCode";
	public static final String CLEP_MD_CANDIDATEISOCOUNTRYCODE = "CandidateISOCountryCode";
	public static final String CLEP_MD_ISOCOUNTRYNAME = "ISOCountryName";
	public static final String CLEP_MD_CANDIDATEDATEOFBIRTH = "CandidateDateOfBirth";
	public static final String CLEP_MD_CANDIDATESOCIALSECURITYNUMBER = "CandidateSocialSecurityNumber";
	public static final String CLEP_MD_CANDIDATEEMAILADDRESS = "CandidateEmailAddress";
	public static final String CLEP_MD_CANDIDATEPRIMARYTELEPHONENUMBER = "CandidatePrimaryTelephoneNumber";
	public static final String CLEP_MD_CANDIDATEALTERNATETELEPHONENUMBER = "CandidateAlternateTelephoneNumber";
	public static final String CLEP_MD_STANDARDDICODEFORREPORTING = "StandardDICodeForReporting";
	public static final String CLEP_MD_STANDARDINSTITUTIONNAME = "StandardInstitutionName";
	public static final String CLEP_MD_ORIGINALTICKETID = "OriginalTicketID";
	public static final String CLEP_MD_SCORESUPPRESSIONFLAG = "ScoreSuppressionFlag";
	public static final String CLEP_MD_CUSTOMDICODEFORREPORTING = "CustomDICodeForReporting";
	public static final String CLEP_MD_CUSTOMINSTITUTIONNAME = "CustomInstitutionName";
	public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS1 = "CustomInstitutionAddress1";
	public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS2 = "CustomInstitutionAddress2";
	public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS3 = "CustomInstitutionAddress3";
	public static final String CLEP_MD_CUSTOMINSTITUTIONCITY = "CustomInstitutionCity";
	public static final String CLEP_MD_CUSTOMINSTITUTIONSTATE = "CustomInstitutionState";
	public static final String CLEP_MD_CUSTOMINSTITUTIONPROVINCE = "CustomInstitutionProvince";
	public static final String CLEP_MD_CUSTOMINSTITUTIONZIPCODEPOSTALCODE = "CustomInstitutionZipCodePostalCode";
	public static final String CLEP_MD_CUSTOMINSTITUTIONISOCOUNTRYCODE = "CustomInstitutionISOCountryCode";
	public static final String CLEP_MD_TESTCENTERSITECODE = "TestCenterSiteCode";
	public static final String CLEP_MD_CLEPTESTCENTER= "CLEPTestCenter";	
	public static final String CLEP_MD_ADACANDIDATE = "ADACandidate";
	public static final String CLEP_MD_TESTPACKAGECODE = "TestPackageCode";
	public static final String CLEP_MD_INITIATIVEFUNDINGCODE = "InitiativeFundingCode";
	public static final String CLEP_MD_GENDER = "Gender";
	public static final String CLEP_MD_ETHNICITY = "Ethnicity";
	public static final String CLEP_MD_HOMESCHOOLED = "Homeschooled";
	public static final String CLEP_MD_MILITARYORGOVERNMENTFUNDEDCIVILIAN = "MilitaryOrGovernmentFundedCivilian";
	public static final String CLEP_MD_MILITARYSTATUS = "MilitaryStatus";
	public static final String CLEP_MD_BRANCHOFSERVICE = "BranchOfService";
	public static final String CLEP_MD_CURRENTPAYGRADE = "CurrentPayGrade";
	public static final String CLEP_MD_HIGHESTYEARCOMPLETEDINSCHOOL = "HighestYearCompletedInSchool";
	public static final String CLEP_MD_GOVERNMENTFUNDEDCIVILIANCATEGORYCODE = "GovernmentFundedCivilianCategoryCode";
	public static final String CLEP_MD_VETERANADMINREIMBURSEMENT = "VeteranAdminReimbursement";
	
	public static final String CLEP_MD_SESSIONENDDATE = "SessionEndDate";
	public static final String CLEP_MD_SESSIONENDTIME = "SessionEndTime";
	public static final String CLEP_MD_SESSIONSCORECANCELCODE = "SessionScoreCancelCode";
	public static final String CLEP_MD_SESSIONTERMINATIONCODE = "SessionTerminationCode";
	
	/**
	 * Survey question ids. 00001, 00003 and 00004 are written directly; incoming answers keyed
	 * 00012 to 00016 are renamed in generateClepMetaData to 00004 to 00008.
	 */
	public static final String CLEP_MD_CLP00001 = "CLP00001";		
	public static final String CLEP_MD_CLP00003 = "CLP00003";		
	public static final String CLEP_MD_CLP00004 = "CLP00004";		
	public static final String CLEP_MD_CLP00005 = "CLP00005";		
	public static final String CLEP_MD_CLP00006 = "CLP00006";		
	public static final String CLEP_MD_CLP00007 = "CLP00007";		
	public static final String CLEP_MD_CLP00008 = "CLP00008";		
	public static final String CLEP_MD_CLP00009 = "CLP00009";		
	public static final String CLEP_MD_CLP00010 = "CLP00010";		
	public static final String CLEP_MD_CLP00011 = "CLP00011";		
	public static final String CLEP_MD_CLP00012 = "CLP00012";	
	public static final String CLEP_MD_CLP00013 = "CLP00013";		
	public static final String CLEP_MD_CLP00014 = "CLP00014";		
	public static final String CLEP_MD_CLP00015 = "CLP00015";		
	public static final String CLEP_MD_CLP00016 = "CLP00016";	 
	
	/**
	 * Keeps references to both arguments; no entries are written until a generate or write method
	 * runs.
	 */
	public ClepMetaDataFields(CustomerRecord.CustomerResultData cResultsData,AppointmentData appointmentData)
	{
		super();
		customerResultData = cResultsData;
		this.appointmentData = appointmentData;
	}

	/**
	 * Reads both registration records first, then adds fields section by section. An optional
	 * section whose source object is null is skipped as a whole, and a single null value is
	 * dropped by addMetaDataField.
	 */
	public void generateClepMetaData( )throws XMLWriterException
	{
		ClepExtraRegData extraRegData = null;
		RegData regData = null;
		
		try
		{
			// Both lookups and the cast to ClepExtraRegData sit in one try, so any failure,
			// including a ClassCastException, becomes an XMLWriterException before any field has
			// been added.
			extraRegData = (ClepExtraRegData) ServerUtility.getResult1AccessRegistration().getExtraRegData(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
			regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(appointmentData.getCandidateId(), appointmentData.getRegistrationSystemId());
		}
		catch(Exception e)
		{
			throw new XMLWriterException("Error retrieving the RegData or ExtraRegData", e);
		}
		
		//Get the appointment system
		addMetaDataField(CLEP_MD_APPOINTMENTSYSTEMREGISTRATION, appointmentData.getRegistrationSystemId());
		
		//Get the registration ticket id
		addMetaDataField(CLEP_MD_REGISTRATIONTICKETID, extraRegData.getTicketId());
		
		//Get the original ticket id
		addMetaDataField(CLEP_MD_ORIGINALTICKETID, extraRegData.getOriginalTicketId());

		//Get the customer candidate id
		addMetaDataField(CLEP_MD_CUSTOMERCANDIDATEID, extraRegData.getCandidateID());
		
		//Get the candidate name
		addMetaDataField(CLEP_MD_CANDIDATEFIRSTNAME, appointmentData.getFirstName());
		addMetaDataField(CLEP_MD_CANDIDATEMIDDLENAME, appointmentData.getMiddleName());
		addMetaDataField(CLEP_MD_CANDIDATELASTNAME, appointmentData.getLastName());

		//Get the race, gender, and homeschooling flag
		addMetaDataField(CLEP_MD_ETHNICITY, extraRegData.getEthnicity());
		addMetaDataField(CLEP_MD_GENDER, extraRegData.getGender());
		// Boolean flags are turned into "Y" or "N", so these fields are written on every run,
		// unlike nullable strings.
		addMetaDataField(CLEP_MD_HOMESCHOOLED, extraRegData.isHomeSchooledInd() ? "Y" : "N");

		//Get the year completed
		addMetaDataField(CLEP_MD_HIGHESTYEARCOMPLETEDINSCHOOL, extraRegData.getHighestSchoolYearCompleted());
		
		//Get the ADA candidate flag
		addMetaDataField(CLEP_MD_ADACANDIDATE, regData.isAdaCandidate() ? "Y" : "N");
		
		//Get the candidate date of birth
		addMetaDataField(CLEP_MD_CANDIDATEDATEOFBIRTH, extraRegData.getDob());

		//Get the candidate social security number
		addMetaDataField(CLEP_MD_CANDIDATESOCIALSECURITYNUMBER, extraRegData.getSsn());
		
		//Get the candidate email address
		addMetaDataField(CLEP_MD_CANDIDATEEMAILADDRESS, extraRegData.getEmailAddress());		
		
		//Get the Address
		CompleteAddress addr = extraRegData.getCompleteAddress();
		// A null address skips all eight candidate address fields.
		if(addr != null)
		{
			addMetaDataField(CLEP_MD_CANDIDATESTREETADDRESSLINE1, addr.getStreetAddress1());
			addMetaDataField(CLEP_MD_CANDIDATESTREETADDRESSLINE2, addr.getStreetAddress2());
			addMetaDataField(CLEP_MD_CANDIDATESTREETADDRESSLINE3, addr.getStreetAddress3());
			addMetaDataField(CLEP_MD_CANDIDATECITY, addr.getCity());
			addMetaDataField(CLEP_MD_CANDIDATESTATEPROVINCECODE, addr.getStateProvince());
			addMetaDataField(CLEP_MD_CANDIDATEZIPCODE, addr.getZipCode());
			addMetaDataField(CLEP_MD_CANDIDATEISOCOUNTRYCODE, addr.getCountryCode());
			addMetaDataField(CLEP_MD_ISOCOUNTRYNAME, addr.getCountryName());
		}

		//Get the phone numbers (since we can't break down the phone, we'll just add it all to one field.)	
		String phoneNumber ="";
		CompletePhoneInfo cpi = extraRegData.getPrimaryPhone();
		if(cpi != null)
		{
			phoneNumber = extraRegData.getPrimaryPhone().getInternationalNumber();
			// With no international number, the parts are joined without separators and null parts
			// count as empty. For example, country "1", NDC "234", local "5678" and extension "9"
			// give "123456789".
			if(phoneNumber == null || phoneNumber.isEmpty())
				phoneNumber = (cpi.getCountryCode() != null ? cpi.getCountryCode() : "") + 
						(cpi.getNdc() != null ? extraRegData.getPrimaryPhone().getNdc() : "") + 
						(cpi.getLocalNumber() != null ? cpi.getLocalNumber() : "") +
						(cpi.getExtension() != null ? cpi.getExtension() : "");
			addMetaDataField(CLEP_MD_CANDIDATEPRIMARYTELEPHONENUMBER, phoneNumber);
		}

		// The secondary phone follows the same rules and fills the alternate number field. A null
		// phone object adds no field at all, even an empty one.
		cpi = extraRegData.getSecondaryPhone();
		if(cpi != null)
		{
			phoneNumber = extraRegData.getSecondaryPhone().getInternationalNumber();
			if(phoneNumber == null || phoneNumber.isEmpty())
				phoneNumber = (cpi.getCountryCode() != null ? cpi.getCountryCode() : "") + 
						(cpi.getNdc() != null ? cpi.getNdc() : "") + 
						(cpi.getLocalNumber() != null ? cpi.getLocalNumber() : "") +
						(cpi.getExtension() != null ? cpi.getExtension() : "");
			addMetaDataField(CLEP_MD_CANDIDATEALTERNATETELEPHONENUMBER, phoneNumber);
		}
		
		//get the military fields
		addMetaDataField(CLEP_MD_VETERANADMINREIMBURSEMENT, extraRegData.isVARPlan()? "Y" : "N");
		addMetaDataField(CLEP_MD_INITIATIVEFUNDINGCODE, extraRegData.getFundingCode());
		addMetaDataField(CLEP_MD_MILITARYORGOVERNMENTFUNDEDCIVILIAN, extraRegData.getMilitaryOrFundingStatusCode());
		DantesMilitaryInfo dmi = extraRegData.getMilitaryInfo();
		// The four military detail fields are written only when military info is present.
		if(dmi != null)
		{
			addMetaDataField(CLEP_MD_GOVERNMENTFUNDEDCIVILIANCATEGORYCODE, dmi.getFundedCivilianCategory());
			addMetaDataField(CLEP_MD_MILITARYSTATUS, dmi.getStatusCode());
			addMetaDataField(CLEP_MD_BRANCHOFSERVICE, dmi.getBranchCode());
			addMetaDataField(CLEP_MD_CURRENTPAYGRADE, dmi.getPayGradeCode());
		}
		
		//get the score information
		addMetaDataField(CLEP_MD_SCORESUPPRESSIONFLAG, extraRegData.getScoreSuppressionCode());

		//Get the score recipients
		CompleteScoreRecipientInfo recipients = extraRegData.getScoreRecipients();
		if(recipients != null)
		{
			// Each recipient adds its own entries, so several recipients produce repeated field
			// names in list order. A standard recipient adds only its code and name.
			for(CompleteScoreRecipientInfo.RecipientInfo recipient : recipients.getRecipientList())
			{
				if(!recipient.isCustomRecipient())
				{
					addMetaDataField(CLEP_MD_STANDARDDICODEFORREPORTING, recipient.getInstitutionCode());
					addMetaDataField(CLEP_MD_STANDARDINSTITUTIONNAME, recipient.getInstitutionName());
				}
				else
				{
					addMetaDataField(CLEP_MD_CUSTOMDICODEFORREPORTING, recipient.getInstitutionCode());
					addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONNAME, recipient.getInstitutionName());
					// A custom recipient always adds its code and name, and its eight address
					// fields only when it has an address.
					if(recipient.getAddress() != null)
					{
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONADDRESS1, recipient.getAddress().getStreetAddress1());
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONADDRESS2, recipient.getAddress().getStreetAddress2());
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONADDRESS3, recipient.getAddress().getStreetAddress3());					
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONCITY, recipient.getAddress().getCity());					
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONSTATE, recipient.getAddress().getStateProvince());					
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONPROVINCE, recipient.getAddress().getProvinceInput());		
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONISOCOUNTRYCODE, recipient.getAddress().getCountryCode());
						addMetaDataField(CLEP_MD_CUSTOMINSTITUTIONZIPCODEPOSTALCODE, recipient.getAddress().getZipCode());
					}
				}				
			}
		}
		
		//Get the test center info
		String testCenterCode = regData.getTestCenter().getTestCenterCode();
		// The check is case-sensitive. A code "CLEP1234" is written as "1234", while "XY1234" is
		// written whole. The extra-registration test center code is written separately after it.
		if(testCenterCode.startsWith("CLEP"))
			addMetaDataField(CLEP_MD_TESTCENTERSITECODE, testCenterCode.substring("CLEP".length(), testCenterCode.length()));
		else
			addMetaDataField(CLEP_MD_TESTCENTERSITECODE, regData.getTestCenter().getTestCenterCode());
		addMetaDataField(CLEP_MD_CLEPTESTCENTER, extraRegData.getCLEPTestCenterCode());
		// The package code comes from the general registration data, not the extra data.
		addMetaDataField(CLEP_MD_TESTPACKAGECODE, regData.getTestPackageCode());
		
		
		//pre exam survey questions
		addMetaDataField(CLEP_MD_CLP00001, extraRegData.getCurrentEducationLevel());
		addMetaDataField(CLEP_MD_CLP00003, extraRegData.isAgreedToExamTermsInd()? "Y" : "N");
		// Held in a variable because the CLP00012 handling below depends on whether this value was
		// null.
		String bestKnownLanguage = extraRegData.getBestKnownLanguage();
		addMetaDataField(CLEP_MD_CLP00004, bestKnownLanguage);
		// Survey answers are added only when both the question set and its answer map exist.
		if(extraRegData.getSurveyQuestions() != null && extraRegData.getSurveyQuestions().getSurveyAnswers() != null){
			HashMap<String, List<String>> answers = extraRegData.getSurveyQuestions().getSurveyAnswers();
			// HashMap iteration order is unspecified, so survey entries may be added in any order
			// relative to each other.
			Iterator<String> itr = answers.keySet().iterator();
			while(itr.hasNext())
			{
				String qId = itr.next();
				List<String> answer = answers.get(qId);
				String result = "";
				// Multiple answers are joined with no separator, so ["A","C"] gives "AC". An empty
				// list gives "", which is not null and is still written.
				for(String s : answer)
				{
					result += s;
				}
				// Any id not matched below is written under its own id.
				String metadataName = qId;
				// Matching ignores case. If no best known language was written, the CLP00012
				// answer fills CLP00004 instead. Otherwise the name becomes null, so
				// addMetaDataField drops the entry and CLP00004 appears only once.
				if(0 == qId.compareToIgnoreCase(CLEP_MD_CLP00012)){
					if (bestKnownLanguage == null){
						metadataName = CLEP_MD_CLP00004;
					} else {
						metadataName = null;
					}
				}
				else if(0 == qId.compareToIgnoreCase(CLEP_MD_CLP00013))
					metadataName = CLEP_MD_CLP00005;
				else if(0 == qId.compareToIgnoreCase(CLEP_MD_CLP00014))
					metadataName = CLEP_MD_CLP00006;
				else if(0 == qId.compareToIgnoreCase(CLEP_MD_CLP00015))
					metadataName = CLEP_MD_CLP00007;
				else if(0 == qId.compareToIgnoreCase(CLEP_MD_CLP00016))
					metadataName = CLEP_MD_CLP00008;
				addMetaDataField (metadataName, result);
			}
		}
	}
	
	/**
	 * Adds the end date and time of the calculations' component, then the two codes; a null code
	 * is dropped.
	 */
	public void writeSessionResults(String sessionTerminationCode, String sessionScoreCancelCode, CalculationsType calc)throws XMLWriterException
	{
		Date sessionEndDate = null;
		// Converts the XML calendar value to a Date so it can be formatted twice below.
		sessionEndDate = calc.getComponentEndDateTime().toGregorianCalendar().getTime();
		// SimpleDateFormat uses the JVM default time zone. The date is written as two-digit month,
		// two-digit day and four-digit year; the time is 24-hour, so 2:05:09 PM becomes "140509".
		addMetaDataField(CLEP_MD_SESSIONENDDATE, new SimpleDateFormat("MMddyyyy").format(sessionEndDate.getTime()));
		addMetaDataField(CLEP_MD_SESSIONENDTIME, new SimpleDateFormat("HHmmss").format(sessionEndDate.getTime()));
		addMetaDataField(CLEP_MD_SESSIONSCORECANCELCODE, sessionScoreCancelCode);
		addMetaDataField(CLEP_MD_SESSIONTERMINATIONCODE, sessionTerminationCode);		
	}
	
	/**
	 * Joins the responses in list order with no separator into a single entry named biqName. An
	 * empty list still writes an empty value, while a null response adds the text "null".
	 */
	public void writeBiqResult(String biqName, List<ItemResponseType> itemResponse)throws XMLWriterException 
	{
		String biqValue = "";
		for(ItemResponseType ir : itemResponse)
		{
			biqValue += ir.getResponse();
		}
		addMetaDataField(biqName, biqValue);
	}
	
	/**
	 * Drops the call silently when the name or the value is null. Otherwise it appends one
	 * name/value entry to the record's metadata container.
	 */
	private void addMetaDataField(String fieldName, String fieldValue) throws XMLWriterException
	{
		if(fieldName != null && fieldValue != null)
		{
			try
			{
				CustomerRecord.CustomerResultData.ApntmtMetaData apntmtMetaData = customerResultData.getApntmtMetaData();
				// The container is created on the first write when the record has none yet.
				if (apntmtMetaData == null) {
					apntmtMetaData = new CustomerRecord.CustomerResultData.ApntmtMetaData();
				}
				ApntmtMetaDataFieldType metaDataField = new ApntmtMetaDataFieldType();
				metaDataField.setApntmtMetaDataFieldName(fieldName);
				metaDataField.setApntmtMetaDataFieldValue(fieldValue);
	
				apntmtMetaData.getApntmtMetaDataField().add(metaDataField);
				// Setting the container back attaches a newly created one; when it already
				// existed, this reassigns the same object.
				customerResultData.setApntmtMetaData(apntmtMetaData);
			}
			catch(Throwable t)
			{
				// Any Throwable, including errors, is logged and then rethrown as an
				// XMLWriterException naming the field. Entries added before the failure stay in
				// the record.
				logger.info("Exception", t);
				throw new XMLWriterException("Error creating the CLEp metadata entry for " + fieldName, t);
			}		
		}
	}
}
