/*
 * Carries a package id and an admin code as an immutable request; note that the package getter is
 * named getPackageId rather than getPkgId.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteAdminInfoData extends RequestBase
{
  private static final long serialVersionUID = -4145956210261491913L;
  private String pkgId;
  private String adminCode;

  public DeleteAdminInfoData(final String pkgId, final String adminCode)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
  }

  public String getPackageId()
  {
    return this.pkgId;
  }

  public String getAdminCode()
  {
    return this.adminCode;
  }
}
