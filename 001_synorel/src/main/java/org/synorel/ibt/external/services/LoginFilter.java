/*
 * Axis handler that ends a request with an AxisFault unless its message context carries the fixed
 * user name and password compared below.
 */
package org.synorel.ibt.external.services;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFilter extends BasicHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LoginFilter.class);
    public void invoke(MessageContext msgContext) throws AxisFault {


        try
        {

          LOG.error("username is :  " + msgContext.getUsername());

            if ((!msgContext.getUsername().equals("ibt")) || (!msgContext.getPassword().equals("<PASSWORD>")))
                throw new AxisFault("Authentication failed");
        }
        catch (Throwable t)
        {
            // Any failure, including a null user name or password making the comparison throw, is
            // rethrown as one AxisFault keeping the cause.
            throw new AxisFault("Authentication Error : " + t.getMessage(), t);
        }
    }
}
