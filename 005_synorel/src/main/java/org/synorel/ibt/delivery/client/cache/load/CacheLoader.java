package org.synorel.ibt.delivery.client.cache.load;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction;
import org.synorel.ibt.delivery.client.cache.CacheDiskIOBase;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.client.cache.ComponentChecksumException;
import org.synorel.ibt.delivery.client.cache.PackageDataCache;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunication;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationCentral;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CacheLoader uses a thread to fetch the components of queued items and then insert them into the
 * PackageDataCache (and, if enabled, the disk cache). It notifies its client through callbacks.
 * 
 * There are two queues in this CacheLoader class. In general, the CacheLoader processes all the items in
 * the loadQueue in order. If the pendingLoadQueue is not empty, its items replace the contents of the
 * loadQueue and are removed from the pendingLoadQueue. If the pendingLoadQueue is empty when the
 * CacheLoader needs to fetch items, then it will proceed to fetch the items in the loadQueue in its
 * original order.
 * 
 * The priority of the loading thread can be adjusted by a caller.
 * 
 * @see CacheLoaderListener
 */
public class CacheLoader
{
    /** System logger */
    private static Logger log = LoggerFactory.getLogger(CacheLoader.class);

    /** Fetch service used to communicate with the cache server */
    private CacheCommunicationCentral communicationCentral;

    /** The session id for fetching from the Request Processor */
    private String sessionId;

    /** Package Id to be fetched */
    private String packageId;

    /** Reference to packageDataCache to insert data into */
    private PackageDataCache packageDataCache;

    /** reference to disk cache IO to write data to */
    private CacheDiskIOBase diskIO;

    /** Items waiting to be loaded, in order */
    private final List<DependencyData> loadQueue = new LinkedList<DependencyData>();

    /** Items that replace the load queue contents on the next loader pass */
    private final List<DependencyData> pendingLoadQueue = new LinkedList<DependencyData>();

    /** Callback to be notified of events as cache items are loaded. */
    private CacheLoaderListener listener;

    /** Whether the loading thread may fetch items. */
    private AtomicBoolean loadingAllowed = new AtomicBoolean(false);

    /**
     * Indicates whether disk cache is enabled
     */
    private boolean diskCacheEnabled;

    /**
     * Constructs the cache loader giving it all the necessary references it needs.
     * 
     * NOTE: The CacheLoader starts a loader thread which will fetch the items added to its queue.
     * 
     * @param communicationCentral Communication central from which fetch mnecanisms may be obtained
     * @param sessionId Session id of this instance of the app
     * @param packageId Package id for for the current test
     * @param packageDataCache PackageDataCache that will be used to store loaded components
     * @param diskIO Disk cache files that will be used to store component data as it is loaded (must not
     *            be null)
     * @param listener Callback that will be notified of cache load progress
     */
    public CacheLoader(CacheCommunicationCentral communicationCentral, String sessionId, String packageId,
            PackageDataCache packageDataCache, CacheDiskIOBase diskIO, CacheLoaderListener listener)
    {
        // The shorter constructor has already started the loader thread when this line runs, so a
        // null diskIO is rejected only after the thread is running.
        this(communicationCentral, sessionId, packageId, packageDataCache, listener);
        if (diskIO == null)
        {
            throw new IllegalArgumentException("Disk cache cannot be null");
        }
        this.diskIO = diskIO;
        // Disk caching is turned on only through this constructor; the shorter one leaves it off.
        this.diskCacheEnabled = true;
    }

    public CacheLoader(CacheCommunicationCentral communicationCentral, String sessionId, String packageId,
            PackageDataCache packageDataCache, CacheLoaderListener listener)
    {
        // The shorter constructor starts the loader thread, so every reference it uses must be
        // checked here first.
        if ((communicationCentral == null) || (sessionId == null) || (packageId == null) || (packageDataCache == null)
                || (listener == null))
        {
            throw new IllegalArgumentException("Null object passed to cache loader constructor");
        }
        this.communicationCentral = communicationCentral;
        this.sessionId = sessionId;
        this.packageId = packageId;
        this.packageDataCache = packageDataCache;
        this.listener = listener;
        log.info("Creating cache loader for package: " + packageId);
        // Loading stays blocked, because loadingAllowed starts false, until
        // setLoadingAllowed(true) or loadImmediately runs.
        this.loaderThread = new LoaderThread();
        // TODO: don't want to start this if client is already shutdown? (ie., if shutdown is called
        // immediately after a constructor)
        this.loaderThread.start();
    }

