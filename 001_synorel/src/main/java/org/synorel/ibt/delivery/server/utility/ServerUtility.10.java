package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Stream;
import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.remoteproctor.WebHookEvent;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.XMLIgnoreException;
import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLTimingCalcException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.candidate.CMPUtil;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt2.cloud.services.util.GlobalDynamoDbUtil;
import org.synorel.ibt2.unifyevents.Data;
import org.synorel.ibt2.unifyevents.UnifyEvents;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for registration cleanup, test package lookups, XML generation, JSON handling,
 * webhook and kill-switch validation, and posting of unified status events to SNS topics.
 */
public class ServerUtility implements Serializable
{
	private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

	/**
	 * Strips out any ADAParameter elements with code 20 or 21 for sites whose
	 * code starts with one of the configured RP site code prefixes.
	 * 
	 * @param origRegData
	 *            a <code>RegData</code> of registration parameters
	 * @return a copy of the registration data, or the original when it cannot be
	 *         cloned or no RP site code prefix is configured
	 */
	public static RegData stripADAParameters(RegData origRegData)
	{
		RegData regData = null;
		try
		{
			regData = (RegData) ReflectionUtil.clone(origRegData);
		}
		catch (Exception e)
		{
			Log.error("stripADAParameters(): unable to clone RegData", e);
			return origRegData;
		}

		String siteCode = regData.getTestCenter().getTestCenterCode();
		RegData.ADAParameter[] adaParams = regData.getAdaParameters();
		String deliveryGrpId = regData.getDeliveryGroupId();
		String regSysId = regData.getRegistrationSystemId();
		String apntmtId = regData.getAppointmentId();
		
		// With no prefix configured the original object is returned, not the clone; with a prefix
		// the clone is returned even when nothing was stripped.
		if (ServerProperties.getRPSiteCodePrefix() != null && !ServerProperties.getRPSiteCodePrefix().trim().isEmpty())
		{
			// Prefixes are split on commas without trimming, so a space after a comma becomes part
			// of the next prefix and will not match.
			if (Stream.of(ServerProperties.getRPSiteCodePrefix().split(",")).anyMatch(siteCode::startsWith))
			{
				if (adaParams != null && adaParams.length > 0)
				{
					Log.info("stripADAParameters for regSysId={}, apntmtId={}, Original ADA params:{}", regSysId, apntmtId,
							StringHelper.arrayToString("ADAParams", adaParams));
					Log.info("stripADAParameters for regSysId={}, apntmtId={}, Original DeliveryGroupId:{}", regSysId,
							apntmtId, deliveryGrpId);

					List<RegData.ADAParameter> list = new ArrayList<RegData.ADAParameter>();
					boolean modified = false;
					for (int i = 0; i < adaParams.length; i++)
					{
						RegData.ADAParameter param = adaParams[i];
						// Codes are compared as text, so "020" or " 20" are kept.
						if (!param.getCode().equalsIgnoreCase("20") && !param.getCode().equalsIgnoreCase("21"))
						{
							list.add(param);
						}
						else
						{
							modified = true;
						}
					}
	                
					// The array is replaced only when something was removed, leaving the cloned
					// array untouched otherwise.
					if (modified)
					{
						RegData.ADAParameter[] modifiedParams = list.toArray(new RegData.ADAParameter[list.size()]);
						regData.setAdaParameters(modifiedParams);
						Log.info("stripADAParameters for regSysId={}, apntmtId={},Modified ADA params:{} ", regSysId,
								apntmtId, StringHelper.arrayToString("ModifiedADAParams", modifiedParams));
					}
				}
			}
			else
			{
				Log.info(
						"stripADAParameters: Skipping stripping of ADA params for regSysId={}, apntmtId={} as it is non RP site ",
						regSysId, apntmtId);
			}
			return regData;
		}
		Log.info("stripADAParameters: RP sitecode prefix property is null or empty");
		return origRegData;
	}

