package org.synorel.ibt.delivery.client.cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.CacheCompression;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationCentral;
import org.synorel.ibt.delivery.client.cache.load.CacheLoader;
import org.synorel.ibt.delivery.client.cache.load.CacheLoaderListener;
import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheStartupData;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see ClientCache
 */
public class ClientCacheManager implements ClientCache {
	private static final Logger logger = LoggerFactory.getLogger(ClientCacheManager.class);
	private PackageDataCache packageDataCache;
	private CacheDiskIOBase diskIO;
	private SecretKey encryptionKey;
	private String authId;
	private CacheCommunicationCentral communicationCentral;
	private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);
	private CacheLoader cacheLoader;
	private LoaderListener loaderListener;
	private final String loaderLockName = "notifyMeFromLoaderListener";
	private final AtomicBoolean loadingDone = new AtomicBoolean(false);
	private int cacheTransferRate;

	private ConcurrentHashMap<String, DependencyData> pendingItems;
	private int initialItemCount;

	// map of sections -> maps of componentId -> DependencyData items
	private ConcurrentHashMap<Integer, Map<String, DependencyData>> sectionItems;

	// map of componentId -> DependencyData items
	private ConcurrentHashMap<String, DependencyData> compIdItems;

	// map of itemIndex -> sectionNum
	private ConcurrentHashMap<Integer, Integer> itemIndexToSection;
	private int currentSection;
	private int currentItemIndex;
	private int urlCount; // number of configured Cache Proxy URLs
	private String[] urls;
	private int urlIndex; // current position within urls depicting which URL to use
	private String currentUrl = "";
	private boolean loadNotified;

	/**
	 * Create a new client cache manager
	 *
	 * @param urlList
	 *            comma-separated list of Cache Proxy web application URLs
	 * @param authId
	 *            cached package authorization ID from the test delivery server
	 * @param encryptionKey
	 *            cache encryption key from the test delivery server
	 * @throws Exception
	 *             if an error occurs while setting up the cache
	 */
	public ClientCacheManager(String urlList, String authId, SecretKey encryptionKey) throws Exception {
		this(new CacheCommunicationCentral(), urlList, authId, encryptionKey);
	}

	/**
	 * Create a new client cache manager
	 *
	 * @param communicationCentral
	 *            used for processing control messages to/from the Cache Proxy
	 * @param urlList
	 *            comma-separated list of Cache Proxy web application URLs
	 * @param authId
	 *            cached package authorization ID from the test delivery server
	 * @param encryptionKey
	 *            cache encryption key from the test delivery server
	 * @throws Exception
	 *             if an error occurs while setting up the cache
	 */
	ClientCacheManager(CacheCommunicationCentral communicationCentral, String urlList, String authId, SecretKey encryptionKey) throws Exception {
		logger.debug("Creating cache manager");
		// The equals("") check compares a SecretKey with a String, so it is always false. In
		// practice only null is rejected here.
		if (encryptionKey == null || encryptionKey.equals("")) {
			throw new IllegalArgumentException("Invalid cache encryption key");
		}
		this.encryptionKey = encryptionKey;
		if (authId == null || authId.equals("")) {
			throw new IllegalArgumentException("Invalid cache authentication ID");
		}
		this.authId = authId;
		this.communicationCentral = communicationCentral;
		this.urls = StringHelper.getArray(urlList, ",");
		setNumberOfAvailableCacheProxyURLs();
		this.logUrls();
		// The first URL in the list becomes the active one. The list must contain at least one
		// entry, or urls[0] fails.
		this.communicationCentral.setCacheServerURL(this.urls[0]);
		AppCentral.getUtilityServices().logToServer("Setting cache server URL: " + this.urls[0]);

		setCurrentUrl(urls[0]);
		this.urlIndex = 0;

		this.packageDataCache = new PackageDataCache();

		this.diskIO = new CacheDiskIO(packageDataCache);

		this.loaderListener = new LoaderListener(loaderLockName);
	}

	/**
	 * Retrieves the next Cache Proxy URL.
	 *
	 * @return the next string URL from urls[]
	 */
	private String nextUrl(){
			// The index only ever moves forward, so each URL gets one try. After the last URL this
			// returns the sentinel, and callers compare against that sentinel to stop failing
			// over.
			if (urlIndex < this.urlCount -1) {
				return this.urls[++this.urlIndex].trim();
			}
			return "NO_MORE_AVAILABLE_CP_URLS";
		}

	/**
	 * Sets the number of configured Cache Proxy URLs from the parsed URL list.
	 */
		public void setNumberOfAvailableCacheProxyURLs(){
			this.urlCount = this.urls.length;
		}

		/**
		 * Logs the configured Cache Proxy URLs.
		 */
		private void logUrls(){
			for(int i = 0; i< this.urlCount; i++){
				logger.debug(""+(i+1)+". Cache Proxy URL "+ this.urls[i]);
			}
		}

	/**
	 * Getter for the current URL holder property.
	 *
	 * @return the 'currentURL' member-level variable.
	 */
	private String getCurrentUrl(){
		return this.currentUrl;
	}

	/**
	 * Setter for the current URL holder property.
	 *
	 * @param url
	 *            the URL in effect.
	 */
	private void setCurrentUrl(String url){
		// The monitor is an interned string literal, so every instance in the JVM shares this
		// lock. notifyAll wakes any getItem call that is blocked in waitForUrlChange.
		synchronized("currentURL change lock variable"){
			logger.debug("Notified URL_CHANGE_LOCK");
			this.currentUrl = url;
			"currentURL change lock variable".notifyAll();
		}
	}

	/**
	 * Blocks the caller until the current URL differs from the given one, no more URLs are available, or the
	 * background loading is done (no loader thread fails over after that).
	 *
	 * @param urlHolder
	 *            URL that was in effect at the start of the call.
	 * @throws InterruptedException
	 */
	private void waitForUrlChange(String urlHolder) throws InterruptedException{
		logger.debug("Entering sleep for waitForUrlChange");
		synchronized("currentURL change lock variable"){
			// This loop ends when the URL changes, when the failover list is used up, or when the
			// background loading is done, as only its waiting threads fail over. The one-second
			// timed wait rechecks the condition even if a notification is missed.
			while(this.getCurrentUrl().equalsIgnoreCase(urlHolder) &&
					!this.getCurrentUrl().equalsIgnoreCase("NO_MORE_AVAILABLE_CP_URLS") && !isLoadingDone()){
				"currentURL change lock variable".wait(1000);
			}
		} // end synchronized
		logger.debug("waitForUrlChange notification has occured");
	}

	/**
	 * Sets up the cache with the list of checksums and components available for the cached package included in a client
	 * test session.
	 * <p>
	 * After this method is called, it's expected that <code>startLoadingInitialItems</code> is also called to load the
	 * list of initial items (first section).
	 *
	 * @param cacheStartupData
	 *            information needed by the cache component for loading the package data needed during the test
	 * @param startingItemIndex
	 *            the item index to start loading at
	 * @throws CacheException
	 *             if an error occurs while setting up the cache
	 */

	@Override
	public void setCacheStartupData(CacheStartupData cacheStartupData, int startingItemIndex) throws CacheException {
		getPackageDataCache().setMd5Hashes(cacheStartupData.getMd5checksums());
		setCurrentItemIndex(startingItemIndex);

		// Configure the disk cache
		File trmp = diskIO.scanLocalDisk(AppCentral.getProperties().getCacheTempDirectory(), true);
		if(!this.isSocketUrl()) {
			if (trmp == null) {
				// Create the cache in this location, if fails no disk cache
				File fl;
				int count = 0;
				String base = AppCentral.getProperties().getCacheTempDirectory() +
						File.separatorChar + "ibt-c-tmp-";

				// This probes ibt-c-tmp-0, ibt-c-tmp-1, and so on, and picks the first name that
				// does not exist yet. For example, if files 0 and 1 exist, file 2 is created.
				do{
					fl = new File(base + count++);
				} while (fl.exists());

				// Write the file and the header info, if failure no disk cache
				try {
					// If the file cannot be created, no cache file is set, and the loader below
					// falls back to RAM-only mode.
					if(fl.createNewFile()){
						diskIO.setCacheDiskFile(fl);
						diskIO.writeHeaderFileData();
					} else {
						logger.warn("Failed to create cache file, '{}' , continuing without a disk cache!", fl.getAbsolutePath());
					}
				} catch (Exception ex) {
					logger.warn("Failed to create cache file, '{}' , continuing without a disk cache!", fl.getAbsolutePath());
				}

			}
			else {
				diskIO.setCacheDiskFile(trmp);
			}
		} // if socket then disk cache not valid, just use ram from cp

		// Create the cache loader object
		if(getDiskIO().getCacheFile() != null) {
			logger.debug("Creating a cache loader that caches to both ram and disk");
			cacheLoader = new CacheLoader(communicationCentral, getAuthId(), cacheStartupData.getPackageID(), getPackageDataCache(), getDiskIO(), getLoaderListener());
		}
		else{
			logger.debug("Creating a cache loader that caches to ram only");
			cacheLoader = new CacheLoader(communicationCentral, getAuthId(), cacheStartupData.getPackageID(), getPackageDataCache(), getLoaderListener());
		}
		// setTransferRate runs after cacheLoader is assigned, so the rate also reaches the loader.
		// Before that point, only the field would be updated.
		this.setTransferRate(this.getDefaultTransferRate());
		cacheLoader.setDataTransferInactivityTimeout(AppCentral.getProperties().getCacheSessionInactivityTimeout(3 * 60 * 1000));
		cacheLoader.setDataTransferRequestTimeout(AppCentral.getProperties().getCacheCandidateWaitTimeout(Integer.MAX_VALUE));

		// parseCacheList depends on currentItemIndex, which was set earlier in this method, to
		// choose the initial items.
		parseCacheList(cacheStartupData.getCacheList());

		// Set the section index for this item to start loading components at.
		// The initial item list should begin with the current section as the starting section
		List<DependencyData> initialItems = new LinkedList<>(getPendingItems().values());
		Collections.sort(initialItems, new ItemComparator());
		// The starting section is taken from the first initial item in item/instance order. With
		// no initial item (no cached item at or after the starting index) it stays as it is.
		if (!initialItems.isEmpty()) {
			DependencyData startData = initialItems.get(0);
			int startingSection = startData.getSectionNum();
			logger.debug("Setting starting section and item index, section: {} ,  item index: {}", startingSection, getCurrentItemIndex());
			setCurrentSection(startingSection);
		}
	}

	@Override
	public void addItemsToLoadQueue(List<DependencyData> items) {
		cacheLoader.addItemsToLoadQueue(items);
	}

	@Override
	public void addAdditionalMd5Hashes(Map<String, byte[]> md5Hashes) {
		getPackageDataCache().addAdditionalMd5Hashes(md5Hashes);
	}

	@Override
	public void startLoadingInitialItems() {
		logger.debug("Begin loading initial item list: " + getInitialItemCount() + " items");
		this.setTransferRate(this.getIncreasedTransferRate());
		cacheLoader.setDataTransferInactivityTimeout(AppCentral.getProperties().getCacheSessionInactivityTimeout(3 * 60 * 1000));
		cacheLoader.setDataTransferRequestTimeout(AppCentral.getProperties().getCacheCandidateWaitTimeout(Integer.MAX_VALUE));
		// The listener is reset before items are queued, so a stale error or all-loaded flag from
		// an earlier phase cannot end the wait early.
		getLoaderListener().reset();
		// add initial items to load queue
		getCacheLoader().addItemsToLoadQueue(new LinkedList<DependencyData>(getPendingItems().values()));

		// don't pause between downloading the initial item components
		this.getCacheLoader().setWaitBetweenItems(false);

		// make sure loading from cache loader is allowed
		this.getCacheLoader().setLoadingAllowed(true);

		// Create a new thread that waits until ALL of the initial item components are done loading.
		Thread initialItemListDownloadStarter = new Thread("InitialItemListDownloadStarter") {
			@Override
			public void run() {
				// Waiting threads and the listener's notifyAll share the interned literal
				// "notifyMeFromLoaderListener" as their monitor. Any other code that locks on the
				// same literal shares this monitor too.
				synchronized (loaderLockName) {
					logger.debug("Thread initialItemListDownloadStarter Waiting for initial items to be loaded");
					while (true) {
						logger.debug("Inside iitd thread about to wait for notification");
						// The flag is set to true before each wait and is cleared only by
						// handleIoError when it fails over. The loop therefore exits after the
						// first wake-up unless a failover to another URL has just happened.
						setLoadNotified(true);
						// Wait until the LoaderListener invokes notifyAll upon either all items are loaded or an error occurs.
						try {
							// A plain wait() has no timeout, so this thread only wakes when the
							// listener reports an error or that all items are loaded. A report
							// made before the wait begins is seen in the listener's flags, so
							// the wait is skipped then.
							while (getLoaderListener().getError() == null && !getLoaderListener().isAllItemsLoaded())
								loaderLockName.wait();
						} catch (InterruptedException ie) {
							logger.info("Thread initialItemListDownloadStarter InterruptedException e = ", ie);
							if (!shutdownRequested.get()) {
								reportError("Interrupted while waiting for initial items to load", ie);
							}
						}
						// Error received while waiting for notification from Loader Listener
						if (getLoaderListener().getError() != null) {
							if (getLoaderListener().getError() instanceof IOException) {
								handleIoError("InitialItemListDownloadStarter");
							} else {
								reportError("Error while loading initial items", getLoaderListener().getError());
							}
						} else {
							logger.debug("No io error received in Thread initialItemListDownloadStarter. Current URL is  {}", getCurrentUrl());
						}
						// isLoadNotified() is also true when every URL has failed, since
						// handleIoError sets it in that branch. In that case the loop ends without
						// all items having been loaded.
						if (isLoadNotified() || getLoaderListener().isAllItemsLoaded()) {
							logger.debug("All initial items have been loaded.");
							break;
						}
					}
				}// end synchronized
			} // end run
		};
		initialItemListDownloadStarter.setDaemon(true);
		initialItemListDownloadStarter.start();
	}

	private void setInitialItemCount(int val){
		this.initialItemCount = val;
	}

	@Override
	public int getInitialItemCount(){
		return this.initialItemCount;
	}

	@Override
	public int getNumberOfInitialItemsLoaded(){
		return (getLoaderListener().getLoadedCount());
	}


	@Override
	public void startLoadingRemainingItems() {
		// begin loading non-initial item components immediately
		List<DependencyData> stateItems = collectOrderedItems(getCurrentSection(), getCurrentItemIndex());
		logger.debug("Begin loading remaining state items: " + stateItems.size() + " items");
		this.setTransferRate(this.getDefaultTransferRate());
		cacheLoader.setDataTransferInactivityTimeout(AppCentral.getProperties().getCacheSessionInactivityTimeout(3 * 60 * 1000));
		cacheLoader.setDataTransferRequestTimeout(AppCentral.getProperties().getCacheCandidateWaitTimeout(Integer.MAX_VALUE));
		// Remaining items load at the lowest thread priority and with pauses between items, so
		// they do not compete with test delivery.
		cacheLoader.setLoadingThreadPriority(Thread.MIN_PRIORITY);
		getLoaderListener().reset();
		getCacheLoader().setWaitBetweenItems(true);
		getCacheLoader().addItemsToLoadQueue(stateItems);

		// Create a new thread that waits until ALL of the state item components are done loading.
		Thread waitForStateItemsLoaded = new Thread("StateItemListDownloadStarter") {
			@Override
			public void run() {
				synchronized (loaderLockName) {
					logger.debug("Waiting for remaining state items to be loaded");
					while (true) {
						logger.debug("Inside sitd thread about to wait for notification");
						setLoadNotified(true);
						try {
							while (getLoaderListener().getError() == null && !getLoaderListener().isAllItemsLoaded())
								loaderLockName.wait();
						} catch (InterruptedException ie) {
							logger.info("Thread StateItemListDownloadStarter InterruptedException e = ", ie);
							if (!shutdownRequested.get()) {
								reportError("Interrupted while waiting for state items to load", ie);
							}
						}
						// Error received while waiting for notification from Loader Listener
						if (getLoaderListener().getError() != null) {
							if (getLoaderListener().getError() instanceof IOException) {
								handleIoError("StateItemListDownloadStarter");
							} else {
								reportError("Error while loading state items", getLoaderListener().getError());
							}
						} else {
							logger.debug("No io error received in Thread StateItemListDownloadStarter. Current URL is {}", getCurrentUrl());
						}
						if (isLoadNotified() || getLoaderListener().isAllItemsLoaded()) {
							logger.debug("All state items have been loaded.");
							// Only the remaining-items phase marks the download as done. The
							// initial-items phase never sets loadingDone.
							downloadDone();
							break;
						}
					}
				} // end synchronized
			} // end run
		};
		waitForStateItemsLoaded.setDaemon(true);
		waitForStateItemsLoaded.start();
	}

	/**
	 * @return The package ID for the package that's being cached
	 */
	@Override
	public String getPackageID() {
		return getCacheLoader().getPackageID();
	}

	@Override
	public byte[] getItem(String componentId) throws CacheException{
		// The URL is captured before the attempt, so a failure can be matched against the URL in
		// effect when the call began.
		String urlHolder = getCurrentUrl();
		try {
			// get the component from the cache
			SealedObject cacheEntry = (SealedObject) getPackageDataCache().getComponent(componentId);
			if (cacheEntry == null) {
				// the item/component hasn't been downloaded yet,
				// load it immediately
				ArrayList<String> compIdsToLoad = new ArrayList<>();
				// A null result means the component is not in the cache list. Only that component
				// is fetched, because its sibling components cannot be determined.
				DependencyData itemData = compIdItems.get(componentId);
				if (itemData == null) {
					// if we don't know about the item but are requesting its component, then the
					// entire deliverable that the component is a part of is not cached.
					// Cache manager will have no way of finding out all of the components of that
					// item.
					logger.debug("Component not found in cache, load it immediately: {}", componentId);
					compIdsToLoad.add(componentId);
				} else {
					// if we do know about the item , the item is not cached.
					// So add all of the components not in the cache and needed by this
					// item to the load set (and load them immediately).
					logger.debug("Item not found in cache, load it immediately: {}", componentId);
					compIdsToLoad.addAll(getCacheLoader().getUncachedComponentsForItem(itemData).values());
				}
				logger.debug("Reducing background cache loader transfer rate for immediate get");
				// Background loading is slowed while the on-demand load runs at the increased
				// rate. It is set back to the default afterwards, not to whatever rate was in
				// effect before.
				this.getCacheLoader().setDataTransferRate(this.getReducedTransferRate());
				getCacheLoader().loadImmediately(compIdsToLoad, this.getIncreasedTransferRate(),
						AppCentral.getProperties().getCacheSessionInactivityTimeout(3 * 60 * 1000),
						AppCentral.getProperties().getCacheCandidateWaitTimeoutGetItemNow(120000));
				logger.debug("Restoring background cache loader transfer rate after immediate get");
				this.getCacheLoader().setDataTransferRate(this.getDefaultTransferRate());
				// This reads the cache again after loadImmediately. If the component is still
				// missing, the exception below is thrown.
				cacheEntry = (SealedObject) getPackageDataCache().getComponent(componentId); // get it again
			}
			byte[] temp; // intermediate container object

			// finally decrypt component and return the results
			if (cacheEntry == null) {
				throw new CacheException("Component not found in the cache: " + componentId);
			}
			// Entries are stored encrypted and then GZIP-compressed, so they are decrypted first
			// and decompressed second. An entry that cannot be read back is a local fault that no
			// other cache proxy URL mends, so it is not waited on below.
			try {
				temp = (byte[]) EncryptionHelper.decryptObject(cacheEntry, encryptionKey);
				return CacheCompression.decompressGZ(temp);
			} catch (IOException local) {
				throw new CacheException(local);
			}
		} catch (IOException io){
			try {
				logger.debug("IO Exception in Get Item() with urlholder = {}", urlHolder);
				this.waitForUrlChange(urlHolder);
			} catch (InterruptedException e) {
				logger.info("InterruptedException caught while waiting for URL to change.", e);
			}
			logger.debug("Inside CLientCacheManager.getItem after IO exception the current URL is {}",this.getCurrentUrl());
			// After an IOException, getItem blocks until a loader thread fails over to another URL
			// and then retries through recursion. Each retry can add one stack level per URL. When
			// the sentinel is reached, or the URL is unchanged, the original IOException is
			// wrapped and thrown.
			if (!this.getCurrentUrl().equalsIgnoreCase(urlHolder) && !this.getCurrentUrl().equals("NO_MORE_AVAILABLE_CP_URLS")) {
				return getItem(componentId);
			}
			throw new CacheException(io);
		} catch (CacheException ce){
			throw ce;
		} catch (ComponentChecksumException ce) {
			throw new CacheException(ce);
		} catch (Exception e) {
			throw new CacheException(e);
		}
	}

	@Override
	public void notifySectionStart(int sectionNum) {
		logger.debug("Cache manager notified of section start, section number: {}", sectionNum);
		setCurrentSection(sectionNum);
		Map<String, DependencyData> componentItems = getSectionItems().get(sectionNum);
		if (componentItems == null || componentItems.size() == 0) {
			// no items in this section are needed
			// (all items that are part of this section
			// that are in the cache have been loaded already)
			return;
		}
		logger.debug("Re-ordering the items in the load queue based on section start");
		// Sort the map components and add to the load queue.
		getCacheLoader().replaceItemsInLoadQueue(collectOrderedItems(getCurrentSection(), getCurrentItemIndex()));
	}

	@Override
	public void notifySectionEnd(int sectionNum) {
		logger.debug("Cache manager notified of section end, section number: {}", sectionNum);
		if (getSectionItems().containsKey(sectionNum)) {
			logger.debug("Removing any remaining items for section  {} from the load queue", sectionNum);
			// Removing the section's map keeps collectOrderedItems from queuing it again. The
			// items already in the loader's queue are not touched here.
			getSectionItems().remove(sectionNum);
		}
	}
	
	@Override
	public synchronized void notifyItemTransition(int startingItemIndex) {
		logger.debug("Cache manager notified of item transition, item index: {}", startingItemIndex);
		setCurrentItemIndex(startingItemIndex);
		
		Integer sectionNum = getItemIndexToSection().get(startingItemIndex);
		if (sectionNum == null) {
			// can occur if the new item is non-displayable
			// (no section was mapped for that index)
			logger.debug("Non-displayable item, don't attempt to re-order items in the load queue");
			return;
		}

		Map<String, DependencyData> componentItems = getSectionItems().get(sectionNum);
		if (componentItems == null || componentItems.size() == 0) {
			// no items in this section are needed
			// (all items that are part of this section
			// that are in the cache have been loaded already)
			return;
		}
		logger.debug("Re-ordering the items in the load queue based on item transition");
		// sort the map components and add to the load queue.
		getCacheLoader().replaceItemsInLoadQueue(collectOrderedItems(sectionNum, (getCurrentItemIndex() + 1)));
	}

	@Override
	public void expandCacheTransferRate() {
		this.setTransferRate(this.getIncreasedTransferRate());
	}

	@Override
	public void reduceCacheTransferRate() {
		this.setTransferRate(this.getReducedTransferRate());
	}

	@Override
	public void restoreCacheTransferRateToDefault() {
		this.setTransferRate(this.getDefaultTransferRate());
	}
	@Override
	public void pauseCacheLoading() {
		logger.debug("Pause cache loading");
		getCacheLoader().setLoadingAllowed(false);
	}

	@Override
	public void resumeCacheLoading() {
		logger.debug("Resume cache loading");
		getCacheLoader().setLoadingAllowed(true);
	}

	@Override
	public int getCacheTransferRate() {
		return this.cacheTransferRate;
	}

	@Override
	public void purgeCacheFromDisk() throws Exception {
		if (getDiskIO() != null) {
			File cacheFile = getDiskIO().getCacheFile();
			if (cacheFile != null) {
				logger.warn("Deleting cache file: {}", cacheFile.getAbsolutePath());
				CacheDiskIOBase.deleteFile(cacheFile);
			}
			getDiskIO().cleanup();
			// diskIO stays null after purging, so a later setCacheStartupData call would fail on
			// it.
			diskIO = null;
		}
	}

	@Override
	public void shutdown() {
		// The check and the set are separate steps, so two threads calling at the same moment can
		// both pass this test.
		if (shutdownRequested.get()) {
			return;
		}
		shutdownRequested.set(true);
		logger.warn("Shutting down client cache manager");

		// attempt to cleanup as much as possible
		// even if some things fail
		try {
			if (getCacheLoader() != null) {
				getCacheLoader().shutdown();
			}
			// The field is cleared even if the loader's shutdown threw an exception.
			cacheLoader = null;
		} catch (Throwable t) {
			logger.warn("Error while shutting down cache loader", t);
		}

		try {
			if (communicationCentral != null) {
				logger.debug("Shutting down cache communications");
				communicationCentral.shutdown();
			}
		} catch (Throwable t) {
			logger.warn("Error while shutting down cache communications", t);
		}

		if (getSectionItems() != null) {
			getSectionItems().clear();
			setSectionItems(null);
		}
		if (getCompIdItems() != null) {
			getCompIdItems().clear();
			setCompIdItems(null);
		}
		if (getPendingItems() != null) {
			getPendingItems().clear();
			setPendingItems(null);
		}

		if (packageDataCache != null) {
			packageDataCache.clean();
			packageDataCache = null;
		}
		logger.warn("Client cache manager shutdown complete");
	}

	// get methods
	PackageDataCache getPackageDataCache() {
		return packageDataCache;
	}

	private CacheDiskIOBase getDiskIO() {
		return diskIO;
	}

	CacheLoader getCacheLoader() {
		return cacheLoader;
	}

	LoaderListener getLoaderListener() {
		return loaderListener;
	}

	private String getAuthId() {
		return authId;
	}

	/**
	 * @return <code>true</code> if all data for the cached package loaded into the cache is downloaded.
	 */
	boolean isLoadingDone() {
		return loadingDone.get();
	}

	/**
	 * Mark as the package data streaming from the cache server as complete
	 */
	private void downloadDone() {
		loadingDone.set(true);
	}

	private boolean isSocketUrl(){
		return (this.communicationCentral.getCacheServerURL().startsWith("sock://"));
	}

	private void handleIoError(String threadName){
		setLoadNotified(false);
		logger.debug("IOException Error Received in  {}", threadName);
			// The failover goes through setCurrentUrl so that any blocked getItem calls wake up
			// and retry against the new URL.
			setCurrentUrl(nextUrl());
			logger.debug("Inside {}  Next available URL is {} ", threadName, this.getCurrentUrl());
			if(!this.getCurrentUrl().equalsIgnoreCase("NO_MORE_AVAILABLE_CP_URLS")){
				try{
					// Loading is paused before the loader is switched to the new server. The error
					// is cleared and loading is resumed only after the switch.
					this.pauseCacheLoading();
					this.communicationCentral.setCacheServerURL(this.getCurrentUrl());
					AppCentral.getUtilityServices().logToServer("Setting cache server URL: " + this.getCurrentUrl());
					this.getLoaderListener().clearError();
					this.getCacheLoader().setLoadingAllowed(true);
					logger.debug("Failing over to a new CP URL from {} The new URL is: {} ", threadName, this.getCurrentUrl());
				}catch(Exception e1){
					if (!shutdownRequested.get()) {
						reportError("Unable to change over to new cp URL within thread " + threadName, e1);
				}
			}
			} else {
				// With no URLs left, the flag is set so the waiting thread stops looping. The
				// failure is then reported as fatal.
				setLoadNotified(true);
				if (!shutdownRequested.get()) {
					reportError("Interrupted while waiting for " + threadName + " to load", getLoaderListener().getError());
				}
				logger.debug("IO exception received in {} but no more available URL to fail over to ", threadName);
			}
	}

	private void setTransferRate(int prop){
		if(getCacheLoader() != null) {
			this.getCacheLoader().setDataTransferRate(prop);
		}
		this.cacheTransferRate = prop;
	}

	// get default cache transfer rate.
	// socket URLs use a different default rate than other cache proxy URLs
	private int getDefaultTransferRate(){
		if (this.isSocketUrl()){
			// Socket URLs default to 5000 and other URLs to 2500. The reduced rates are 1000 and
			// 500. All of these can be overridden in the properties.
			return (AppCentral.getProperties().getCacheTransferRateCacheProxy(5000));
		}else{
			return (AppCentral.getProperties().getCacheTransferRate(2500));
		}
	}
	private int getReducedTransferRate(){
		if (this.isSocketUrl()){
			return(AppCentral.getProperties().getReducedCacheTransferRateCacheProxy(1000));
		}else{
			return(AppCentral.getProperties().getReducedCacheTransferRate(500));
		}
	}

	private int getIncreasedTransferRate(){
		return AppCentral.getProperties().getIncreasedCacheTransferRate(Integer.MAX_VALUE);
	}

	int getCurrentSection() {
		return this.currentSection;
	}

	private boolean isLoadNotified(){
		return this.loadNotified;
	}

	private void setLoadNotified(boolean idd){
		this.loadNotified = idd;
	}

	private void setCurrentSection(int section) {
		this.currentSection = section;
	}

	int getCurrentItemIndex() {
		return this.currentItemIndex;
	}

	private void setCurrentItemIndex(int idx) {
		this.currentItemIndex = idx;
	}

	/**
	 * helper method to initialize data structures for keeping track of needed data.
	 *
	 * @param depDatas
	 *            the information from the ref package about what items/components to load
	 */
	private void parseCacheList(List<DependencyData> depDatas) {
		logger.debug("Parsing the cache list");
		// sort the item data by item index and instance index
		// (ensure that they will be loaded in the correct
		// order that they will be presented if they're loaded from the beginning of the test)
		// Each item needs to be loaded in the order that it is presented to the candidate.
		// Although the deliverable is the atomic component to load, that's too broad a concept
		// to facilitate item level loading.
		List<DependencyData> completeItemList = new LinkedList<DependencyData>(depDatas);
		Collections.sort(completeItemList, new ItemComparator());
		logger.debug("Complete item list (includes dups across sections): size = {}", completeItemList.size());

		// map of sections -> sets of componentId -> DependencyData items
		ConcurrentHashMap<Integer, Map<String, DependencyData>> sectionItemsMap = new ConcurrentHashMap<>();
		setSectionItems(sectionItemsMap);
		
		// map of componentId -> DependencyData items
		ConcurrentHashMap<String, DependencyData> comIdItemsMap = new ConcurrentHashMap<>();
		setCompIdItems(comIdItemsMap);
		
		// map of itemIndex -> sectionNum
		ConcurrentHashMap<Integer, Integer> indexMapItemsSection = new ConcurrentHashMap<>();
		setItemIndexToSection(indexMapItemsSection);

		// Add all data for the item list to the maps:
		// sectionItemsMap, comIdItemsMap, indexMapItemsSection.
		mapItems(completeItemList, sectionItemsMap, comIdItemsMap, indexMapItemsSection);

		int initBatchSize = AppCentral.getProperties().getNumLookAheadItems(8);

		// collect the initial item list (from the current item index up to the batch size)
		ConcurrentHashMap<String, DependencyData> startupItems = new ConcurrentHashMap<>();
		// The end of the range is exclusive by item index. With index 3 and the default batch of
		// 8, items with indexes 3 through 10 are the initial items.
		List<DependencyData> filteredList = getSubList(completeItemList, getCurrentItemIndex(), (getCurrentItemIndex() + initBatchSize));
		for (DependencyData dep : filteredList) {
			startupItems.put(dep.getCompId(), dep);
		}
		setInitialItemCount(startupItems.size());
		
		// keep track of items that are part of the initial item list
		setPendingItems(startupItems);
		logger.debug("Done parsing the cache list");
	}

	/**
	 * Given an complete item list, this method maps the item/components into various mappings:
	 * <ul>
	 * <li>sectionItemsMap maps sections to maps of component IDs to items
	 * <li>compIdItemMap maps component IDs to items
	 * <li>indexMapItemsSection maps item indexes to sections
	 * </ul>
	 * @param itemList
	 *          a complete item list
	 * @param sectionItemsMap
	 *          a map of sections -> componentIds -> DependencyData items in datastructure that is thread safe.
	 * @param compIdItemMap
	 *          a map of componentId -> DependencyData items in datastructure that is thread safe.
	 * @param indexMapItemsSection
	 *          a map of item index -> sectionNum in datastructure that is thread safe.
	 */
	void mapItems(List<DependencyData> itemList, Map<Integer, Map<String, DependencyData>> sectionItemsMap,
			Map<String, DependencyData> compIdItemMap, Map<Integer, Integer> indexMapItemsSection) {
		logger.debug("Parsing item list into required mappings");
		for (DependencyData dep : itemList) {
			// map sections to item components
			Integer sectionNum = dep.getSectionNum();
			Map<String, DependencyData> componentItems = sectionItemsMap.get(sectionNum);
			if (componentItems == null) {
				componentItems = new ConcurrentHashMap<>();
				sectionItemsMap.put(sectionNum, componentItems);
			}
			// The same component can appear in more than one section. The per-section maps keep
			// every occurrence, while compIdItemMap and the index map keep only the first one in
			// sorted order.
			componentItems.put(dep.getCompId(), dep);

			// map component of item
			if (compIdItemMap.get(dep.getCompId()) == null) {
				compIdItemMap.put(dep.getCompId(), dep);
			}

			// map index to section
			Integer itemIndex = dep.getItemIndex();
			if (indexMapItemsSection.get(itemIndex) == null) {
				indexMapItemsSection.put(itemIndex, dep.getSectionNum());
			}
		}
		logger.debug("Done parsing item list into required mappings.");
	}
	
	/**
	 * Helper method to collect an ordered list of items to load starting at the specified section/item index.
	 * The final ordering follows a full TestTaker forward progress flow.
	 * @param startingSection
	 *            the section to start loading at
	 * @param startingItemIndex
	 *            the item index within the section to start loading at
	 * @return current state item components, sorted how they're expected to be displayed in the test
	 */
	List<DependencyData> collectOrderedItems(int startingSection, int startingItemIndex) {
		LinkedList<DependencyData> result = new LinkedList<DependencyData>();

		// The list starts with the section containing the startingItemIndex, and 
		// continues sequentially up to all available sections.
		LinkedList<Integer> sectionsInOrder = new LinkedList<Integer>(getSectionItems().keySet());

		// put the sections into order (section indexes may not be truly contiguous)
		Collections.sort(sectionsInOrder);

		// find the startingSection 's position in the order
		int startingSectionIndex = 0;
		for (; startingSectionIndex < sectionsInOrder.size(); startingSectionIndex++) {
			// This picks the first section whose number is at or above startingSection. If every
			// section is lower, the index equals the size and rotate then moves everything by the
			// full size, leaving the order unchanged.
			if (sectionsInOrder.get(startingSectionIndex) >= startingSection) {
				break;
			}
		}

		// Now rotate the sections so that the section of the startingItemIndex, 
		// is at the beginning of the list.
		if (startingSectionIndex > 0) {
			// Rotating keeps earlier sections at the end instead of dropping them. For example,
			// sections [1,2,3] starting at 2 become [2,3,1].
			Collections.rotate(sectionsInOrder, -startingSectionIndex);
		}

		// It's possible the startingItemIndex is in the middle of above section.
		// So move items of this section that occur before it to the back.
		// First sort the section's items in order of item pos
		boolean filterOutItemIndexesBelowStartingIndex = true;
		Comparator<DependencyData> comp = new ItemComparator();
		
		// add items in sorted order for each section going forward
		for (Integer sectionNum : sectionsInOrder) {
			
			// collect all of the items for the section in sorted order
			Map<String, DependencyData> componentItems = getSectionItems().get(sectionNum);
			LinkedList<DependencyData> sectionItems = new LinkedList<DependencyData>(componentItems.values());
			Collections.sort(sectionItems, comp);
			// Only the first section in the rotated order is rotated by item index. Later sections
			// keep their full sorted order.
			if (filterOutItemIndexesBelowStartingIndex) {
				// This is the section that starting item position is in.

				// find the position of the starting item in the sections list of items sorted by item index.
				int startingItemPosition = 0;
				for (; startingItemPosition < sectionItems.size(); startingItemPosition++) {
					if (sectionItems.get(startingItemPosition).getItemIndex() >= startingItemIndex) {
						break;
					}
				}

				// Now rotate the items, so that the any items below the startingItemIndex
				// are moved to the back end of the list
				// (note: if the entire list is below the startingIndex, then the position will == list.size
				// and the rotation leaves the list unchanged)
				if (startingItemPosition > 0) {
					Collections.rotate(sectionItems, -startingItemPosition);
				}
				filterOutItemIndexesBelowStartingIndex = false;
			}

			result.addAll(sectionItems);
		}
		return result;
	}

	/**
	 * helper method to return a copy of a specific section of a list bounded by the specified item indices.
	 *
	 * @param items
	 *            list of items.
	 * @param startItemIndex
	 *            starting item index.
	 * @param endItemIndex
	 *            ending item index.
	 * @return copy of the list items.
	 */
	private ArrayList<DependencyData> getSubList(List<DependencyData> items, int startItemIndex, int endItemIndex) {
		logger.debug("ClientCacheManager.getSubList(): startItemIndex = {}", startItemIndex);
		logger.debug("ClientCacheManager.getSubList(): endItemIndex = {}",endItemIndex);
		logger.debug("ClientCacheManager.getSubList(): listSize = {}", items.size());

		int startIndexInList = -1;
		int endIndexInList = -1;
		for(int i = 0; i < items.size(); i++){
			DependencyData item = items.get(i);
			if((startIndexInList < 0) && (item.getItemIndex() >= startItemIndex)){
				// this item is the first one that is not below the startItemIndex
				logger.debug("ClientCacheManager.getSubList(): MATCH setting startIndexInList= {}", i);
				startIndexInList = i;
			}

			if((endIndexInList < 0) && (item.getItemIndex() >= endItemIndex)){
				logger.debug("ClientCacheManager.getSubList(): MATCH setting startIndexInList= {}", i);
				endIndexInList = i;
			}

			if((startIndexInList >= 0)&& (endIndexInList >= 0)){
				logger.debug("ClientCacheManager.getSubList(): both indexes found, breaking from loop");
				break;
			}
		}

		// If no item reaches endItemIndex, the range runs to the end of the list.
		if(endIndexInList ==-1){
			logger.debug("ClientCacheManager.getSubList(): endIndexInList was -1, setting to list.size() -1");
			endIndexInList = items.size() -1;
		}
		// If no item reaches startItemIndex (the list is empty or ends before it), the range is
		// empty.
		if(startIndexInList == -1){
			logger.debug("ClientCacheManager.getSubList(): startIndexInList was -1, no item at or after startItemIndex");
			return new ArrayList<DependencyData>();
		}

		// The start and end are set equal so subList gets a valid range. The result then holds
		// exactly the item at the start position.
		if(startIndexInList > endIndexInList){
			logger.debug("ClientCacheManager.getSubList(): startIndexInList ( {} ) was > endIndexInList ( {} ), so setting them equal.",
					startIndexInList, endIndexInList);
			endIndexInList = startIndexInList;
		}

		logger.debug("ClientCacheManager.getSubList(): getting sublist from startIndexInList = {} to endIndexInList = {}",
				startIndexInList, endIndexInList);
		// endIndexInList is made inclusive here. Because of that, the item at endItemIndex is
		// included whenever it was found.
		return new ArrayList<DependencyData>(items.subList(startIndexInList, endIndexInList + 1));
	}

	private void reportError(String description, Throwable t) {
		// Errors that happen after shutdown are only logged. The fatal handler is not called for
		// them.
		if (shutdownRequested.get()) {
			// no reason to report the error, already shutdown
			logger.warn("Error occurred after already shutting down", t);
		} else {
			ErrorHandler.fatalError(description, t);
		}
	}

	private void setPendingItems(ConcurrentHashMap<String, DependencyData> pendingItems) {
		this.pendingItems = pendingItems;
	}

	private Map<String, DependencyData> getPendingItems() {
		return this.pendingItems;
	}

	private void setSectionItems(ConcurrentHashMap<Integer, Map<String, DependencyData>> sectionItemsMap) {
		this.sectionItems = sectionItemsMap;
	}

	ConcurrentHashMap<Integer, Map<String, DependencyData>> getSectionItems() {
		return sectionItems;
	}

	private void setCompIdItems(ConcurrentHashMap<String, DependencyData> compIdItemMap) {
		this.compIdItems = compIdItemMap;
	}

	private ConcurrentHashMap<String, DependencyData> getCompIdItems() {
		return compIdItems;
	}

	private void setItemIndexToSection(ConcurrentHashMap<Integer, Integer> itemIndexMap) {
		this.itemIndexToSection = itemIndexMap;
	}

	private ConcurrentHashMap<Integer, Integer> getItemIndexToSection() {
		return this.itemIndexToSection;
	}

	/**
	 * Listens on notifications from the CacheLoader indicating successful loading of data, or failures.
	 */
	class LoaderListener implements CacheLoaderListener {
		private Throwable error;
		private final String lockName;
		private int loadedCount;
		private boolean allItemsLoaded;

		public LoaderListener(String lockName) {
			this.lockName = lockName;
		}

		public void reset() {
			error = null;
			loadedCount = 0;
			allItemsLoaded = false;
		}

		public void clearError() {
			error = null;
		}

		String getLockName() {
			return lockName;
		}

		public boolean isAllItemsLoaded() {
			return allItemsLoaded;
		}

		public int getLoadedCount() {
			return loadedCount;
		}

		public Throwable getError() {
			// the last error reported by the loader thread, if any
			return error;
		}

		@Override
		public void notifyIOError(IOException e) {
			logger.error("Network error while loading package");
			// error is written outside the lock and read by waiting threads after they wake up.
			// Reading it there relies on the synchronized block that follows.
			error = e;

			// wake up any thread waiting for notification
			// of any certain kind of progress
			synchronized (lockName) {
				lockName.notifyAll();
			}
		}

		@Override
		public void notifyChecksumError(ComponentChecksumException e) {
			logger.error("Checksum error while loading package");
			error = e;

			// wake up any thread waiting for notification 
			// of any certain kind of progress
			synchronized (lockName) {
				lockName.notifyAll();
			}
		}

		@Override
		public void notifyCacheError(CacheException e) {
			logger.error("Cache error while loading package");
			error = e;

			// wake up any thread waiting for notification 
			// of any certain kind of progress
			synchronized (lockName) {
				lockName.notifyAll();
			}
		}

		@Override
		public void notifyItemsLoaded(List<DependencyData> items) {
			// loadedCount counts every item reported, including duplicates. It is not limited to
			// the initial items.
			loadedCount += items.size();
			for (DependencyData dep : items) {
				Map<String, DependencyData> componentItems = getSectionItems().get(dep.getSectionNum());
				if (componentItems != null) {
					componentItems.remove(dep.getCompId());
				}
				// Removing from pendingItems is what lets startLoadingInitialItems see which
				// initial items are still missing.
				if (getPendingItems().containsKey(dep.getCompId())) {
					getPendingItems().remove(dep.getCompId());
				}
			}
		}

		@Override
		public void notifyAllItemsLoaded() {
			allItemsLoaded = true;

			// wake up any thread waiting for notification 
			// of any certain kind of progress
			synchronized (lockName) {
				lockName.notifyAll();
			}
		}
	}

	/**
	 * Class for comparing DependencyData items so they're in order of expected ("forward" progress) test delivery.
	 */
	class ItemComparator implements Comparator {
		/**
		 * Order the items based on which would be displayed before, compare by:
		 * <ol>
		 * <li>Item Index
		 * <li>Instance Index
		 * </ol>
		 *
		 * @return a negative integer, zero, or a positive integer as this DataItem is less than, equal to, or greater than the specified DataItem.
		 * @param o1
		 *            the first DependencyData to be compared
		 * @param o2
		 *            the second DependencyData to be compared
		 */
		public int compareItems(DependencyData o1, DependencyData o2) {
			// first compare by item index
			int index1 = o1.getItemIndex();
			int index2 = o2.getItemIndex();

			// Items are ordered by item index, and ties are broken by instance index. The
			// comparison uses subtraction, so indexes are assumed to be small enough not to
			// overflow an int.
			if (index1 == index2) {
				// compare by instance index
				return o1.getInstIndex() - o2.getInstIndex();
			}
			return index1 - index2;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((DependencyData) o1, (DependencyData) o2);
		}
	}
}