    /**
     * Stop the cache loader from fetching anymore items. The loader thread will be dead after calling this
     * method.
     */
    public void shutdown()
    {
        // The check and the set are two steps, not one compareAndSet, so two racing callers could
        // both go on with shutdown.
        if (this.shutdownFlag.get())
        {
            log.debug("Cache loader shutdown called again!");
            return;
        }
        this.shutdownFlag.set(true);
        log.info("Cache loader shutting down");
        // Loading is blocked before the interrupt so the thread does not begin a new fetch while
        // it winds down.
        this.setLoadingAllowed(false);
        // The interrupt wakes the thread from loadQueue.wait() or Thread.sleep so the run loop can
        // see the shutdown flag and exit.
        this.loaderThread.interrupt();
        synchronized (this.loadQueue)
        {
            this.loadQueue.clear();
        }
        synchronized (this.pendingLoadQueue)
        {
            this.pendingLoadQueue.clear();
        }
        try
        {
            // shutdownNow drops queued listener notifications, so no callbacks arrive after
            // shutdown.
            this.notifierExecutor.shutdownNow();
        }
        catch (Throwable e)
        {
            // best we can do here is log it...
            log.warn("Failed to shutdown listener notification service", e);
        }
        this.packageId = null;
        // The listener is cleared, so a notifier already running may see null here; the shutdown
        // checks in the notify methods stop only new submissions.
        this.listener = null;
        log.info("Cache loader shutdown completed");
    }

    /**
     * Set the cache thread priority
     * 
     * @param priority Java priority range is analogous to OS thread priority range. See constant values on
     *            the Thread class for values
     */
    public void setLoadingThreadPriority(int priority)
    {
        // Any value other than the three named constants falls back to NORM_PRIORITY. For example,
        // 7 lies within the valid range but still becomes 5.
        switch (priority)
        {
        case Thread.MIN_PRIORITY:
            log.info("Setting cache loader thread priority: MIN_PRIORITY");
            break;
        case Thread.NORM_PRIORITY:
            log.info("Setting cache loader thread priority: NORM_PRIORITY");
            break;
        case Thread.MAX_PRIORITY:
            log.info("Setting cache loader thread priority: MAX_PRIORITY");
            break;
        default:
            log.info("Setting cache loader thread to invalid priority, use: NORM_PRIORITY");
            priority = Thread.NORM_PRIORITY;
        }
        this.loaderThread.setPriority(priority);
    }

    /**
     * Prevent the CacheLoader's cache loading thread from fetching anything. To resume the CacheLoaders
     * fetching, call {@link #setLoadingAllowed(boolean)} with true.
     * 
     * @param allowed Set to <code>true</code> to allow load,<code>false</code> to block load
     */
    public void setLoadingAllowed(boolean allowed)
    {
        this.loadingAllowed.set(allowed);
    }

    /**
     * Add items to the fetch queue. Place the sublist of items specified at the end of the fetch queue. Do
     * NOT cause the loader to immediately interrupt its fetch and fetch these items next.
     * 
     * @param items items to fetch
     */
    public void addItemsToLoadQueue(List<DependencyData> items)
    {
        synchronized (this.loadQueue)
        {
            this.loadQueue.addAll(items);
            // Wakes the loader thread if it is waiting on an empty queue.
            this.loadQueue.notifyAll();
        }
    }

    /**
     * Replace the current loadQueue with items. The replacement takes effect on the loader thread's next
     * pass.
     * 
     * @param items The items to be loaded
     */
    public void replaceItemsInLoadQueue(List<DependencyData> items)
    {
        // The locks are taken in the same order as in the loader thread, loadQueue then
        // pendingLoadQueue, so the two cannot deadlock.
        synchronized (this.loadQueue)
        {
            synchronized (this.pendingLoadQueue)
            {
                this.pendingLoadQueue.clear();
                this.pendingLoadQueue.addAll(items);
                // The notify is on loadQueue because that is the monitor the loader thread waits
                // on.
                this.loadQueue.notifyAll();
            }
        }
    }

