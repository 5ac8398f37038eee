package org.synorel.ibt.external.clients.ats;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the ATS appointment transaction service (ATSService) at an endpoint address.
 */
public class ATSServiceLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setATSServiceSoapEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	/** Sets the endpoint address of the named port; this service has the port ATSServiceSoap12. */
	public void setEndpointAddress(String portName, String address) {
		setATSServiceSoapEndpointAddress(address);
	}

	public ATSServiceSoap getATSServiceSoap(URL portAddress) throws ServiceException {
		return new ATSServiceSoapStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new ATSServiceSoapStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
