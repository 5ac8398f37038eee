/*
 * Turns a CLEP candidate's registration data and session results into name/value metadata fields
 * on a CustomerResultData record. The constructor keeps the record and the appointment data.
 * generateClepMetaData fetches the registration and the CLEP extra registration for that
 * appointment and writes fields from both. writeSessionResults and writeBiqResult add later
 * fields. Every write goes through createMetaDataEntry, which skips null names or values and
 * appends to the record's ApntmtMetaData list, creating that list when it is missing. Entries stay
 * in call order, and nothing here removes repeated field names.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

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
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class encapsulates all of the CLEP meta data
 */

public class ClepMetaDataFields
{
    /**
     * Used only by createMetaDataEntry, to log a failure before it is wrapped and rethrown.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ClepMetaDataFields.class);
    
    /**
     * Stripped from the front of the test center code before it is written, so a code such as
     * "CLEP1234" is stored as "1234".
     */
    private static final String CLEP_PREFIX = "CLEP";
    
    /**
     * Receives every metadata entry written by this object. It is dereferenced on each write, so a
     * null record makes each write fail with an XMLWriterException.
     */
    private CustomerRecord.CustomerResultData results;
    /**
     * Supplies the candidate id and registration system id used for the registration lookups, plus
     * the candidate's name fields.
     */
    private AppointmentData appData;
    
    // AppointmentSystemRegistration fields
    public static final String CLEP_MD_RP_VENDOR_ID          = "RPVendorCode";
    /**
     * These constants are the field names written as metadata keys, so changing a value changes
     * the emitted field name.
     */
    public static final String CLEP_MD_APPOINTMENTSYSTEMREGISTRATION    = "AppointmentSystemRegistration";
    public static final String CLEP_MD_REGISTRATIONTICKETID             = "RegistrationTicketID";
    public static final String CLEP_MD_CUSTOMERCANDIDATEID              = "CustomerCandidateID";
    public static final String CLEP_MD_CANDIDATEFIRSTNAME               = "CandidateFirstName";
    public static final String CLEP_MD_CANDIDATEMIDDLENAME              = "CandidateMiddleName";
    public static final String CLEP_MD_CANDIDATELASTNAME                = "CandidateLastName";
    public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE1      = "CandidateStreetAddressLine1";
    public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE2      = "CandidateStreetAddressLine2";
    public static final String CLEP_MD_CANDIDATESTREETADDRESSLINE3      = "CandidateStreetAddressLine3";
    public static final String CLEP_MD_CANDIDATECITY                    = "CandidateCity";
    public static final String CLEP_MD_CANDIDATESTATEPROVINCECODE       = "CandidateStateProvinceCode";
    public static final String CLEP_MD_CANDIDATEZIPCODE                 = "CandidateZipCode";
    public static final String CLEP_MD_CANDIDATEISOCOUNTRYCODE          = "CandidateISOCountryCode";
    public static final String CLEP_MD_ISOCOUNTRYNAME                   = "ISOCountryName";
    public static final String CLEP_MD_CANDIDATEDATEOFBIRTH             = "CandidateDateOfBirth";
    public static final String CLEP_MD_CANDIDATESOCIALSECURITYNUMBER    = "CandidateSocialSecurityNumber";
    public static final String CLEP_MD_CANDIDATEEMAILADDRESS            = "CandidateEmailAddress";
    public static final String CLEP_MD_CANDIDATEPRIMARYTELEPHONENUMBER  = "CandidatePrimaryTelephoneNumber";
    public static final String CLEP_MD_CANDIDATEALTERNATETELEPHONENUMBER = "CandidateAlternateTelephoneNumber";
    