	/**
	 * Gives back the test package id with the corresponding friendly name.
	 * 
	 * @param pkgFriendlyName
	 *            a <code>String</code> representing the friendlyName
	 * @return String the testPackageId from the cache
	 */
	public static String getTestPackageId(String pkgFriendlyName)
	{
		Log.info("getTestPackageId pkgFriendlyName = {}", pkgFriendlyName);
		// When no mapping matches, the friendly name itself is returned as the id.
		String testPackageId = pkgFriendlyName;
		for (PackageMapping packageMapping : TestCodeMapCache.getInstance().getTestCodeMap())
		{
			if (packageMapping.getFriendlyName().equalsIgnoreCase(pkgFriendlyName))
			{
				testPackageId = packageMapping.getPkgId();
				break;
			}
		}

		Log.info("getTestPackageId pkgFriendlyName = {}, testPackageId = {}", pkgFriendlyName, testPackageId);
		return testPackageId;
	}

	/**
	 * This method gives the config param group name for the given package code
	 * 
	 * @param pkgId
	 *            a <code>String</code> representing the test package id
	 * @return String the param group name
	 */
	public static String getConfigParamGroup(String pkgId)
	{
		// This check comes first so all TELESS packages share one group instead of the
		// three-letter prefix "TEL".
		if (pkgId != null && pkgId.startsWith("TELESS"))
			return "TELESS";
		// Takes the first three characters, for example "ABC123" gives "ABC"; a code shorter than
		// three characters after trimming gives an empty string.
		return pkgId != null && pkgId.trim().length() >= 3 ? pkgId.substring(0, 3) : "";
	}

	// Format should be code, friendlyName
	public static String getFriendlyName(String testPackageCode)
	{
		String friendlyName = "";
		// All whitespace is removed before splitting, so " X1 , Name " yields "Name".
		String cleanTestPackageCode = testPackageCode.replaceAll("\\s", "");
		String nameArray[] = cleanTestPackageCode.split(",");
		int sizeOfArray = nameArray.length;
		// array should have a code && friendlyName. Sometimes, array does not have a
		// friendlyName.
		// So, if array does not have a friendlyName, the code is used.
		if (sizeOfArray == 2)
		{
			friendlyName = nameArray[1];
		}
		else
		{
			friendlyName = nameArray[0];
		}
		return friendlyName;
	}
	
	// Parse the name and value pairs and return the value given a name.
	public static String findValueForName(String NameValuePairs, String name)
	{
		// if the given NameValuePairs are null or empty at the start, don't even try to process.
		if (NameValuePairs == null || NameValuePairs.length() == 0) return null;
		
		// will use this map to store the name and value parsed from given list of name and value pairs
		HashMap<String, String> map = new HashMap<String, String>();
				
		try {
			
			// each name/value pair is separated by semicolon (;), so split the NameValuePairs
			// string into array of name and value strings.	
			String [] splits = NameValuePairs.split(";");
			
			for (String split : splits) {
				// each name and value is separated by comma (,), so split each name value
				// pair and add them into map
				
				// trim the name and value in the parsed pair
				String[] pair = split.split(",");
				// A pair without a comma throws here; the exception stops parsing, so only pairs
				// before the bad one are in the map.
				map.put(pair[0].trim().toLowerCase(), pair[1].trim());	
			}

		}
		catch (Exception e) {
			Log.error("List of name/value is not in the format not expected. Expect 'a1,b1;a2,b2;a3,b3;...', received: " + NameValuePairs + "  :" + e);			
		}
		
		// Keys are stored lower-cased, so the lookup is case-insensitive; the returned value keeps
		// its case.
		return map.get(name.toLowerCase());
	}
	
	/**
	 * Returns Customer Number(Candidate Id) for ClepExtraRegData also. 
	 * 
	 * @param extraRegData
	 * @return Candidate id
	 */
	public static String getCustomerNumber(ExtraRegData extraRegData)
	{
		String customerNum = "";
		if (extraRegData instanceof ATSExtraRegData)
		{
			ATSExtraRegData atsExtraRegData = (ATSExtraRegData) extraRegData;
			customerNum = atsExtraRegData.getCustomerNumber();
		}
		else if ((Object) extraRegData instanceof ClepExtraRegData)
		{
			customerNum = ((ClepExtraRegData) (Object) extraRegData).getCandidateID();
		}
		return customerNum;
	}
	
