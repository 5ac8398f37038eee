package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;

/**
 * Request that carries one ServerExceptionData to be posted. The object is held by reference.
 */
public class PostExceptionData extends RequestBase {

    private ServerExceptionData expData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -4908953883606521821L;

    /**
     * Creates a new PostExceptionData instance.
     * 
     * @param expData - a ServerExceptionData object
     */
    public PostExceptionData(ServerExceptionData expData) {
        this.expData = expData;
    }

    /**
     * Returns the ServerExceptionData object.
     * 
     * @return ServerExceptionData
     */
    public ServerExceptionData getServerExceptionData() {
        return expData;
    }
}
