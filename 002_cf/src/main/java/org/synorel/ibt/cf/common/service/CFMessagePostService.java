/*
 * Posts a CFMessage to a service id under a type and returns a Boolean.
 */
package org.synorel.ibt.cf.common.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;

public interface CFMessagePostService {
    public Boolean postMessage(String serviceId, String type, CFMessage message)
            throws CFAppException, IOException;
}
