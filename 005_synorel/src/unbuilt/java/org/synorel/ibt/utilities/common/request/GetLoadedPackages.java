/*
 * Request for loaded packages, optionally limited to an instance name, plus a remote target for
 * RemoteRequestIF.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetLoadedPackages extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = -2276693981753477064L;
  private String instance;
  private URLData remoteURL;

  /**
   * With this constructor the instance name stays null.
   */
  public GetLoadedPackages()
  {
  }

  public GetLoadedPackages(String instance)
  {
    this.instance = instance;
  }

  public String getInstanceName()
  {
    return instance;
  }

  public URLData getRemoteURL()
  {
    return remoteURL;
  }

  /**
   * The remote target stays null until this is called; the reference is stored as given.
   */
  public void setRemoteURL(URLData URL)
  {
    this.remoteURL = URL;
  }
}
