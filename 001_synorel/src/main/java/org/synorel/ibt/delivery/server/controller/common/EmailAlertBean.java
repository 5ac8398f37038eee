package org.synorel.ibt.delivery.server.controller.common;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Consumer of queue/EmailAlertQueue: hands each message to {@link EmailAlertImpl}.
 */
@MessageDriven(name = "EmailAlertBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destinationLookup", propertyValue = "java:/queue/EmailAlertQueue") })
public class EmailAlertBean extends EmailAlertImpl implements MessageListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void onMessage(Message message) {
        processMessage(message);
    }
}
