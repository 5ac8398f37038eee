/*
 * Loads cached packages when a JMS message arrives, either in this process when the message's
 * remoteURL property is "LOCAL" or by sending LoadPackage requests to another instance over a CF
 * session. Each pass takes the next package from the shared CacheLoader singleton, and records its
 * status and completion back there. A "BUSY" reply puts the package back on the queue and waits a
 * minute. A request timeout re-queues it flagged for local load. Other remote failures can end the
 * pass. Progress is also published through a JVM system property.
 */
package org.synorel.ibt.delivery.server.controller.startup;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.LoadPackage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageLoadImpl extends ClassBase {

	private static final Logger Log = LoggerFactory.getLogger(PackageLoadImpl.class);

	public static final String LOAD_SUCCESS = "LOAD SUCCESSFUL";

	private static final long serialVersionUID = -3408103642851551240L;

	public void processMessage(Message message) {
		// The message must be an ObjectMessage, because this cast sits outside the try and nothing
		// catches a failed cast.
		ObjectMessage objectMessage = (ObjectMessage) message;
		try {
			// Only this string property is read, never the object body. It must be non-null,
			// because loadPackage calls equals on it.
			String url = objectMessage.getStringProperty("remoteURL");
			loadPackage(url);
		} catch (JMSException e) {
			Log.error("onMessage(): unable to get message", e);
		}
	}

	
	/**
	 * Load the package
	 * @param remoteURL  itemEngineServer instance where packages to be loaded, or "LOCAL"
	 */
	private void loadPackage(String remoteURL) {
		CFClientSession remoteSession = null;
		// The match is exact and case-sensitive. Any other value is treated as a host to contact.
		if(!remoteURL.equals("LOCAL")) {
			try {
				remoteURL = "http://" + remoteURL + "/ibt";
				remoteSession = CFClientSessionFactory.createSession(remoteURL, false);
				// With no retries, a failed request reaches the catch blocks below at once.
				remoteSession.setSessionRetryCount(0);
			} catch (Throwable e) {
				Log.error("PACKAGE CACHE: instance [{}] is not available", remoteURL, e);
				// Returning here means no package is taken from the queue.
				return;
			}
		}
		CacheLoader cacheLoader = CacheLoader.getInstance();
		List<String> loadList = cacheLoader.getPackageLoadList();
		List<String> processList = cacheLoader.getPackageProcessList();
		Log.info("PACKAGE CACHE: package loading list = {}{}, package process list = {}{}", loadList.size(), loadList,
				processList.size(), processList);
		PackageAdminData pkgAdminData;
		// The flag tells CacheLoader whether the caller loads locally. The loop ends when it
		// returns null, or at a break below.
		while ((pkgAdminData = cacheLoader.getNextPackageToLoad(remoteURL.equals("LOCAL"))) != null) {
			Log.info("PACKAGE CACHE: Starting to load package: [{}] from {}", pkgAdminData.getPkgId(), remoteURL);
			setInstanceStatus("Loading package - " + pkgAdminData.getPkgId());
			if(remoteURL.equals("LOCAL")) {
				try{
					CacheLoader.getInstance().loadPackage(pkgAdminData, false);
					Log.info("PACKAGE CACHE: Completed loading package: [{}] from {}", pkgAdminData.getPkgId(), remoteURL);
					setInstanceStatus("Loading package completed - " + pkgAdminData.getPkgId());
					cacheLoader.addPackageLoadStatus(pkgAdminData.getPkgId(), LOAD_SUCCESS + " FROM " + remoteURL);
					// Completion is marked on both success and failure, so a package never stays
					// pending after a local attempt.
					cacheLoader.setPackageLoadCompleted(pkgAdminData.getPkgId());
				} catch (Throwable e) {
					Log.error("PACKAGE CACHE: Error loading package: {} from {}",pkgAdminData.getPkgId(), remoteURL, e);
					cacheLoader.addPackageLoadStatus(pkgAdminData.getPkgId(), "LOAD FAILED FROM " + remoteURL );
					cacheLoader.setPackageLoadCompleted(pkgAdminData.getPkgId());
				}
			} else {
				try {
					// The same per-package value is used for both the request timeout and the
					// inactivity timeout.
					int timeout = ServerProperties.getPackageCFSessionTimeout(pkgAdminData.getPkgId());	// get the timeout value	
					remoteSession.setDefaultRequestTimeout(timeout);
					remoteSession.setInactivityTimeout(timeout);

					LoadPackage loadPackageReq = new LoadPackage(pkgAdminData);
					// The status URL names this server, built the same way as the remote URL.
					String url = "http://" + ServerUtility.convertLocalhostURL(ServerProperties.getServerId()) + "/ibt";
					loadPackageReq.setStatusURL(url);
					String response = (String) remoteSession.sendRequest(loadPackageReq);
					// The reply is cast to String. Any reply other than "BUSY" counts as an
					// acknowledgement.
					if (response.equals("BUSY")) {
						Log.info("PACKAGE CACHE: the remote [{}] is busy", remoteURL);
						cacheLoader.addPackageToLoad(pkgAdminData);
						// After a one-minute wait the loop takes the next package, which may be
						// the one just re-queued. The continue also skips the list logging at the
						// end of the loop.
						Thread.sleep(60000L);
						continue;
					} else {
						// Completion is not marked on acknowledgement, so the remote side's load
						// is not recorded by this method.
						Log.info("PACKAGE CACHE: loading package [{}] is acknowledged from {}", pkgAdminData.getPkgId(), remoteURL);
					}
				} catch(CFAppException e) {
					Log.error("PACKAGE CACHE: CFAppException, error loading package: {} from {}",pkgAdminData.getPkgId(), remoteURL, e);
					cacheLoader.addPackageLoadStatus(pkgAdminData.getPkgId(), "LOAD FAILED from " + remoteURL );
					cacheLoader.setPackageLoadCompleted(pkgAdminData.getPkgId());
				} catch(IOException e) {
					Log.error("PACKAGE CACHE: IOException, error loading package: {} from {}",pkgAdminData.getPkgId(), remoteURL, e);
					cacheLoader.addPackageLoadStatus(pkgAdminData.getPkgId(), "LOAD FAILED from " + remoteURL );
					cacheLoader.setPackageLoadCompleted(pkgAdminData.getPkgId());
					// Only a timeout message takes this path: the package is flagged for local
					// load, re-queued, and the loop goes on.
					if(e.getMessage().contains("CF Request timeout")) {
						pkgAdminData.setLocalLoad(true);	// the remote server is not responding.
						cacheLoader.addPackageToLoad(pkgAdminData);
					} else if(!cacheLoader.isPackageLoadCompleted()) {
						cacheLoader.addPackageToLoad(pkgAdminData);
						Log.info("PACKAGE CACHE: {} is aborted for loading packages", remoteURL);
						break;
					} 
				} catch (Throwable e) {
					Log.error("PACKAGE CACHE: Throwable, error loading package: {} from {}",pkgAdminData.getPkgId(), remoteURL, e);
					cacheLoader.addPackageLoadStatus(pkgAdminData.getPkgId(), "LOAD FAILED from " + remoteURL );
					cacheLoader.setPackageLoadCompleted(pkgAdminData.getPkgId());
					// Unlike the I/O case, this catch always breaks; the package is re-queued only
					// if loading is still incomplete.
					if(!cacheLoader.isPackageLoadCompleted()) {
						cacheLoader.addPackageToLoad(pkgAdminData);
					}
					Log.info("PACKAGE CACHE: {} is aborted for loading packages", remoteURL);
					break;
				}
			}
			loadList = cacheLoader.getPackageLoadList();
			processList = cacheLoader.getPackageProcessList();
			Log.info("PACKAGE CACHE: package loading list = {}{}, package process list = {}{}", loadList.size(), loadList,
					processList.size(), processList);
		}
		// Only a local pass clears the master in-progress flag.
		if(remoteURL.equals("LOCAL")) {
			cacheLoader.setMasterLoadPackageInProgress(false);
		}
		loadList = cacheLoader.getPackageLoadList();
		processList = cacheLoader.getPackageProcessList();
		Log.info("PACKAGE CACHE: package loading list = {}{}, package process list = {}{}", loadList.size(), loadList,
				processList.size(), processList);
	}


	private void setInstanceStatus(String status) {
		// The value combines the given text and the current time, and is overwritten on each call.
		System.setProperty("ibt.server.instance.status", "Server status set to {" + status + "] at [" + new Date() + "]");
	}

}
