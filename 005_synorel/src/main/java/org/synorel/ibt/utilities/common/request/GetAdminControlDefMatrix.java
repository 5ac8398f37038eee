package org.synorel.ibt.utilities.common.request;

/**
 * Carries a package id and an admin code as an immutable request; both values are set only in the
 * constructor.
 */
public class GetAdminControlDefMatrix extends RequestBase
{
  private static final long serialVersionUID = -3172857423841382462L;
  private String pkgId;
  private String adminCode;
  
  public GetAdminControlDefMatrix(String pkgId, String adminCode)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }
  
  public String getAdminCode()
  {
    return this.adminCode;
  }
}
