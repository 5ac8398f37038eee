/*
 * Carries a program code and an appointment id, plus a remote target required by RemoteRequestIF.
 * The two ids are fixed at construction; remoteURL starts as null and is filled only through
 * setRemoteURL, so a reader must not assume a target exists.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetFormExclusionData extends RequestBase implements RemoteRequestIF
{
  private static final long serialVersionUID = 5178900296995459798L;
  
  private String programCode;
  private String appointmentId;
  private URLData remoteURL;

  public GetFormExclusionData(String programCode, String appointmentId)
  {
    this.programCode = programCode;
    this.appointmentId = appointmentId;
  }

  public String getProgramCode()
  {
    return programCode;
  }

  public String getAppointmentId()
  {
    return appointmentId;
  }
  
  @Override
  public URLData getRemoteURL()
  {
    return this.remoteURL;
  }

  /**
   * Stores the given reference directly; passing null clears the target.
   */
  public void setRemoteURL(URLData remoteURL)
  {
    this.remoteURL = remoteURL;
  }
}
