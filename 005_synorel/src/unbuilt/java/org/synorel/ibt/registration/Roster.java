/*
 * Keeps the registrations of one site code in memory, under a key that joins the appointment id
 * and the registration system id. Entries come from a database query, from per-system roster.xml
 * files, or one at a time. The roster can be written back to roster.xml, optionally encrypted with
 * a key built in the constructor from the site code. Database entries go through
 * translatePackageCode, which turns package codes into the 23-character form and sets admin code
 * and site type. Call setProgname before saveToFile, because the output directory includes it.
 */
package org.synorel.ibt.registration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyServiceServer;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the registrations of a test center, keyed by appointment id and registration system id -- in fact it is
 * nothing but a simple hashtable on the inside.
 * <p/>
 * Users may add to this roster one registration at a time or load it from roster files or the database.
 */
public class Roster {

  private static final Logger LOG = LoggerFactory.getLogger(Roster.class);

  /**
   * Used in the key seed, the database query and both file paths.
   */
  private String siteCode;
  /**
   * Stays null if key generation fails; the constructor still completes.
   */
  private SecretKey secretKey;
  /**
   * Example key: appointment "A100" with system "TOEFL" gives "A100TOEFL".
   */
  private Hashtable<String, CompleteRegistrationData> roster;
  /**
   * Read only by saveToFile; loadFromFile tries decryption on every file regardless.
   */
  private boolean encrypted;
  /**
   * Names the directory saveToFile writes to; loadFromFile uses its regSysId argument instead.
   */
  private String progName;

