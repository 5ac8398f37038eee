/*
 * Carries a package id as an immutable request, set once in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

public class GetCMPStartParameter extends RequestBase
{
  private static final long serialVersionUID = -7214458756778268757L;
  private String pkgId;
  
  public GetCMPStartParameter(String argPkgId)
  {
    this.pkgId = argPkgId;
  }
  
  public String getPkgId()
  {
    return this.pkgId;
  }
}
