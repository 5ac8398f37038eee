package org.synorel.ibt.external.services.iserstnevent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the ISER STN event outcome service.
 */
public interface STNEventOutcome extends Remote {

	STNEventOutcomeResponse sendSTNEventOutcome(STNEventOutcomeRequest request) throws RemoteException;
}
