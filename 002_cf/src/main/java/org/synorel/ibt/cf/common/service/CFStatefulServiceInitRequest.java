/*
 * Carries one long, sessionRequestTimeout, which is set at construction and read back by its
 * getter; toString shows it as request timeout=value.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;

public class CFStatefulServiceInitRequest extends CFObject implements Serializable {
    private long sessionRequestTimeout;

    public CFStatefulServiceInitRequest(long sessionRequestTimeout) {
        super();
        this.sessionRequestTimeout = sessionRequestTimeout;
    }

    public long getSessionRequestTimeout() {
        return sessionRequestTimeout;
    }

    @Override
    public String toString() {
        return "CFStatefulServiceInitRequest:" + "request timeout=" + sessionRequestTimeout;
    }
}
