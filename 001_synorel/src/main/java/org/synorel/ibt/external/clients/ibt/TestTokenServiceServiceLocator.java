package org.synorel.ibt.external.clients.ibt;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the IBT test token service at an endpoint address.
 */
public class TestTokenServiceServiceLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setTestTokenServicePortEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public TestTokenService getTestTokenServicePort(URL portAddress) throws ServiceException {
		return new TestTokenServiceBindingStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new TestTokenServiceBindingStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
