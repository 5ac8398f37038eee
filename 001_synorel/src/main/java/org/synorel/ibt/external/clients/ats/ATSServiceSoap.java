package org.synorel.ibt.external.clients.ats;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the ATS appointment transaction service (ATSService).
 */
public interface ATSServiceSoap extends Remote {

	Response submitAppointmentTransaction(AppointmentTransaction appointmentTransaction) throws RemoteException;
}
