package org.synorel.ibt.external.clients.eskm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the eSKM score configuration service.
 */
public interface ScoreConfigurationService extends Remote {

	String setScoreConfig(String request) throws RemoteException;
}
