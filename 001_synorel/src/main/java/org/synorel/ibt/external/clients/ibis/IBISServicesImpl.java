package org.synorel.ibt.external.clients.ibis;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The port of the IBIS services (admin data, ACD, delivery templates, event alerts).
 */
public interface IBISServicesImpl extends Remote {

	String getAdminData(String programCode, String testCode, String adminCode) throws RemoteException;

	byte[] getAugDataCompress(String programCode, String testCode, String adminCode) throws RemoteException;

	byte[] getACDDataCompress(String programCode, String testCode, String adminCode, String acdId) throws RemoteException;

	String getDeliveryTemplate(String programCode, String testCode, String deliveryTemplateId) throws RemoteException;

	String sendEventAlert(String eventXml) throws RemoteException;
}