    /**
     * Load these components through the immediate cache communication on the calling thread. Background
     * loading is suspended while this runs.
     * 
     * @param components - An array containing the ComponenIds to load
     * @param transferRate - The transfer rate in bytes per second
     * @param inactivityTimeout - The inactivity timeout
     * @param requestTimeout - The request timeout
     * @throws CacheException Unable to load one of the items requested.
     */
    public void loadImmediately(ArrayList<String> components, int transferRate, long inactivityTimeout,
            long requestTimeout) throws IOException, CacheException, ComponentChecksumException
    {
        // Background fetching is paused so the immediate request does not compete with the primary
        // fetch.
        this.setLoadingAllowed(false);
        try
        {
            if (components.size() > 0)
            {
                log.info("Loading " + components.size() + " components immediately");
                CacheCommunication immediateCacheCommunication = this.getCommunicationCentral()
                        .getImmediateCacheCommunication();
                log.debug("Immediate load inactivity timeout: " + inactivityTimeout);
                immediateCacheCommunication.setInactivityTimeout(inactivityTimeout);
                log.debug("Immediate load request timeout: " + requestTimeout);
                immediateCacheCommunication.setDefaultRequestTimeout(requestTimeout);
                log.debug("Immediate load transfer rate: " + transferRate);
                immediateCacheCommunication.setTransferRate(transferRate);
                // A timeout of 0 makes requestComponents use the default request timeout set just
                // above.
                HashMap map = this.requestComponents(components, immediateCacheCommunication, 0);
                if (map == null)
                {
                    throw (new CacheException("Cache request returned null results"));
                }
                // The results are cached before the check, so components that arrived are kept
                // even if some expected ones are missing.
                this.addComponentsToCache(map);
                this.verifyComponentsCached(components);
            }
            else
            {
                log.debug("No components to load immediately");
            }
        }
        finally
        {
            // Loading is always re-enabled afterwards, even if it had been off before this call or
            // an error occurred.
            this.setLoadingAllowed(true);
        }
    }

    /**
     * Sets the transfer rate of the primary cache communication. Errors are reported to the listener.
     * 
     * @param rate The rate at which data should be transferred in bytes per second.
     */
    public void setDataTransferRate(int rate)
    {
        try
        {
            log.debug("Setting data transfer rate: " + rate);
            this.getCommunicationCentral().getPrimaryCacheCommunication().setTransferRate(rate);
        }
        catch (CacheCommunicationException e)
        {
            // Errors are reported through the listener instead of being thrown, and notifyError
            // also stops background loading.
            this.notifyError(e);
        }
        catch (IOException e)
        {
            this.notifyError(e);
        }
    }

    /**
     * Sets the timeout for periods of inactivity while receiving data from the cache server
     * 
     * @param inactivityTimeout The inactivity timeout in milliseconds
     */
    public void setDataTransferInactivityTimeout(long inactivityTimeout)
    {
        try
        {
            log.info("Setting data inactivity timeout: " + inactivityTimeout);
            this.getCommunicationCentral().getPrimaryCacheCommunication()
                    .setInactivityTimeout(inactivityTimeout);
        }
        catch (CacheCommunicationException e)
        {
            this.notifyError(e);
        }
        catch (IOException e)
        {
            this.notifyError(e);
        }
    }

    /**
     * Sets the timeout for frame requests to the cache server
     * 
     * @param requestTimeout The request timeout in milliseconds
     */
    public void setDataTransferRequestTimeout(long requestTimeout)
    {
        try
        {
            log.info("Setting data request timeout: " + requestTimeout);
            this.getCommunicationCentral().getPrimaryCacheCommunication()
                    .setDefaultRequestTimeout(requestTimeout);
        }
        catch (CacheCommunicationException e)
        {
            this.notifyError(e);
        }
        catch (IOException e)
        {
            this.notifyError(e);
        }
    }

    // -------------------------------------------------------------------------

    CacheCommunicationCentral getCommunicationCentral()
    {
        return communicationCentral;
    }

    String getSessionId()
    {
        return this.sessionId;
    }

    /**
     * Get the package ID
     * 
     * @return packageID
     */
    public String getPackageID()
    {
        return this.packageId;
    }

