/*
 * Remote request holding a program code fixed in the constructor and a remote URL. The URL is null
 * until setRemoteURL assigns it, and after that getRemoteURL returns that value.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetScreenParam extends RequestBase implements RemoteRequestIF {
    private static final long serialVersionUID = 9035410338005142065L;
    private String programCode;
    private URLData remoteURL;

    public GetScreenParam(String programCode) {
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
