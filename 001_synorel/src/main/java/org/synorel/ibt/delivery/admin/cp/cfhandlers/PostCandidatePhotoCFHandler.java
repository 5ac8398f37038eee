/*
 * Stores a candidate photo through the result registration service from ServerUtility. The photo
 * is keyed by the appointment number and registration system id in the request, and success is
 * answered with an empty PostCandidatePhotoResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.PostCandidatePhoto;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.PostCandidatePhotoResponse;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostCandidatePhotoCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PostCandidatePhotoCFHandler.class);
    
    private PostCandidatePhoto inst = null;
        
    public PostCandidatePhotoCFHandler(PostCandidatePhoto inst) {
        this.inst = inst;
    }

    @Override
    public Object processRequest() throws Exception {
        // The registration service is fetched outside the try, so a failure there is thrown to the
        // caller rather than turned into null.
        Result1AccessRegistrationIF reg = ServerUtility.getResult1AccessRegistration();        
        try {
            LOGGER.info("PostCandidatePhotoCFHandler: saving photo for candidate [" + inst.getApptNum() 
                    + "," + inst.getRegSysId() + "]");
            reg.savePhoto(inst.getApptNum(), inst.getRegSysId(), inst.getPhoto());                    
            return new PostCandidatePhotoResponse();                
        } catch (Exception e) {
            LOGGER.error("PostCandidatePhotoCFHandler", e);
            return null;        
        }
    }

}
