/*
 * Carries a package id as a request and fulfils PackageRequestIF through getPkgId, which returns
 * the constructor value.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetAllDependencyData extends RequestBase implements PackageRequestIF
{
  private static final long serialVersionUID = -3795471569270882540L;
  private String pkgId;

  public GetAllDependencyData(String pkgId)
  {
    this.pkgId = pkgId;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }
}
