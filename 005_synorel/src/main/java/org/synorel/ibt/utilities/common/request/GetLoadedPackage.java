/*
 * Carries a package id as an immutable request, set once in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

public class GetLoadedPackage extends RequestBase
{
  private static final long serialVersionUID = 6730029195478848098L;
  private String pkgId;
  
  public GetLoadedPackage(String pkgId)
  {
    this.pkgId = pkgId;
  }
  
  public String getPkgId()
  {
    return this.pkgId;
  }
}
