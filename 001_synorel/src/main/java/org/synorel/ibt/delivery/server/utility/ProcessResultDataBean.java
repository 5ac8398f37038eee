package org.synorel.ibt.delivery.server.utility;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Consumer of queue/ProcessResultDataQueue: hands each message to {@link ProcessResultDataImpl}.
 */
@MessageDriven(name = "ProcessResultDataBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destinationLookup", propertyValue = "java:/queue/ProcessResultDataQueue") })
public class ProcessResultDataBean extends ProcessResultDataImpl implements MessageListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void onMessage(Message message) {
        processMessage(message);
    }
}
