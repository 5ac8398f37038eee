/*
 * Records the outcome of one test session for a candidate: restarts, remaining time, cancel and
 * research permission codes, response counts, and the candidate's major field, institution and
 * designated institution responses. Candidate id, comp id and session number are fixed at
 * construction, and callers fill in the rest through setters. incRestartCount and
 * addMajorFieldResponse are the two methods that update existing state instead of replacing it.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.MajorFieldResponse;

/**
 * This class is used to store session related results.
 * 
 */
public class SessionResultData extends ResultDataBase {
  private static final long serialVersionUID = 5214257825859609602L;
  private String candidateId;
  private String compId;
  private int sessionNumber;
  private int restartCount;
  private int remainingTime;
  private String lastRestartCode;
  /**
   * Both this and researchPermissionCode start at 2 rather than 0, so a session whose codes were
   * never set reports 2.
   */
  private int scoreReportCancelCode = 2;
  private int researchPermissionCode = 2;
  private String functionCode;
  private int essayResponseCount;
  private int audioResponseCount;
  /**
   * Starts as an empty list so that addMajorFieldResponse can be called right after construction.
   */
  private List<MajorFieldResponse> majorFieldResponse = new ArrayList<MajorFieldResponse>();
  /**
   * Null until setAiResponse is called, and diResponse likewise until setDiResponse is called.
   */
  private InstitutionResponse aiResponse;
  private DesignatedInstitutionResponse diResponse;
  private String languageRespCode;

  public SessionResultData(String candidateId, String compId, int sessionNumber) {
    this.candidateId = candidateId;
    this.compId = compId;
    this.sessionNumber = sessionNumber;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public String getCompId() {
    return compId;
  }

  public int getSessionNumber() {
    return sessionNumber;
  }

  public int getRestartCount() {
    return restartCount;
  }

  public void setRestartCount(int restartCount) {
    this.restartCount = restartCount;
  }

  /**
   * Adds one to the current count, so after setRestartCount(2) one call leaves it at 3.
   */
  public void incRestartCount() {
    restartCount++;
  }

  public int getRemainingTime() {
    return remainingTime;
  }

  public void setRemainingTime(int remainingTime) {
    this.remainingTime = remainingTime;
  }

  public String getLastRestartCode() {
    return lastRestartCode;
  }

  public void setLastRestartCode(String lastRestartCode) {
    this.lastRestartCode = lastRestartCode;
  }

  public int getScoreReportCancelCode() {
    return scoreReportCancelCode;
  }

  public void setScoreReportCancelCode(int scoreReportCancelCode) {
    this.scoreReportCancelCode = scoreReportCancelCode;
  }

  public int getResearchPermissionCode() {
    return researchPermissionCode;
  }

  public void setResearchPermissionCode(int researchPermissionCode) {
    this.researchPermissionCode = researchPermissionCode;
  }

  public String getFunctionCode() {
    return functionCode;
  }

  public void setFunctionCode(String functionCode) {
    this.functionCode = functionCode;
  }

  public int getAudioResponseCount() {
    return audioResponseCount;
  }

  public void setAudioResponseCount(int audioResponseCount) {
    this.audioResponseCount = audioResponseCount;
  }

  public int getEssayResponseCount() {
    return essayResponseCount;
  }

  public void setEssayResponseCount(int essayResponseCount) {
    this.essayResponseCount = essayResponseCount;
  }

  /**
   * Returns the live list, so callers that add to it change this object.
   */
  public List<MajorFieldResponse> getMajorFieldResponse() {
    return majorFieldResponse;
  }

  /**
   * Stores the given list itself, not a copy, so later additions through addMajorFieldResponse go
   * into the caller's list. A null argument makes the next addMajorFieldResponse throw
   * NullPointerException.
   */
  public void setMajorFieldResponse(List<MajorFieldResponse> majorFieldResponses) {
    this.majorFieldResponse = majorFieldResponses;
  }

  public void addMajorFieldResponse(MajorFieldResponse majorFieldResponse) {
    this.majorFieldResponse.add(majorFieldResponse);
  }

  public InstitutionResponse getAiResponse() {
    return aiResponse;
  }

  public void setAiResponse(InstitutionResponse aiResponse) {
    this.aiResponse = aiResponse;
  }

  public DesignatedInstitutionResponse getDiResponse() {
    return diResponse;
  }

  public void setDiResponse(DesignatedInstitutionResponse diResponse) {
    this.diResponse = diResponse;
  }

  public String getLanguageRespCode() {
    return languageRespCode;
  }

  public void setLanguageRespCode(String languageRespCode) {
    this.languageRespCode = languageRespCode;
  }

}
