package org.synorel.ibt.external.clients.prometric;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the Prometric admin message service.
 */
public interface AdminMessageSoap extends Remote {

	MessageResponse sendMessageList(String messageType, String clientCode, String siteCode, String labCode, String sourceType, String sourceId, ArrayOfString messages, ArrayOfString additionalInfo) throws RemoteException;
}
