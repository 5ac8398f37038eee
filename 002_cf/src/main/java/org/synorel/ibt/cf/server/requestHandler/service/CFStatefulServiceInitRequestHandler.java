/*
 * Accepts only stateful-service init requests and answers each with Boolean.TRUE without doing any
 * other work. Any other request type fails with a CFAppException that names its class.
 */
package org.synorel.ibt.cf.server.requestHandler.service;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFStatefulServiceInitRequest;
import org.synorel.ibt.cf.server.CFRequestHandler;

public class CFStatefulServiceInitRequestHandler
	implements CFRequestHandler
{
	public Object handleRequest(Object obj) throws Exception
	{
		if (obj instanceof CFStatefulServiceInitRequest)
		{
			// nothing for now
			return Boolean.TRUE;
		} else
		{
			throw new CFAppException("CFStatefulServiceInitRequestHandler:Unable to handle request type:" + obj.getClass().getName());
		}
	}

	public void close() throws Exception
	{
	}

}
