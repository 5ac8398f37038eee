/*
 * Serializable record of one callback call: the target object id, a request id, the method name
 * and its arguments, filled through setters by CFCallbackProxy.makeRequest. equals lets a request
 * be matched against a CFCallbackResponse carrying the same two ids.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.util.str.StringHelper;

public class CFCallbackRequest extends CFObject implements Serializable {
    /**
     * Both values sit just above Long.MIN_VALUE, well below the ids CFCallbackProxy issues, which
     * start from the current time in milliseconds and count up.
     */
    public static final long REQUEST_CALLBACK_SERVER_END_ID = Long.MIN_VALUE + 2;
    public static final long REQUEST_CALLBACK_CLIENT_END_ID = Long.MIN_VALUE + 1;

    private long objectId;
    private long requestId;
    private String callbackObjectType;
    private String method;
    private Object[] arguments;

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public String getCallbackObjectType() {
        return callbackObjectType;
    }

    public void setCallbackObjectType(String callbackObjectType) {
        this.callbackObjectType = callbackObjectType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // Formats as CFCallbackRequest:[objectId.requestId] followed by the type, method and
        // argument text.
        return "CFCallbackRequest:[" + getObjectId() + "." + getRequestId() + "]"
                + getCallbackObjectType() + "." + getMethod() + "("
                + StringHelper.toString(getArguments() + ")");
    }

    @Override
    public boolean equals(Object obj) {
        // A request equals a response when both object id and request id match, so request 7.1001
        // equals response 7.1001 but not 7.1002. Comparing two requests, or any other type, is
        // left to CFObject.
        if(obj instanceof CFCallbackResponse) {
            return getObjectId() == ((CFCallbackResponse) obj).getObjectId()
                    && getRequestId() == ((CFCallbackResponse) obj).getRequestId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
