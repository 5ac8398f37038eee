package org.synorel.ibt.cf.server.service;

import java.io.IOException;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFMessagePullService;
import org.synorel.ibt.cf.common.service.message.CFEmptyMessage;

public class CFMessagePullServiceServer extends CFServiceServerBase
	implements CFMessagePullService
{

	/**
	 * Setup a client queue and returns the unique queue id.
	 */
	public String setup(String space, String queue)
		throws CFAppException, IOException
	{
		try
		{
			// Fails if the same space and queue already have a session.
			return CFMessageCenter.getInstance().setupQueue(space, queue);
		} catch (Exception e)
		{
			throw new CFAppException("Exception setting up client message queue : " + e.toString(), e);
		}
	}


	/**
	 * Pull the next message from the specified queue.
	 * The id must be the one returned by setup().
	 */
	public CFMessage pullMessage(String space, String queue, String id)
		throws CFAppException, IOException
	{
		try
		{
			CFMessage message = CFMessageCenter.getInstance().pullMessage(space, queue, id);
			// A pull that timed out yields CFEmptyMessage, so clients never receive null.
			if (message == null)
			{
				message = CFEmptyMessage.getInstance();
			}
			return message;
		} catch (Exception e)
		{
			throw new CFAppException("Exception while pulling message", e);
		}
	}

	/**
	 * Closes the queue
	 */
	public Boolean close(String space, String queue, String id)
		throws CFAppException, IOException
	{
		try
		{
			// The id must match the stored session. A queue that has timed out has none stored, so
			// closing it fails.
			CFMessageCenter.getInstance().closeQueue(space, queue, id);
		} catch (Exception e)
		{
			throw new CFAppException("Exception while closing queue", e);
		}
		return Boolean.TRUE;
	}




}
