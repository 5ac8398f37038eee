/*
 * Remote request with an instance name, a checksum and a remote URL; the URL is set separately
 * through setRemoteURL.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetTestCodeMap extends RequestBase implements RemoteRequestIF {
    private static final long serialVersionUID = 1758049587036779726L;
    private String instance;
    private URLData remoteURL;
    private long checksum;

    public GetTestCodeMap(String instance, long checksum) {
        this.instance = instance;
        this.checksum = checksum;
    }

    /**
     * Leaves instance null and checksum at zero; the one-argument constructor below likewise
     * leaves checksum at zero.
     */
    public GetTestCodeMap() {}

    public GetTestCodeMap(String instance) {
        this.instance = instance;
    }

    /**
     * Returns the instance field, even though the getter has a different name.
     */
    public String getInstanceName() {
        return instance;
    }

    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData remoteURL) {
        this.remoteURL = remoteURL;
    }

    public long getChecksum() {
        return checksum;
    }
}
