package org.synorel.ibt.external.clients.ibis;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the IBIS services (admin data, ACD, delivery templates, event alerts) at an endpoint address.
 */
public class IBISServicesImplServiceLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setIBISServicesEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public IBISServicesImpl getIBISServices(URL portAddress) throws ServiceException {
		return new IBISServicesSoapBindingStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new IBISServicesSoapBindingStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
