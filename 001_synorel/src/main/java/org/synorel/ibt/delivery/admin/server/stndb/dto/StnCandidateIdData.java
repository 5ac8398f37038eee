/*
 * Holds a candidate's identification type, government id type and country id and name, keyed by
 * the candidate sequence number. The values are exposed read-only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnCandidateIdData {
  private int candSeqNo;

  private String candIdType;

  private String candGovType;

  private String candCountryId;

  private String candCountryName;

  public int getCandSeqNo() {
    return candSeqNo;
  }

  public String getCandIdType() {
    return candIdType;
  }

  public String getCandGovType() {
    return candGovType;
  }

  public String getCandCountryId() {
    return candCountryId;
  }

  public String getCandCountryName() {
    return candCountryName;
  }
}
