/*
 * Builds a CRDS loadMTTResult request from one appointment's data and two performance item files,
 * then posts it and turns the reply into a numeric status. The constructor fills a two-slot item
 * list (the XLS item in slot 0, the PPT item in slot 1). It wraps that list, the appointment
 * number, the registration ID, the score-reporting flag and the birth date into the assessment
 * held in pa. postXMLToService hashes the send time into an auth value, calls the SOAP stub with
 * pa, and maps the reply through getAppointmentStatus. Remote and other failures become fixed
 * status codes instead of exceptions.
 */
package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NormalizedString;
import org.apache.axis.types.Token;
import org.apache.axis.types.URI;
import org.apache.xerces.impl.dv.util.HexBin;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MTTWebService implements Serializable
{
    private static final Logger LOG = LoggerFactory.getLogger(MTTWebService.class);

    private String apptNo;
    private String regSysID;
    private Calendar dob;
    private int scoreReportFlag;
    /**
     * Request payload built once in the constructor and reused by every call to postXMLToService.
     */
    private MttPerformanceAssessment pa;

    /**
     *  Constructor, fields coming from the appointment table and the Excel and PowerPoint performance item files.
     */
    public MTTWebService(String apptNo, String regSysID,
                         String excelName, String ppName,
                         String excelAccessionID, String ppAccessionID,
                         Calendar dob, int scoreReportFlag,
                         int excelFileSize, int ppFileSize )
    {
        this.apptNo = apptNo;
        this.regSysID = regSysID;
        this.dob = dob;
        this.scoreReportFlag = scoreReportFlag;

        // The array holds exactly two items; addPerformanceItem writes into it by a 1-based index,
        // so index 1 lands in slot 0 and index 2 in slot 1.
        PerformanceItem_t[] items   = new PerformanceItem_t[2];
        PerformanceItems_t piList   = new PerformanceItems_t();
        piList.setPerformanceItem(items);

        // If either file name cannot be made into a URI, the exception is only logged and
        // construction continues, so the assessment below is built with whatever slots were filled
        // before the failure.
        try
        {
            addPerformanceItem(piList, 1, excelAccessionID, "XLS", excelName, excelFileSize);
            addPerformanceItem(piList, 2, ppAccessionID,    "PPT", ppName, ppFileSize);
        }
        catch(URI.MalformedURIException e)
        {
            System.out.println("Problem creating object(s) for CRDS loadMTTResult web service\n" + e);
            LOG.error("Problem creating object(s) for CRDS loadMTTResult web service\n", e.getMessage());
        }

        // dob must be non-null because getTime() is called on it directly; the last argument is
        // passed as an empty string.
        pa = new MttPerformanceAssessment( new NormalizedString(apptNo), new NormalizedString(regSysID),
                                              getFlagType(scoreReportFlag), dob.getTime(), piList, "" );
    }

    /**
     * Returns 503 or 505 on success, a 50xx code from getAppointmentStatus on a service error
     * reply, 5022 on a RemoteException and 5035 on any other Throwable; the initial -1 is replaced
     * on every path.
     */
    public int postXMLToService()
    {
        Calendar sendDate = Calendar.getInstance();
        // The same text (an eight-digit date, a space and a six-digit time in the server's default
        // zone) is both hashed into the auth value and sent, so the hashed and transmitted
        // timestamps always match.
        String sendDateText = (new SimpleDateFormat("yyyyMMdd HHmmss")).format(sendDate.getTime());
        int postStatus = -1;

        try
        {
            // Auth value: SHA-256 hex of the appointment number and the send time
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so the digest for non-ASCII
            // appointment numbers depends on the server's encoding.
            msgDigest.update(apptNo.getBytes());
            msgDigest.update(sendDateText.getBytes());
            String encodedAuth = HexBin.encode(msgDigest.digest());

            String urlToUse = ServerProperties.getXmlGenerationCRDSWebServiceUrl();
            CrdsIbtResultsMgmtLocator loc = new CrdsIbtResultsMgmtLocator();
            // The endpoint comes from server configuration, and the same URL is set on the locator
            // and passed to the binding lookup.
            loc.setBasicHttpBinding_ICrdsIbtResultsMgmtEndpointAddress(urlToUse);

            ICrdsIbtResultsMgmt svc = loc.getBasicHttpBinding_ICrdsIbtResultsMgmt(new URL(urlToUse));
            // If the port is not the concrete binding stub, the cast throws ClassCastException,
            // which falls into the Throwable catch and yields 5035.
            BasicHttpBinding_ICrdsIbtResultsMgmtStub stub = (BasicHttpBinding_ICrdsIbtResultsMgmtStub) loc.getPort(svc.getClass());

            CRDSResponse response = stub.loadMTTResult( pa, sendDateText, encodedAuth );

            postStatus = getAppointmentStatus(response);
        }
        catch(RemoteException re)
        {
            LOG.error("Unable to post XML for appointment:" + apptNo, re);
            postStatus = 5022;
        }
        catch(Throwable ex)
        {
            LOG.error("Unable to post XML for appointment:" + apptNo, ex);
            postStatus = 5035;
        }

        return postStatus;
    }


    /**
     * Fills one item and stores it at position index-1 of the list. The size goes through its
     * decimal string into NonNegativeInteger, which rejects negative values with an exception that
     * is not the URI exception the constructor catches.
     */
    private void addPerformanceItem(PerformanceItems_t items, int index, String accessionID, String type, String file, int size) throws URI.MalformedURIException
    {
        LOG.error("addPerformaceItem() Params-> [accessionID] '{}' [type] '{}'", accessionID, type);
        PerformanceItem_t item = new PerformanceItem_t();
        URI uri = new URI();
        // Only the URI path is set from the file name, with no scheme or host.
        uri.setPath(file);
        item.setFileLocation(uri);
        item.setFileSize(new NonNegativeInteger(String.valueOf(size)));
        item.setFileType(new Token(type));
        item.setItemID(accessionID);
        items.setPerformanceItem(index-1, item);
    }

    /**
     * Maps the integer flag to the service enum: 0 gives No, 1 gives Yes, and any other value, for
     * example 2 or -1, gives NotReached.
     */
    private MTTPerformanceAssessmentScoreReportingFlag getFlagType(int code)
    {
        MTTPerformanceAssessmentScoreReportingFlag flag;

        if( code == 0 )
            flag = MTTPerformanceAssessmentScoreReportingFlag.fromString("No");
        else if( code == 1 )
            flag = MTTPerformanceAssessmentScoreReportingFlag.fromString("Yes");
        else
            flag = MTTPerformanceAssessmentScoreReportingFlag.fromString("NotReached");

        return flag;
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
    private int getAppointmentStatus(CRDSResponse response)
    {
        // 5022 stays the result for any response code other than Success, Duplicate, ClientError
        // or ServerError, and for an error code not matched below.
        int retCode = 5022;
        String error = null;
        String code = response.getResponseCode().getValue();

        if( 0 == code.compareTo("Success") )
        {
            LOG.debug("Posted XML results for appt: [ '{}' ]", apptNo);
            retCode = 503;
        }
        else if( 0 == code.compareTo("Duplicate") )
        {
            LOG.debug("Posted duplicate XML results for appt: [ '{}' ]", apptNo);
            retCode = 505;
        }
        else if( (0 == code.compareTo("ClientError")) || (0 == code.compareTo("ServerError")) )
        {
            // For these two response codes the error block is read without a null check, so it
            // must be present.
            error = response.getError().getErrorCode().getValue();

            LOG.info("XML post failure for appt: [ '{}' ] ... Response Code: '{}'", apptNo, code);
            LOG.info("XML post failure for appt: [ '{}' ] ... Error: '{}'", apptNo, error);
            LOG.info("XML post failure for appt: [ '{}' ] ... Message Code: '{}'", apptNo, response.getError().getErrorMessage() );
            LOG.info("XML post failure for appt: [ '{}' ] ... Detail: '{}'", apptNo, response.getError().getDetailErrorMessage() );


            if( 0 == error.compareTo("ApplicationError") )
                retCode = 5021;

            else if( 0 == error.compareTo("AuthenticationError") )
                retCode = 5030;

            else if( 0 == error.compareTo("DatabaseError") )
                retCode = 5020;

            else if( 0 == error.compareTo("DataValidationFailure") )
                retCode = 5033;

            else if( 0 == error.compareTo("MTOMAttachmentMissingOrInvalid") )
                retCode = 5032;

            else if( 0 == error.compareTo("GZipExtractionError") )
                retCode = 5034;

            else if( 0 == error.compareTo("InvalidParameter") )
                retCode = 5031;
        }

        return retCode;
    }
}
