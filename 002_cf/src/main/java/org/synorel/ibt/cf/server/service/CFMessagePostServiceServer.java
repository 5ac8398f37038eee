/*
 * Exposes posting through the message center as a service call. Its queue-then-space parameters go
 * to the center as space then queue. Any failure, such as a missing space or queue, is wrapped in
 * a CFAppException, and success returns Boolean.TRUE.
 */
package org.synorel.ibt.cf.server.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFMessagePostService;

public class CFMessagePostServiceServer extends CFServiceServerBase
	implements CFMessagePostService
{

	/**
	 * Posts a message to the specified queue
	 */
	public Boolean postMessage(String queue, String space, CFMessage message)
		throws CFAppException, IOException
	{
		try
		{
			CFMessageCenter.getInstance().postMessage(space, queue, message);
		} catch (Exception e)
		{
			throw new CFAppException("Exception while posting message", e);
		}
		return Boolean.TRUE;
	}
}
