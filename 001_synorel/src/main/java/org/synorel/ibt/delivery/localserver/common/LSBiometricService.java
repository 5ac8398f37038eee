/*
 * Handles biometric requests on the cache proxy by passing them to the local server and by
 * reporting which biometric checks the site offers. validateSample and validateTCMSample get the
 * LSService through the CacheProxy singleton's communication chain and turn every failure,
 * including a null reply, into a RuntimeException. validateSample also sends start and end log
 * lines around the call through sendLogMessageToServer. serviceAvailable starts from an all-false
 * answer and then applies the CP type, the site attributes and doProgramBasedAdjustment, in that
 * order. Errors inside the availability check and inside logging are caught and never reach the
 * caller.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricServiceAvailabilityResponse;
import org.synorel.ibt.delivery.admin.common.uisp.RequestData;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LSBiometricService implements BiometricInterface {

	private static final Logger logger = LoggerFactory
			.getLogger(LSBiometricService.class);

	/**
	 * serviceAvailable sets this code and text when any exception interrupts it, and the flags
	 * keep whatever values were set before the failure.
	 */
	public static final int ERROR_CODE_UNEXPECTED = 100;
	public static final String ERROR_DESC_UNEXPECTED = "Unexpected error";
	/**
	 * Set when the CP is not a Unify CP, in which case every flag stays false.
	 */
	public static final int ERROR_CODE_IBT1_CP = 101;
	public static final String ERROR_DESC_IBT1_CP = "Biometric Service is available only for Unify CP";

	public static String SERVICE_URL = "/BiometricQuality-stub/quality";

	@Override
	public BiometricResponse validateSample(BiometricRequest requestObj) {
		logger.info("uisp: LSBiometricService.validateSample() - Calling UISP Service started");

		RequestData requestData = requestObj.getRequestData();
		Map<String, Object> additionalProperties = requestObj.getAdditionalProperties();

		// The request data's appointment number wins, and the "appointment-id" property is read
		// only when that is null. Both this value and regSysId feed only the log text.
		String aptNo = null != requestData.getAppointmentNumber() ? requestData
				.getAppointmentNumber()
				: null != additionalProperties.get("appointment-id") ? additionalProperties
						.get("appointment-id").toString() : null;

		// Same fallback as above, with the "regsys-id" property.
		String regSysId = null != requestData.getRegistrationSystemId() ? requestData
				.getRegistrationSystemId()
				: null != additionalProperties.get("regsys-id") ? additionalProperties
						.get("regsys-id").toString() : null;

		String logMessage = "AppointmentNumber=" + aptNo
				+ " , RegistrationSystemId=" + regSysId
				+ " , CustomerProfileName="
				+ requestData.getCustomerProfileName();

		// The start and end lines carry the same logMessage, so a pair can be matched by
		// appointment and registration system ids.
		sendLogMessageToServer("UISP REQUEST START " + "UISPRequestTime="
				+ new Date() + " ,  " + logMessage);
		try {
			LSService lsService = CacheProxy.getInstance()
					.getCommunicationCentral().getStateCommunication()
					.getLSService();

			// Send biometricRequest to LocalServer
			BiometricResponse bioResponse = lsService
					.validateBiometricSample(requestObj);

			// A null reply is thrown here and caught just below, so it reaches the caller as the
			// same fixed RuntimeException as a transport failure.
			if (bioResponse == null) {
				throw new RuntimeException(
						"No biometric response received from the server");
			}

			logger.info("uisp: LSBiometricService.validateSample() - Calling UISP Service ended");
			return bioResponse;
		} catch (Exception e) {
			logger.info(
					"uisp: LSBiometricService.validateSample().  Error = ", e);
			// The original exception is only logged, and callers see this fixed message with no
			// cause.
			throw new RuntimeException(
					"uisp: Service call to the backend failed");
		} finally {
			// Runs on success and failure alike, and since sendLogMessageToServer catches its own
			// exceptions it cannot replace the result or the exception already leaving.
			sendLogMessageToServer("UISP REQUEST END " + "UISPResponseTime="
					+ new Date() + " ,  " + logMessage);
		}
	}

	/**
	 * Uses the same LSService path as validateSample, but sends no start or end log lines.
	 */
	public TCMVerifyResponse validateTCMSample(TCMverifyRequest requestObj) {
		logger.info("TCM: LSBiometricService.validateTCMSample() - Calling TCM Service started");

		try {

			LSService lsService = CacheProxy.getInstance()
					.getCommunicationCentral().getStateCommunication()
					.getLSService();

			// Send TCMVerifyRequest to LocalServer
			TCMVerifyResponse tcmVerifyResponse = lsService
					.verifyBiometricData(requestObj);

			if (tcmVerifyResponse == null) {
				throw new RuntimeException(
						"No TCMVerify response received from the server");
			}

			logger.info("TCMVerify: LSBiometricService.validateTCMSample() - Calling TCMVerify Service ended");
			return tcmVerifyResponse;
		} catch (Exception e) {
			logger.info(
					"TCMVerify: LSBiometricService.validateSample().  Error = ",
					e);
			throw new RuntimeException(
					"TCMVerify: Service call to the backend failed for TCMVerify");
		}
	}

	@Override
	public BiometricServiceAvailabilityResponse serviceAvailable(
			String programCode) {
		logger.info("uisp : LSBiometricService.serviceAvailable() called for program : {}",
				programCode);

		// The answer starts all-false with no reason code, so a failure part-way returns whatever
		// flags were already set.
		BiometricServiceAvailabilityResponse response = new BiometricServiceAvailabilityResponse();

		response.setSupported(false);

		Map<String, Boolean> mapBioSupported = new HashMap<String, Boolean>();
		mapBioSupported.put("FACE", new Boolean(false));
		mapBioSupported.put("VOICE", new Boolean(false));
		mapBioSupported.put("STAFF_CHECKIN", new Boolean(false));
		response.setMapServiceSupported(mapBioSupported);

		List<String> bioSupportedModes = null;
		CacheProxy cpInstance = null;

		try {
			cpInstance = CacheProxy.getInstance();

			// A missing CP is thrown and caught below, which gives reason code 100.
			if (null == cpInstance) {
				throw new RuntimeException("CP not available");
			} else if (!CacheProxyConfiguration.isUnifyCP()) {
				response.setSupported(false);
				response.getMapServiceSupported().put("FACE", new Boolean(false));
				response.getMapServiceSupported().put("VOICE", new Boolean(false));
				response.getMapServiceSupported().put("STAFF_CHECKIN", new Boolean(false));
				response.setReasonCode(ERROR_CODE_IBT1_CP);
				response.setReasonDesc(ERROR_DESC_IBT1_CP);
				logger.info("uisp : {}", ERROR_DESC_IBT1_CP);
				return response;
			}

			SiteAttributes attributes = cpInstance.getSiteAttributes();

			// Overall support follows face or voice only, and staff check-in sets just its own
			// flag.
			if (attributes.getFaceCheckEnabled()
					|| attributes.getVoiceCheckEnabled())
				response.setSupported(true);

			if (attributes.getFaceCheckEnabled()) {
				logger.info("uisp : Biometric mode {} is supported",
						Boolean.valueOf(attributes.getVoiceCheckEnabled()));
				response.getMapServiceSupported().put("FACE", new Boolean(true));
			}

			if (attributes.getVoiceCheckEnabled()) {
				logger.info("uisp : Biometric mode {} is supported",
						BiometricData.BiometricMode.VOICE_TEST_TAKER
								.value());
				response.getMapServiceSupported().put("VOICE",
						new Boolean(true));
			}

			if (attributes.getStaffCheckinEnabled()) {
				logger.info("uisp : Biometric staff check-in supported is true");
				response.getMapServiceSupported().put("STAFF_CHECKIN",
						new Boolean(true));
			}

			logger.info(
					"uisp : Biometric modes supported populated map : {}",
					response.getMapServiceSupported());

			// Example: face on, voice off, staff check-in on, and a program with biometrics off
			// give supported false, FACE false, VOICE false and STAFF_CHECKIN true. A null or
			// empty code skips this step.
			if (null != programCode && programCode.length() > 0) {
				doProgramBasedAdjustment(response, programCode);
				logger.info(
						"uisp : After program based configuration adjustment, response : {}",
						response);
			} else
				logger.info("uisp : Program not passed for UISP enable/disale checking");

		} catch (Exception e) {
			logger.error("uisp : Service not available.  Error = ", e);

			response.setReasonCode(ERROR_CODE_UNEXPECTED);
			response.setReasonDesc(ERROR_DESC_UNEXPECTED);
		}

		return response;
	}

	/**
	 * Expects a response whose service map is already filled, as serviceAvailable builds it. When
	 * the cached program for the code has biometrics off, it clears supported, FACE and VOICE and
	 * leaves STAFF_CHECKIN alone. A lookup that yields no program throws NullPointerException,
	 * which is caught and logged like any other exception, leaving the response unchanged from
	 * that point.
	 */
	public void doProgramBasedAdjustment(BiometricServiceAvailabilityResponse response, String programCode)
	{
		logger.info("uisp : do program based adjustments for program : {}",
				programCode);

		try {
			Program ibtProgram = CacheProxyUtil.getIbtProgramCodeMap().get(
					programCode);

			if (!ibtProgram.isBiometricsEnabled()) {
				logger.info("uisp : Program {} IS NOT ENABLED for UISP",
						programCode);

				response.setSupported(false);
				response.getMapServiceSupported().put("FACE", new Boolean(false));
				response.getMapServiceSupported().put("VOICE", new Boolean(false));
			}

		} catch (Exception e) {
			logger.info("uisp : error while doing program based adjustments for UISP : {}", e);
		}
	}

	/*!
	 * On a mode 5 CP the message is queued as a station log event, otherwise it is only logged locally.
	 */
	private void sendLogMessageToServer(String message) {

		CacheProxy cpInstance = null;
		LSServiceClient lsClient = null;

		try {
			if (CacheProxy.getInstance() instanceof CacheProxyMode5) {
				cpInstance = CacheProxy.getInstance();
				lsClient = (LSServiceClient) cpInstance
						.getLocalServerManager().getLSService();

				// The site code is added so the queued event names the site it came from.
				String msg = message + " , SiteCode="
						+ cpInstance.getSitecode();

				// queue the log event
				LSStationLogEvent event = new LSStationLogEvent(msg);
				LSMessageQueue.getInstance().postMessage(event);
			} else {
				logger.info(message);
			}
		} catch (Exception ex) {
			// Exceptions are logged with the message and swallowed, so logging never breaks the
			// biometric call that invoked it.
			logger.error(
					"excepiton occurred while sending log to server {}",
					message, ex);
		}
	}
}
