package org.synorel.ibt.registration;

import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.iser.StatusUpdateClient;
import org.synorel.ibt.external.clients.iser.StatusUpdateInterfaceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Status Broker
 * <pre>
 * 0 	Initial status on appointment creation
 * 1 	Downloaded to Test Builder
 * 20 	Downloaded to Candidate Browser1  (aka Test Running)
 * 90 	Registration Systems Notified of Results
 * 
 * 
 * Custom Status for IBT testing errors:
 * 31	TEST_TERMINATED_BY_ADMINISTRATOR (Restartable)    
 * 32	TEST_TERMINATED_BY_EXAMINEE (Restartable)            
 * 33 	TEST_TERMINATED_BY_SYSTEM_ERROR (Restartable)
 * 
 * 51	TEST_TERMINATED_BY_ADMINISTRATOR (Not Restartable)
 * 52	TEST_TERMINATED_BY_EXAMINEE (Not Restartable)
 * 53	TEST_TERMINATED_BY_SYSTEM_ERROR (Not Restartable)
 * 
 * 500	TEST_COMPLETED_WO_XML_RESULTS  (Process started, currently in progress)
 * 501	TEST_COMPLETED_GENERATING_XML_RESULTS
 * 502	TEST_COMPLETED_XML_RESULTS_COMPLETED
 * 503	TEST_COMPLETED_XML_RESULTS_POSTED
 * 5010	TEST_COMPLETED_GENERATING_XML_RESULTS_FAIL (Not Restartable)
 *
 * </pre>
 * 
 */

public class StatusBroker {
	
	private static final Logger LOG = LoggerFactory.getLogger(StatusBroker.class);
	
	//Status codes
	public static final int STATUS_CODE_APPOINTMENT             = 0;
	public static final int STATUS_CODE_TEST_BUILDER            = 1;
	public static final int STATUS_CODE_TEST_RUNNING            = 20;
	
	public static final int STATUS_CODE_ADMIN_TERMINATED_RESTARTABLE    = 31;
	public static final int STATUS_CODE_EXAMINEE_TERMINATED_RESTARTABLE = 32;
	public static final int STATUS_CODE_SYSTEM_ERROR_RESTARTABLE        = 33;
	public static final int STATUS_CODE_RESULTS_COLLECTOR_STARTED       = 34;
	
	public static final int STATUS_CODE_ADMIN_TERMINATED_NOT_RESTARTABLE    = 51;
	public static final int STATUS_CODE_EXAMINEE_TERMINATED_NOT_RESTARTABLE = 52;
	public static final int STATUS_CODE_SYSTEM_ERROR_NOT_RESTARTABLE        = 53;
	
	public static final int STATUS_CODE_COMPLETED               = 90;
	
	/**
	 * Codes 500 to 512 mark results-processing stages after completion and are not in numeric
	 * order of progress; 504, 505, 510 and 512 are not listed in the class comment.
	 */
	public static final int STATUS_CODE_COMPLETED_WO_XML_RESULTS             = 500;
	public static final int STATUS_CODE_COMPLETED_RESULTS_COLLECTOR_WO_XML_RESULTS	= 504;
	public static final int STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS      = 501;
	public static final int STATUS_CODE_COMPLETED_XML_RESULTS_COMPLETED       = 502;
	public static final int STATUS_CODE_COMPLETED_XML_RESULTS_POSTED          = 503;
	public static final int STATUS_CODE_COMPLETED_XML_RESULTS_POSTED_DUPLICATE = 505;
	
	public static final int STATUS_CODE_COMPLETED_XML_RESULTS_COMPLETED_GEN_ONLY = 512;
	
	
	public static final int STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS_FAIL       = 5010;
	public static final int STATUS_CODE_COMPLETED_GENERATING_XML_RESULTS_FAIL_RETRYABLE = 5015;
	/**
	 * Post failures are grouped by base: 5020 + n can be retried, 5030 + n cannot, so a new code
	 * must be added under the base that matches its retry behaviour.
	 */
	public static final int POST_FAIL_RETRYABLE_RANGE 		= 5020;
	public static final int POST_FAIL_NOT_RETRYABLE_RANGE 	= 5030;
	
	public static final int VIDEO_INTERVIEW_OPT_OUT = 510;
	
	public static final int STATUS_CODE_POST_FAIL_DB_DOWN_RETRYABLE           = POST_FAIL_RETRYABLE_RANGE + 0;
	public static final int STATUS_CODE_POST_FAIL_APP_ERROR_RETRYABLE         = POST_FAIL_RETRYABLE_RANGE + 1;
	public static final int STATUS_CODE_POST_FAIL_SOAP_ERROR_RETRYABLE        = POST_FAIL_RETRYABLE_RANGE + 2;
	
