/*
 * Sends one appointment's test results to the CRDS loadIBTResult SOAP operation, with the zipped
 * results file attached as an MTOM payload, and converts the reply into a numeric status. The
 * constructors only store appointment and candidate fields. All remote work happens in
 * postXMLToService, which builds a timestamped SHA-256 auth value, loads the zip through
 * S3ResultsAccessLambda, calls the stub and maps the reply via getAppointmentStatus. A static
 * ServiceStatusMonitor, shared by all instances and exposed by getStatusMonitor, records the start
 * of each post and whether it reached a mapped response.
 */
package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.axis.AxisFault;
import org.apache.xerces.impl.dv.util.HexBin;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRDSWebService implements Serializable
{
    private static final Logger LOG = LoggerFactory.getLogger(CRDSWebService.class);

    /**
     * Being static, it collects the counts from every instance in the JVM into one monitor named
     * CRDSWebService.
     */
    private static ServiceStatusMonitor monitor = new ServiceStatusMonitor("CRDSWebService");

    private String apptNo;
    private String regSysID;
    private Calendar testDate;

    private String firstName;
    private String middleName;
    private String lastName;
    private String testPackageComponentCode;
    private String testFormCode;
    private String testCode;
    private String testCenterCode;
    private String testTermTypeCode;
    /**
     * These three flags are converted by getFlagType only at post time: 0 means No, 1 means Yes,
     * and anything else means NotReached.
     */
    private short validTimeFlag;
    private short scoreReportFlag;
    private short permissionFlag;

    private int essayResponseCount;
    private int audioResponseCount;
    /**
     * Passed to S3ResultsAccessLambda when posting; the file is read then, not at construction.
     */
    private String zipFileName;

    /**
     *  Constructor, fields coming from the appointment table and the zipped xml results file.
     *
     *  Zip file must be located and accessible so that the WebService client can find it.
     */
    public CRDSWebService() {}
    /**
     * Copies arguments without checking them. The no-argument constructor above leaves every
     * reference field null, so posting from such an instance fails at apptNo.getBytes() with a
     * NullPointerException that the generic catch turns into 5035.
     */
    public CRDSWebService(String apptNo, String regSysID, Calendar testDate,
                          String firstName, String middleName, String lastName,
                          String testPackageComponentCode, String testFormCode, String testCode,
                          String testCenterCode, String testTermTypeCode,
                          short validTimeFlag, short scoreReportFlag, short permissionFlag,
                          int essayResponseCount, int audioResponseCount, String fileName )
    {
        this.apptNo = apptNo;
        this.regSysID = regSysID;
        this.testDate = testDate;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.testPackageComponentCode = testPackageComponentCode;
        this.testFormCode = testFormCode;
        this.testCode = testCode;
        this.testCenterCode = testCenterCode;
        this.testTermTypeCode = testTermTypeCode;
        this.validTimeFlag = validTimeFlag;
        this.permissionFlag = permissionFlag;
        this.scoreReportFlag = scoreReportFlag;
        this.essayResponseCount = essayResponseCount;
        this.audioResponseCount = audioResponseCount;
        this.zipFileName = fileName;
    }

    /**
     * Same mapping as used for all three flags, for example 0 gives No, 1 gives Yes and 2 gives
     * NotReached.
     */
    private FlagType getFlagType(short code)
    {
        FlagType flag;

        switch( code )
        {
            case 0:
                flag = FlagType.fromString("No");
                break;
            case 1:
                flag = FlagType.fromString("Yes");
                break;
            default:
                flag = FlagType.fromString("NotReached");
                break;
        }
        return flag;
    }

    /**
     *  Post the xml file to the CRDS web service
     *
     *  @return int - status derived from the CRDS web service response
     */
    public int postXMLToService()
    {
        // Stays true unless the reply has been received and mapped, so any exception, including
        // one thrown while logging the reply, reports a failed request to the monitor.
        boolean connectionFailure = true;
        Calendar sendDate = Calendar.getInstance();
        String dateText = (new SimpleDateFormat("yyyyMMdd HHmmss")).format(sendDate.getTime());
        // The 0 is never returned: every path either maps the reply or sets 5022 or 5035 in a
        // catch, and an Error that is not an Exception propagates instead.
        int postStatus = 0;

        try
        {
            // Called inside the try, so the finally block pairs it with requestEnded even if the
            // digest or URL setup fails.
            monitor.requestStarted("xmlPost");

            // Auth value: SHA-256 hex of the appointment number and the send time
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            // The digest covers the appointment number and then dateText, in that order; dateText
            // is also sent as a parameter, so the hashed and transmitted timestamps match.
            msgDigest.update(apptNo.getBytes());
            msgDigest.update(dateText.getBytes());
            String encodedAuth = HexBin.encode(msgDigest.digest());

            String urlToUse = ServerProperties.getXmlGenerationCRDSWebServiceUrl();
            LOG.info("url to use for XmlGeneration CRDSWebService is " + urlToUse);

            CrdsIbtResultsMgmtLocator loc = new CrdsIbtResultsMgmtLocator();
            loc.setBasicHttpBinding_ICrdsIbtResultsMgmtEndpointAddress(urlToUse);

            ICrdsIbtResultsMgmt svc = loc.getBasicHttpBinding_ICrdsIbtResultsMgmt(new URL(urlToUse));
            BasicHttpBinding_ICrdsIbtResultsMgmtStub stub = (BasicHttpBinding_ICrdsIbtResultsMgmtStub) loc.getPort(svc.getClass());

            //
            // The zip file is read in as a byte array and sent as the MTOM attachment.
            //
            String testDateText = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ")).format(testDate.getTime());

            // Read the zip file from S3 or the file system depending on the server run mode
            org.synorel.ibt.external.clients.crds.CRDSMTOMResponse mtom = null;

            // The whole zip is read into memory before the call; if reading throws, the stub is
            // never called and the catch blocks decide the status.
            S3ResultsAccessLambda s3 = new S3ResultsAccessLambda(ServerProperties.isServerlessContainer());
            mtom = new org.synorel.ibt.external.clients.crds.CRDSMTOMResponse(s3.readXmlResultZipFile(zipFileName));

            // The test date goes out with unpadded milliseconds from the single S and an RFC 822
            // offset from Z, for example seconds followed by .7 for 7 ms and then -0500. Several
            // neighbouring arguments are plain strings, so their order must match the stub's
            // parameter list exactly; a swap still compiles.
            org.synorel.ibt.external.clients.crds.CRDSResponse response = stub.loadIBTResult(new ProcessMode("Normal"), apptNo, regSysID,
                                                      dateText, testDateText,
                                                      firstName, middleName, lastName,
                                                      testPackageComponentCode, testFormCode, testCode, testCenterCode,
                                                      getFlagType(validTimeFlag),
                                                      getFlagType(scoreReportFlag),
                                                      getFlagType(permissionFlag),
                                                      testTermTypeCode,
                                                      essayResponseCount, audioResponseCount,
                                                      encodedAuth, mtom );

            LOG.info("response code is {} for apptNo {}", response.getResponseCode().getValue(), apptNo);
            LOG.info("response is {} for apptNo {}", response, apptNo );

            postStatus = getAppointmentStatus(response);
            // Cleared only after mapping, so a ClientError or ServerError reply still counts as a
            // completed request for the monitor even though the status is a 50xx code.
            connectionFailure = false;

        }
        catch(SOAPFaultException soapEx)
        {
            LOG.error("Unable to post XML for appointment:" + apptNo, soapEx);
            // SOAP faults and Axis faults both map to 5022, kept apart from 5035, which covers
            // other exceptions such as a malformed URL or a digest failure.
            postStatus = 5022;
        }
        catch(AxisFault af)
        {
            LOG.error("Unable to post XML for appointment:" + apptNo, af);
            postStatus = 5022;
        }
        catch(Exception ex)
        {
            LOG.error("Unable to post XML for appointment:" + apptNo, ex);
            postStatus = 5035;
        }
        finally
        {
            // Runs on every path and passes true only when connectionFailure was cleared.
            monitor.requestEnded(!connectionFailure);
        }

        return postStatus;
    }

    /**
     * Get the status code for this appointment
     *
     * Examine the CRDSResponse object retrieved by posting the XML results and determine
     * the value to return to the calling method.
     *
     * 5020 = Database error
     * 5021 = Application error
     * 5022 = Unknown error
     *
     * 5030 = Authentication error
     * 5031 = Invalid Parameter
     * 5032 = Mtom attachment missing or not valid
     * 5033 = Data validation failure
     * 5034 = GZipExtraction Error
     * 5035 = Unexpected error before or while posting to web service
     *
     * 503  = Success
     * 505  = duplicate success
     *
     *  @param response the web service response
     *  @return int - status code for the appointment
     */
    private int getAppointmentStatus( CRDSResponse response )
    {
        // getResponseCode() is dereferenced directly, so a reply without a code throws here;
        // inside postXMLToService that reaches the generic catch and becomes 5035.
        String code = response.getResponseCode().getValue();

        // Success and TestRecord both return 503 at this first test, so a TestRecord reply is
        // logged with the generic success message.
        if( (0 == code.compareTo("Success")) || (0 == code.compareTo("TestRecord")) )
        {
            LOG.debug("Posted XML results for appt: [ '{}' ]", apptNo);
            return 503;
        }
        else if( 0 == code.compareTo("TestRecord") )
        {
            LOG.debug("Posted a TestRecord XML results file for appt: [ '{}' ]", apptNo);
            return 503;
        }
        else if( 0 == code.compareTo("Duplicate") )
        {
            LOG.debug("Posted duplicate XML results for appt: [ '{}' ]", apptNo);
            return 505;
        }
        else
        {
            String error = null;

            // Any other response code skips this block and reaches the 5022 return.
            if( (0 == code.compareTo("ClientError")) || (0 == code.compareTo("ServerError")) )
            {
                // For these two response codes the error block is read without a null check, so it
                // must be present.
                error = response.getError().getErrorCode().getValue();

                String log = new String("XML post failure for appt: [" + apptNo + "]....");
                LOG.debug(log + "Response Code:" + code);
                LOG.debug(log + "Error:" + error);
                LOG.debug(log + "Message:" + response.getError().getErrorMessage());
                LOG.debug(log + "Detail:" + response.getError().getDetailErrorMessage());

                if( 0 == error.compareTo("ApplicationError") )
                    return 5021;

                else if( 0 == error.compareTo("AuthenticationError") )
                    return 5030;

                else if( 0 == error.compareTo("DatabaseError") )
                    return 5020;

                else if( 0 == error.compareTo("DataValidationFailure") )
                    return 5033;

                else if( 0 == error.compareTo("MTOMAttachmentMissingOrInvalid") )
                    return 5032;

                else if( 0 == error.compareTo("GZipExtractionError") )
                    return 5034;
        
                else if( 0 == error.compareTo("InvalidParameter") )
                    return 5031;
            }

            // 'Unknown error' status
            return 5022;
        }
    }

    /**
     * Returns the single static monitor, letting callers read posting status without holding a
     * CRDSWebService instance.
     */
    public static ServiceStatusMonitor getStatusMonitor()
    {
        return monitor;
    }
}
