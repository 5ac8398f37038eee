/*
 * Writes program-specific data for a program administration key into the persistable object.
 * Whatever that call returns is wrapped in a PostProgramSpecificDataResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.PostProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.PostProgramSpecificDataResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

public class PostProgramSpecificDataCFHandler extends AbstractAdminCFHandler {

   private PostProgramSpecificData inst = null;
    
    public PostProgramSpecificDataCFHandler(PostProgramSpecificData inst) {
        this.inst = inst;
    }

    
    @Override
    public PostProgramSpecificDataResponse processRequest() throws Exception {
        ProgramSpecificData resp;
        
        // The request's replace flag picks the call. True replaces the stored data through
        // setProgSpecificData; false adds to it through addProgSpecificData. Both take the same
        // key and data.
        if (inst.isReplaceData()) {
            resp = CacheProxyMode5.getInstance().getPersistableObject().  
                   setProgSpecificData(inst.getProgramAdminKey(), inst.getPsData());
        } else {
            resp = CacheProxyMode5.getInstance().getPersistableObject().
                   addProgSpecificData(inst.getProgramAdminKey(), inst.getPsData());
        }
        return new PostProgramSpecificDataResponse(resp);
    }
}
