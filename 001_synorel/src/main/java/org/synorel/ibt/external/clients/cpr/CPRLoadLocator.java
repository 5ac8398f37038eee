package org.synorel.ibt.external.clients.cpr;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the CRDS CPR (center problem report) load service at an endpoint address.
 */
public class CPRLoadLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setBasicHttpBinding_ICPRLoadEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public ICPRLoad getBasicHttpBinding_ICPRLoad(URL portAddress) throws ServiceException {
		return new BasicHttpBinding_ICPRLoadStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new BasicHttpBinding_ICPRLoadStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
