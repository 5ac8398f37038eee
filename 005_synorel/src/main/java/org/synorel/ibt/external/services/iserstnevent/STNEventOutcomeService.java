package org.synorel.ibt.external.services.iserstnevent;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The ISER STN event outcome service: gives its port at an address.
 */
public interface STNEventOutcomeService extends javax.xml.rpc.Service {

	STNEventOutcome getSTNEventOutcomePort(URL portAddress) throws ServiceException;
}
