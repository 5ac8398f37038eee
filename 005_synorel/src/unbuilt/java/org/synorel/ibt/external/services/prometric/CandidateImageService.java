/*
 * Accepts a candidate photo for an appointment, checks it and stores it through the registration
 * access layer. The three web methods differ only in which appointment id and registration system
 * id they hand to internalSubmitImage, which does all the work and returns 0 on success, 1 for an
 * unknown appointment or registration system, and 2 for bad image data. The registration system
 * code is looked up one of two ways, chosen by the caller-type system property, so that property
 * must be set before any submission. Failures while saving are rethrown instead of being turned
 * into a status code.
 */
package org.synorel.ibt.external.services.prometric;

import java.util.regex.Pattern;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegSystemData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * External Web services for accepting candidate images
 * Service is meant to be accessed by PMR.
 * 
 * Returns integer:
 *    0 : Success
 *    1 : Failure - Invalid appointmentId
 *    2 : Failure - Invalid image data
 */

@WebService
public class CandidateImageService {
	private static final 	Logger LOG = LoggerFactory.getLogger(CandidateImageService.class);
    /**
     * Upper size limit in bytes, inclusive: a 150000-byte image is accepted, while a 150001-byte
     * image or an empty array returns 2.
     */
    public static final int CANDIDATE_IMAGE_SERVICE_MAX_IMAGE_SIZE = 150000; 
    public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_SUCCESS = 0;
    public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_APPOINTMENT_ID = 1;
    public static final int CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_IMAGE_DATA = 2;    
    
	/**
	 * Name of the JVM system property read on every submission; its value must equal the string
	 * form of the IBT_SERVER or CACHEPROXY caller type, otherwise internalSubmitImage throws a
	 * RuntimeException.
	 */
	public static final String PROGRAM_DATA_CALLER_TYPE = "program-data-caller-type";

    @WebMethod
	public int submitImageNoRegSys( @WebParam(name = "appointmentId") String appointmentId,
			@WebParam(name = "imageData") Object imageData) throws Exception {
		
		LOG.debug("CandidateImageService : 2 param version called with [{}]", appointmentId);

		// The registration system id is derived from the appointment id alone, and is then passed
		// on as if the caller had supplied it.
		String regSysId = new RegistrationSubsystem().determineRegistrationSystemId(appointmentId);
		LOG.debug("CandidateImageService : Determined regSysId to be [{}]", regSysId);
		return internalSubmitImage(appointmentId, regSysId, imageData, null);
	}


    // The image is looked up and recorded under the master appointment id.
    @WebMethod
	public int submitImageWithMasterID( @WebParam(name = "appointmentId") String appointmentId, 
			@WebParam(name = "regSysId") String regSysId,
			@WebParam(name = "masterApptId") String masterApptId, 
			@WebParam(name = "imageData") Object imageData) throws Exception{
		LOG.info("CandidateImageService : 4 param version called with [{},{},{}]", new Object[]{appointmentId, regSysId, masterApptId});
		// The appointmentId argument is only logged; masterApptId is the id that is validated and
		// that the photo is saved under.
		return internalSubmitImage(masterApptId, regSysId, imageData, null);
	}

    @WebMethod
    public int submitImage(@WebParam(name = "appointmentId") String appointmentId, 
    		@WebParam(name = "passedRegSysId") String passedRegSysId,
    		@WebParam(name = "imageData") Object imageData) throws Exception {
        return internalSubmitImage(appointmentId, passedRegSysId, imageData, null);
    }
    
