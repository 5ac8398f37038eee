package org.synorel.ibt.registration.ap;

import java.util.Calendar;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>APRegistrationSubsystem</code> registers AP candidates and sites
 * with the delivery system.
 */

public class APRegistrationSubsystem extends RegistrationSubsystem {

      private final static Logger logger =LoggerFactory.getLogger(APRegistrationSubsystem.class);
      /**
       * Registration system id stamped on every AP candidate registration before it is passed to
       * the base class.
       */
      public static final String APCJ_REG_SYS_ID = "STN";



      /* **************************************************************************
       * isValidPackageId
       * @param value
       * @return true if value is 23 characters long, starts with "APX" and
       *         has "PKG" at positions 17-19, false otherwise.
       * **************************************************************************
       */
    	private boolean isValidPackageId(final String value) {
		// The null and empty checks come first so substring is never called on a short value; the
		// length test of 23 also keeps substring(17, 20) in range.
		return (value != null && !"".equals(value) && value.length() == 23
        && "APX".equals(value.substring(0, 3)) && "PKG".equals(value.substring(17, 20)));
	}
	  
	  
      /* **************************************************************************
       * registerCandidate -  This method registers an examinee for testing.
       *                   A new APPOINTMENT ID is assigned to the registration.
       * @param regData
       * @param eReg
       * @return response
       * @throws Exception 
       * **************************************************************************
       */
      public CreateRegistrationResponse registerCandidate(final RegData regData, final APExtraRegData eReg) throws Exception
      {
    	  
		CreateRegistrationResponse response = new CreateRegistrationResponse();

		try {
	    String regDataXML = ServerUtility.toXML(regData);
	    String eRegDataXML = ServerUtility.toXML(eReg);
	    
	    logger.debug("RegData received follows :");
	    logger.debug(regDataXML);
	    logger.debug("APExtraRegData received follows :");
	    logger.debug(eRegDataXML);
	    
	    // The appointment id is assigned before any lookup, so regData keeps the new id even when
	    // a later step fails.
	    regData.setAppointmentId(generateAppointmentId());
	    regData.setRegistrationSystemId(APCJ_REG_SYS_ID);
	    
	    // Extract Test Package Code, then verify and resolve it
	    String testCode = "APX"+":"+regData.getTestPackageCode();
	    
	    String pkgId = RegistrationSubsystem.getTestCodeMap().lookupTestCode(testCode);
	    
	    // The looked-up package id must pass the format check before it replaces the short package
	    // code in regData.
	    if(!isValidPackageId(pkgId)) {
	    	
	      throw new Exception("Invalid pkgId ["+pkgId+"]"+
	        " for testCode ["+testCode+"]");
	    }
	    
	    // Never reached with a null or empty pkgId, because isValidPackageId already rejected
	    // those and threw the "Invalid pkgId" message instead.
	    if (pkgId == null || "".equals(pkgId)) {
	      throw new Exception("Could not resolve code ["+testCode+"] to real pkgId");
	    }
	    regData.setTestPackageCode(pkgId);	    
	    logger.debug("Resolved [{}] to real pkgId [{}]",testCode,pkgId);
	    
	    // Extract Admin Data, and format it as MMDDYY date, day and hour strings
	    Calendar adminDate = regData.getAdminDate();
	    
	    
	    // Calendar.HOUR_OF_DAY is the 24-hour field (0-23), so 1 PM gives "13" and 1 AM gives "01".
	    String hour = ""+adminDate.get(Calendar.HOUR_OF_DAY);
	    // Calendar.MONTH is zero-based; adding 1 turns January into 1.
	    String month = ""+(adminDate.get(Calendar.MONTH) + 1);
	    String day = ""+adminDate.get(Calendar.DAY_OF_MONTH);
	    String year = ""+adminDate.get(Calendar.YEAR);
	    
	    // Pad values with "0" as necessary
	    if (hour.length() == 1) {
	      hour = "0"+hour;      
	    }
	    if (month.length() == 1) {
	      month = "0"+month;      
	    }
	    if (day.length() == 1) {
	      day = "0"+day;      
	    }
	    // Keeps only the last two digits of the year, e.g. 2024 becomes "24", so the admin date
	    // reads MMDDYY, e.g. "030524".
	    year = year.substring(2);

	    // Put admin data back into ExtraRegData
	    eReg.setAdminDate(month+day+year);
	    eReg.setAdminDay(day);
	    eReg.setAdminTime(hour);
	    
	    // The third argument, false, is passed as is to the base class.
	    response = super.createRegistration(regData, eReg, false);
		} catch(Throwable throwable) {
	  	// Any failure, including a bad package id or a sequence error, is returned as an error
	  	// message on the response and not thrown to the caller.
	  	response.setErrorMessage(throwable.getMessage());
		}

		return response;
      }

      /**
       * <code>registerSite</code> registers the given site packages, prefixing
       * each package name with the AP test group.
       * 
       * @param siteReg a <code>SiteRegistrationInfo[]</code> value containing
       * the site and packages and quantities that need to be registered.
       * @return a <code>RegistrationSubsystemResponse</code> value
       */
      public RegistrationSubsystemResponse registerSite(final SiteRegistrationInfo []  siteReg) {
	RegistrationSubsystemResponse response = new RegistrationSubsystemResponse();
	try {
	    /*& I. For each SiteRegInfo record
	      1. Add prefix to package name */
	    for (final SiteRegistrationInfo aSiteReg : siteReg) {
	    	// Mutates the caller's array in place; calling this twice on the same array adds the
	    	// "APX:" prefix twice.
	    	aSiteReg.setPkgName("APX" + ":" + aSiteReg.getPkgName());
	    }

	    response = super.siteRegistration(siteReg);
	} catch(Throwable throwable) {
	    response.setErrorMessage(throwable.getMessage());
	}

	return response;      
      }

      /**
       * <code>generateAppointmentId</code> creates and returns a new appointment ID
       *
       * @return a <code>String</code> representing the appointment ID
       */
      private String generateAppointmentId() throws Throwable
      {
	  // Unused; the id is built from apID.
	  final int appointmentId = -1;
	  int apID = -1;
	  /*
	   * Invoke Oracle method to get the next unique number
	   */
      try{
   	 Result1AccessRegistrationIF resultAccess = ServerUtility.getResult1AccessRegistration();
   	 apID = resultAccess.getQuickLaunchNextSeqNumber();	
		// A zero or negative sequence value is treated as a failure and never becomes an
		// appointment id.
		if (apID <= 0) {
		    final String errorStr = "APRegistrationSubsystem : Invalid NEXTVAL when fetching from oracle : " + apID;	
		    throw new Throwable (errorStr);
		}

      }catch (Throwable t) {
          logger.error("APRegistrationSubsystem : Error while generating appointment Id", t);
          throw t;
      }
	  // Example: sequence 1234 is padded to "0000000000001234"; ids longer than 16 digits are left
	  // as they are.
	  String appointmentIdStr = apID + "";

      //  Left-pad with zeros to 16 characters
      while ( appointmentIdStr.length() < 16 ) {
    	  appointmentIdStr = "0" + appointmentIdStr;
      }
	  
	  return appointmentIdStr;	  
      }  

}   //End of class APRegistrationSubsystem
