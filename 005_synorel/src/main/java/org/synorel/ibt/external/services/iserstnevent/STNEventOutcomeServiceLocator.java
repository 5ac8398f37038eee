package org.synorel.ibt.external.services.iserstnevent;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the ISER STN event outcome service at an endpoint address.
 */
public class STNEventOutcomeServiceLocator extends org.apache.axis.client.Service implements STNEventOutcomeService {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setSTNEventOutcomePortEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public STNEventOutcome getSTNEventOutcomePort(URL portAddress) throws ServiceException {
		return new STNEventOutcomeBindingStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new STNEventOutcomeBindingStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