  public boolean isEncrypted() {
    return encrypted;
  }

  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
    LOG.debug("getEncrypted() : Encryption set to {}", encrypted);
  }

  public String getProgname() {
    return progName;
  }

  public void setProgname(String progName) {
    this.progName = progName;
  }

  /**
   * Element order follows Hashtable enumeration, not insertion or key order.
   */
  public CompleteRegistrationData[] getRosterAsArray() {
    CompleteRegistrationData[] completeRegistrations = new CompleteRegistrationData[roster.size()];
    Enumeration e = roster.elements();
    int i = 0;
    while (e.hasMoreElements()) {
      completeRegistrations[i++] = (CompleteRegistrationData) e.nextElement();
    }
    LOG.debug("getRosterAsArray() : Returning roster data of size {}", completeRegistrations.length);

    return completeRegistrations;
  }

  /**
   * Creates an empty roster for the given test center and initializes its encryption key.
   */
  public Roster(String siteCode) {
    this.siteCode = siteCode;
    this.roster = new Hashtable<String, CompleteRegistrationData>();
    initializeEncryption();
  }

  private void initializeEncryption() {
    // The seed depends only on the site code, so any Roster built with the same code derives a key
    // from the same seed.
    String seed = "sec" + siteCode + siteCode + "ret";
    try {
      this.secretKey = EncryptionHelper.generateSecretKey(seed);
    } catch (Throwable e) {
      LOG.error("Error while initializing encryption for [{}]", siteCode);
      e.printStackTrace();
    }
  }

  private byte[] encrypt(byte[] decryptedData) throws Throwable {
    return EncryptionHelper.encrypt(decryptedData, secretKey);
  }

  private byte[] decrypt(byte[] encryptedData) throws Throwable {
    return EncryptionHelper.decrypt(encryptedData, secretKey);
  }

  public void loadFromAllFiles() throws Throwable {
    // A missing file is logged and skipped by loadFromFile, but a read or parse error is rethrown
    // and stops the loop.
    String[] regSysIdList = new String[]{"TEXES", "TOEIC", "TOEFL"};
    for (String regSysId : regSysIdList) {
      loadFromFile(regSysId);
    }
  }

  public void loadFromDB() throws Throwable {
    try {
      // Window in days around the database's current date.
      int rosterDaysAhead = CacheProxyServiceServer.getNumberOfRosterDaysAhead();
      int rosterDaysBack = CacheProxyServiceServer.getNumberOfRosterDaysBack();
      StringBuilder recQual = new StringBuilder();
      // The site code is quoted with doubled single quotes, so "ST'1" becomes 'ST''1' and stays
      // one literal. With 7 days back and 30 ahead, admin dates from SYSDATE - 7 to SYSDATE + 30
      // match. Rows are further limited by package prefix and a status code below 500.
      recQual.append(" TST_CNTR_CDE = '").append(String.valueOf(this.siteCode).replace("'", "''")).append("'")
          .append(" AND TST_ADM_DTE ").append(">= SYSDATE - ").append(rosterDaysBack)
          .append(" AND TST_ADM_DTE ").append("<= SYSDATE + ").append(rosterDaysAhead)
          .append(" AND (CMPNT_PKG_CDE like 'GRI%' or CMPNT_PKG_CDE like 'PRI%' or CMPNT_PKG_CDE like 'GAT%' or CMPNT_PKG_CDE like 'HSE%') ")
          .append(" AND APNTMT_STS_TYP_CDE ").append("< 500 ");

      CompleteRegistrationData[] complList = ServerUtility.getResult1AccessRegistration().findRegistrations(recQual.toString());

      for (int i = 0; i < complList.length; i++) {
        CompleteRegistrationData completeRegistrationData = complList[i];
        // Each record has its own try, so a failing record is logged and skipped while the rest
        // still load.
        try {
          RegData regData = completeRegistrationData.getRegData();
          // Need to check packaeCode
          translatePackageCode(regData, completeRegistrationData.getExtraRegData(), false);
          completeRegistrationData.setRegData(regData);

          // A later record with the same key replaces the earlier one.
          this.roster.put(completeRegistrationData.getRegData().getAppointmentId() +
              completeRegistrationData.getRegData().getRegistrationSystemId(), completeRegistrationData);

          LOG.info("roster item added : appointmentId = {}; adminDate = {}", completeRegistrationData.getRegData().getAppointmentId(), new Date(completeRegistrationData.getRegData().getAdminDate().getTimeInMillis()).toString());
        } catch (Exception ex) {
          LOG.error("roster item generation error for appointmentId = {}", completeRegistrationData.getRegData().getAppointmentId(), ex);
        }
      }
    } catch (Exception e) {
      // Failures outside a single record, such as the query itself, are only logged, so the roster
      // keeps whatever was already loaded.
      LOG.error("loadFromDB() : Failed ", e);
    }

  }

  /**
   * Translates the package code to its 23 character form and sets the admin code and site type; optionally
   * writes the updated registration to the database.
   */
  public static void translatePackageCode(RegData regData, ExtraRegData xtr, boolean updateDatabase) throws Exception, RegistrationException {
    String pkgId = regData.getTestPackageCode();
    //Translate PkgId if it is not of size 23
    if (pkgId.length() != 23) {
      String tempPkgId = RegistrationSubsystem.translateToProperPkgId(pkgId, regData.getAdminDate().getTimeInMillis());
      // A translation of any other length aborts with an exception.
      if (tempPkgId.length() != 23) {
        throw new Exception(" cannot translate to 23 character long package name for: " + tempPkgId);
      } else {
        pkgId = tempPkgId;
        regData.setTestPackageCode(pkgId);
      }

      // Set AdminCode from the package admin data for the admin date
      PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(pkgId);
      // Stays empty when no package admin data or matching admin is found, and that empty value is
      // still stored.
      String adminCode = "";

      if (pkgAdminData == null) {
        LOG.warn("Package AdminData {} not found from preload package list!!", pkgId);
      } else {
        AdminData adminData = pkgAdminData.findAdminData(regData.getAdminDate().getTimeInMillis());
        if (adminData != null)
          adminCode = adminData.getAdminCode();
        else
          LOG.info("Can't find the admin for admin date = {}", regData.getAdminDate());

        // Only a package structure of "MST" rejects an empty or null admin code; other structures
        // accept it.
        if (pkgAdminData.getPkgStructure().equals("MST") && (adminCode == null || adminCode.equals("")))
          throw new Exception(" can not find adminCode for pkgId: " + pkgId);
      }
      regData.setAdministrationId(adminCode);
      ServerUtility.updateSiteType(regData);

      // The database is written only when the caller asks; loadFromDB passes false.
      if (updateDatabase)
        ServerUtility.getResult1AccessRegistration().updateRegistration(regData, xtr);
    }
  }

  public void loadFromFile(String regSysId) throws Throwable {
    try {
      // E.g. for "TOEFL": <media dir>/../roster/bySite.TOEFL/<site code>/roster.xml.
      File file = new File(ServerProperties.getMediaDirectory() +
          "/../roster/bySite." + regSysId + "/" + this.siteCode + "/roster.xml");
      if (file.exists()) {
        LOG.info("Roster.loadFromFile() : Reading [{}] roster file for site [{}]", regSysId, this.siteCode);
        FileInputStream in = new FileInputStream(file);

        // The whole file is read into one buffer sized from its length.
        byte[] receptacle = new byte[(int) file.length()];
        in.read(receptacle);
        in.close();

        CompleteRegistrationData[] completeRegistrationArray;
        try {
          // Decryption is tried first; the tag is renamed from "RegData-ADAParameter" to
          // "RegData_-ADAParameter" before deserializing.
          completeRegistrationArray = (CompleteRegistrationData[]) ServerUtility.fromXML(new String(decrypt(receptacle)).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
        }
        catch (Throwable t) {
          // the roster file may have been saved without encryption
          completeRegistrationArray = (CompleteRegistrationData[]) ServerUtility.fromXML(new String(receptacle).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
        }
        // Loaded entries overwrite existing ones with the same key, unlike addRegistration, which
        // rejects duplicates.
        for (int i = 0; i < completeRegistrationArray.length; i++) {
          CompleteRegistrationData completeRegistrationData = completeRegistrationArray[i];
          this.roster.put(completeRegistrationData.getRegData().getAppointmentId() +
              completeRegistrationData.getRegData().getRegistrationSystemId(), completeRegistrationData);
        }
      }
      else {
        LOG.info("loadFromFile() : No [{}] roster file for site [{}]", regSysId, this.siteCode);
      }
    } catch (Throwable e) {
      // Logged, then rethrown to the caller.
      LOG.error("loadFromFile() : Failed to read [{}] roster data for site [{}]", new Object[]{regSysId, this.siteCode}, e);
      throw e;
    }
  }

  /**
   * Saves the registration data as it exists in this object to roster.xml in the directory of the test center.
   */
  public void saveToFile() throws Throwable {
    try {
      // Uses progName, not a registration system id; if progName was never set, the path contains
      // "bySite.null".
      String dir = ServerProperties.getMediaDirectory() + "/../roster/bySite." + progName + "/" + this.siteCode;
      File directory = new File(dir);
      if (directory.exists() == false) {
        // A failed mkdirs is only logged; the file write below would then fail and be rethrown.
        boolean dircreated = directory.mkdirs();
        if (dircreated == true)
          LOG.debug("saveToFile() : Directory [{}] created successfully.", dir);
        else
          LOG.debug("saveToFile() : Directory [{}] could NOT be created!", dir);
      }
      else
        LOG.debug("saveToFile() : Directory [{}] already exists, no need to create", dir);

      String encryptedInfo = "";
      // getBytes uses the platform default charset, as does the new String in loadFromFile.
      byte[] serializedRoster = ServerUtility.toXML(getRosterAsArray()).getBytes();
      // The encrypted flag alone chooses the format; loadFromFile can read either.
      if (isEncrypted()) {
        serializedRoster = encrypt(serializedRoster);
        encryptedInfo = "WITH";
      }
      else
        encryptedInfo = "WITHOUT";
      File file = new File(dir + "/roster.xml");
      // Replaces any existing roster.xml in the directory.
      FileOutputStream out = new FileOutputStream(file);
      out.write(serializedRoster);
      out.close();

      LOG.info("saveToFile() : Saved roster file for site [{}] {} encryption.", this.siteCode, encryptedInfo);
    } catch (Throwable e) {
      LOG.error("saveToFile() : Failed to save roster file", e);
      throw e;
    }

  }

  /**
   * delete appointment
   */
  public void deleteRegistration(String appointmentId, String regSysId) {
    // Removing a key that is absent is not an error; it is only logged.
    CompleteRegistrationData exists = this.roster.remove(appointmentId + regSysId);
    if (exists != null)
      LOG.info("deleteRegistration() : Deleted [{},{}]", appointmentId, regSysId);
    else
      LOG.info("deleteRegistration() : Appointment [{},{}] did not exist, so deletion not necessary", appointmentId, regSysId);
  }

  /**
   * Adds an appointment to the roster
   *
   * @param completeRegistrationData the appointment to add
   * @throws Throwable thrown if the appointment already exists in the roster.
   */
  public void addRegistration(CompleteRegistrationData completeRegistrationData) throws Throwable {
    String appointmentId = completeRegistrationData.getRegData().getAppointmentId();
    String regSysId = completeRegistrationData.getRegData().getRegistrationSystemId();
    // The duplicate check uses the same joined key as the loaders. The thrown Throwable carries
    // the template text with its {} placeholders.
    CompleteRegistrationData exists = this.roster.get(appointmentId + regSysId);
    if (exists == null) {
      this.roster.put(appointmentId + regSysId, completeRegistrationData);
      LOG.info("Roster.addRegistration() : Added registration for [{},{}]", appointmentId, regSysId);
    }
    else {
      String errorMsg = "Roster.addRegistration() : Appointment [{},{}] already exists !";
      LOG.info(errorMsg, appointmentId, regSysId);
      throw new Throwable(errorMsg);
    }
  }

  /**
   * Returns a summary of the packages and adminDates found in the roster as a vector.
   */
  public Vector<PackageSchedule> getPackageScheduleList() {
    Vector<PackageSchedule> v = new Vector<PackageSchedule>(); //returns nothing if no matches are found
    // Using schedules as keys keeps one entry per equal PackageSchedule; the "1" value is unused.
    Hashtable<PackageSchedule, String> pkgSchedHash = new Hashtable<PackageSchedule, String>();
    CompleteRegistrationData[] completeRegistrations = this.getRosterAsArray();
    for (int i = 0; i < completeRegistrations.length; i++) {
      pkgSchedHash.put(
          new PackageSchedule(
              completeRegistrations[i].getRegData().getTestPackageCode(),
              completeRegistrations[i].getRegData().getAdminDate()
          ), "1");
    }
    // Output order follows Hashtable key enumeration; an empty roster gives an empty vector.
    Enumeration e = pkgSchedHash.keys();

    while (e.hasMoreElements()) {
      v.addElement((PackageSchedule) e.nextElement());
    }

    return v;
  }
}
