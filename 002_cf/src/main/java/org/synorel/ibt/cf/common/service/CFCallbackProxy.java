package org.synorel.ibt.cf.common.service;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFObject;

public abstract class CFCallbackProxy extends CFObject implements Serializable {
    /**
     * Seeded with the clock and shared by every proxy instance, so if the class loads at 1,000 ms
     * the first id issued is 1,001.
     */
    private static final AtomicLong REQUEST_SEQUENCE = new AtomicLong(System.currentTimeMillis());
    private long objectId;
    private String callbackObjectType;
    private CFCallbackHandler handler;

    public CFCallbackProxy(long objectId) {
        super();
        this.objectId = objectId;
    }

    public String getCallbackObjectType() {
        return callbackObjectType;
    }

    protected void setCallbackObjectType(String callbackObjectType) {
        this.callbackObjectType = callbackObjectType;
    }

    public void setHandler(CFCallbackHandler handler) {
        this.handler = handler;
    }

    public long getObjectId() {
        return objectId;
    }

    protected Object makeRequest(String method, Object[] arguments) throws IOException,
            CFAppException {
        CFCallbackRequest req = new CFCallbackRequest();
        req.setObjectId(objectId);
        req.setRequestId(nextRequestId());
        req.setMethod(method);
        req.setArguments(arguments);

        CFCallbackResponse resp = handler.makeCallbackRequest(req);
        Object obj = resp.getMethodResponse();
        // Exceptions travel back as the response value; only these two types are rethrown, and any
        // other object, including another Throwable, is returned as the result.
        if(obj instanceof IOException) {
            throw (IOException) obj;
        }
        if(obj instanceof CFAppException) {
            throw (CFAppException) obj;
        }
        return obj;
    }

    private long nextRequestId() {
        // Ids come from a shared sequence, so each call gets a distinct id.
        return REQUEST_SEQUENCE.incrementAndGet();
    }
}
