/*
 * Carries the alert details for one candidate as five strings. They are fixed in the constructor,
 * and with no setters they cannot change after creation. Because the class is Serializable, the
 * whole object can be written out as-is.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * JavaBean for sending alert data about a candidate.
 */
public class LSCandAlertEvent implements Serializable {
  /**
   * These fields are private and have no setters, so the constructor is the only place any of the
   * five values is assigned.
   */
  private String alertURL;
  private String siteCode;
  private String labCode;
  private String candidateId;
  private String prometricCode;

  /**
   * Create a new LSCandAlertEvent object.
   */
  public LSCandAlertEvent(String alertURL, String siteCode, String labCode,
      String candidateId, String prometricCode) {
    this.alertURL = alertURL;
    this.siteCode = siteCode;
    this.labCode = labCode;
    this.candidateId = candidateId;
    this.prometricCode = prometricCode;
  }

  public String getAlertURL() {
    return alertURL;
  }

  public String getSiteCode() {
    return siteCode;
  }

  public String getLabCode() {
    return labCode;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public String getPrometricCode() {
    return prometricCode;
  }

  /**
   * The URL is listed last, unlike the constructor's order. A null field prints as the text null,
   * because StringBuilder.append writes that for a null String. For example, siteCode S1 with
   * labCode L2 begins LSCandAlertEvent[siteCode=S1,labCode=L2,.
   */
  public String toString() {
    StringBuilder blder = new StringBuilder();
    blder.append("LSCandAlertEvent[").append("siteCode=").append(getSiteCode())
          .append(",");
    blder.append("labCode=").append(getLabCode()).append(",");
    blder.append("candidateId=").append(getCandidateId()).append(",");
    blder.append("prometricCode=").append(getPrometricCode()).append(",");
    blder.append("alertURL=").append(getAlertURL()).append("]");

    return blder.toString();
  }
}
