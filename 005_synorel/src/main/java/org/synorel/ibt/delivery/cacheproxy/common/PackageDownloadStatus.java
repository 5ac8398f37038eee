/*
 * Tracks download progress for a group of package ids. Ids move between an ordered loaded list, an
 * ordered pending list, unavailable and failed lists, and the single current package. Callers fill
 * the pending list with addPackageToFetchList or setPackages, then startFetchingPackage takes one
 * id as current, setItemsLoadedInCurrentPackage reports block progress, and packageFetchCompleted
 * moves it to loaded and sets loadingComplete once nothing is pending. Per-package metadata sits
 * in a map of UploadPackageProperties, created lazily by getOrCreateProperties. Every public
 * method of the outer class is synchronized on the instance, and clone gives a snapshot whose
 * properties are copied entry by entry.
 */
package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Container class for transporting information about the current download status
 * for a particular group of packages
 *
 */
public final class PackageDownloadStatus implements Serializable, Cloneable {
	
	//Fields
	private static final long serialVersionUID = -7842355552753104876L;
	/**
	 * Pattern that sdf uses to turn expiry dates into the strings kept in expiryTS, with a 24-hour
	 * clock and minute precision.
	 */
	public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
	/**
	 * SimpleDateFormat keeps mutable state; it is only used inside the synchronized
	 * updatePackageExpiryDate, so calls on one status do not overlap.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat (DATE_FORMAT);

	
	// Inner class for holding information about the load time and expiry date time stamp for a package
	public class UploadPackageProperties implements Serializable {
		/**
		 * A non-static inner class, so each instance holds a reference to its enclosing status,
		 * and serializing it also serializes that status.
		 */
		private static final long serialVersionUID = -1171288937800884779L;

		/**
		 * attributes
		 */
		private long loadTime;
		private String expiryTS;
		private String pkgInfo;
		/**
		 * loadStartTime, loadEndTime, contentSize and fromFile have no accessors; the outer update
		 * methods assign them directly, and only toString, equals and clone read them.
		 */
		private String loadStartTime;
		private String loadEndTime;
		private int contentSize;
		private boolean fromFile;
		
		/**
		 * @return the expiryTS
		 */
		public String getExpiryTS() {
			return expiryTS;
		}

		/**
		 * @param expiryTS
		 *            the expiryTS to set
		 */
		public void setExpiryTS(String expiryTS) {
			this.expiryTS = expiryTS;
		}
		

		/**
		 * @return the pkgInfo
		 */
		public String getPkgInfo() {
			return pkgInfo;
		}

		/**
		 * @param pkgInfo
		 *            the pkgInfo to set
		 */
		public void setPkgInfo(String pkgInfo) {
			this.pkgInfo = pkgInfo;
		}

		/**
		 * @return the loadTime
		 */
		public long getLoadTime() {
			return loadTime;
		}

		/**
		 * @param loadTime
		 *            the loadTime to set
		 */
		public void setLoadTime(long loadTime) {
			this.loadTime = loadTime;
		}

