package org.synorel.ibt.delivery.server.controller.startup;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Consumer of queue/StartupProcessQueue: hands each message to {@link StartupProcessImpl}.
 */
// no container transaction: the work reads both databases (package and results) on connections of its own
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@MessageDriven(name = "StartupProcessBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destinationLookup", propertyValue = "java:/queue/StartupProcessQueue") })
public class StartupProcessBean extends StartupProcessImpl implements MessageListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void onMessage(Message message) {
        processMessage(message);
    }
}
