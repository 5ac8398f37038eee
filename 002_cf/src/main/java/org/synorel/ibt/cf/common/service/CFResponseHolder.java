/*
 * Serializable pair of a session id and a response object; both are fixed at construction and have
 * no setters.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

public class CFResponseHolder implements Serializable {
    private Object response;
    private String sessionId;

    public CFResponseHolder(String sessionId, Object response) {
        this.response = response;
        this.sessionId = sessionId;
    }

    public Object getResponse() {
        return response;
    }

    public String getSessionId() {
        return sessionId;
    }
}
