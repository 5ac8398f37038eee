/*
 * Handles a candidate voice post by logging the appointment number and registration system id and
 * answering with an empty PostCandidateVoiceResponse. Nothing else in the request is read.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.PostCandidateVoice;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.PostCandidateVoiceResponse;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostCandidateVoiceCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostCandidateVoiceCFHandler.class);
    
    private PostCandidateVoice inst = null;
        
    public PostCandidateVoiceCFHandler(PostCandidateVoice inst) {
        this.inst = inst;
    }

    @Override
    public Object processRequest() throws Exception {
        // The registration service is fetched but its result is not kept. Because this call sits
        // outside the try, any exception it throws reaches the caller.
        ServerUtility.getResult1AccessRegistration();        
        try {
            LOGGER.info("PostCandidateVoiceCFHandler: saving voice for candidate [" + inst.getApptNum() 
                    + "," + inst.getRegSysId() + "]");
            return new PostCandidateVoiceResponse();                
        } catch (Exception e) {
            LOGGER.error("PostCandidateVoiceCFHandler", e);
            return null;
        }
    }
}
