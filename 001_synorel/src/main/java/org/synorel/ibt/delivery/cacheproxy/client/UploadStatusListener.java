package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.synorel.ibt.delivery.cacheproxy.common.PackageDownloadStatus;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Implementation of <code>CacheProxyFetchListener</code> that updates the
 * <code>PackageDownloadStatus</code> as package download occurs.
 * 
 * 
 */
public class UploadStatusListener implements CacheProxyFetchListener {
	/**
	 * A CacheProxyFetchListener that writes each download event into a shared
	 * PackageDownloadStatus, including start and end timestamps and the elapsed time per package.
	 */
	private PackageDownloadStatus status;
	/**
	 * Holds a single start time, so elapsed times are correct only when packages are fetched one
	 * at a time.
	 */
	private long packageDownloadStartTime;

	/**
	 * Constructs the <code>UploadStatusListener</code> object.
	 * 
	 * @param status
	 *            The package upload status to be updated
	 */
	public UploadStatusListener(PackageDownloadStatus status) {
		this.status = status;
	}

	/**
	 * Sets the packages that are going to be fetched.
	 * 
	 * @param packages
	 *            identifiers of the packages to fetch
	 */
	public void setPackagesToFetch(List<String> packages) {
		status.setPackages(packages);
	}

	/**
	 * Notification that a package is being downloaded
	 * 
	 * @param packageID
	 *            Identifier of the package being downloaded
	 * @param numberOfItems
	 *            Number of objects within the package
	 * @param loadFromFile
	 *            determines if the full package fetch has to happen or not
	 */
	public void packageFetchStarting(String packageID, int numberOfItems, boolean loadFromFile) {
		status.startFetchingPackage(packageID, numberOfItems);

		// Recorded in epoch milliseconds for the duration calculation; the timestamp below is
		// formatted in the JVM's default time zone for display.
		packageDownloadStartTime = System.currentTimeMillis();
		long time = System.currentTimeMillis();
		Date date = new Date(time);

		TimeZone tz = Calendar.getInstance().getTimeZone();

		String dateInfo = ServerUtility.formatTimestamp(date, tz);

		status.updatePackageLoadStartTime(packageID, dateInfo);
		status.updatePackageContentSize(packageID, numberOfItems);
		status.updatePackageFromeFile(packageID, loadFromFile);

	}

	public void packageFetchSuspended(String packageID) {
		status.packageFetchSuspended();
	}

	public void packageFetchResumed(String packageID) {
		status.packageFetchResumed();
	}

	public void packageFetchCompleted(String packageID) {
		status.packageFetchCompleted(packageID);

		long time = System.currentTimeMillis();
		Date date = new Date(time);
		TimeZone tz = Calendar.getInstance().getTimeZone();

		String dateInfo = ServerUtility.formatTimestamp(date, tz);

		status.updatePackageLoadEndTime(packageID, dateInfo);
		// Elapsed wall-clock milliseconds since the last packageFetchStarting. For example, a
		// start at 1000 and a completion at 4500 record 3500.
		status.updatePackageLoadTime(packageID, System.currentTimeMillis() - packageDownloadStartTime);
	}

	public void percentageOfTotalRemanining(String packageID, int numberOfItems) {

	}

	public void numberOfItemsRemaining(String packageID, int numberOfItems) {
		// Converts items remaining into items loaded. For example, 40 items total with 15
		// remaining gives 25 loaded.
		status.setItemsLoadedInCurrentPackage(status.getTotalItemsInCurrentPackage() - numberOfItems);
	}

	public void fetchCompleted() {
		status.packageFetchCompleted();
	}

	public void updatePackageExpiry(String pkgID, Date expiryDate) {
		status.updatePackageExpiryDate(pkgID, expiryDate);
	}

	@Override
	public void updatePackageInfo(String pkgID, String pkgInfo) {
		status.updatePackageInfo(pkgID, pkgInfo);
	}

	/**
	 * Notification that specified package cannot be fetched because it is not
	 * available on the server.
	 * 
	 * @param packageID
	 *            the database identifier of the package
	 */
	public void packageNotAvailableOnServer(String packageID) {
		status.packageNotAvailableOnServer(packageID);
	}

	/**
	 * Notification that an error occurred while downloading the specified
	 * package.
	 * 
	 * @param packageID
	 *            the database identifier of the package
	 */
	public void packageDownloadError(String packageID) {
		status.packageDownloadError(packageID);
	}
}
