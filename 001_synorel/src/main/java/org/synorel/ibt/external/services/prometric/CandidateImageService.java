package org.synorel.ibt.external.services.prometric;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.synorel.ibt.delivery.server.utility.CandidateImageServiceUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class CandidateImageService {

	private static final Logger LOG = LoggerFactory
			.getLogger(CandidateImageService.class);
	public static final int CANDIDATE_IMAGE_SERVICE_MAX_IMAGE_SIZE = 150000;

	/**
	 * Response codes returned from the candidate image service
	 */
	public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_SUCCESS = 0;
	public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_APPOINTMENT_ID = 1;
	public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_IMAGE_DATA = 2;

	

	/**
	 * Determines the registration system id for the appointment, then submits
	 * the image. See internalSubmitImage for details.
	 * 
	 * @param appointmentId
	 *            the appointment id
	 * @param imageData
	 *            the image data
	 * 
	 * @return the int
	 * 
	 * @throws Exception
	 *             the exception
	 */
	@WebMethod
	public int submitImageNoRegSys(
			@WebParam(name = "appointmentId") String appointmentId,
			@WebParam(name = "imageData") Object imageData) throws Exception {
		LOG.debug("CandidateImageService : 2 param version called with [{}]",
				appointmentId);
		// The registration system id is derived from the appointment before submitting; no RegData
		// is passed.
		RegistrationSubsystem rs = new RegistrationSubsystem();
		String rsid = rs.determineRegistrationSystemId(appointmentId);
		LOG.debug("CandidateImageService : Determined regSysId to be [{}]",
				rsid);
		return internalSubmitImage(appointmentId, rsid, imageData, null);
	}

	/**
	 * Image service call that allows the registration system ID to be passed;
	 * the image is submitted for the master appointment id.
	 *
	 * @param appointmentId the appointment id
	 * @param regSysId sysId configured for this registration profile
	 * @param masterApptId candidate appt id (may differ from appointment Id)
	 * @param imageData the image data
	 * @return int success code
	 * @throws Exception if any
	 */
	@WebMethod
	public int submitImageWithMasterID(
			@WebParam(name = "appointmentId") String appointmentId,
			@WebParam(name = "regSysId") String regSysId,
			@WebParam(name = "masterApptId") String masterApptId,
			@WebParam(name = "imageData") Object imageData) throws Exception {
		LOG.info(
				"CandidateImageService : 4 param version called with [{},{},{}]",
				new Object[] { appointmentId, regSysId, masterApptId });
		// The image is filed under masterApptId; appointmentId is only logged.
		return internalSubmitImage(masterApptId, regSysId, imageData,
				 null);
	}

	/**
	 * Calls the image service util with the Id of the registration system and appointment Id to be used for upload
	 *
	 * @param appointmentId APPOINTMENT ID
	 * @param passedRegSysId REGISTRATION SYSTEM ID
	 * @param imageData the image data
	 * @return int status code
	 * @throws Exception if any
	 */
	@WebMethod
	public int submitImage(
			@WebParam(name = "appointmentId") String appointmentId,
			@WebParam(name = "passedRegSysId") String passedRegSysId,
			@WebParam(name = "imageData") Object imageData) throws Exception {
		// The caller supplies the registration system id directly, so no lookup is done.
		return internalSubmitImage(appointmentId, passedRegSysId, imageData, 
				 null);
	}

	/**
	 * Submits the image through CandidateImageServiceUtility and returns its
	 * response code.
	 *
	 * @param appointmentId
	 *            the appointment id
	 * @param passedRegSysId
	 *            the passed reg sys id
	 * @param imageData
	 *            the image data
	 * @param regData
	 *            registration record of candidate
	 * 
	 * @return the int
	 * 
	 * @throws Exception
	 *             the exception
	 */
	int internalSubmitImage(String appointmentId, String passedRegSysId,
			Object imageData, RegData regData) throws Exception {
		// Package-private so callers in this package can pass a RegData; every public entry point
		// here passes null.
		LOG.debug(
				"CandidateImageService : 3 param version called with [{}, {}]",
				appointmentId, passedRegSysId);
		return CandidateImageServiceUtility.submitImage(
				appointmentId, passedRegSysId, imageData, regData);
	}
}
