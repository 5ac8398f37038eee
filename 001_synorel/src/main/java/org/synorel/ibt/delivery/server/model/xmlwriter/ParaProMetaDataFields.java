/*
 * Turns ParaPro registration data into appointment metadata name/value entries on a CustomerRecord
 * result. generateParaProMetaData picks one of two registration shapes. It feeds the 22 fields
 * both shapes share through createMetaDataEntries, then adds the fields only that shape carries.
 * Every entry goes through createMetaDataEntry, which appends to the result's ApntmtMetaData
 * container and creates the container on first use. The result object given to the constructor is
 * the only state written, and entries appear in the order the calls are made.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import org.synorel.ibt.delivery.server.common.exception.XMLWriterException;
import org.synorel.ibt.delivery.server.common.paramdata.AppointmentData;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParaProMetaDataFields {

	private static final Logger LOG = LoggerFactory
			.getLogger(ParaProMetaDataFields.class);

	private static final String PARAPRO_PREFIX = "PARAPRO";

	/**
	 * Shared target for every entry. It must be non-null when an entry with a non-null name and
	 * value is created, or the NullPointerException is wrapped in XMLWriterException.
	 */
	private CustomerRecord.CustomerResultData results;
	private AppointmentData appData;

	/**
	 * Each constant is written unchanged as the metadata field name, so changing a value changes
	 * the emitted output.
	 */
	public static final String PARAPRO_MD_APPOINTMENTNUMBER = "AppointmentNumber";
	public static final String PARAPRO_MD_FIRSTNAME = "FirstName";
	public static final String PARAPRO_MD_MIDDLENAME = "MiddleName";
	public static final String PARAPRO_MD_LASTNAME = "LastName";
	public static final String PARAPRO_MD_STREETADDRESS = "StreetAddress";
	public static final String PARAPRO_MD_CITY = "City";
	public static final String PARAPRO_MD_STATEPROVINCECODE = "StateProvinceCode";
	public static final String PARAPRO_MD_ZIPCODE = "ZipCode";
	public static final String PARAPRO_MD_EXAMINEECOUNTRYCODE = "ExamineeCountryCode";
	public static final String PARAPRO_MD_DATEOFBIRTH = "DateOfBirth";
	public static final String PARAPRO_MD_SOCIALSECURITYNUMBER = "SocialSecurityNumber";
	public static final String PARAPRO_MD_EMAILADDRESS = "EmailAddress";
	public static final String PARAPRO_MD_HOMETELEPHONENUMBER = "HomeTelephoneNumber";
	public static final String PARAPRO_MD_FUNCTIONNUMBER = "FunctionNumber";
	public static final String PARAPRO_MD_TESTCENTERSITECODE = "TestCenterSiteCode";
	public static final String PARAPRO_MD_APPOINTMENTPAYMENTNUMBER = "AppointmentPaymentNumber";
	public static final String PARAPRO_MD_STATEEXTRACTCODE = "StateExtractCode";
	public static final String PARAPRO_MD_TESTLOCATION = "TestLocation";
	public static final String PARAPRO_MD_GENDER = "Gender";
	public static final String PARAPRO_MD_ETHNICORIGIN = "EthnicOrigin";
	public static final String PARAPRO_MD_PRIMARYLANGUAGE = "PrimaryLanguage";
	public static final String PARAPRO_MD_LANGUAGELEARNEDASCHILD = "LanguageLearnedAsChild";
	public static final String PARAPRO_MD_HIGHESTLEVELEDUCATION = "HighestLevelEducation";
	public static final String PARAPRO_MD_CURRENTLYEMPLOYEDASPARAPROFESSIONAL = "CurrentlyEmployedAsParaprofessional";
	public static final String PARAPRO_MD_WORKTITLEDISTRICTSCHOOL = "WorkTitleDistrictSchool";
	public static final String PARAPRO_MD_WORKSPECIALEDUCATIONPROGRAM = "WorkSpecialEducationProgram";
	public static final String PARAPRO_MD_SCHOOLSETTINGINWHICHYOUWORK = "SchoolSettingInWhichYouWork";
	public static final String PARAPRO_MD_YEARSINSTRUCTIONALPARAPROFESSIONALEXP = "YearsInstructionalParaprofessionalExp";
	public static final String PARAPRO_MD_LANGUAGEPROFICIENCY = "LanguageProficiency";
	/**
	 * These two names start lowercase, unlike the rest, and are sent only for input that is not
	 * ParaProExtraRegData.
	 */
	public static final String PARAPRO_MD_RACE = "race";
	public static final String PARAPRO_MD_AGGREVATED_ETHNICITY_RACE = "aggregatedEthnicityRace";

	/**
	 * Stores both references as given, without checking them for null.
	 */
	public ParaProMetaDataFields(CustomerRecord.CustomerResultData results,
			AppointmentData appData) {
		super();
		this.results = results;
		this.appData = appData;
	}

	/**
	 * Adds 29 candidate entries for ParaProExtraRegData and 24 for any other input, which is cast
	 * to ParaProGAExtraRegData. A type that is neither fails that cast with ClassCastException. A
	 * null argument fails the instanceof test, is cast to null and then throws
	 * NullPointerException on the first getter. Fields whose value is null are dropped, so a
	 * ParaProExtraRegData with only a null middle name yields 28 entries.
	 */
	public void generateParaProMetaData(ExtraRegData extraRegData)
			throws XMLWriterException, RegistrationException {
		if (extraRegData instanceof ParaProExtraRegData) {
			ParaProExtraRegData paraProExtraRegData = (ParaProExtraRegData) extraRegData;
			// The 22 shared fields are added first, so they precede the branch-specific fields in
			// the metadata list.
			createMetaDataEntries(paraProExtraRegData.getAppointmentNumber(),
					paraProExtraRegData.getFirstName(),
					paraProExtraRegData.getMiddleName(),
					paraProExtraRegData.getLastName(),
					paraProExtraRegData.getStreetAddress(),
					paraProExtraRegData.getCity(),
					paraProExtraRegData.getStateProvinceCode(),
					paraProExtraRegData.getZipCode(),
					paraProExtraRegData.getExamineeCountryCode(),
					paraProExtraRegData.getDateOfBirth(),
					paraProExtraRegData.getSocialSecurityNumber(),
					paraProExtraRegData.getEmailAddress(),
					paraProExtraRegData.getHomeTelephoneNumber(),
					paraProExtraRegData.getFunctionNumber(),
					paraProExtraRegData.getTestCenterSiteCode(),
					paraProExtraRegData.getAppointmentPaymentNumber(),
					paraProExtraRegData.getStateExtractCode(),
					paraProExtraRegData.getTestLocation(),
					paraProExtraRegData.getGender(),
					paraProExtraRegData.getEthnicOrigin(),
					paraProExtraRegData.getPrimaryLanguage(),
					paraProExtraRegData.getLanguageLearnedAsChild());
			// Seven fields read only from ParaProExtraRegData follow the shared block.
			createMetaDataEntry(PARAPRO_MD_HIGHESTLEVELEDUCATION,
					paraProExtraRegData.getHighestLevelEducation());
			createMetaDataEntry(
					PARAPRO_MD_CURRENTLYEMPLOYEDASPARAPROFESSIONAL,
					paraProExtraRegData.getCurrentlyEmployedAsParaprofessional());
			createMetaDataEntry(PARAPRO_MD_WORKTITLEDISTRICTSCHOOL,
					paraProExtraRegData.getWorkTitleDistrictSchool());
			createMetaDataEntry(PARAPRO_MD_WORKSPECIALEDUCATIONPROGRAM,
					paraProExtraRegData.getWorkSpecialEducationProgram());
			createMetaDataEntry(PARAPRO_MD_SCHOOLSETTINGINWHICHYOUWORK,
					paraProExtraRegData.getSchoolSettingInWhichYouWork());
			createMetaDataEntry(PARAPRO_MD_YEARSINSTRUCTIONALPARAPROFESSIONALEXP,
					paraProExtraRegData.getYearsInstructionalParaprofessionalExp());
			createMetaDataEntry(PARAPRO_MD_LANGUAGEPROFICIENCY,
					paraProExtraRegData.getLanguageProficiency());
		} else {
			// Unchecked cast: this branch is the fallback for every input that is not
			// ParaProExtraRegData.
			ParaProGAExtraRegData paraProGAExtraRegData = (ParaProGAExtraRegData) extraRegData;
			createMetaDataEntries(paraProGAExtraRegData.getAppointmentNumber(),
					paraProGAExtraRegData.getFirstName(),
					paraProGAExtraRegData.getMiddleName(),
					paraProGAExtraRegData.getLastName(),
					paraProGAExtraRegData.getStreetAddress(),
					paraProGAExtraRegData.getCity(),
					paraProGAExtraRegData.getStateProvinceCode(),
					paraProGAExtraRegData.getZipCode(),
					paraProGAExtraRegData.getExamineeCountryCode(),
					paraProGAExtraRegData.getDateOfBirth(),
					paraProGAExtraRegData.getSocialSecurityNumber(),
					paraProGAExtraRegData.getEmailAddress(),
					paraProGAExtraRegData.getHomeTelephoneNumber(),
					paraProGAExtraRegData.getFunctionNumber(),
					paraProGAExtraRegData.getTestCenterSiteCode(),
					paraProGAExtraRegData.getAppointmentPaymentNumber(),
					paraProGAExtraRegData.getStateExtractCode(),
					paraProGAExtraRegData.getTestLocation(),
					paraProGAExtraRegData.getGender(),
					paraProGAExtraRegData.getEthnicOrigin(),
					paraProGAExtraRegData.getPrimaryLanguage(),
					paraProGAExtraRegData.getLanguageLearnedAsChild());
			// The GA shape adds only race and aggregated ethnicity/race after the shared block.
			createMetaDataEntry(PARAPRO_MD_RACE, paraProGAExtraRegData.getRace());
			createMetaDataEntry(PARAPRO_MD_AGGREVATED_ETHNICITY_RACE,
					paraProGAExtraRegData.getAggregatedEthnicityRace());
		}
	}

	/**
	 * Maps each parameter to its constant in a fixed order, and createMetaDataEntry skips any null
	 * argument. An XMLWriterException from one call stops the remaining calls, but entries added
	 * before it stay on the result.
	 */
	private void createMetaDataEntries(String appointmentNumber,
			String firstName, String middleName, String lastName,
			String streetAddress, String city, String stateProvinceCode,
			String zipCode, String examineeCountryCode, String dateOfBirth,
			String socialSecurityNumber, String emailAddress,
			String homeTelephoneNumber, String functionNumber,
			String testCenterSiteCode, String appointmentPaymentNumber,
			String stateExtractCode, String testLocation, String gender,
			String ethnicOrigin, String primaryLanguage,
			String languageLearnedAsChild) throws XMLWriterException {
		createMetaDataEntry(PARAPRO_MD_APPOINTMENTNUMBER, appointmentNumber);
		createMetaDataEntry(PARAPRO_MD_FIRSTNAME, firstName);
		createMetaDataEntry(PARAPRO_MD_MIDDLENAME, middleName);
		createMetaDataEntry(PARAPRO_MD_LASTNAME, lastName);
		createMetaDataEntry(PARAPRO_MD_STREETADDRESS, streetAddress);
		createMetaDataEntry(PARAPRO_MD_CITY, city);
		createMetaDataEntry(PARAPRO_MD_STATEPROVINCECODE, stateProvinceCode);
		createMetaDataEntry(PARAPRO_MD_ZIPCODE, zipCode);
		createMetaDataEntry(PARAPRO_MD_EXAMINEECOUNTRYCODE,
				examineeCountryCode);
		createMetaDataEntry(PARAPRO_MD_DATEOFBIRTH, dateOfBirth);
		createMetaDataEntry(PARAPRO_MD_SOCIALSECURITYNUMBER,
				socialSecurityNumber);
		createMetaDataEntry(PARAPRO_MD_EMAILADDRESS, emailAddress);
		createMetaDataEntry(PARAPRO_MD_HOMETELEPHONENUMBER,
				homeTelephoneNumber);
		createMetaDataEntry(PARAPRO_MD_FUNCTIONNUMBER, functionNumber);
		createMetaDataEntry(PARAPRO_MD_TESTCENTERSITECODE, testCenterSiteCode);
		createMetaDataEntry(PARAPRO_MD_APPOINTMENTPAYMENTNUMBER,
				appointmentPaymentNumber);
		createMetaDataEntry(PARAPRO_MD_STATEEXTRACTCODE, stateExtractCode);
		createMetaDataEntry(PARAPRO_MD_TESTLOCATION, testLocation);
		createMetaDataEntry(PARAPRO_MD_GENDER, gender);
		createMetaDataEntry(PARAPRO_MD_ETHNICORIGIN, ethnicOrigin);
		createMetaDataEntry(PARAPRO_MD_PRIMARYLANGUAGE, primaryLanguage);
		createMetaDataEntry(PARAPRO_MD_LANGUAGELEARNEDASCHILD,
				languageLearnedAsChild);
	}

	/**
	 * Public, so callers can add fields beyond the fixed ParaPro set to the same container.
	 */
	public void createMetaDataEntry(String fieldName, String fieldValue)
			throws XMLWriterException {
		// A null name or value is skipped without error. Empty strings are not checked and are
		// added as entries.
		if (fieldName != null && fieldValue != null) {
			try {
				CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();
				// The first entry on a result with no container creates one, and later calls reuse
				// it, so entries accumulate rather than replace. Adding the same name twice
				// produces two entries.
				if (amd == null) {
					amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
				}
				ApntmtMetaDataFieldType md = new ApntmtMetaDataFieldType();
				md.setApntmtMetaDataFieldName(fieldName);
				md.setApntmtMetaDataFieldValue(fieldValue);
				amd.getApntmtMetaDataField().add(md);
				// Setting the container back attaches a newly created one. For an existing
				// container it stores the same object again.
				results.setApntmtMetaData(amd);
			} catch (Throwable thr) {
				LOG.info("Exception", thr);
				throw new XMLWriterException(
						"Error creating the CLEp metadata entry for "
								+ fieldName, thr);
			}
		}
	}
}
