/*
 * Carries a program code and a site code, plus a remote target required by RemoteRequestIF. Both
 * codes are fixed at construction; remoteURL starts as null and is only filled by setRemoteURL.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetFormExclusionProgramData extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 8054367774414574968L;
  
  private String programCode;
  private String siteCode;
  private URLData remoteURL;

  public GetFormExclusionProgramData(String programCode, String siteCode)
  {
    this.programCode = programCode;
    this.siteCode = siteCode;
  }

  public String getProgramCode()
  {
    return programCode;
  }

  public String getSiteCode()
  {
    return siteCode;
  }
  
  @Override
  public URLData getRemoteURL()
  {
    return this.remoteURL;
  }

  /**
   * Stores the caller's URLData reference without copying it; null is accepted and leaves no
   * target.
   */
  public void setRemoteURL(URLData remoteURL)
  {
    this.remoteURL = remoteURL;
  }
}
