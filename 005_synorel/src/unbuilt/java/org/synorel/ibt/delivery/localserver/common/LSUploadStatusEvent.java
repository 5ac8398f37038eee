/*
 * Reports the end of an upload for one appointment: ids, a status string, details, the result
 * directory, the client version and a timestamp. The full constructor normalises the result
 * directory by dropping a leading client-version segment. Every field except the logger can be
 * changed afterwards through its setter, and the no-argument constructor leaves all of them unset.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaBean for notification of an upload finished.
 */
public class LSUploadStatusEvent implements Serializable {
  /** Logger */
  private static final Logger LOG = LoggerFactory
    .getLogger(LSUploadStatusEvent.class);

  private String apntmtId;
  private String regSysId;
  private String status;
  private String details;
  private String resultDir;
  private int clientVersion;
  private long timestamp;


  /**
   * Create an uninitialized LSUploadStatusEvent object.
   */
  public LSUploadStatusEvent() {}

  /**
   * Create a new LSUploadStatusEvent object. A leading "clientVersion/"
   * prefix is stripped from the result directory.
   *
   */
  public LSUploadStatusEvent(String apntmtId, String regSysId, String resultDir,
      int clientVersion, String status, String details, long timestamp) {
    this.apntmtId = apntmtId;
    this.regSysId = regSysId;
    this.clientVersion = clientVersion;
    // The prefix is the version number followed by a slash, so clientVersion 5 matches 5/abc but
    // not 51/abc. The slash stops a longer version from matching by its first digits.
    if ((resultDir != null) && resultDir.startsWith(clientVersion + "/")) {
      // This removes exactly the prefix's length. For example, clientVersion 5 and resultDir
      // 5/abc/def give abc/def, and clientVersion 12 with 12/x gives x.
      this.resultDir = resultDir.substring((clientVersion + "/").length());
    } else {
      // A null directory, or one without the matching prefix, is kept unchanged and only logged at
      // debug level.
      this.resultDir = resultDir;
      LOG
        .debug(
        "Strange version behavior: serverVersion = {}  suppose to be the same in resultDir {}",
        Integer.valueOf(clientVersion), resultDir);
    }
    this.status = status;
    this.details = details;
    this.timestamp = timestamp;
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

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long l) {
    this.timestamp = l;
  }

  public String getDetails() {
    return details;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public String getResultDir() {
    return resultDir;
  }



  /**
   * Unlike the constructor, this setter stores the directory as given, with no prefix removed.
   */
  public void setResultDir(String resultDir) {
    this.resultDir = resultDir;
  }

  /**
   * get client version.
   * @return int
   */
  public int getClientVersion() {
    return clientVersion;
  }

  /**
   * Set the client version.
   * @param clientVersion int
   */
  public void setClientVersion(int clientVersion) {
    this.clientVersion = clientVersion;
  }


  /**
   * clientVersion is not printed, and a stripped directory shows without its version prefix. For
   * example, abc/def appears as resultDir=abc/def.
   */
  public String toString() {
    StringBuilder blder = new StringBuilder();
    blder.append("LSUploadStatusEvent[").append("apntmtId=").append(apntmtId)
          .append(",");
    blder.append("regSysId=").append(regSysId).append(",");
    blder.append("resultDir=").append(resultDir).append(",");
    blder.append("status=").append(status).append(",");
    blder.append("details=").append(details).append(",");
    blder.append("timestamp=").append(timestamp).append("]");

    return blder.toString();
  }
}
