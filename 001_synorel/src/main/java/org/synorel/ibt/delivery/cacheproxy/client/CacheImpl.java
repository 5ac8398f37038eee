/*
 * Manages a proxy's in-memory package content cache and the background thread that fills it.
 * Callers put package descriptors into one of two queues: a high-priority queue for immediate
 * packages and a low-priority queue for lazy ones. A single daemon PackageDownloadThread works on
 * the head of each queue and removes it only after the attempt, so a package in flight still
 * counts as pending. Depending on the cpcloudmode system property, a package is either fetched
 * item by item through a CacheLoader, or downloaded as one content file in parallel byte ranges
 * and then loaded from disk. Allow, connect and shutdown flags are shared atomics that other
 * threads flip to suspend, resume or stop work. Every listener event goes through one
 * single-threaded executor, so events arrive in the order they were submitted.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.SerializeHelper;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.client.cache.ComponentChecksumException;
import org.synorel.ibt.delivery.client.cache.PackageDataCache;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.client.cache.load.CacheLoader;
import org.synorel.ibt.delivery.client.cache.load.CacheLoaderListener;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.io.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides cache loading logic. Also provides some package cache related
 * utility methods.
 */
public class CacheImpl {
	// slf4j Logger
	private static Logger Log = LoggerFactory.getLogger(CacheImpl.class);

	/**
	 * Loader for the package currently being fetched item by item. It is created in
	 * downloadPackage and is shut down and set to null under the cacheLoaderSync lock, either when
	 * a download ends without an I/O failure or on shutdown.
	 */
	private CacheLoader cacheLoader;
	/**
	 * Used only as a monitor that guards creating, shutting down and clearing cacheLoader.
	 */
	private final String cacheLoaderSync = "loaderSync";

	/**
	 * Set together with packageBeingDownloaded through setDownloadInProgress. It is true from the
	 * start of a fetch until the fetch ends without an I/O failure.
	 */
	private AtomicBoolean downloadInProgress = new AtomicBoolean(false);
	private String packageBeingDownloaded;

	/**
	 * Records which kind of download is running, so that toggling immediate or lazy permission
	 * suspends or resumes only a download of the matching kind.
	 */
	private AtomicBoolean packageBeingDownloadedIsImmediate = new AtomicBoolean(
			false);

	/**
	 * Single worker, started in the constructor. Its own monitor is notified to wake it whenever
	 * packages are queued or downloading becomes allowed.
	 */
	private final PackageDownloadThread downloader;
	/**
	 * Immediate packages, drained before lowPriorityQ. Entries stay at the head of their queue
	 * while they are being downloaded.
	 */
	private ConcurrentLinkedQueue<PackageDataCP> highPriorityQ = new ConcurrentLinkedQueue<PackageDataCP>();
	private ConcurrentLinkedQueue<PackageDataCP> lowPriorityQ = new ConcurrentLinkedQueue<PackageDataCP>();
	/**
	 * Both allow flags start false, so queued packages wait until a caller allows the matching
	 * kind of download.
	 */
	private AtomicBoolean lazyDownloadAllowed = new AtomicBoolean(false);
	private AtomicBoolean immediateDownloadAllowed = new AtomicBoolean(false);
	private AtomicBoolean shutdown = new AtomicBoolean(false);
	private AtomicBoolean connected = new AtomicBoolean(true);
	private CacheDiskIO cacheFileScanne;

	// listeners
	private List<CacheProxyFetchListener> packageDownloadListeners = new ArrayList<CacheProxyFetchListener>();

	// Using Thread-Safe map as the download and main threads may access Map at
	// the same time
	private Map<String, CPPackageData> packageContentCache = new ConcurrentHashMap<String, CPPackageData>();
	private String authenticationToken;
	private CacheProxy cacheProxy;

	private String siteCode;
	/**
	 * One thread runs every listener callback. This keeps the caller and the download threads out
	 * of listener code, and listeners see events in submission order.
	 */
	private ExecutorService listenerNotificationService = Executors
			.newSingleThreadExecutor();

	/**
	 * The main constructor to use public interface
	 * 
	 * @param authenticationToken
	 *            The authentication token used by the cache loader
	 * @param cacheProxy
	 *            The owning cache proxy
	 * @throws Exception
	 */
	CacheImpl(String authenticationToken,
			CacheProxy cacheProxy) throws Exception {

		// The site code is read once here and is later used for the site-code checks and log
		// messages.
		this.cacheProxy = cacheProxy;
		this.authenticationToken = authenticationToken;
		siteCode = this.cacheProxy.getSitecode();
		// initialize thread
		downloader = new PackageDownloadThread();
		// The worker starts before any package is queued. It idles on its one-minute wait until
		// addPackagesToDownload or an allow flag wakes it.
		downloader.start();
	}

	// package classes
	void addPackageDownloadListener(CacheProxyFetchListener listener) {
		// Null listeners are ignored. The list belongs to the owning CacheProxy, so the listener
		// joins the proxy's shared list.
		if (listener != null) {
			getPackageDownloadListeners().add(listener);
		}
	}

	/**
	 * Queues the packages and blocks the caller until both queues are empty, not just until these
	 * packages are done. It polls every 500 ms, so a notification missed from the download thread
	 * only delays the return. Outside cloud mode, expiry dates are written first, and an expiry
	 * failure throws before anything is queued.
	 */
	void downloadImmediately(List<PackageDataCP> packagesToDownload)
			throws CacheException {
		Log.info("Downloading packages immediately");

		boolean isServerCloudMode = System.getProperty("cpcloudmode").equals(
				"true");
		if (isServerCloudMode == false) {
			updatePackageExpiration(packagesToDownload, true);
		}

		notifyPackageDownloadStarting(packagesToDownload);

		addPackagesToDownload(packagesToDownload);

		Log.info("Waiting for packages to download");
		do {

			synchronized (downloader.notifyMeWhenQueuesAreEmpty) {
				try {
					downloader.notifyMeWhenQueuesAreEmpty.wait(500);
				} catch (InterruptedException e) {
					// An interrupt during shutdown is swallowed and the emptiness check below
					// still runs. Any other interrupt is reported to the proxy as a fatal error.
					if (!isShutdown()) {
						cacheProxy
								.fatalError(
										"Interrupted while waiting for packages to download",
										e);
					}
				}
				// this means we're done
				if (arePackageDownloadQueuesEmpty()) {
					break;
				}
			}
		} while (true);
		Log.info("Done downloading packages");
	}

	/**
	 * Non-blocking counterpart of downloadImmediately. Outside cloud mode it records expiry dates,
	 * then announces the whole list to listeners and queues every package. An empty list queues
	 * nothing and sends no event.
	 */
	void download(List<PackageDataCP> packagesToDownload) throws CacheException {
		Log.info("Adding packages to be downloaded");
		// update timestamp
		boolean isServerCloudMode = System.getProperty("cpcloudmode").equals(
				"true");
		if (isServerCloudMode == false) {

			updatePackageExpiration(packagesToDownload, true);
		}
		ArrayList<PackageDataCP> uncachedPackages = new ArrayList<PackageDataCP>(
				packagesToDownload);
		// if there are packages to be downloaded.
		if (uncachedPackages.size() > 0) {

			notifyPackageDownloadStarting(uncachedPackages);
			addPackagesToDownload(uncachedPackages);
		}
		Log.info("Done adding packages to be downloaded");
	}

	/**
	 * Narrows a request to the packages that need fetching. A cached package is kept only when a
	 * requested component is absent from its stored MD5 map or its digest bytes differ. Components
	 * cached but not requested are ignored. The package now downloading is dropped, and everything
	 * else is kept. Example: requested sums for a and b, cached sums for a only → b is missing →
	 * the package is returned for download.
	 */
	private ArrayList<PackageDataCP> compileUncachedList(
			List<PackageDataCP> packagesToDownload) {
		ArrayList<PackageDataCP> uncachedPackages = new ArrayList<PackageDataCP>();

		for (PackageDataCP packageData : packagesToDownload) {
			if (isPackageCached(packageData.getId())) {
				boolean checksumIsWrong = false;
				// check to make sure the cached version is the same
				Map<String, byte[]> pkgToDownloadSums = packageData
						.getMd5Sums();
				Map<String, byte[]> cachedPkgSums = getPackageDataCache(
						packageData.getId()).getMd5Hashes();
				for (String key : pkgToDownloadSums.keySet()) {
					if (!cachedPkgSums.containsKey(key)) {
						Log
								.warn("Package, "
										+ packageData.getId()
										+ ", is already cached, but is missing the following component: "
										+ key);
						checksumIsWrong = true;
						break;
					}

					if (!SerializeHelper.areByteArraysEqual(pkgToDownloadSums
							.get(key), cachedPkgSums.get(key))) {
						Log
								.warn("Package, "
										+ packageData.getId()
										+ ", is already cached, but the checksum is wrong for the following component: "
										+ key);
						checksumIsWrong = true;
						break;
					}

				}

				// if different add to download queue
				if (checksumIsWrong) {
					Log
							.info("Package, "
									+ packageData.getId()
									+ ", is already cached, but the checksums don't match, add to download queue");

					uncachedPackages.add(packageData);
				} else {
					Log.info("Package, " + packageData.getId()
							+ ", is already cached, don't re-download");

				}
			} else if (isDownloadInProgress()
					&& packageData.getId().equals(getPackageBeingDownloaded())) {
				Log.info("Package, " + packageData.getId()
						+ ", download in progress, don't re-download");

			} else {
				Log.info("Package, " + packageData.getId()
						+ ", added to the download queue.");

				uncachedPackages.add(packageData);
			}
		}
		return uncachedPackages;
	}

	/**
	 * Only a change of value touches a running download, and only one taken from the low-priority
	 * queue: its loader is paused or resumed and listeners get the matching event. Whenever the
	 * flag ends up true the worker is woken, even if the flag was already true.
	 */
	void setLazyDownloadAllowed(boolean flag) {
		if (lazyDownloadAllowed.get() != flag) {
			Log.debug("Setting lazy download allowed: " + flag);
			lazyDownloadAllowed.set(flag);
			if (isDownloadInProgress() && !isDownloadInProgressImmediate()) {
				// suspend or resume the lazy download in progress
				cacheLoader.setLoadingAllowed(lazyDownloadAllowed.get());
				if (lazyDownloadAllowed.get()) {
					Log.info("Resuming download in progress");

					// send resumed event
					notifyPackageDownloadResumed(getPackageBeingDownloaded());
				} else {
					Log.info("Suspending download in progress");

					// send suspended event
					notifyPackageDownloadSuspended(getPackageBeingDownloaded());
				}
			}
		}
		if (lazyDownloadAllowed.get()) {

			synchronized (downloader) {
				downloader.notifyAll();
			}
			// new package to be loaded so unblock our thread
		}
	}