    /**
     * Allows a caller to save the image directly using information obtained from a prior registration
     * lookup for this apptId and registration system.
     */
    int internalSubmitImage(String appointmentId, String passedRegSysId, Object imageData, RegData regData) throws Exception {
    		
    	LOG.debug("CandidateImageService : 3 param version called with [{}, {}]", appointmentId, passedRegSysId);
        // A null or blank id throws instead of returning code 1, so callers get an exception for
        // this case.
        if(appointmentId == null || appointmentId.trim().equals("")){
            LOG.error("CandidateImageService.submitImage, invalid appointmentId!");
            throw new Exception("invalid appointmentId! ");
        }
        // The passed id and the appointment id are combined into the key for the caller-specific
        // lookup below.
        String regSysId = RegistrationSubsystem.determineRegistrationSystemId(appointmentId, passedRegSysId);

        String type = System.getProperty(PROGRAM_DATA_CALLER_TYPE);
        if (type == null || type.length() <=0) {
            throw new RuntimeException("Program data cannot be accessed when caller type is not known");
        } else {
            String regSysCode;
            // On the server side the key is resolved through RegSystemData; a missing entry leaves
            // regSysCode null.
            if (type.equals(GlobalServerDataSingleton.CallerType.IBT_SERVER.toString())) {
                LOG.info("Registration System lookup occurring on IBT Server Side : Key : '{}'", regSysId);
                RegSystemData rsc = RegSystemData.lookup(regSysId);
                regSysCode = (rsc == null) ? null : rsc.getRegistrationSystemId();
                LOG.info("Registration System lookup occurring on IBT Server Side : Value : '{}'", regSysCode);
            } else if (type.equals(GlobalServerDataSingleton.CallerType.CACHEPROXY.toString())) {
            	LOG.info("Registration System lookup occurring on CacheProxy Side : Key : '{}'", regSysId);
                // On the cache proxy side the key is resolved through a map, whose value is cast
                // to String.
                regSysCode = (String) CacheProxyUtil.getRegSysCodeMapAll().get(regSysId);
                LOG.info("Registration System lookup occurring on CacheProxy Side : Key : '{}'", regSysCode);
            } else {
                throw new RuntimeException("Program data cannot be accessed when caller type is not CP or IBT Server");
            }
        	// An unresolved key is reported as an invalid appointment, code 1, before any
        	// registration data is fetched.
        	if(regSysCode == null){
        		LOG.debug("CandidateImageService : Unknown regSysId [{}]", regSysId);
        		return CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_APPOINTMENT_ID;
        	}
        	// A translation is only logged; the translated code replaces regSysId for the
        	// verification lookup.
        	if(!regSysCode.equals(passedRegSysId)){
        		LOG.info("CandidateImageService : regSysId was translated from [{}] to [{}]",
        				passedRegSysId, regSysCode);
        	}
        	regSysId = regSysCode;
        	LOG.info("CandidateImageService : submitImage for [{},{}]",appointmentId, regSysId);
        	byte[] imageBytes = null;

        
        	boolean errorEncountered = false;
	        int returnValue = CANDIDATE_IMAGE_SERVICE_RESPONSE_SUCCESS;

        	// When the caller supplies regData, as the quick launch path does, no registration
        	// fetch and no 16-digit format check take place; only equality of the appointment ids
        	// is checked.
        	if(regData != null){
	        	//the caller already obtained a valid regData for this appointmentId/regSysId
	        	//make sure that the appointmentId being submited matches the saved one.
	            if (!appointmentId.equals(regData.getAppointmentId())) {
	            	LOG.debug("CandidateImageService : Mismatched appointmentId's : called with [{}], launchdata has [{}]", 
	            			appointmentId, regData.getAppointmentId());
	                returnValue = CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_APPOINTMENT_ID;
	                errorEncountered = true;
	            }	        	
        	}else{
	            // A null result covers both a malformed id and a failed lookup, and each gives
	            // code 1.
	            regData = verifyAppointmentId(appointmentId, regSysId);
	        	
	            if(regData == null){
	                returnValue = CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_APPOINTMENT_ID;
	                errorEncountered = true;
	                LOG.debug("CandidateImageService : Invalid appointmentId [{},{}]",appointmentId, regSysId);
	            }
        	}
            
            if(!errorEncountered){
	            // A missing image is not an error: imageBytes stays null, a null photo is saved
	            // and 0 is returned.
	            if(imageData == null){
	            	LOG.debug("CandidateImageService : Missing image data ...");
	            	LOG.debug("CandidateImageService : (but this is valid for Prometric to do)");
	            }else{
		            try {
		                // Any object that is not a byte array fails this cast with a
		                // ClassCastException, which is caught here and turned into code 2.
		                imageBytes = (byte[]) imageData;
		            } catch (Throwable th) {
		                returnValue = CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_IMAGE_DATA;
		                errorEncountered = true;
		    			LOG.error("CandidateImageService : Invalid image data for appointmentId [{}];" +
		    					"error: [{}]", 
		    					appointmentId, th.getMessage());
		            }	            	
	            }
	            
	            if(imageBytes != null){
	        		if(imageBytes.length == 0 || imageBytes.length > CANDIDATE_IMAGE_SERVICE_MAX_IMAGE_SIZE){
	                    returnValue = CANDIDATE_IMAGE_SERVICE_RESPONSE_INVALID_IMAGE_DATA;
	                    errorEncountered = true;
	        			LOG.debug("CandidateImageService : Invalid image data. " +
	        					"Image is either length 0 or larger  than "
	        					+ CANDIDATE_IMAGE_SERVICE_MAX_IMAGE_SIZE);
	            		
	            	}
            	}
            } 
            // Only one outcome reaches the save: the appointment checked out and the image was
            // either absent or of valid size.
            if(!errorEncountered){
            	try {
                    if(imageBytes != null){
                    	LOG.debug("CandidateImageService : Saving [{}] bytes of image data for [{}]", 
                    			imageBytes.length, appointmentId);            		
                    }else{
                    	LOG.debug("CandidateImageService : Saving null image data for [{}]", 
                    			appointmentId);            		
                    }
                    // The photo is stored under the registration system id held in regData, not
                    // the translated regSysId, so on the supplied-regData path the caller's value
                    // is the one used.
                    ServerUtility.getResult1AccessRegistration().savePhoto(appointmentId, 
                                                                           regData.getRegistrationSystemId(), 
                                                                           imageBytes);
                    LOG.debug("CandidateImageService : Done writing image for [{}]",appointmentId );
            	} catch (Exception e) {
            		LOG.error("CandidateImageService : Error : '{}'  while accepting image for [{}]", 
            				e.getMessage(), appointmentId);
            		// Persistence failures are passed on to the caller instead of being mapped to
            		// a status code.
            		throw e;
            	} 
            }
        
	        
	        return returnValue;
    	}
    }
    
