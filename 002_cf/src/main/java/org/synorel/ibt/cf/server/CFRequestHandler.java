package org.synorel.ibt.cf.server;

import java.io.Serializable;

/**
 * Each class implementing <code>CFRequestHandler</code> is a server side
 * Java class.  The class has a method to handle a client request.
 * The request is sent from a <code>CFClient</code> via
 * <code>CFConnection</code>.
 */
public interface CFRequestHandler extends Serializable {

    /** Remote IP address of the request. */
    static final String CF_REQUEST_REMOTE_ADDR = "CFReqRemoteAddr";

    /**
     * Handles a request.
     *
     * @param request the applications Java object sent by the client
     * @return  the response to be sent back to the client
     * @throws Exception the exception may occur in the handler
     */
    Object handleRequest(Object request) throws Exception;

    /**
     * Free up resources used.
     *
     * @throws Exception if something goes wrong
     */
    void close() throws Exception;
}
