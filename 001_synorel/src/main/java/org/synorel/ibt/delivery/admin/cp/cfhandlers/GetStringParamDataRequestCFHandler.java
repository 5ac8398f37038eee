/*
 * Answers a string-parameter data request by checking the named parameter against a single
 * accepted value, "ias-token"; any other name is rejected with an exception.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.cp.communication.GetStringParamDataRequest;
import org.synorel.ibt.delivery.admin.cp.communication.GetStringParamDataResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetStringParamDataRequestCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetStringParamDataRequestCFHandler.class);

    private GetStringParamDataRequest request;
    public GetStringParamDataRequestCFHandler(GetStringParamDataRequest request) {
        this.request = request;
    }

    @Override
    public GetStringParamDataResponse processRequest() throws Exception {
        String param = request.getParam();
        GetStringParamDataResponse response = null;
        
        // Calling equals on the parameter means a null parameter throws NullPointerException
        // rather than reaching the rejection branch.
        if(param.equals("ias-token")) {
            return response;
        } else {
            throw new Exception("Un recognized parameter passed");
        }
    }

}
