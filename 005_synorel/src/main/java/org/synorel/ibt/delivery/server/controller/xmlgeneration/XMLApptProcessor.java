package org.synorel.ibt.delivery.server.controller.xmlgeneration;

import java.io.File;
import java.sql.Timestamp;

import javax.transaction.UserTransaction;

import org.synorel.ibt.delivery.server.common.exception.XMLNoDeltaException;
import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.common.exception.XMLWriterFileAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.registration.StatusBroker;

/**
 * <b>Description:</b>
 * <p>
 * This class processes the XML generation of an appointment.
 */
public class XMLApptProcessor {

	/**
	 * The appointment data for this for which XML is to be generated.
	 */
	private TestAppointmentData appointment;

	/**
	 * The parent object that is calling this object. This is needed for logging
	 * and some status methods.
	 */
	private XMLGenerationThread generationThread;

	/**
	 * The generated Web Service for posting
	 */
	private CRDSWebService webService;

	/**
	 * Constructor that accepts the appointment data for this for which XML is to
	 * be generated and the generation thread which this is being called from.
	 *
	 * @param appt
	 *            The appointment for this for which XML is to be generated.
	 * @param genThread
	 *            The generation thread that this object is being called from.
	 */
	public XMLApptProcessor(TestAppointmentData appt, XMLGenerationThread genThread) {
		this.appointment = appt;
		this.generationThread = genThread;
	}

