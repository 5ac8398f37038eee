/*
 * Handles Texas registrations through two paths. The web-method entry points prefix the test
 * package code with "TExES:", map it to a 23-character package id, require the ALC registration
 * system id and hand off to the base RegistrationSubsystem; create and update turn any failure
 * into a FAILURE response instead of throwing. The bulk path first calls loadBulkRegistrations,
 * which parses each fixed-width line into a LineRecord kept in lineRecords; each record notes
 * whether it parsed, and its performTransaction later runs the A, U, D or R action. LineRecord is
 * an inner class, so its work runs through the enclosing instance's create, update and delete
 * methods.
 */
package org.synorel.ibt.registration.texas;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegSystemData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registration subsystem for Texas (TExES) registrations, including fixed-width bulk loads.
 */
public class TexasRegistrationSubsystem extends RegistrationSubsystem {
  private static final Logger logger = LoggerFactory.getLogger(TexasRegistrationSubsystem.class);

  public static final String ALCHEMY_REG_SYS_ID = "ALC";

  /**
   * Filled by loadBulkRegistrations with one record per input line, in input order.
   */
  private LineRecord[] lineRecords;

  public LineRecord[] getLineRecords() {
    return this.lineRecords;
  }

  public void setLineRecords(LineRecord[] aLineRecords) {
    this.lineRecords = aLineRecords;
  }

  /**
   * Validate an PkgId
   * 
   * @param aPackageId
   * @return
   */
  private boolean isValidPackageId(String aPackageId) {
    // Needs to be 23 long.
    // first portion is for TExES tests
    // last portion is for TExES testCodes
    return ((aPackageId != null) && (!"".equals(aPackageId)) && (aPackageId.length() == 23))
            && ( ("TEX".equals(aPackageId.substring(0, 3)))
            || ("TEM".equals(aPackageId.substring(0, 3))) )
            && ("PKG".equals(aPackageId.substring(17, 20)));
  }

  /**
   * Narrows the extra data to the Texas type; the reschedule path in LineRecord also reaches the
   * base create through this method.
   */
  public CreateRegistrationResponse createRegistration(RegData aRegData, TexasExtraRegData aExtraRegData)
          throws Exception {

    return super.createRegistration(aRegData, aExtraRegData);

  }

  /**
   * Create a registration from a webmethod
   */
  public CreateRegistrationResponse createRegistrationWebMethod(RegData aRegData,
          TexasExtraRegData aExtraRegData) {
    CreateRegistrationResponse crr = null;
    try {
      // For a package code of "135" the lookup key becomes "TExES:135".
      String testCode = "TExES:"+aRegData.getTestPackageCode();
      String pkgId = RegistrationSubsystem.getTestCodeMap().lookupTestCode(testCode);
      // A valid id is 23 characters long, starts with "TEX" or "TEM" and has "PKG" at positions 17
      // to 19. For example, "TEX" followed by 14 characters, then "PKG", then 3 characters passes.
      // Null and empty ids fail this check too.
      if (!isValidPackageId(pkgId))
        throw new Exception("Invalid pkgId ["+pkgId+"]"+ " for testCode [" +testCode+"]");
      if (pkgId == null || "".equals(pkgId))
        throw new Exception("Could not resolve code [" + testCode + "] to real pkgId");

      // resolved to real pkgId
      aRegData.setTestPackageCode(pkgId);
      logger.debug("Resolved [{}] to real pkgId [{}]", testCode, pkgId);

      // The check comes after the package code on the caller's aRegData has already been replaced,
      // so that object is changed even when this throws.
      if (!ALCHEMY_REG_SYS_ID.equals(aRegData.getRegistrationSystemId()))
      {
        throw new Exception ("Texas Registrations must use RegSysId of ALC");
      }
      crr = createRegistration(aRegData, aExtraRegData);
    }
    catch (Throwable t) {
      // Every Throwable, including errors thrown by the base class, ends up here. The caller gets
      // a FAILURE response carrying the appointment id and the message and never sees the
      // exception.
      crr = new CreateRegistrationResponse();
      crr.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
      crr.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
      crr.setAppointmentId(aRegData.getAppointmentId());
      crr.setErrorMessage(t.getMessage());
    }

    return crr;
  }