    // Score reporting fields
    public static final String CLEP_MD_STANDARDDICODEFORREPORTING       = "StandardDICodeForReporting";
    public static final String CLEP_MD_STANDARDINSTITUTIONNAME          = "StandardInstitutionName";
    public static final String CLEP_MD_ORIGINALTICKETID                 = "OriginalTicketID";
    public static final String CLEP_MD_SCORESUPPRESSIONFLAG             = "ScoreSuppressionFlag";
    public static final String CLEP_MD_CUSTOMDICODEFORREPORTING         = "CustomDICodeForReporting";
    public static final String CLEP_MD_CUSTOMINSTITUTIONNAME            = "CustomInstitutionName";
    public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS1        = "CustomInstitutionAddress1";
    public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS2        = "CustomInstitutionAddress2";
    public static final String CLEP_MD_CUSTOMINSTITUTIONADDRESS3        = "CustomInstitutionAddress3";
    public static final String CLEP_MD_CUSTOMINSTITUTIONCITY            = "CustomInstitutionCity";
    public static final String CLEP_MD_CUSTOMINSTITUTIONSTATE           = "CustomInstitutionState";
    public static final String CLEP_MD_CUSTOMINSTITUTIONPROVINCE        = "CustomInstitutionProvince";
    public static final String CLEP_MD_CUSTOMINSTITUTIONZIPCODEPOSTALCODE = "CustomInstitutionZipCodePostalCode";
    public static final String CLEP_MD_CUSTOMINSTITUTIONISOCOUNTRYCODE  = "CustomInstitutionISOCountryCode";
    
    // Test fields
    public static final String CLEP_MD_TESTCENTERSITECODE               = "TestCenterSiteCode";
    public static final String CLEP_MD_CLEPTESTCENTER                   = "CLEPTestCenter";
    public static final String CLEP_MD_ADACANDIDATE                     = "ADACandidate";
    public static final String CLEP_MD_TESTPACKAGECODE                  = "TestPackageCode";
    public static final String CLEP_MD_INITIATIVEFUNDINGCODE            = "InitiativeFundingCode";
    public static final String CLEP_MD_GENDER                           = "Gender";
    public static final String CLEP_MD_ETHNICITY                        = "Ethnicity";
    public static final String CLEP_MD_HOMESCHOOLED                     = "Homeschooled";
    public static final String CLEP_MD_MILITARYORGOVERNMENTFUNDEDCIVILIAN = "MilitaryOrGovernmentFundedCivilian";
    public static final String CLEP_MD_MILITARYSTATUS                   = "MilitaryStatus";
    public static final String CLEP_MD_BRANCHOFSERVICE                  = "BranchOfService";
    public static final String CLEP_MD_CURRENTPAYGRADE                  = "CurrentPayGrade";
    public static final String CLEP_MD_HIGHESTYEARCOMPLETEDINSCHOOL     = "HighestYearCompletedInSchool";
    public static final String CLEP_MD_GOVERNMENTFUNDEDCIVILIANCATEGORYCODE = "GovernmentFundedCivilianCategoryCode";
    public static final String CLEP_MD_VETERANADMINREIMBURSEMENT        = "VeteranAdminReimbursement";
    
    // Session result fields
    public static final String CLEP_MD_SESSIONENDDATE                   = "SessionEndDate";
    public static final String CLEP_MD_SESSIONENDTIME                   = "SessionEndTime";
    public static final String CLEP_MD_SESSIONSCORECANCELCODE           = "SessionScoreCancelCode";
    public static final String CLEP_MD_SESSIONTERMINATIONCODE           = "SessionTerminationCode";

    /**
     * Keys for background questions: CLP00001, CLP00003 and CLP00004 are written directly, and
     * survey keys CLP00012 to CLP00016 are remapped onto CLP00004 to CLP00008 in
     * generateClepMetaData.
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
     * Only stores the references. Nothing is written until one of the generate or write methods is
     * called.
     */
    public ClepMetaDataFields(CustomerRecord.CustomerResultData results, AppointmentData appData)
    {
        this.results = results;
        this.appData = appData;
    }
    
    // Build the CLEP meta data elements here from the registration

