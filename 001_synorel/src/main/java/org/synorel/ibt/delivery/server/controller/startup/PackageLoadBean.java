package org.synorel.ibt.delivery.server.controller.startup;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Consumer of queue/PackageLoadQueue: hands each message to {@link PackageLoadImpl}.
 */
// no container transaction: the work reads both databases (package and results) on connections of its own
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@MessageDriven(name = "PackageLoadBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destinationLookup", propertyValue = "java:/queue/PackageLoadQueue") })
public class PackageLoadBean extends PackageLoadImpl implements MessageListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void onMessage(Message message) {
        processMessage(message);
    }
}
