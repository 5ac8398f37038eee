/*
 * Gathers a candidate's registration, appointment and package details for mode 1 tests into
 * response objects, and picks the test-client URL the candidate should use. Each public lookup
 * reads through the registration and test-session accessors from ServerUtility. It turns errors
 * into a FAILURE or NOT_FOUND status instead of propagating them, then attaches a TC URL chosen by
 * the appointment's application version. getCompleteRegistrationDataWithStatus can also renew an
 * expired access code through generateAccessCode and force-load the test package, whose id
 * getTestPackageId resolves. All members are static; the only fields are the logger and one
 * constant.
 */
package org.synorel.ibt.delivery.server.utility;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.GetRegistrationResponse;
import org.synorel.ibt.registration.GetRegistrationWithStatusResponse;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.RegistrationSubsystemResponse;
import org.synorel.ibt2.cloud.common.exception.ApplicationVersionUnavailableException;
import org.synorel.ibt2.cloud.common.service.S3ResultManager;
import org.synorel.ibt2.cloud.services.gpo.GPOUtilService;
import org.synorel.ibt2.cloud.services.util.CloudApplicationVersionServicesUtil;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.gpo.dto.TCUrl;
import org.synorel.ibt2.rest.tc.jwt.AccessCodeKeyService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility functions allowing retrieval of registration,
 * appointment and package data for mode 1 tests, together with the TC URL
 * the candidate should be sent to.
 */
public class Mode1TestUtil {

	private static Logger LOG = LoggerFactory.getLogger(Mode1TestUtil.class);

	public static final int STATUS_CODE_VERSION_NOT_AVAIL = -27;

