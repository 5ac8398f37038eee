/*
 * Carries a package id and a form code and serves both PackageRequestIF and RemoteRequestIF. The
 * ids come from the constructor, while the remote target is set separately and stays null until
 * setRemoteURL is called.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetFormRelationship extends RequestBase implements PackageRequestIF, RemoteRequestIF
{
  private static final long serialVersionUID = 4228801385603907953L;
  private String pkgId;
  private String formCode;
  private URLData remoteURL;
  
  public GetFormRelationship(String argPkgId, String argFormCode)
  {
    this.pkgId = argPkgId;
    this.formCode = argFormCode;
  }

  public String getFormCode()
  {
    return formCode;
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
   * Replaces the target reference as given; no copy or check is made.
   */
  public void setRemoteURL(URLData argURL)
  {
    this.remoteURL = argURL;
  }
}
