/*
 * Holds the result of one test within a session for a candidate. It is identified by candidate id,
 * session comp id, comp id and sequence number, which the constructor sets and nothing changes
 * afterwards. The pin comp code and the two skm values are optional and stay null until their
 * setters are called. Termination and backup codes come from ResultDataBase.
 */
package org.synorel.ibt.delivery.server.model.common;

/**
 * This class is used to store test related results.
 * 
 */
public class TestResultData extends ResultDataBase {
  private static final long serialVersionUID = -6160030641564083562L;
  private String candidateId;
  private String sessionCompId;
  private String compId;
  /**
   * An int, so it has no null state, and the constructor always supplies it.
   */
  private int sequenceNumber;
  private String pinCompCode;

  private String skmUnitLogicalName;
  private String skmDataVersionCode;

  public TestResultData(String candidateId, String sessionCompId, String compId, int sequenceNumber) {
    this.candidateId = candidateId;
    this.sessionCompId = sessionCompId;
    this.compId = compId;
    this.sequenceNumber = sequenceNumber;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public String getSessionCompId() {
    return sessionCompId;
  }

  public String getCompId() {
    return compId;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public String getPinCompCode() {
    return pinCompCode;
  }

  public void setPinCompCode(String pinCompCode) {
    this.pinCompCode = pinCompCode;
  }

  public String getSkmUnitLogicalName() {
    return skmUnitLogicalName;
  }

  public void setSkmUnitLogicalName(String skmUnitLogicalName) {
    this.skmUnitLogicalName = skmUnitLogicalName;
  }

  public String getSkmDataVersionCode() {
    return skmDataVersionCode;
  }

  public void setSkmDataVersionCode(String skmDataVersionCode) {
    this.skmDataVersionCode = skmDataVersionCode;
  }
}
