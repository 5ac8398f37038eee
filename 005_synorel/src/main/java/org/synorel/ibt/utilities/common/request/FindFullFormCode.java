/*
 * Carries a package id, an admin code and a partial form code as an immutable request. All three
 * values are stored as given, and none is checked or normalised.
 */
package org.synorel.ibt.utilities.common.request;

public class FindFullFormCode extends RequestBase
{

  private String pkgId;
  private String adminCode;
  private String partialFormCode;

  public FindFullFormCode(String pkgId, String adminCode,
      String partialFormCode)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
    this.partialFormCode = partialFormCode;
  }

  public String getPkgId()
  {
    return pkgId;
  }

  public String getAdminCode()
  {
    return adminCode;
  }

  public String getPartialFormCode()
  {
    return partialFormCode;
  }

}