    /**
     * Fetches the registration data for a well-formed appointment id.
     * Returns null if the id is malformed or the lookup fails.
     */
    private RegData verifyAppointmentId(String appointmentId, String regSysId){
        RegistrationSubsystem registrationSubsystem;
        RegData regData = null;
        
        // Only ids of exactly 16 digits go on to the lookup; for example "1234567890123456"
        // passes, while an id with letters or 15 digits returns null at once.
        if (appointmentId == null || "".equals(appointmentId) || !checkRegEx(appointmentId, "^\\d{16}$")) {
            return null;
        } else {
            try{
                registrationSubsystem = new RegistrationSubsystem();
                LOG.error("CandidateImageService : Fetching data from Registration Subsystem for [{},{}]", 
                		appointmentId, regSysId);
                // The fetched data may itself be null, which the caller also treats as an invalid
                // appointment.
                regData = registrationSubsystem.getRegistrationData(appointmentId, regSysId);
                LOG.debug("CandidateImageService : Successfully fetched data for [{},{}]",
                		appointmentId, regSysId);
            }catch(Exception e){
                // Any lookup exception is logged and turned into null, so the caller answers with
                // code 1 instead of failing.
                LOG.error("CandidateImageService : Error while verifying appointmentId : " 
                        + e.getMessage());
                return null;
            }
        }
        return regData;
    }
    

    /**
     * Comparing a string expression to a regex
     */
    private boolean checkRegEx(String value, String regEx) {
        boolean result = false;
        try {
            // Pattern.matches needs the whole value to match; a null value or a bad pattern raises
            // an exception, which is caught so the method returns false.
            result = Pattern.matches(regEx, value);
        } catch (Exception exception) {
            result = false;
        }
        return result;
    }
    
}
