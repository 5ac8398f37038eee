/*
 * Requests a one-time password for a user synchronously through the CacheProxy singleton's state
 * communication. The handler first checks the proxy's connection; when disconnected it answers
 * with a CP_DISCONNECTED AuthResponse and makes no remote call. Otherwise it sends the site code,
 * cache proxy id, user id, password and OTP request, and wraps the returned AuthResponse in the
 * response instruction.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetOneTimePasswordSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetOneTimePasswordSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOneTimePasswordSynchronousCFHandler extends
        AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory
            .getLogger(GetOneTimePasswordSynchronousCFHandler.class);
    
    private GetOneTimePasswordSynchronous inst;

    public GetOneTimePasswordSynchronousCFHandler(
            GetOneTimePasswordSynchronous inst) {
        this.inst = inst;
    }

    @Override
    public GetOneTimePasswordSynchronousResponse processRequest()
            throws Exception {
        LOGGER.info("VerifyOneTimePasswordSynchronousCFHandler:Authenticating "
                + inst.getUserId());
        CacheProxy cp = CacheProxy.getInstance();
        GetOneTimePasswordSynchronousResponse userResponse =
                new GetOneTimePasswordSynchronousResponse();

        // Checked before any remote call, so a disconnected proxy yields an ordinary response
        // carrying a status code instead of an exception; the zero and the two empty strings fill
        // the remaining AuthResponse fields.
        if (!cp.isConnected()) {
            AuthResponse response = new AuthResponse(AuthResponse.CP_DISCONNECTED, 0, "", "");
            userResponse.setAuthResponse(response);
            return userResponse;
        }
        // Exceptions from this call are not caught, so they reach the caller instead of becoming
        // an AuthResponse.
        AuthResponse response = cp.getStateCommunication()
                    .getOneTimePassowrd(cp.getSitecode(),
                            CacheProxyConfiguration.getCacheProxyID(),
                            inst.getUserId(),
                            inst.getPassword(),inst.getOtpRequest());
            
            userResponse.setAuthResponse(response);
            return userResponse;
    }
}
