package org.synorel.ibt.delivery.server.utility;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClientBuilder;
import com.amazonaws.services.sns.model.AmazonSNSException;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.PublishResult;
import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.server.common.componentdata.CommandInfoData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.common.MsgData;
import org.synorel.ibt.delivery.server.model.common.MsgSiteData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.model.xmlwriter.XMLGenUtility;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.ApntmtMetaDataFieldType;
import org.synorel.ibt.delivery.server.model.xmlwriter.crdsschema.CustomerRecord;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProExtraRegData;
import org.synorel.ibt.registration.parapro.ParaProGAExtraRegData;
import org.synorel.ibt2.cloud.services.enums.MessageStatusEnum;
import org.synorel.ibt2.unifyevents.UnifyScoreData;
import org.synorel.ibt2.unifyevents.UnifyScoreEvent;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable
{
    private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

    private static AmazonSNS snsClient = null;

    /**
     * Create Unify Score Event for a ParaPro appointment and publish to the ParaPro SNS topic
     * @param scoreMap
     * @param appointmentId
     * @param regSysId
     * @param compId
     */
    public static void postSnsTopicScoreEvent(Map<String, String> scoreMap, String appointmentId, String regSysId, String compId) {
        try {

            UnifyScoreEvent event = new UnifyScoreEvent();
            UnifyScoreData scoreData = new UnifyScoreData();
            event.setType(UnifyScoreEvent.Type.ORG_ETS_IBT_DEL_CANDIDATE_SCORE);
            String vendorId = null;
            //Event time in GMT time zone
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // The formatter is set to GMT, so the literal 'Z' in the pattern matches the actual
            // zone of the formatted time.
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            //retrieve extra regData and check appointment type
            ExtraRegData eRegData = getResult1AccessRegistration().getExtraRegData(appointmentId, regSysId);
            boolean isParaPro = isParaproAppointment(eRegData);
            // Only ParaPro appointments are published. For any other registration type, or when no
            // extra registration data is found, the method returns without sending anything.
            if(!isParaPro) {
                return;
            }
            vendorId = getVendorId(eRegData);

            //Populate Unified score data
            scoreData.setAppointmentId(appointmentId);
            scoreData.setRegistrationSystemId(regSysId);
            scoreData.setScoreMap(scoreMap);

            scoreData.setVendorId(vendorId);
            scoreData.setScoreCompId(compId);

            Log.info("postSnsTopicScoreEvent : BEGIN for appointment={}", appointmentId);

            event.setSource(UnifyScoreEvent.Source.valueOf(ServerProperties.getUnifyEventsSource()));
            String schemaUrl = ServerProperties.getUnifyScoreEventsSchema();
            event.setDataschema(schemaUrl);
            event.setId(UUID.randomUUID());
            event.setData(scoreData);
            event.setTime(dateFormatter.format(new Date()));
            event.setSpecversion(ServerProperties.getUnifyScoreEventsSchemaVersion());
            event.setDatacontenttype(UnifyScoreEvent.Datacontenttype.APPLICATION_JSON);
            String snsTopicArn = ServerProperties.getParaproUnifyEventsSnsTopicArn();
            //Add message attributes to publish to topic
            Map<String, MessageAttributeValue> messageAttributes = new HashMap<>();
            // The vendorId attribute is added only when the vendor id is non-blank, so a
            // subscriber filtering on it will not receive events that have no vendor.
            addMessageAttributesInPubTopic(messageAttributes, "vendorId", vendorId, "String");

            String msgGrpId = appointmentId;

            // The appointment id is the message group id, so on a FIFO topic all score events for
            // one appointment stay in order relative to each other.
            pubTopic(JsonifyUtility.jsonify(event), snsTopicArn, messageAttributes, msgGrpId);

        }catch(Throwable e) {
            Log.error("postSnsTopicScoreEvent :  Exception {}",e.getMessage());
            return;
        }
    }

    /**
     * Get Sub string form code ( 30 from 001.30)
     * @param formCode
     * @return formCode
     */
    public static String getSubStringForm(String formCode) {
        Log.info("getSubStringForm :  formCode = {}",formCode);
        if(formCode != null) {
            // With no dot, indexOf returns -1 and substring(0) returns the whole code unchanged.
            // With a dot, "001.30" becomes "30", taking only the text after the first dot.
            int index = formCode.indexOf(".");
            formCode =formCode.substring(index+1);
        }

        return formCode;
    }

    /**
     * Adds a Message Attribute to the map when name, value and data type are all non-blank
     * @param messageAttributes
     * @param attributeName
     * @param attributeValue
     * @param dataType
     */
    private static void addMessageAttributesInPubTopic(Map<String, MessageAttributeValue> messageAttributes, String attributeName, String attributeValue, String dataType) {
        if(attributeValue!=null && !attributeValue.trim().equals("")) {
            if(attributeName != null && !attributeName.trim().equals("")) {
                if(dataType != null && !dataType.trim().equals("")) {
                    messageAttributes.put(attributeName, new MessageAttributeValue()
                            .withDataType(dataType)
                            .withStringValue(attributeValue));
                }
            }
        }
    }


    /**
     * Parses the substatus details JSON and builds a list
     * @param subStatusDetails
     * @return substatus list
     */
    static List<String> parseSubStatusDetails(String subStatusDetails) {
        // A list holding one empty string is the result when the input is null or the JSON cannot
        // be parsed, so callers always get a non-null list.
        List<String> details = Arrays.asList("");
        try {
            Log.info("subStatusDetails payload: {}",subStatusDetails);
            String detail = null ;
            if(subStatusDetails != null) {
                if(subStatusDetails.contains("{")) {
                    JSONObject subStatuDetailsJson = new JSONObject(subStatusDetails);
                    String action = subStatuDetailsJson.getString("action");
                    JSONObject data = subStatuDetailsJson.getJSONObject("data");
                    // The action is matched ignoring case. multiMonitorsDetected and
                    // softMonitorDetected read the "data" key, while the other actions read a key
                    // named after the action itself.
                    if(action.equalsIgnoreCase("missingProc")) {
                        detail = data.getString("missingProc");
                    } else if (action.equalsIgnoreCase("unwantedProc")) {
                        detail = data.getString("unwantedProc");
                    } else if (action.equalsIgnoreCase("multiMonitorsDetected")) {
                        detail = data.getString("data");
                    } else if (action.equalsIgnoreCase("vmDetected")) {
                        detail = data.getString("vmDetected");
                    } else if (action.equalsIgnoreCase("softMonitorDetected")) {
                        detail = data.getString("data");
                    }

                } else {
                    // Input without a "{" is treated as a plain comma-separated list.
                    detail = subStatusDetails;
                }
                // The detail is split on commas, for example "a.exe,b.exe" becomes ["a.exe",
                // "b.exe"]. Spaces around the items are kept.
                details = Arrays.asList(detail.split(","));

            }
        }catch (JSONException e) {
            e.printStackTrace();		}
        return details;
    }

    /**
     * get Candiate id from the ExtraRegData
     * @param extraRegData
     * @return String
     */
    public static String getCandidateId(ExtraRegData extraRegData) {
        String candId = "";
        // Each registration type stores the candidate id under a different getter. An unrecognised
        // type or a null argument yields an empty string.
        if(extraRegData instanceof ATSExtraRegData) {
            candId = ((ATSExtraRegData)extraRegData).getCustomerNumber();
        }else if (extraRegData instanceof ClepExtraRegData) {
            candId = ((ClepExtraRegData)extraRegData).getCandidateID();
        }else if (extraRegData instanceof ParaProExtraRegData) {
            candId= ((ParaProExtraRegData)extraRegData).getCustomerProfileNumber();
        }else if (extraRegData instanceof ParaProGAExtraRegData) {
            candId= ((ParaProGAExtraRegData)extraRegData).getCustomerProfileNumber();

        }
        return candId;
    }


    /**
     * Check whether the ExtraRegData belongs to a ParaPro appointment
     * @param extraRegData
     * @return boolean
     */
    public static boolean isParaproAppointment(ExtraRegData extraRegData) {
        boolean paraproAppointment = false;
        // A null argument counts as not ParaPro, so callers need not check for null first.
        if(extraRegData == null) {
            return paraproAppointment;
        }
        if(extraRegData instanceof ParaProExtraRegData) {
            paraproAppointment = true;
        } else if (extraRegData instanceof ParaProGAExtraRegData) {
            paraproAppointment = true;
        }
        return paraproAppointment;
    }

    /**
     * get VendorId from the ExtraRegData
     * @param extraRegData
     * @return String
     */
    public static String getVendorId(ExtraRegData extraRegData) {
        String vendorId = "";
        try {
            HashMap<String, String> extraParametersMap=  getExtraParametersMap(extraRegData);
            // Map keys are looked up in lower case ("rpvendorcode"). A missing key yields null,
            // while an exception leaves the empty-string default.
            vendorId =extraParametersMap.get("RPVendorCode".toLowerCase());
        }catch (Exception e) {
            Log.debug("Ignore");
        }
        return vendorId;
    }

    /**
     * get Test from the packageId
     * @param pkgId
     * @return String
     */
    public static String getTest(String pkgId) {
        // Characters 3 to 5 of the package id form the test code, for example "ABC123X" gives
        // "123". Ids shorter than 6 characters give null.
        if(pkgId != null && pkgId.length() >= 6) {
            return pkgId.substring(3, 6);
        }
        return null;
    }

    /**
     * get PGM from the packageId
     * @param pkgId
     * @return String
     */
    public static String getPgm(String pkgId) {
        // The first three characters are the program code, for example "ABC123X" gives "ABC". Ids
        // shorter than 3 characters give null.
        if(pkgId != null && pkgId.length() >= 3) {
            return pkgId.substring(0, 3);
        }
        return null;
    }

    public static void pubTopic(String message, String topicArn) {
        pubTopic(message, topicArn, null);
    }

    /**
     * Publishes the message without a message group id.
     */
    public static void pubTopic(String message, String topicArn, Map<String, MessageAttributeValue> messageAttributes) {
        pubTopic(message,topicArn,messageAttributes,null);
    }


    /**
     * Publishes the message to the SNS topic, with optional message attributes and message group id
     * @param message
     * @param topicArn
     * @param messageAttributes
     * @param msgGrpId
     */
    public static void pubTopic(String message, String topicArn, Map<String, MessageAttributeValue> messageAttributes, String msgGrpId){

        // The SNS client is built lazily on the first publish and then shared by every later call,
        // always in the US East 1 region. The null check is not synchronized, so two first calls
        // at once may each build a client.
        if(snsClient == null) {
            snsClient = AmazonSNSClientBuilder.standard()
                    .withRegion(Regions.US_EAST_1)
                    .build();

        }

        Log.info("postSnsTopicEvent :  pubTopic : BEGIN ");
        try
        {
            PublishRequest request = new PublishRequest(topicArn, message);
            if(msgGrpId != null) {
                //Message group id used for grouping messages on FIFO topics
                request.setMessageGroupId(msgGrpId);
            }
            if(messageAttributes!=null) {
                request.setMessageAttributes(messageAttributes);
                // The attributes are read back from the request, so the log shows exactly what is
                // sent, values included.
                for(Map.Entry<String, MessageAttributeValue> attrSet: request.getMessageAttributes().entrySet() ) {
                    MessageAttributeValue msgAttrValue = attrSet.getValue();
                    Log.info("messageAttributeKey : {}, messageAttributeType : {}, messagAttributeValue : {}",
                            attrSet.getKey(),
                            msgAttrValue.getDataType(),
                            msgAttrValue.getStringValue());
                }
            }
            PublishResult publishResponse = snsClient.publish(request);
            Log.info("Message published to {} with response MessageId: {}", topicArn, publishResponse.getMessageId());
            Log.info("postSnsTopicEvent :  pubTopic : END ");
        }catch(AmazonSNSException e){
            Log.error("postSnsTopicEvent : pubTopic : AmazonSNSException: {}",e.getErrorMessage());

            // SNS errors are logged with the service message and rethrown to the caller.
            throw(e);
        }catch(Exception e2){
            Log.error("postSnsTopicEvent : pubTopic : Exception",e2);
            throw(e2);
        }
    }

    // Create metadata from test appointment data for writing to the One Bucket in AWS
    public static ObjectMetadata populateOneMetaData(TestAppointmentData appData)
    {
        String pkgCode = appData.getPackageId();
        // Same positions as getTest and getPgm, but with no length or null check, so the package
        // id must have at least 6 characters here.
        String testCode = pkgCode.substring(3, 6);
        String programCode = pkgCode.substring(0, 3);

        return populateOneMetaData(testCode, programCode, appData.getTestStartDateStringForm(),
                appData.getCandidateId(), appData.getRegistrationSystemId(), appData.getApNo());
    } //populateOneMetaData(TestAppointmentData)

    // Create metadata from customer result data for writing to the One Bucket in AWS
    // This is an overloaded version of populateOneMetaData(TestAppointmentData) above
    public static ObjectMetadata populateOneMetaData(CustomerRecord.CustomerResultData results)
    {
        // The test code here is everything after the first three characters, not just characters 3
        // to 5 as in the package-id variant.
        String testCode = results.getTestName().substring(3);
        String programCode = results.getTestName().substring(0, 3);
        Calendar testDateCal = XMLGenUtility.getCalendar(results.getTestDate());
        String testDateStr = getTestStartDateStringForm(testDateCal.getTime());
        String apNumber = "";
        if(results.getApntmtMetaData() != null
                && results.getApntmtMetaData().getApntmtMetaDataField() != null)
        {
            for(ApntmtMetaDataFieldType type : results.getApntmtMetaData().getApntmtMetaDataField())
            {
                // The first field named exactly "apNumber" wins. If none is found, apNumber stays
                // an empty string.
                if (0 == type.getApntmtMetaDataFieldName().compareTo("apNumber"))
                {
                    apNumber = new String(type.getApntmtMetaDataFieldValue());
                    break;
                }
            }
        }

        // The appointment number is passed in the test-taker id position.
        return populateOneMetaData(testCode, programCode, testDateStr, results.getAppointmentNumber(),
                results.getRegistrationSystemId(), apNumber);

    } //populateOneMetaData(CustomerResultData)

    // Create metadata from AP data for writing to the One Bucket in AWS
    public static ObjectMetadata populateOneMetaData(String testCode, String programCode,
                                                     String testDateStr, String testTakerId,
                                                     String regSysId, String apId )
    {
        String[] contactEmails = ServerProperties.getEmailList();
        // All configured contact emails are joined with commas into one metadata value.
        String contacts = String.join(",", contactEmails);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_CODE.getValue(), testCode);
        metadata.addUserMetadata(OneCustomKeysEnum.PROGRAM_CODE.getValue(), programCode);
        //NOTE:  The FROM key holds the list of contact email addresses
        metadata.addUserMetadata(OneCustomKeysEnum.FROM.getValue(), contacts);
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_DATE.getValue(), testDateStr);
        metadata.addUserMetadata(OneCustomKeysEnum.TEST_TAKER_ID.getValue() , testTakerId);
        metadata.addUserMetadata(OneCustomKeysEnum.REG_SYS_ID.getValue() , regSysId);
        metadata.addUserMetadata(OneCustomKeysEnum.AP_ID.getValue() , apId);
        return metadata;

    } //populateOneMetaData(String, String, String, String, String, String)

    /**
     * Get String form of the test date
     *
     */
    public static String getTestStartDateStringForm(Date testStartDate) {

        // The date is formatted as yyyyMMdd in US Eastern time, so an instant shortly after
        // midnight GMT falls on the previous Eastern day.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        TimeZone eastern = TimeZone.getTimeZone("US/Eastern");
        dateFormatter.setTimeZone(eastern);
        return dateFormatter.format(testStartDate) ;
    }

    public static void writeDeltaToS3(String candidateId, String regSysId, String batchSeq, Timestamp timestamp, long logTimestamp, KeystrokeLogging keystrokeLogging) {
        try {
            Log.info("ServerProperties.isTestManagerDeltaS3Log() : {}",ServerProperties.isTestManagerDeltaS3Log());
            // The S3 write runs on its own thread only when the flag is on. start() returns at
            // once, so errors raised inside the thread are not caught by this try.
            if(ServerProperties.isTestManagerDeltaS3Log()){
                WriteToS3Thread writeDelta = new WriteToS3Thread(candidateId, regSysId, batchSeq, timestamp,keystrokeLogging,String.valueOf(logTimestamp));
                writeDelta.start();
            }
        }catch(Exception e) {
            //Ignore this exception and log message only
            Log.warn("Exception while writing Delta to S3",e);
        }
    }

    public static String[] parseFileObjectS3(File file) {
        String[] s = new String[2];
        String path = file.getPath();
        // Backslashes are turned into forward slashes before splitting, so Windows-style paths
        // split the same way as Unix-style ones.
        path = replaceBackwardSlash(path);
        // The text before the first colon becomes s[0] and the rest becomes s[1]. For example,
        // "bkt:dir\\f.txt" gives ["bkt", "dir/f.txt"]. A path with no colon makes substring throw.
        int index = path.indexOf(":");
        s[0] = path.substring(0, index);
        s[1] = path.substring(index+1);
        return s;
    }

    private static String replaceBackwardSlash(String s) {
        // Each call replaces one backslash and then recurses, so the recursion depth equals the
        // number of backslashes in the path.
        int index = s.indexOf("\\");
        if(index == -1)
            return s;
        else {
            s = s.substring(0, index) + "/" + s.substring(index+1);
            return replaceBackwardSlash(s);
        }
    }

    public static boolean requestCPLogUpload(String cpId,long expirationTime ) {

        try {

            // The site code is the part of the CP id before the first colon.
            String[] split = cpId.split(":");
            String siteCode = split[0];
            CommandInfoData cid = new CommandInfoData(siteCode, cpId);
            cid.setCommandType("UPLD");
            cid.setStationType("3");
            cid.setCommandStart(new Timestamp(System.currentTimeMillis()));
            cid.setCommandEnd(new Timestamp(expirationTime));
            cid.setCommandStatus("INIT");
            cid.setStationId(";");
            // Save the upload command
            getResult1AccessUtilities().insertOrUpdateCommandInfoData( cid );
            Log.info("CP [{}] logs upload request is placed with expiration date = {}", cpId,new Timestamp(expirationTime));

            //Create CP Message
            Log.info("CP [{}] is connected to Cloud Server,  puch the UPLD command to MSG table ", cpId);
            createMsgData(cpId,cid,expirationTime);
            return true;
        }catch(Throwable e){

            Log.error("CP [{}] logs upload request is failed", cpId,e);
            return false;
        }


    }

    public static void createMsgData(String cpId, CommandInfoData cid,long expirationTime) {
        Result1AccessSiteMessageIF result1AccessUtil = getResult1AccessSiteMessage();
        // Message type code 3 is used for the UPLD command message in both createMsgData variants.
        Short msgTypCde = 3;
        String msgCntnt =toXML(cid);
        Date d = new Date();
        Timestamp currentTime = new Timestamp(d.getTime());
        Timestamp strtDte = currentTime;
        // The message stays valid from now until the caller's expiration time, given in epoch
        // milliseconds.
        Timestamp endDte = new Timestamp(expirationTime);
        List<MsgSiteData> msgSiteDataList = new ArrayList<>();
        String[] token  = cpId.split(":");
        MsgSiteData msgSiteData = new MsgSiteData(null, token[0]);
        msgSiteData.setCpId(cpId);
        msgSiteDataList.add(msgSiteData);


        MsgData msgData = new MsgData(null,msgTypCde,msgCntnt, strtDte, endDte, msgSiteDataList);

        msgData.setNdcPullStatus(MessageStatusEnum.READY.getStatus());
        msgData.setSource("NDC");
        // The creator tag marks this message as coming from the score-mismatch flow. The instance
        // variant below uses "xbtupload" instead.
        msgData.setCreatedBy("ScoreMismatch");

        result1AccessUtil.insertSiteMessageData(msgData);

        Log.info("CP Upload command is pushed to Msg table sucessfully for Score Mismatch for CP-{}" ,cpId );

    }

    public void createMsgData(String cpId, CommandInfoData cid) {
        Result1AccessSiteMessageIF result1AccessUtil = getResult1AccessSiteMessage();
        Short msgTypCde = 3;
        String msgCntnt =toXML(cid);
        Date d = new Date();
        Timestamp currentTime = new Timestamp(d.getTime());
        Timestamp strtDte = currentTime;
        DateTime enddt = new DateTime(currentTime.getTime());
        // 120000 ms gives a two-minute validity window starting from the creation time.
        enddt = enddt.plus(120000L);
        Timestamp endDte = new Timestamp(enddt.getMillis());
        List<MsgSiteData> msgSiteDataList = new ArrayList<>();
        String[] token  = cpId.split(":");
        MsgSiteData msgSiteData = new MsgSiteData(null, token[0]);
        msgSiteData.setCpId(cpId);
        msgSiteDataList.add(msgSiteData);


        MsgData msgData = new MsgData(null,msgTypCde,msgCntnt, strtDte, endDte, msgSiteDataList);

        msgData.setNdcPullStatus(MessageStatusEnum.READY.getStatus());
        msgData.setSource("NDC");
        msgData.setCreatedBy("xbtupload");

        result1AccessUtil.insertSiteMessageData(msgData);

    }

}
