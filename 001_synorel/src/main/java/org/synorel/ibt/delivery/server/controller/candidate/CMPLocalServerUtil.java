package org.synorel.ibt.delivery.server.controller.candidate;

/**
 * Local server variant of CMPUtil that turns down every log upload request.
 */
public class CMPLocalServerUtil implements CMPUtil {

    /**
     * CP log upload isn't supported here; always returns false.
     */
    @Override
    public boolean requestCPLogUpload(String cpId, long expirationTime) {

        return false;
    }

}
