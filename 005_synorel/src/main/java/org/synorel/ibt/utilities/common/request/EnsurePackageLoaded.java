/*
 * Carries a package id and a flag that asks for contents to be loaded as an immutable request.
 * Both values are fixed in the constructor.
 */
package org.synorel.ibt.utilities.common.request;

public class EnsurePackageLoaded extends RequestBase
{
  private static final long serialVersionUID = 6150206048642080241L;
  private String pkgId;
  private boolean isLoadContents;
  
  public EnsurePackageLoaded(String argPkgId, boolean argIsLoadContents)
  {
    this.pkgId = argPkgId;
    this.isLoadContents = argIsLoadContents;
  }
  
  public String getPkgId()
  {
    return this.pkgId;
  }
  
  public boolean isLoadContents()
  {
    return this.isLoadContents;
  }
}
