/*
 * Carries a package id, an admin code, a config id and a version as an immutable request. The two
 * int values are stored as given with no range check, so a caller must supply the exact config and
 * version to target.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteTestConfig extends RequestBase
{
  private static final long serialVersionUID = -1473164045331997255L;

  private String pkgId;
  private String adminCode;
  private int configId;
  private int version;

  public DeleteTestConfig(final String pkgId, final String adminCode,
      final int configId, final int version)
  {
    this.pkgId = pkgId;
    this.adminCode = adminCode;
    this.configId = configId;
    this.version = version;
  }

  public int getConfigId()
  {
    return this.configId;
  }

  public String getAdminCode()
  {
    return this.adminCode;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }

  public int getVersion()
  {
    return this.version;
  }
}
