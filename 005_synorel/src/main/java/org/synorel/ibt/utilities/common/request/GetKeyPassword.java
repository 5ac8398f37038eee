/*
 * Carries a package id as an immutable request, set once in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

public class GetKeyPassword extends RequestBase
{
  private static final long serialVersionUID = -1801378196982092921L;
  private String pkgId;
  
  public GetKeyPassword(String argPkgId)
  {
    this.pkgId = argPkgId;
  }
  
  public String getPkgId()
  {
    return this.pkgId;
  }

}