	boolean isLazyDownloadAllowed() {
		return lazyDownloadAllowed.get();
	}

	/**
	 * Same pattern as setLazyDownloadAllowed, but it acts only on an immediate download in
	 * progress. cacheLoader is checked for null because cloud-mode downloads run without one.
	 */
	void setImmediateDownloadAllowed(boolean flag) {
		if (immediateDownloadAllowed.get() != flag) {
			Log.info("Setting immediate download allowed: " + flag);
			immediateDownloadAllowed.set(flag);
			if (isDownloadInProgress() && isDownloadInProgressImmediate()) {
				if (cacheLoader != null) {
					cacheLoader.setLoadingAllowed(immediateDownloadAllowed
							.get());
				}

				if (immediateDownloadAllowed.get()) {
					Log.info("Resuming download in progress");

					// send resumed event
					notifyPackageDownloadResumed(getPackageBeingDownloaded());
				} else {
					Log.info("Suspending download in progress");

					// send suspended event
					notifyPackageDownloadSuspended(getPackageBeingDownloaded());
				}
			}
		}
		if (immediateDownloadAllowed.get()) {

			synchronized (downloader) {
				downloader.notifyAll();
			}
			// new package to be loaded so unblock our thread
		}
	}

	boolean isImmediateDownloadAllowed() {
		return immediateDownloadAllowed.get();
	}

	/**
	 * Sets the connected flag. In cloud mode only the flag is stored;
	 * otherwise a download in progress is suspended or resumed to match the
	 * connection state.
	 * 
	 * @param connectedFlag
	 */
	void setConnected(boolean connectedFlag) {
		// In cloud mode only the flag is stored, because those downloads have no loader to pause.
		boolean isServerCloudMode = System.getProperty("cpcloudmode").equals(
				"true");
		if (isServerCloudMode) {
			connected.set(connectedFlag);
			return;
		}
		if (connected.get() != connectedFlag) {
			Log.info("Setting connected flag in cache: " + connectedFlag);
			connected.set(connectedFlag);
		}
		// On reconnect, a download resumes only if its loader is paused. An immediate download
		// always resumes; a lazy one resumes only if lazy downloading is allowed.
		if (connected.get() == true) {
			if (isDownloadInProgress() && !cacheLoader.isLoadingAllowed()
					&& (isDownloadInProgressImmediate() || isLazyDownloadAllowed())) {
				// if connected then turn loading back on
				Log.info("Server connection re-established, "
						+ "resuming suspended package download");

				cacheLoader.setLoadingAllowed(true);
				// notify listeners
				notifyPackageDownloadResumed(getPackageBeingDownloaded());
			}
		} else {
			// We have something in progress, turn it off
			if (isDownloadInProgress() && cacheLoader.isLoadingAllowed()) {
				// if not connected then turn loading off
				Log.info("Server connection lost, " + "suspending package download");

				cacheLoader.setLoadingAllowed(false);
				// notify listeners
				notifyPackageDownloadSuspended(getPackageBeingDownloaded());
			}
		}
		
	}

	/**
	 * Cached means an entry is present in the memory map, put there by a completed download or by
	 * loadPackagesFromFile. Files on disk alone do not count.
	 */
	boolean isPackageCached(String packageID) {
		return packageContentCache.containsKey(packageID);
	}

	/**
	 * A package being downloaded is still at its queue head, so this stays false until that
	 * download finishes or fails.
	 */
	boolean arePackageDownloadQueuesEmpty() {
		return highPriorityQ.isEmpty() && lowPriorityQ.isEmpty();
	}

	/**
	 * The count includes any package currently being downloaded, since it is still queued.
	 */
	int getNumberOfDownloadsPending() {
		return highPriorityQ.size() + lowPriorityQ.size();
	}

	boolean isDownloadInProgress() {
		return downloadInProgress.get();
	}

	void setDownloadInProgressIsImmediate(boolean flag) {
		packageBeingDownloadedIsImmediate.set(flag);
	}

	boolean isDownloadInProgressImmediate() {
		return packageBeingDownloadedIsImmediate.get();
	}

	/**
	 * Returns null when the package has no memory entry.
	 */
	PackageDataCache getPackageDataCache(String packageID) {
		CPPackageData cpPackageData = packageContentCache
				.get(packageID);
		if (cpPackageData == null)
			return null;

		return cpPackageData.getPkgCache();
	}

	void removePackageDataFromCache(String packageID) {
		if (packageContentCache.containsKey(packageID)) {
			Log.info("Removing package from cache: " + packageID);
			packageContentCache.remove(packageID);
		}
	}

	/**
	 * Reports the candidate's data request to the proxy before any lookup, so the request is
	 * recorded even when the package or item is missing. Both kinds of miss log an error and
	 * return null.
	 */
	Object getItem(String candId, String packageID, String itemID) {
		cacheProxy.dataRequested(candId);

		CPPackageData cpData = packageContentCache
				.get(packageID);
		if (cpData == null) {
			Log.error("Package, " + packageID + ", is not cached");
			return null;
		}

		PackageDataCache cache = cpData.getPkgCache();
		Object c = cache.getComponent(itemID);
		if (c == null) {
			Log.error("Requested item, " + packageID + "." + itemID
					+ ", is not cached");
			return null;
		}
		return c;
	}

	/**
	 * Failures of any kind, errors included, are logged and swallowed, so expiry cleanup never
	 * fails the caller.
	 */
	void removeExpiredCacheFiles(long timestamp) {
		try {
			ContentCacheFileManager.removeExpiredPackage(timestamp);
		} 
		catch (Throwable e) {
			Log.warn("Error deleting expired cache files", e);
		}
	}

	/**
	 * Posts an email alert to the front of the local server message queue.
	 * 
	 * @param subject
	 * @param body
	 */
	public void emailAlert(String subject, String body) {
		EmailAlertData ead = new EmailAlertData();
		ead.setSubject(subject);
		ead.setEmailText(body);
		LSMessageQueue.getInstance().postMessageToFront(ead);
	}

	// package-private
	void shutdown() {
		// A second call only logs. The flag is set before the interrupt, so the woken worker sees
		// it and leaves its loop. The loader is then shut under its lock and pending listener
		// events are cancelled before the memory cache is emptied.
		if (shutdown.get()) {
			Log.info("Cache shutdown called again!");
			return;
		}
		Log.info("Shutting down cache");
		shutdown.set(true);
		if (downloader != null) {
			Log.info("Cache shutdown: shutdown package download thread");
			synchronized (downloader) {
				downloader.interrupt();
			}
		}

		Log.info("Cache shutdown: shutdown cache loader");
		synchronized (cacheLoaderSync) {
			if (cacheLoader != null) {
				try {
					cacheLoader.shutdown();
				} catch (Throwable th) {
					Log.info("Error shutting down cache loader", th);
				}
				cacheLoader = null;
			}
		}
		Log.info("Cache shutdown: shutdown cache loader completed");
		try {
			listenerNotificationService.shutdownNow();
		} catch (Throwable e) {
			Log.warn("Failed to shutdown listener notification service", e);
		}

		Log.info("Cache shutdown: cleaning up memory cache");
		try {
			cleanPackageCache();
		} catch (Throwable th) {
			Log.warn("Failed to cleanup memory cache: " + th.getMessage());
		}

		Log.info("Cache shutdown: done cleaning up memory cache");
	}

	boolean isShutdown() {
		return shutdown.get();
	}