    boolean isDiskCacheEnabled()
    {
        return diskCacheEnabled;
    }

    public boolean isLoadingAllowed()
    {
        return loadingAllowed.get();
    }

    private LoaderThread loaderThread;

    private AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    boolean isShutdown()
    {
        return this.shutdownFlag.get();
    }

    private PackageDataCache getPackageDataCache()
    {
        return packageDataCache;
    }

    private CacheDiskIOBase getDiskIO()
    {
        return diskIO;
    }

    /**
     * Get the cache load listener
     * 
     * @return the listener
     */
    public CacheLoaderListener getCacheLoaderListener()
    {
        return this.listener;
    }

    /** Thread that visits this cacheLoaders queue, fetches and caches the items' components */
    private class LoaderThread extends Thread
    {
        public LoaderThread()
        {
            super("CacheLoader");
            setDaemon(true);
        }

        @Override
        public void run()
        {
            try
            {
                log.info("Loader started.");
                // Items that the pending queue has not replaced stay in order; the pending list
                // replaces the whole queue only when it is not empty.
                while (!isShutdown())
                {
                    synchronized (loadQueue)
                    {
                        synchronized (pendingLoadQueue)
                        {
                            if (!pendingLoadQueue.isEmpty())
                            {
                                loadQueue.clear();
                                loadQueue.addAll(pendingLoadQueue);
                                pendingLoadQueue.clear();
                            }
                        }

                        if (loadQueue.isEmpty())
                        {
                            log.info("Load queue is empty, wait until notified");
                            // Waiting releases the loadQueue lock; the continue loops back to
                            // check shutdown and the pending queue again.
                            loadQueue.wait();
                            log.info("Load queue was notified");
                            continue;
                        }
                    }

                    if (isLoadingAllowed())
                    {
                        ArrayList<DependencyData> toLoadItems = new ArrayList<DependencyData>();
                        // The batch count falls back to 1 when the property is not set.
                        int batchCount = ClientProperties.getInstance().getCacheItemBatchCount(1);
                        synchronized (loadQueue)
                        {
                            int ii = 0;
                            // The batch is copied under the lock; items stay in the queue until
                            // the load succeeds, so a failed batch is tried again later.
                            for (DependencyData item : loadQueue)
                            {
                                if (ii >= batchCount)
                                {
                                    break;
                                }
                                toLoadItems.add(item);
                                ii++;
                            }
                        }
                        // TODO: need to handle interrupts
                        long start = System.currentTimeMillis();
                        boolean loadSucceeded = false;
                        try
                        {
                            try
                            {
                                // A checksum failure gets exactly one retry with the same batch;
                                // any other failure is reported and the batch remains queued.
                                CacheLoader.this.loadItems(toLoadItems);
                                loadSucceeded = true;
                            }
                            catch (ComponentChecksumException checkSumError)
                            {
                                String[] comps = checkSumError.getInvalidComponents().toArray(
                                        new String[checkSumError.getInvalidComponents().size()]);
                                log.warn("Attempting to reload components because of a checksum error for "
                                        + "the following components: " + Arrays.toString(comps), checkSumError);
                                // do one "retry", if really is a "one off" this should clear it up
                                try
                                {
                                    CacheLoader.this.loadItems(toLoadItems);
                                    loadSucceeded = true;
                                }
                                catch (ComponentChecksumException checkSumErrorAgain)
                                {
                                    log.warn("Checksum error exists in reloaded components: "
                                            + Arrays.toString(comps), checkSumError);
                                    // notifyError turns loading off, so a failed batch is not
                                    // retried until a caller re-enables loading.
                                    CacheLoader.this.notifyError(checkSumErrorAgain);
                                }
                                catch (Exception cacheError)
                                {
                                    CacheLoader.this.notifyError(cacheError);
                                }
                            }
                            catch (Exception cacheError)
                            {
                                CacheLoader.this.notifyError(cacheError);
                            }
                        }
                        catch (Throwable e)
                        {
                            CacheLoader.this.notifyError(new CacheException("Unexpected error while loading "
                                    + "cache", e));
                        }

                        if (loadSucceeded)
                        {
                            synchronized (loadQueue)
                            {
                                // The first toLoadItems.size() entries are removed by position,
                                // which assumes they are still the batch; a replacement during the
                                // load would remove other items instead.
                                for (DependencyData unused : toLoadItems)
                                {
                                    // TODO: this takes the right amount out but is a bit sloppy if the
                                    // loadQueue has been modified in the meantime
                                    loadQueue.remove(0);
                                }

                                // Notifications go to a single-thread executor, so the listener
                                // gets them in order and off the loader thread.
                                notifyItemsLoaded(toLoadItems);
                                if (loadQueue.isEmpty())
                                {
                                    notifyAllItemsLoaded();
                                }
                            }
                            // sleep for a little bit so the whole reader is not consumed
                            // by prefetching cache.
                            long sleepTime = Math.min(
                                    ClientProperties.getInstance().getCacheLoaderSleepMax(120000),
                                    (System.currentTimeMillis() - start)
                                            * ClientProperties.getInstance().getCacheLoaderSleepRatio(20));

                            if ((sleepTime > 0) && (isWaitBetweenItems()))
                            {
                                log.info("CacheLoader sleep for " + sleepTime + "...");
                                Thread.sleep(sleepTime);
                            }
                        }
                    }
                    else
                    {
                        // When loading is blocked the thread polls once a second rather than
                        // waiting for a notify.
                        Thread.sleep(1000);
                    }
                } // while
            }
            catch (InterruptedException e)
            {
                // An interrupt during shutdown is the normal way to stop, so only an unexpected
                // one is reported.
                if (!isShutdown())
                {
                    log.error("Loader interrupted", e);
                    CacheLoader.this.notifyError(new CacheException("Cache Loader was interrupted", e));
                }
            }
            catch (Throwable e)
            {
                if (!isShutdown())
                {
                    log.error("Undetermined error in cache loader", e);
                    CacheLoader.this.notifyError(new CacheException("Undetermined error in cache loader", e));
                }
            }
            finally
            {
                log.info("Loader terminating");
            }
        } // run()
    } // class LoaderThread