	/**
     * Generates the XML results for a candidate from the stored CandidateManagerProcess.
     * 
     * @param candidateId
     * @param regSysId
     * @param isValidation
     * @param cmpUtil the CMPUtil that needs to be set
	 * @return CRDSWebService result
     * @throws CandidateProcessException 
     * @throws XMLTimingCalcException 
     * @throws XMLValidationException 
     * @throws XMLWriterFileAccessException 
     * @throws XMLNoDeltaException
     */
    public static CRDSWebService generateXMLResults(String candidateId, String regSysId, 
    		boolean isValidation, CMPUtil cmpUtil) throws CandidateProcessException, XMLTimingCalcException,
            XMLValidationException, XMLWriterFileAccessException, XMLNoDeltaException
    {
        try
        {
            TestSessionData[] data = getResult1AccessTestSession().getSessionRecordDataByType(candidateId,
                    regSysId, 1);
            if (data == null || data.length == 0)
            {
                TestAppointmentData appData = getResult1AccessTestSession().getAppointmentData(candidateId, regSysId, false);
                Log.error("Can't find CandidateManagerProcess for candidateId = {}, regSysId = {}, mode = {}", candidateId, regSysId, appData.getLaunchMode());

                // Only mode 1 tests report a missing process as XMLNoDeltaException; every other
                // mode ends up as CandidateProcessException.
                if (appData.getLaunchMode() == 1)
                {
                    throw new XMLNoDeltaException("Can't find CandidateManagerProcess for mode 1 test. candidateId = " + candidateId + ", regSysId = " + regSysId);
                }
                else
                {
                    throw new Exception("Can't find CandidateManagerProcess for candidateId = " + candidateId + ", regSysId = " + regSysId);
                }
            }

            // Only the last session record is used; with several records the earlier ones are
            // ignored.
            TestSessionData dataObj = (TestSessionData) data[data.length - 1];
            CandidateManagerProcess process = null;
            // A positive compressed size means the delta data must be inflated to its stored
            // uncompressed size before it can be deserialized.
            if (dataObj.getCompressedSize() > 0)
            {
                process = (CandidateManagerProcess) ServerUtility.convertByteToObject(uncompressData(dataObj.getDeltaData(), dataObj.getUncompressedSize()));
            }
            else
            {
                process = (CandidateManagerProcess) ServerUtility.convertByteToObject(dataObj.getDeltaData());
            }
            if (ServerProperties.isServerlessContainer())
            {
            	XMLGenServerLessRegistry registry = XMLGenServerLessRegistry.getInstance();
            	try 
            	{
            		// The process mode is cached in the shared registry on first use, so the first
            		// candidate's package decides the mode for later calls in this container.
            		if (registry.getXmlProcessMode() == null)
            		{
            			PackageAdminData pad = process.getProcessData().getPackageAdminData();
            			if (pad != null) registry.setXmlProcessMode(pad.getXmlProcessMode());
            		}
            		Log.info("XML Procss Mode for :{} is {}", candidateId, registry.getXmlProcessMode() );
				} catch (Exception e) 
				{
					Log.error("Unable to determine XML ignore flag");
				}
            	// A non-null mode check keeps the equals call from failing when no package admin
            	// data set a mode.
            	if(registry.getXmlProcessMode() != null && registry.getXmlProcessMode().equals(PackageAdminData.IGNORE_XML_GEN))
            	{
            		// XML generation is switched off for this package
            		throw new XMLIgnoreException("Ignore XML generation flag true");
            	}
            }
            process.setCmpUtil(cmpUtil);
            return process.getXMLGenerationProcess().generateXMLResults(isValidation);
        }
        catch (XMLNoDeltaException | XMLValidationException | XMLIgnoreException e)
        {
            throw e;
        }
        catch (Exception e)
        {
        	Log.error("{}/{}: Error to generate XML result", candidateId, regSysId);
            throw new CandidateProcessException("XMLGenerator.generateXMLResults()", e);
        }
    }
    
    /**
     * Converts a UTF-8 JSON string to an object of the given class. Throws
     * IllegalStateException on failure.
     * 
     * @param json
     * @param classobj
     * @return Object
     */
    public static Object unjsonify(String json, @SuppressWarnings("rawtypes") Class classobj)
    {
        Object map = null;

        try
        {
            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            // Binding goes through fields only; getters and is-getters are hidden so derived
            // accessor values are neither required nor mapped.
            ObjectMapper mapper = new ObjectMapper()
	            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
	            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
	            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            map = mapper.readValue(is, classobj);

            return map;
        }
        catch (UnsupportedEncodingException e1)
        {
            throw new IllegalStateException("UTF-8 Failed to unjsonify", e1);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to unjsonify", e);
        }
    }
	
