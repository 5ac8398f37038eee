/*
 * Creates the results-collector service for a cache proxy, starts it and stops it again.
 * startResultsCollector builds the shared service once through init, then launches a daemon thread
 * that runs the blocking startup and records success in resultsCollectorStarted.
 * shutdownResultsCollector interrupts that thread if it is still alive, waits for it briefly, then
 * shuts down the service and its status panel. Start does nothing when the proxy reports the
 * collector as disabled.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.resultscollector.collector.ResultCollectorServiceSingleton;
import org.synorel.ibt.resultscollector.common.upload.ResultsCollectorCommunication;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsCollectorManager
{
	/** LOGGER */
	private static Logger LOGGER = LoggerFactory.getLogger(ResultsCollectorManager.class);

	/** CacheProxy instance **/
	private CacheProxy cacheProxy;

	/**
	 * Set when the startup thread is launched and cleared by that thread when it ends, or by
	 * shutdown after it waits.
	 */
	private Thread resultsCollectorStartupThread;

	/** indicator to indicate if ResultCollectorUploadThread is running **/
	private boolean resultsCollectorStarted = false;

	// indicator to indicate that the results collector is inited
	private boolean inited = false;

	public ResultsCollectorManager(CacheProxy cacheProxy)
	{
		this.cacheProxy = cacheProxy;
	}

	// init the results collector once
	private void init()
	{
		// inited is set before the work, so if creation throws, later calls return here and do not
		// try again.
		if (inited)
			return;

		inited = true;
		try
		{

			// The communication object is built with the ReauthToken property and handed, with the
			// results directory, to the shared service; the status panel is then pointed at that
			// instance.
			ResultsCollectorCommunication rcc = cacheProxy.getCommunicationCentral().getResultCommunication(
					CacheProxyConfiguration.getProperty("ReauthToken"));
			ResultCollectorServiceSingleton.create(rcc, CacheProxyConfiguration.getResultsDirectory());
			cacheProxy.getMainFrame().getRCStatusPanel().setResultsCollector(ResultCollectorServiceSingleton.getInstance());
		}
		catch (Exception e)
		{

			LOGGER.error("Failed to create ResultsCollector : " + e, e);
			throw new RuntimeException("Failed to create ResultsCollector : " + e, e);
		}

	}

	/**
	 * starts the result collector upload thread
	 * 
	 * @throws CacheCommunicationException
	 */
	protected void startResultsCollector() throws CacheCommunicationException
	{
		// return if not enabled
		if (!cacheProxy.isResultCollectorEnabled())
		{
			LOGGER.info("CacheProxy.startResultsCollector: ResultsCollector service Not enabled.");
			return;
		}

		init();

		try
		{
			if (!resultsCollectorStarted)
			{
				LOGGER.info("ResultsCollectorUploadThread is NOT running, starting it up...");
				// Startup runs on its own thread, so this call returns at once; the flag is set
				// only after startup finishes without throwing.
				resultsCollectorStartupThread = new Thread()
				{
					public void run()
					{
						LOGGER.info("Results collector startup thread started");
						// If shutdown was requested before the thread ran, startup is skipped.
						if (!cacheProxy.isShutdownCalled())
						{
							try
							{
								startResultsCollectorBlock();
								resultsCollectorStarted = true;
							}
							catch (Throwable th)
							{
								if (cacheProxy.isShutdownCalled())
									LOGGER.error("Failed to start results collector, but already shutting down", th);
								else
									LOGGER.error("Failed to start results collector.", th);
							}
						}
						LOGGER.info("Results collector startup thread terminating");
						resultsCollectorStartupThread = null;
					}
				};
				// As a daemon, the thread does not keep the JVM alive.
				resultsCollectorStartupThread.setDaemon(true);
				resultsCollectorStartupThread.setName("ResultsCollectorStartupThread");
				resultsCollectorStartupThread.start();
			}
		}
		catch (Exception e)
		{
			throw new CacheCommunicationException("Failed to start result collector:" + e, e);
		}
	}

	// start result collector.
	void startResultsCollectorBlock() throws CacheCommunicationException
	{
		LOGGER.info("Starting results collector");

		try
		{
			ResultCollectorServiceSingleton.getInstance().startup();
			LOGGER.info("Results collector started");
		}
		catch (Exception e)
		{
			// Other exceptions are wrapped, so callers only see CacheCommunicationException.
			if (e instanceof CacheCommunicationException)
				throw (CacheCommunicationException) e;
			else
				throw new CacheCommunicationException(e);
		}
	}

	protected void shutdownResultsCollector()
	{
		if (cacheProxy.getMainFrame() != null)
			cacheProxy.getMainFrame().setStatus("Stopping results collector");
		// try to shutdown the resultsCollector start up thread if its running
		Thread startupThread = resultsCollectorStartupThread;
		if (startupThread != null && startupThread.isAlive())
		{
			LOGGER.info("Attempt to terminate results collector startup thread");
			startupThread.interrupt();
			try
			{
				// Waits at most 5000 ms; the log line reports whether the thread actually stopped.
				startupThread.join(5000);
				LOGGER.info("Results collector startup thread terminated: " + !startupThread.isAlive());
			}
			catch (InterruptedException e)
			{
				// ignore
			}
			resultsCollectorStartupThread = null;
		}

		try
		{
			// Errors from the service or panel shutdown are logged and not rethrown.
			if (ResultCollectorServiceSingleton.getInstance() != null)
			{
				ResultCollectorServiceSingleton.getInstance().shutdown();
				if (cacheProxy.getMainFrame() != null)
					cacheProxy.getMainFrame().getRCStatusPanel().shutdown();
			}
		}
		catch (Throwable th)
		{
			LOGGER.info("Error while shutting down results collector", th);
		}
	}
}
