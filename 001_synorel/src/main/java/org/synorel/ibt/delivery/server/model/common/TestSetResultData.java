/*
 * Holds the result of a test set for a candidate within a session: the score report cancel code,
 * plus the field score config version, delivery template, delivery group and form code. Candidate
 * id and comp id can be replaced through setters, but only the constructor sets the session comp
 * id. The termination code comes from ResultDataBase, where each set saves the previous code as
 * backup unless that code was 9 or 8, so setting 3 then 5 leaves 5 current and 3 as backup.
 */
package org.synorel.ibt.delivery.server.model.common;

/**
 * This class is used to store test set related results.
 * 
 */
public class TestSetResultData extends ResultDataBase {
  private static final long serialVersionUID = -5253529966109374092L;
  private String candidateId;
  private String sessionCompId;
  private String compId;
  /**
   * Defaults to 0 until set, unlike the same-named field in SessionResultData, which starts at 2.
   */
  private int scoreReportCancelCode;
  private String fieldScoreConfigVersion;
  private String deliveryTemplateId;
  private String deliveryGroupId;
  private String formCode;

  public TestSetResultData(String candidateId, String sessionCompId, String compId) {
    this.candidateId = candidateId;
    this.sessionCompId = sessionCompId;
    this.compId = compId;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public void setCandidateId(String candidateId) {
    this.candidateId = candidateId;
  }

  public String getSessionCompId() {
    return sessionCompId;
  }

  public String getCompId() {
    return compId;
  }

  public void setCompId(String compId) {
    this.compId = compId;
  }

  public int getScoreReportCancelCode() {
    return scoreReportCancelCode;
  }

  public void setScoreReportCancelCode(int scoreReportCancelCode) {
    this.scoreReportCancelCode = scoreReportCancelCode;
  }

  public String getFieldScoreConfigVersion() {
    return fieldScoreConfigVersion;
  }

  public void setFieldScoreConfigVersion(String fieldScoreConfigVersion) {
    this.fieldScoreConfigVersion = fieldScoreConfigVersion;
  }

  public String getDeliveryTemplateId() {
    return deliveryTemplateId;
  }

  public void setDeliveryTemplateId(String deliveryTemplateId) {
    this.deliveryTemplateId = deliveryTemplateId;
  }

  public String getDeliveryGroupId() {
    return deliveryGroupId;
  }

  public void setDeliveryGroupId(String deliveryGroupId) {
    this.deliveryGroupId = deliveryGroupId;
  }

  public String getFormCode() {
    return formCode;
  }

  public void setFormCode(String formCode) {
    this.formCode = formCode;
  }

}
