/*
 * Validates a biometric sample by passing the BiometricRequest carried in a GetBioIdentity
 * instruction to the biometric service from the CacheProxy singleton. The resulting
 * BiometricResponse is wrapped in a GetBioIdentityResponse. The instruction and the outgoing
 * response are each serialized to JSON for logging, with failures caught so they never stop the
 * request.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetBioIdentity;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetBioIdentityResponse;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.localserver.common.LSBiometricService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Validate the sample data
 *
 */
public class GetBioIdentityCFHandler extends AbstractAdminCFHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetBioIdentityCFHandler.class);

	private GetBioIdentity inst;

	public GetBioIdentityCFHandler(GetBioIdentity inst) {
		this.inst = inst;
	}

	@Override
	public Object processRequest() throws Exception {

		// A missing instruction or request yields a response wrapping null rather than an
		// exception, so the caller gets an empty answer.
		if(inst == null || inst.getBiometricRequest() == null){
			LOGGER.error("uisp : GetBioIdentityCFHandler: Instruction or Request is null");
			return new GetBioIdentityResponse(null);

		}
		
		// Throwable is caught so that logging can never abort validation. convertToJSON already
		// swallows its own exceptions and returns an empty string.
		try{
			LOGGER.info("GetBioIdentityRequest json:" + convertToJSON(inst));
		}catch(Throwable e){
			LOGGER.error("Error in converting to json GetBioIdentityRequest:", e);
		}
		
		BiometricRequest request = inst.getBiometricRequest();
		// getRequestData() and getSample() are dereferenced without checks, so a request lacking
		// them throws before the service is called.
		LOGGER.info("uisp : GetBioIdentityCFHandler: submitting sample data for modallity : {}", request.getRequestData().getSample().getModalityType());
		LSBiometricService bioService = CacheProxy.getInstance().getBiometricService();
		BiometricResponse response = bioService.validateSample(inst.getBiometricRequest());

		// A null service response is not logged but is still wrapped and returned, giving the same
		// shape as the null-request case.
		if (response != null) {
			LOGGER.info("uisp : GetBioIdentityCFHandler: Service returned response, response-data : {}, error : {}",
					response.getResponseData(), response.getError());
		}
		GetBioIdentityResponse returnResp = new GetBioIdentityResponse(response);
		try{
			LOGGER.info("GetBioIdentityResponse json:" + convertToJSON(returnResp));
		}catch(Throwable e){
			LOGGER.error("Error in converting to json GetBioIdentityResponse:", e);
		}
		return returnResp;
	}
	
	
	/**
    *
    * utility method to get JSON String
    *
    */
   public static String convertToJSON(Object obj){

       // The mapper serializes every field whatever its visibility and ignores getter and
       // is-getter methods. The JSON therefore mirrors raw object state, and no getter code runs
       // during logging.
       ObjectMapper mapper = new ObjectMapper()
           .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
           .setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE)
           .setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
       // An empty string is returned when serialization fails, and the exception is printed to
       // standard error instead of going to the logger.
       String strJSONRequest = "";

       try {
           strJSONRequest = mapper.writeValueAsString(obj);
       } catch (Exception e) {
           e.printStackTrace();
       }

       return strJSONRequest;
   }

}
