package org.synorel.ibt.external.clients.prometric;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the Prometric admin message service at an endpoint address.
 */
public class AdminMessageLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setAdminMessageSoapEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public AdminMessageSoap getAdminMessageSoap(URL portAddress) throws ServiceException {
		return new AdminMessageSoapStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new AdminMessageSoapStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
