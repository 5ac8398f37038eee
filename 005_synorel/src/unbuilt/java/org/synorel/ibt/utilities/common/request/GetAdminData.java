/*
 * Carries an instance name, a package id and a list of admin codes, and implements
 * PackageRequestIF through getPkgId. One constructor takes a single code and wraps it in a new
 * one-element list; the other keeps the caller's list reference.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetAdminData extends RequestBase implements PackageRequestIF
{
  private static final long serialVersionUID = 4488702836240179227L;
  private String instance;
  private String pkgId;
  private List<String> adminCodeList;

  public GetAdminData(String instance, String pkgId, String adminCode)
  {
    this.instance = instance;
    this.pkgId = pkgId;
    // A fresh list is built here so the single-code form and the list form both expose a List; a
    // null code becomes a one-element list holding null.
    this.adminCodeList = new ArrayList<String>();
    this.adminCodeList.add(adminCode);
  }

  public GetAdminData(String instance, String pkgId, List<String> adminCodeList)
  {
    this.instance = instance;
    this.pkgId = pkgId;
    // The caller's list is kept as is, so later changes to it show through getAdminCodeList, and a
    // null list stays null.
    this.adminCodeList = adminCodeList;
  }

  public String getInstance()
  {
    return instance;
  }

  public String getPkgId()
  {
    return pkgId;
  }

  public List<String> getAdminCodeList()
  {
    return adminCodeList;
  }

}
