/*
 * Stores a candidate's biometric data through the result registration service from ServerUtility.
 * The data is keyed by the appointment number and registration system id in the request, and
 * success is answered with an empty PostCandidateBiometricDataResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.PostCandidateBiometricData;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.PostCandidateBiometricDataResponse;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostCandidateBiometricDataCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PostCandidateBiometricDataCFHandler.class);
    
    private PostCandidateBiometricData inst = null;
        
    public PostCandidateBiometricDataCFHandler(PostCandidateBiometricData inst) {
        this.inst = inst;
    }

    @Override
    public Object processRequest() throws Exception {
        // The registration service is fetched before the try, so an exception there propagates to
        // the caller.
        Result1AccessRegistrationIF reg = ServerUtility.getResult1AccessRegistration();        
        try {
            LOGGER.info("PostCandidateBiometricDataCFHandler: saving biometric data for candidate [" + inst.getApptNum() 
                    + "," + inst.getRegSysId() + "]");
            reg.saveBiometricData(inst.getApptNum(), inst.getRegSysId(), inst.getBiometricData());                    
            return new PostCandidateBiometricDataResponse();                
        } catch (Exception e) {
            LOGGER.error("gr", e);
            return null;
        }
    }
}
