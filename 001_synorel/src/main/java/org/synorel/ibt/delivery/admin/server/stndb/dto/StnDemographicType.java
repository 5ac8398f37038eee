/*
 * Read-only pair of a type name and a type value for a demographic.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnDemographicType {
  private String TypeName;

  private String TypeValue;

  public String getTypeName() {
    return TypeName;
  }

  public String getTypeValue() {
    return TypeValue;
  }
}
