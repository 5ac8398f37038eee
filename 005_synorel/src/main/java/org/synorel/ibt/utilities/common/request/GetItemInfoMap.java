/*
 * Carries a package id and an integer system version as an immutable request; neither value is
 * checked, so zero or negative versions pass through.
 */
package org.synorel.ibt.utilities.common.request;

public class GetItemInfoMap extends RequestBase
{
  private String pkgId;
  
  private int systemVersion;

  private static final long serialVersionUID = -437693921874739100L;
  
  public GetItemInfoMap(String argPkgId, int argSysVer)
  {
    this.pkgId = argPkgId;
    this.systemVersion = argSysVer;
  }
  
  public String getPkgId()
  {
    return this.pkgId;
  }
  
  public int getSystemVersion()
  {
    return this.systemVersion;
  }
}
