/*
 * Holds one candidate-progress report: appointment id, registration system id, a numeric status
 * with a text sub-status, a timestamp and an instance id. It can be built fully through the
 * six-argument constructor. It can also be built empty, which leaves the strings null and the
 * numbers zero, and then be filled through the setters.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event to notify the CACHE server of the current candidate progress.
 */
public class LSCandStatusEvent implements Serializable {
  private String apntmtId;
  private String regSysId;
  private int status;
  private String subStatus;
  private long timestamp;
  /**
   * instanceId has a getter but no setter. Only the six-argument constructor assigns it, so after
   * the no-argument constructor it stays null.
   */
  private String instanceId;

  /**
   * Create an uninitialized LSCandStatusEvent object.
   */
  public LSCandStatusEvent() {
  }

  /**
   * Create a new LSCandStatusEvent object.
   */
  public LSCandStatusEvent(String apntmtId, String regSysId, int status,
      String subStatus, long timestamp, String instanceId) {
    this.apntmtId = apntmtId;
    this.regSysId = regSysId;
    this.status = status;
    this.subStatus = subStatus;
    this.timestamp = timestamp;
    this.instanceId = instanceId;
  }

  public String getApntmtId() {
    return apntmtId;
  }

  public void setApntmtId(String apntmtId) {
    this.apntmtId = apntmtId;
  }

  public String getRegSysId() {
    return regSysId;
  }

  public void setRegSysId(String regSysId) {
    this.regSysId = regSysId;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getSubStatus() {
    return subStatus;
  }

  public void setSubStatus(String subStatus) {
    this.subStatus = subStatus;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * The timestamp is stored exactly as given; no unit or range is checked here.
   */
  public void setTimestamp(long l) {
    this.timestamp = l;
  }

  public String getInstanceId() {
    return instanceId;
  }

  /**
   * Five of the six fields are printed; instanceId is not. For example, status 3 with sub-status x
   * gives ...,status=3,subStatus=x,timestamp=....
   */
  public String toString() {
    StringBuilder blder = new StringBuilder();
    blder.append("LSCandStatusEvent[").append("apntmtId=").append(apntmtId)
          .append(",");
    blder.append("regSysId=").append(regSysId).append(",");
    blder.append("status=").append(status).append(",");
    blder.append("subStatus=").append(subStatus).append(",");
    blder.append("timestamp=").append(timestamp).append("]");

    return blder.toString();
  }
}