    public static boolean isValidWebhook(String json)
    {
        boolean valid = false;
        WebHookEvent webHookEvent = (WebHookEvent) ServerUtility.unjsonify(json, WebHookEvent.class);
        if (webHookEvent != null &&
                webHookEvent.getEvent() != null &&
                webHookEvent.getTest_taker() != null &&
                webHookEvent.getExam() != null &&
                webHookEvent.getReservation() != null)
        {
        	// Even a well-formed event is rejected when the raw JSON holds any of < > ' ( ) ; + %
        	// &, so a valid payload must avoid those characters everywhere, not only in the
        	// checked fields.
        	if(json.matches(".*[<>'();+%&].*") ) {
        		return false;
        	}else {
        	  valid = true;
        	}
        }

        return valid;
    }
    public static boolean isValidKillSwitch(String json)
    {
    	
    	String EXAM_ID_PATTERN = "^.*examId.*\\p{Alnum}+\\-\\p{Alnum}+\\_.*$";
    	// Because of the trailing $ the CLEP form must end the whole string, so any closing brace
    	// or quote after the id keeps this pattern from matching.
    	String CLEP_EXAM_ID_PATTERN = "^.*examId.*\\p{Digit}{8}+\\-(CLI|CLIPPV)$";
    
    	// The payload passes only if some examId is followed by an
    	// alphanumeric-hyphen-alphanumeric-underscore run, or ends with eight digits, a hyphen and
    	// CLI or CLIPPV; either way it fails if it holds any of the blocked characters.
    	if(!(json.matches(EXAM_ID_PATTERN) || json.matches(CLEP_EXAM_ID_PATTERN)) || json.matches(".*[<>'();+%&].*")) {
    		return false;
    	}
         return true;
    }
    
    public static boolean isRPSiteCode(String siteCode)
    {
    	boolean isRPSiteCode = false;
    	final String rpSiteCodePrefixes = ServerProperties.getRPSiteCodePrefix();
    	 
    	//return default false if no property
        if(rpSiteCodePrefixes == null)
        {
            return false;        	
        }
    	
    	if(siteCode != null && Stream.of(rpSiteCodePrefixes.split(",")).anyMatch(siteCode::startsWith))
        {
        	isRPSiteCode = true;
        }
        return isRPSiteCode;
    }

    public static String getSyncDisable()
    {
       String str = GlobalDynamoDbUtil.getUserSpecificGlobalDynamoDbProperty("disableSync");
        Log.info("GLOBAL getSyncDisable : {}", str);

        // The value "ENABLED" is reported as null, meaning sync is not disabled.
        if("ENABLED".equals(str))
            str = null;

        return str;
    }

    /**
     * Publish Status Event to Specific Topic
     *
     * @param statusUpdateData the status update
     * @param prevApntmtData the appointment data
     */
    public static void postSnsTopicEvent(StatusUpdateData statusUpdateData, TestAppointmentData prevApntmtData) {
        // Only numeric appointment ids produce events; a null id is treated as non-numeric by
        // StringUtils and skipped.
        if (!StringUtils.isNumeric(statusUpdateData.getCandidateId())) {
            Log.info("Skipping post Event, due to non-numeric appointment.");
            return;
        }

        Data data = null;
        UnifyEvents unifyEvents = null;
        boolean groupLevelStats = false;
        boolean launchedTest = false;
        boolean paraproAppointment = false;

        // Statuses not listed leave data null, so nothing is posted for them.
        switch (statusUpdateData.getStatus()) {
            case 0:
            case 1:
            case 20:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_LAUNCHED);

                // The later null checks on statusUpdateData cannot help, because it was already
                // dereferenced above.
                if (ServerProperties.isGroupLevelStaticsData() && statusUpdateData != null
                        && statusUpdateData.getSubStatus() != null && statusUpdateData.getSubStatus().equalsIgnoreCase("Test Delivered")) {
                    groupLevelStats = true;
                }

                if (statusUpdateData != null && statusUpdateData.getSubStatus() != null &&
                        statusUpdateData.getSubStatus().equalsIgnoreCase("Test Delivered")) {
                    launchedTest = true;
                }

                break;
            case 31:
            case 32:
            case 33:
            case 51:
            case 52:
            case 53:

                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_INTERRUPTIONS);