	/**
	 * This method generates the appropriate XML for this appointment.
	 *
	 * @return The web service for the generated XML, or null if the
	 *         generation did not succeed.
	 * @throws Exception
	 *             Thrown if the generation was interrupted.
	 */
	CRDSWebService generateXMLForAppointment()
			throws Exception {

		// The web service stays null on every path that fails or skips generation, so callers
		// treat null as "nothing to post".
		CRDSWebService returnWebService = null;
		int newStatus = 0;

		// Exceptions from the status claim and the forced-failure properties below are handled by
		// the outer catch, which sets a failure status.
		try {

			// mark the appointment as being processed before generating
			if (!generationThread.updateApptStatusConditional(appointment
					.getCandidateId(), appointment
					.getRegistrationSystemId(), appointment.getStatusCode(),
					StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS,
					appointment.getSubStatus(), appointment.getSubStatus())) {

				// Another worker or an earlier change moved the status away from the one held
				// here, so this appointment is left untouched.
				generationThread
						.log(".generateXMLForAppointment(): Unable to update appointment status for appt = "
								+ appointment.getCandidateId()
								+ ", regSysId = "
								+ appointment.getRegistrationSystemId()
								+ " to "
								+ StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS
								+ "; ignoring appointment for XML generation");
				return returnWebService;
			}

			// The local copy must match the stored status, because later conditional updates
			// compare against it.
			appointment
					.setStatusCode(StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS);

			String uTestForceXMLGenFail = ServerProperties.getServerProperties()
					.getProperty(
							"ibt.delivery.server.XMLgeneration.utest.force.xml.gen.fail");

			// Test hooks: each value maps to one failure class so the catch block's status mapping
			// can be exercised. "true" gives 5010, "retryable" gives 5015, and "nodeltas" gives
			// status 0 with the "No Deltas" substatus.
			if ("true".equals(uTestForceXMLGenFail)) {
				generationThread.log(" forcing generation failure!");
				throw new Exception(
						"Property ibt.delivery.server.XMLgeneration.utest.force.xml.gen.fail set to true. Forcing gen failure via exception (UTEST MODE)");
			} else if ("retryable".equals(uTestForceXMLGenFail)) {
				generationThread.log(" forcing retryable generation failure!");
				throw new XMLWriterFileAccessException(
						"Property ibt.delivery.server.XMLgeneration.utest.force.xml.gen.fail set to retryable. Forcing gen failure via exception (UTEST MODE)");
			} else if ("nodeltas".equals(uTestForceXMLGenFail)) {
				generationThread.log(" forcing no deltas generation failure!");
				throw new XMLNoDeltaException(
						"Property ibt.delivery.server.XMLgeneration.utest.force.xml.gen.fail set to nodeltas. Forcing gen failure via exception (UTEST MODE)");

			}

			if (ServerProperties.getServerProperties().getProperty(
					"ibt.delivery.server.XMLgeneration.utest.force.xml.gen.pass") != null) {

				// The property value is a delay in milliseconds. A non-numeric value throws
				// NumberFormatException, which ends as a 5010 failure.
				long utestForceXMLGenPassDelayMS = Long
						.parseLong(ServerProperties.getServerProperties()
								.getProperty(
										"ibt.delivery.server.XMLgeneration.utest.force.xml.gen.pass"));

				generationThread.log(" forcing generation for appt = "
						+ appointment.getCandidateId()
						+ " to pass (UTEST MODE). Delaying for "
						+ utestForceXMLGenPassDelayMS + " ms");

				Thread.sleep(utestForceXMLGenPassDelayMS);
				returnWebService = new CRDSWebService();

			} else {
				generationThread.log(" starting generation for appt = "
						+ appointment.getCandidateId() + ", regSysId = "
						+ appointment.getRegistrationSystemId());

				XMLGenerationThread.getTimePerApptMonitor()
						.requestStarted("generateXMLForAppointment");

				// Results must be processed and logged before XML can be built from them.
				// Appointments in other substatuses go straight to generation.
				if ("Result Pending"
						.equals(appointment.getSubStatus())
						|| "Process Pending"
								.equals(appointment.getSubStatus())) {
					generationThread.log(" appt "
							+ appointment.getCandidateId()
							+ " has substatus [" + appointment.getSubStatus()
							+ "], so results need to be processed first.  "
							+ "Starting results processing now...");
					UserTransaction utx = ServerUtility.getUserTransaction();

					try {

						String uTestForceProcessingError = ServerProperties
								.getServerProperties()
								.getProperty(
										"ibt.delivery.server.XMLgeneration.utest.force.xml.processing.fail");

						if (uTestForceProcessingError != null
								&& uTestForceProcessingError.equals("true")) {
							throw new Exception("UTest forced processing failure");
						}

						// Result processing and its log update commit together or not at all.
						utx.begin();
						File resultDir = new File(ServerProperties
								.getUploadedFileBaseDirectoryVersion(),
								appointment.getResultDirectory());
						ResultProcessLogData resultProcessLogData = ResultDataProcess
								.processResultData(resultDir);
						ServerUtility.getResult1AccessUtilities()
								.updateResultProcessLogData(
										resultProcessLogData);
						utx.commit();
					} catch (Throwable e) {
						generationThread.log(" appt "
								+ appointment.getCandidateId()
								+ " had a processing error.  "
								+ "Attempting to rollback transaction and set error status.", e);

						try {
							// Rollback can itself fail, for example when begin() was never reached
							// because of the forced failure. That error is only logged so the
							// status update still runs.
							utx.rollback();
						} catch (Throwable e2) {
							generationThread.log(" appt "
									+ appointment.getCandidateId()
									+ " : unable to rollback transaction after processing "
									+ "failure. Ignoring error.", e2);
						}

						// This sets the status to 5010 directly and returns null without reaching
						// the outer catch, so the monitor request started above is ended here.
						generationThread
								.updateApptStatus(
										appointment.getCandidateId(),
										appointment.getRegistrationSystemId(),
										StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS_FAIL,
										"Processing Failed");
						XMLGenerationThread.getTimePerApptMonitor().requestEnded(false);
						return null;
					}
					// This clears the substatus so a retry does not process the results again.
					generationThread.updateApptStatus(appointment
							.getCandidateId(), appointment
							.getRegistrationSystemId(),
							StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS,
							"");
				}

				returnWebService = ServerUtility.generateXMLResults(
						appointment.getCandidateId(), appointment
								.getRegistrationSystemId(), ServerProperties
								.isXMLValidateXML(), null);

				XMLGenerationThread.getTimePerApptMonitor().requestEnded(true);

				generationThread.log(" finished generation for appt = "
						+ appointment.getCandidateId() + ", regSysId = "
						+ appointment.getRegistrationSystemId());
			}
		} catch (Exception e) {

			// The started request is ended only when the monitor is servicing a request.
			if (XMLGenerationThread.getTimePerApptMonitor().getServicingCount() > 0) {
				XMLGenerationThread.getTimePerApptMonitor().requestEnded(false);
			}
			generationThread.log(" generation failed for appt = "
					+ appointment.getCandidateId() + ", regSysId = "
					+ appointment.getRegistrationSystemId() + "; failure message = "
					+ e.getMessage(), e);

			// Any exception not matched below stays a permanent failure with status 5010 and an
			// empty substatus.
			newStatus = StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS_FAIL;
			String subStatus = "";

			if (e instanceof XMLWriterFileAccessException) {
				// For XMLWriterFileAccessException, set the retryable status 5015
				newStatus = StatusBroker.STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS_FAIL_RETRYABLE;

				generationThread.recordRetryableFailure();

			} else if (e instanceof XMLNoDeltaException) {

				// Status 0 together with "No Deltas" marks the appointment as having nothing new
				// to send. The "4" entry records that outcome in the process log.
				newStatus = 0;
				subStatus = "No Deltas";

				// Record the no deltas outcome in the result process log
				ResultProcessLogData resultLogData = new ResultProcessLogData(
						appointment.getCandidateId(), appointment
								.getRegistrationSystemId(), ServerProperties
								.getSystemVersion(),
								"4",
						new Timestamp(System.currentTimeMillis()),
						appointment.getResultDirectory());
				ServerUtility.getResult1AccessUtilities()
						.updateResultProcessLogData(resultLogData);

				generationThread.log(" failure was a no deltas generation failure.");

			} else if (e instanceof XMLValidationException) {
				subStatus = "iBT XML Validation Failed";
				generationThread.log(
						" failure was due iBT XML validation failed.", e);
			}

			// A null argument is passed where the success paths pass the substatus to match. The
			// result of this update is ignored because the method returns null either way.
			generationThread.updateApptStatusConditional(appointment
					.getCandidateId(), appointment
					.getRegistrationSystemId(), appointment.getStatusCode(),
					newStatus, null, subStatus);
			appointment.setStatusCode(newStatus);

			// An interrupt is rethrown after the status is recorded, so the calling thread can
			// stop.
			if (e instanceof InterruptedException) {
				throw e;
			}
			return null;
		}

		// 502 means generated and ready to post. Packages whose process mode is GEN_ONLY
		// (case-insensitive) get 512 instead.
		newStatus = StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_COMPLETED;
		String processModeCode = generationThread
				.getProcessModeCode(appointment.getPackageId());

		if (processModeCode != null
				&& processModeCode.compareToIgnoreCase("GEN_ONLY") == 0) {
			newStatus = StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_COMPLETED_GEN_ONLY;
		}

		// generation complete; update the appt status
		if (!generationThread.updateApptStatusConditional(appointment
				.getCandidateId(), appointment.getRegistrationSystemId(),
				appointment.getStatusCode(), newStatus, null, "")) {
			generationThread
					.log(".generateXMLForAppointment(): Unable to update appointment status for appt = "
							+ appointment.getCandidateId()
							+ ", regSysId = "
							+ appointment.getRegistrationSystemId()
							+ ", to "
							+ newStatus
							+ "; ignoring appointment for XML generation");

			// The monitor was already ended on the success path, so it is ended a second time
			// here.
			XMLGenerationThread.getTimePerApptMonitor().requestEnded(true);
			return null;
		}

		generationThread.log(" exiting generateXMLForAppointment for appt = "
				+ appointment.getCandidateId());

		appointment.setStatusCode(newStatus);

		// The field keeps the service for postXMLForAppointment, which needs a non-null value
		// unless the post-status test property is set.
		webService = returnWebService;

		return webService;
	}

