package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.Date;
import java.util.List;

/**
 * Interface to update back to cache proxy. If there are updates to be done for each package.
 * For example, expire date comes through a query which will be available at a later time.
 * There is a need to update it back to UI.
 */
public interface CacheProxyFetchListener
{
	/**
	 * Called before any per-package events, listing every package that will be fetched.
	 */
	void setPackagesToFetch(List<String> packageIDs);

	void packageFetchStarting(String packageID, int totalItems, boolean isRestart);
	void packageFetchSuspended(String packageID);
	void packageFetchResumed(String packageID);
	void packageFetchCompleted(String packageID);
	void numberOfItemsRemaining(String packageID, int items);
	/**
	 * Percentage values are expected in the range 0 to 100.
	 */
	void percentageOfTotalRemanining(String packageID, int percen);
	
	void fetchCompleted();
	
	/**
	 * Expiry may arrive later than the fetch itself, so the UI is updated separately.
	 */
	void updatePackageExpiry(String packageID, Date expiryDate);
	void updatePackageInfo(String packageId, String displayString);

	// -- Client-side errors
	void packageNotAvailableOnServer(String packageID);
	void packageDownloadError(String packageID);
}
