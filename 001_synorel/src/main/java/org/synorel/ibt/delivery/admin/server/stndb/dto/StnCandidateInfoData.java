/*
 * Flat record of one candidate's personal, contact and address details, the test site's location,
 * and the program, test and appointment the candidate is booked for. The public static
 * fieldAliasMap pairs each field name with a human-readable label, so code that walks these fields
 * by name can show a column heading. The map is filled once, when the class initializes. Fields
 * are private, with getters only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         DTO class for taking candidate login action results
 */
public class StnCandidateInfoData {
  private String firstName;

  private String middleName;

  private String lastName;

  private String prefix;

  private String suffix;

  private String dob;

  private String aliasName;

  private String genderId;

  private String telephone1;

  private String telephone2;

  private String telephone3;

  private String email1;

  private String email2;

  private String email3;

  /**
   * The only int field: when unset it reads 0 rather than null, unlike the String fields around
   * it.
   */
  private int candSeqNo;

  private String candPrimaryId;

  /**
   * The candidate's own postal address. The matching site* fields below hold the test site's
   * address, and their labels carry a "Site " prefix.
   */
  private String addressLine1;

  private String addressLine2;

  private String addressLine3;

  private String addressLine4;

  private String addressLine5;

  private String city;

  private String state;

  private String country;

  private String zipCode;

  private String county;

  private String siteAddressLine1;

  private String siteAddressLine2;

  private String siteAddressLine3;

  private String siteAddressLine4;

  private String siteAddressLine5;

  private String siteCity;

  private String siteState;

  private String siteCountry;

  private String siteZipCode;

  private String siteCounty;

  /**
   * Labelled "Sitecode" in fieldAliasMap, and centerName is labelled "SiteName".
   */
  private String centerId;

  private String centerName;

  private String timeZoneName;

  private String timeZoneAbbrId;

  private String testName;

  private String programId;

  private String programName;

  private String testAltId;

  private String pgmAdminId;

  /**
   * The administration date is kept as a String, while apptDate below is a java.util.Date, so the
   * two need different handling when formatted.
   */
  private String adminDate;

  /**
   * A sequence number stored as a String, unlike candSeqNo, which is an int.
   */
  private String apptSeqNo;

  private Date apptDate;

  private String apptId;

  /**
   * Keys are exact field names of this class and values are display labels; for example, "zipCode"
   * maps to "Zip/Postal Code". A lookup with a name that has no entry returns null. The map is a
   * mutable HashMap shared by every user of the class, so anything put into it is visible
   * everywhere.
   */
  public static Map<String, String> fieldAliasMap = new HashMap<String, String>();

  static {
    // Runs once at class initialization, so the labels are present before any caller can read
    // fieldAliasMap.
    fieldAliasMap.put("firstName", "First Name");
    fieldAliasMap.put("middleName", "Middle Name");
    fieldAliasMap.put("lastName", "Last Name");
    fieldAliasMap.put("prefix", "Name Prefix");
    fieldAliasMap.put("suffix", "Name Suffix");
    fieldAliasMap.put("dob", "Date of Birth");
    fieldAliasMap.put("aliasName", "Alias Name");
    fieldAliasMap.put("genderId", "Gender");
    fieldAliasMap.put("telephone1", "Telephone 1");
    fieldAliasMap.put("telephone2", "Telephone 2");
    fieldAliasMap.put("telephone3", "Telephone 3");
    fieldAliasMap.put("email1", "Email 1");
    fieldAliasMap.put("email2", "Email 2");
    fieldAliasMap.put("email3", "Email 3");
    fieldAliasMap.put("candSeqNo", "CandidateSequenceNo");
    fieldAliasMap.put("candPrimaryId", "CandidateProfileId");
    fieldAliasMap.put("addressLine1", "Address Line 1");
    fieldAliasMap.put("addressLine2", "Address Line 2");
    fieldAliasMap.put("addressLine3", "Address Line 3");
    fieldAliasMap.put("addressLine4", "Address Line 4");
    fieldAliasMap.put("addressLine5", "Address Line 5");
    fieldAliasMap.put("city", "City");
    fieldAliasMap.put("state", "State");
    fieldAliasMap.put("country", "Country");
    fieldAliasMap.put("zipCode", "Zip/Postal Code");
    fieldAliasMap.put("county", "County");
    fieldAliasMap.put("siteAddressLine1", "Site Address Line 1");
    fieldAliasMap.put("siteAddressLine2", "Site Address Line 2");
    fieldAliasMap.put("siteAddressLine3", "Site Address Line 3");
    fieldAliasMap.put("siteAddressLine4", "Site Address Line 4");
    fieldAliasMap.put("siteAddressLine5", "Site Address Line 5");
    fieldAliasMap.put("siteCity", "Site City");
    fieldAliasMap.put("siteState", "Site State");
    fieldAliasMap.put("siteCountry", "Site Country");
    fieldAliasMap.put("siteZipCode", "Site Zip/Postal Code");
    fieldAliasMap.put("siteCounty", "Site County");
    fieldAliasMap.put("centerId", "Sitecode");
    fieldAliasMap.put("centerName", "SiteName");
    fieldAliasMap.put("timeZoneName", "TimeZone");
    fieldAliasMap.put("timeZoneAbbrId", "TimeZone Abbreviation");
    fieldAliasMap.put("testName", "TestName");
    fieldAliasMap.put("programId", "ProgramId");
    fieldAliasMap.put("programName", "ProgramName");
    fieldAliasMap.put("testAltId", "AlternateTestId");
    fieldAliasMap.put("pgmAdminId", "ProgramAdminId");
    fieldAliasMap.put("adminDate", "AdminDate");
    fieldAliasMap.put("apptSeqNo", "Appointment Sequence No");
    fieldAliasMap.put("apptDate", "AppointmentDate");
    fieldAliasMap.put("apptId", "AppointmentId");
  }

  public String getFirstName() {
    return firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getSuffix() {
    return suffix;
  }

  public String getDob() {
    return dob;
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

  public int getCandSeqNo() {
    return candSeqNo;
  }

  public String getCandPrimaryId() {
    return candPrimaryId;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public String getAddressLine2() {
    return addressLine2;
  }

  public String getAddressLine3() {
    return addressLine3;
  }

  public String getAddressLine4() {
    return addressLine4;
  }

  public String getAddressLine5() {
    return addressLine5;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getCountry() {
    return country;
  }

  public String getZipCode() {
    return zipCode;
  }

  public String getSiteCity() {
    return siteCity;
  }

  public String getSiteState() {
    return siteState;
  }

  public String getSiteCountry() {
    return siteCountry;
  }

  public String getSiteZipCode() {
    return siteZipCode;
  }

  public String getCenterId() {
    return centerId;
  }

  public String getCenterName() {
    return centerName;
  }

  public String getTimeZoneName() {
    return timeZoneName;
  }

  public String getTimeZoneAbbrId() {
    return timeZoneAbbrId;
  }

  public String getTestName() {
    return testName;
  }

  public String getProgramId() {
    return programId;
  }

  public String getProgramName() {
    return programName;
  }

  public String getTestAltId() {
    return testAltId;
  }

  public String getPgmAdminId() {
    return pgmAdminId;
  }

  public String getApptSeqNo() {
    return apptSeqNo;
  }

  public Date getApptDate() {
    return apptDate;
  }

  public String getApptId() {
    return apptId;
  }

  public String getAdminDate() {
    return adminDate;
  }

  public String getSiteCounty() {
    return siteCounty;
  }

}
