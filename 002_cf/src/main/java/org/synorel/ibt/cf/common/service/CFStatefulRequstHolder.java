/*
 * Request holder for a session that also carries a caller-given sequence number and a random
 * request id, all fixed at construction.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;
import java.util.Random;

import org.synorel.ibt.cf.common.CFObject;

public class CFStatefulRequstHolder extends CFObject implements CFRequestHolder {
    private String sessionId;
    private Serializable request;
    private int seqNo;
    private long requestId;
    /**
     * One generator shared by every instance; each constructor call draws its next long as the
     * request id, independent of the session and the sequence number.
     */
    private static Random random = new Random();

    public CFStatefulRequstHolder(String sessionId, Serializable request, int seqNo) {
        super();
        this.sessionId = sessionId;
        this.request = request;
        this.seqNo = seqNo;
        this.requestId = random.nextLong();
    }

    @Override
    public Serializable getRequest() {
        return request;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public int getSequenceNumber() {
        return this.seqNo;
    }

    @Override
    public String toString() {
        // Renders as session:requestId:seqNo:request and calls request.toString, so the request
        // must be non-null here.
        return getSessionId() + ":" + getRequestId() + ":" + getSequenceNumber() + ":"
                + request.toString();
    }

    public long getRequestId() {
        return requestId;
    }
}
