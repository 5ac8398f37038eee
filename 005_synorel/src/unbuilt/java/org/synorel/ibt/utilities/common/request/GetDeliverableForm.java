/*
 * Carries a package id and an admin code, plus a remote target for RemoteRequestIF. The ids are
 * fixed in the constructor; remoteURL stays null until setRemoteURL is called.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetDeliverableForm extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 3319469234610279820L;
  private String pkgId;
  private String adminCode;
  private URLData remoteURL;

  public GetDeliverableForm(String pkgId, String adminCode)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }

  public String getAdminCode()
  {
    return this.adminCode;
  }

  @Override
  public URLData getRemoteURL()
  {
    return this.remoteURL;
  }

  /**
   * Stores the URLData reference directly, without copying it.
   */
  public void setRemoteURL(URLData remoteURL)
  {
    this.remoteURL = remoteURL;
  }
}
