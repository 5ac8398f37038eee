/*
 * Cache proxy communication central whose status channel does nothing; everything else is
 * inherited unchanged from CPCommunicationCentral.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;

public class CPCommunicationCentralMode5 extends CPCommunicationCentral {

    @Override
    protected CPStatusCommunication getCPStatusCommunication() {
        // Anonymous no-op channel: status sends, admin alerts and shutdown return at once and
        // never throw ShutdownCommandReceived.
        return new CPStatusCommunication() {

            @Override
            public void sendStatusDirect(CacheProxyStatus status)
                    throws ShutdownCommandReceived {

            }

            @Override
            public void shutdown() {

            }

            @Override
            public void postAdminAlert(AdminAlert alert)
                    throws ShutdownCommandReceived {
            }
        };
    }

}
