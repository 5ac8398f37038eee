package org.synorel.ibt.external.clients.cpr;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the CRDS CPR (center problem report) load service.
 */
public interface ICPRLoad extends Remote {

	String loadCPRData(Document document) throws RemoteException;
}
