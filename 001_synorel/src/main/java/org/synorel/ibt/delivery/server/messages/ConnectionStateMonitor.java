/*
 * Logs ActiveMQ transport events. On a transport exception it waits five seconds, then asks the
 * messaging service whether the broker is down: if so it starts a session validation thread,
 * otherwise it sends an MQ alert message.
 */
package org.synorel.ibt.delivery.server.messages;

import java.io.IOException;

import org.apache.activemq.transport.TransportListener;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport state monitor used by ActiveMQ
 */
public class ConnectionStateMonitor implements TransportListener {

	private final static Logger LOG = LoggerFactory.getLogger(ConnectionStateMonitor.class);

	public void onCommand(Object command) {
		LOG.info("Command detected: '" + command + "'");
	}

	public void onException(IOException exception) {
		LOG.error("Exception detected: '" + exception + "'");
		
		try {
			// Sleeps on the thread that delivered the exception, holding that thread for five
			// seconds.
			Thread.sleep(5000);
			
			IbtMessagingService service = IbtMessagingService.getInstance();
			if(service.isBrokerDown()) {
				service.createSessionValidationThread();
			} else {
				IbtWSHelpers.sendMQAlertMessage("ActiveMQ Error:\n", exception.getMessage());
			}
		} catch (Throwable t) {
			// Any failure in the wait, the service lookup or the alert is only logged, so nothing
			// is rethrown to the transport.
			LOG.error("Error in Connection State Monitor.  Error = ", t);
		}
	}

	public void transportInterupted() {
		LOG.error("Transport interruption detected.");
	}

	public void transportResumed() {
		LOG.info("Transport resumption detected.");
	}
}
