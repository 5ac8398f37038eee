/*
 * Holds the in-memory roster of registrations for one test site, keyed by appointment ID followed
 * by registration system ID. Entries come either from per-system roster files under the media
 * directory, decrypted with a key derived from the site code, or from the registration database
 * for a window of days around today. Database loading and both package schedule methods pass each
 * registration through translatePackageCode. That method resolves a 23-character package code and
 * an admin code, using a per-instance cache of package admin data. The schedule methods then
 * reduce the roster to distinct package and admin date pairs.
 */
package org.synorel.ibt.registration;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Roster {
	private static final Logger LOG = LoggerFactory.getLogger(Roster.class);

	private String sitecode;
	private SecretKey sKey;
	/**
	 * A key is the appointment ID joined directly to the system ID, with no separator: "A100" and
	 * "TOEIC" give "A100TOEIC". Every add, delete and load uses this same scheme.
	 */
	private Hashtable<String, CompleteRegistrationData> rosterHash;
	private boolean encrypted;
	private String progname;


	public boolean isEncrypted() {
		return this.encrypted;
	}

	public void setEncrypted(boolean newEncrypted) {
		this.encrypted = newEncrypted;
    LOG.debug("getEncrypted() : Encryption set to {}", newEncrypted);
	}

	public String getProgname() {
		return this.progname;
	}

	public void setProgname(String newProgname) {
		this.progname = newProgname;
	}



	/**
	 * The array's order follows Hashtable enumeration, not insertion order or date order.
	 */
	public CompleteRegistrationData[] getRosterAsArray()
	{
		CompleteRegistrationData[] retVal = new CompleteRegistrationData[this.rosterHash.size()];
		Enumeration en = this.rosterHash.elements();
		int count = 0;
		while (en.hasMoreElements())
		{
			retVal[count++] = (CompleteRegistrationData)en.nextElement();
		}
    LOG.debug("getRosterAsArray() : Returning roster data of size {}", retVal.length);
	return(retVal);
	}

	public Roster(String site)
	{
		this.sitecode = site;
		this.rosterHash = new Hashtable<String, CompleteRegistrationData>();
		this.initEncryption();
	}


	/**
	 * The key depends only on the site code, which is doubled and wrapped in fixed text, so every
	 * Roster for the same site gets the same key. If key generation fails, sKey stays null and the
	 * error is only logged.
	 */
	private void initEncryption()
	{
		String keyPassword = this.sitecode;
		keyPassword += keyPassword;
		keyPassword = "sec" + keyPassword + "ret";
		try
		{
			this.sKey = EncryptionHelper.generateSecretKey(keyPassword);
		}catch(Throwable t)
		{
  		LOG.error("Error while initializing encryption for [{}]", this.sitecode );
			t.printStackTrace();
		}
	}

	private byte[] encrypt(byte[] data) throws Throwable
	{
		return(EncryptionHelper.encrypt(data, this.sKey));
	}

	private byte[] decrypt(byte[] data) throws Throwable
	{
		return(EncryptionHelper.decrypt(data, this.sKey));
	}



  public void loadFromAllFiles() throws Throwable {
    // Only these three systems' roster files are read, one after another. A missing file is only
    // logged.
    String[] regSysIdList = new String[]{"TEXES", "TOEIC", "TOEFL"};
    for (String regSysId : regSysIdList) {
      loadFromFile(regSysId);
    }
  }

  /**
   * Reads a path such as the media directory followed by
   * "/../roster/bySite.TOEIC/<site>/roster.xml". Entries whose key is already present, from this
   * file or an earlier one, are overwritten.
   */
  public void loadFromFile(String regSysId) throws Throwable {
    try {
      File file = new File(ServerProperties.getMediaDirectory() +
          "/../roster/bySite." + regSysId + "/" + this.sitecode + "/roster.xml");
      if (file.exists()) {
        LOG.info("Roster.loadFromFile() : Reading [{}] roster file for site [{}]", regSysId, this.sitecode);
        FileInputStream in = new FileInputStream(file);

        // The buffer size comes from the file length cast to int.
        byte[] receptacle = new byte[(int) file.length()];
        in.read(receptacle);
        in.close();

        CompleteRegistrationData[] completeRegistrationArray;
        try {
          // Decryption is tried first; if decryption or parsing throws, the same bytes are parsed
          // as plain XML. Both paths rewrite the same element name before calling
          // ServerUtility.fromXML.
          completeRegistrationArray = (CompleteRegistrationData[]) ServerUtility.fromXML(new String(decrypt(receptacle)).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
        }
        catch (Throwable t) {
          // the roster file may have been saved without encryption
          completeRegistrationArray = (CompleteRegistrationData[]) ServerUtility.fromXML(new String(receptacle).replaceAll("RegData-ADAParameter", "RegData_-ADAParameter"));
        }
        for (int i = 0; i < completeRegistrationArray.length; i++) {
          CompleteRegistrationData completeRegistrationData = completeRegistrationArray[i];
          this.rosterHash.put(completeRegistrationData.getRegData().getAppointmentId() +
              completeRegistrationData.getRegData().getRegistrationSystemId(), completeRegistrationData);
        }
      }
      else {
        LOG.info("loadFromFile() : No [{}] roster file for site [{}]", regSysId, this.sitecode);
      }
    } catch (Throwable e) {
      // Logs the error and rethrows it, so loadFromAllFiles stops at the first system whose file
      // fails.
      LOG.error("loadFromFile() : Failed to read [{}] roster data for site [{}]", new Object[]{regSysId, this.sitecode}, e);
      throw e;
    }
  }

	public void loadFromDB() throws Throwable
	{
		int daysInAdvanceToLoadRoster = ServerProperties.getNumberOfRosterDaysAhead();
		int daysBackToLoadRoster = ServerProperties.getNumberOfRosterDaysBack();

		this.loadFromDB(daysBackToLoadRoster, daysInAdvanceToLoadRoster);
	}

	/**
	 * A failure to fetch the list is logged and swallowed, so the caller sees no exception and the
	 * roster keeps its previous entries. A failure on one registration is logged, that
	 * registration is skipped, and the rest still load.
	 */
	public void loadFromDB(int daysBackToLoadRoster, int daysInAdvanceToLoadRoster) throws Throwable
	{
		try
		{
		  CompleteRegistrationData[] rosterArray = ServerUtility.getResult1AccessRegistration().findRegistrations(this.sitecode, daysBackToLoadRoster, daysInAdvanceToLoadRoster);

    	// clear out admin data cache before loading any TLC packages
    	this.clearAdminDataCache();
			for (CompleteRegistrationData apntmt : rosterArray) {
				try {
					//code to translate the packageName to 23 character name, done before adding item to the roster.
					RegData regData = apntmt.getRegData();
					ExtraRegData extraRegData = apntmt.getExtraRegData();
					// Passing false means translation changes only the in-memory RegData; nothing
					// is written back to the database.
					this.translatePackageCode(regData, extraRegData, false);
					apntmt.setRegData(regData);
					this.rosterHash.put(apntmt.getRegData().getAppointmentId() + apntmt.getRegData().getRegistrationSystemId(), apntmt);
					LOG.info("roster item added : appointmentId = {}; adminDate = {}",
                      apntmt.getRegData().getAppointmentId(), new Date(apntmt.getRegData().getAdminDate().getTimeInMillis()).toString());
				} catch (Exception e) {
					LOG.error("roster item generation error for appointmentId = {}", apntmt.getRegData().getAppointmentId(), e);
				}
			}

	      // clear out admin data cache after loading any TLC packages
	      this.clearAdminDataCache();

          }catch(Exception e)
          {
            LOG.error("loadFromDB() : Failed ", e);
          }
	}

	// in-memory cache of package admin data, keyed by package id
	private Hashtable<String, PackageAdminData> adminDataCache = new Hashtable<String, PackageAdminData>();

	private Hashtable<String, PackageAdminData> getAdminDataCache() {
		return adminDataCache;
	}
	private void setAdminDataCache(Hashtable<String, PackageAdminData> newAdminDataCache) {
		this.adminDataCache = newAdminDataCache;
	}
	private void clearAdminDataCache() {
		this.adminDataCache.clear();
	}
	/**
	 * Only non-null results are cached, so a package with no admin data is queried again on every
	 * call.
	 */
	private PackageAdminData getPackageAdminData(String pkgId) {
		PackageAdminData retVal = this.getAdminDataCache().get(pkgId);
		if (retVal != null) {
			LOG.info("Returning PackageAdminData for [" + pkgId + "] from in-memory cache ...");
		} else {
			LOG.info("Returning PackageAdminData for [" + pkgId + "] from DB ...");
			retVal = ServerUtility.getPackageAdminData(pkgId);
			if (retVal != null) {
				this.getAdminDataCache().put(pkgId, retVal);
			}
		}
		return retVal;
	}

  /**
   * Returns early when the package code is already 23 characters and a non-blank administration ID
   * is set, so repeated calls on the same RegData skip both lookups.
   */
  public void translatePackageCode(RegData regData, ExtraRegData extraRegData, boolean update) throws Exception, RegistrationException
  {
	  String oldPkgId = regData.getTestPackageCode();
	  // TLC package codes are rewritten by ServerUtility.processTLC first, and the rewritten code
	  // is used from then on.
	  if (oldPkgId.contains(ServerUtility.TLCmarker)) {      // for TLC
		  ServerUtility.processTLC(regData, extraRegData, oldPkgId);
		  oldPkgId = regData.getTestPackageCode();
	  }
	  String oldAdminCode = regData.getAdministrationId();
	  // no need to update package code twice
	  if ((oldPkgId.length() == 23) && (oldAdminCode != null) && !oldAdminCode.trim().isEmpty()) return; 
	  
	  String pkgId = oldPkgId;
	  // A friendly name is resolved using the admin date, appointment, system and test center; any
	  // result that is not 23 characters long throws an exception.
	  if (oldPkgId.length() != 23) {
		  pkgId = TestCodeMapCache.getInstance().resolvePkgIdByFriendlyName(oldPkgId, regData.getAdminDate().getTimeInMillis(),
        regData.getAppointmentId(),regData.getRegistrationSystemId(), regData.getTestCenter().getTestCenterCode());
		  if (pkgId.length() != 23) throw new Exception("Cannot translate to 23 character long package name for: " + pkgId);
		  regData.setTestPackageCode(pkgId);
	  }
	  PackageAdminData pkgAdmData = this.getPackageAdminData(pkgId);
	  String adminCode = "";
	  // When no admin data is found, adminCode stays empty, and that empty string is still written
	  // to the RegData.
	  if (pkgAdmData == null) {
		  LOG.warn("Package AdminData {} not found from preload package list!!", pkgId);
	  }
	  else
	  {
		AdminData adminData = pkgAdmData.findAdminData(regData.getAdminDate().getTimeInMillis());
	  	if (adminData != null) {
	  		adminCode = adminData.getAdminCode(); 
		} else {
			LOG.info("Can't find the admin for admin date = {}", regData.getAdminDate().getTime());
	    }
	  	
      // Only packages with the MST structure require an admin code; any other package goes on with
      // an empty one.
      boolean isMSTpackage = pkgAdmData.getPkgStructure().equals("MST");
	  if (isMSTpackage && (adminCode==null || adminCode.equals(""))) {
		  throw new Exception("Cannot find adminCode for pkgId: " + pkgId);
	  }
	  }
	  regData.setAdministrationId(adminCode);

    // More than one Test center for this package. Reset the site code to reg data depending on the adminID
    ServerUtility.updateSiteType(regData);

    if(update)
    {
      // The registration is written to the database only when update is true.
      ServerUtility.getResult1AccessRegistration().updateRegistration(regData,extraRegData);
    }
  }
  /**
   * Removing a key that is not present is not an error; only the log message differs.
   */
  public void deleteRegistration(String apntmtId,
                                 String regSysId)
  {
    CompleteRegistrationData apntmt = this.
        rosterHash.remove(apntmtId + regSysId);
    if (apntmt != null)
    {
      LOG.info("deleteRegistration() : Deleted [{},{}]", apntmtId, regSysId);
    }
    else
    {
      LOG.info("deleteRegistration() : Appointment [{},{}] did not exist, " +"so deletion not necessary",apntmtId,regSysId);
    }
  }

  /**
   * If the key already exists, the existing entry is kept and a plain Throwable is thrown, whose
   * message is the log pattern with its placeholders still in it.
   */
  public void addRegistration(CompleteRegistrationData apntmt) throws
      Throwable
  {
    String apntmtId = apntmt.getRegData().getAppointmentId();
    String regSysId = apntmt.getRegData().getRegistrationSystemId();
    CompleteRegistrationData apntmtRetrieved = this.
        rosterHash.get(apntmtId + regSysId);

    if (apntmtRetrieved == null)
    {
      this.rosterHash.put(apntmtId + regSysId, apntmt);
      LOG.info("Roster.addRegistration() : Added registration for [{},{}]",apntmtId,regSysId);
    }
    else
    {
      String s = "Roster.addRegistration() : Appointment [{},{}] already exists !";
      LOG.info(s,apntmtId,regSysId);
      throw new Throwable(s);
    }
  }

  /**
   * A registration whose translation fails is logged and still scheduled with its current package
   * code. Duplicates are dropped because PackageSchedule is used as a Hashtable key, so
   * PackageSchedule's own equals and hashCode decide which pairs count as the same.
   */
  public Vector<PackageSchedule> getPackageScheduleList() {
    Vector<PackageSchedule> retVal = new Vector<PackageSchedule>();
    Hashtable<PackageSchedule, String> pkgList = new Hashtable<PackageSchedule, String>();
    CompleteRegistrationData[] rosterArray = this.getRosterAsArray();
    for (CompleteRegistrationData aRosterArray : rosterArray) {

      try {
        this.translatePackageCode(aRosterArray.getRegData(), aRosterArray.getExtraRegData(), false);
      } catch (Exception e) {
        LOG.warn("Error translating pkg: {}", aRosterArray.getRegData().getTestPackageCode(), e);
      }
      PackageSchedule ps = new PackageSchedule(aRosterArray.getRegData().getTestPackageCode(), aRosterArray.getRegData().
          getAdminDate());
      // Only the keys matter; the stored value is never read here.
      pkgList.put(ps, "1");
    }

    Enumeration en = pkgList.keys();
    while (en.hasMoreElements()) {
      retVal.addElement( (PackageSchedule) en.nextElement());
    }

    return (retVal);
  }

  // Only includes registrations whose admin date falls within the package download window
  public Vector<PackageSchedule> getPackageScheduleList(Date targetDate) {
    Vector<PackageSchedule> retVal = new Vector<PackageSchedule>();
    Hashtable<PackageSchedule, String> pkgList = new Hashtable<PackageSchedule, String>();
    CompleteRegistrationData[] rosterArray = this.getRosterAsArray();


    for (CompleteRegistrationData aRosterArray :rosterArray) {
        CompleteRegistrationData apntmt = aRosterArray;
        LOG.info("Roster.getPackageScheduleList filtering by new db val: appointmentId = {}; adminDate = {}",
           apntmt.getRegData().getAppointmentId(), new Date (apntmt.getRegData().getAdminDate().getTimeInMillis()).toString());
      try {
        this.translatePackageCode(aRosterArray.getRegData(), aRosterArray.getExtraRegData(), false);
      } catch (Exception e) {
        LOG.warn("Error translating pkg: {}", aRosterArray.getRegData().getTestPackageCode(), e);
      }
      // The cutoff is the current time plus the download hours for the translated package code.
      int pkgDownloadHrs = ServerUtility.getResult1AccessUtilities().getPackageDownloadHoursCount(aRosterArray.getRegData().getTestPackageCode());
        Date adminDate = new Date(apntmt.getRegData().getAdminDate().getTimeInMillis());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        cal.add(java.util.Calendar.HOUR_OF_DAY, pkgDownloadHrs);
        Date pkgDate = cal.getTime();
        LOG.info("Roster.AdminDate = {} and PackageDownloadDates = {}", adminDate.toString(), pkgDate.toString());

        // With the time now 10:00 and a 48-hour download window, registrations whose admin time is
        // at or before 10:00 two days later are kept, and later ones are skipped. Admin dates
        // already in the past are kept as well.
        if (adminDate.compareTo(pkgDate)>0) {
          LOG.info("Roster.adminDate is after pkgDate so not adding");
        }
        else {
          LOG.info("Roster.adminDate is before pkgDate so adding");
          PackageSchedule ps = new PackageSchedule(aRosterArray.getRegData().getTestPackageCode(), aRosterArray.getRegData().
              getAdminDate());
          pkgList.put(ps, "1");
        }
    }

    Enumeration en = pkgList.keys();
    while (en.hasMoreElements()) {
      retVal.addElement( (PackageSchedule) en.nextElement());
    }

    return (retVal);
  }


}
