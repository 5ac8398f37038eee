/*
 * Serializable remote request keyed by a program code set at construction. Its remote URL starts
 * null and is filled in later through setRemoteURL, which is its only mutable state.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetScreenData extends RequestBase implements RemoteRequestIF {
    private static final long serialVersionUID = 6494226593473912576L;
    private String programCode;
    private URLData remoteURL;

    public GetScreenData(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramCode() {
        return programCode;
    }

    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData remoteURL) {
        this.remoteURL = remoteURL;
    }
}
