/*
 * Mutable input holder pairing a candidate sequence number with an appointment id.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnCandidateAddressInputData {
  private int candSeq;

  private String ApptId;

  public int getCandSeq() {
    return candSeq;
  }

  public void setCandSeq(int candSeq) {
    this.candSeq = candSeq;
  }

  public String getApptId() {
    return ApptId;
  }

  public void setApptId(String apptId) {
    // The field is ApptId and the parameter is apptId, so the assignment needs no "this."
    // qualifier.
    ApptId = apptId;
  }

}
