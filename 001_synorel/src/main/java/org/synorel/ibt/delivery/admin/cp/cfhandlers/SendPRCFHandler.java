/*
 * Forwards the PR object carried by the request to the local server message queue singleton and
 * returns null, so the caller gets no response object.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.SendPR;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;

public class SendPRCFHandler extends AbstractAdminCFHandler {
    
    private SendPR inst = null;
  
    public SendPRCFHandler(SendPR inst) {
        this.inst = inst;
    }
    
    @Override
    public Object processRequest() throws Exception {
        LSMessageQueue.getInstance().postMessage(inst.getPR());  
        return null;
    }
    
}
