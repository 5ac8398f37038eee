/*
 * Holds program administration details with time zone data, exposed only through getters; nothing
 * in the class assigns its fields.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.sql.Timestamp;

public class StnAdmData {
  private String pgmAdminId;

  private String pgmId;

  private int pgmSeqNo;

  private String pgmName;

  private String pgmAdminType;

  private String pgmAdminDesc;

  private String dbTimeZone;

  private String timeZoneName;

  private String timeZoneAbbrId;

  private Timestamp pgmAdminDate;

  /**
   * pgmSeqNo and centerOffset are primitives, so an instance whose fields were never set reports 0
   * for them, while the String and Timestamp fields report null.
   */
  private int centerOffset;

  public String getPgmAdminId() {
    return pgmAdminId;
  }

  public String getPgmId() {
    return pgmId;
  }

  public int getPgmSeqNo() {
    return pgmSeqNo;
  }

  public String getPgmName() {
    return pgmName;
  }

  public String getPgmAdminType() {
    return pgmAdminType;
  }

  public String getPgmAdminDesc() {
    return pgmAdminDesc;
  }

  public String getDbTimeZone() {
    return dbTimeZone;
  }

  public String getTimeZoneName() {
    return timeZoneName;
  }

  public String getTimeZoneAbbrId() {
    return timeZoneAbbrId;
  }

  public Timestamp getPgmAdminDate() {
    return pgmAdminDate;
  }

  public int getCenterOffset() {
    return centerOffset;
  }
}
