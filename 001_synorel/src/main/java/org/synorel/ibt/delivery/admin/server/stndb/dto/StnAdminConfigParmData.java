/*
 * Holds one configuration parameter value, with a sequence number and an id, exposed through
 * getters only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnAdminConfigParmData {
  private int propertyValueSeqNum;

  private String propertyValueId;

  private String objParmText;

  public int getPropertyValueSeqNum() {
    return propertyValueSeqNum;
  }

  public String getPropertyValueId() {
    return propertyValueId;
  }

  public String getObjParmText() {
    return objParmText;
  }
}
