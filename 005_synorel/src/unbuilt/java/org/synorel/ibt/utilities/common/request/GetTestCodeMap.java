package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Request for the test code map, to be sent to a remote server.
 */
public class GetTestCodeMap extends RequestBase implements RemoteRequestIF {

    private String instance;
    private URLData remoteURL;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 1758049587036779726L;

    /**
     * Default Constructor
     */
    public GetTestCodeMap() {}

    /**
     * Creates a new GetTestCodeMap instance
     * 
     * @param instance - instance name
     */
    public GetTestCodeMap(String instance) {
        this.instance = instance;
    }

    /**
     * Returns the instance name.
     * 
     * @return instance
     */
    public String getInstanceName() {
        return instance;
    }

    /**
     * Returns the URLData object for ApplicationServer.
     * 
     * @return URLData object
     */
    public URLData getRemoteURL() {
        return remoteURL;
    }

    /**
     * Sets the URLData object for ApplicationServer.
     * 
     * @param remoteURL
     */
    public void setRemoteURL(URLData remoteURL) {
        // The remote URL is not set by either constructor, so it must be set before the request
        // needs a target.
        this.remoteURL = remoteURL;
    }
}
