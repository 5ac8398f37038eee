/*
 * Request holder that adds a fragment size and a first-request flag to the session id and request,
 * all fixed at construction with no setters.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;

public class CFStatelessRequestHolder extends CFObject implements CFRequestHolder {
    private String sessionId;
    private Serializable request;
    private int fragmentSize;
    private boolean firstRequest;

    public CFStatelessRequestHolder(String sessionId, Serializable request, int fragmentSize,
            boolean firstRequest) {
        super();
        this.sessionId = sessionId;
        this.fragmentSize = fragmentSize;
        this.request = request;
        this.firstRequest = firstRequest;
    }

    public int getFragmentSize() {
        return fragmentSize;
    }

    @Override
    public Serializable getRequest() {
        return request;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public boolean isFirstRequest() {
        return this.firstRequest;
    }

    @Override
    public String toString() {
        // Prints only the session id and request, leaving out the fragment size and the
        // first-request flag; the request must be non-null.
        return getSessionId() + ":" + request.toString();
    }
}
