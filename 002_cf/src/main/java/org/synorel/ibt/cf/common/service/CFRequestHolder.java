/*
 * Serializable wrapper that pairs a request object with its session id.
 */
package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

public interface CFRequestHolder extends Serializable {
    public Serializable getRequest();
    public String getSessionId();
}
