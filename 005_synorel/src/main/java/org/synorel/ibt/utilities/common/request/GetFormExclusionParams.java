/*
 * Carries a list of program codes plus a remote target for RemoteRequestIF. The constructor keeps
 * the caller's list reference, so later changes to that list show through getProgramCodeList.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.List;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetFormExclusionParams extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 3594538694419369483L;
  private List<String> programCodeList;
  private URLData remoteURL;
  
  public GetFormExclusionParams(List<String> programCodeList)
  {
    this.programCodeList = programCodeList;
  }
  
  public List<String> getProgramCodeList()
  {
    return this.programCodeList;
  }

  @Override
  public URLData getRemoteURL()
  {
    return this.remoteURL;
  }

  /**
   * Stores the given URLData reference; it stays null until this is called.
   */
  public void setRemoteURL(URLData remoteURL)
  {
    this.remoteURL = remoteURL;
  }
}
