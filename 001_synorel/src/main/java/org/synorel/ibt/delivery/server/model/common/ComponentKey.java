/*
 * Identifies a component by package id and component id for use as a lookup key; two keys are
 * equal when both ids match.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

public class ComponentKey implements Serializable {

  private static final long serialVersionUID = 1116175665090290352L;

  private String pkgId;
  private String compId;

  public ComponentKey(String pkgId, String compId) {
    this.pkgId = pkgId;
    this.compId = compId;
  }

  public String getPkgId() {
    return pkgId;
  }
  public void setPkgId(String pkgId) {
    this.pkgId = pkgId;
  }

  public String getCompId() {
    return compId;
  }
  public void setCompId(String compId) {
    this.compId = compId;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ComponentKey))
      return false;
    else {
      ComponentKey key = (ComponentKey)obj;
      // Both ids of this key must be non-null, since equals is called on them directly.
      return pkgId.equals(key.getPkgId()) && compId.equals(key.getCompId());
    }

  }

  @Override
  public int hashCode() {
    // Equal keys give the same text, e.g. "ComponentKey: P1, C7" for pkgId P1 and compId C7, so
    // their hashes agree. Changing an id through a setter while the key is in a hash map leaves it
    // under its old hash.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    StringBuffer sf = new StringBuffer();
    sf.append("ComponentKey: ").append(pkgId).append(", ").append(compId);

    return sf.toString();
  }

}
