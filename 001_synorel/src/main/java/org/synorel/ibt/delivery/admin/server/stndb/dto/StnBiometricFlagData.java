/*
 * Pairs a test sequence number with a property value id, exposed read-only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnBiometricFlagData {
  private int testSeqNo;

  private String propertyValueId;

  public int getTestSeqNo() {
    return testSeqNo;
  }

  public String getPropertyValueId() {
    return propertyValueId;
  }

}
