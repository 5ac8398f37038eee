/*
 * Carries one candidate's appointment, test, program administration, identity and contact values,
 * together with three arrays of accommodation codes, alternate codes and names. Every field is
 * private and only has a getter, so nothing in the class changes an instance after it is built.
 * Primitive fields default to 0 or false when unset; the String, Timestamp and array fields
 * default to null.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.sql.Timestamp;

/**
 * 
 *         DTO class for taking candidate login action results
 */
public class StnCandidateData {

  private int candSeqNo;

  private String apptId;

  private String testLaunchId;

  private String testAltId;

  private int testSeqNo;

  private String testId;

  private String testName;

  private String timeZoneName;

  private String timeZoneStdAbbrevId;

  /**
   * The field name starts with a capital letter, but the accessor is isConsolidatedAdmin().
   */
  private boolean IsConsolidatedAdmin;

  private Timestamp pgmAdminDate;

  private int centerOffset;

  private int regSysSeqNo;

  private String pgmId;

  private String pgmAdminId;

  private String firstName;

  private String middleName;

  private String lastName;

  private String prefix;

  private String suffix;

  private String aliasName;

  private String genderId;

  /**
   * The date of birth is held as a String rather than a date type, so no format is enforced here.
   */
  private String dob;

  private String telephone1;

  private String telephone2;

  private String telephone3;

  private String email1;

  private String email2;

  private String email3;

  /**
   * Each array getter returns the stored array itself, so a caller that changes its elements also
   * changes this object.
   */
  private String accCode[];

  private String accAltCode[];

  private String accName[];

  public int getRegSysSeqNo() {
    return regSysSeqNo;
  }

  public String getPgmId() {
    return pgmId;
  }

  public String getPgmAdminId() {
    return pgmAdminId;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getDob() {
    return dob;
  }

  public String getTestLaunchId() {
    return testLaunchId;
  }

  public int getCandSeqNo() {
    return candSeqNo;
  }

  public String getTestAltId() {
    return testAltId;
  }

  public int getTestSeqNo() {
    return testSeqNo;
  }

  public String getTestId() {
    return testId;
  }

  public String getTestName() {
    return testName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  public String getAliasName() {
    return aliasName;
  }

  public String getGenderId() {
    return genderId;
  }

  public String getTelephone1() {
    return telephone1;
  }

  public String getTelephone2() {
    return telephone2;
  }

  public String getTelephone3() {
    return telephone3;
  }

  public String getEmail1() {
    return email1;
  }

  public String getEmail2() {
    return email2;
  }

  public String getEmail3() {
    return email3;
  }

  public String[] getAccCode() {
    return accCode;
  }

  public String[] getAccAltCode() {
    return accAltCode;
  }

  public String[] getAccName() {
    return accName;
  }

  public String getApptId() {
    return apptId;
  }

  public String getTimeZoneName() {
    return timeZoneName;
  }

  public String getTimeZoneStdAbbrevId() {
    return timeZoneStdAbbrevId;
  }

  public boolean isConsolidatedAdmin() {
    return IsConsolidatedAdmin;
  }

  public Timestamp getPgmAdminDate() {
    return pgmAdminDate;
  }

  public int getCenterOffset() {
    return centerOffset;
  }
}
