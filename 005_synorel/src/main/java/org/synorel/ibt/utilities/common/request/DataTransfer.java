/*
 * Carries a candidate id, a registration system id and a flag as an immutable request. The flag is
 * fixed at construction and read back through isIncludeUpdatedCMP.
 */
package org.synorel.ibt.utilities.common.request;

public class DataTransfer extends RequestBase
{
  private static final long serialVersionUID = 3279795828148560525L;
  private String candidateId;
  private String regSysId;
  private boolean isIncludeUpdatedCMP;

  public DataTransfer(String candidateId, String regSysId, boolean argIsIncludeUpdatedCMP)
  {
    this.candidateId = candidateId;
    this.regSysId = regSysId;
    this.isIncludeUpdatedCMP = argIsIncludeUpdatedCMP;
  }

  public String getCandidateId()
  {
    return this.candidateId;
  }

  public String getRegistrationSystemId()
  {
    return this.regSysId;
  }

  public boolean isIncludeUpdatedCMP()
  {
    return this.isIncludeUpdatedCMP;
  }
}