                break;
            case 500:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_COMPLETED);

                break;
            case 503:
            case 505:

                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_POSTED);

                break;
            case 5010:
            case 5015:
            case 5020:
            case 5021:
            case 5022:
            case 5030:
            case 5031:
            case 5032:
            case 5033:
            case 5034:
            case 5035:
                data = new Data();
                unifyEvents = new UnifyEvents();
                unifyEvents.setType(UnifyEvents.Type.ORG_ETS_IBT_DEL_CANDIDATE_EXCEPTIONS);

                break;
            default:
                break;
        }

        String vendorId = null;

        if (data != null) {
            data.setAppointmentId(statusUpdateData.getCandidateId());
            ExtraRegData eRegData = null;
            try {
                eRegData = getResult1AccessRegistration().getExtraRegData(statusUpdateData.getCandidateId(),
                        statusUpdateData.getRegSysId());
                String candidateId = getCandidateId(eRegData);
                // A fixed id is sent when the registration gives none, so events are never
                // published without a candidate id.
                if (candidateId == null)
                    candidateId = "ABC123ZY"; // fallback when no candidate id is found
                data.setCandidateId(candidateId);
                vendorId = getVendorId(eRegData);
                Log.info("postSnsTopicEvent : vendorId = {}", vendorId);
            } catch (Exception e) {
                Log.error("postSnsTopicEvent :  Exception {}", e.getMessage());
            }
            Log.info("launchedTest={}", launchedTest);
            if (launchedTest) {
                paraproAppointment = isParaproAppointment(eRegData);
                Log.info("paraproAppointment={}", paraproAppointment);
                if (paraproAppointment) {
                    data.setFormCode(getSubStringForm(prevApntmtData.getFormCodeString()));
                }
            }
            data.setTestCenterId(prevApntmtData.getTestCenterCode());
            data.setRemoteProctored(isRPSiteCode(prevApntmtData.getTestCenterCode()));
            // Times are formatted in GMT with a literal Z suffix, so the stamp matches the UTC
            // designator it claims.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String testDateString = dateFormatter.format(new Date());
            if (prevApntmtData.getTestStartDate() != null)
                testDateString = dateFormatter.format(prevApntmtData.getTestStartDate());
            data.setAppointmentDate(testDateString);
            data.setFirstName("");
            data.setLastName("");
            data.setRegistrationSystemId(prevApntmtData.getRegistrationSystemId());
            data.setAppointmentStatus(statusUpdateData.getStatus());
            String adminCode = prevApntmtData.getAdminCode();
            if (adminCode != null) {
                // Admin codes shorter than nine characters are right-padded with "A", for example
                // "12345" becomes "12345AAAA"; longer codes are kept as is.
                while (adminCode.length() < 9) {
                    adminCode = adminCode + "A";
                }
            }
            data.setPackageAdminCode(adminCode);
            data.setAppointmentSubStatus(statusUpdateData.getSubStatus() != null ? statusUpdateData.getSubStatus() : "");

            String testLaucnhDateString = dateFormatter.format(new Date());
            if (prevApntmtData.getTestStartDate() != null)
                testLaucnhDateString = dateFormatter.format(prevApntmtData.getTestStartDate());

            data.setTestLaunchDateTime(testLaucnhDateString);
            if (prevApntmtData.getDigitalSignature() != null)
                data.setDeviceId(prevApntmtData.getDigitalSignature());

            String stnAdminCode = prevApntmtData.getStnAdminCode();
            if (stnAdminCode != null) {
                while (stnAdminCode.length() < 9) {
                    stnAdminCode = stnAdminCode + "A";
                }
            }
            data.setStnAdminId(stnAdminCode);
			try
			{
			    Log.info("postSnsTopicEvent : BEGIN ");
                unifyEvents.setSource(UnifyEvents.Source.valueOf(ServerProperties.getUnifyEventsSource()));
			    String schemaUrl=ServerProperties.getUnifyEventsSchema();
			    unifyEvents.setDataschema(schemaUrl);
			    //Added UUID for id
				unifyEvents.setId(UUID.randomUUID());
				
				//Added Data
				unifyEvents.setData(data);	
				
				// Test need to be set here
				unifyEvents.setTest(getTest(prevApntmtData.getPackageId()));
				
				// program need be set here based on the packge code
				unifyEvents.setProgram(getPgm(prevApntmtData.getPackageId()));
				
				unifyEvents.setTime(dateFormatter.format(new Date()));
				
				unifyEvents.setSpecversion(ServerProperties.getUnifyEventsSchemaVersion());
				unifyEvents.setDatacontenttype(UnifyEvents.Datacontenttype.APPLICATION_JSON);

				// contentEquals throws when the program id is null, which aborts the post through
				// the outer catch.
				if(prevApntmtData.getTestProgramId().contentEquals("APX"))
				{
					data.setApId(prevApntmtData.getApNo());
				}
				String unifyEventsSnsTopicArn = ServerProperties.getUnifyEventsSnsTopicArn();
				Map<String, MessageAttributeValue> messageAttributes = new HashMap<>();

				try {
					addMessageAttributesInPubTopic(messageAttributes, "program", unifyEvents.getProgram(), "String");
					if(data.getAppointmentStatus() != null) {
						addMessageAttributesInPubTopic(messageAttributes, "appointmentStatus", Integer.toString(data.getAppointmentStatus().intValue()), "Number");
					}
					addMessageAttributesInPubTopic(messageAttributes, "appointmentSubStatus", data.getAppointmentSubStatus(), "String");
					Log.info("vendorId = {}",vendorId);
					// The vendor attribute is added only for a non-empty vendor id, and only when
					// the site is remote proctored or the vendor is "PR".
					if ((data.getRemoteProctored() || "PR".equals(vendorId)) && vendorId!=null && !vendorId.equals("")) {
						data.setVendorId(vendorId);
						addMessageAttributesInPubTopic(messageAttributes, "vendorId", vendorId, "String");
					}
					Log.info("BOSS_jsonify={}",JsonifyUtility.jsonify(unifyEvents));
					pubTopic(JsonifyUtility.jsonify(unifyEvents),unifyEventsSnsTopicArn,messageAttributes);
					// A failure on the secondary topic is caught separately so it cannot hide the
					// main publish, which has already happened.
					try
					{
						if("PR".equals(vendorId)) {
							final String paraproTopic = ServerProperties.getParaproUnifyEventsSnsTopicArn();
							Log.info("posting status event to parapro topic:{}", paraproTopic);
							String msgGrpId = statusUpdateData.getCandidateId();
							// The candidate id is passed as message group id so events for one
							// appointment stay ordered on that topic.
							pubTopic(JsonifyUtility.jsonify(unifyEvents),paraproTopic,messageAttributes,msgGrpId);
						}
					}
					catch (Throwable t)
					{
						Log.error("unable to post status event to parapro topic",t);
					}
				}
				catch(Exception e){
					Log.error("pubTopic :  Exception {}",e.getMessage());
				}



				// The security topic receives the same event object with IP address and sub-status
				// details added after the first publish, so earlier topics never see those fields.
				if(statusUpdateData.getStatus()==53 || groupLevelStats) {
					String unifyEventsTestSecuritySnsTopicArn = ServerProperties.getUnifyTestSecurityEventsSnsTopicArn();
					if(prevApntmtData.getTestCenterSeatCode()!=null && !prevApntmtData.getTestCenterSeatCode().equals("")) {
						data.setIpAddress(prevApntmtData.getTestCenterSeatCode());
					}
					if (prevApntmtData.getSubStatusDetails() != null) {
						data.setAppointmentSubStatusDetails(parseSubStatusDetails(prevApntmtData.getSubStatusDetails()));
					}
					Log.info("TIPS_jsonify={}",JsonifyUtility.jsonify(unifyEvents));
					pubTopic(JsonifyUtility.jsonify(unifyEvents),unifyEventsTestSecuritySnsTopicArn,messageAttributes);
				}

			}
			catch(Exception e){
			    Log.error("postSnsTopicEvent :  Exception {}",e.getMessage());
			}
        }
    }

}