	/**
	 * This method posts the generated XML for this appointment.
	 *
	 * @return true if the post succeeded (also as a duplicate), false otherwise.
	 * @throws Exception
	 *             Thrown if the post failed with an error.
	 */
	boolean postXMLForAppointment() throws Exception {

		generationThread
				.log(" entering postXMLForAppointment  for appt = "
						+ appointment.getCandidateId() + ", regSysId = "
						+ appointment.getRegistrationSystemId());

		int postStatus = 0;
		String uTestPostStatus = ServerProperties.getServerProperties()
				.getProperty(
						"ibt.delivery.server.XMLgeneration.utest.force.xml.post.status");

		if (uTestPostStatus != null) {
			// In test mode the property is used as the post status itself. A non-numeric value
			// throws NumberFormatException to the caller.
			postStatus = Integer.parseInt(uTestPostStatus);
			generationThread.log(" not doing actual post - forcing post return value to "
					+ postStatus + " (UTEST MODE)");

		} else {

			generationThread.log(" starting post for appt = "
					+ appointment.getCandidateId() + ", regSysId = "
					+ appointment.getRegistrationSystemId());
			// A non-null webService is required here, so generation must have succeeded first.
			postStatus = webService.postXMLToService();

			generationThread.log(" finished post for appt = "
					+ appointment.getCandidateId() + ", regSysId = "
					+ appointment.getRegistrationSystemId()
					+ "; returned status was " + postStatus);
		}

		// post complete; update the appt status
		if (!generationThread.updateApptStatusConditional(appointment
				.getCandidateId(), appointment.getRegistrationSystemId(),
				appointment.getStatusCode(), postStatus, null, "")) {
			// The post may already have been sent, but the status change was lost, so this counts
			// as a failure.
			generationThread
					.log(".postXMLForAppointment(): Unable to update appointment status for appt = "
							+ appointment.getCandidateId()
							+ ", regSysId = "
							+ appointment.getRegistrationSystemId()
							+ ", to "
							+ postStatus
							+ "; "
							+ " ignoring appointment for XML posting");
			return false;
		}

		generationThread.log(" appointment status updated to " + postStatus
				+ " for appt = " + appointment.getCandidateId() + ", regSysId = "
				+ appointment.getRegistrationSystemId());
		// The stored status is postStatus, but the local copy is always set to 503, even when the
		// post failed.
		appointment
				.setStatusCode(StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_POSTED);

		// if post was successful (status = 503 or duplicate 505) return true; otherwise false
		if (postStatus == StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_POSTED) {
			generationThread
					.log(" post status for app "
							+ appointment.getCandidateId()
							+ ", regSysId = "
							+ appointment.getRegistrationSystemId()
							+ " indicated a successful post. Exiting postXMLForAppointment "
							+ "returning success.");
			return true;

		} else if (postStatus == StatusBroker.STATUS_CODE_COMPLETED_XML_RESULTS_POSTED_DUPLICATE) {
			generationThread.log(" post status for appt = "
					+ appointment.getCandidateId() + ", regSysId = "
					+ appointment.getRegistrationSystemId()
					+ ", indicated a successful post (as a duplicate). "
					+ "Exiting postXMLForAppointment returning success.");
			return true;
		} else {
			generationThread.log(" post status for appt = "
					+ appointment.getCandidateId() + ", regSysId = "
					+ appointment.getRegistrationSystemId()
					+ " indicated a failed post. Exiting postXMLForAppointment returning failure.");
			return false;
		}
	}
}
