/*
 * Carries one station log entry as a flat, mutable bean: where it came from (site, admin, station,
 * candidate, registration system, user), what kind of entry it is (title, type code and
 * description), its text and its time. Each field is set and read on its own, and no setter checks
 * or converts its value except the long overload of setLogTimestamp. Unlike the result classes
 * beside it, it does not extend ResultDataBase, so it has no termination code and no clone
 * support, only Java serialization and a multi-line toString.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The data container for station log.
 * 
 */
public class STNLogData implements Serializable {
  private static final long serialVersionUID = -4864510072367920922L;
  /**
   * Stays 0 until setLogSeq is called, because an int field has no unset state, so an unset
   * sequence cannot be told apart from a real zero.
   */
  private int logSeq;
  /**
   * Holds the reference passed to setLogTimestamp(Timestamp), and the getter returns that same
   * mutable object, so changing it changes this entry.
   */
  private Timestamp logTimestamp;
  private String siteCode;
  private String adminCode;
  private String stnProgramCode;
  private String stationName;
  private String stationTypeCode;
  private String stationTypeDesc;
  private String candidateId;
  private String regSysId;
  private String logTitle;
  private String logTypeCode;
  private String logTypeDesc;
  private String logText;
  private String userName;

  public int getLogSeq() {
    return logSeq;
  }

  public void setLogSeq(int logSeq) {
    this.logSeq = logSeq;
  }

  public Timestamp getLogTimestamp() {
    return logTimestamp;
  }

  public void setLogTimestamp(Timestamp logTimestamp) {
    this.logTimestamp = logTimestamp;
  }

  /**
   * Treats the argument as milliseconds since the epoch and wraps it in a new Timestamp, so 1500
   * gives a time 1.5 seconds past the epoch. Callers can pass System.currentTimeMillis() without
   * building the Timestamp themselves.
   */
  public void setLogTimestamp(long logTimestamp) {
    this.logTimestamp = new Timestamp(logTimestamp);
  }

  public String getSiteCode() {
    return siteCode;
  }

  public void setSiteCode(String siteCode) {
    this.siteCode = siteCode;
  }

  public String getAdminCode() {
    return adminCode;
  }

  public void setAdminCode(String adminCode) {
    this.adminCode = adminCode;
  }

  public String getStnProgramCode() {
    return stnProgramCode;
  }

  public void setStnProgramCode(String stnProgramCode) {
    this.stnProgramCode = stnProgramCode;
  }

  public String getStationName() {
    return stationName;
  }

  public void setStationName(String stationName) {
    this.stationName = stationName;
  }

  public String getStationTypeCode() {
    return stationTypeCode;
  }

  public void setStationTypeCode(String stationTypeCode) {
    this.stationTypeCode = stationTypeCode;
  }

  public String getStationTypeDesc() {
    return stationTypeDesc;
  }

  public void setStationTypeDesc(String stationTypeDesc) {
    this.stationTypeDesc = stationTypeDesc;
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

  public String getLogTitle() {
    return logTitle;
  }

  public void setLogTitle(String logTitle) {
    this.logTitle = logTitle;
  }

  public String getLogTypeCode() {
    return logTypeCode;
  }

  public void setLogTypeCode(String logTypeCode) {
    this.logTypeCode = logTypeCode;
  }

  public String getLogTypeDesc() {
    return logTypeDesc;
  }

  public void setLogTypeDesc(String logTypeDesc) {
    this.logTypeDesc = logTypeDesc;
  }

  public String getLogText() {
    return logText;
  }

  public void setLogText(String logText) {
    this.logText = logText;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  @Override
  public String toString() {
    // Starts with the class name, then appends each field as a tab, the field name, " = " and its
    // value. StringBuffer.append prints null fields as the word null.
    StringBuffer sbuf = new StringBuffer("STNLogData");
    sbuf.append("\t").append("logSeq = ").append(logSeq).append("\n");
    sbuf.append("\t").append("logTimestamp = ").append(logTimestamp).append("\n");
    sbuf.append("\t").append("siteCode = ").append(siteCode).append("\n");
    sbuf.append("\t").append("adminCode = ").append(adminCode).append("\n");
    sbuf.append("\t").append("stnProgramCode = ").append(stnProgramCode).append("\n");
    sbuf.append("\t").append("stationName = ").append(stationName).append("\n");
    sbuf.append("\t").append("stationTypeCode = ").append(stationTypeCode).append("\n");
    sbuf.append("\t").append("stationTypeDesc = ").append(stationTypeDesc).append("\n");
    sbuf.append("\t").append("candidateId = ").append(candidateId).append("\n");
    sbuf.append("\t").append("regSysId = ").append(regSysId).append("\n");
    sbuf.append("\t").append("logTitle = ").append(logTitle).append("\n");
    sbuf.append("\t").append("logTypeCode = ").append(logTypeCode).append("\n");
    sbuf.append("\t").append("logTypeDesc = ").append(logTypeDesc).append("\n");
    sbuf.append("\t").append("logText = ").append(logText);
    sbuf.append("\t").append("userName = ").append(userName);
    return sbuf.toString();
  }
}