	boolean isPrometric() {
		// site codes starting with APC are Prometric sites
		if (siteCode.toUpperCase().startsWith("APC")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Linear scan of both queues by id. The head of each queue counts as pending, including a
	 * package being downloaded right now.
	 */
	boolean isPackageDownloadPending(String packageID) {
		Iterator<PackageDataCP> iter = highPriorityQ.iterator();
		while (iter.hasNext()) {
			PackageDataCP dataCP = iter.next();
			if (dataCP.getId().equals(packageID))
				return true;
		}
		iter = lowPriorityQ.iterator();
		while (iter.hasNext()) {
			PackageDataCP dataCP = iter.next();
			if (dataCP.getId().equals(packageID))
				return true;
		}
		return false;
	}

	/**
	 * Callers pass null with false when a download ends, so suspend and resume events never name a
	 * finished package.
	 */
	private void setDownloadInProgress(String packageBeingDownloaded,
			boolean flag) {
		downloadInProgress.set(flag);
		this.packageBeingDownloaded = packageBeingDownloaded;
	}

	private String getPackageBeingDownloaded() {
		return packageBeingDownloaded;
	}

	/**
	 * Queuing an id first drops any earlier entry for it in either queue, so the package moves to
	 * the tail of the queue its current download type selects. A package that is neither immediate
	 * nor lazy throws IllegalArgumentException after the earlier packages in the list were already
	 * queued, and the worker is then not woken.
	 */
	private void addPackagesToDownload(List<PackageDataCP> packages) {

		// append these packages to the queue matching their download type
		Iterator<PackageDataCP> iter = packages.iterator();
		while (iter.hasNext()) {
			PackageDataCP element = iter.next();
			// remove package from Q incase its in it some priority
			removeFromQueue(highPriorityQ, element.getId());
			removeFromQueue(lowPriorityQ, element.getId());
			// now insert with the right priority
			if (element.isDownloadImmediate()) {
				highPriorityQ.add(element);
			} else if (element.isDownloadLazy()) {
				lowPriorityQ.add(element);
			} else {
				throw new IllegalArgumentException(
						"Unsupported package download type: "
								+ element.getDownloadType());
			}
		}
		Log.info("CacheImpl:" + highPriorityQ.size()
				+ " items in high priority queue");
		Log.info("CacheImpl:" + lowPriorityQ.size()
				+ " items in low priority queue");
		// wake up downloader
		synchronized (downloader) {
			downloader.notifyAll();
		}
	}

	/**
	 * Removes only the first match. addPackagesToDownload keeps at most one entry per id by
	 * calling this for both queues before adding.
	 */
	private void removeFromQueue(ConcurrentLinkedQueue<PackageDataCP> queue,
			String packageID) {
		Iterator<PackageDataCP> iter = queue.iterator();
		while (iter.hasNext()) {
			PackageDataCP dataCP = iter.next();
			if (dataCP.getId().equals(packageID)) {
				queue.remove(dataCP);
				return;
			}
		}
	}

	private String getAuthenticationToken() {
		return authenticationToken;
	}

	// protected methods------------------------------------------

	protected List<CacheProxyFetchListener> getPackageDownloadListeners() {
		return cacheProxy.getFetchListeners();
	}

	/**
	 * Cleans up and removes all packages in the memory cache.
	 */
	protected void cleanPackageCache() {

		
		// Each entry's cleanup runs before the map is cleared; null entries and values are
		// skipped.
		for (Entry<String, CPPackageData> e : packageContentCache.entrySet()) {
			if (e == null)
				continue;
			CPPackageData cpData = e.getValue();
			if (cpData == null)
				continue;
			cpData.cleanup();
		}

		packageContentCache.clear();
	}

	protected void notifyPackageExpiry(final String pkgId, final Date expiryDate) {
		// Each notify method captures its arguments in final variables and returns at once. The
		// listener calls happen later on the notification thread, and null listeners are skipped.
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				Log.info("Notifying listeners of expired cache : pkg=" + pkgId
						+ ", expiryDate=" + expiryDate);
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.updatePackageExpiry(pkgId, expiryDate);
					}
				}

			}
		});
	}

	protected void notifyPackageDownloadStarting(
			final Collection<PackageDataCP> packagesToDownload) {
		// The caller's collection is read later on the notification thread to build the id list,
		// so it is read after this method returns.
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				List<String> packages = new Vector<String>();
				for (PackageDataCP packageToDownload : packagesToDownload) {
					packages.add(packageToDownload.getId());
				}
				// only show packages that are being downloaded
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.setPackagesToFetch(packages);
					}
				}
			}
		});
	}

	protected void notifyPackageDownloadSuspended(final String packageID) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {

						fetchListener.packageFetchSuspended(packageID);
					}
				}
			}
		});
	}

	protected void notifyPackageDownloadResumed(final String packageID) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.packageFetchResumed(packageID);
					}
				}
			}
		});
	}

	protected void notifyPackageLoadStarted(final String packageID,
			final int numItems, final boolean loadFromFile) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.packageFetchStarting(packageID,
								numItems, loadFromFile);
					}
				}
			}
		});
	}

	/**
	 * numItems means different things in each mode. In cloud mode it is the number of bytes still
	 * to download, sent to percentageOfTotalRemanining. Otherwise it is the number of items still
	 * to load.
	 */
	private void notifyPackageDownloadProgress(final String packageID,
			final int numItems) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						// differentiate between server and cloud mode
						boolean isServerCloudMode = System.getProperty(
										"cpcloudmode").equals("true");

						if (isServerCloudMode) {
							fetchListener.percentageOfTotalRemanining(packageID,numItems);
						} else {
							fetchListener.numberOfItemsRemaining(packageID,numItems);
						}
					}
				}
			}
		});
	}

	protected void notifyPackageLoadCompleted(final String packageID) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.packageFetchCompleted(packageID);
						
					}
				}
			}
		});
	}

	protected void notifyPackageDownloadCompleted() {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.fetchCompleted();

					}

				}
			}
		});
	}

	/**
	 * Writes each package's expiry date through the file manager and queues an expiry event. The
	 * first failure stops the loop with a CacheException, and later packages in the list are left
	 * unchanged.
	 */
	protected void updatePackageExpiration(List<PackageDataCP> packagesData,
			boolean deleteOnError) throws CacheException {
		for (PackageDataCP pkgData : packagesData) {
			try {
				ContentCacheFileManager.setPackageExpiryDate(pkgData.getId(),
						pkgData.getExpiryDate());

				// notify listeners
				notifyPackageExpiry(pkgData.getId(), pkgData.getExpiryDate());

			} catch (Exception e) {
				throw new CacheException(
						"Error updating expiration time for package: "
								+ pkgData.getId(), e);
			}
		}

	}

	/**
	 * Single-package form: logs the failure before rethrowing it as a CacheException.
	 */
	protected void updatePackageExpiration(PackageDataCP packagesData,
			boolean deleteOnError) throws CacheException {

		try {
			ContentCacheFileManager.setPackageExpiryDate(packagesData.getId(),
					packagesData.getExpiryDate());

			// notify listeners
			notifyPackageExpiry(packagesData.getId(),
					packagesData.getExpiryDate());

		} catch (Exception e) {
			Log.error("Error updating expiration time for package: ", e);
			throw new CacheException("Error updating expiration time for package: "
							+ packagesData.getId(), e);
		}

	}
	
	/**
	 * Null streams are ignored and close failures are only logged.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (Throwable th) {
				Log.warn("Failed to close stream", th);
			}
	}
	
	

	/**
	 * Cloud-mode fetch for one package. It loads the package's cache through the local server
	 * manager, then decides whether the content file must be fetched again: it is missing, its
	 * length differs from the expected size, or the content id changed across the load. A package
	 * that needs fetching first defers itself and returns, and the worker moves it to the queue
	 * tail. On its next turn the file is downloaded, and in either case the package is then loaded
	 * from disk into the memory cache.
	 */
	private void downloadPackageCloud(PackageDataCP packageData)
			throws CacheException, IOException,
			UNIFYPackageContentNotAvailableException {
		File cacheFile = null;
		CPPackageData cpPackageData = null;

		boolean isIOException = false;
		String packageID = packageData.getId();
		notifyPackageExpiry(packageID, packageData.getExpiryDate());
		cacheFile = ContentCacheFileManager.getCacheFile(packageID);

		cpPackageData = packageContentCache.get(packageID);
		PackageDataCache dataCache = null;
		// The existing entry is only logged here; it is replaced by a cache built from the file
		// after loading.
		if (cpPackageData != null && cpPackageData.getPkgCache() != null) {
			dataCache = cpPackageData.getPkgCache();
			Log.debug("Data cache found in memory with "
					+ dataCache.getCount() + " items");
		}

		

		File packageCacheFileDir = new File(CacheProxyConfiguration
				.getResultsDirectory(), "packageCache");
		
		boolean isUpdateCfile = false;
		String loadedContentId = null;
		String updatedContentId = null;
		
		try {
			try {
				if (Log.isInfoEnabled()) {
					Log.info("Loading package cache for " + packageID);
				}
				PackageAdminData loadedPkgAdminData = CacheManager.getInstance().getLoadedPackage(packageID);
				// The content id before loading is taken from the in-memory manager, or else from
				// the admin cache file. If both fail, loadedContentId stays null and the id
				// comparison below forces a re-fetch.
				if (loadedPkgAdminData == null){
					try{loadedPkgAdminData = cacheProxy.getLocalServerManager().readAdminCacheFile(packageID);}catch(Exception e){
						Log.error("Could not load package admin data for " + packageID);
					}
				}
				if(loadedPkgAdminData != null){
					loadedContentId = loadedPkgAdminData.getContentId();
				}
				cacheProxy.getLocalServerManager().loadPackageCache(packageID, true);
				PackageAdminData updatedPkgAdminData = CacheManager.getInstance().getLoadedPackage(packageID);
				// A missing admin record or content id after loading reaches the Throwable branch
				// below and becomes a CacheException.
				if(updatedPkgAdminData == null || updatedPkgAdminData.getContentId() == null)
					throw new Exception("something wrong with updatedPkgAdminData ");
				updatedContentId = updatedPkgAdminData.getContentId();
			
				if(cacheFile.exists()) {
					Log.info("cpc file size is {} for package {}", cacheFile.length(),
									packageID);
				}
				Log.info(
								"pacakgeDataCP.getContentFileSize() is {} for pacakge {}",
								packageData.getContentFileSize(),
								packageID);
				// Example: a file of 10,000,000 bytes where 10,485,760 are expected is fetched
				// again even when the content ids match.
				if (!cacheFile.exists() || cacheFile.length() != packageData.getContentFileSize() || !updatedContentId.equals(loadedContentId)) {
					isUpdateCfile = true;
					if (!cacheFile.exists())
						{
						Log.info("cpc file does not exist, need to get cpc file");
						}
					else if (cacheFile.length() != packageData.getContentFileSize()){
						Log.info("cpc file length different between CP and server, need to get cpc file");
					}
					//content id updated ---- need to reload
					else if(!updatedContentId.equals(loadedContentId)){
						Log.info("contentId gets updated, needs to get cpc file");
						Log.info("loaded ContentId = " + loadedContentId);
						Log.info("updated ContentId = " + updatedContentId);
					}	
				}	
			} catch (CacheException e) {
				
				Log.info("Failed to load package cache : " + packageID, e);

				// Failures are classified. An I/O root cause, or a message mentioning IOException
				// or a timeout, becomes an IOException; this keeps the download state and makes
				// the worker retry the same package after a pause. Anything else becomes a
				// CacheException, which drops the package from the queue.
				Throwable rootCause = ServerUtility.getRootCause(e);
				boolean msgIOException = false;
				if (e.getMessage() != null) {
					msgIOException = e.getMessage().contains("IOException")
							|| e.getMessage().contains("imeout");
				}

				if (rootCause instanceof IOException || msgIOException) {
					isIOException = true;
					throw new IOException(e);
				} else
					throw e;
			} catch (CacheServiceException e) {
				Log.info("Failed to load package cache : " + packageID, e);

				Throwable rootCause = ServerUtility.getRootCause(e);
				boolean msgIOException = false;
				if (e.getMessage() != null) {
					msgIOException = e.getMessage().contains("IOException")
							|| e.getMessage().contains("imeout");
				}
				if (rootCause instanceof IOException || msgIOException) {
					isIOException = true;
					throw new IOException(e);
				} else
					throw new CacheException(e);
			} catch (IOException e) {
				Log.info("Failed to load package cache : " + packageID, e);
				isIOException = true;

				throw e;
			} catch (Throwable e) {
				Log.info("Failed to load package cache : " + packageID, e);

				throw new CacheException("Failed to load package cache : "
						+ packageID + " : " + e, e);
			}
			if(isUpdateCfile){
				//need to get cpc file
				Log.info("update cpc file is needed for " + packageID);
				
				try{
						// The first pass only sets the flag and returns. The finally block still
						// clears the in-progress state, but the reset at the end of the method is
						// skipped, so the worker re-queues the package behind the others.
						if(packageData.isPrioritizedForDownloading()==false){
							
							packageData.setPrioritizedForDownloading(true);
							Log.info("Put back in queue for package {}, wait until all packages which were already downloaded to be loaded first",
									packageID);
							return;
						}
						// The CDN source is tried first. Any failure falls back to the cloud
						// source, unless the downloadsource property is CLOUD, in which case the
						// error propagates.
						doDownloadPackageCloud(packageID, false);
		
				}catch(Exception e){
				    if( (System.getProperty("downloadsource")!=null) && (System.getProperty("downloadsource").equals("CLOUD")) ){
				    	throw e;
				    }
					// try to download from cloud
					Log.info("not able to download package {} from CDN, retry to download from cloud",packageID, e);
		  	        doDownloadPackageCloud(packageID, true);
				}
			}
			else{
				Log.info("update cpc file is NOT needed for " + packageID);

			}	
			// Any failure from here on is wrapped as an IOException, so the worker retries the
			// package rather than dropping it.
			try {
				
				// The load start is announced here only when nothing was fetched; a fresh download
				// already announced it with its byte count.
				if(isUpdateCfile==false){
					notifyPackageLoadStarted(packageData.getId(), packageData.getItemCount(), true);
					
				}
				// loadPackagesFromFile puts its own entry in the memory map. The cache built next
				// from the file map replaces that entry when it is put below.
				loadPackagesFromFile(packageData);
				if(isUpdateCfile==false)
					{
					Log.debug("Creating data cache");				
					}
				Map<String, Object> fileCacheMap = ContentCacheFileManager
						.getCacheMap(packageID, true);
				dataCache = new PackageDataCache(fileCacheMap);
				
				PackageAdminData pkgAdminData = CacheManager.getInstance()
						.getLoadedPackage(packageID);
				if (pkgAdminData != null && pkgAdminData.getKeyPassword() != null) {
					dataCache.setComponentIndexMap(pkgAdminData.getPkgId(),
							pkgAdminData.getKeyPassword());
				} else {
					Log
							.info("downloadPackageCloud(): unable to set component/index map since PackageAdminData is null or key is null");
				}

				cacheFile = ContentCacheFileManager.getCacheFile(packageID);
				updatePackageExpiration(packageData, true);
			} catch (Exception e) {
				throw new IOException(e);
			}
			// update cpPackageData cache
			cpPackageData = new CPPackageData();
			cpPackageData.setPackageID(packageID);
			cpPackageData.setPkgCache(dataCache);
			cpPackageData.setExpiryDate(packageData.getExpiryDate());
			packageContentCache.put(packageID, cpPackageData);

			PackageAdminData pkgAdminData = CacheManager.getInstance()
					.getLoadedPackage(packageID);
			// The package is already in the memory cache at this point, so a missing admin record
			// throws after the data is stored.
			if (pkgAdminData == null) {
				throw new CacheException(
						"site code exists in mode1sites.txt, so pkg cache loading skipped. Please remove.");
			}
			cacheProxy.getLocalServerManager().checkProgramSpecificData(
					pkgAdminData);

			notifyPackageLoadCompleted(packageID);

			// A .loaded marker file in the results packageCache directory records that the load
			// completed.
			File pkgLoaded = new File(packageCacheFileDir, ServerUtility.getFileNameWithVersion(packageID, ".loaded"));
			FileUtil.writeFile(pkgLoaded, "completed".getBytes());
			Log.info(pkgLoaded.getName() + " written");
		} finally {
			// After an I/O failure the in-progress state is kept, so suspend and resume events
			// still name this package during the retry. Any other outcome shuts the loader, unless
			// shutdown is under way and handles it, and clears the state.
			synchronized (cacheLoaderSync) {
				if (!isIOException) {
					if (!isShutdown() && cacheLoader != null) {
						cacheLoader.shutdown();
						cacheLoader = null;
					}
					setDownloadInProgress(null, false);
				}
			}
		}
		// Reached only on success, so the package is not re-queued by the worker.
		packageData.setPrioritizedForDownloading(false);
	}

	/*
	 * Downloads the package content file in parallel byte ranges and
	 * assembles the parts into the cache file.
	 */
	private void doDownloadPackageCloud(String packageID,  boolean useCloud )
			throws CacheException,
			UNIFYPackageContentNotAvailableException,IOException {
		File packageCacheFileDir = new File(CacheProxyConfiguration
				.getResultsDirectory(), "packageCache");
		// force remove package files
		ContentCacheFileManager.removePackage(packageID);

		// Marking progress before the transfer lets suspend and resume events name this package
		// while its ranges download.
		setDownloadInProgress(packageID, true);
        // Admin data is passed to the range threads for requesting the URL. When neither source
        // has it, they fall back to the id-only request.
        PackageAdminData loadedPkgAdminData = CacheManager.getInstance().getLoadedPackage(packageID);
        if (loadedPkgAdminData == null){
            try{loadedPkgAdminData = cacheProxy.getLocalServerManager().readAdminCacheFile(packageID);}catch(Exception e){
            Log.error("loaded admin is null",e);
            }
        }
		LSServiceClient client = (LSServiceClient) cacheProxy
				.getLocalServerManager().getLSService();

		// get content length
		
		HttpURLConnection connection = null;
		int contentLength = 0;
		boolean downloadFromCloud = false;
		try {
			// A HEAD request gives the total size without the body. The URL counts as a cloud
			// source when it contains the main launch host. That host is then replaced by the
			// local launch host; replaceAll treats the host as a regular expression.
			String S3url = client.getTimeSensitiveCFileS3Url(packageID, useCloud);
			 String launchUrlHost= System.getProperty("ibt.unify.launchUrlHost", "");
			 String mainlaunchUrlHost= System.getProperty("ibt.unify.mainlaunchUrlHost", "");

			 if(S3url.indexOf(mainlaunchUrlHost)> -1)
				 downloadFromCloud = true;			 
			 S3url= S3url.replaceAll(mainlaunchUrlHost, launchUrlHost);
			connection = openPackageConnection(S3url);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("HEAD");
			connection.connect();

			contentLength = connection.getContentLength();
			Log
					.info(
							"start downloading pacakge {} from {}, content length is : {}",
							packageID, connection.getURL(), contentLength);

			// HttpURLConnection reports -1 when the length is unknown or does not fit in an int,
			// so this catches both cases as well as an empty file.
			if (contentLength <= 0) {
				throw new UNIFYPackageContentNotAvailableException(
						"content length unknown or exceeds LONG.MAX_VALUE for "
								+ packageID);
			}
		} catch (Exception e) {
			// Every failure in this probe, including the one just thrown, is reported as content
			// unavailable. The worker treats that as a hard error that also wipes the package's
			// cached data.
			throw new UNIFYPackageContentNotAvailableException(
					"Error downloading package from Cloud  / S3Location", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		LSStationLogEvent event = new LSStationLogEvent(cacheProxy.getSitecode()
				+ " Trying to download packageID " + packageID);
		LSMessageQueue.getInstance().postMessage(event);

		notifyPackageLoadStarted(packageID, contentLength, false);

		// start downloading with multithreads
		int S3PkgRangeSize = CacheProxyConfiguration.getUnifyS3PkgDownloadRange();
		// Example: range size 2 and content length 5,500,000 → blocks of 2,097,152 bytes,
		// ceil(2.62) = 3 partitions: 0–2,097,151, 2,097,152–4,194,303 and 4,194,304–5,499,999.
		int downloadBlockSize = 1024 * 1024 * S3PkgRangeSize ;
		int maxDownloadingThreadNum = CacheProxyConfiguration
				.getUnifyS3PkgDownloadMaxThread();
		int totalPartition = (int) Math.ceil((double) contentLength
				/ (double) downloadBlockSize);
		S3RangeTransferThread[] downloadingThreads = new S3RangeTransferThread[totalPartition];
		PackageDownloadNotificationThread pdnThread;

		// One slot per range, written by that range's transfer thread and summed by the
		// notification thread.
		Integer[] downloadedSize = new Integer[totalPartition];

		// initialize
		for (int i = 0; i < totalPartition; i++) {
			downloadedSize[i] = 0;
		}
		// start download notification thread
		pdnThread = new PackageDownloadNotificationThread(packageID,
				contentLength, downloadedSize);
		pdnThread.start();

		CountDownLatch packageDownloadDoneSignal = new CountDownLatch(
				totalPartition);
		// Single-element array used as a counting semaphore. A slot is taken before a range thread
		// starts, and the thread returns it when it finishes or fails.
		Integer[] numThreadsAvailable = { maxDownloadingThreadNum };
		// Each pass sleeps 200 ms, even right after a slot is granted. The loop also stops once
		// the latch reaches zero, which a failing range thread forces, so no further ranges start
		// after a failure.
		for (int i = 0; i < totalPartition
				&& packageDownloadDoneSignal.getCount() != 0; i++) {
			boolean proceed = false;
			while (!proceed && packageDownloadDoneSignal.getCount() > 0) {
				// mutex
				synchronized (numThreadsAvailable) {
					if (numThreadsAvailable[0] > 0) {
						numThreadsAvailable[0] = numThreadsAvailable[0] - 1;
						proceed = true;
					}
				}
				// sleep for some time
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			if (proceed == true) {
				// Nominal range i spans block i; the last range is clipped to the final byte.
				Integer fromRange = (i * downloadBlockSize );
				Integer toRange = ((i + 1) * downloadBlockSize  - 1);
				if (toRange.intValue() >= contentLength - 1) {
					toRange = contentLength - 1;
				}
				S3RangeTransferThread s3RangeTransferThread = new S3RangeTransferThread(
						packageID, fromRange, toRange, loadedPkgAdminData,
						client, downloadedSize, i, packageDownloadDoneSignal,
						numThreadsAvailable, useCloud);
				downloadingThreads[i] = s3RangeTransferThread;
				s3RangeTransferThread.start();
			}
		}
		// waiting for all range download completed
		try {
			// Returns when every range has counted down, or when one failure has counted the latch
			// to zero. An interrupt also ends the wait and is swallowed.
			packageDownloadDoneSignal.await();
		} catch (InterruptedException e) {
		}

		// Slots never started stay null and are skipped. The first failed range's exception
		// becomes the cause.
		for (int i = 0; i < totalPartition; i++) {
			if (downloadingThreads[i] != null
					&& downloadingThreads[i].getStatus().equals(
							downloadingThreads[i].FAILED)) {
				throw new UNIFYPackageContentNotAvailableException(
						"Error downloading package from Cloud  / S3Location",
						downloadingThreads[i].getException());
			}
		}

		Log.info("All range contents get downloaded for {}, assemble them together",
				packageID);

		// assemble the cache file from the downloaded parts
		File cFile = ContentCacheFileManager.getCacheFile(packageID);
		// Parts are named after the cache file path plus their start offset. They are appended in
		// offset order and each is deleted after copying; a part that is not on disk makes its
		// FileInputStream throw.
		OutputStream out = new FileOutputStream(cFile);
		byte buf[] = new byte[1024 * 4];
		for (int i = 0; i < totalPartition; i++) {
			Integer rangeFrom = i * downloadBlockSize;
			File partialCFile = new File(ContentCacheFileManager.getCacheFile(packageID).getAbsolutePath()
					+ rangeFrom);
			InputStream in = new FileInputStream(partialCFile);
			int b = -1;
			while ((b = in.read(buf)) >= 0) {
				out.write(buf, 0, b);
				out.flush();
			}
			in.close();
			partialCFile.delete();
		}
		out.close();

		// The assembled size must equal the HEAD length, or the IOException sends the package back
		// for a retry.
		if (cFile.length() != contentLength) {
			Log.error("downloaded package file {} has size {}, not same as contentLength {}",
					cFile.toString(), cFile.length(), contentLength);
			throw new IOException("downloaded package file " + cFile.toString()
					+ " has size " + cFile.length() + ", not same as contentLength " + contentLength);
		}

		String downloadSource = "CDN";
		if(downloadFromCloud)
			 downloadSource = "CLOUD";
		String msg = "After downloading package: " + "cacheProxyId=" + cacheProxy.getCacheProxyStartupInfo().getCpId() + ", siteCode=" 
					+ cacheProxy.getSitecode() + ", packageID=" + packageID  + ", mode="+downloadSource; 
		LSStationLogEvent logEvent = new LSStationLogEvent(msg);
		LSMessageQueue.getInstance().postMessage(logEvent);
	}
	
	
    /**
     * URLs on the delivery server host, taken from the code base, get the site code appended as a
     * query parameter, which assumes the URL already has a query string. They also get Basic
     * authentication with the service user id and password. Other URLs get no credentials, and
     * their host is replaced by the ibt.unify.downloadUrlHost property when it is set.
     */
    private HttpURLConnection openPackageConnection(String url) throws URISyntaxException, MalformedURLException, IOException{        
        URI uri = new URI(CacheProxyConfiguration.getCodeBase());
        HttpURLConnection connection = null;
        if (url.contains(uri.getHost())) {
            //If the url comes from the Delivery Server, add sitecode and set BASIC Authentication.
            url = url + "&sitecode=" + CacheProxyConfiguration.getSiteCode();
            connection = (HttpURLConnection) new URL(url).openConnection();
            String authString = CacheProxyConfiguration.getCacheProxyServiceUserId()
                    + ":" + CacheProxyConfiguration.getCacheProxyServicePassword();
            // Basic authentication sends Base64 of "user:password" in the Authorization header.
            String authStringEnc = new String(Base64.encodeBase64(authString.getBytes()));
            connection.setRequestProperty("Authorization", "Basic "
                    + authStringEnc);
        }
        else{
            //If the url comes from other servers, replace the host with the downloadUrlHost if necessary.
            //Set no Authentication.
            String downloadUrlHost=System.getProperty("ibt.unify.downloadUrlHost");
    		if(downloadUrlHost != null){				
				URI dowloadUri = new URI(url);
    			url=url.replace(dowloadUri.getHost(), downloadUrlHost);
    		} 
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        return connection;
        
    }

	/**
	 * Fetches one byte range into file on a separate transfer thread with a time limit, resuming
	 * after whatever the file already holds. It returns true only if the transfer finished
	 * completely in time. HTTP errors, length mismatches and timeouts return false instead of
	 * throwing, so the calling range thread retries.
	 */
	public boolean saveS3fileWithProgress(File file, String url,
			String packageID, int retryCount, Integer rangeFrom,
			Integer rangeTo, Integer[] downloadedSize, int index)
			throws MalformedURLException, IOException {

		// Example: configured timeout 60,000 ms and retryCount 3 → 60,000 × 2² = 240,000 ms for
		// this attempt.
		long S3PkgDownloadTimeout = CacheProxyConfiguration
				.getUnifyS3pkgDownloadTimeout();
		// the time allowed for this attempt doubles with each retry:
		// PkgDownloadTimeout*POWER(2,retryCount-1)
		long timeAllowedForPackageDownload = S3PkgDownloadTimeout
				* (long) Math.pow(2, retryCount - 1);
		Log.debug("saveS3fileWithProgress retry attempt {}, time allowed = ",
				retryCount, timeAllowedForPackageDownload);

		HttpURLConnection connection = null;

		// Resume example: range 0–1,048,575 with 300,000 bytes already on disk → request
		// bytes=300000-1048575 and expect 748,576 bytes. Only this method's copy of rangeFrom
		// changes.
		if (file.exists()) {
			rangeFrom = rangeFrom + (int) file.length();
		}

		try {
			connection = openPackageConnection(url);
			if (rangeTo == null) {
				connection.setRequestProperty("Range", "bytes=" + rangeFrom
						+ "-");
			} else {
				connection.setRequestProperty("Range", "bytes=" + rangeFrom
						+ "-" + rangeTo);
			}

			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.connect();

			// Any status outside 2xx is rejected; 206 Partial Content passes.
			if ((connection.getResponseCode() / 100) != 2) {
				Log.error(
						"S3 status code not 200, receieved response code {} from url {}",
						connection.getResponseCode(),connection.getURL());
				throw new IOException("S3 response code not 200");
			}

			int contentLength = connection.getContentLength();

			Log.info("Loading package {} for bytes range {} - {}, cache file is {} ",
					packageID, rangeFrom, rangeTo,file.toString());

			if (contentLength < 1) {
				Log.error("S3 contentLength < 1");
				throw new IOException("S3 contentLength < 1");
			}

			// The server must return exactly the requested span. A server that ignores Range and
			// sends the whole file fails here.
			if (contentLength != rangeTo - rangeFrom + 1) {
				throw new IOException("content length returned for the range request is not the same as the range");
			}

			InputStream stream = connection.getInputStream();

			S3TransferThread s3TransferThread = new S3TransferThread(file,
					packageID, contentLength, stream, downloadedSize, index);
			s3TransferThread.start();
			Log.debug("S3DownloadThread joinging time in miliseconds is "
					+ timeAllowedForPackageDownload);
			// join waits at most the allowed time. A transfer still running is told to abort, and
			// that makes the method report failure.
			s3TransferThread.join(timeAllowedForPackageDownload);

			Log.debug("S3DownloadThread iscompleted = "
					+ s3TransferThread.isCompleted());
			if (s3TransferThread.isCompleted()) {
				return true;
			} else {
				Log.info("setting S3DownloadThread abort");
				s3TransferThread.abort();
				return false;
			}
		} catch (Exception e) {
			// stop downloading if there is issue on package at server side
			Log.error(e.getMessage(), e);
			// Exceptions also end in false, so the caller's retry loop handles them like a
			// timeout.
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Applies the same host rule as openPackageConnection to an existing connection: Basic
	 * credentials only for the delivery server host, and no site code is added.
	 */
	public void applyAuthentication(String url, HttpURLConnection connection) throws URISyntaxException {
		URI uri = new URI(CacheProxyConfiguration.getCodeBase());
		if (url.contains(uri.getHost())) {
			//Apply BASIC Authentication
			Log.info(url+" requires authentication.");

			String authString = CacheProxyConfiguration.getCacheProxyServiceUserId()
					+ ":" + CacheProxyConfiguration.getCacheProxyServicePassword();
			String authStringEnc = new String(Base64.encodeBase64(authString.getBytes()));

			connection.setRequestProperty("Authorization", "Basic "
					+ authStringEnc);
		}
		else{
			Log.info(url+" does not require authentication.");	
		}
	}
	
	
	
	/**
	 * Non-cloud fetch. It loads the package's server-side cache, then streams the package's items
	 * through a new CacheLoader into a PackageDataCache and blocks until the loader's listener
	 * reports completion or an error. The data cache is reused from the memory map when present;
	 * otherwise it is built over the file-backed cache map. Its MD5 digests are replaced by the
	 * request's.
	 */
	private void downloadPackage(PackageDataCP packageData)
			throws CacheException, IOException {
		File cacheFile = null;
		String packageID = packageData.getId();
		notifyPackageExpiry(packageID, packageData.getExpiryDate());

		boolean isIOException = false;
		int totalNumberOfItems = packageData.getItemCount();
		cacheFile = ContentCacheFileManager.getCacheFile(packageID);
		// The file reference is kept only for the log line below.
		if (!cacheFile.exists()) {
			cacheFile = null;
		}
		Log.info("Loading package: " + packageID + ", # items: "
				+ totalNumberOfItems + ", cache file: "
				+ (cacheFile == null ? "null" : cacheFile.getAbsolutePath()));

		// The load start is announced before any step that can fail.
		notifyPackageLoadStarted(packageID, totalNumberOfItems, false);

		CPPackageData cpPackageData = packageContentCache
				.get(packageID);
		PackageDataCache dataCache = null;
		if (cpPackageData != null && cpPackageData.getPkgCache() != null) {
			dataCache = cpPackageData.getPkgCache();
			Log.debug("Data cache found in memory with "
					+ dataCache.getCount() + " items");
		} else {
			Log.debug("Creating data cache");

			Map<String, Object> fileCacheMap = ContentCacheFileManager
					.getCacheMap(packageID, true);
			dataCache = new PackageDataCache(fileCacheMap);
			PackageAdminData pkgAdminData = CacheManager.getInstance()
					.getLoadedPackage(packageID);
			if (pkgAdminData != null && pkgAdminData.getKeyPassword() != null) {
				dataCache.setComponentIndexMap(pkgAdminData.getPkgId(),
						pkgAdminData.getKeyPassword());
			} else {
				Log
						.info("downloadPackage(): unable to set component/index map since PackageAdminData is null or key is null");
			}
		}
		dataCache.setMd5Hashes(packageData.getMd5Sums());
		try {

			try {
				if (Log.isInfoEnabled()) {
					Log.info("Loading package cache for " + packageID);
				}
				cacheProxy.getLocalServerManager().loadPackageCache(packageID,
						true);

			} catch (CacheException e) {
				Log.info("Failed to load package cache : " + packageID, e);

				// Same classification as in the cloud path: I/O-like failures become IOException
				// and keep the download state for a retry, and other failures become a
				// CacheException.
				Throwable rootCause = ServerUtility.getRootCause(e);
				boolean msgIOException = false;
				if (e.getMessage() != null) {
					msgIOException = e.getMessage().contains("IOException")
							|| e.getMessage().contains("imeout");
				}

				if (rootCause instanceof IOException || msgIOException) {
					isIOException = true;
					throw new IOException(e);
				} else
					throw e;

			} catch (CacheServiceException e) {
				Log.info("Failed to load package cache : " + packageID, e);

				Throwable rootCause = ServerUtility.getRootCause(e);
				boolean msgIOException = false;
				if (e.getMessage() != null) {
					msgIOException = e.getMessage().contains("IOException")
							|| e.getMessage().contains("imeout");
				}
				if (rootCause instanceof IOException || msgIOException) {
					isIOException = true;
					throw new IOException(e);
				} else
					throw new CacheException(e);

			} catch (IOException e) {
				Log.info("Failed to load package cache : " + packageID, e);
				isIOException = true;

				throw e;
			} catch (Throwable e) {
				Log.info("Failed to load package cache : " + packageID, e);

				throw new CacheException("Failed to load package cache : "
						+ packageID + " : " + e, e);
			}

			// Monitor shared with the listener: the listener sets its done flag under this monitor
			// and this thread waits on it.
			Object notifyMe = "listenerNotifyMe";
			CPCacheLoaderListener cacheListener = new CPCacheLoaderListener(
					packageID, totalNumberOfItems, notifyMe);
			// The loader is created, configured and enabled, and the in-progress flag is set, all
			// under cacheLoaderSync, so shutdown never shuts a half-configured loader.
			synchronized (cacheLoaderSync) {
				cacheLoader = new CacheLoader(cacheProxy
						.getCommunicationCentral(), getAuthenticationToken(),
						packageID, dataCache, cacheListener);
				// The items to load are the package's dependencies. Transfer rate and timeouts
				// come from the proxy configuration.
				cacheLoader.addItemsToLoadQueue(packageData.getDependencies());
				cacheLoader.setDataTransferRate(CacheProxyConfiguration
						.getIncreasedCacheTransferRate());
				cacheLoader.setDataTransferInactivityTimeout(CacheProxyConfiguration
						.getCacheInactivityTimeout());
				cacheLoader.setDataTransferRequestTimeout(CacheProxyConfiguration
						.getCacheWaitTimeout());
				// The first progress event reports every item as remaining.
				notifyPackageDownloadProgress(packageID, totalNumberOfItems);
				cacheLoader.setLoadingAllowed(true);
				setDownloadInProgress(packageID, true);
			}
			synchronized (notifyMe) {
				try {
					// The loader may signal before this point is reached; its done flag, set under
					// this lock, keeps that notify from being lost.
					while (!cacheListener.isDone())
						notifyMe.wait();
				} catch (InterruptedException e) {
					// An interrupt during shutdown is swallowed and the error checks below still
					// run; any other interrupt becomes a CacheException.
					if (!shutdown.get()) {
						throw new CacheException(
								"Interrupted while waiting for items to load",
								e);
					}
				}
				// check if there was a cache error
				if (cacheListener.getError() != null) {
					Log.error(
							"Cache loader listener notified us of an error",
							cacheListener.getError());

					throw new CacheException("Cache loader error",
							cacheListener.getError());
				}

				if (cacheListener.getTotalNumberOfItemsLoaded() != totalNumberOfItems) {
					Log
							.error("Cache loader listener notified us, but no error and not done loading");
					throw new CacheException(
							"Error waiting for items to load");
				}

				Log.info("Package: " + packageID + ", all items loaded");

			}

			// update cpPackageData cache
			cpPackageData = new CPPackageData();
			cpPackageData.setPackageID(packageID);
			cpPackageData.setPkgCache(dataCache);
			cpPackageData.setExpiryDate(packageData.getExpiryDate());
			// Only now does isPackageCached return true for this package.
			packageContentCache.put(packageID, cpPackageData);

			PackageAdminData pkgAdminData = CacheManager.getInstance()
					.getLoadedPackage(packageID);
			if (pkgAdminData == null) {
				throw new CacheException(
						"site code exists in mode1sites.txt, so pkg cache loading skipped. Please remove.");
			}
			cacheProxy.getLocalServerManager().checkProgramSpecificData(
					pkgAdminData);

			notifyPackageLoadCompleted(packageID);

			File packageCacheFileDir = new File(CacheProxyConfiguration
					.getResultsDirectory(), "packageCache");
			File pkgLoaded = new File(packageCacheFileDir, ServerUtility.getFileNameWithVersion(packageID, ".loaded"));
			FileUtil.writeFile(pkgLoaded, "completed".getBytes());
			Log.info(pkgLoaded.getName() + " written");
		} finally {
			// As in the cloud path, an I/O failure leaves the loader and in-progress state for the
			// retry, and any other outcome clears them.
			synchronized (cacheLoaderSync) {
				if (!isIOException) {
					if (!isShutdown() && cacheLoader != null) {
						cacheLoader.shutdown();
						cacheLoader = null;
					}
					setDownloadInProgress(null, false);
				}
			}

		}
	}

	/**
	 * Utility method for loading packages from a file.
	 */
	protected void loadPackagesFromFile(PackageDataCP packageDetails)
			throws Exception {
		PackageDataCache dataCache;
		CPPackageData packageData;

		String pkgId = packageDetails.getId();

		// Only a log line is written when no cache file exists. Otherwise the file's cache map
		// backs a new data cache with the requested MD5 sums, and this replaces any memory entry
		// for the package.
		if (ContentCacheFileManager.cacheFileExists(pkgId)) {
			File cacheFile = ContentCacheFileManager.getCacheFile(pkgId);
			// load them from the file
			Log.info("CacheImpl.loadPackagesFromFile:loading package "
					+ pkgId + " from file " + cacheFile);

			Map<String, Object> cacheMap = ContentCacheFileManager.getCacheMap(
					pkgId, false);
			dataCache = new PackageDataCache(cacheMap);
			dataCache.setMd5Hashes(packageDetails.getMd5Sums());
			PackageAdminData pkgAdminData = CacheManager.getInstance()
					.getLoadedPackage(packageDetails.getId());
			if (pkgAdminData != null && pkgAdminData.getKeyPassword() != null) {
				dataCache.setComponentIndexMap(pkgAdminData.getPkgId(),
						pkgAdminData.getKeyPassword());
			} else {
				Log
						.info("loadPackagesFromFile(): unable to set component/index map since PackageAdminData is null or key is null");
			}

			packageData = new CPPackageData();
			packageData.setExpiryDate(packageDetails.getExpiryDate());

			packageData.setPackageID(packageDetails.getId());
			packageData.setPkgCache(dataCache);
			packageContentCache.put(packageDetails.getId(), packageData);
			Log.info("CacheImpl.loadPackagesFromFile:package "
					+ packageDetails.getId() + " loaded from file, "
					+ dataCache.getCount() + " components found.");

		} else {
			Log.info("CacheImpl.loadPackagesFromFile:package "
					+ packageDetails.getId() + " not found in file.");
		}
	}

	
	
	/**
	 * Creates the first free temp file name by probing suffixes 0, 1, 2 and so on. Example:
	 * ibt-c-tmp-0 and ibt-c-tmp-1 exist → ibt-c-tmp-2 is created.
	 */
	private File createCacheDiskFile() {
		File cacheFile;
		int i;

		Log.info("CacheImpl.createCacheDiskFile: called...");

		i = 0;
		String path = ClientProperties.getInstance().getCacheTempDirectory()
				+ File.separatorChar + "ibt-c-tmp-";

		do {
			cacheFile = new File(path + i); // get new file
			i++;
		} while (cacheFile.exists());

		try {
			// createNewFile returns false if the name was taken after the probe. That case, like
			// an IOException, returns null.
			if (!cacheFile.createNewFile()) {
				Log.error("CacheImpl.createCacheDiskFile: Unable to create file: "
						+ cacheFile.getAbsolutePath());
				return null;
			}
		} catch (IOException e) {
			Log.error("CacheImpl.createCacheDiskFile: Unable to create file: "
					+ cacheFile.getAbsolutePath());
			return null;
		}

		Log.info("CacheImpl.createCacheDiskFile: using \""
				+ cacheFile.getAbsolutePath() + "\" as cache disk file");

		return cacheFile;
	}

	// local classes

	private class CPCacheLoaderListener implements CacheLoaderListener {

		private String packageID;
		private int totalNumberOfItems;

		/**
		 * done is written and notified only while notifyMe is held, the same monitor
		 * downloadPackage waits on, so a signal sent before the wait starts is still seen.
		 */
		private final Object notifyMe;
		private Throwable error;
		private int numberLoaded;
		private boolean done;

		public CPCacheLoaderListener(String packageID,
				int totalNumberOfItems, Object notifyMe) {
			this.packageID = packageID;
			this.totalNumberOfItems = totalNumberOfItems;
			this.notifyMe = notifyMe;
		}

		public int getTotalNumberOfItemsLoaded() {
			return totalNumberOfItems;
		}

		public Throwable getError() {
			return error;
		}

		public boolean isDone() {
			return done;
		}

		/**
		 * Does not set done, so the waiting download keeps waiting. Listeners get a suspended
		 * event only if a download is marked in progress.
		 */
		public void notifyIOError(IOException th) {
			
			Log.error("Network error while loading package, resume download after URL refresh");
			if ( isDownloadInProgress()) {
				notifyPackageDownloadSuspended(getPackageBeingDownloaded());
			}
		}

		/**
		 * Checksum and cache errors both store the error and then end the wait; downloadPackage
		 * rethrows the error as a CacheException.
		 */
		public void notifyChecksumError(ComponentChecksumException th) {
			error = th;
			synchronized (notifyMe) {
				done = true;
				notifyMe.notifyAll();
			}
		}

		public void notifyCacheError(CacheException th) {
			error = th;
			synchronized (notifyMe) {
				done = true;
				notifyMe.notifyAll();
			}
		}

		/**
		 * Example: 50 items with batches of 20 and then 40 → 30 remaining, then 0, clamped instead
		 * of -10.
		 */
		public void notifyItemsLoaded(List itemsLoaded) {
			numberLoaded += itemsLoaded.size();
			int itemsRemaining = totalNumberOfItems - numberLoaded > 0 ? totalNumberOfItems
					- numberLoaded
					: 0;
			notifyPackageDownloadProgress(packageID, itemsRemaining);
		}

		public void notifyAllItemsLoaded() {
			synchronized (notifyMe) {
				done = true;
				notifyMe.notifyAll();
			}
		}
	}

	/**
	 * Daemon worker that does all queue consumption. Each cycle waits for work, drains the
	 * high-priority queue while either kind of download is allowed, and then drains the
	 * low-priority queue while lazy downloading is allowed and the proxy is ready. When both
	 * queues are empty it signals completion, then pauses and runs the installer check.
	 */
	private class PackageDownloadThread   extends Thread {
		/**
		 * Monitor used to wake callers of downloadImmediately once both queues are empty.
		 */
		private final String notifyMeWhenQueuesAreEmpty = "NotifyMeWhenQueuesAreEmpty";

		public PackageDownloadThread() {
			super("PackageDownloadThread");
			// As a daemon thread it does not keep the JVM running.
			setDaemon(true);
		}

		public void run() {
			Log.info("Package download thread running.");

			while (!isShutdown()) {

				// Sleeps for up to a minute or until woken. An interrupt or a still-empty queue
				// restarts the cycle, which re-checks shutdown, so the installer check below is
				// skipped while idle.
				if (arePackageDownloadQueuesEmpty()) {
					try {
						synchronized (this) {
							Log.trace("Package download thread going to sleep until notified");
							this.wait(1000 * 60);
							if (arePackageDownloadQueuesEmpty()) {
								continue;
							}
						}
					} catch (InterruptedException e) {
						continue;
					}
				}

				// download the packages if we are allowed to
				// download immediate packages or lazy packages
				while (!isShutdown()
						&& !highPriorityQ.isEmpty()
						&& (isImmediateDownloadAllowed() || isLazyDownloadAllowed())) {
					Log.info("Download high priority packages");

					// The immediate flag is set before the download, so allow-flag changes during
					// it act on this download.
					setDownloadInProgressIsImmediate(true);
					// peek, not poll: the package stays queued during its download, so pending
					// checks and downloadImmediately still see it.
					PackageDataCP packageData = highPriorityQ
							.peek();

					try {
						download(packageData);
						setDownloadInProgressIsImmediate(false);
						// After an attempt ends without an exception the head is removed. A
						// package that deferred itself, with its prioritized flag still set, goes
						// back at the tail.
						highPriorityQ.remove();
						if (packageData.isPrioritizedForDownloading()) {
							highPriorityQ.add(packageData);
						}
					} catch (IOException e) {
						// The package stays at the head and is retried after the configured pause.
						// The loader's listener emits a suspended event, and any failure reaching
						// it, including the case with no loader, is only logged.
						Log.info("trouble loading package cache due to IOException ");
						try {	
							cacheLoader.getCacheLoaderListener().notifyIOError(e);
						}catch (Exception e2 ){
							Log.info("pkgdownload exception: "  + e2.toString());
						}
						sleepHere(CacheProxyConfiguration.getSleepTimeOnPacakgeDownloadTimeout());
					} catch (UNIFYPackageContentNotAvailableException e) {
						Log.error(
								"Error downloading package contents:",
								e);

						setDownloadInProgressIsImmediate(false);

						// Content-unavailable errors drop the package and also wipe its cached
						// data and files (true). Other cache errors drop it without the wipe.
						handleDownloadException(highPriorityQ, packageData,
								true);
					} catch (CacheException e) {
						Log.error(
								"Error downloading package contents:",
								e);

						setDownloadInProgressIsImmediate(false);

						handleDownloadException(highPriorityQ, packageData,
								false);
					}
				}
				// Immediate permission is one-shot: it is revoked once the high-priority queue is
				// drained.
				if (highPriorityQ.isEmpty() && isImmediateDownloadAllowed()) {
					Log.info("All immediate packages have been downloaded");
					setImmediateDownloadAllowed(false);
				}

				// Lazy packages also need the proxy to be in STATUS_READY, checked before each
				// package.
				while (!isShutdown()
						&& !lowPriorityQ.isEmpty()
						&& isLazyDownloadAllowed()
						&& cacheProxy.getStatus().equals(
								CacheProxyStatus.STATUS_READY)) {
					Log.info("Download low priority packages");

					PackageDataCP packageData = lowPriorityQ
							.peek();
					setDownloadInProgressIsImmediate(false);
					try {
						download(packageData);
						lowPriorityQ.remove();
						if (packageData.isPrioritizedForDownloading()) {
							lowPriorityQ.add(packageData);
						}
					} catch (IOException e) {						
						Log.info("trouble loading package cache due to IOException ");
						try{
						cacheLoader.getCacheLoaderListener().notifyIOError(e);
					} catch (Exception e2 ){
						Log.info("pkgdownload exception: "  + e2.toString());
					}
						sleepHere(CacheProxyConfiguration.getSleepTimeOnPacakgeDownloadTimeout());
					} catch (UNIFYPackageContentNotAvailableException e) {
						Log.error(
								"Error downloading package contents:",
								e);
						handleDownloadException(lowPriorityQ,
								packageData, true);
					} catch (CacheException e) {
						Log.error(
								"Error downloading package contents:",
								e);
						handleDownloadException(lowPriorityQ,
								packageData, false);
					}
				}

				// Runs when a cycle ends with both queues empty. Sites whose code starts with CLEP
				// refresh their auth token, then listeners get the completed event and any
				// downloadImmediately callers are woken.
				if (!isShutdown() && arePackageDownloadQueuesEmpty()) {
					Log.info("Package download thread terminatting.");
					if ((cacheProxy.getSitecode() != null) &&  cacheProxy.getSitecode().toUpperCase().startsWith("CLEP")) {
						Log.info("Refreshing cognito Auth Token for site={}", cacheProxy.getSiteCode());
						refreshCognitoToken();
					}
					notifyPackageDownloadCompleted();
					synchronized (notifyMeWhenQueuesAreEmpty) {
						notifyMeWhenQueuesAreEmpty.notifyAll();
					}
				}

				try {
					synchronized (this) {
						// Five-second pause between cycles, after which the installer check runs.
						this.wait(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InstallerDownload.downloadInstallers(cacheProxy);
			}
			Log.info("Package download thread terminatting.");
		}

		/**
		 * Fetches a fresh token for the site and stores it even when it is null or empty.
		 * Communication failures are logged and the stored token is left unchanged.
		 */
		private void refreshCognitoToken() {
			try {
				LSServiceClient client = (LSServiceClient) cacheProxy
						.getLocalServerManager().getLSService();
				String cToken = client.getGetCognitoAuthToken(cacheProxy.getSitecode());
				if (cToken == null || cToken.length() == 0) {
					Log.info("Failed to refresh Cognito Token ");
				} else {
					Log.info("Recieved Cognito Token for refresh successfully");
				}
				
				CogAuthTokenManager.getInstance().setToken(cToken);
			} catch (CPCommunicationException e) {
				Log.error("Error Refreshing cognitoToken", e);
				e.printStackTrace();
			} catch (CacheCommunicationException e) {
				Log.error("Error Refreshing cognitoToken", e);
				e.printStackTrace();
			} catch (CacheServiceException e) {
				Log.error("Error Refreshing cognitoToken", e);
				e.printStackTrace();
			}
		}

		/**
		 * queue.remove() drops the head, which is the failed package, since the worker always
		 * works on the peeked head.
		 */
		private void handleDownloadException(
				ConcurrentLinkedQueue<PackageDataCP> queue,
				PackageDataCP packageData, boolean checkPointRestart) {
			notifyPackageDownloadError(packageData.getId(), checkPointRestart);

			String msg = cacheProxy.getSitecode() + "Error downloading package:" + packageData.getId();
			LSStationLogEvent event = new LSStationLogEvent(msg);
			LSMessageQueue.getInstance().postMessage(event);
		
			queue.remove();
		}
		
		/**
		 * Interrupts are swallowed, so a shutdown during the pause is noticed only at the next
		 * loop check.
		 */
		private void sleepHere(Long miliseconds) {
			
			try {
				Log.info(" retry in "+ miliseconds + " miliseconds...");
				Thread.sleep( miliseconds);
			} catch (Exception e) {
			}
		}
		
		/**
		 * Chooses the cloud or item-by-item path from the cpcloudmode property on every package.
		 * CacheExceptions are logged here before they reach the queue handling.
		 */
		private void download(PackageDataCP pkgToDownload)
				throws IOException,
				UNIFYPackageContentNotAvailableException,
				CacheException {

			try {
				boolean isServerCloudMode = System.getProperty("cpcloudmode").equals("true");
				Log.debug("checking for neaa site {} ", siteCode);

				if(isServerCloudMode ) 
					downloadPackageCloud(pkgToDownload);
				else
					downloadPackage(pkgToDownload);
			} catch (CacheException e) {
				Log.error(
						"Error downloading the package",
						e);
				throw e;
				}
		}

	}
	/**
	 * Downloads one byte range into its own part file with retries, then counts down the shared
	 * latch and returns its semaphore slot. On failure it records FAILED and its exception and
	 * counts the latch all the way down, so the dispatcher stops starting ranges and the waiting
	 * method wakes to see the failure.
	 */
	class S3RangeTransferThread extends Thread {

		private String packageID;
		private Integer rangeFrom;
		private Integer rangeTo;
		private PackageAdminData loadedPkgAdminData;
		private LSServiceClient client;
		private Integer[] downloadedSize;
		private int index;
		private CountDownLatch packageDownloadDoneSignal;
		private Integer[] numThreadsAvailable;
		private boolean useCloud;

		/**
		 * Status strings are compared with equals by the method that waits on the latch.
		 */
		String IN_PROGRESS = "IN_PROGRESS";
		String COMPETED = "COMPETED";
		String FAILED = "FAILED";
		String NOT_STARTED = "NOT_STARTED";

		private String status = NOT_STARTED;
		private Exception exception;


		S3RangeTransferThread(String packageID, Integer rangeFrom,
				Integer rangeTo, PackageAdminData loadedPkgAdminData,
				LSServiceClient client, Integer[] downloadedSize, int index,
				CountDownLatch packageDownloadDoneSignal,
				Integer[] numThreadsAvailable, boolean useCloud) {

			this.packageID = packageID;
			this.rangeFrom = rangeFrom;
			this.rangeTo = rangeTo;
			this.loadedPkgAdminData = loadedPkgAdminData;
			this.client = client;
			this.downloadedSize = downloadedSize;
			this.index = index;
			this.packageDownloadDoneSignal = packageDownloadDoneSignal;
			this.numThreadsAvailable = numThreadsAvailable;
			this.useCloud = useCloud;

		}

		@Override
		public void run() {
			try {
				this.status = IN_PROGRESS;

				// save the file with different name as packageID + rangeFrom
				File cFile = new File(ContentCacheFileManager.getCacheFile(packageID).getAbsolutePath()
						+ rangeFrom);

				boolean blnS3DownloadResult = false;
				int s3RetryCount = 0;
				Exception ex = null;
				int retryTimes = CacheProxyConfiguration
						.getUnifyS3PkgDownloadReties();

				// s3RetryCount is incremented in the condition, so attempts are numbered from 1
				// and at most the configured count run. Example: 3 retries → attempts 1, 2 and 3,
				// with the time limit doubling each time. A fresh time-limited URL is requested on
				// every attempt.
				while ((!blnS3DownloadResult) && s3RetryCount++ < retryTimes) {
					try {
						Log
								.info(
										"start downloading package {} for range {}-{} on {} time",
										packageID, rangeFrom, rangeTo,
										s3RetryCount);
						String S3url;
						if (loadedPkgAdminData == null) {
							S3url =  client.getTimeSensitiveCFileS3Url(packageID, useCloud);
						} else {

							S3url = client.getTimeSensitiveCFileS3Url(packageID,
									loadedPkgAdminData, useCloud);
						}
						 String launchUrlHost= System.getProperty("ibt.unify.launchUrlHost", "");
						 String mainlaunchUrlHost= System.getProperty("ibt.unify.mainlaunchUrlHost", "");
						 S3url = S3url.replaceAll(mainlaunchUrlHost, launchUrlHost);

						// delete the partial file if its still there in the first round
						// because there may be leftover from last partially download
						if (s3RetryCount == 1 && cFile.exists()) {

							cFile.delete();
							if (cFile.exists()) {
								Log.info(cFile.getAbsolutePath()
										+ " exists, not able to delete");
							}
						}
						// Later attempts keep the partial file, so saveS3fileWithProgress resumes
						// after its bytes.
						Log
								.debug(
										"Trying to download range bytes {} - {} from cloud/s3 for retry {}",
										rangeFrom, rangeTo, s3RetryCount);
						long start = Calendar.getInstance().getTimeInMillis();

						blnS3DownloadResult = saveS3fileWithProgress(cFile, S3url
								, packageID, s3RetryCount, rangeFrom,
								rangeTo, downloadedSize, index);

						long end = Calendar.getInstance().getTimeInMillis();
						Log
								.info(
										"time spent on downloading range bytes {} - {} is : {} ",
										rangeFrom, rangeTo, (end - start));
					} catch (Exception e) {
						Log.error("Exception on downloading package from S3 ", e);
						ex = e;
					}
				}

				// When every attempt fails, the part file is removed and the last exception, if
				// any, becomes the cause.
				if (blnS3DownloadResult == false) {

					if (cFile.exists()) {
						cFile.delete();
					}

					throw new UNIFYPackageContentNotAvailableException(
							"Error downloading package from Cloud  / S3Location",
							ex);
				}

				// The latch counts down before the slot is returned, so the dispatcher may see a
				// zero count first and stop.
				this.status = COMPETED;
				packageDownloadDoneSignal.countDown();
				synchronized (numThreadsAvailable) {
					numThreadsAvailable[0] = numThreadsAvailable[0] + 1;
				}
			} catch (Exception e) {
				Log.error("Error downloading package bytes range " + rangeFrom
						+ " - " + rangeTo + " from Cloud  / S3Location", e);

				this.status = FAILED;
				this.exception = e;
				// have to stop immediately for all threads if one of it
				// downloading failed
				while (packageDownloadDoneSignal.getCount() != 0)
					packageDownloadDoneSignal.countDown();
				synchronized (numThreadsAvailable) {
					numThreadsAvailable[0] = numThreadsAvailable[0] + 1;
				}
			}
		}

		public String getStatus() {
			return this.status;
		}

		public Exception getException() {
			return this.exception;
		}

	}

	/**
	 * Copies a response stream into a part file, publishing the running byte count to its
	 * downloadedSize slot. completed becomes true only when exactly contentLength bytes arrived
	 * without an abort; the caller reads it after join.
	 */
	class S3TransferThread extends Thread {

		private boolean completed = false;;
		private File cFileToWrite;
		private String packageID;
		private int contentLength;
		private InputStream stream;
		private Integer[] downloadedSize;
		private int index;
		final int MAX_BUFFER_SIZE = 1024 * 4;
		final int DISPLAY_INTERVAL = 10;

		private OutputStream os = null;

		private boolean aborted = false;

		public boolean isCompleted() {
			return completed;
		}

		S3TransferThread(File cFileToWrite, String packageID, int contentLength,
				InputStream stream, Integer[] downloadedSize, int index) {
			this.cFileToWrite = cFileToWrite;
			this.packageID = packageID;
			this.contentLength = contentLength;
			this.stream = stream;
			this.downloadedSize = downloadedSize;
			this.index = index;
			try {
				// Append mode, so a resumed range adds after the bytes already on disk. If opening
				// fails, the error is only logged.
				os = new FileOutputStream(cFileToWrite, true);
			} catch (FileNotFoundException e) {

				Log.error(e.getMessage(), e);
			}

		}

		void abort() {
			Log.debug("setting S3DownloadThread abort in thread" );
			aborted = true;
		}

		@Override
		public void run() {
			Log.info("S3TransferThread, " + "start download {} for {} section",
					packageID, index);
			int downloaded = 0;

			try {

				while (aborted == false) {

					byte data[];
					// Each buffer is capped at the bytes still expected. Example: 10,000 bytes
					// expected → 4,096-byte buffers until 1,808 remain, then a 1,808-byte buffer.
					if (contentLength - downloaded > MAX_BUFFER_SIZE) {
						data = new byte[MAX_BUFFER_SIZE];
					} else {
						data = new byte[contentLength - downloaded];
					}

					int read = stream.read(data);

					if (read == -1)
						break;
					os.write(data, 0, read);
					downloaded += read;
					// The slot holds the bytes written by this transfer and is read without
					// locking by the notification thread.
					downloadedSize[index] = downloaded;
					Log.debug("downloaded = " + downloaded);

				}

				// An aborted or short transfer returns with completed still false; the finally
				// block closes both streams.
				if (aborted) {
					Log.error("downloading aborted.");
					return;
				} else if (downloaded != (this.contentLength)) {
					Log
							.error(
									"Downloaded File length {} not same as contentLength {}",
									downloaded, this.contentLength);
					return;
				} else {
					os.close();
					completed = true;
					Log.info("S3TransferThread, "
							+ "complete download {} for {} section", packageID,
							index);
				}

			} catch (Exception e) {
				Log.error("error while downloading S3 url", e);
			} finally {
				if (os != null) {
					try {
						os.close();
						Log.debug("closed CfileToWrite");
					} catch (Exception e) {
						Log.error("file.close", e);
					}
				}

				if (stream != null) {
					try {
						stream.close();
						Log.debug("closed stream");
					} catch (Exception e) {
						Log.error("stream.close", e);
					}
				}
			}

		}

	}

	/**
	 * Notifies listeners and sends an email alert whose failure is only logged. When
	 * checkPointRestart is true it also evicts the package from memory, marks it loaded, unloads
	 * it and deletes its content and admin cache files. The proxy status always ends as
	 * ALERT_PKG_UNAVAILABLE.
	 */
	protected void notifyPackageDownloadError(final String packageID,
			final boolean checkPointRestart) {
		listenerNotificationService.submit(new Runnable() {
			public void run() {
				for (CacheProxyFetchListener fetchListener : getPackageDownloadListeners()) {
					if (fetchListener != null) {
						fetchListener.packageDownloadError(packageID);
					}
				}
			}
		});
		// If we've reached here, something must have failed
		Log.info("sending email alert for package download error.");
		try {
			emailAlert(cacheProxy.getSitecode()
					+ " has package download error",
					"Error downloading the package:" + packageID);
		} catch (Throwable e) {
			Log.error("Error sending the package download error email", e);
			// If we have issues sending an email don't masquerade
			// this to the caller
		}
		if (checkPointRestart) {
			cacheProxy.getCache().removePackageDataFromCache(packageID);
			try {
				CacheManager.getInstance().getLoadedPackage(packageID).setPackageLoaded(true);
			}
			catch (Exception e) {
				Log.error("Could not set the packageloaded flag", e);
			}
			
			// Destroy the memory and cache file for package which had errors
			CacheManager.getInstance().unloadPackage(packageID);
			try {
					ContentCacheFileManager.removePackage(packageID);
					CacheProxy.getInstance().getLocalServerManager().removePackageCacheFile(packageID, true);
				}
			catch (Throwable e) {
				Log.warn("Error deleting cache files with download errors", e);				
			}
		}
		cacheProxy.setStatus(CacheProxyStatus.ALERT_PKG_UNAVAILABLE);
	}

	/**
	 * Polls the per-range byte counts every 100 ms and emits a bytes-remaining event each time the
	 * total moves into another 5% band, up or down.
	 */
	class PackageDownloadNotificationThread extends Thread {
		private String packageID;
		private int contentLength;
		private Integer[] downloadedSize;

		PackageDownloadNotificationThread(String packageID, int contentLength,
				Integer[] downloadedSize) {
			this.contentLength = contentLength;
			this.downloadedSize = downloadedSize;
			this.packageID = packageID;
		}

		public void run() {
			int currentRange = 0;
			int totalDownloaded = 0;
			boolean updated = false;
			// The loop ends only when the summed counts equal contentLength exactly.
			while (totalDownloaded != contentLength) {
				try {
					sleep(100L);
				} catch (InterruptedException e) {
				}

				totalDownloaded = 0;

				for (int i = 0; i < downloadedSize.length; i++) {
					totalDownloaded += downloadedSize[i];
				}

				// Example: contentLength 1,000 and the first poll sees 120 → event, band 2. The
				// next event comes when the total is at least 150 or at most 50.
				if ((updated == false && totalDownloaded > 0)
						|| (updated == true && (totalDownloaded >= contentLength
								* (currentRange + 1) / 20 || totalDownloaded <= contentLength
								* (currentRange - 1) / 20))) {
					 
					notifyPackageDownloadProgress(packageID, contentLength - totalDownloaded);
					currentRange = totalDownloaded * 20 / contentLength;
					updated = true;
				}

			}
		}
	}
}
