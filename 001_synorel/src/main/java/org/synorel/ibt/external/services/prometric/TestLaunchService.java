/*
 * Holds the named launch parameters of a test launch. Each parameter is a POSTParameter with a
 * regular expression, and its getters read values through the inherited getParamValueByName. A
 * static Hashtable keyed by token stores instances across requests. Each store can start a
 * background sweep, at most once an hour, that drops entries constructed more than seven hours
 * earlier. makeLastMinuteChanges resolves the package for the appointment's registration, writes
 * it back to the store it was read from, then hashes aopass. fromLaunchParams and
 * getLaunchParameters convert between Properties and the parameter list.
 */
package org.synorel.ibt.external.services.prometric;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestLaunchService extends POSTAnalyzer implements LaunchService {
	
    private static final Logger LOG = LoggerFactory.getLogger(TestLaunchService.class);
    
	/**
	 * In cloud mode this regSysID makes makeLastMinuteChanges read and update registration data
	 * through RegistrationSubsystem rather than the Result1 access registration.
	 */
	public static final String QUICK_LAUNCH_REG_SYS_ID = "QUICK";

	/**
	 * Each name below is a parameter name, used for lookup in the parameter list and as a key in
	 * the Properties that fromLaunchParams reads and getLaunchParameters writes.
	 */
	public static final String PARAM_APNTMTID = "apntmtID";

	public static final String PARAM_REGSYSID = "regSysID";

	public static final String PARAM_SITECODE = "sitecode";

	public static final String PARAM_LABCODE = "labcode";

	public static final String PARAM_SEATCODE = "seatcode";

	public static final String PARAM_PROMETRICTOKEN = "prometricToken";

	public static final String PARAM_LOGDIR = "logdir";

	public static final String PARAM_AOPASS = "aopass";

	public static final String PARAM_TOKEN = "token";

	public static final String PARAM_ALERTURL = "alertURL";

	public static final String PARAM_STATUSURL = "statusURL";

	public static final String PARAM_PRINTURL = "printURL";

	public static final String PARAM_LOCALMODE = "localMode";

	public static final String PARAM_MAST_APNTMTID = "masterApntmtID";
	
	/**
	 * Review parameters: getReviewLaunchParameter reads these only when reviewLaunch is "true".
	 */
	public static final String PARAM_REVIEW_LAUNCH = "reviewLaunch";
	public static final String PARAM_LINEAR_MST_LAUNCH = "linearMSTLaunch";
	public static final String PARAM_EXCLUDE_FORMS = "excludeForms";
	public static final String PARAM_REVIEW_SHOW_OPTION = "showOption";
	public static final String PARAM_REVIEW_SHOW_OMITTED_NOTSEEN = "showOmitNotSeen";
	public static final String PARAM_REVIEW_SUPPRESS_SET_LEADER = "suppressSetLeader";
	public static final String PARAM_REVIEW_SUPPRESS_WRITING = "suppressWriting";
	public static final String PARAM_REVIEW_SUPPRESS_SPEAKING = "suppressSpeaking";
	public static final String PARAM_REVIEW_SUPPRESS_GIS = "suppressGIS";
	public static final String PARAM_REVIEW_SUPPRESS_DIR = "suppressDir";
	public static final String PARAM_REVIEW_SUPPRESS_MSG = "suppressMsg";
	public static final String PARAM_REVIEW_SUPPRESS_AIDI = "suppressAIDI";

	/**
	 * These names, like masterApntmtID, are not added to the parameter list by this constructor,
	 * so getLaunchParameters does not emit them.
	 */
	public static final String PARAM_EXT_WKS_LOCALE = "wks-locale";
	public static final String PARAM_EXT_WKS_TIMEZONE = "wks-timezone";
	public static final String PARAM_EXT_ADMIN_CODE = "admin-code";
	public static final String PARAM_EXT_PROGRAM_CODE = "program-code";
	public static final String PARAM_DELETE_RECOVERY = "delete-recovery";
	public static final String PARAM_DELIVERY_MODE = "delivery-mode";
	
	
	
	/**
	 * @return the statusURL
	 */

	public String getStatusURL() {
		// Each getter returns whatever value was last stored for that parameter name, with no
		// conversion.
		return getParamValueByName(PARAM_STATUSURL);
	}

	/**
	 * @return the alertURL
	 */

	public String getAlertURL() {
		return getParamValueByName(PARAM_ALERTURL);
	}

	/**
	 * @return the printURL
	 */

	public String getPrintURL() {
		return getParamValueByName(PARAM_PRINTURL);
	}

	/**
	 * @return the localMode
	 */

	public String getLocalMode() {
		return getParamValueByName(PARAM_LOCALMODE);
	}

	/**
	 * @return the aopass
	 */

	public String getAopass() {
		// After makeLastMinuteChanges this returns the password hash, not the value that was
		// supplied.
		return getParamValueByName(PARAM_AOPASS);
	}

	/**
	 * @return the logdir
	 */

	public String getLogdir() {
		return getParamValueByName(PARAM_LOGDIR);
	}

	/**
	 * @return the token
	 */
	@Override
	public String getToken() {
		return getParamValueByName(PARAM_TOKEN);
	}

	/**
	 * @return the PrometricToken
	 */

	public String getPrometricToken() {
		return getParamValueByName(PARAM_PROMETRICTOKEN);

	}

	/**
	 * @return the seatcode
	 */

	public String getSeatcode() {
		return getParamValueByName(PARAM_SEATCODE);

	}

	/**
	 * @return the labcode
	 */
	@Override
	public String getLabcode() {

		return getParamValueByName(PARAM_LABCODE);

	}

	/**
	 * @return the sitecode
	 */
	@Override
	public String getSitecode() {

		return getParamValueByName(PARAM_SITECODE);

	}

	/**
	 * @return the apntmtID
	 */

	public String getApntmtID() {
		return getParamValueByName(PARAM_APNTMTID);
	}

	/**
	 * @return the masterApntmtID
	 */

	public String getMasterApntmtID() {
		return getParamValueByName(PARAM_MAST_APNTMTID);
	}

	/**
	 * @return the regSysID
	 */

	public String getRegSysID() {
		return getParamValueByName(PARAM_REGSYSID);
	}
	
	public String getReviewLaunch() {
		return getParamValueByName(PARAM_REVIEW_LAUNCH);
	}
	
	public ReviewLaunchParameter getReviewLaunchParameter() {
		ReviewLaunchParameter reviewParam = null;
		// Returns null when reviewLaunch was never set. The review options are read
		// only when it is exactly "true"; otherwise null is returned.
		if ("true".equals(getReviewLaunch())) {
			reviewParam = new ReviewLaunchParameter();
			// showOption is passed through as a string and may be null when it was never set.
			reviewParam.setShowOption(getParamValueByName(PARAM_REVIEW_SHOW_OPTION));
			
			String s = getParamValueByName(PARAM_REVIEW_SHOW_OMITTED_NOTSEEN);
			// Boolean.parseBoolean yields false for null or any text other than "true" in any
			// case, so an unset flag reads as false.
			reviewParam.setShowOmitNotSeen(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_SET_LEADER);
			reviewParam.setSuppressSetLeader(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_WRITING);
			reviewParam.setSuppressWriting(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_SPEAKING);
			reviewParam.setSuppressSpeaking(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_GIS);
			reviewParam.setSuppressGIS(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_DIR);
			reviewParam.setSuppressDir(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_MSG);
			reviewParam.setSuppressMsg(Boolean.parseBoolean(s));
			
			s = getParamValueByName(PARAM_REVIEW_SUPPRESS_AIDI);
			reviewParam.setSuppressAIDI(Boolean.parseBoolean(s));
		}
		return reviewParam;
	}
	
	/**
	 * Registers every known parameter in a fixed order, and that order is the order in which
	 * getLaunchParameters emits them.
	 */
	public TestLaunchService() {
		super();

		// Set up the launch parameters and their validation patterns.

		this.getParameters().add(new POSTParameter(PARAM_APNTMTID, "^\\d{16}$"));
		// Up to six word characters, so "QUICK" (five) fits.
		this.getParameters().add(new POSTParameter(PARAM_REGSYSID, "^\\w{1,6}$"));
		// sitecode allows letters, digits, underscore and hyphen, one to ten characters.
		this.getParameters().add(
				new POSTParameter(PARAM_SITECODE, "^(\\w|-){1,10}$"));
		this.getParameters().add(
				new POSTParameter(PARAM_LABCODE, "^\\S{1,100}$"));
		this.getParameters().add(
				new POSTParameter(PARAM_SEATCODE, "^\\S{1,100}$"));
		this.getParameters().add(
				new POSTParameter(PARAM_PROMETRICTOKEN, "^\\w+$"));
		this.getParameters().add(new POSTParameter(PARAM_LOGDIR, "^\\S+$"));
		this.getParameters().add(new POSTParameter(PARAM_AOPASS, "^\\S+$"));
		// The token allows word characters and colons. QuickLaunchService later narrows this to
		// values starting with QL0.
		this.getParameters().add(new POSTParameter(PARAM_TOKEN, "^(\\w|:)+$"));
		this.getParameters().add(new POSTParameter(PARAM_ALERTURL, "^\\S+$"));
		this.getParameters().add(new POSTParameter(PARAM_STATUSURL, "^\\S+$"));
		this.getParameters().add(new POSTParameter(PARAM_PRINTURL, "^\\S+$"));
		// Only lowercase "true" or "false" match, unlike the case-insensitive Boolean.parseBoolean
		// used when reading.
		this.getParameters().add(
				new POSTParameter(PARAM_LOCALMODE, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_LAUNCH, "^((true)|(false))$"));
		
		// The ^$ alternative makes excludeForms the only parameter here whose pattern accepts an
		// empty string.
		this.getParameters().add(new POSTParameter(PARAM_EXCLUDE_FORMS, "^\\S+$|^$"));
		this.getParameters().add(new POSTParameter(PARAM_REVIEW_SHOW_OPTION, "^\\S+$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SHOW_OMITTED_NOTSEEN, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_SET_LEADER, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_WRITING, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_SPEAKING, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_GIS, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_DIR, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_MSG, "^((true)|(false))$"));
		this.getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_AIDI, "^((true)|(false))$"));

		this.getParameters().add(new POSTParameter(PARAM_LINEAR_MST_LAUNCH, "^((true)|(false))$"));
		
		// Starts this instance's lifetime for the purge; it is measured from construction, not
		// from when the instance is stored.
		timestamp = System.currentTimeMillis();
	}

	/**
	 * Caches launch data by token.
	 */

	private static Hashtable testLaunchDataTable = new Hashtable();

	/**
	 * Shared by all instances and set at class load, so no purge can start within the first hour
	 * after loading.
	 */
	private static long lastCleanupTimestamp = System.currentTimeMillis();

	/**
	 * The purge check runs only from setTestLaunchData, so with no new stores expired entries stay
	 * in the table.
	 */
	private static final long MINIMUM_CLEANUP_INTERVAL = (1000 * 60 * 60); // 1
																			// hour

	private static final long DEFAULT_TEST_LIFETIME = (1000 * 60 * 60 * 7); // 7
																			// hours

	private long timestamp;

	/**
	 * Returns null for an unknown token or one whose entry has been purged.
	 */
	public static TestLaunchService getTestLaunchData(String token) {
		return (TestLaunchService) testLaunchDataTable.get(token);
	}

	public static void setTestLaunchData(String token, TestLaunchService data) {
	       
		// data must not be null: its getters are called for this log message before the put.
		LOG.debug("TestLaunchService.setTestLaunchData() : token = {}, id = {}, center = {}, lab ={}", 
				new Object[] {token, data.getApntmtID(), data.getSitecode(), data.getLabcode()});
		
		// Storing under an existing token replaces the earlier instance.
		testLaunchDataTable.put(token, data);
		purgeTestLaunchData();
	} // end of setTestLaunchData()

	private static void purgeTestLaunchData() {
		// Example: last cleanup at T, a store at T+59 min does nothing, and a store at T+61 min
		// resets the mark and starts a sweep. Resetting first makes the next sweep wait a full
		// hour however long this one runs.
		if ((System.currentTimeMillis() - lastCleanupTimestamp) > MINIMUM_CLEANUP_INTERVAL) {
			lastCleanupTimestamp = System.currentTimeMillis();
			Thread testLaunchDataCleanupThread = new Thread() {
				@Override
				public void run() {
					Enumeration e = testLaunchDataTable.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						TestLaunchService value = (TestLaunchService) testLaunchDataTable
								.get(key);
						// An entry is dropped once more than 25,200,000 ms (seven hours) have
						// passed since its constructor ran.
						if ((System.currentTimeMillis() - value.timestamp) > DEFAULT_TEST_LIFETIME) {
							testLaunchDataTable.remove(key);
						}
					}
				}	// end of run()
			};	// end of thread definition

			testLaunchDataCleanupThread.setName("TestLaunchDataCleanupThread");
			testLaunchDataCleanupThread.start();
		}
	} // end of purgeTestLaunchData()


	/**
	 * Steps run in order: load registration data, resolve the package id, update the registration
	 * if the id changed, then hash aopass.
	 */
	@Override
	public void makeLastMinuteChanges() throws Exception {
		RegData regData = null;
	    ExtraRegData extraRegData = null;
		RegistrationSubsystem regSystem = new RegistrationSubsystem();
		boolean regDataNotAvailableInCloud = false;
		// A cloud-mode QUICK launch uses RegistrationSubsystem directly. Otherwise the Result1
		// access registration is tried; in cloud mode any failure falls back to
		// RegistrationSubsystem and is flagged, while outside cloud mode it is rethrown.
		if (ServerProperties.isServerCloudMode() && QUICK_LAUNCH_REG_SYS_ID.equals(getRegSysID())) {
		    regData = regSystem.getRegistrationData(getApntmtID(), getRegSysID());
		    extraRegData = regSystem.getExtraRegData(regData);
		} else {
    		try{
    	        regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
    	                getApntmtID(), getRegSysID());
    	        extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(getApntmtID(),
    	                getRegSysID());
    		}catch(Throwable e){
    			LOG.error("Unable to get registration data appointmentID = {}, regSysId = {} ", getApntmtID(), getRegSysID());
    			if (ServerProperties.isServerCloudMode()) {
    	            regData = regSystem.getRegistrationData(getApntmtID(), getRegSysID());
    	            extraRegData = regSystem.getExtraRegData(regData);
    	            regDataNotAvailableInCloud = true;
    			} else {
    	            throw e;
    			}
    		}
		}
            
		String friendlyName = regData.getTestPackageCode();
		
		// When the package code contains ServerUtility.TLCmarker, processTLC is called and the
		// code is read again, so resolution below uses the value after that call.
		if (friendlyName.contains(ServerUtility.TLCmarker))
		{
			ServerUtility.processTLC(regData, extraRegData, friendlyName);
			// one more time
			friendlyName = regData.getTestPackageCode();
		}
		
		// The package id is resolved from the friendly name together with the admin date in
		// milliseconds.
		String pkgId = TestCodeMapCache.getInstance().resolvePkgIdByFriendlyName(friendlyName, regData.getAdminDate().getTimeInMillis(), regData);
	    
	    // With a null pkgId, or one equal to the friendly name, the registration is left unchanged
	    // and only the password is hashed.
	    if (pkgId != null) 
	    {
	    	if ((friendlyName != null) && (!pkgId.equals(friendlyName)))
	    	{
    	        regData.setTestPackageCode(pkgId);
    	        // do the update
    	        
    	        PackageAdminData pkgAdmData = ServerUtility.getPackageAdminData(pkgId);
    	        // The resolved package must already be loaded on this server, otherwise the launch
    	        // fails here.
    	        if(pkgAdmData == null) {
    	            throw new Exception("Package " + pkgId + " not loaded on server!!");
    	        }
    	        
    	        AdminData adminData = pkgAdmData.findAdminData(regData.getAdminDate().getTimeInMillis());
				// For score module "eSKM" an admin entry for the admin date is required; for other
				// modules a missing entry keeps the existing administration id.
				if(pkgAdmData.getScoreModule().equals("eSKM")) {
					if(adminData==null)
						throw new Exception(" Can not find admin for admin date: "+regData.getAdminDate());
				}
    	        
				if(adminData != null) {
        	        String adminCode = adminData.getAdminCode();
        	        // For package structure "MST" a null or empty admin code aborts the launch.
        	        if(pkgAdmData.getPkgStructure().equals("MST") && (adminCode == null || adminCode.equals(""))) 
        	            throw new Exception(" Can not find adminCode for pkgId: "+pkgId);
    	        
    	        	regData.setAdministrationId(adminCode);
				}
    	        ServerUtility.updateSiteType(regData);
    	        // The update goes to the same store the data was read from, including the cloud
    	        // fallback.
    	        if (regDataNotAvailableInCloud || (ServerProperties.isServerCloudMode() && QUICK_LAUNCH_REG_SYS_ID.equals(getRegSysID()))) {
                    regSystem.updateRegistration(regData, extraRegData);
    	        } else {
                    ServerUtility.getResult1AccessRegistration().updateRegistration(regData, extraRegData);
    	        }
	    	}
	    }

		// replace the password field with its hash
		
		String aopass = this.getAopass();
		POSTParameter paramObject = this.getParamObjectByName(PARAM_AOPASS);
		// The plain value is replaced by its hash, so this method must run only once per instance;
		// a second call would hash the hash.
		paramObject.setParamValue(StringHelper.generatePasswordHash(aopass));

		LOG.debug("TestLaunchService.makeLastMinuteChanges() : Done making changes.");

	}


	// end of makeLastMinuteChanges()

	// fromLaunchParams method
	public static TestLaunchService fromLaunchParams(Properties prop) {
		// Each property key is matched to a registered parameter; unknown keys are logged and
		// dropped.
		TestLaunchService testLaunchService = new TestLaunchService();

		Enumeration<Object> e = prop.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = prop.getProperty(key);
			// Properties.getProperty returns null when the stored value is not a String; that null
			// is still stored below.
			if (value == null) {
	               LOG.warn("TestLaunchService.fromLaunchParams:parameter {} is null!", key);			    
			}
			POSTParameter param = testLaunchService.getParamObjectByName(key);
			if (param != null) {
				// The value is stored here without being checked against the parameter's pattern.
				param.setParamValue(value);
			} else {
			    LOG.warn("TestLaunchService.fromLaunchParams:Unrecognized launch parameter {} = {}", key, value);
			}
		}

		return testLaunchService;

	} // end of fromLaunchParams method

	/**
	 * Returns the launch parameters as Properties; missing values become empty strings.
	 */
	public Properties getLaunchParameters() {
		Properties launchProps = new Properties();
		Vector<POSTParameter> paramList = this.getParameters();
		for (POSTParameter param : paramList) {
			if (param.getParamValue() != null) {
				// Null values are replaced with "" because Properties, being a Hashtable, rejects
				// null values.
				launchProps.put(param.getParamName(), param.getParamValue());
			} else {
				launchProps.put(param.getParamName(), "");
			}
		}
		return launchProps;
	}

}
// end of TestLaunchService Class