    public void generateClepMetaData(String rpVendorId) throws XMLWriterException
    {
        RegData regData;
        ClepExtraRegData clpData;
        
        try
        {
            // Both lookups use the same candidate id and registration system id. Any exception
            // from either one is wrapped, so no field at all is written when a lookup fails.
            clpData = (ClepExtraRegData)ServerUtility.getResult1AccessRegistration().getExtraRegData(appData.getCandidateId(), appData.getRegistrationSystemId());
            regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(appData.getCandidateId(), appData.getRegistrationSystemId());
        }
        catch (Exception ex)
        {
            throw new XMLWriterException("Error retrieving the RegData or ExtraRegData", ex);
        }

        // The vendor id is written only when the server property enables it and the value is not
        // blank. A value of only spaces is skipped, and a kept value is written untrimmed.
        if (ServerProperties.isEnablePostVendorId() && rpVendorId != null && rpVendorId.trim().length() > 0){
            createMetaDataEntry(CLEP_MD_RP_VENDOR_ID, rpVendorId);
        }
        
        // pull data elements from the registration
        createMetaDataEntry(CLEP_MD_APPOINTMENTSYSTEMREGISTRATION, appData.getRegistrationSystemId());
        // A getter that returns null produces no entry, because createMetaDataEntry ignores null
        // values, so optional fields simply drop out of the record.
        createMetaDataEntry(CLEP_MD_REGISTRATIONTICKETID,          clpData.getTicketId());
        createMetaDataEntry(CLEP_MD_ORIGINALTICKETID,              clpData.getOriginalTicketId());
        createMetaDataEntry(CLEP_MD_CUSTOMERCANDIDATEID,           clpData.getCandidateID());
        createMetaDataEntry(CLEP_MD_CANDIDATEFIRSTNAME,            appData.getFirstName());
        createMetaDataEntry(CLEP_MD_CANDIDATEMIDDLENAME,           appData.getMiddleName());
        createMetaDataEntry(CLEP_MD_CANDIDATELASTNAME,             appData.getLastName());
        createMetaDataEntry(CLEP_MD_ETHNICITY,                     clpData.getEthnicity());
        createMetaDataEntry(CLEP_MD_GENDER,                        clpData.getGender());
        // Boolean flags are always written, as "Y" or "N", unlike the string fields, which may be
        // skipped.
        createMetaDataEntry(CLEP_MD_HOMESCHOOLED,                  clpData.isHomeSchooledInd() ? "Y" : "N");
        createMetaDataEntry(CLEP_MD_HIGHESTYEARCOMPLETEDINSCHOOL,  clpData.getHighestSchoolYearCompleted());
        createMetaDataEntry(CLEP_MD_ADACANDIDATE,                  regData.isAdaCandidate() ? "Y" : "N");
        createMetaDataEntry(CLEP_MD_CANDIDATEDATEOFBIRTH,          clpData.getDob());
        createMetaDataEntry(CLEP_MD_CANDIDATESOCIALSECURITYNUMBER, clpData.getSsn());
        createMetaDataEntry(CLEP_MD_CANDIDATEEMAILADDRESS,         clpData.getEmailAddress());

        // The eight candidate address fields are written only when a complete address exists. A
        // null address writes none of them.
        CompleteAddress ca = clpData.getCompleteAddress();
        if (ca != null)
        {
            createMetaDataEntry(CLEP_MD_CANDIDATESTREETADDRESSLINE1, ca.getStreetAddress1());
            createMetaDataEntry(CLEP_MD_CANDIDATESTREETADDRESSLINE2, ca.getStreetAddress2());
            createMetaDataEntry(CLEP_MD_CANDIDATESTREETADDRESSLINE3, ca.getStreetAddress3());
            createMetaDataEntry(CLEP_MD_CANDIDATECITY,               ca.getCity());
            createMetaDataEntry(CLEP_MD_CANDIDATESTATEPROVINCECODE,  ca.getStateProvince());
            createMetaDataEntry(CLEP_MD_CANDIDATEZIPCODE,            ca.getZipCode());
            createMetaDataEntry(CLEP_MD_CANDIDATEISOCOUNTRYCODE,     ca.getCountryCode());
            createMetaDataEntry(CLEP_MD_ISOCOUNTRYNAME,              ca.getCountryName());
        }

        // In case the international number is not present, build the number from its parts
        CompletePhoneInfo phoneInfo = clpData.getPrimaryPhone();
        // When the international number is null or empty, the parts are joined with no separators
        // and null parts count as empty: country code "1", NDC "609", local "5551234" and no
        // extension give "16095551234". If every part is null, an empty string is still written.
        if (phoneInfo != null){
            String phoneNum = clpData.getPrimaryPhone().getInternationalNumber();
            if (phoneNum == null || phoneNum.isEmpty()){
                phoneNum = (phoneInfo.getCountryCode() != null ? phoneInfo.getCountryCode() : "") +
                        (phoneInfo.getNdc() != null ? clpData.getPrimaryPhone().getNdc() : "") +
                        (phoneInfo.getLocalNumber() != null ? phoneInfo.getLocalNumber() : "") + 
                        (phoneInfo.getExtension() != null ? phoneInfo.getExtension() : "");

            }
            createMetaDataEntry(CLEP_MD_CANDIDATEPRIMARYTELEPHONENUMBER, phoneNum);
        }

        // In case the international number is not present, build the number from its parts
        phoneInfo = clpData.getSecondaryPhone();
        // Same fallback as the primary phone. The entry is omitted only when no secondary phone
        // object exists.
        if (phoneInfo != null){
            String phoneNum = clpData.getSecondaryPhone().getInternationalNumber();
            if (phoneNum == null || phoneNum.isEmpty()){
                phoneNum = (phoneInfo.getCountryCode() != null ? phoneInfo.getCountryCode() : "") +
                        (phoneInfo.getNdc() != null ? phoneInfo.getNdc() : "") +
                        (phoneInfo.getLocalNumber() != null ? phoneInfo.getLocalNumber() : "") + 
                        (phoneInfo.getExtension() != null ? phoneInfo.getExtension() : "");
            }
            createMetaDataEntry(CLEP_MD_CANDIDATEALTERNATETELEPHONENUMBER, phoneNum);
        }
        
        // Always written, as "Y" or "N" from the VAR plan flag.
        createMetaDataEntry(CLEP_MD_VETERANADMINREIMBURSEMENT,               clpData.isVARPlan() ? "Y" : "N");
        
        createMetaDataEntry(CLEP_MD_INITIATIVEFUNDINGCODE,              clpData.getFundingCode());
        createMetaDataEntry(CLEP_MD_MILITARYORGOVERNMENTFUNDEDCIVILIAN, clpData.getMilitaryOrFundingStatusCode());
        
        // The four military fields are written only when military info is present.
        DantesMilitaryInfo dmi = clpData.getMilitaryInfo();
        
        if (dmi != null)
        {
            createMetaDataEntry(CLEP_MD_GOVERNMENTFUNDEDCIVILIANCATEGORYCODE, dmi.getFundedCivilianCategory());
            createMetaDataEntry(CLEP_MD_MILITARYSTATUS,                       dmi.getStatusCode());
            createMetaDataEntry(CLEP_MD_BRANCHOFSERVICE,                      dmi.getBranchCode());
            createMetaDataEntry(CLEP_MD_CURRENTPAYGRADE,                      dmi.getPayGradeCode());
        }
        
        // A null suppression code writes no entry.
        createMetaDataEntry(CLEP_MD_SCORESUPPRESSIONFLAG, clpData.getScoreSuppressionCode());
        
        // Score recipients are either standard or custom institutions
        CompleteScoreRecipientInfo sri = clpData.getScoreRecipients();
        
        if (sri != null)
        {
            // Each recipient appends its own entries, so several recipients repeat the same field
            // names in list order. A standard recipient gets a code and a name. A custom recipient
            // also gets its address when one is present.
            List<CompleteScoreRecipientInfo.RecipientInfo> list = sri.getRecipientList();
            
            for (CompleteScoreRecipientInfo.RecipientInfo entry : list)
            {
                if (!entry.isCustomRecipient())
                {
                    createMetaDataEntry(CLEP_MD_STANDARDDICODEFORREPORTING, entry.getInstitutionCode());
                    createMetaDataEntry(CLEP_MD_STANDARDINSTITUTIONNAME,    entry.getInstitutionName());
                }
                else
                {
                    createMetaDataEntry(CLEP_MD_CUSTOMDICODEFORREPORTING, entry.getInstitutionCode());
                    createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONNAME,    entry.getInstitutionName());
                    ca = entry.getAddress();
                    if (ca != null){
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONADDRESS1, entry.getAddress().getStreetAddress1());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONADDRESS2, entry.getAddress().getStreetAddress2());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONADDRESS3, entry.getAddress().getStreetAddress3());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONCITY, entry.getAddress().getCity());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONSTATE, entry.getAddress().getStateProvince());
                        // State comes from getStateProvince and Province from getProvinceInput on
                        // the same address, so one recipient can carry both fields.
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONPROVINCE, entry.getAddress().getProvinceInput());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONISOCOUNTRYCODE, entry.getAddress().getCountryCode());
                        createMetaDataEntry(CLEP_MD_CUSTOMINSTITUTIONZIPCODEPOSTALCODE, entry.getAddress().getZipCode());
                    }
                }
            }
        }
        
        // Write out the test center code, without the CLEP prefix if present
        String etsSite = regData.getTestCenter().getTestCenterCode();
        // The test center code must be non-null here, because startsWith is called on it directly.
        // Only a leading "CLEP" is removed; an occurrence later in the code is kept.
        if (etsSite.startsWith(CLEP_PREFIX))
        {
            createMetaDataEntry(CLEP_MD_TESTCENTERSITECODE, etsSite.substring(CLEP_PREFIX.length(), etsSite.length()));
        }
        else
        {
        	// The code is written unchanged when it has no CLEP prefix.
        	createMetaDataEntry(CLEP_MD_TESTCENTERSITECODE, regData.getTestCenter().getTestCenterCode());
        }
        // The CLEP test center code and the test package code are separate fields from the site
        // code above.
        createMetaDataEntry(CLEP_MD_CLEPTESTCENTER,     clpData.getCLEPTestCenterCode());
        createMetaDataEntry(CLEP_MD_TESTPACKAGECODE,    regData.getTestPackageCode());

        // CLP00001 holds the current education level, and CLP00003 below records agreement to the
        // exam terms as "Y" or "N".
        createMetaDataEntry(CLEP_MD_CLP00001, clpData.getCurrentEducationLevel());
        
        createMetaDataEntry(CLEP_MD_CLP00003, clpData.isAgreedToExamTermsInd() ? "Y" : "N");

        //Best Known Language
        String bnlCode = clpData.getBestKnownLanguage();
        // Written first as CLP00004 and kept for the survey loop, where it decides whether survey
        // answer CLP00012 may also fill CLP00004.
        createMetaDataEntry(CLEP_MD_CLP00004,  bnlCode);

        // Survey answers are written only when both the survey object and its answer map exist.
        if (clpData.getSurveyQuestions() != null && clpData.getSurveyQuestions().getSurveyAnswers() != null ){
            // Record the BIQ responses sent in the registration
            HashMap<String, List<String>> biqResponses = clpData.getSurveyQuestions().getSurveyAnswers();
            // HashMap iteration order is not defined, so the order of these entries among
            // themselves can vary between runs.
            Set<String> keys = biqResponses.keySet();
            
            for (String key : keys)
            {
                List<String> responses = biqResponses.get(key);
                
                // The answers for one key are joined with no separator: ["A", "C"] becomes "AC".
                // An empty list gives "", which is still written, because it is not null.
                String response = "";
                
                for (String entry : responses)
                {
                    response += entry;
                }

                //Remap survey keys to the corresponding BIQ field
                String newKey = key ;
                // Keys match without regard to case. CLP00012 becomes CLP00004 only when no
                // best-known-language code was written above. Otherwise newKey becomes null and
                // createMetaDataEntry drops the entry, which keeps CLP00004 from appearing twice.
                // Keys that do not match keep their original spelling.
                if(0 == key.compareToIgnoreCase("CLP00012")){
                    //for CLP00012, retain only if BNL was not selected before otherwise remove the key value pair.
                    if(bnlCode == null){
                        newKey = "CLP00004";
                    }
                    else{
                        newKey = null;
                    }
                }
                else if (0 == key.compareToIgnoreCase("CLP00013")){
                    newKey ="CLP00005";
                }
                else if (0 == key.compareToIgnoreCase("CLP00014")){
                    newKey ="CLP00006";
                }
                else if (0 == key.compareToIgnoreCase("CLP00015")){
                    newKey ="CLP00007";
                }
                else if (0 == key.compareToIgnoreCase("CLP00016")){
                    newKey ="CLP00008";
                }

                // A null key written here is skipped silently, with no error.
                createMetaDataEntry(newKey, response);
            }
        }
    }
    
    // Writes the session result to the meta data
    
    public void writeSessionResults(String terminationType, String scoreReportCancelCode, CalculationsType session) throws XMLWriterException
    {
        // The end time comes from the session's component end date-time, converted to a
        // java.util.Date. A null session or end date-time throws a NullPointerException here,
        // before any entry is written.
        Date date = session.getComponentEndDateTime().toGregorianCalendar().getTime();
               
        // format receives epoch milliseconds, which SimpleDateFormat accepts as a Number. It
        // renders them in the JVM default time zone: "MMddyyyy" gives eight digits with no
        // separators, and "HHmmss" below gives a six-digit 24-hour time.
        createMetaDataEntry(CLEP_MD_SESSIONENDDATE, new SimpleDateFormat("MMddyyyy").format(date.getTime()));
        createMetaDataEntry(CLEP_MD_SESSIONENDTIME, new SimpleDateFormat("HHmmss").format(date.getTime()));
        // A null cancel code or termination type produces no entry for that field.
        createMetaDataEntry(CLEP_MD_SESSIONSCORECANCELCODE, scoreReportCancelCode);
        createMetaDataEntry(CLEP_MD_SESSIONTERMINATIONCODE, terminationType);
    }
    
    /**
     * Joins each item's response text with no separator and writes the result under the key
     * exactly as given. An empty list writes an empty value.
     */
    public void writeBiqResult(String key, List<ItemResponseType> responses) throws XMLWriterException
    {
        String value = "";
        
        for (ItemResponseType response : responses)
        {
            value += response.getResponse();
        }
        
        createMetaDataEntry(key, value);        
    }
    
    /**
     * The only place where entries are added to the record. Every other method relies on its null
     * skipping and on its error wrapping.
     */
    public void createMetaDataEntry(String fieldName, String fieldValue) throws XMLWriterException
    {
        // no need to write a meta data value if either is null
        
        if (fieldName == null || fieldValue == null)
        {
            // Returning quietly, rather than failing, lets callers pass optional values straight
            // from getters.
            return;
        }
        
        try
        {
            // The existing container is reused when present, so new entries are appended after
            // earlier ones instead of replacing them.
            CustomerRecord.CustomerResultData.ApntmtMetaData amd = results.getApntmtMetaData();
            
            if (amd == null)
            {
                amd = new CustomerRecord.CustomerResultData.ApntmtMetaData();
            }

            // create the field and add it
    
            ApntmtMetaDataFieldType md = new ApntmtMetaDataFieldType();
            md.setApntmtMetaDataFieldName(fieldName);
            md.setApntmtMetaDataFieldValue(fieldValue);

            amd.getApntmtMetaDataField().add(md);
            
            // Setting the container back attaches a newly created one. When the container already
            // existed, this sets the same object again.
            results.setApntmtMetaData(amd);
        }
        catch (Throwable thr)
        {
        	// Any Throwable, including errors, is logged and rethrown as an XMLWriterException
        	// naming the field, so callers see only that checked exception.
        	LOG.info("Exception", thr);
            throw new XMLWriterException("Error creating the CLEp metadata entry for " + fieldName, thr);
        }
    }
}
