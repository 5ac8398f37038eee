/*
 * Keeps the client queues of one space, keyed by queue name, in a TimeoutHashtable. That table is
 * built from the center's client queue timeout and a quarter of it, 60000 and 15000 ms by default.
 * waitForMessage creates a queue on demand and blocks on it, and postmessage requires the queue to
 * exist already. A queue that times out is reported to the center as a removed session.
 */
package org.synorel.ibt.cf.server.service;

import java.util.Queue;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFMessageSpaceManager
{
	private static Logger LOG = LoggerFactory.getLogger(CFMessageSpaceManager.class);

	private TimeoutHashtable<String, CFMCMessageQueue<CFMessage>> queues;
	private String space;

	protected CFMessageSpaceManager(String space)
	{
		this.space = space;
		queues = new TimeoutHashtable<String, CFMCMessageQueue<CFMessage>>(CFMessageCenter.getClientQueueTimeout(), 
				CFMessageCenter.getClientQueueTimeout() / 4)
		{
			protected void itemTimedOut(String queueId, CFMCMessageQueue<CFMessage> item)
			{
				// The chain notifyItemTimeout, itemTimedOut, notifyManagerItemTimeout ends in
				// CFMessageCenter.sessionRemoved, which forgets the stored id and tells session
				// listeners.
				notifyManagerItemTimeout(queueId, item);
			}
			
			@Override
			protected void notifyItemTimeout(String key, CFMCMessageQueue<CFMessage> item)
			{
				itemTimedOut(key, item);
			}
		};
	}

	protected void notifyManagerItemTimeout(String queueId, CFMCMessageQueue<CFMessage> item)
	{
		LOG.debug("Timeout for '{}.{}", space, queueId);
		CFMessageCenter.getInstance().sessionRemoved(space, queueId);
	}


	protected CFMessage waitForMessage(String queueId)
	{
		LOG.trace("waitForMessage() Queue:{}", queueId);

		synchronized (queues)
		{
			if (!queues.containsKey(queueId))
			{
				LOG.trace("waitForMessage() Creating new queue:{}", queueId);
				queues.put(queueId, new CFMCMessageQueue<CFMessage>());
			}
		}
		// The queue is fetched after the lock is released, so the blocking poll below does not
		// hold queues and other pulls or getClients can proceed.
		CFMCMessageQueue<CFMessage> queue = queues.get(queueId);

		CFMessage message = null;
		try
		{
			LOG.trace("waitForMessage() Queue:{} polling queue", queueId);
			message = queue.blockingPoll(CFMessageCenter.getPollTimeout());
			LOG.trace("waitForMessage() Queue:{} returned message:{}", queueId, message != null);
		} catch (InterruptedException e)
		{
		}

		return message;
	}


	protected void postmessage(String queueId, CFMessage message)
		throws Exception
	{
		// A queue exists only once its client has pulled at least once, so posting before that
		// first pull throws.
		if (!queues.containsKey(queueId))
		{
			throw new Exception("CFMessageSpaceManager:queue " + queueId + " is not found or not longer connected.");
		}
		CFMCMessageQueue<CFMessage> queue = queues.rawGet(queueId);
		queue.offer(message);
	}


	public String[] getClients()
	{
		synchronized (queues)
		{
			return queues.keySet().toArray(new String[0]);
		}
	}



	public Queue<CFMessage> removeQueue(String queueId)
	{
		Queue<CFMessage> queue = null;
		synchronized(queues)
		{
			queue = queues.remove(queueId);
		}
		return queue;
	}



	public String getSpace()
	{
		return space;
	}
}