    private ExecutorService notifierExecutor = Executors.newSingleThreadExecutor();

    public boolean isWaitBetweenItems()
    {
        return waitBetweenItems;
    }

    public void setWaitBetweenItems(boolean waitBetweenItems)
    {
        this.waitBetweenItems = waitBetweenItems;
    }

    private boolean waitBetweenItems;

    /**
     * notifyError handles CacheException, ComponentChecksumException and IOException; any other
     * Exception is wrapped in a CacheException and reported as a cache error.
     */
    private void notifyError(final Exception error)
    {
        // Must turn off loading first so no attempt to ping server is made
        this.setLoadingAllowed(false);
        Runnable notifier = new Runnable()
        {
            @Override
            public void run()
            {
                if (error instanceof CacheException)
                {
                    CacheLoader.this.getCacheLoaderListener().notifyCacheError((CacheException)error);
                }
                else if (error instanceof ComponentChecksumException)
                {
                    CacheLoader.this.getCacheLoaderListener()
                            .notifyChecksumError((ComponentChecksumException)error);
                }
                else if (error instanceof IOException)
                {
                    CacheLoader.this.getCacheLoaderListener().notifyIOError((IOException)error);
                }
                else
                {
                    CacheLoader.this.getCacheLoaderListener().notifyCacheError(
                            new CacheException("Unexpected error while loading cache", error));
                }
            }
        };
        // After shutdown the executor rejects new tasks, so submission is skipped.
        if (!this.isShutdown())
        {
            this.notifierExecutor.submit(notifier);
        }
    }

    private void notifyItemsLoaded(final List<DependencyData> items)
    {
        Runnable notifier = new Runnable()
        {
            @Override
            public void run()
            {
                CacheLoader.this.getCacheLoaderListener().notifyItemsLoaded(items);
            }
        };
        if (!this.isShutdown())
        {
            this.notifierExecutor.submit(notifier);
        }
    }

    private void notifyAllItemsLoaded()
    {
        Runnable notifier = new Runnable()
        {
            @Override
            public void run()
            {
                CacheLoader.this.getCacheLoaderListener().notifyAllItemsLoaded();
            }
        };

        if (!this.isShutdown())
        {
            this.notifierExecutor.submit(notifier);
        }
    }

