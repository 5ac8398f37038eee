package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.VerifyOneTimePasswordSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.VerifyOneTimePasswordSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.OAAMCache;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process VerifyOneTimePasswordSynchronous messages.
 */
public class VerifyOneTimePasswordSynchronousCFHandler extends AbstractAdminCFHandler {
    
    /** Logger object. */
    private static final Logger LOGGER = 
        LoggerFactory.getLogger(VerifyOneTimePasswordSynchronousCFHandler.class);
    
    /** The instruction to be processed. */
    private VerifyOneTimePasswordSynchronous inst;
    
    /**
     * Class constructor.
     * @param inst  The instruction to be processed
     */
    public VerifyOneTimePasswordSynchronousCFHandler(VerifyOneTimePasswordSynchronous inst) {
        this.inst = inst;
    }

    /**
     * Processes the instruction and returns a VerifyOneTimePasswordSynchronousResponse
     * as a result.  The result is obtained through the Cache Proxy's state communication.
     * @return the verification result
     */
    @Override
    public VerifyOneTimePasswordSynchronousResponse processRequest() throws Exception {
        LOGGER.info("VerifyOneTimePasswordSynchronousCFHandler:Authenticating " + inst.getUserId());

        // The connection state is checked once, up front. The same instance is then used for the
        // sitecode and for state communication.
        CacheProxy cp = CacheProxy.getInstance();
        AuthResponse response;
        
        VerifyOneTimePasswordSynchronousResponse userResponse = new VerifyOneTimePasswordSynchronousResponse();
        
        // If the Cache Proxy is not connected, fail this authentication request.
        if (!cp.isConnected()) {
            // When disconnected, the request fails locally with CP_DISCONNECTED, a zero and empty
            // strings. No verification is attempted and nothing is cached.
            response = new AuthResponse(AuthResponse.CP_DISCONNECTED, 0, "", "");
            userResponse.setAuthResponse(response);
            return userResponse;          
        } else {
            // The Cache Proxy is connected.
            // Send the verification request, and return the response.
            response = cp.getStateCommunication().verifyOneTimePasswordForUser(
                    cp.getSitecode(), CacheProxyConfiguration.getCacheProxyID(), inst.getUserId(), 
                    inst.getPassword(), inst.getOTPPassword(), inst.getOTPRequest());
            userResponse.setAuthResponse(response);
            //If the Response is successful then update the OAAM Credentials Cache.
            if(userResponse.getAuthResponse().isSuccessIncludeFallBack()){
                // The cache stores an AuthenticateUserSynchronousResponse, so the same
                // AuthResponse is wrapped again in that type.
                AuthenticateUserSynchronousResponse authResponse = new AuthenticateUserSynchronousResponse();
                authResponse.setAuthResponse(response);
                OAAMCache.getInstance().addAuthCredential(inst.getUserId(), inst.getPassword(), 
                        inst.getOTPRequest().getOaamParams().getFunctionCode(), 
                        inst.getOTPRequest().getOaamParams().getDigitalSignature(), 
                        inst.getAdminKey(), authResponse);
            }
            return userResponse;
        }
    }
  

}
