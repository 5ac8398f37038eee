package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.client.cache.CacheDiskFileHeader;
import org.synorel.ibt.delivery.client.cache.CacheDiskIOBase;
import org.synorel.ibt.delivery.client.cache.ComponentData;
import org.synorel.ibt.delivery.client.cache.PackageDataCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes data from/to disk for the Cache Proxy. Provides
 * compatibility with launcher's packages cache for reviewing a
 * launched session (not offline review).
 */
public class CacheDiskIO extends CacheDiskIOBase
{
	private static Logger LOGGER = LoggerFactory.getLogger(CacheDiskIO.class);

	private PackageDataCP packageDetails;

	/**
	 * Identifier for the package being fetch, pulled from header during
	 * validation. This is so we can set the file for each packageId in the
	 * loadFileContents() method
	 */
	private String tmpPkgID;

	/**
	 * Used to associate packageIds to files on disk. Used for getting a file
	 * for a specific packageId
	 */
	private ConcurrentHashMap<String, File> packageFiles = new ConcurrentHashMap<String, File>();

	/**
	 * Instance bound to one package; headers it writes carry this package's details.
	 */
	public CacheDiskIO(PackageDataCache packageCache, PackageDataCP packageDetails)
	{
		super(packageCache);
		this.packageDetails = packageDetails;
		LOGGER.info("Created CacheDiskIO-CP for package details: " + packageDetails.toString());
	}

	/**
	 * Instance with no package details, used to scan cache files of any package.
	 */
	public CacheDiskIO()
	{
		super(true);
	}

	/**
	 * The new header for the cache proxy does not use any milliseconds.
	 * Instead, a package ID is added to the header to ensure the disk cache
	 * contains files for the current packages being loaded.
	 */
	@Override
	protected Serializable encodeHeader(CacheDiskFileHeader h) throws Exception
	{
		// A header without a package ID could not later be matched in matchesHeader, so writing is
		// refused outright.
		if (packageDetails.getId() == null)
		{
			throw new Exception("CacheDiskIO.encodeHeader: Cache proxy cannot create header without package ID. Please set a package ID.");
		}

		return new CacheProxyHeader(h, packageDetails);
	}

	/**
	 * (Server time stamp check is done in isSecondHeaderExpired()).
	 */
	@Override
	protected boolean isHeaderExpired(CacheDiskFileHeader h)
	{
		// Always fresh here; expiry is decided only by the package expiry date in the second
		// header.
		return false;
	}

	@Override
	protected boolean isSecondHeaderExpired(Object secondHeader)
	{
		CacheProxyHeader cpHeader = (CacheProxyHeader)(secondHeader instanceof CacheProxyHeader ? secondHeader : null);
		if (cpHeader != null)
		{
			// Expired once the server time passes the package expiry date; both sides are compared
			// as epoch milliseconds.
			return getServerTimeStamp() > cpHeader.getPackageDetails().getExpiryDate().getTime();
		}
		else
		{
			// if it is null, treat it as if it has expired
			return true;
		}
	}

	/**
	 * Override to compare 2 CacheProxyHeader
	 */
	@Override
	protected boolean matchesHeader(CacheDiskFileHeader firstHeader, Object secondHeader) throws Exception
	{
		// Cleared first so a failed check never leaves an earlier package ID for
		// loadFileContents() to map to the wrong file.
		tmpPkgID = null;

		if (secondHeader == null)
		{
			LOGGER.info("CP-CacheDiskIO header check failed. Header is null");
			return false;
		}

		CacheProxyHeader cpHdr = (CacheProxyHeader)(secondHeader instanceof CacheProxyHeader ? secondHeader : null);

		if (cpHdr == null)
		{
			LOGGER.info("CP-CacheDiskIO header check failed. invalid type found for 2nd header: " + secondHeader.getClass().getName());
			return false;
		}

		if (cpHdr.isEqualTo(firstHeader) == false)
		{
			LOGGER.info("CP-CacheDiskIO header check failed. Headers not equal: first(" + firstHeader + ") second(" + cpHdr + ").");
			return false;
		}

		if (cpHdr.getPackageDetails() == null)
		{
			LOGGER.info("CP-CacheDiskIO header check failed. Header's package details is null");
			return false;
		}
		
		// If we've set packageDetails, check the ids
		if (packageDetails != null && !packageDetails.getId().equals(cpHdr.getPackageDetails().getId()))
		{
			LOGGER.info("CP-CacheDiskIO header check failed. PackageIDs not equal: expected(" + packageDetails.getId() + ") actual(" + cpHdr.getPackageDetails().getId() + ").");
			return false;
		}

		// Handed to loadFileContents(), which the base class is expected to call for the file
		// whose header was just accepted.
		tmpPkgID = cpHdr.getPackageDetails().getId();
		return true;
	}

	/**
	 * Returns null for a package whose file has not been found by a successful header check.
	 */
	File getCacheFile(String packageID)
	{
		return packageFiles.get(packageID);
	}

	@Override
	protected Serializable encodeComponent(ComponentData compData) throws Exception
	{
		return compData;
	}

	@Override
	protected ComponentData decodeComponent(Object objRead) throws Exception
	{
		return (ComponentData)objRead;
	}

	@Override
	protected void loadFileContents(FileInputStream fis, File file) throws Exception
	{
		// Consumes the ID once, so a second call without a new successful header check maps
		// nothing.
		if (tmpPkgID != null && file != null)
		{
			LOGGER.info("Mapping " + tmpPkgID + " to file " + file.getAbsolutePath());
			packageFiles.put(tmpPkgID, file);
			tmpPkgID = null;
		}
	}

}