	/**
	 * Catches Throwable, so no exception leaves this method; any failure yields FAILURE with the
	 * throwable's message. The two reads run in order, so if the extra data read fails, the
	 * response already holds the registration data yet reports FAILURE.
	 */
	public static GetRegistrationResponse getCompleteRegistrationData(
			String apntmtId, String regSysId) throws Exception {
		GetRegistrationResponse retVal = new GetRegistrationResponse();
		try {

			LOG.info("Fetching all registration data for regId={},regSysId={}",
					apntmtId, regSysId);

			RegData regData = ServerUtility.getResult1AccessRegistration()
					.getRegistrationData(apntmtId, regSysId);
			retVal.setRegData(regData);
			ExtraRegData extraRegData = ServerUtility
					.getResult1AccessRegistration().getExtraRegData(apntmtId,
							regSysId);
			retVal.setExtraRegData(extraRegData);

			LOG.info(
					"Done fetching all registration data for regId={},regSysId={}",
					apntmtId, regSysId);

			retVal.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
			retVal.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
					.getStatusDescription());
		} catch (Throwable t) {

			LOG.error("Could not fetch all data", t);
			LOG.error(
					"Exception Could not fetch all data for regId={},regSysId={}",
					apntmtId, regSysId);

			retVal.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			retVal.setStatusDescription(RegistrationSubsystemResponse.FAILURE
					.getStatusDescription());
			retVal.setErrorMessage(t.getMessage());
		}
		return retVal;
	}

	/**
	 * Returns SUCCESS with appointment, status code and package flags when registration data
	 * exists. It returns NOT_FOUND when the registration read yields nothing or throws, and
	 * FAILURE when a later step throws. The TC URL is attached afterwards whatever the status. An
	 * ApplicationVersionUnavailableException from getTCUrl reaches the caller, since that call
	 * sits outside the try.
	 */
	public static GetRegistrationWithStatusResponse getCompleteRegistrationDataWithStatus(
			String apntmtId, String regSysId, boolean generateAccessCodeIfExpired)
			throws Exception {
		GetRegistrationWithStatusResponse response = new GetRegistrationWithStatusResponse();
		try {
			RegData registrationData = null;
			ExtraRegData extraRegData = null;

			try {
				registrationData = ServerUtility.getResult1AccessRegistration()
						.getRegistrationData(apntmtId, regSysId);
				extraRegData = ServerUtility.getResult1AccessRegistration()
						.getExtraRegData(apntmtId, regSysId);
			} catch (Throwable ignore) {
				// Any failure here is only logged; a missing registration
				// leads to a NOT_FOUND response below.
				if (ignore instanceof RegistrationException) {
					LOG.info("exception getGPORegistrationData cause={}",
							ignore.getMessage());					
					LOG.info("exception getGPORegistrationData  regId={},regSysId={}",
							apntmtId, regSysId);
				} else {
					LOG.error("exception getGPORegistrationData ", ignore);
					LOG.error("exception getGPORegistrationData  regId={},regSysId={}",
							apntmtId, regSysId);
				}
			}
			
			// registrationData is null both when the read returns null and when it threw, because
			// the catch above only logs; both paths end in NOT_FOUND.
			if(registrationData != null) {		
				response.setRegData(registrationData);
				response.setExtraRegData(extraRegData);

				response.setStatus(RegistrationSubsystemResponse.SUCCESS
						.getStatus());
				response.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
						.getStatusDescription());

				TestAppointmentData appointmentData = ServerUtility
						.getResult1AccessTestSession().getAppointmentData(apntmtId,
								regSysId, false);

				if (registrationData.isAccessCodeRequired()) {
					if (generateAccessCodeIfExpired) {
						// Expiry is judged from the stored creation time of the current code, in
						// milliseconds, against the configured ADA expiration hours.
						boolean accessCodeExpired = AccessCodeKeyService
								.getInstance()
								.isAccessCodeExpired(
										appointmentData
												.getAccessCodeCreationDate2()
												.getTime(),
										ServerProperties
												.getAdaAccessCodeExpirationHours());
						if (accessCodeExpired) {
							generateAccessCode(appointmentData);
							response.setNewAccessCodeGenerated(true);
						} else {
							response.setNewAccessCodeGenerated(false);
						}

						// Runs whenever renewal was requested, expired or not, so an unexpired
						// code is written back unchanged. After generateAccessCode this is the
						// step that persists the new code and its creation date.
						ServerUtility.getResult1AccessTestSession()
								.updateAppointmentAccessCode(
										appointmentData.getCandidateId(),
										appointmentData
												.getRegistrationSystemId(),
										appointmentData.getAccessCode(),
										appointmentData
												.getAccessCodeCreationDate2());

					}
				}
				
				int statusCode = appointmentData.getStatusCode();
				response.setTestStatusCode(statusCode);
				response.setAppointmentData(appointmentData);

				
				// Stays null when the appointment has no test start date, which makes a second
				// package-load failure below rethrow.
				Date gpoExpirationDate = null;	
				GPOUtilService gpoUtilService = SpringServiceLookup.getGPOUtilService();				
				if (appointmentData.getTestStartDate() != null) {
					gpoExpirationDate = gpoUtilService.getGPOExpirationDate(appointmentData.getTestStartDate());
					response.setExpirationDate(gpoExpirationDate);
				}
								
				// Package work is skipped for a blank test package code, and scoreTest and
				// packageType stay unset when no loaded package is found.
				if (StringUtils.isNotBlank(registrationData.getTestPackageCode())) {
					PackageAdminData loadedPackage = ServerUtility.getCacheAccess()
							.getLoadedPackage(
									getTestPackageId(registrationData.getTestPackageCode()));
					if (loadedPackage != null) {
						response.setScoreTest(loadedPackage.isScoreTest());
						response.setPackageType(loadedPackage.getPkgType());
					}
					PackageData packageData = null;
					// Reading package data throws PackageNotLoadedException when the package is
					// not loaded; the handler forces a load with ensurePackageLoaded(id, null,
					// true) and retries the read once.
					try {
						packageData = ServerUtility.getCacheAccess()
								.getPackageData(getTestPackageId(registrationData.getTestPackageCode()),
										ServerProperties.getServerId());
					} catch (PackageNotLoadedException pnle) {
						// Let us force load the package
						try {
							ServerUtility.getCacheAccess().ensurePackageLoaded(
									getTestPackageId(registrationData.getTestPackageCode()), null, true);
							packageData = ServerUtility.getCacheAccess().getPackageData(
									getTestPackageId(registrationData.getTestPackageCode()),
									ServerProperties.getServerId());
						} catch (PackageNotLoadedException p) {			
							// A second failure is rethrown, which makes the outer catch report
							// FAILURE, unless an expiration date exists and has already passed.
							// For example, a test whose expiration date was yesterday is only
							// logged and still returns SUCCESS, while one expiring tomorrow, or
							// one with no start date, fails.
							if((gpoExpirationDate==null) || (gpoExpirationDate!=null && 
									gpoExpirationDate.after(new Date()))) {
								throw p;
							} else {
								LOG.info("PackageNotLoadedException regId={}, regSysId={}, exceptionMessage= {}",
									apntmtId, regSysId, p.getMessage());
							}
						}
					}				
				}				
				
				// Reached only if no step above threw; otherwise the catch below replaces this
				// with FAILURE.
				response.setStatus(RegistrationSubsystemResponse.SUCCESS
						.getStatus());
				response.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
						.getStatusDescription());
							
			} else {
				response.setStatus(RegistrationSubsystemResponse.NOT_FOUND
						.getStatus());
				response.setStatusDescription(RegistrationSubsystemResponse.NOT_FOUND
						.getStatusDescription());
			}
		} catch (Exception t) {

			LOG.error("Exception getting registration data:", t);

			response.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			response.setStatusDescription(RegistrationSubsystemResponse.FAILURE
					.getStatusDescription());

			response.setErrorMessage(t.getMessage());
		}
		
		// Set the TC Url for the appointment's application version, or for the
		// current version when there is no appointment.
		TCUrl tcUrl = null;
		// Appointment data is set only on the success path, so NOT_FOUND responses and failures
		// before that point fall back to the current version's URL.
		if (response.getAppointmentData() != null) {
			TestAppointmentData appt = response
					.getAppointmentData();
			tcUrl = getTCUrl(appt.getApplicationVersion());

		} else {
			tcUrl = getCurrentVersionTCUrl();
		}
		if(tcUrl!=null){
			response.setTcUrl(tcUrl.getUrl());
			response.setRedirectRequired(tcUrl.isRedirectRequired());
		}
		
		return response;
	}

	/**
	 * Converts the version to a string (3 becomes "3") and asks for its URL map, in which each key
	 * is a URL and its value is the redirect flag. Returns null for a null or empty map.
	 */
	public static TCUrl getTCUrl(int applicationVersion)
			throws ApplicationVersionUnavailableException {

		Map<String, Boolean> mapTcUrl = CloudApplicationVersionServicesUtil
				.getTcUrl("" + applicationVersion);

		TCUrl tcUrl = null;

		if (mapTcUrl != null && !mapTcUrl.isEmpty()) {

			// With several entries, the URL used is the first in the map's iteration order.
			String url = mapTcUrl.keySet().iterator().next();
			boolean redirectRequired = mapTcUrl.get(url).booleanValue();

			tcUrl = new TCUrl(url, redirectRequired);
		}

		return tcUrl;
	}

	/**
	 * Same selection as getTCUrl, but for the current application version; returns null when the
	 * map is null or empty.
	 */
	public static TCUrl getCurrentVersionTCUrl() {

		TCUrl tcUrl = null;
		Map<String, Boolean> mapTcUrl = CloudApplicationVersionServicesUtil
				.getCurrentTcUrl();

		if (mapTcUrl != null && mapTcUrl.size() > 0) {
			String url = mapTcUrl.keySet().iterator().next();
			boolean redirectRequired = mapTcUrl.get(url).booleanValue();

			tcUrl = new TCUrl(url, redirectRequired);

		}

		return tcUrl;
	}

	// Generates a new access code and stores it, with its creation time, on
	// the given appointment data only.
	public static void generateAccessCode(
			TestAppointmentData appointmentData) {
		Date gpoExpirationDate = null;
		if (appointmentData == null) {
			return;
		}

		// The candidate id is what gets passed to the code generator as the appointment id.
		String apntmtId = appointmentData.getCandidateId();
		String regSysId = appointmentData.getRegistrationSystemId();

		LOG.info(
				"Fetching TestAppointmentData to get Test status code appointmentData Id = {}, status = {}",
				apntmtId, appointmentData.getStatusCode());

		AccessCodeKeyService authKey = AccessCodeKeyService.getInstance();

		LOG.info(
				"Fetching TestAppointmentData to get Test status code appointmentData Id = {}, status = {}, generateAccessCodeIfExpired = {}, accessCodeExpired = {}",
				apntmtId, appointmentData.getStatusCode());

		// One timestamp feeds both the generated code and the stored creation date, so later
		// expiry checks measure from the same moment the code was made with.
		long creationDateTime = System.currentTimeMillis();
		String newAccessCode = authKey.generateAccessCode(apntmtId, regSysId,
				creationDateTime);

		appointmentData.setAccessCode(newAccessCode);
		appointmentData.setAccessCodeCreationDate2(new Timestamp(
				creationDateTime));
	}

	// Like getCompleteRegistrationDataWithStatus, but starts from the
	// appointment data and does not fetch the extra registration data.
	public static GetRegistrationWithStatusResponse getAppointmentData(String apntmtId,
			String regSysId) throws Exception {
		// Returns NOT_FOUND when no appointment exists and FAILURE when any read throws. Unlike
		// getCompleteRegistrationDataWithStatus, it neither renews access codes nor force-loads
		// packages, and it attaches a TC URL only in cloud mode.
		GetRegistrationWithStatusResponse response = new GetRegistrationWithStatusResponse();
		try {

			LOG.info(
					"getAppoitnmentData: Fetching all registration data for regId={},regSysId={}",
					apntmtId, regSysId);

			LOG.info("getAppoitnmentData: Fetching TestAppointmentData to get Test status code");

			TestAppointmentData appointmentData = ServerUtility
					.getResult1AccessTestSession().getAppointmentData(apntmtId,
							regSysId, false);

			if (appointmentData != null) {

				// The registration is read only once an appointment is found; its test package
				// code decides whether the package flags are filled in.
				RegData registrationData = ServerUtility
						.getResult1AccessRegistration().getRegistrationData(
								apntmtId, regSysId);
				
				response.setRegData(registrationData);
				
				LOG.info(
						"getAppoitnmentData:Done fetching all registration data for, regId={},regSysId={}, regData=",
						apntmtId, regSysId, response.getRegData());
				response.setStatus(RegistrationSubsystemResponse.SUCCESS
						.getStatus());
				response.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
						.getStatusDescription());
				
				if (StringUtils.isNotBlank(registrationData.getTestPackageCode())) {
					PackageAdminData loadedPackage = ServerUtility.getCacheAccess()
							.getLoadedPackage(
									getTestPackageId(registrationData.getTestPackageCode()));
					if (loadedPackage != null) {
						response.setScoreTest(loadedPackage.isScoreTest());
						response.setPackageType(loadedPackage.getPkgType());
					}
				}

				// The status code is copied only on this found path, so NOT_FOUND and FAILURE
				// responses carry no test status code or appointment.
				int statusCode = appointmentData.getStatusCode();

				response.setTestStatusCode(statusCode);
				response.setAppointmentData(
						appointmentData);

			} else {
				
				LOG.info(
						"getAppoitnmentData:TestAppointmentData not found for for regId={},regSysId={}",
						apntmtId, regSysId);

				response.setStatus(RegistrationSubsystemResponse.NOT_FOUND
						.getStatus());
				response.setStatusDescription(RegistrationSubsystemResponse.NOT_FOUND
						.getStatusDescription());
			}
		} catch (Exception t) {

			LOG.error("getAppoitnmentData:Exception Could not fetch all data", t);
			LOG.error(
					"getAppoitnmentData:Exception Could not fetch all data for regId={},regSysId={}.",
					apntmtId, regSysId, t);

			response.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			response.setStatusDescription(RegistrationSubsystemResponse.FAILURE
					.getStatusDescription());
			response.setErrorMessage(t.getMessage());

		}
		
		// In cloud mode, set the TC Url for the appointment's application
		// version, or for the current version when there is no appointment.
		if (ServerProperties.isServerCloudMode()) {
						
			TCUrl tcUrl = null;

			if (response.getAppointmentData() != null) {
				TestAppointmentData appt = response
						.getAppointmentData();
				tcUrl = getTCUrl(appt.getApplicationVersion());

			} else {
				tcUrl = getCurrentVersionTCUrl();
			}

			if (tcUrl != null) {
				response.setTcUrl(tcUrl.getUrl());

				response.setRedirectRequired(tcUrl.isRedirectRequired());
			}

		}
		
		return response;
	}

	/**
	 * Returns null when the server is not in cloud mode.
	 */
	public static String getS3ResultsLocation(String regSysId, String candId) {
		String result = null;
		if (ServerProperties.isServerCloudMode()) {
			// Result location logged will be as follows:
			// Hybrid:<S3 results folder>/<mode 1 results folder>
			S3ResultManager s3ResultManager = SpringServiceLookup
					.getS3ResultManager();
			result = "Hybrid:" + s3ResultManager.getResultsFolder() + "/"
					+ ServerUtility.getMode1ResultsFolder(regSysId, candId);
		}
		return result;
	}

	/**
	 * Maps a package code to a package id. It compares, ignoring case, the text after the first
	 * colon of the code with the same part of each friendly name in the test code map, and the
	 * first match's package id wins. With no match, the input comes back unchanged, prefix
	 * included. For example, "ABC:Math" matches a mapping named "X:MATH" and returns its id, while
	 * "ABC:Art" with no match returns "ABC:Art". Callers check that the code is not blank before
	 * calling.
	 */
	private static String getTestPackageId(String pkgFriendlyName) {
		LOG.info("getTestPackageId pkgFriendlyName = {}", pkgFriendlyName);
		String testPackageId = pkgFriendlyName;
		if (pkgFriendlyName.indexOf(":") != -1) {
			pkgFriendlyName = pkgFriendlyName.substring(pkgFriendlyName
					.indexOf(":") + 1, pkgFriendlyName.length());
		}
		for (PackageMapping packageMapping : TestCodeMapCache.getInstance()
				.getTestCodeMap()) {
			String name = packageMapping.getFriendlyName();
			if (name.indexOf(":") != -1) {
				name = name.substring(name.indexOf(":") + 1, name.length());
			}
			if (name.equalsIgnoreCase(pkgFriendlyName) ) {
				testPackageId = packageMapping.getPkgId();
				break;
			}
		}
		LOG.info(
				"getTestPackageId pkgFriendlyName = {}, testPackageId = {}",
				pkgFriendlyName, testPackageId);
		return testPackageId;
	}
	

}