  /**
   * Special case update registration to just 'update' first, last, middle, and new address
   */
  public org.synorel.ibt.registration.RegistrationSubsystem.UpdateRegistrationResponse updateRegistrationSelectFields(
          RegData aRegData, TexasExtraRegData aTexasExtraRegData) 
          throws Exception {
    
    // Loads the stored registration by the incoming appointment id and registration system id. It
    // overwrites only the names, the address, the date of birth and the customer number, then
    // saves the patched stored record. Every other field in aRegData, such as the test center or
    // admin date, is ignored.
    UpdateRegistrationResponse urr = null;
    try {
      Result1AccessRegistrationIF result1Reg = ServerUtility.getResult1AccessRegistration();

      RegData existingReg = result1Reg.getRegistrationData(
              aRegData.getAppointmentId(), aRegData.getRegistrationSystemId());

      // The cast assumes the stored extra data is the Texas type; if it is not, the
      // ClassCastException is caught below and rethrown.
      TexasExtraRegData existingExtraData = 
              (TexasExtraRegData) result1Reg.getExtraRegData(aRegData.getAppointmentId(),
                      aRegData.getRegistrationSystemId());

      // patch cherry picked fields from aRegData overwriting them on the 'old' one.
      // Person name Owned by RegData
      existingReg.getTestTakerName().setFirstName(aRegData.getTestTakerName().getFirstName());
      existingReg.getTestTakerName().setLastName(aRegData.getTestTakerName().getLastName());
      existingReg.getTestTakerName().setMiddleName(aRegData.getTestTakerName().getMiddleName());

      // Address info owned by ExtraRegData
      existingExtraData.setAddressLine1(aTexasExtraRegData.getAddressLine1());
      existingExtraData.setAddressLine2(aTexasExtraRegData.getAddressLine2());
      existingExtraData.setAddressLine3(aTexasExtraRegData.getAddressLine3());
      existingExtraData.setCity(aTexasExtraRegData.getCity());
      existingExtraData.setState(aTexasExtraRegData.getState());
      existingExtraData.setCountryCode(aTexasExtraRegData.getCountryCode());
      existingExtraData.setZipCode(aTexasExtraRegData.getZipCode());

      // Verification info owned by ExtraRegData
      existingExtraData.setDateOfBirth(aTexasExtraRegData.getDateOfBirth());
      existingExtraData.setCustomerNumber(aTexasExtraRegData.getCustomerNumber());

      // and update this patched existing record
      urr = super.updateRegistration(existingReg, existingExtraData);
    }
    catch (Throwable t) {
      // Every failure, including a missing stored record, leaves as a plain Exception whose
      // message is the original message prefixed with the method name.
      Exception e = new Exception ("updateRegistrationSelectedFields: Error :" + t.getMessage());
      throw e;
    }
    return urr;
  }

