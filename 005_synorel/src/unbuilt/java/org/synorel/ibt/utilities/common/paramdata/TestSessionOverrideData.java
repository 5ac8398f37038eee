/*
 * Mutable holder for one test-session override: who and where it applies to (admin, site,
 * candidate, registration system), its type, a time window and a min/max pair. Every field is set
 * independently through setters and starts as null, so a reader must handle partly filled objects.
 * No setter checks values or cross-field rules, such as start before end or min below max.
 * toString writes each field on its own line for logging.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

public class TestSessionOverrideData implements Serializable
{
  private static final long serialVersionUID = -5630599884605090414L;
	
  /**
   * A public string constant for override types; overrideType itself is a free string and is not
   * checked against it here.
   */
  public static final String TEST_SESSION_OVERRIDE_TYPE_LAUNCH_TIME = "1";

  private String adminCode;
  private String siteCode;
  private String candidateId;
  private String regSysId;
  private String overrideType;
  private Timestamp startDate;
  private Timestamp endDate;
  /**
   * The bounds are kept as strings, so any numeric meaning is up to the reader; they are not
   * parsed here.
   */
  private String minValue;
  private String maxValue;
  private String comments;

  public String getAdminCode() {
    return adminCode;
  }

  public void setAdminCode(String adminCode) {
    this.adminCode = adminCode;
  }

  public String getSiteCode() {
    return siteCode;
  }

  public void setSiteCode(String siteCode) {
    this.siteCode = siteCode;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public void setCandidateId(String candidateId) {
    this.candidateId = candidateId;
  }

  public String getRegSysId() {
    return regSysId;
  }

  public void setRegSysId(String regSysId) {
    this.regSysId = regSysId;
  }

  public String getOverrideType() {
    return overrideType;
  }

  public void setOverrideType(String overrideType) {
    this.overrideType = overrideType;
  }

  public Timestamp getStartDate() {
    return startDate;
  }

  /**
   * Stores the caller's Timestamp reference, so later changes to that mutable object show through
   * this getter.
   */
  public void setStartDate(Timestamp startDate) {
    this.startDate = startDate;
  }

  public Timestamp getEndDate() {
    return endDate;
  }

  public void setEndDate(Timestamp endDate) {
    this.endDate = endDate;
  }

  public String getMinValue() {
    return minValue;
  }

  public void setMinValue(String minValue) {
    this.minValue = minValue;
  }

  public String getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(String maxValue) {
    this.maxValue = maxValue;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  /**
   * Each line ends with a space before the newline, and unset fields print as "null" through
   * StringBuffer.append.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("TestSessionOverrideData:\n");
    sb.append("\tadminCode = ").append(adminCode).append(" \n");
    sb.append("\tsiteCode = ").append(siteCode).append(" \n");
    sb.append("\tcandidateId = ").append(candidateId).append(" \n");
    sb.append("\tregSysId = ").append(regSysId).append(" \n");
    sb.append("\toverrideType = ").append(overrideType).append(" \n");
    sb.append("\tstartDate = ").append(startDate).append(" \n");
    sb.append("\tendDate = ").append(endDate).append(" \n");
    sb.append("\tminValue = ").append(minValue).append(" \n");
    sb.append("\tmaxValue = ").append(maxValue).append(" \n");
    sb.append("\tcomments = ").append(comments).append(" \n");
    return sb.toString();
  }
}
