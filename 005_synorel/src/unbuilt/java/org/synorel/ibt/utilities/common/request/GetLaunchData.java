/*
 * Carries a candidate id and a registration system id as an immutable request; the second is
 * exposed as getRegistrationSystemId.
 */
package org.synorel.ibt.utilities.common.request;

public class GetLaunchData extends RequestBase
{
  private static final long serialVersionUID = 2397946989945507931L;
  private String candidateId;
  private String regSysId;

  public GetLaunchData(String candidateId, String regSysId)
  {
    this.candidateId = candidateId;
    this.regSysId = regSysId;
  }

  public String getCandidateId()
  {
    return this.candidateId;
  }

  public String getRegistrationSystemId()
  {
    return this.regSysId;
  }

}
