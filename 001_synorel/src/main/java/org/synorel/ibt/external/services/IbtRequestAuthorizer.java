package org.synorel.ibt.external.services;

import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a server-side handler.
 * It executes before the service application, logs the request properties and
 * lets the request pass only with the configured external services user name
 * and password.
 * Any error raised while handling the request is rethrown as an AxisFault,
 * which ends the request processing.
 */
public class IbtRequestAuthorizer extends BasicHandler {
    private static final Logger LOG = LoggerFactory.getLogger(IbtRequestAuthorizer.class);
    private static boolean enabled = true;

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    /**
     * @param newEnabled the enabled flag to set
     */
    public synchronized static void setEnabled(boolean newEnabled) {
        IbtRequestAuthorizer.enabled = newEnabled;
    }

    @Override
    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            if (isEnabled()) {
                String suppliedUsername = msgContext.getUsername();
                LOG.debug("IbtRequestAuthorizer: Username {}", suppliedUsername);
                LOG.info("IbtRequestAuthorizer : START : ");
                Iterator it = msgContext.getPropertyNames();

                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object val = msgContext.getProperty(key);
                    LOG.info("IbtRequestAuthorizer : Key [{}], Value [{}]", key, val);
                }

                LOG.info("IbtRequestAuthorizer : END   : ");

                String realUsername = ServerProperties.getExternalServicesSecurityUsername();
                LOG.debug("IbtRequestAuthorizer : UserName:" + realUsername);
                String realPassword = ServerProperties.getExternalServicesSecurityPassword();
                if (realUsername == null || !realUsername.equals(suppliedUsername)
                        || realPassword == null || !realPassword.equals(msgContext.getPassword())) {
                    throw new AxisFault("IbtRequestAuthorizer: Not authorized : " + suppliedUsername);
                }
            }
        } catch (Throwable t) {
            throw new AxisFault("IbtRequestAuthorizer: Error : " + t.getMessage(), t);
        }
    }
}
