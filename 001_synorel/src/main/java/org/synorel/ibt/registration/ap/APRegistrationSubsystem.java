package org.synorel.ibt.registration.ap;

import java.util.Calendar;

import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CreateRegistrationResponse;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.RegistrationSubsystemResponse;
import org.synorel.ibt.registration.SiteRegistrationInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for quick launch, CJ, and browser texted registrations
  */
public class APRegistrationSubsystem extends RegistrationSubsystem
{
    private static final Logger LOG = LoggerFactory.getLogger(APRegistrationSubsystem.class);
    public static final String APCJ_REG_SYS_ID = "STN";

    public APRegistrationSubsystem()
    {
    }

	/**
	 * check if given id matches our pattern: 23 characters, starting with "APX"
	 * and with "PKG" at positions 17 to 19
	 * @param id check this id
	 * @return true if it is valid AP pkgId format
	 */
    private boolean isValidAPPkgId(String id) {
    	boolean retVal = false;
    	// Example of a matching id: 23 characters with "APX" at indexes 0 to 2 and "PKG" at
    	// indexes 17 to 19; the null and empty checks come first so substring cannot fail.
    	if (id != null && !"".equals(id) && id.length() == 23
    			&& "APX".equals(id.substring(0, 3))
    			&& "PKG".equals(id.substring(17, 20))
    			) {
    		retVal = true;
    	} else {
    		retVal = false;
    	}
    	return retVal;
    }
	

    /*
	 * Most of the meat of the AP create registration is in the base class, but we
	 * need to override here to handle the differences in our unique packages
	 */
    public CreateRegistrationResponse registerCandidate(RegData regData, APExtraRegData apExtraRegData) throws Exception
    {

		String code = null, pkgId = null;
        CreateRegistrationResponse response = new CreateRegistrationResponse();
        try {
            // Marshal out data
            String regDataXml = ServerUtility.toXML(regData);
            String xtraDataXml = ServerUtility.toXML(apExtraRegData);
            LOG.debug("RegData received follows :");
            LOG.debug(regDataXml);
            LOG.debug("APExtraRegData received follows :");
            LOG.debug(xtraDataXml);
            //generate appointment id
            String apntmtId = generateAppointmentId();
            //set in regdata
            regData.setAppointmentId(apntmtId);
            //set registrationSystemId
			regData.setRegistrationSystemId(APCJ_REG_SYS_ID);
			// resolve test pkg code to real pkg id
			code = "APX:"+regData.getTestPackageCode();
			pkgId = TestCodeMapCache.getInstance().resolvePkgIdByFriendlyName(regData.getTestPackageCode(), regData);
			if (! isValidAPPkgId(pkgId)) {
				throw new Exception("Invalid pkgId ["+pkgId+"] for testCode ["+code+"]");
			} else {
				// A pkgId that passed the format check is never null or empty, so this branch does
				// not throw.
				if (pkgId == null || "".equals(pkgId)) {
					throw new Exception("Could not resolve code ["+code+"] to real pkgId");
				}
			}
			// The friendly code is replaced by the resolved package id before the base class
			// creates the registration.
			regData.setTestPackageCode(pkgId);
			LOG.debug("Resolved [{}] to real pkgId [{}]", code, pkgId);
			/* AP static stuff */
			//set administration date
            Calendar tempdate = regData.getAdminDate();
            // Calendar.HOUR_OF_DAY is the 24-hour field, so 14:00 gives "14"; MONTH is zero-based,
            // hence the + 1.
            String hh = tempdate.get(Calendar.HOUR_OF_DAY) + "";
            String mm = (tempdate.get(Calendar.MONTH) + 1) + "";
            String dd = tempdate.get(Calendar.DAY_OF_MONTH) + "";
            String yy = tempdate.get(Calendar.YEAR) + "";
            hh = hh.length() == 1 ? '0' + hh : hh;
            mm = mm.length() == 1 ? '0' + mm : mm;
            dd = dd.length() == 1 ? '0' + dd : dd;
            // Keeps the last two digits of the year; for example 5 March 2024 becomes the admin
            // date "030524".
            yy = yy.substring(2);
            apExtraRegData.setAdminDate(mm + dd + yy);
            apExtraRegData.setAdminDay(dd);
            apExtraRegData.setAdminTime(hh);
            /* end AP static stuff */
            response = super.createRegistration(regData, apExtraRegData, false);

        } catch (Throwable t) {
            // Errors are reported in the response instead of thrown, so callers must check the
            // error message; the response may be the empty one built above.
            response.setErrorMessage(t.getMessage());
        }
        return response;
    }

	/*
	 * Site info for fancified AP packages
	 */
    @Override
    public RegistrationSubsystemResponse siteRegistration(SiteRegistrationInfo siteRegData[]) {

		RegistrationSubsystemResponse response = new RegistrationSubsystemResponse() ;
		try {
			for (SiteRegistrationInfo aSiteRegData : siteRegData) {
				String pkgName = aSiteRegData.getPkgName(); // get original
				// value from
				// client
				aSiteRegData.setPkgName("APX:" + pkgName);
			}
			response = super.siteRegistration(siteRegData);
		} catch (Throwable t) {
			response.setErrorMessage(t.getMessage());
		}
        return response;
    }

	/*
	 * Get an appointment iD from the database
	 */
	private String generateAppointmentId() throws Throwable {
		String retVal = null;
		int seqNo = -1;
		try {
			// read the next value from sql
			seqNo = ServerUtility.getResult1AccessRegistration().getQuickLaunchNextSeqNumber();
			// A sequence value of zero or below is rejected because it cannot form a valid id.
			if (seqNo <= 0) {
				throw new Throwable("APRegistrationSubsystem : Invalid NEXTVAL when fetching from oracle : " + seqNo);
			}
		}// end try
		catch (Throwable t) {
			LOG.error("APRegistrationSubsystem : Error while generating appointment Id", t);
			throw t;
		}// end catch

	
		retVal = seqNo + "";

		// Left-pads to 16 digits, so 42 becomes "0000000000000042"; longer values are not
		// truncated.
		while (retVal.length() < 16) {
			retVal = '0' + retVal;
		}

		return retVal;

	}

	 
}
