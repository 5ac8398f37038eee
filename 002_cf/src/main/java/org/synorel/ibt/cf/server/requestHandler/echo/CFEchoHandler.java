/*
 * Answers echo requests: a CFEchoRequest yields the response it carries, and any other object is
 * logged by class name and handed back as the result.
 */
package org.synorel.ibt.cf.server.requestHandler.echo;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.service.echo.CFEchoRequest;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.util.classutil.ClassUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFEchoHandler extends CFObject
	implements CFRequestHandler
{
	private static Logger LOG = LoggerFactory.getLogger(CFEchoHandler.class);

	public Object handleRequest(Object obj) throws Exception
	{
		if (obj instanceof CFEchoRequest)
		{
			return ((CFEchoRequest)obj).getResponse();
		}
		// Only objects that are not CFEchoRequest reach this point, and the same reference that
		// came in is returned.
		LOG.debug("Echoing request. Type:{}", ClassUtil.getName(obj.getClass()));
		return obj;
	}


	public void close() throws Exception
	{
		// nothing to do
	}

}
