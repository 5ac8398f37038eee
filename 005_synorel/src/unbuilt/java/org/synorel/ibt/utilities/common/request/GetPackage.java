/*
 * Carries an instance name, a cache type and a package id, and serves both PackageRequestIF and
 * RemoteRequestIF. The three strings are fixed in the constructor, while the remote target is set
 * afterwards and is null until setRemoteURL is called.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetPackage extends RequestBase implements PackageRequestIF, RemoteRequestIF
{
  private static final long serialVersionUID = 4831460755157354379L;

  private String instance;
  private String cacheType;
  private String pkgId;
  private URLData remoteURL;

  public GetPackage(String instance, String cacheType, String pkgId)
  {
    this.instance = instance;
    this.cacheType = cacheType;
    this.pkgId = pkgId;
  }

  public String getInstance()
  {
    return instance;
  }

  public String getCacheType()
  {
    return cacheType;
  }

  public String getPkgId()
  {
    return pkgId;
  }

  public URLData getRemoteURL()
  {
    return remoteURL;
  }

  /**
   * Stores the caller's URLData reference without copying; null leaves the request with no target.
   */
  public void setRemoteURL(URLData URL)
  {
    this.remoteURL = URL;
  }
}
