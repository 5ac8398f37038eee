/*
 * Exposes registration create, update, delete and lookup as SOAP operations, and most of them are
 * thin wrappers around the inherited registration logic. The create and full-update operations
 * first log the incoming data through logRegData, which masks it before writing. They then turn
 * any Throwable into a FAILURE response that carries the appointment id and the error text, so the
 * caller gets a normal reply instead of a fault. Methods marked exclude are kept out of the
 * service contract and just forward to the superclass. updateRegistrationSelectFields instead
 * merges a few fields into the stored record and lets its errors escape as exceptions.
 */
package org.synorel.ibt.registration.ats;

import java.util.stream.Stream;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.BindingType;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CreateRegistrationResponse;
import org.synorel.ibt.registration.DeleteRegistrationResponse;
import org.synorel.ibt.registration.GetRegistrationResponse;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.RegistrationSubsystemResponse;
import org.synorel.ibt.registration.UpdateRegistrationResponse;
import org.synorel.util.logging.LogFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The binding URI selects SOAP 1.2 over HTTP instead of the default SOAP 1.1.
 */
@WebService
@BindingType(value = "http://www.w3.org/2003/05/soap/bindings/HTTP/")
public class ATSRegistrationSubsystem
		extends RegistrationSubsystem
{
	private static final Logger LOG = LoggerFactory.getLogger(ATSRegistrationSubsystem.class);

	/**
	 * Kept out of the service contract so that remote clients go through
	 * createRegistrationWebMethod, while Java callers can still reach the inherited create with a
	 * typed ATSExtraRegData.
	 */
	@WebMethod(exclude = true)
	public CreateRegistrationResponse createRegistration(RegData regData, ATSExtraRegData extraData)
			throws Exception
	{
		return super.createRegistration(regData, extraData);
	}

	@WebMethod
	public CreateRegistrationResponse createRegistrationWebMethod(@WebParam(name = "regData") RegData regData,
			@WebParam(name = "extraData") ATSExtraRegData extraData)
	{
		CreateRegistrationResponse resp;
		try
		{
			LOG.info("createRegistration with apptId={}, regSysId={}, pkg={}", regData.getAppointmentId(),
					regData.getRegistrationSystemId(), regData.getTestPackageCode());
			logRegData("createRegistration", regData, extraData);
			resp = createRegistration(regData, extraData, true, null, null, true);
		}
		catch (Throwable e)
		{
			// Catching Throwable rather than Exception means Error subclasses also end up as a
			// FAILURE response; only the message is kept in the reply, not the stack trace.
			LOG.error("createRegistration: Error {}", e.getMessage());
			resp = new CreateRegistrationResponse();
			resp.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			resp.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
			// regData is read here as well, so the response echoes the appointment id the caller
			// sent even when creation failed.
			resp.setAppointmentId(regData.getAppointmentId());
			resp.setErrorMessage(e.getMessage());
		}

		// Runs on both the success and the failure path, so the log records whichever status
		// description was actually returned.
		String siteCode = regData.getTestCenter().getTestCenterCode();
		String logMsgSuffix = LogFormatter.getLogMsgSuffix(regData.getAppointmentId(),
				regData.getRegistrationSystemId());
		// The property is a comma-separated list checked with startsWith: with "RP,VX" a site code
		// "RP0412" matches; entries are not trimmed, so "RP, VX" would test for " VX".
		if (Stream.of(ServerProperties.getRPSiteCodePrefix().split(","))
				.anyMatch(siteCode::startsWith))
		{
			LOG.info(
					"A '{}' response was sent to CRDS/ATS for this remote-proctoring related registration request.{}",
					resp.getStatusDescription(), logMsgSuffix);
		}

		return resp;
	}

	public UpdateRegistrationResponse updateRegistrationSelectFields(RegData regData, ATSExtraRegData extraData)
			throws Exception
	{
		UpdateRegistrationResponse resp;
		try
		{
			LOG.info("updateRegistrationSelectFields with apptId={}, regSysId={}, pkg={}",
					regData.getAppointmentId(), regData.getRegistrationSystemId(), regData.getTestPackageCode());
			logRegData("updateRegistrationSelectFields", regData, extraData);

			// Reads the stored registration and its extra data by the same appointment id and
			// registration system id; the stored extra data must be an ATSExtraRegData or the cast
			// throws ClassCastException.
			Result1AccessRegistrationIF db = ServerUtility.getResult1AccessRegistration();
			RegData originalRegData = db.getRegistrationData(regData.getAppointmentId(),
					regData.getRegistrationSystemId());
			ATSExtraRegData originalExtraRegData = (ATSExtraRegData) db.getExtraRegData(regData.getAppointmentId(),
					regData.getRegistrationSystemId());

			// Only the three name parts, the birth date and the customer number are copied from
			// the request; every other stored field is kept as it was.
			originalRegData.getTestTakerName().setFirstName(regData.getTestTakerName().getFirstName());
			originalRegData.getTestTakerName().setLastName(regData.getTestTakerName().getLastName());
			originalRegData.getTestTakerName().setMiddleName(regData.getTestTakerName().getMiddleName());
			// Birth date parts arrive as strings and are passed in month, day, year order; a null
			// or non-numeric part throws NumberFormatException, which the catch rethrows.
			originalExtraRegData.setDOBData(Integer.parseInt(extraData.getDobMonth()),
					Integer.parseInt(extraData.getDobDay()), Integer.parseInt(extraData.getDobYear()));
			originalExtraRegData.setCustomerNumber(extraData.getCustomerNumber());

			// The merged stored objects are written back, not the incoming ones.
			resp = super.updateRegistration(originalRegData, originalExtraRegData);
		}
		catch (Throwable e)
		{
			LOG.error("updateRegistrationSelectedFields: Error {}", e.getMessage());
			// Unlike the web-method wrappers, a failure here leaves as a plain Exception holding
			// only the message; the original type and cause are dropped.
			throw new Exception(e.getMessage());
		}
		return resp;
	}

	@WebMethod
	public UpdateRegistrationResponse updateRegistrationWebMethod(@WebParam(name = "regData") RegData regData,
			@WebParam(name = "extraData") ATSExtraRegData extraData)
			throws Exception
	{
		UpdateRegistrationResponse resp;
		try
		{
			LOG.info("updateRegistration with apptId={}, regSysId={}, pkg={}", regData.getAppointmentId(),
					regData.getRegistrationSystemId(), regData.getTestPackageCode());
			logRegData("updateRegistration", regData, extraData);

			// Full update through the inherited updateATSReg; any Throwable is converted below
			// into a FAILURE response, the same way as in createRegistrationWebMethod.
			resp = super.updateATSReg(regData, extraData, true);
		}
		catch (Throwable e)
		{
			LOG.error("updateRegistration: Error {}", e.getMessage());
			resp = new UpdateRegistrationResponse();
			resp.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			resp.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
			resp.setAppointmentId(regData.getAppointmentId());
			resp.setErrorMessage(e.getMessage());
		}
		return resp;
	}

	/**
	 * Excluded from the contract; the override forwards unchanged, so the web method below has a
	 * local call target.
	 */
	@WebMethod(exclude = true)
	@Override
	public DeleteRegistrationResponse deleteRegistration(String appointmentId, String regSysId)
			throws Exception
	{
		return super.deleteRegistration(appointmentId, regSysId);
	}

	@WebMethod
	public DeleteRegistrationResponse deleteRegistrationWebMethod(
			@WebParam(name = "appointmentId") String appointmentId, @WebParam(name = "regSysId") String regSysId)
			throws Exception
	{
		LOG.info("deleteRegistration with apptId={}, regSysId={}", appointmentId, regSysId);
		// There is no catch here: exceptions from the delete reach the SOAP caller as faults
		// rather than as a FAILURE response.
		return deleteRegistration(appointmentId, regSysId);
	}

	@WebMethod
	public GetRegistrationResponse getRegistrationWebMethod(@WebParam(name = "apntmtId") String apntmtId,
			@WebParam(name = "regSysId") String regSysId)
			throws Exception
	{
		// Unlike the other operations, nothing is logged before delegating.
		return super.getCompleteRegistrationData(apntmtId, regSysId);
	}

	/**
	 * Logs regData as XML and extraData through its toString, and both texts pass through the
	 * shared data masker before they are written; regData must be non-null, while a null extraData
	 * is logged explicitly.
	 */
	private void logRegData(String logPrefix, RegData regData, ATSExtraRegData extraData)
	{
		String appointmentId = regData.getAppointmentId();
		String registrationSystemId = regData.getRegistrationSystemId();

		LOG.info("{} Reg Data for apptId={}, regSysId={} \n{}", logPrefix, appointmentId, registrationSystemId,
				GlobalServerDataSingleton.getInstance().getDataMasker().maskData(ServerUtility.toXML(regData)));

		if (extraData != null)
		{
			LOG.info("{} Extra Reg Data for apptId={}, regSysId={} \n{}", logPrefix, appointmentId,
					registrationSystemId,
					GlobalServerDataSingleton.getInstance().getDataMasker().maskData(extraData.toString()));
		}
		else
		{
			LOG.info("{} Extra Reg Data for apptId={}, regSysId={} is null", logPrefix, appointmentId,
					registrationSystemId);
		}
	}
}
