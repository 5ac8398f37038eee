/*
 * Carries a package id and a registration system id as an immutable request, set only in the
 * constructor and read back through getters.
 */
package org.synorel.ibt.utilities.common.request;

public class GetAllAppointmentByPackage extends RequestBase
{
  private static final long serialVersionUID = -3387502005037366944L;
  private String pkgId;
  private String regSysId;

  public GetAllAppointmentByPackage(String pkgId, String regSysId)
  {
    this.pkgId = pkgId;
    this.regSysId = regSysId;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }

  public String getRegSysId()
  {
    return this.regSysId;
  }
}
