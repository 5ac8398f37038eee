/*
 * Lets a service method running on the server call back to its client. Each incoming call first
 * makes this server the handler of any CFCallbackProxy argument. A callback is queued in requests,
 * the client collects it through nextRequest, and the client's answer arrives through
 * returnResponse into responses, where makeCallbackRequest waits for its match. close sets a flag
 * and wakes waiters on both lists so they return or fail.
 */
package org.synorel.ibt.cf.server.service;

import java.util.Collections;
import java.util.Vector;

import org.synorel.ibt.cf.common.service.CFCallbackHandler;
import org.synorel.ibt.cf.common.service.CFCallbackProxy;
import org.synorel.ibt.cf.common.service.CFCallbackRequest;
import org.synorel.ibt.cf.common.service.CFCallbackResponse;
import org.synorel.ibt.cf.common.service.CFCallbackService;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CFCallbackServiceServer extends CFServiceServerBase
	implements CFCallbackHandler, CFCallbackService
{
	private static Logger LOG = LoggerFactory.getLogger(CFCallbackServiceServer.class);

	private Vector<CFCallbackRequest> requests = new Vector<CFCallbackRequest>();
	private Vector<CFCallbackResponse> responses = new Vector<CFCallbackResponse>();

	private boolean closed;

	public Object makeRequest(String serviceName, String methodName, Object[] args)
		throws Exception
	{
		// point callback proxies at this server
		if (args != null)
		{
			for (Object arg : args)
			{
				if (arg instanceof CFCallbackProxy)
				{
					((CFCallbackProxy)arg).setHandler(this);
				}
			}
		}
		return super.makeRequest(serviceName, methodName, args);
	}

	public void returnResponse(CFCallbackResponse[] responseArray)
	{
		LOG.debug("returnResponse:{}", StringHelper.toString(responseArray));
		// An empty array adds nothing and wakes nobody. Otherwise every waiting caller wakes and
		// searches the list for its own response.
		if (responseArray.length > 0)
		{
			synchronized (responses)
			{
				Collections.addAll(responses, responseArray);
				responses.notifyAll();
			}
		}
	}

	/**
	 * Close this service and notifies the thread waiting for commands
	 */
	public void close()
	{
		closed = true;
		synchronized (requests)
		{
			requests.notifyAll();
		}
		synchronized (responses)
		{
			responses.notifyAll();
		}
	}

	/**
	 * Waits for callback requests and returns the next ones
	 * to be sent to the client.
	 */
	public CFCallbackRequest[] nextRequest()
	{
		synchronized (requests)
		{
			try
			{
				// There is only one wait. After up to 90000 ms, a notify or an interruption, the
				// method goes on even if the list is still empty, so it can return an empty array.
				if (requests.size() == 0 && !closed)
				{
					LOG.debug("Waiting {} ms for command...", Long.valueOf(90000L));
					requests.wait(90000L);
				}
			} catch (InterruptedException e)
			{
				// do nothing
			}
			CFCallbackRequest[] pending = null;
			// Returns null once closed. Otherwise it drains every queued request, so each one is
			// handed out exactly once.
			if (!closed)
			{
				pending = requests.toArray(new CFCallbackRequest[requests.size()]);
				requests.clear();
				LOG.debug("{} callback requests returning", pending.length);
			}
			else
			{
				LOG.debug("Callback object closing");
			}
			return pending;
		}
	}

	/**
	 * Sends a callback request to the client and returns the response
	 */
	public CFCallbackResponse makeCallbackRequest(CFCallbackRequest request)
	{
		if (closed)
		{
			throw new RuntimeException("CallbackObject has been closed");
		}
		try
		{
			// The responses lock is taken before the request is queued. No response can therefore
			// be added and notified before this caller is waiting; wait releases the lock so
			// returnResponse can enter.
			synchronized (responses)
			{
				LOG.debug("Adding to callback request list:{}", request);
				synchronized (requests)
				{
					// issue callback then wait for response
					requests.add(request);
					requests.notifyAll();
				}
				long start = System.currentTimeMillis();
				LOG.trace("Waiting for callback response...");
				while (true)
				{
					long time_waiting = System.currentTimeMillis() - start;
					// The 120000 ms limit is checked before each 24000 ms wait. With no notifies,
					// the waits end at 24, 48, 72, 96 and 120 seconds, and the check at 120
					// seconds throws.
					if (time_waiting >= 120000L) throw new RuntimeException("Request timeout exception.");

					responses.wait(24000L);

					if (closed) // Check if they've disconnected while we were waiting
					{
						throw new RuntimeException("CallbackObject has been closed");
					}
					// Vector.indexOf calls request.equals on each stored response. Matching
					// therefore depends on CFCallbackRequest.equals accepting the response that
					// belongs to that request.
					int index = responses.indexOf(request);
					if (index != -1)
					{
						LOG.trace("Response received returning to caller");
						return responses.remove(index);
					}
				}
			}
		} catch (InterruptedException e)
		{
			LOG.warn("InterruptedException:\n", e);
			throw new RuntimeException("Interrupted during remote call:" + e);
		}
	}
}