  /**
   * Update registration from a webmethod
   */
  public UpdateRegistrationResponse updateRegistrationWebMethod(RegData aRegData,
          TexasExtraRegData aExtraRegData)
          throws Exception {

    // Resolves the package id and checks the system id the same way createRegistrationWebMethod
    // does. Unlike updateRegistrationSelectFields, it passes all of the caller's data to the base
    // update.
    UpdateRegistrationResponse urr = null;
    try {
      // attempt to resolve pkgId from aRegData
      String testCode = "TExES:"+aRegData.getTestPackageCode();
      String pkgId = RegistrationSubsystem.getTestCodeMap().lookupTestCode(testCode);

      if (!isValidPackageId(pkgId))
        throw new Exception("Invalid pkgId ["+pkgId+"]"+ " for testCode [" +testCode+"]");

      if (pkgId == null || "".equals(pkgId))
        throw new Exception("Could not resolve code [" + testCode + "] to real pkgId");

      // resolved to real pkgId
      aRegData.setTestPackageCode(pkgId);
      logger.debug("Resolved [{}] to real pkgId [{}]", testCode, pkgId);

      if (!ALCHEMY_REG_SYS_ID.equals(aRegData.getRegistrationSystemId()))
      {
        throw new Exception ("Texas Registrations must use RegSysId of ALC");
      }

      urr = super.updateRegistration(aRegData, aExtraRegData);
    }
    catch (Throwable t) {
      // Failures become a FAILURE response instead of an exception, as in the create web method.
      urr = new UpdateRegistrationResponse();
      urr.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
      urr.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
      urr.setAppointmentId(aRegData.getAppointmentId());
      urr.setErrorMessage(t.getMessage());
    }

    return urr;

  }

  public DeleteRegistrationResponse deleteRegistration(String aAppointmentId) throws Exception {
    // The registration system id is always ALC, so only the appointment id identifies the record.
    return super.deleteRegistration(aAppointmentId, ALCHEMY_REG_SYS_ID);

  }

  /**
   * Delete a record from a webmethod
   */
  public DeleteRegistrationResponse deleteRegistrationWebMethod(String aAppointmentId)
          throws Exception {

    DeleteRegistrationResponse drr = null;

    // Unlike the create and update web methods, this one lets exceptions reach the caller.
    drr = deleteRegistration(aAppointmentId);

    return drr;
  }

  public GetRegistrationResponse getRegistrationWebMethod(String anAppointmentId) throws Exception {
    return super.getCompleteRegistrationData(anAppointmentId, ALCHEMY_REG_SYS_ID);
  }

  /**
   * Parse each fixed-width line into a LineRecord.
   */
  public void loadBulkRegistrations(String[] aLines) throws Exception {
    // Replaces any earlier batch. A line that fails to parse still yields a record, and its
    // failure text is held in that record's response, so this method does not throw on bad lines.
    this.lineRecords = new LineRecord[aLines.length];
    for (int i = 0; i < aLines.length; i++) {
      this.lineRecords[i] = new LineRecord(aLines[i]);
    }
  }

  /**
   * Non-static inner class, so it can only be created through an enclosing
   * TexasRegistrationSubsystem, whose methods it calls.
   */
  public class LineRecord {

    /**
     * Codes expected in the first character of each line.
     */
    public static final String TRANSACTION_ADD        = "A";
    public static final String TRANSACTION_UPDATE     = "U";
    public static final String TRANSACTION_DELETE     = "D";
    public static final String TRANSACTION_RESCHEDULE = "R";
    
    private String        originalLine;
    /**
     * Holds "PASSED" after a clean parse, otherwise "FAILED due to [...]"; performTransaction runs
     * only on "PASSED".
     */
    private String        response;
    private RegData       regData;
    private TexasExtraRegData   extraRegData;
    /**
     * Read cursor into originalLine that readField advances; parseLine resets it to 0.
     */
    private int           position;
    private String        transactionId;

    public String getTransactionId() { return this.transactionId; }
    public void setTransactionId(String aTransactionId) { this.transactionId = aTransactionId; }

