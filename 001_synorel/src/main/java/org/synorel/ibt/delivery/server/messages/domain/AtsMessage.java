/*
 * Serializable holder for one appointment event's URL, ids, program and event codes, field table
 * and activity time; the constructor sets every field and each getter returns the stored reference
 * unchanged, with no validation or copying.
 */
package org.synorel.ibt.delivery.server.messages.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * ATS message carrying appointment and event data.
 * 
 */
public class AtsMessage implements Serializable {
  private static final long serialVersionUID = -4465898935489962394L;
  String url;
  String appointmentID;
  String regSysId;
  String progCode;
  String eventCode;
  /**
   * Raw Hashtable, so keys and values are untyped; getFields hands out this same table and
   * getActivityTime this same Date, so callers share and can change them.
   */
  Hashtable fields;
  Date activityTime;

  public AtsMessage(String url, String appointmentID, String regSysId, String progCode,
          String eventCode, Hashtable fields, Date activityTime) {
    this.url = url;
    this.appointmentID = appointmentID;
    this.regSysId = regSysId;
    this.progCode = progCode;
    this.eventCode = eventCode;
    this.fields = fields;
    this.activityTime = activityTime;
  }

  public String getUrl() {
    return url;
  }

  public String getAppointmentID() {
    return appointmentID;
  }

  public String getRegSysId() {
    return regSysId;
  }

  public String getProgCode() {
    return progCode;
  }

  public String getEventCode() {
    return eventCode;
  }

  public Hashtable getFields() {
    return fields;
  }

  public Date getActivityTime() {
    return activityTime;
  }

}
