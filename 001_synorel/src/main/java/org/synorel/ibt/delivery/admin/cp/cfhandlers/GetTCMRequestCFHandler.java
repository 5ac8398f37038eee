/*
 * Verifies a TCM sample: the request inside the instruction is passed to the biometric service
 * exposed by the CacheProxy singleton, and the returned TCMVerifyResponse is wrapped in a
 * GetTCMVerifyResponse. A missing instruction or inner request is answered with an empty wrapper
 * instead of an exception. The request and the result are each logged as JSON through the local
 * convertToJSON, which serializes fields rather than getters.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetTCMRequest;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetTCMVerifyResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.localserver.common.LSBiometricService;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTCMRequestCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(GetTCMRequestCFHandler.class);
    
    private GetTCMRequest inst;
    
    public GetTCMRequestCFHandler(GetTCMRequest inst) {
        this.inst = inst;
    }

    @Override
    public Object processRequest() throws Exception {
        
        // Both checks come first because the JSON logging and the service call below dereference
        // the instruction and its request.
        if (inst == null || inst.getTCMVerifyRequest() == null) {
            LOGGER.error("TCM : GetTCMRequestCFHandler: Instruction or Request is null");
            return new GetTCMVerifyResponse(null);
        }
        
        // Logging is wrapped in catch Throwable, so a serialization problem of any kind, including
        // an Error, cannot stop the verification.
        try {
            LOGGER.info("GetTCMRequest:" +  convertToJSON(inst));
         } catch (Throwable e) {
             LOGGER.error("unable to print GetTCMReuest:",e);
         }
        
        TCMverifyRequest request = inst.getTCMVerifyRequest();
                
        LSBiometricService bioService = CacheProxy.getInstance().getBiometricService();
        TCMVerifyResponse response = bioService.validateTCMSample(request);
        // A null service result skips this log line but is still wrapped and returned below.
        if (response != null) {
            LOGGER.info("TCM : GetTCMRequestCFHandler: Service returned response, response-data : {}, error : {}",response.getResponseData(),response.getError());
        }
        
        GetTCMVerifyResponse returnRes = new GetTCMVerifyResponse(response);
        try {
           LOGGER.info("TCMVerifyResponse:" +  convertToJSON(returnRes));
        } catch (Throwable e) {
            LOGGER.error("unable to print TCMVerifyResponse:",e);
        }
        return returnRes;
    }
    
    public static String convertToJSON(Object obj) {
        // Fields of any visibility are serialized while getters and is-getters are ignored, so the
        // JSON shows stored state without running getter logic.
        ObjectMapper mapper = new ObjectMapper()
        .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
        .setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE)
        .setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        String strJSONRequest = "";
        try {
            strJSONRequest = mapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ( strJSONRequest );
    }    

}