    /**
     * Run the parsed transaction against the registration subsystem.
     */
    public String performTransaction() throws Throwable {

      String result = "";

      // Records that failed to parse throw here with their stored failure text instead of running.
      if ("PASSED".equals(this.response)) {
        // The transaction field is not nullable, so it is never null here. A blank code parses as
        // "" and falls through to the Unsupported Method exception.
        if (this.transactionId.equals(TRANSACTION_ADD)) {
          TexasRegistrationSubsystem.this.createRegistration(this.regData, this.extraRegData);
          result = "Loaded";
        }
        else if (this.transactionId.equals(TRANSACTION_UPDATE)) {
          // Uses the select-fields update, so only names, address, date of birth and customer
          // number change. This is why parseLine lets most other fields be blank for U lines.
          TexasRegistrationSubsystem.this.updateRegistrationSelectFields(this.regData, this.extraRegData);
          result = "Updated";
        }
        else if (this.transactionId.equals(TRANSACTION_DELETE)) {
          TexasRegistrationSubsystem.this.deleteRegistration(this.regData.getAppointmentId());
          result = "Deleted";
        }
        else if (this.transactionId.equals(TRANSACTION_RESCHEDULE)) {

          // Just do 
          // - delete : DeleteRegistrationResponse
          // - add : CreateRegistrationResponse
          // - restore : the previous registration is created again if the add fails
          RegData oldRegData = null;
          TexasExtraRegData oldExtraRegData = null;
          try {
            // Takes a snapshot of the current ALC registration before deleting it, so it can be
            // restored if the new add fails.
            Result1AccessRegistrationIF result1Reg = ServerUtility.getResult1AccessRegistration();
            oldRegData = result1Reg.getRegistrationData(
                    this.regData.getAppointmentId(), ALCHEMY_REG_SYS_ID);
            oldExtraRegData = (TexasExtraRegData) result1Reg.getExtraRegData(
                    this.regData.getAppointmentId(), ALCHEMY_REG_SYS_ID);
          }
          catch (Exception e) {
            // no previous registration to restore; the reschedule goes on as delete and add
            oldRegData = null;
            // If either lookup fails, oldRegData is reset to null, so no restore is tried even if
            // the first lookup had succeeded.
            logger.info("No previous registration to restore for [{}]: {}",
                    this.regData.getAppointmentId(), e.getMessage());
          }
          // If the delete fails, the exception propagates before any add is attempted.
          TexasRegistrationSubsystem.this.deleteRegistration(this.regData.getAppointmentId());
          try {
            TexasRegistrationSubsystem.this.createRegistration(this.regData, this.extraRegData);
          }
          catch (Throwable t) {
            // Restores only when a snapshot exists. The add's failure is rethrown even after a
            // successful restore, so the caller still sees the reschedule fail.
            if (oldRegData != null) {
              try {
                TexasRegistrationSubsystem.this.createRegistration(oldRegData, oldExtraRegData);
              }
              catch (Throwable r) {
                logger.error("Failed to restore previous registration.", r);
              }
            }
            throw t;
          }
          result = "Rescheduled";
        }
        else {
          throw new Exception("Unsupported Method : " + this.transactionId);
        }
      }
      else {
        throw new Exception("Parse Error:" + this.response);
      }
      return result;
    }

    /**
     * Parse failures are caught and stored in response rather than thrown, so building a record
     * never fails.
     */
    public LineRecord(String aLine) {
      this.originalLine = aLine;

      try {
        parseLine();

        this.response = "PASSED";
      }
      catch (Throwable e) {
        this.response = "FAILED due to [" + e.getMessage() + "]";
        logger.error("Failed to parse line with exception.", e);
      }

    } //end constructor

    public String getOriginalLine() { return this.originalLine; }
    public void setOriginalLine(String aOriginalLine) { this.originalLine = aOriginalLine; }

    public String getResponse() { return this.response; }
    public void setResponse(String aResponse) { this.response = aResponse; }

    public RegData getRegData() { return this.regData; }
    public void setRegData(RegData aRegData) { this.regData = aRegData; }

    public TexasExtraRegData getExtraRegData()                          { return this.extraRegData; }
    public void setExtraRegData(TexasExtraRegData aTexasExtraRegData)   { this.extraRegData = aTexasExtraRegData; }

