package org.synorel.ibt.external.clients.ibt;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the IBT test token service.
 */
public interface TestTokenService extends Remote {

	String getToken(String etsAppointmentId, String regSysId) throws RemoteException;

	String getTokenNoRegSys(String etsAppointmentId) throws RemoteException;
}