    /**
     * Loads the uncached components of a collection of items into this instance's cache.
     * 
     * @param items The items whose components are to be loaded into the cache.
     * @throws ComponentChecksumException if loaded components fail their checksum
     * @throws CacheException on cache request errors
     * @throws IOException on communication errors
     */
    private void loadItems(ArrayList<DependencyData> items) throws ComponentChecksumException, CacheException,
            IOException
    {
        /** List of ID of the components to fetch from cache server */
        HashMap<String, String> compKeys = new HashMap<String, String>();
        StringBuffer strbuf = new StringBuffer("Loading items from cache server: [");
        for (DependencyData item : items)
        {
            if (!ClientProperties.isLoadTest())
            {
                strbuf.append(item.getCompId()).append(", ");
            }
            // compKeys is keyed by component id, so a component shared by several items is fetched
            // only once.
            compKeys.putAll(getUncachedComponentsForItem(item));
        }
        if (!ClientProperties.isLoadTest())
        {
            strbuf.append("]");
            log.debug(strbuf.toString());
        }

        if (compKeys.size() > 0)
        {
            ArrayList<String> fetchList = new ArrayList<String>();
            fetchList.addAll(compKeys.values());

            int prevFetchListSize = fetchList.size();

            while (fetchList.size() > 0)
            {
                log.info("CacheLoader fetching " + fetchList.size() + " items from server...");
                HashMap objs = requestComponents(fetchList, getCommunicationCentral()
                        .getPrimaryCacheCommunication(), 0);
                // An empty reply counts as a failure, which stops the batch instead of looping
                // forever.
                if ((objs == null) || (objs.size() == 0))
                {
                    throw (new CacheException("Cache request returned null or empty results"));
                }
                // may have results for item that was not requested if another process already requested it
                // and it arrived before this processes request response.
                Iterator<String> it = objs.keySet().iterator();
                while (it.hasNext())
                {
                    String key = it.next();
                    // Keys that were not requested are kept in objs and cached, but they do not
                    // change fetchList.
                    for (String item : fetchList)
                    {
                        if (item.equals(key))
                        {
                            fetchList.remove(item);
                            break;
                        }
                    }
                }
                addComponentsToCache(objs);
                // If a round adds nothing, the loop throws rather than asking again forever.
                if (prevFetchListSize == fetchList.size())
                {
                    log.warn("Fetch list not reducing:" + "fetch list=[" + fetchList + "]");
                    throw (new CacheException("Error:Fetch list not reducing."));
                }
                else if (fetchList.size() > 0)
                {
                    // Incomplete fetch, request the remaining components again
                    log.info("Incomplete fetch request, resubmitting to fetch " + fetchList.size() + " items.");
                    prevFetchListSize = fetchList.size();
                }
            }
            // Verification covers every requested id, so a component dropped for a bad checksum or
            // a null value makes it fail.
            verifyComponentsCached(compKeys.values());
        }
        else
        {
            log.debug("No unique components to load for these items, they must already be cached");
        }
    }

    /**
     * Request loading of the given components
     * 
     * @param fetchList list of component to fetch
     * @param cacheCommunication communication used to send the requests
     * @param timeout The request will timeout if no data is received within the timeout period. Value of
     *            zero or less uses the default request timeout
     * @return The data that was obtained
     * @throws IOException Error requesting data
     * @throws CacheException on cache request errors
     */
    private HashMap<String, Object> requestComponents(ArrayList<String> fetchList,
            CacheCommunication cacheCommunication, long timeout) throws IOException, CacheException
    {
        HashMap<String, Object> retValue = null;

        // HashSet to make sure we remove components no longer needed from the set
        HashSet<String> fetchListSet = new HashSet<String>(fetchList);

        // short-circuit logic in case server did not return any objects
        int previousFetchListSetSize = fetchListSet.size();
        // The loop repeats while each round removes at least one id; it stops after the first
        // round that removes none and returns what has been gathered, which may be partial.
        while (fetchListSet.size() > 0)
        {
            String[] fetchArray = new String[fetchListSet.size()];
            fetchArray = fetchListSet.toArray(fetchArray);

            if (!ClientProperties.isLoadTest())
            {
                log.info("Requesting components from cache server: " + Arrays.toString(fetchArray));
            }

            // The GetCompsInstruction is built from the current id set, so each round asks only
            // for ids that are still missing.
            GetCompsInstruction inst = new GetCompsInstruction(fetchArray, getPackageID(), getSessionId(), 2);

            HashMap<String, Object> objectsReceived = null;
            Object obj = null;
            if (timeout <= 0)
            {
                obj = cacheCommunication.sendRequest(inst);
            }
            else
            {
                obj = cacheCommunication.sendRequest(inst, timeout);
            }
            // the response is expected to be a map of component id to component data
            objectsReceived = (HashMap<String, Object>)obj;
            for (String nfound : objectsReceived.keySet())
            {
                fetchListSet.remove(nfound);
            }
            if (retValue == null)
            {
                retValue = objectsReceived;
            }
            else
            {
                retValue.putAll(objectsReceived);
            }
            if (previousFetchListSetSize == fetchListSet.size())
            {
                break;
            }
            else
            {
                previousFetchListSetSize = fetchListSet.size();
            }
        }
        return retValue;
    }

