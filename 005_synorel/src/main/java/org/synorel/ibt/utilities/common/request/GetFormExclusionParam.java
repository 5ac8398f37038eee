/*
 * Carries one program code plus a remote target for RemoteRequestIF. The code is fixed in the
 * constructor, and remoteURL stays null until setRemoteURL is called.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetFormExclusionParam extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 363005876997124907L;
  
  private String programCode;
  private URLData remoteURL;
  
  public GetFormExclusionParam(String programCode)
  {
    this.programCode = programCode;
  }
  
  public String getProgramCode()
  {
    return this.programCode;
  }
  
  @Override
  public URLData getRemoteURL()
  {
    return this.remoteURL;
  }

  /**
   * Replaces the target; the URLData object is shared, not copied.
   */
  public void setRemoteURL(URLData remoteURL)
  {
    this.remoteURL = remoteURL;
  }
}