		@Override
		public synchronized Object clone() {
			// Copies all seven fields one by one; the strings are immutable, so sharing them is
			// enough for an independent copy.
			UploadPackageProperties n = new UploadPackageProperties();
			n.setLoadTime(this.loadTime);
			n.setExpiryTS(this.expiryTS);
			n.setPkgInfo(this.pkgInfo);
			n.loadStartTime = this.loadStartTime;
			n.loadEndTime = this.loadEndTime;
			n.contentSize = this.contentSize;
			n.fromFile = this.fromFile;
			return n;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null){
				return false;
			}
			// Two objects are equal when their toString texts match, so all seven fields count.
			// The argument's own toString is used, so any object whose text matches also compares
			// equal.
			return (o.toString().compareTo(this.toString()) == 0);
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "loadTime = " + this.loadTime + ", expiryTS = " + this.expiryTS + ", pkgInfo=" + this.pkgInfo
					+ ", loadStart = " + loadStartTime + ", loadEnd = " + loadEndTime + ", items = " + contentSize
					+ ", fromFile = " + fromFile;
		}

		@Override
		public int hashCode() {
			// Built from the same text as equals, so equal properties always share a hash code.
			return this.toString().hashCode();
		}

	}

	// Fields
	private boolean packageDownloadSuspended;
	private boolean loadingComplete;
	private String currentPackageBeingLoaded;
	private int totalItemsInCurrentPackage;
	private int itemsLoadedInCurrentPackage;
	/**
	 * Vectors keep insertion order, and toString lists loaded and pending ids in that order.
	 */
	private List<String> packagesLoaded = new Vector<String>();
	private List<String> remainingPackages = new Vector<String>();
	private List<String> unavailablePackages = new ArrayList<String>();
	/** Ids whose download failed. Adding the id to the fetch list again removes it from here. */
	private List<String> failedPackages = new ArrayList<String>();

	/**
	 * ConcurrentHashMap rejects null keys, so a null package id passed to an update method fails
	 * at the lookup in getOrCreateProperties.
	 */
	private Map<String, UploadPackageProperties> packageProperties = new ConcurrentHashMap<String, UploadPackageProperties>();
 
	/**
	 * Returns the total number of packages in this set (loaded, currently loading and pending)
	 * 
	 * @return total number of packages in this set
	 */
	public synchronized int getTotalPackageCount() {
		// Unavailable and failed ids are not counted. For example, 3 loaded, 1 current and 1
		// pending gives 5.
		return packagesLoaded.size() + remainingPackages.size()
				+ (currentPackageBeingLoaded == null ? 0 : 1);
	}

	public synchronized void addPackageToFetchList(String packageToFetch) {
		// The unavailable and failed marks are cleared even when the id is already tracked, so
		// asking for an id again always re-enables it.
		if (unavailablePackages.contains(packageToFetch)) unavailablePackages.remove(packageToFetch);
		failedPackages.remove(packageToFetch);
		// Duplicates are ignored: an id that is already loaded, pending or current is not added a
		// second time.
		if (packagesLoaded.contains(packageToFetch)) return;
		if (remainingPackages.contains(packageToFetch)) return;
		if (currentPackageBeingLoaded != null) if (currentPackageBeingLoaded.equals(packageToFetch)) return;
		remainingPackages.add(packageToFetch);
		// A newly pending id means the group is no longer complete.
		setLoadingComplete(false);
	}
	
	public synchronized boolean isStatusEmpty() {
		// Failed ids count as content too, so a status that holds only failures is not empty.
		return ((currentPackageBeingLoaded == null) && (packagesLoaded.size() == 0) && (remainingPackages.size() == 0) && (unavailablePackages.size() == 0) && failedPackages.isEmpty());
	}

	@Override
	public synchronized Object clone() {
		// The new instance starts with its own empty lists, map and formatter, and the addAll
		// calls below fill them. Later changes to either object therefore do not affect the other.
		PackageDownloadStatus n = new PackageDownloadStatus();
		n.loadingComplete = this.loadingComplete;
		n.currentPackageBeingLoaded = this.currentPackageBeingLoaded;
		n.totalItemsInCurrentPackage = this.totalItemsInCurrentPackage;
		n.itemsLoadedInCurrentPackage = this.itemsLoadedInCurrentPackage;
		n.packagesLoaded.addAll(this.packagesLoaded);
		n.remainingPackages.addAll(this.remainingPackages);
		n.unavailablePackages.addAll(this.unavailablePackages);
		n.failedPackages.addAll(this.failedPackages);
		// Each properties entry is cloned, so updating the copy's metadata leaves the original's
		// untouched.
		for (String key : packageProperties.keySet()) {
			UploadPackageProperties value = (UploadPackageProperties)packageProperties.get(key).clone();
			n.packageProperties.put(key, value );
		}
		n.packageDownloadSuspended = this.packageDownloadSuspended;
		return n;
	}
	

	@Override
	public synchronized int hashCode() {
	
		// String.valueOf turns a missing current package into the text null. The lists contribute
		// their toString output, which depends on element order.
		StringBuffer tmp = new StringBuffer(String.valueOf(this.currentPackageBeingLoaded));
		tmp.append(this.loadingComplete);
		tmp.append(this.totalItemsInCurrentPackage);
		tmp.append(this.itemsLoadedInCurrentPackage);
		tmp.append(this.packagesLoaded.toString());
		tmp.append(this.remainingPackages.toString());
		tmp.append(this.unavailablePackages.toString());
		tmp.append(this.failedPackages.toString());
		tmp.append(this.packageProperties.toString());
		tmp.append(this.packageDownloadSuspended);
	
		return tmp.toString().hashCode();		
	}


	@Override
	public synchronized boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (! (o instanceof PackageDownloadStatus)) {
			return false;
		}
		PackageDownloadStatus cloned = (PackageDownloadStatus)o;
		
		if (this.loadingComplete != cloned.loadingComplete) {
			return false;
		}
		
		if (this.packageDownloadSuspended != cloned.packageDownloadSuspended) {
			return false;
		}
		
		if ((this.currentPackageBeingLoaded == null) && (cloned.currentPackageBeingLoaded != null)) {
			return false;
		}
		if ((this.currentPackageBeingLoaded != null) && (cloned.currentPackageBeingLoaded == null)) {
			return false;
		}

		if ((this.currentPackageBeingLoaded != null) && (cloned.currentPackageBeingLoaded != null)) {
			if (! this.currentPackageBeingLoaded.equals(cloned.currentPackageBeingLoaded)) {
				return false;
			}
		}


		if (this.totalItemsInCurrentPackage != cloned.totalItemsInCurrentPackage) {
			return false;
		}
		if (this.itemsLoadedInCurrentPackage != cloned.itemsLoadedInCurrentPackage) {
			return false;
		}
		// For the loaded, pending and unavailable lists, a size check plus containsAll makes order
		// irrelevant: [a, b] matches [b, a].
		if (this.packagesLoaded.size() != cloned.packagesLoaded.size()) {
			return false;
		}
		if (! this.packagesLoaded.containsAll(cloned.packagesLoaded)) {
			return false;
		}
		if (this.remainingPackages.size() != cloned.remainingPackages.size()) {
			return false;
		}
		if (! this.remainingPackages.containsAll(cloned.remainingPackages)) {
			return false;
		}
		if (this.unavailablePackages.size() != cloned.unavailablePackages.size()) {
			return false;
		}
		if (! this.unavailablePackages.containsAll(cloned.unavailablePackages)) {
			return false;
		}
		// The failed list is compared with List.equals, so here order does matter: [a, b] does not
		// match [b, a].
		if (! this.failedPackages.equals(cloned.failedPackages)) {
			return false;
		}
		if (this.packageProperties.size() != cloned.packageProperties.size()) {
			return false;
		}
		
		// Properties are matched key by key through UploadPackageProperties.equals, which compares
		// their rendered text.
		for (String key : this.packageProperties.keySet()) {
			UploadPackageProperties localValue = this.packageProperties.get(key);
			UploadPackageProperties cloneValue = cloned.packageProperties.get(key);
			
			if ((localValue == null) && (cloneValue != null)) {
				return false;
			}
			if ((localValue != null) && (cloneValue == null)) {
				return false;
			}
			
			if (localValue != null) {
				if (!localValue.equals(cloneValue)) {
					return false;
				}
			}
		}
		
		
		return true;
	}

	/**
	 * Returns a human-readable string used to describe this package download
	 * 
	 * @return a human-readable string used to describe this package download
	 */
	@Override
	public synchronized String toString() {
		// The output lists the current package, then loaded, pending, unavailable and failed ids.
		// For example, with P4 current at 3 of 5 blocks, P1 loaded and P5 pending, the result is
		// "P4(3 of 5), P1, P5(download pending)", plus any bracketed details.
		StringBuffer theReturn = new StringBuffer();
		if (currentPackageBeingLoaded != null) {
			theReturn.append(currentPackageBeingLoaded);
			theReturn.append("(");
			if (packageDownloadSuspended) {
				theReturn.append("suspended at ");
			}
			theReturn.append(itemsLoadedInCurrentPackage);
			theReturn.append(" of ");
			theReturn.append(totalItemsInCurrentPackage);
			theReturn.append(")");

			// appendPackageDetails goes through getOrCreateProperties, so rendering adds an empty
			// properties entry for any listed id that had none. This changes what
			// getPackageLoadString lists and what equals compares.
			appendPackageDetails(currentPackageBeingLoaded, theReturn);
			
			if ((packagesLoaded.size() > 0) || (remainingPackages.size() > 0)
					|| (unavailablePackages.size() > 0)) {
				theReturn.append(", ");
			}

		}

		for (Iterator<String> i = packagesLoaded.iterator(); i.hasNext();) {
			String nextLoaded = i.next();
			theReturn.append(nextLoaded);
			
			appendPackageDetails(nextLoaded, theReturn);
			
			// The separator is chosen by looking ahead: a comma follows the last loaded id only if
			// pending or unavailable ids come after it.
			if (i.hasNext()) {
				theReturn.append(", ");
			} else if ((remainingPackages.size() > 0)
					|| (unavailablePackages.size() > 0)) {
				theReturn.append(", ");
			}
		}

		for (Iterator<String> i = remainingPackages.iterator(); i.hasNext();) {
			String nextRemaining = i.next();
			theReturn.append(nextRemaining);
			theReturn.append("(download pending)");
			
			appendPackageDetails(nextRemaining, theReturn);
			
			if (i.hasNext()) {
				theReturn.append(", ");
			} else if (unavailablePackages.size() > 0) {
				theReturn.append(", ");
			}
		}

		for (Iterator<String> i = unavailablePackages.iterator(); i.hasNext();) {
			String nextUnavailable = i.next();
			theReturn.append(nextUnavailable);
			theReturn.append("(not loaded on server)");
			if (i.hasNext()) {
				theReturn.append(", ");
			}			
		}

		for (String failed : failedPackages) {
			// Failed ids come last, and a comma goes before each one unless nothing was written
			// yet.
			theReturn.append(theReturn.length() == 0 ? "" : ", ").append(failed).append("(download error)");
		}
		
		return theReturn.toString();
	}

	/**
	 * Appends [info;expiry] or [expiry], but only when an expiry is set; package info without an
	 * expiry is not shown.
	 */
	private synchronized void appendPackageDetails(String packId,
			StringBuffer theReturn) {
		UploadPackageProperties props = getOrCreateProperties(packId);
		
		String expiryTs = props.getExpiryTS();
		String packageInfo = props.getPkgInfo();
		
		if (expiryTs != null) {
			theReturn.append("[");
			if ((packageInfo != null) && (packageInfo.length() > 0)) {
				theReturn.append(packageInfo + ";");
			}
			theReturn.append(expiryTs);
			theReturn.append("]");
		}
	}

	/**
	 * Lists every properties entry in map iteration order, not insertion order. It includes
	 * entries created only by toString, which show a load time of 0.
	 */
	public synchronized String getPackageLoadString() {
		StringBuffer theReturn = new StringBuffer(" [");		
		long totalTime = 0;
		
		for (Iterator<String> i = packageProperties.keySet().iterator(); i.hasNext(); ) {
			String nextPackage = i.next();
			long loadTime = packageProperties.get(nextPackage).getLoadTime();
			theReturn.append(nextPackage);
			theReturn.append(": ");
			theReturn.append(formatDuration(loadTime));
			
			if (i.hasNext()) {
				theReturn.append(", ");
			}
			totalTime += loadTime;
		}
		
		theReturn.append("]");
		
		return "Packages load times: Total time " + formatDuration(totalTime) + theReturn.toString();
	}


	/**
	 * Converts milliseconds to text. For example, 3,725,000 ms gives 3725 s, which is 62 min and 5
	 * s, then 1 h and 2 min, so the result is "1h 2m 5s". Seconds and minutes are only carried
	 * over when they exceed 60, so 60,000 ms gives "60s" and 3,600,000 ms gives "60m ".
	 */
	private static String formatDuration(long loadTime) {
		String returnValue = "";
		String hours = "";
		String mins = "";
		String secs = "";
		
		// Integer division drops the milliseconds, so anything under 1000 ms becomes 0 seconds.
		long totalSeconds = loadTime / 1000;
		
		if (totalSeconds > 60) {
			long totalMinutes = totalSeconds / 60;
			totalSeconds = totalSeconds % 60;
			if (totalMinutes > 60) {
				long totalHours = totalMinutes / 60;
				totalMinutes = totalMinutes % 60;
				hours = totalHours + "h ";
			}
			if (totalMinutes != 0) {
				mins = totalMinutes + "m ";
			} 
		}
		if (totalSeconds != 0) {
			secs = totalSeconds + "s";
		}
		
		returnValue = hours + mins + secs;
		// When every part is empty, for example 0 or 999 ms, the result is "0".
		return (returnValue.trim().length() > 0) ? returnValue : "0";
	}

	/**
	 * Creates and stores an empty entry on first use, so the update methods and the detail
	 * rendering never see null.
	 */
	private synchronized UploadPackageProperties getOrCreateProperties(
			String pkgName) {
		UploadPackageProperties returnValue = packageProperties.get(pkgName);
		if (returnValue == null) {
			returnValue = new UploadPackageProperties();
			packageProperties.put(pkgName, returnValue);
		}
		return returnValue;
	}


	public synchronized void updatePackageExpiryDate(String theCurrentPackageBeingLoaded, Date parsedExpiryDate) {
		UploadPackageProperties props = getOrCreateProperties(theCurrentPackageBeingLoaded);
		props.setExpiryTS(sdf.format(parsedExpiryDate));
		
	}

	public synchronized void updatePackageInfo(String theCurrentPackageBeingLoaded, String histLogInfo) {
		UploadPackageProperties props = getOrCreateProperties(theCurrentPackageBeingLoaded);
		props.setPkgInfo(histLogInfo);
		return;
	}

	public synchronized void updatePackageLoadTime(String pkgName, long loadTime) {
		getOrCreateProperties(pkgName).setLoadTime(loadTime);
	}

	public synchronized void updatePackageLoadStartTime(String pkgName, String startTime) {
		getOrCreateProperties(pkgName).loadStartTime = startTime;
	}

	public synchronized void updatePackageLoadEndTime(String pkgName, String endTime) {
		getOrCreateProperties(pkgName).loadEndTime = endTime;
	}

	/** @param itemCount number of items (blocks) of the package */
	public synchronized void updatePackageContentSize(String pkgName, int itemCount) {
		getOrCreateProperties(pkgName).contentSize = itemCount;
	}

	/** @param fromFile true when the package is loaded from the local disk cache, not the server */
	public synchronized void updatePackageFromeFile(String pkgName, boolean fromFile) {
		getOrCreateProperties(pkgName).fromFile = fromFile;
	}

	/**
	 * The download of the package failed: it leaves the pending list (and stops being the
	 * current package) and is listed as failed until it is asked for again.
	 */
	public synchronized void packageDownloadError(String pkgId) {
		// Loaded and unavailable entries and loadingComplete are left as they are. Only a matching
		// current package is cleared, and repeated errors add the id to the failed list only once.
		remainingPackages.remove(pkgId);
		if (pkgId.equals(currentPackageBeingLoaded)) {
			currentPackageBeingLoaded = null;
			itemsLoadedInCurrentPackage = 0;
			totalItemsInCurrentPackage = 0;
		}
		if (!failedPackages.contains(pkgId)) {
			failedPackages.add(pkgId);
		}
	}

	/**
	 * Produces a string of the pattern packagesLoaded/totalPackages:itemsLoadedInCurrentPackage/totalItemsInCurrentPackage <br> 
	 * For example, if we have the following packages:
	 * <li> Package 1 - Already fully downloaded
	 * <li> Package 2 - Already fully downloaded
	 * <li> Package 3 - Already fully downloaded
	 * <li> Package 4 - Currently downloaded and 3 of 5 blocks have been downloaded
	 * <li> Package 5 - Download not yet started
	 * the pattern would produced would be 3/5:3/5
	 *   
	 * @return the progress string
	 */
	public synchronized String getXSlashYColonASlashBFormatString() {
		return packagesLoaded.size() + "/" + getTotalPackageCount() + ":" +
				itemsLoadedInCurrentPackage + "/" + totalItemsInCurrentPackage; 
	}
	
	public synchronized boolean isLoadingComplete() {
		return loadingComplete;
	}

	public synchronized void setLoadingComplete(boolean loadingComplete) {
		this.loadingComplete = loadingComplete;
	}

	/**
	 * A null id is ignored. Any earlier current package is replaced without being moved to loaded,
	 * so it drops out of every list. Call packageFetchCompleted or packageDownloadError on it
	 * first.
	 */
	public synchronized void startFetchingPackage(String pkgToFetch, int totalBlocks) {

		if (pkgToFetch == null) {
			return;
		}
		
		setLoadingComplete(false);
		
		itemsLoadedInCurrentPackage = 0;
		totalItemsInCurrentPackage = totalBlocks;
		currentPackageBeingLoaded = pkgToFetch;

		// The id does not have to be pending; if it is not, the removal does nothing.
		remainingPackages.remove(pkgToFetch);
	}

	public synchronized void packageFetchCompleted(String pkgToFetch) {
		// The argument is ignored; this completes whichever package is current.
		packageFetchCompleted();
	}

	public synchronized void setItemsLoadedInCurrentPackage(
			int itemsLoadedInCurrentPackage) {
		this.itemsLoadedInCurrentPackage = itemsLoadedInCurrentPackage;
	}

	public synchronized int getTotalItemsInCurrentPackage() {
		return totalItemsInCurrentPackage;
	}

	public synchronized void packageFetchCompleted() {
		// Without a current package nothing changes, including loadingComplete.
		if (currentPackageBeingLoaded != null) {
			if (! packagesLoaded.contains(currentPackageBeingLoaded)){
				packagesLoaded.add(currentPackageBeingLoaded);
			}
			remainingPackages.remove(currentPackageBeingLoaded);
			
			// Only pending ids block completion; failed and unavailable ids do not.
			if (remainingPackages.size() == 0) {
				setLoadingComplete(true);
			}

			// And reset things
			currentPackageBeingLoaded = null;
			itemsLoadedInCurrentPackage = 0;
			totalItemsInCurrentPackage = 0;
		}
	}
	
	public synchronized void setPackages(List<String> packageIds) {
		// Only adds ids; tracked ids that are missing from packageIds are kept.
		for (String nextId : packageIds) {
			addPackageToFetchList(nextId);			
		}
	}

	public synchronized void packageFetchSuspended() {
		// The flag only changes the toString text ("suspended at") and equality; it does not touch
		// any list.
		this.packageDownloadSuspended = true;
	}

	public synchronized void packageFetchResumed() {
		this.packageDownloadSuspended = false;
	}

	public synchronized void packageNotAvailableOnServer(String pkgId) {
		// Removes the id from the loaded and pending lists. The current package and the failed
		// list are left alone, so the id can also stay current or failed.
		if (packagesLoaded.contains(pkgId)) {
			packagesLoaded.remove(pkgId);
		}
		
		if (remainingPackages.contains(pkgId)) {
			remainingPackages.remove(pkgId);
		}
		
		if (unavailablePackages.contains(pkgId)) {
			return;
		}
		
		unavailablePackages.add(pkgId);
	}
	
	
	public synchronized boolean isPackageLoaded(String pkgId) {
		return packagesLoaded.contains(pkgId);
	}
	
	public synchronized boolean isPackageDownloadPending(String pkgId) {
		return remainingPackages.contains(pkgId);
	}

	public synchronized boolean isPackageUnavailableOnServer(String pkgId) {
		return unavailablePackages.contains(pkgId);
	}

}
