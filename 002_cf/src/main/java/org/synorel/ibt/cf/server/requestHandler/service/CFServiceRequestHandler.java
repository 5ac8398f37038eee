/*
 * Routes a service request to a server that CFServiceServerManager creates from the request's
 * service name, then invokes the named method on it with the request's arguments. close shuts that
 * server down.
 */
package org.synorel.ibt.cf.server.requestHandler.service;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.CFServiceNotInitializedException;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.cf.server.service.CFServiceServerManager;

public class CFServiceRequestHandler extends CFObject
	implements CFRequestHandler
{
	private CFServiceServerBase server;

	public Object handleRequest(Object obj) throws Exception
	{
		CFServiceRequest req = (CFServiceRequest)obj;
		// The server is created on the first request and then cached. The service name of that
		// first request therefore fixes the server for every later request on this handler.
		if (server == null)
		{
			server = CFServiceServerManager.createServer(req.getServiceName());
		}
		if (server == null)
		{
			// Reached when the manager returns no server for the name, so the call fails before
			// any method is looked up.
			throw new CFServiceNotInitializedException("Server not initialized! service=" + req.getServiceName() + ", method=" + req.getMethodName());
		}
		return server.makeRequest(req.getServiceName(), req.getMethodName(), req.getArguments());
	}

	public void close() throws Exception
	{
		server.close();
	}
}
