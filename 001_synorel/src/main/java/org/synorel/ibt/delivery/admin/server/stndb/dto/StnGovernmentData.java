/*
 * Holds one government-related entry: a sequence number, an id, a text description and an int
 * field type. The values are read-only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnGovernmentData {
  private int seqNo;

  private String id;

  private String textDesc;

  private int fieldType;

  public int getSeqNo() {
    return seqNo;
  }

  public String getId() {
    return id;
  }

  public String getTextDesc() {
    return textDesc;
  }

  public int getFieldType() {
    return fieldType;
  }
}
