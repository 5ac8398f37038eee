package org.synorel.ibt.registration.ats;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>ATSRegistrationSubsystem</code> exposes ATS registration operations
 * as web methods.
 */
@WebService
public class ATSRegistrationSubsystem extends RegistrationSubsystem {

	private static final Logger logger = LoggerFactory.getLogger(ATSRegistrationSubsystem.class);

	  /* **************************************************************************
	   * createRegistration -  This method registers an examinee for testing.
	   * @param regData
	   * @param eReg
	   * @return response
	   * @throws Exception 
	   * **************************************************************************
	   */    
	public CreateRegistrationResponse createRegistration(final RegData regData, final ATSExtraRegData eReg) throws Exception {

	    // Exceptions propagate; the web-method wrapper converts them to a FAILURE response.
	    return super.createRegistration(regData, eReg);   	    
	}
	
	  /* **************************************************************************
	   * createRegistrationWebMethod -  Web method wrapper of createRegistration.
	   *                   On error, a FAILURE response carrying the error message
	   *                   is returned.
	   * @param regData
	   * @param eReg
	   * @return response
	   * **************************************************************************
	   */    
	@WebMethod
	public CreateRegistrationResponse createRegistrationWebMethod(@WebParam(name="regData") final RegData regData, @WebParam(name="extraData") final ATSExtraRegData eReg) {

		// Stays null only if createRegistration itself returns null.
		CreateRegistrationResponse response = null;
		try {
	    	response = createRegistration(regData, eReg);
		} catch(Throwable throwable) {
			response = new CreateRegistrationResponse();
			response.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			response.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
			// On failure the response echoes the caller's appointment id, if it has one.
			response.setAppointmentId(regData.getAppointmentId());
			response.setErrorMessage(throwable.getMessage());
		}
		
		return response;
	}
	
	  /* **************************************************************************
	   * updateRegistrationSelectFields -  This method updates the candidate name,
	   *                   date of birth and customer number of an existing
	   *                   registration.
	   * @param regData
	   * @param eReg
	   * @return response
	   * @throws Exception 
	   * **************************************************************************
	   */    
	public UpdateRegistrationResponse updateRegistrationSelectFields(final RegData regData, final ATSExtraRegData eReg) throws Exception {
		try {
			//get complete registration record from DB
			Result1AccessRegistrationIF resultAccess = ServerUtility.getResult1AccessRegistration();
			// The stored record is loaded first so that only the fields below are overwritten and
			// everything else is written back unchanged.
			RegData regDataResp = resultAccess.getRegistrationData(regData.getAppointmentId(), regData.getRegistrationSystemId());
			// The cast throws ClassCastException when the stored extra data is not ATS data; that
			// exception is rethrown below as a plain Exception.
			ATSExtraRegData atsRegInfo = (ATSExtraRegData) resultAccess.getExtraRegData(regData.getAppointmentId(), regData.getRegistrationSystemId());
			
			//For ATS update selected fields for allowable attribute values only, setting it back to DB
			//candidate name fields
			regDataResp.getTestTakerName().setFirstName(regData.getTestTakerName().getFirstName());
			regDataResp.getTestTakerName().setLastName(regData.getTestTakerName().getLastName());
			regDataResp.getTestTakerName().setMiddleName(regData.getTestTakerName().getMiddleName());
			//DOB fields
			atsRegInfo.setDOBData(Integer.parseInt(eReg.getDobMonth()), Integer.parseInt(eReg.getDobDay()), Integer.parseInt(eReg.getDobYear()));
			atsRegInfo.setCustomerNumber(eReg.getCustomerNumber());
			
		    return super.updateRegistration(regDataResp, atsRegInfo);  
		   } catch (Throwable throwable) {
		    	  logger.error("updateRegistrationSelectedFields: {}",throwable.getMessage());
				 // The original exception type and stack trace are dropped; only the message is
				 // kept.
				 throw new Exception (throwable.getMessage()); 
			   } 
	}
	  /* **************************************************************************
	   * updateRegistrationWebMethod -  This method updates an ATS registration.
	   *                   On error, a FAILURE response carrying the error message
	   *                   is returned.
	   * @param regData
	   * @param eReg
	   * @return response
	   * @throws Exception 
	   * **************************************************************************
	   */    
	@WebMethod
	public UpdateRegistrationResponse updateRegistrationWebMethod(@WebParam(name="regData") final RegData regData, @WebParam(name="extraData") final ATSExtraRegData eReg) throws Exception {
		UpdateRegistrationResponse response = null;
		try {
			// Calls updateATSReg, not updateRegistrationSelectFields, so this web method does not
			// go through the selected-field copy above.
			response = super.updateATSReg(regData, eReg);	    
		} catch(Throwable throwable) {
			response = new UpdateRegistrationResponse();
			response.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
			response.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
			response.setAppointmentId(regData.getAppointmentId());
			response.setErrorMessage(throwable.getMessage());
		}
	  
	  return response;
	}

	@Override
	public DeleteRegistrationResponse deleteRegistration(final String appointmentId, final String regSystemId) throws Exception {
		return super.deleteRegistration(appointmentId, regSystemId);
	}

	@WebMethod
	public DeleteRegistrationResponse deleteRegistrationWebMethod(@WebParam(name="appointmentId") final String appointmentId, @WebParam(name="regSysId") final String regSystemId) throws Exception {
		// Unlike the create and update web methods, exceptions here reach the web-service caller
		// unchanged.
		return deleteRegistration(appointmentId, regSystemId);
	}
	
	@WebMethod
	public GetRegistrationResponse getRegistrationWebMethod(@WebParam(name="apntmtId") final String apntmtId, @WebParam(name="regSysId") final String regSysId) throws Exception
	{
		// Exceptions here also reach the web-service caller unchanged.
		return super.getCompleteRegistrationData(apntmtId, regSysId);	
	}

}   //End of class ATSRegistrationSubsystem
