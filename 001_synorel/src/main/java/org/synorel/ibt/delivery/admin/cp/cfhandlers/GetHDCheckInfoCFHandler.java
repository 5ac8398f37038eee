/*
 * Returns the CacheProxyMode5 singleton's hardware check results, a map from each Program to its
 * SystemCheck, directly as the handler's result without wrapping them in a response instruction.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetHDCheckInfo;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class GetHDCheckInfoCFHandler extends AbstractAdminCFHandler {
	
	private GetHDCheckInfo inst;

    public GetHDCheckInfoCFHandler(GetHDCheckInfo inst) {
        this.inst = inst;
    }

    @Override
    public HashMap<Program, SystemCheck> processRequest() throws Exception {
        // No field of the stored instruction is passed to the proxy for this lookup.
        return CacheProxyMode5.getInstance().getHardwareCheckInfo();
    }

}