    /**
     * Adds the given components stored in a HashMap to this cacheLoader's packageDataCache and, if disk
     * cache is enabled, to the disk cache file.
     * 
     * @param objs
     *            the received objects from an instruction to the RequestProcessor
     * @throws ComponentChecksumException if any component failed its checksum
     */
    void addComponentsToCache(HashMap<String, Object> objs) throws ComponentChecksumException

    {
        ArrayList<String> invalidComponents = new ArrayList<String>();
        StringBuffer strbuf = new StringBuffer("Components added to cache: [");
        Iterator<String> it = objs.keySet().iterator();
        while (it.hasNext())
        {
            String compKey = it.next();
            Object object = objs.get(compKey);
            // A null value is skipped without counting as invalid; it only shows up later in
            // verifyComponentsCached.
            if (object == null)
            {
                log.warn("Request returned null data for component id: " + compKey);
                continue;
            }
            try
            {
                getPackageDataCache().addComponent(compKey, object);
                if (isDiskCacheEnabled())
                {
                    // A disk write happens only after the memory cache accepts the component, so a
                    // component that fails its checksum is never written to disk.
                    getDiskIO().appendComponentToDiskCacheFile(compKey, object);
                }
                strbuf.append(compKey).append(", ");
            }
            catch (ComponentChecksumException checksumE)
            {
                // Checksum failures are collected so the other components in the reply still get
                // cached before the exception is thrown.
                invalidComponents.add(compKey);
            }
        }
        strbuf.append("]");
        log.debug(strbuf.toString());
        if (invalidComponents.size() > 0)
        {
            ComponentChecksumException checksumError = new ComponentChecksumException("Invalid Components");
            checksumError.setInvalidComponents(invalidComponents);
            throw (checksumError);
        }
    }

    /**
     * Verify that the last fetched objects have been inserted into the PackageDataCache.
     * 
     * @param expectedComps contains the components expected in the cache
     * @throws CacheException if an expected item has not been inserted into the cache
     */
    private void verifyComponentsCached(Collection<String> expectedComps) throws CacheException
    {
        Iterator<String> it = expectedComps.iterator();
        while (it.hasNext())
        {
            String compKey = it.next();
            if (!getPackageDataCache().hasComponent(compKey))
            {
                throw new CacheException("An expected component was not " + "found in cache: " + compKey);
            }
        }
    }

    /**
     * Determine what contents of this <code>DependencyData</code> need to be cached by the loader.
     * 
     * @param item Item to run the calculation on.
     * @return Map of the component ids that are uncached and would require loading to display the item.
     */
    public HashMap<String, String> getUncachedComponentsForItem(DependencyData item)
    {
        HashMap<String, String> retList = new HashMap<String, String>();
        DisplayComp[] comps = item.getDisplayData();

        if (comps != null)
        {
            for (DisplayComp comp : comps)
            {
                if (comp == null)
                {
                    continue;
                }
                String compId = comp.getCompId();
                // Null ids and components already in the package cache are skipped; the map's key
                // and value are the same id.
                if ((compId != null) && (!getPackageDataCache().hasComponent(compId)))
                {
                    retList.put(compId, compId);
                }
            }
        }

        return retList;
    }
}