    private void parseLine() throws Throwable {

      // Each parse starts from fresh data objects and a cursor at 0.
      this.regData      = new RegData();
      this.extraRegData = new TexasExtraRegData();
      this.position     = 0;

      // Fields are read back to back at fixed widths. For example, the transaction code is at 0,
      // the appointment id at 1 to 16, the admin date at 17 to 28 and the administration id at 29
      // to 37. A full line needs 874 characters, including the 75-character ADA block at the end.
      this.transactionId = (String) readField(1, String.class);   // A, U, D, R
      // For U lines, the admin date, administration id, test code, test center, test name and
      // registration system code may be blank and then come back as null.
      boolean isUpdate = this.transactionId.equals(TRANSACTION_UPDATE);

      this.regData.setAppointmentId((String) readField(16, String.class));
      // Parsed as a 12-character MMddyyyyHHmm value by readField.
      this.regData.setAdminDate((Calendar) readField(12, Calendar.class, isUpdate));
      this.regData.setAdministrationId((String) readField(9, String.class, isUpdate));

      RegData.PersonName ptn = new RegData.PersonName();
      ptn.setFirstName((String) readField(30, String.class));
      // A blank middle name becomes null. A blank first or last name is not nullable, so it
      // becomes "" instead of an error.
      ptn.setMiddleName((String) readField(30, String.class, true));
      ptn.setLastName((String) readField(30, String.class));
      this.regData.setTestTakerName(ptn);
      
      this.extraRegData.setAddressLine1((String) readField(50, String.class));
      this.extraRegData.setAddressLine2((String) readField(50, String.class, true));
      this.extraRegData.setAddressLine3((String) readField(50, String.class, true));
      this.extraRegData.setCity((String) readField(30, String.class));
      this.extraRegData.setState((String) readField(2, String.class));
      this.extraRegData.setCountryCode((String) readField(3, String.class));
      this.extraRegData.setZipCode((String) readField(9, String.class));
      this.extraRegData.setDateOfBirth(Calendar.getInstance());
      // The date of birth is 8 characters in MMddyyyy format and is not nullable, so a blank value
      // raises a ParseException and the whole record fails.
      this.extraRegData.getDateOfBirth().setTime((Date) readField(8, Date.class));
      this.extraRegData.setCustomerNumber((String) readField(8, String.class));
      this.extraRegData.setTexasTestCode((String) readField(4, String.class, isUpdate));

      RegData.TestCenterType center = new RegData.TestCenterType();
      center.setTestCenterCode((String) readField(10, String.class, isUpdate));
      center.setName((String) readField(60, String.class, isUpdate));
      String address[] = new String[4];
      address[0] = (String) readField(45, String.class, isUpdate);
      address[1] = (String) readField(45, String.class, isUpdate);
      address[2] = (String) readField(45, String.class, isUpdate);
      address[3] = (String) readField(45, String.class, isUpdate);
      center.setAddress(address);
      center.setCity((String) readField(30, String.class, isUpdate));
      center.setStateProvince((String) readField(2, String.class, isUpdate));
      center.setCountryCode((String) readField(3, String.class, isUpdate));
      center.setPostalCode((String) readField(30, String.class, isUpdate));
      center.setTimeZone((String) readField(9, String.class, isUpdate));
      // Every parsed test center is marked as a cache proxy server; this value does not come from
      // the line.
      center.setCacheProxyServer(true);
      center.setSiteType((String) readField(9, String.class, isUpdate));
      this.regData.setTestCenter(center);

      this.extraRegData.setTestName((String) readField(92, String.class, isUpdate));

      // Only a U line can yield null here, so the "TEC" default applies only to updates with a
      // blank code. For other lines, a blank code is looked up as "".
      String regSystemCode = (String) readField(6, String.class, isUpdate);
      if(regSystemCode == null)regSystemCode = "TEC";
      RegSystemData rsd = RegSystemData.lookup(regSystemCode);
      String regSysId = (rsd != null ? rsd.getRegistrationSystemId() : null);

      // Updates may go on with a null registration system id; every other transaction must resolve
      // one.
      if(regSysId == null && !isUpdate) {
        String error = "Error in RegSysId determination : ["+regSystemCode+"] translated to [" +regSysId+"]";
        logger.error(error);
        throw new Exception(error);
      }
      
      if(!isUpdate) {
        logger.info("RegSysId was translated from [{}] to [{}]", regSystemCode, regSysId);
      }
      // now set it in regData Obj
      this.regData.setRegistrationSystemId(regSysId);

      // These two fields are not nullable, but they are Strings, so blanks come through as "".
      this.extraRegData.setTeaId((String) readField(16, String.class));
      this.extraRegData.setOldTestCenterCode((String) readField(10, String.class));

      String atAuthToken = "";
      String timeStamp = "";
      String flag = null;

      // up to 15 ADA entries: 2-char code followed by 3-char time multiplier
      Vector adaVector = new Vector();
      // All 15 five-character pairs are always consumed, 75 characters in total. A pair with a
      // blank code is skipped even if it has a multiplier, and a pair "AB" with "1.5" gives code
      // AB with multiplier 1.5.
      for (int i = 0; i < 15; i++) {
        String ada = (String) readField(2, String.class);
        String adaTimeMultiplier = (String) readField(3, String.class);

        if (!"".equals(ada)) {
          RegData.ADAParameter theAda = new RegData.ADAParameter();
          theAda.setCode(ada);

          if (!"".equals(adaTimeMultiplier)) {
            theAda.setTimeMultiplier(new Float(adaTimeMultiplier));
          }

          adaVector.addElement(theAda);
        }

      } //end for

      //add
      if (adaVector.size() != 0) {
        // This runs only when the list is non-empty, so the resulting array's length equals the
        // list size.
        this.regData.setAdaParameters((RegData.ADAParameter[]) adaVector.toArray(new RegData.ADAParameter[1]));
      }

      // attempt to resolve pkgId
      if (!isUpdate) {
        String testCode = "TExES:"+this.extraRegData.getTexasTestCode();
        String pkgId = RegistrationSubsystem.getTestCodeMap().lookupTestCode(testCode);
        if (!TexasRegistrationSubsystem.this.isValidPackageId(pkgId))
          throw new Exception("Invalid pkgId ["+pkgId+"]"+ " for testCode [" +testCode+"]");
        this.regData.setTestPackageCode(pkgId);
      }

    } //end method

