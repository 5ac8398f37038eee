package org.synorel.ibt.external.clients.eskm;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the eSKM score configuration service at an endpoint address.
 */
public class ScoreConfigurationServiceServiceLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setScoreConfigurationServicePortEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public ScoreConfigurationService getScoreConfigurationServicePort(URL portAddress) throws ServiceException {
		return new ScoreConfigurationServiceBindingStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new ScoreConfigurationServiceBindingStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
