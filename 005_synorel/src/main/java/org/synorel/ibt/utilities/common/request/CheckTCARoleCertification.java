/*
 * Carries a site code and a user name as an immutable request; both values are stored as given and
 * exposed through getters.
 */
package org.synorel.ibt.utilities.common.request;

public class CheckTCARoleCertification extends RequestBase
{
  private static final long serialVersionUID = -3511306364741704613L;
  
  private String siteCode;
  private String stnUsername;

  public CheckTCARoleCertification(String argSiteCode, String argSTNUsername)
  {
    this.siteCode = argSiteCode;
    this.stnUsername = argSTNUsername;
  }
  
  public String getSiteCode()
  {
    return this.siteCode;
  }
  
  public String getSTNUsername()
  {
    return this.stnUsername;
  }
}
