/*
 * Carries a package id as an immutable request, set once in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

public class GetAllForm extends RequestBase
{

  private static final long serialVersionUID = -4532708180724348461L;
  
  private String pkgId;
  
  public GetAllForm(String pkgId)
  {
    this.pkgId = pkgId;
  }

  public String getPkgId()
  {
    return pkgId;
  }

}
