/*
 * Carries one institution chosen for score reporting: its code and name, an optional department,
 * four score-sending flags and an int type. Plain getters and setters fill it. equals and hashCode
 * are derived from toString, so only the fields that text lists decide equality.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;

/**
 * This class represent the response from the testing applications for one Institution in the AI/DI
 * service that is available for the user. The intitution consists of a name, code and an optional
 * Department
 *
 */
public class InstitutionResponse implements Serializable {
  private String instCode;
  private String instName;
  private String departmentCode;
  private String departmentName;
  private boolean sendGeneralScores;
  private boolean sendSubjectScores;
  private boolean sendRecentGeneralScores;
  private boolean sendAllGeneralScores;
  /**
   * Left at 0 unless set by the three-argument constructor or setAiDiType.
   */
  private int aiDiType;

  public InstitutionResponse() {}

  public InstitutionResponse(String instCode, String instName) {
    this.instCode = instCode;
    this.instName = instName;
  }

  /**
   * The only constructor that sets aiDiType.
   */
  public InstitutionResponse(String instCode, String instName, int aiDi) {
    this.instCode = instCode;
    this.instName = instName;
    this.aiDiType = aiDi;
  }

  public String getInstCode() {
    return instCode;
  }

  public void setInstCode(String instCode) {
    this.instCode = instCode;
  }

  public String getInstName() {
    return instName;
  }

  public void setInstName(String instName) {
    this.instName = instName;
  }

  public String getDepartmentCode() {
    return departmentCode;
  }

  public void setDepartmentCode(String departmentCode) {
    this.departmentCode = departmentCode;
  }

  public String getDepartmentName() {
    return departmentName;
  }

  public void setDepartmentName(String departmentName) {
    this.departmentName = departmentName;
  }

  public boolean isSendGeneralScores() {
    return sendGeneralScores;
  }

  public void setSendGeneralScores(boolean sendGeneralScores) {
    this.sendGeneralScores = sendGeneralScores;
  }

  public boolean isSendSubjectScores() {
    return sendSubjectScores;
  }

  public void setSendSubjectScores(boolean sendSubjectScores) {
    this.sendSubjectScores = sendSubjectScores;
  }

  public boolean isSendRecentGeneralScores() {
    return sendRecentGeneralScores;
  }

  public void setSendRecentGeneralScores(boolean sendRecentGeneralScores) {
    this.sendRecentGeneralScores = sendRecentGeneralScores;
  }

  public boolean isSendAllGeneralScores() {
    return sendAllGeneralScores;
  }

  public void setSendAllGeneralScores(boolean sendAllGeneralScores) {
    this.sendAllGeneralScores = sendAllGeneralScores;
  }

  public int getAiDiType() {
    return aiDiType;
  }

  public void setAiDiType(int aiDiType) {
    this.aiDiType = aiDiType;
  }

  @Override
  public String toString() {

    // Lists code, name, department and two of the four flags. Because equality and hash come from
    // this text, aiDiType, sendRecentGeneralScores and sendAllGeneralScores have no effect on
    // either.
    StringBuffer strBuff = new StringBuffer();

    strBuff.append("\tinstCode = ").append(instCode).append("\n");
    strBuff.append("\tinstName = ").append(instName).append("\n");
    strBuff.append("\tdepartmentCode = ").append(departmentCode).append("\n");
    strBuff.append("\tdepartmentName = ").append(departmentName).append("\n");
    strBuff.append("\tsendGeneralScores = ").append(sendGeneralScores).append("\n");
    strBuff.append("\tsendSubjectScores = ").append(sendSubjectScores).append("\n");

    return strBuff.toString();
  }

  @Override
  public boolean equals(Object obj) {

    // Two responses are equal when their toString texts match exactly.
    return obj instanceof InstitutionResponse && obj != null
        && obj.toString().compareTo(toString()) == 0;
  }

  @Override
  public int hashCode() {

    return toString().hashCode();
  }
}
