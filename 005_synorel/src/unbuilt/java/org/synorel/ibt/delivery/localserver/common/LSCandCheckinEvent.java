package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event to notify the CMS server of the current candidate progress.
 */
public class LSCandCheckinEvent implements Serializable {
  private String apntmtId;
  private String regSysId;
  private String pkgId;
  private String eventCode;

  /**
   * Create a new LSCandCheckinEvent object.
   */
  public LSCandCheckinEvent(String apntmtId, String regSysId, String pkgId,
      String eventCode) {
    // All four values are stored unchanged. There are no setters, so the event cannot be changed
    // after construction.
    this.apntmtId = apntmtId;
    this.regSysId = regSysId;
    this.pkgId = pkgId;
    this.eventCode = eventCode;
  }

  /**
   * The getter name spells the field out in full, while the field and constructor use the short
   * form.
   */
  public String getAppointmentId() {
    return apntmtId;
  }

  public String getRegSysId() {
    return regSysId;
  }

  public String getPkgId() {
    return pkgId;
  }

  public String getEventCode() {
    return eventCode;
  }
}
