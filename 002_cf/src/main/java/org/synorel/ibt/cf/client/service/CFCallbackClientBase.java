/*
 * Lets a client pass CFCallbackObject instances to a remote service and handle the calls the
 * service makes back on them. Each outgoing request swaps a callback object for its proxy and
 * records the object by its id. The first such object starts a polling thread that long-polls
 * nextRequest. Each received request then runs on its own thread against the recorded object, and
 * the result or exception goes back through returnResponse. close stops polling, tells the server,
 * and closes the session.
 */
package org.synorel.ibt.cf.client.service;

import java.io.IOException;
import java.util.Hashtable;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFCallbackRequest;
import org.synorel.ibt.cf.common.service.CFCallbackResponse;
import org.synorel.ibt.cf.common.service.CFCallbackService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for clients that use a callback service to deliver callbacks.
 */
public abstract class CFCallbackClientBase extends CFServiceClientBase implements CFCallbackService   {

	private static Logger logger = LoggerFactory.getLogger(CFCallbackClientBase.class);
	private final Hashtable<Long,CFCallbackObject> callbackObjects = new Hashtable<Long,CFCallbackObject>();
	private boolean closed;
	private PollingThread pollingThread;
	public CFCallbackClientBase(String url) throws IOException {
		super(url);
		// Both are set to 110000 ms, the same wait that nextRequest passes for its poll.
		getSession().setInactivityTimeout(110000);
		getSession().setDefaultRequestTimeout (110000);
	}

	public CFCallbackRequest[]  nextRequest() 
	{ 
		try {
			// Sent unsynchronized through the stateful session instead of through makeRequest.
			// After logging, RuntimeExceptions pass through unchanged and checked exceptions are
			// wrapped in a RuntimeException.
			return (CFCallbackRequest[]) makeUnSyncRequest("nextRequest", new Object[] {}, 110000);
		} 
		catch (RuntimeException e) {
			logger.error("CFCallbackRequest:Exception during nextRequest.",e);
			throw e;
		} 
		catch (Exception e) {
			logger.error("CFCallbackRequest:Exception during nextRequest.",e);
			throw new RuntimeException("Exception during nextRequest for callback:"+ e,e);
		} 
	}

	public void returnResponse(CFCallbackResponse[] responses) 
	{
		makeRequestNoEx ("returnResponse", new Object[] {responses} );
	}

	public void close() {
		// Set first so the polling loop exits after its current poll returns instead of polling
		// again.
		closed = true;
		makeRequestNoEx ("close", new Object[] {} );
		try {
			if (pollingThread != null) {
				// Waits at most 5 s for the poll loop to end before the session is closed under
				// it.
				pollingThread.join(5*1000);
			}
		}
		catch (InterruptedException e) {}
		closeSession();
	}

	@Override
	protected Object makeRequest (String methodName, Object[] args) throws IOException, CFAppException {
		// Make a copy of arguments
		Object [] actualArgs = args;
		if (args!= null) {
			// Cloned so that replacing callback objects with proxies leaves the caller's array
			// unchanged.
			actualArgs = args.clone();
		}
		for (int i = 0; i < args.length; i ++) {
			if (actualArgs[i] instanceof CFCallbackObject) {
				CFCallbackObject callbackObject = (CFCallbackObject) actualArgs[i]; 
				actualArgs[i] = callbackObject.getProxy();
				// Recorded by id so RequestHandlingThread can find the target when the service
				// calls back. A later object with the same id replaces the earlier one.
				callbackObjects.put(callbackObject.getObjectId(), callbackObject);
				if (pollingThread == null) {
					// Created on the first callback argument only; the thread's constructor starts
					// it.
					pollingThread = new PollingThread();
				}
			}
		}
		return super.makeRequest(methodName, actualArgs);
	}

	private class PollingThread extends Thread {
		protected PollingThread () {
			setName ("CFCallbackPollingThread");
			start();
		}

		@Override
		public void run() {
			while(!closed) {
				CFCallbackRequest[] requests;
				try {
					requests = nextRequest();
				}
				catch (RuntimeException e) {
					// A failed poll is already logged by nextRequest; keep polling until closed,
					// after a short pause so a failing server is not polled in a tight loop.
					try {
						sleep(3000);
					}
					catch (InterruptedException ie) {
						break;
					}
					continue;
				}
				// A batch that arrives after close or an interrupt is dropped without being
				// handled. interrupted() also clears the interrupt flag.
				if (closed || interrupted()) {
					break;
				}
				handleRequests(requests);
			}
		}
	}

	private void handleRequests(CFCallbackRequest[] requests) 
	{
		if (requests != null && requests.length > 0) {
			for (CFCallbackRequest request: requests) {
				// Special request id signalling that the server is shutting down
				if (request.getRequestId() == -9223372036854775806L) {
					// The remaining requests in the same batch are not dispatched.
					close();
					return;
				}				
				// Each request gets its own thread, so callbacks from one batch can run
				// concurrently and finish in any order.
				new RequestHandlingThread (request);
			}
		}
	};

	private class RequestHandlingThread extends Thread {
		private CFCallbackRequest request;
		protected RequestHandlingThread (CFCallbackRequest request) {
			this.request = request;
			setName ("CFCallbackRequestHandlingThread");
			start();
		}

		@Override
		public void run() {
			Object o;
			CFCallbackObject object = callbackObjects.get(new Long (request.getObjectId()));
			if (object != null) {
				try {
					// An exception from the callback is not rethrown; it becomes the response
					// value, so the service receives it.
					o =  object.makeRequest (request.getMethod(), request.getArguments());
				}
				catch (Exception e) {
					o = e;
				}
			}
			else {
				// An unknown object id is still answered, with a CFAppException as the value.
				o = new CFAppException("Object is not found");
			}
			CFCallbackResponse[] responses = {new CFCallbackResponse(request.getObjectId(), request.getRequestId(), o)};
			returnResponse (responses);
		}
	}
}
