package org.synorel.ibt.delivery.cacheproxy.client;

import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.client.cache.CacheDiskFileHeader;

class CacheProxyHeader extends CacheDiskFileHeader
{
	private PackageDataCP packageDetails;

	/**
	 * @param h, the first default CacheDiskFileHeader, which stores information such as file version, ts, etc.
	 * @param pkg, the section which we use for within cp, we need to store information such as shasum, package changed, etc.
	 */
	public CacheProxyHeader(CacheDiskFileHeader h, PackageDataCP pkg)
	{
		super(h);
		this.packageDetails = pkg;
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer("CacheProxyHeader [");
		buff.append("super=");
		buff.append(super.toString());
		buff.append(", PackageDetails=");
		// Throws NullPointerException if the header was built with null package details.
		buff.append(packageDetails.toString());
		buff.append("]");
		return buff.toString();
	}

	/**
	 * Compares the 2nd header parts, and the CacheDiskFileHeader parts with the passed in headers
	 * @param testWith the header to compare with
	 * @return true if both the package details and the base header parts are equal
	 */
	public boolean isEqualTo(CacheProxyHeader testWith)
	{
		boolean isEqual = false;

		// Fails on a null argument or differing package details before the base header comparison
		// runs.
		isEqual = testWith != null && packageDetails.equals(testWith.getPackageDetails());
		
		if (!isEqual) 
		{
			return false;
		}

		return super.isEqualTo(testWith);
	}

	public PackageDataCP getPackageDetails()
	{
		return this.packageDetails;
	}

}
