/*
 * Carries a package id and a component id, plus a URLData target for the RemoteRequestIF contract.
 * The ids are fixed in the constructor, while remoteURL stays null until setRemoteURL is called.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetComponent extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 7195702629957308732L;
  private String pkgId;
  private String compId;
  /**
   * This is the only mutable field; it holds whatever reference is set and is not copied.
   */
  private URLData remoteURL;

  public GetComponent(final String pkgId, final String compId)
  {
    this.pkgId = pkgId;
    this.compId = compId;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }

  public String getComponentId()
  {
    return this.compId;
  }

  public URLData getRemoteURL()
  {
    return remoteURL;
  }

  public void setRemoteURL(URLData URL)
  {
    this.remoteURL = URL;
  }
}
