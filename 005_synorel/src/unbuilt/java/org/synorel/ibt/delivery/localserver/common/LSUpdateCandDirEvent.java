package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event to notify the CACHE server that the candidate monitor has updated the
 * candidate directory
 */
public class LSUpdateCandDirEvent implements Serializable {
  private String apptId;
  private String regSysId;
  private String candidateDir;
  private int clientVersion;



  /**
   * Create a new LSUpdateCandDirEvent object.
   *
   * @param clientVersion launch client version
   */
  public LSUpdateCandDirEvent(String regSysId, String apptId,
      String candidateDir, int clientVersion) {
    // The constructor takes regSysId before apptId, the reverse of the field order, so swapped
    // arguments still compile.
    this.regSysId = regSysId;
    this.apptId = apptId;
    this.candidateDir = candidateDir;
    this.clientVersion = clientVersion;
  }

  public String getApptId() {
    return apptId;
  }

  public String getCandidateDir() {
    return candidateDir;
  }

  public String getRegSysId() {
    return regSysId;
  }


  public int getClientVersion() {
    return clientVersion;
  }

  /**
   * set launch client version
   */

  public void setClientVersion(int clientVersion) {
    this.clientVersion = clientVersion;
  }

  public String toString() {
    // Format is regSysId.apptId->candidateDir. clientVersion is left out, and null parts print as
    // "null".
    return "LSUpdateCandDirEvent:" + regSysId + "." + apptId + "->"
    + candidateDir;
  }
}
