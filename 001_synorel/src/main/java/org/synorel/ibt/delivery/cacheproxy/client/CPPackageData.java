package org.synorel.ibt.delivery.cacheproxy.client;

import java.util.Date;

import org.synorel.ibt.delivery.client.cache.PackageDataCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Holds the data of a cached package:
 * 
 * 1) package id 2) package data cache 3) expiry date
 *
 */
class CPPackageData {
  private static final Logger LOG = LoggerFactory.getLogger(CPPackageData.class);

  /** store the package id */
  private String packageID;
  /** package data cache */
  private PackageDataCache pkgCache;
  /** The expiry date of the package */
  private Date expiryDate;

  /** clears the package id and cleans and releases the package data cache */
  public void cleanup() {
    // cleanup must be called at most once: the second call fails because pkgCache is already null,
    // as it does if no cache was ever set.
    LOG.info("CPPackageData.cleanup: package {}", packageID);
    packageID = null;
    pkgCache.clean();
    pkgCache = null;
  }

  /**
   * @return the packageID
   */
  protected String getPackageID() {
    return packageID;
  }

  /**
   * @param packageID the packageID to set
   */
  protected void setPackageID(String packageID) {
    this.packageID = packageID;
  }

  /**
   * @return the pkgCache
   */
  protected PackageDataCache getPkgCache() {
    return pkgCache;
  }

  /**
   * @param pkgCache the pkgCache to set
   */
  protected void setPkgCache(PackageDataCache pkgCache) {
    this.pkgCache = pkgCache;
  }

  public Date getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Date expiryDate) {
    this.expiryDate = expiryDate;
  }

}
