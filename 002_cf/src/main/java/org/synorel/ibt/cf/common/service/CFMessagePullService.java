/*
 * Pull side of messaging: setup returns a String for a service id and type, and pullMessage and
 * close each take a String as sessionId.
 */
package org.synorel.ibt.cf.common.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;

public interface CFMessagePullService {
    public String setup(String serviceId, String type) throws CFAppException, IOException;
    public CFMessage pullMessage(String serviceId, String type, String sessionId)
            throws CFAppException, IOException;
    public Boolean close(String serviceId, String type, String sessionId)
            throws CFAppException, IOException;
}
