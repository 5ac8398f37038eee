/*
 * Sends one test appointment's results, plus a zip file read from disk, to a SOAP results service
 * through generated Axis stubs, and turns the outcome into an integer result code. The constructor
 * only stores values. postXMLToService does the work: it builds a SHA-1 checksum from the
 * appointment number and the current time, sends the whole zip as an MTOM payload through
 * loadIBTResult, and maps either the reply or any exception to a code. A static status monitor,
 * shared by every instance, brackets each post with a start and an end.
 */
package org.synorel.ibt.external.clients.crds;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.axis.AxisFault;
import org.apache.xerces.impl.dv.util.HexBin;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRDSWebService implements Serializable {

	private static final Logger log = LoggerFactory.getLogger(CRDSWebService.class);
	/**
	 * Shared by all instances and exposed through getStatusMonitor, so its counts cover every post
	 * made in this JVM.
	 */
	private static ServiceStatusMonitor statusMonitor = new ServiceStatusMonitor("CRDSWebService");
	
	private String apptNo;
	private String regSysID;
	private Calendar testDate;
	private String firstName;
	private String middleName;
	private String lastName;
	private String testPackageComponentCode;
	private java.lang.String testFormCode;
	private String testCode;
	private String testCenterCode;
	private String testTermTypeCode;
	/**
	 * The three short flags are sent as FlagType values through toFlagType: 0 becomes No, 1
	 * becomes Yes, and any other value becomes NotReached.
	 */
	private short validTimeFlag;
	private short scoreReportFlag;
	private short permissionFlag;
	private int essayResponseCount;
	private int audioResponseCount;
	/**
	 * Path of the file that is read whole into memory when posting.
	 */
	private String zipFileName;
	
	
	public CRDSWebService() {
		super();
	}



	/**
	 * Arguments are stored without checks. A null apptNo, testDate or zipFileName only fails
	 * later, inside postXMLToService, where it is caught and reported as 5035.
	 */
	public CRDSWebService(String _apptNo, String _regSysID, Calendar _testDate, 
			String _firstName, String _middleName, String _lastName,
			String _testPackageComponentCode, String _testFormCode, String _testCode, 
			String _testCenterCode, String _testTermTypeCode, 
			short _validTimeFlag, short _scoreReportFlag, short _permissionFlag,
			int _essayResponseCount, int _audioResponseCount, String _zipFileName) {
		
		super();
		this.apptNo = _apptNo;
		this.regSysID = _regSysID;
		this.testDate = _testDate;
		this.firstName = _firstName;
		this.middleName = _middleName;
		this.lastName = _lastName;
		this.testPackageComponentCode = _testPackageComponentCode;
		this.testFormCode = _testFormCode;
		this.testCode = _testCode;
		this.testCenterCode = _testCenterCode;
		this.testTermTypeCode = _testTermTypeCode;
		this.validTimeFlag = _validTimeFlag;
		this.permissionFlag = _permissionFlag;
		this.scoreReportFlag = _scoreReportFlag;
		this.essayResponseCount = _essayResponseCount;
		this.audioResponseCount = _audioResponseCount;
		this.zipFileName = _zipFileName;
	}



	/**
	 * For example, 2 or -1 both map to NotReached, because only 0 and 1 have their own case.
	 */
	private FlagType toFlagType(short value) {
		FlagType flag = null;
		
		switch(value) {
			case 0: flag = FlagType.fromString("No");
			       break;
			case 1: flag = FlagType.fromString("Yes");
		           break;
			default:
				flag = FlagType.fromString("NotReached");
		}
		return flag;
	}
	
	/**
	 * Returns the code from toResultCode when the service replies, 5022 for SOAP or Axis faults,
	 * and 5035 for any other exception, such as a missing zip file or a bad URL.
	 */
	public int postXMLToService() {
		
		int returnValue;
		
		// determine the date and time for uniqueness
		Calendar nowCal = Calendar.getInstance();
		SimpleDateFormat sdtf = new SimpleDateFormat("yyyyMMdd HHmmss");		
		// The timestamp has one-second resolution and is used both as a call parameter and as
		// checksum input, so two posts for the same appointment in the same second produce the
		// same checksum.
		String dateTimeNow = sdtf.format(nowCal.getTime());

		boolean succeeded = false;
		try {
			
			// The finally block always calls requestEnded. succeeded becomes true once a reply has
			// been mapped, even when that reply maps to an error code.
			statusMonitor.requestStarted("xmlPost");
			
			//get an sha-1 hash
			MessageDigest shaMsgDigest = MessageDigest.getInstance("SHA-1");
			shaMsgDigest.update(apptNo.getBytes());
			shaMsgDigest.update(dateTimeNow.getBytes());
			// SHA-1 gives 20 bytes, so the hex string is 40 characters long. getBytes uses the
			// platform default charset.
			String checkSum = HexBin.encode(shaMsgDigest.digest());
			
			// set the url to use
			String wsURL = ServerProperties.getXmlGenerationCRDSWebServiceUrl();
			log.info("url to use for XmlGeneration CRDSWebService is " + wsURL);
			
			// set the call to use the wsURL
			CrdsIbtResultsMgmtLocator ibtLocator = new CrdsIbtResultsMgmtLocator();
			// The endpoint address is set on the locator before getPort, so the stub returned
			// there targets the configured URL. If the cast fails, the ClassCastException is
			// caught as a general exception and gives 5035.
			ibtLocator.setBasicHttpBinding_ICrdsIbtResultsMgmtEndpointAddress(wsURL);
			BasicHttpBinding_ICrdsIbtResultsMgmt ibtStub = 
				ibtLocator.getBasicHttpBinding_ICrdsIbtResultsMgmt(new URL(wsURL));
			BasicHttpBinding_ICrdsIbtResultsMgmtStub binding =
				 (BasicHttpBinding_ICrdsIbtResultsMgmtStub) ibtLocator.getPort(ibtStub.getClass());
			
			// format the test date
			SimpleDateFormat testDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ");
			// With a single S, milliseconds print without padding (5 ms prints as "5"), and Z
			// prints a numeric offset such as +0000.
			String sTestDt = testDateFormat.format(testDate.getTime());
			
			// read the zip file into memory
			ByteArrayOutputStream baos = new ByteArrayOutputStream(100*1024);
			FileInputStream fis = null;
			fis = new FileInputStream(this.zipFileName);		
			int sz = 100*512;
			byte buf[] = new byte[sz];
			int i = fis.read(buf);
			while (i != -1) {
				baos.write(buf, 0, i);
				i = fis.read(buf);
			}	
			fis.close();
			baos.close();			
						
			//setup the call params
			CRDSMTOMResponse filePayload = new CRDSMTOMResponse(baos.toByteArray());
			// The whole file goes as the attachment, and the process mode is always Normal.
			ProcessMode processMode = new ProcessMode("Normal");
			
			// The arguments are positional and must follow the stub's order.
			CRDSResponse crdsResponse = binding.loadIBTResult(
							processMode,
			                apptNo,
			                regSysID,
			                dateTimeNow,
			                sTestDt,
			                firstName,
			                middleName,
			                lastName,
			                testPackageComponentCode,
			                testFormCode,
			                testCode,
			                testCenterCode,
			                this.toFlagType(validTimeFlag),
			                this.toFlagType(scoreReportFlag),
			                this.toFlagType(permissionFlag),
			                testTermTypeCode,
			                essayResponseCount,
			                audioResponseCount,
			                checkSum,
			                filePayload);
			
			
			returnValue = toResultCode(crdsResponse);
			succeeded = true;
		} catch(SOAPFaultException e) {
			log.error("Unable to post XML for appointment:" + apptNo, e);
			returnValue = 5022;
		} catch(AxisFault e) {
			log.error("Unable to post XML for appointment:" + apptNo, e);
			returnValue = 5022;		
		} catch (Exception e) {
			log.error("Unable to post XML for appointment:" + apptNo, e);
			returnValue = 5035;
		} finally {
			statusMonitor.requestEnded(succeeded);
		}
		
		
		return returnValue;
		
	}	


	/**
	 * Success and TestRecord give 503 and Duplicate gives 505. For ClientError or ServerError, the
	 * error code chooses the result, for example DataValidationFailure gives 5033. Any other
	 * response value or unlisted error code leaves the default 5022.
	 */
	private int toResultCode(final CRDSResponse res) {

		int responseCode = 5022;
		String resValue = res.getResponseCode().getValue();
		
		if (0 == resValue.compareTo("Success") || 0 == resValue.compareTo("TestRecord")) {
			responseCode = 503;
			log.debug("Posted XML results for appt: [ '{}' ]", this.apptNo);		
		} else if (0 == resValue.compareTo("TestRecord")) {
			responseCode = 503;
			log.debug("Posted a TestRecord XML results file for appt: [ '{}' ]", this.apptNo);		
		} else if (0 == resValue.compareTo("Duplicate")) {
			responseCode = 505;
			log.debug("Posted duplicate XML results for appt: [ '{}' ]", this.apptNo);
		} else if (0 == resValue.compareTo("ClientError") || 0 == resValue.compareTo("ServerError")) {
			// The error object must be present for these two responses. If it is missing, the
			// NullPointerException reaches postXMLToService's general handler, which returns 5035
			// and leaves succeeded false.
			String errValue = res.getError().getErrorCode().getValue();
			StringBuilder sb = new StringBuilder("XML post failure for appt: [" + this.apptNo + "]....");
			String msgHeader = sb.toString();
			log.debug(msgHeader + "Response Code:" + resValue);
			log.debug(msgHeader + "Error:" + errValue);
			log.debug(msgHeader + "Message:" + res.getError().getErrorMessage());
			log.debug(msgHeader + "Detail:" + res.getError().getDetailErrorMessage());
			
			// map the error code to a result code
			if (0 == errValue.compareTo("ApplicationError")) {
				responseCode = 5021;
			} else if (0 == errValue.compareTo("AuthenticationError")) {
				responseCode = 5030;
			} else if (0 == errValue.compareTo("DatabaseError")) {
				responseCode = 5020;
			} else if (0 == errValue.compareTo("DataValidationFailure")) {
				responseCode = 5033;
			} else if (0 == errValue.compareTo("MTOMAttachmentMissingOrInvalid")) {
				responseCode = 5032;
			} else if (0 == errValue.compareTo("GZipExtractionError")) {
				responseCode = 5034;
			} else if (0 == errValue.compareTo("InvalidParameter")) {
				responseCode = 5031;
			}	

		} 

		
		return responseCode;
		
	}

	/**
	 * Gives callers the one monitor updated by every instance.
	 */
	public static ServiceStatusMonitor getStatusMonitor() {
		return statusMonitor;
	}
	
}