    private Object readField(int aFieldSize, Class aFieldType) throws Throwable {
      return readField(aFieldSize, aFieldType, false);
    }

    /**
     * Reads the next aFieldSize characters, trimmed, and always advances the cursor. A line
     * shorter than the cursor plus the width makes substring throw, which fails the record.
     */
    private Object readField(int aFieldSize, Class aFieldType, boolean aNullable) throws Throwable {
      
      Object result = null;
      DateFormat formatter = new SimpleDateFormat("MMddyyyy");
      String value = this.originalLine.substring(this.position, this.position + aFieldSize).trim();
      this.position += aFieldSize;
      
      // Null is returned only for a blank field that is nullable. A blank non-nullable field is
      // still parsed: String gives "", while Date, Calendar, Integer and Float throw.
      if(!(value.trim().length() == 0 && aNullable))
      {
        // Only the branch for the matching type assigns a value; any other type leaves the result
        // null.
        result = aFieldType == String.class ? value : result;
        result = aFieldType == Date.class ? formatter.parse(value) : result;
        result = aFieldType == Integer.class ? new Integer(value) : result;
        result = aFieldType == Float.class ? new Float(value) : result;
        
        if(aFieldType == Calendar.class) {
          Calendar cal = Calendar.getInstance();
          // Calendar fields use the 12-character MMddyyyyHHmm format, while Date fields use the
          // 8-character MMddyyyy format.
          DateFormat fmt = new SimpleDateFormat("MMddyyyyHHmm");
          cal.setTime(fmt.parse(value));
          result = cal;
        }
      }

      return result;
    }

  }
}