	public static final int STATUS_CODE_POST_FAIL_AUTH_ERROR                  = POST_FAIL_NOT_RETRYABLE_RANGE + 0;
	public static final int STATUS_CODE_POST_FAIL_INVALID_PARAM               = POST_FAIL_NOT_RETRYABLE_RANGE + 1;
	public static final int STATUS_CODE_POST_FAIL_DIME_ATTACHMENT             = POST_FAIL_NOT_RETRYABLE_RANGE + 2;
	public static final int STATUS_CODE_POST_FAIL_DATA_VALIDATION             = POST_FAIL_NOT_RETRYABLE_RANGE + 3;
	public static final int STATUS_CODE_POST_FAIL_GZIP_EXTRACTION             = POST_FAIL_NOT_RETRYABLE_RANGE + 4;
	public static final int STATUS_CODE_POST_FAIL_SOAP_ERROR                  = POST_FAIL_NOT_RETRYABLE_RANGE + 5;
	
	
	// Default sub-status
	public static final String DEFAULT_SUB_STATUS = "";
	private static StatusBroker defaultInstance = null; 

	/**
	 * Singleton
	 */
	private StatusBroker(){
		
	}
	
	/**
	 * Get the default or only instance
	 * @return StatusBroker
	 */
	public static StatusBroker getDefaultInstance() {
		// The check-then-create is not synchronized, so two threads calling this at first use can
		// each build their own instance; the class keeps no state, so either works.
		if (defaultInstance == null) {
			defaultInstance = new StatusBroker();
		}
		return defaultInstance;
	}
	
	/**
	 * setTestDeliveryStatus(appointmentID, regSysId, statusCode, subStatus)
	 * Sets the actual (oracle) status for delivery
	 * @param appointmentID    appointment id
	 * @param regSysId   reg sys id
	 * @param statusCode    status value
	 * @param subStatus    substatus value
	 * @return boolean result of the status update
	 * @throws StatusBrokerException
	 */
	public boolean setTestDeliveryStatus(final String appointmentID,
			                             final String regSysId,
			                             final int statusCode,
			                             final String subStatus)
	
			throws StatusBrokerException {	
		
		boolean retVal = false;
		
		//Status updates in CLOUD mode or for QC reg systems are a no-op
		if (ServerProperties.isServerCloudMode() || regSysId.endsWith("QC")) {
			return true;
		}

		
		// Only the empty string is rejected; null passes these checks and reaches the database
		// lookup.
		if ("".equals(appointmentID)) {
			throw new StatusBrokerException("AppointmentID may not be blank!");
		}
		if ("".equals(regSysId)) {
			throw new StatusBrokerException("RegSysId may not be blank!");
		}
		Object[] logparms = new Object[] {
				appointmentID,
				regSysId,
				statusCode,
				subStatus
		};
		
		LOG.info("StatusBroker: setStatus for [{},{}] to [{}], [{}]", logparms);
		
		// Get programCode from db
		String programCode;
		try {
            Result1AccessTestSessionIF db = ServerUtility.getResult1AccessTestSession();
            // Any failure in this block, including a missing appointment or a null program code,
            // is rethrown below as StatusBrokerException with the original cause attached.
            TestAppointmentData appointmentData = db.getAppointmentData(appointmentID, regSysId, false);
            programCode = appointmentData.getTestProgramId();
            LOG.info("setTestDeliveryStatus() : programCode from database for [{},{}] is [{}]", 
            		    new Object[] {appointmentID, regSysId, programCode});
            // The program code selects the status client further down, so a null value stops the
            // update instead of picking a client.
            if (programCode == null) {
            	throw new StatusBrokerException ("Program Code cannot not be null");
            }
	    } catch (Throwable e) {
			LOG.error("setTestDeliveryStatus() : FAILED to determine Test Program Code for [{},{}] to [{}],[{}]",
					logparms);
			throw new StatusBrokerException("FAILED to determine Test Program Code, FAILED to setStatus ", e);
		}
		
		
		// Use programCode and regSysId to determine status client to use:
		StatusUpdateClient iclient = StatusUpdateClient.getDefaultInstance(programCode, regSysId);
      	
		// A client with no service URL is treated as "no remote system to notify", and the update
		// counts as successful.
		if (iclient.getServiceURL() == null) {
      		return true;
      	}
		
		try {
			// The returned boolean from the client is passed through unchanged; only
			// StatusUpdateInterfaceException is wrapped.
			retVal = iclient.setTestDeliveryStatus(appointmentID,
					regSysId,
					statusCode,
					subStatus);
		} catch (StatusUpdateInterfaceException iie) {
			LOG.error("setTestDeliveryStatus() : FAILED to setStatus for [{},{}] to [{}],[{}]", logparms);
			throw new StatusBrokerException("FAILED to setStatus", iie);
		}
		
		return retVal;
	}


}
