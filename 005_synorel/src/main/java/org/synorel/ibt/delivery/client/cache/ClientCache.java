package org.synorel.ibt.delivery.client.cache;

import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CacheStartupData;
import org.synorel.ibt.plugin.client.Service;

/**
 * This interface represents a cache that takes on the responsibility of retrieving item bodies
 * from the server: initial items first, then the remaining items.
 *
 */
public interface ClientCache extends Service {

	/**
	 * This method should be called to prepare for the loading of initial items.
	 * @param data
	 * @param itemCount
	 */
	public void setCacheStartupData(CacheStartupData data, int itemCount) throws CacheException;
	
	/**
	 * Starts loading the initial items.
	 */
	public void startLoadingInitialItems();
	
	/**
	 * This returns the number of items expected in this package before anything starts. 
	 * @return
	 */
	public int getInitialItemCount();
	
	
	/**
	 * This gets the total number of initial items already loaded in the client.
	 * @return
	 */
	public int getNumberOfInitialItemsLoaded();
	
	/**
	 * Loads the items beyond the initial ones.
	 */
	public void startLoadingRemainingItems();
	
	/**
	 * This returns the id for this package...
	 * @return
	 */
	public String getPackageID();
	
		
	
	/**
	 * As per engine interface.
	 * @return
	 */
	public byte[] getItem(String id) throws CacheException;
	

	/**
	 * This notifies the look ahead component that a section start has been reached.
	 * @param secIndex
	 */
	public void notifySectionStart(int secIndex);
	
	/**
	 * This notifies that a section end has been reached
	 * @param secIndex
	 */
	public void notifySectionEnd(int secIndex);
	
	/**
	 * This is the method which gets invoked when a user attempts a transition (i.e. next).
	 */
	public void notifyItemTransition(int itemStatusFrom);
	
	/**
	 * Used to tell cache to expand loading capacity at a fast rate.
	 */
	public void expandCacheTransferRate();
	
	/**
	 * Used to tell cache to reduce loading capacity.
	 */
	public void reduceCacheTransferRate();
	
	

	/**
	 * Restores cache transfer capacity back to default.
	 * Used to restore a previously suppressed/expanded state to the default state
	 */
	public void restoreCacheTransferRateToDefault();
	
	/**
	 * This pauses/suspends the loading of remaining items.
	 *
	 */
	public void pauseCacheLoading();
	
	/**
	 * This resumes the paused loading/fetching
	 *
	 */
	public void resumeCacheLoading();
	
	/**
	 * This returns the current number of items that the cache is transferring
	 * @return
	 */
	public int getCacheTransferRate();
	
	/**
	 * Deletes any temp disk cache files
	 * @throws Exception 
	 */
	public void purgeCacheFromDisk() throws Exception;
	
	/**
	 * Shuts the cache down.
	 */
	public void shutdown();
	
	/**
	 * Queues the items described by this dependency data for loading.
	 */
	public void addItemsToLoadQueue(List<DependencyData> items);
	
	
	/** Add component id and corresponding Check sum to check Cache items.
	 */
	public void addAdditionalMd5Hashes(Map<String, byte[]>componentHashes);
}
