/*
 * Answer to one CFCallbackRequest: the object id and request id it replies to, plus the method's
 * result, which may be a thrown exception passed as a value.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;

public class CFCallbackResponse extends CFObject implements Serializable {
    private long objectId;
    private long requestId;
    private Object methodResponse;

    public CFCallbackResponse(long objectId, long requestId, Object methodResponse) {
        super();
        this.objectId = objectId;
        this.requestId = requestId;
        this.methodResponse = methodResponse;
    }

    public Object getMethodResponse() {
        return methodResponse;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(Object obj) {
        // A Long is compared with the request id alone, so a response with request id 1001 equals
        // Long.valueOf(1001) whatever its object id.
        if(obj instanceof Long) {
            return requestId == ((Long) obj).longValue();
        }
        else if(obj instanceof CFCallbackResponse) {
            // Two responses match on request id only; matching against a request also checks the
            // object id.
            return requestId == ((CFCallbackResponse) obj).getRequestId();
        }
        else if(obj instanceof CFCallbackRequest) {
            return getObjectId() == ((CFCallbackRequest) obj).getObjectId()
                    && getRequestId() == ((CFCallbackRequest) obj).getRequestId();
        }
        else return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "CFCallbackResponse[object id=" + objectId + ",request id=" + requestId
                + ",response=" + methodResponse + "]";
    }
}
