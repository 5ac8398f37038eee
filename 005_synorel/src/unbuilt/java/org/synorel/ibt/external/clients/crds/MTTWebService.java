/*
 * Sends one appointment's performance assessment to the results service through loadMTTResult, and
 * maps the reply or a failure to an integer result code. The constructor builds the whole
 * assessment up front, with two performance items that point to files by location: slot one is XLS
 * and slot two is PPT. postXMLToService then adds only a timestamp and a SHA-1 checksum of
 * appointment number plus timestamp. No file contents are sent, and no status monitor is updated.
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

public class MTTWebService implements Serializable {

	private static final Logger log = LoggerFactory
			.getLogger(MTTWebService.class);
	private String apptNo;
	private String regSysID;
	/**
	 * Must be non-null: the constructor calls getTime on it, and a NullPointerException there
	 * escapes the constructor.
	 */
	private Calendar dob;
	private int scoreReportFlag;
	private MttPerformanceAssessment performanceAssessment;

	/**
	 * Each first-suffixed value describes the XLS item and each second-suffixed value describes
	 * the PPT item.
	 */
	public MTTWebService(String apptNo, String regSysID, String fileLoc1,
			String fileLoc2, String accessionId1, String accessionId2,
			Calendar dob, int scoreReportFlag, int fileSize1, int fileSize2) {

		super();
		this.apptNo = apptNo;
		this.regSysID = regSysID;
		this.dob = dob;
		this.scoreReportFlag = scoreReportFlag;

		// The array has two fixed slots. addPerformanceItem writes to position minus one, so
		// position 2 fills index 1.
		PerformanceItem_t[] pArray = new PerformanceItem_t[2];

		PerformanceItems_t itemSet = new PerformanceItems_t();
		itemSet.setPerformanceItem(pArray);

		try {
			this.addPerformanceItem(itemSet, 1, accessionId1, "XLS", fileLoc1,
					fileSize1);
			this.addPerformanceItem(itemSet, 2, accessionId2, "PPT", fileLoc2,
					fileSize2);
		} catch (URI.MalformedURIException e) {
			System.out
					.println("Problem creating object(s) for CRDS loadMTTResult web service\n"
							+ e);
			log.error("Problem creating object(s) for CRDS loadMTTResult web service\n",
					e.getMessage());
		}

		this.performanceAssessment = new MttPerformanceAssessment(
				new NormalizedString(this.apptNo), new NormalizedString(
						this.regSysID), toScoreReportingFlag(scoreReportFlag),
				this.dob.getTime(), itemSet, "");

	}

	/**
	 * Every path assigns returnValue, so the initial -1 is never returned.
	 */
	public int postXMLToService() {

		int returnValue = -1;

		Calendar nowCal = Calendar.getInstance();
		SimpleDateFormat sdtf = new SimpleDateFormat("yyyyMMdd HHmmss");
		String dateTimeNow = sdtf.format(nowCal.getTime());

		try {

			// get an sha-1 hash
			MessageDigest shaMsgDigest = MessageDigest.getInstance("SHA-1");
			// Same checksum as the IBT post: SHA-1 over the appointment number bytes followed by
			// the second-resolution timestamp, hex encoded.
			shaMsgDigest.update(apptNo.getBytes());
			shaMsgDigest.update(dateTimeNow.getBytes());
			String checkSum = HexBin.encode(shaMsgDigest.digest());

			// set the url to use
			String wsURL = ServerProperties
					.getXmlGenerationCRDSWebServiceUrl();

			// set the call to use the wsURL
			CrdsIbtResultsMgmtLocator ibtLocator = new CrdsIbtResultsMgmtLocator();
			ibtLocator
					.setBasicHttpBinding_ICrdsIbtResultsMgmtEndpointAddress(wsURL);
			BasicHttpBinding_ICrdsIbtResultsMgmt ibtStub = ibtLocator
					.getBasicHttpBinding_ICrdsIbtResultsMgmt(new URL(wsURL));
			BasicHttpBinding_ICrdsIbtResultsMgmtStub binding = (BasicHttpBinding_ICrdsIbtResultsMgmtStub) (ibtLocator
					.getPort(ibtStub.getClass()));

			// Only the prebuilt assessment, the timestamp and the checksum are sent.
			CRDSResponse crdsResponse = binding.loadMTTResult(
					performanceAssessment, dateTimeNow, checkSum);
			returnValue = toResultCode(crdsResponse);
		} catch (RemoteException e) {
			log.error("Unable to post XML for appointment:" + apptNo, e);
			returnValue = 5022;
		} catch (Throwable t) {
			log.error("Unable to post XML for appointment:" + apptNo, t);
			returnValue = 5035;
		}

		return returnValue;

	}

	/**
	 * position is 1-based and must be 1 or 2, because the array holds two slots. A third position
	 * would throw ArrayIndexOutOfBoundsException, which the caller's URI handler does not catch.
	 */
	private void addPerformanceItem(PerformanceItems_t set, int position,
			String accessionID, final String type, String path, int _fileSize)
			throws URI.MalformedURIException {

		log.error("addPerformaceItem() Params-> [accessionID] '{}' [type] ",
				accessionID, type);

		PerformanceItem_t perfItem = new PerformanceItem_t();
		// The URI is built with a path only, taken straight from the file location argument.
		URI uri = new URI();
		uri.setPath(path);
		perfItem.setFileLocation(uri);
		perfItem.setFileSize(new NonNegativeInteger(String.valueOf(_fileSize)));
		perfItem.setFileType(new Token(type));
		perfItem.setItemID(accessionID);
		set.setPerformanceItem(position - 1, perfItem);

	}

	/**
	 * Same mapping as the IBT flags: 0 gives No, 1 gives Yes, and any other value gives
	 * NotReached.
	 */
	private MTTPerformanceAssessmentScoreReportingFlag toScoreReportingFlag(
			int scoreReportFlag) {

		MTTPerformanceAssessmentScoreReportingFlag krpaScoreReportingFlag = null;

		if (scoreReportFlag == 0) {
			krpaScoreReportingFlag = MTTPerformanceAssessmentScoreReportingFlag
					.fromString("No");
		} else if (scoreReportFlag == 1) {
			krpaScoreReportingFlag = MTTPerformanceAssessmentScoreReportingFlag
					.fromString("Yes");
		} else {
			krpaScoreReportingFlag = MTTPerformanceAssessmentScoreReportingFlag
					.fromString("NotReached");
		}

		return krpaScoreReportingFlag;
	}

	/**
	 * Success gives 503 and Duplicate gives 505. ClientError or ServerError is mapped by its error
	 * code, for example InvalidParameter gives 5031. Anything else, including TestRecord, leaves
	 * 5022.
	 */
	private int toResultCode(final CRDSResponse res) {

		int responseCode = 5022;
		String resValue = res.getResponseCode().getValue();

		if (0 == resValue.compareTo("Success")) {
			responseCode = 503;
			log.debug("Posted XML results for appt: [ '{}' ]", this.apptNo);
		} else if (0 == resValue.compareTo("Duplicate")) {
			responseCode = 505;
			log.debug("Posted duplicate XML results for appt: [ '{}' ]",
					this.apptNo);
		} else if (0 == resValue.compareTo("ClientError")
				|| 0 == resValue.compareTo("ServerError")) {
			// Requires an error object on these responses. If it is missing, the
			// NullPointerException is caught in postXMLToService and gives 5035.
			String errValue = res.getError().getErrorCode().getValue();
			log.info("XML post failure for appt: [ '{}' ] ... Response Code: '{}'",
					this.apptNo, resValue);
			log.info("XML post failure for appt: [ '{}' ] ... Error: '{}'",
					this.apptNo, errValue);
			log.info("XML post failure for appt: [ '{}' ] ... Message Code: '{}'",
					this.apptNo, res.getError().getErrorMessage());
			log.info("XML post failure for appt: [ '{}' ] ... Detail: '{}'",
					this.apptNo, res.getError().getDetailErrorMessage());

			// map the error code to a result code
			if (0 == errValue.compareTo("ApplicationError")) {
				responseCode = 5021;
			} else if (0 == errValue.compareTo("AuthenticationError")) {
				responseCode = 5030;
			} else if (0 == errValue.compareTo("DatabaseError")) {
				responseCode = 5020;
			} else if (0 == errValue.compareTo("DataValidationFailure")) {
				responseCode = 5033;
			} else if (0 == errValue
					.compareTo("MTOMAttachmentMissingOrInvalid")) {
				responseCode = 5032;
			} else if (0 == errValue.compareTo("GZipExtractionError")) {
				responseCode = 5034;
			} else if (0 == errValue.compareTo("InvalidParameter")) {
				responseCode = 5031;
			}

		}

		return responseCode;

	}

}
