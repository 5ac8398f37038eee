/*
 * Carries one candidate's appointment: who the candidate is, which package and form they take,
 * where and when they sit, the admin it belongs to, and their accessibility accommodations. Every
 * member is a plain getter and setter with no checks. The three name fields start with a fixed
 * non-null literal, while the other references stay null until set. Mutable values such as the
 * Calendars, the photo bytes and the options list are stored and returned by reference, so a
 * caller that changes one changes this appointment too.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.synorel.ibt.registration.RegData;

public class AppointmentData implements Serializable
{
  private static final long serialVersionUID = -607831140344723770L;

  private String candidateId;
  private String candidateProfileID;
  private String curEdStatus;  
  private String regSysId;
  private String pkgId;
  private String pkgName;
  /**
   * The name fields start with the same literal, so getters return that text until a setter
   * replaces it.
   */
  private String lastName = "iSER";
  private String firstName = "iSER";
  private String middleName = "iSER";
  private String funcCode;
  /**
   * The test date and the admin date further down are separate Calendars that nothing here keeps
   * in step.
   */
  private Calendar testDate;
  private RegData.TestCenterType testCenterInfo;
  private String formCode;
  private byte[] candidatePhoto;
  private String proofOfLife;
  private String siteCode;
  private String labCode;
  private String seatCode;
  /**
   * This flag is set on its own; nothing here derives it from the break, zoom, color or extra
   * option settings.
   */
  private boolean isADACandidate;
  private TimeMultiplierData timeMultiplier;
  private boolean adaBreak;
  private boolean zoomText;
  private boolean colorFiltering;
  private String adminCode;
  private Calendar adminDate;
  /**
   * Null until setAdditionalADAOptions runs, so readers must handle a null list.
   */
  private ArrayList<String> additionalADAOptions;
  
  public String getCandidateId() { return candidateId; }
  public void setCandidateId(String candidateId) { this.candidateId = candidateId; }

  /**
   * The accessor names say registration system id but read and write the field regSysId.
   */
  public String getRegistrationSystemId() { return regSysId; }
  public void setRegistrationSystemId(String regSysId) { this.regSysId = regSysId; }

  public String getLastName() { return lastName; }
  public void setLastName(String lastName) { this.lastName = lastName; }

  public String getFirstName() { return firstName; }
  public void setFirstName(String firstName) { this.firstName = firstName; }

  public String getMiddleName() { return middleName; }
  public void setMiddleName(String middleName) { this.middleName = middleName; }

  public String getFuncCode() { return funcCode; }
  public void setFuncCode(String funcCode) { this.funcCode = funcCode; }

  public String getPkgId() { return pkgId; }
  public void setPkgId(String pkgId) { this.pkgId = pkgId; }

  public String getPkgName() { return pkgName; }
  public void setPkgName(String pkgName) { this.pkgName = pkgName; }

  public RegData.TestCenterType getTestCenterInfo() { return testCenterInfo; }
  public void setTestCenterInfo(RegData.TestCenterType testCenterInfo) { this.testCenterInfo = testCenterInfo; }

  public Calendar getTestDate() { return testDate; }
  public void setTestDate(Calendar testDate) { this.testDate = testDate; }

 
  /**
   * The photo bytes are kept as the same array the caller passed, with no copy or size check.
   */
  public byte[] getCandidatePhoto() { return candidatePhoto; }
  public void setCandidatePhoto(byte[] candidatePhoto) { this.candidatePhoto = candidatePhoto; }

  public String getFormCode() { return formCode; }
  public void setFormCode(String formCode) { this.formCode = formCode; }

  public String getProofOfLife() { return proofOfLife; }
  public void setProofOfLife(String proofOfLife) { this.proofOfLife = proofOfLife; }

  public String getLabCode() { return labCode; }
  public void setLabCode(String labCode) { this.labCode = labCode; }

  public String getSeatCode() { return seatCode; }
  public void setSeatCode(String seatCode) { this.seatCode = seatCode; }

  public String getSiteCode() { return siteCode; }
  public void setSiteCode(String siteCode) { this.siteCode = siteCode; }

  public boolean isAdaBreak() { return adaBreak; }
  public void setAdaBreak(boolean adaBreak) { this.adaBreak = adaBreak; }

  public TimeMultiplierData getTimeMultiplier() { return timeMultiplier; }
  public void setTimeMultiplier(TimeMultiplierData timeMultiplier){ this.timeMultiplier = timeMultiplier; }

  public boolean isZoomText(){ return zoomText; }
  public void setZoomText(boolean zoomText) { this.zoomText = zoomText; }

  public boolean isColorFiltering() { return colorFiltering; }
  public void setColorFiltering(boolean colorFiltering) { this.colorFiltering = colorFiltering; }

  /**
   * Returns the raw ArrayList type over the same object that was set, so elements come back as
   * Object unless the caller casts them.
   */
  public ArrayList getAdditionalADAOptions() { return additionalADAOptions; }
  public void setAdditionalADAOptions(ArrayList<String> additionalADAOptions) { this.additionalADAOptions = additionalADAOptions; }
  
  public boolean isADACandidate() { return isADACandidate; }
  public void setADACandidate(boolean isADACandidate) { this.isADACandidate = isADACandidate; }

  public String getAdminCode() { return adminCode;  }
  public void setAdminCode(String adminCode)  { this.adminCode = adminCode; }

  public Calendar getAdminDate() { return adminDate; }
  public void setAdminDate(Calendar adminDate) { this.adminDate = adminDate; }
  
  public String getCandidateProfileID() { return candidateProfileID; }
  public void setCandidateProfileID(String candidateProfileID) { this.candidateProfileID = candidateProfileID; }
  
  public String getCurEdStatus() { return curEdStatus; }
  public void setCurEdStatus(String curEdStatus) { this.curEdStatus = curEdStatus; }
  
}
