package org.synorel.ibt.external.clients.crds;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.rpc.ServiceException;

/**
 * Finds the port of the CRDS IBT results management service at an endpoint address.
 */
public class CrdsIbtResultsMgmtLocator extends org.apache.axis.client.Service {

	private static final long serialVersionUID = 1L;
	private String endpointAddress;

	public void setBasicHttpBinding_ICrdsIbtResultsMgmtEndpointAddress(String address) {
		this.endpointAddress = address;
	}

	public BasicHttpBinding_ICrdsIbtResultsMgmt getBasicHttpBinding_ICrdsIbtResultsMgmt(URL portAddress) throws ServiceException {
		return new BasicHttpBinding_ICrdsIbtResultsMgmtStub(portAddress, this);
	}

	/** The port at the endpoint address set before. */
	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			return new BasicHttpBinding_ICrdsIbtResultsMgmtStub(new URL(endpointAddress), this);
		} catch (MalformedURLException e) {
			throw new ServiceException("Bad endpoint address " + endpointAddress, e);
		}
	}
}
