/*
 * Carries an instance name and a package id as an immutable request, and fulfils PackageRequestIF
 * through getPkgId.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetBlockForm extends RequestBase implements PackageRequestIF
{
  private String instance;  
  private String pkgId;
  
  public GetBlockForm(String argInstance, String argPkgId)
  {
    this.instance = argInstance;
    this.pkgId = argPkgId;
  }
  
  public String getInstance()
  {
    return this.instance;
  }

  public String getPkgId()
  {
    return this.pkgId;
  }
}
