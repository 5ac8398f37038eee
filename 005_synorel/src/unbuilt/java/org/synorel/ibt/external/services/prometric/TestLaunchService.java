/*
 * Holds one test launch request as a list of named parameters, each registered with a regular
 * expression pattern, and read back through typed getters. fromLaunchParams builds an instance by
 * copying properties onto those parameters. makeLastMinuteChanges needs apntmtID and regSysID
 * already set: it checks the registration's package code against the test code map, persists a
 * changed code and replaces the aopass value with its hash. A static table keeps launched
 * instances by token: setTestLaunchData stores them and at most once an hour starts a background
 * thread that drops entries older than seven hours, and getTestLaunchData reads them back.
 */
package org.synorel.ibt.external.services.prometric;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.texas.TexasExtraRegData;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestLaunchService extends POSTAnalyzer implements LaunchService {
             
    private static final Logger logger = LoggerFactory
            .getLogger(TestLaunchService.class);

	/**
	 * Parameter names as they appear in the launch properties; the constructor registers each one,
	 * and the getters read them back by name through the inherited getParamValueByName.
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

	// params related to review mode
	public static final String PARAM_REVIEW_LAUNCH = "reviewLaunch";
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

	
	public String getStatusURL() {
		return this.getParamValueByName(PARAM_STATUSURL);
	}

	public String getAlertURL() {
		return this.getParamValueByName(PARAM_ALERTURL);
	}

	public String getPrintURL() {
		return this.getParamValueByName(PARAM_PRINTURL);
	}

	public String getLocalMode() {
		return this.getParamValueByName(PARAM_LOCALMODE);
	}

	public String getAopass() {
		return this.getParamValueByName(PARAM_AOPASS);
	}

	public String getLogdir() {
		return this.getParamValueByName(PARAM_LOGDIR);
	}

	@Override
	public String getToken() {
		return this.getParamValueByName(PARAM_TOKEN);
	}

	public String getPrometricToken() {
		return this.getParamValueByName(PARAM_PROMETRICTOKEN);
	}

	public String getSeatcode() {
		return this.getParamValueByName(PARAM_SEATCODE);
	}

	@Override
	public String getLabcode() {
		return this.getParamValueByName(PARAM_LABCODE);
	}

	@Override
	public String getSitecode() {
		return this.getParamValueByName(PARAM_SITECODE);
	}

	public String getApntmtID() {
		return this.getParamValueByName(PARAM_APNTMTID);
	}
	
	public String getMasterApntmtID() {
		return this.getParamValueByName(PARAM_MAST_APNTMTID);
	}

	public String getRegSysID() {
		return this.getParamValueByName(PARAM_REGSYSID);
	}
	
	public String getReviewLaunch() {
		return this.getParamValueByName(PARAM_REVIEW_LAUNCH);
	}
	
	/**
	 * Builds the review settings only for a review launch, reading the show option as text and
	 * every other review flag as a boolean.
	 */
	public ReviewLaunchParameter getReviewLaunchParameter() {
		ReviewLaunchParameter root = null;
		
		// Only the exact, case-sensitive value "true" builds the object; "false" or any other
		// value leaves root null, so callers must handle a null result.
		if(this.getReviewLaunch().equals("true")){
			root = new ReviewLaunchParameter();			
			root.setShowOption(getParamValueByName(PARAM_REVIEW_SHOW_OPTION));
			// Boolean.parseBoolean returns true only for "true" in any letter case, so an absent
			// or other value reads as false.
			root.setShowOmitNotSeen(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SHOW_OMITTED_NOTSEEN)));
			root.setSuppressSetLeader(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_SET_LEADER)));
			root.setSuppressWriting(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_WRITING)));
			root.setSuppressSpeaking(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_SPEAKING)));
			root.setSuppressGIS(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_GIS)));
			root.setSuppressDir(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_DIR)));
			root.setSuppressMsg(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_MSG)));
			root.setSuppressAIDI(Boolean.parseBoolean(getParamValueByName(PARAM_REVIEW_SUPPRESS_AIDI)));
		}
		
		return root;
	} 

	/**
	 * Registers every launch parameter with a name and a pattern. For example, the appointment id
	 * pattern accepts exactly 16 digits such as 1234567890123456, and the regSysID pattern accepts
	 * 1 to 6 word characters.
	 */
	public TestLaunchService() {
		getParameters().add(
				new POSTParameter(PARAM_APNTMTID, "^\\d{16}$"));
		getParameters().add(
				new POSTParameter(PARAM_REGSYSID, "^\\w{1,6}$"));
		getParameters().add(
				new POSTParameter(PARAM_SITECODE, "^(\\w|-){1,10}$"));
		getParameters().add(
				new POSTParameter(PARAM_LABCODE, "^\\S{1,100}$"));
		getParameters().add(
				new POSTParameter(PARAM_SEATCODE, "^\\S{1,100}$"));
		getParameters().add(
				new POSTParameter(PARAM_PROMETRICTOKEN, "^\\w+$"));
		getParameters().add(
				new POSTParameter(PARAM_LOGDIR, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_AOPASS, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_TOKEN, "^(\\w|:)+$"));
		getParameters().add(
				new POSTParameter(PARAM_ALERTURL, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_STATUSURL, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_PRINTURL, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_LOCALMODE, "^((true)|(false))$"));
		getParameters().add(						// review related params:

				new POSTParameter(PARAM_REVIEW_LAUNCH, "^((true)|(false))$"));
		// The only pattern here that also accepts an empty string, through its ^$ alternative.
		getParameters().add(
				new POSTParameter(PARAM_EXCLUDE_FORMS, "^\\S+$|^$"));
		getParameters().add(

				new POSTParameter(PARAM_REVIEW_SHOW_OPTION, "^\\S+$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SHOW_OMITTED_NOTSEEN, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_SET_LEADER, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_WRITING, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_SPEAKING, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_GIS, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_DIR, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_MSG, "^((true)|(false))$"));
		getParameters().add(
				new POSTParameter(PARAM_REVIEW_SUPPRESS_AIDI, "^((true)|(false))$"));
		
		// End of review related params
        creationTime=System.currentTimeMillis();
	}

	/**
	 * Set in the constructor; the cleanup thread subtracts it from the current time to decide
	 * whether the entry has expired.
	 */
	private long creationTime;
    /**
     * Shared by all instances: maps a token string to its launch data, and Hashtable synchronizes
     * each single get, put and remove.
     */
    private static Hashtable launchDataByToken = new Hashtable();
    /**
     * Starts at class load, so the first cleanup pass can begin only once more than an hour has
     * passed after loading.
     */
    private static long lastCleanupTime=System.currentTimeMillis();
    /**
     * Returns null for a token that was never stored or has already been removed by cleanup.
     */
    public static TestLaunchService getTestLaunchData(String token) {
         logger.debug("TestLaunchService.getTestLaunchData() : token = {}",token);
         return (TestLaunchService) launchDataByToken.get(token);
    }

    public static void setTestLaunchData(String token, TestLaunchService  data) {
    	
        logger.debug("TestLaunchService.setTestLaunchData() : token = {}, id = {}, center = {}, lab ={}",
        		new Object[] {token, data.getApntmtID(), data.getSitecode(), data.getLabcode()});
        // A second put under the same token replaces the earlier data.
        launchDataByToken.put(token,data);
        // Stores are the only trigger for cleanup, so when no new launches come in, expired
        // entries stay in the table.
        cleanupExpiredEntries();
    }
    
    /**
     * Runs the expiry scan on its own named thread, so the caller of setTestLaunchData does not
     * wait for the scan.
     */
    private static void cleanupExpiredEntries(){
        // cleanup entries only every hour
        if( (System.currentTimeMillis()-lastCleanupTime) > (60*60*1000)) {
            // Updated before the thread starts, so later calls within the next hour return at once
            // and do not start another pass.
            lastCleanupTime=System.currentTimeMillis();
            // entries older than seven hours are dropped
            Thread t=new Thread() { public void run(){
                for( Enumeration e = launchDataByToken.keys(); e.hasMoreElements(); ) {
                    String key = (String)e.nextElement();
                    TestLaunchService obj = (TestLaunchService) launchDataByToken.get(key);
                    // Example: an entry created 8 hours ago is 28,800,000 ms old, which is over
                    // the 25,200,000 ms limit, so it is removed; an entry created 6 hours ago
                    // stays.
                    if( (System.currentTimeMillis()-obj.creationTime) > (7*60*60*1000)) {
                        launchDataByToken.remove(key);
                    }
                }
            }};
            t.setName("TestLaunchDataCleanupThread");
            t.start();
        }
        
    }
    
    /**
     * Per-instance cache of the package-to-launch-type properties, filled on the first successful
     * load.
     */
    private Properties pkgToLaunchTypeMapCache = null;
    
    @Override
    public void makeLastMinuteChanges() throws Exception{
        // Loads the registration for this launch's appointment and registration system; the
        // subtype of its extra data picks the launch type below.
        RegistrationSubsystem regSub = new RegistrationSubsystem();
        RegData regData = regSub.getRegistrationData(this.getApntmtID(), this.getRegSysID());
        ExtraRegData extraRegData=(ExtraRegData)regSub.getExtraRegData(regData);
        // An empty launchTypeAndTestCode means no remapping; it stays empty for unknown extra-data
        // types and for 23-character package codes.
        String launchType = "";
        String launchTypeAndTestCode = "";
        
        logger.debug("TestLaunchService.makeLastMinuteChanges() : Check if changes are necessary ...");
        
        if (extraRegData instanceof TexasExtraRegData){
        	launchType = "TExES";
        	launchTypeAndTestCode = launchType+":"+((TexasExtraRegData)extraRegData).getTexasTestCode();
        }else if (extraRegData instanceof APExtraRegData){
        	launchType = "APX";
        	launchTypeAndTestCode = launchType+":"+((APExtraRegData)extraRegData).getExamCode();
        }else if (extraRegData instanceof ATSExtraRegData){
            String testPackageCode=regData.getTestPackageCode();
            //  a package code of length 23 is used as is, without a lookup
            if (testPackageCode.length() == 23) { // Skip check!

			}else {
				// The first three characters of the package code are the key. For example, code
				// ABC123 looks up ABC, and if that maps to T the combined key becomes T:ABC123; a
				// missing or empty mapping aborts the launch.
				launchType = (String) this.getPkgToLaunchTypeMap().get(testPackageCode.substring(0, 3));
				if(launchType == null || launchType.equals("")){
					throw new Exception("pkg launchType not properly defined for " + testPackageCode);
				}else{
					launchTypeAndTestCode = launchType+":"+regData.getTestPackageCode();
				}
			}
         
        }
        
        if( !"".equals(launchTypeAndTestCode)) {
        	logger.debug("TestLaunchService.makeLastMinuteChanges() : Looks like a '{}' launch",launchType);         	
        	String oldPkgID=regData.getTestPackageCode();
        	// Maps the combined launch-type and test-code key, for the registration's admin date
        	// and "STD", to the package id that should be used.
        	String newPkgID=RegistrationSubsystem.getTestCodeMap().lookupTestCode(
                    launchTypeAndTestCode,regData.getAdminDate().getTimeInMillis(), "STD");
        	logger.debug("TestLaunchService.makeLastMinuteChanges() : current map has [{}] = [{}] and current pkg is [{}]",
        			new Object[] {launchTypeAndTestCode, newPkgID, oldPkgID});
        	// If either id is null, the registration is left unchanged.
        	if(newPkgID != null && oldPkgID != null){
	        	if (!newPkgID.equals(oldPkgID)) {
	            	logger.debug("TestLaunchService.makeLastMinuteChanges() : Updating pkg Id from [{}] to [{}]",oldPkgID,newPkgID);
	                regData.setTestPackageCode(newPkgID);
	                
	                // For both the Texas and the AP types, the new package code is saved through
	                // the registration subsystem.
	                if ((extraRegData instanceof org.synorel.ibt.registration.texas.TexasExtraRegData)) {
	                    regSub.updateRegistration(regData,extraRegData);
	                }
	                if (extraRegData instanceof org.synorel.ibt.registration.ap.APExtraRegData){
	                    regSub.updateRegistration(regData,extraRegData);
	                }
	                if (extraRegData instanceof ATSExtraRegData){
                        // For the ATS type, the new package must already be loaded on the server
                        // so that its admin data can be matched to the admin date.
                        PackageAdminData pad=ServerUtility.getPackageAdminData(newPkgID);
                        if( pad==null ) {
                            throw new Exception("Package "+newPkgID+" not loaded on server!!");
                        }
                        AdminData ad=pad.findAdminData(regData.getAdminDate().getTimeInMillis());
                        // A missing admin for the date is fatal only for the eSKM score module;
                        // for other modules the administration id is left as it was.
                        if(pad.getScoreModule().equals("eSKM") && ad==null) {
                            throw new Exception(" Can not find admin for admin date: "+regData.getAdminDate());
                        }else if(ad!=null) {
                            String adminID=ad.getAdminCode();
                            // The MST package structure also requires a non-empty admin code;
                            // other structures accept whatever code is found.
                            if(pad.getPkgStructure().equals("MST")) {
                                if( adminID==null || adminID.equals("") ) {
                                    throw new Exception(" Can not find adminCode for pkgId: "+newPkgID);
                                }
                            }
                            regData.setAdministrationId(adminID);
                        }
                        // Site type is updated on regData before the registration is written, so
                        // the write includes it.
                        ServerUtility.updateSiteType(regData);
	                    ServerUtility.getResult1AccessRegistration().updateRegistration(regData, extraRegData);
	                }
	            }
        	}
        }
        
        // This step runs on every path. The plain value is overwritten by its hash, so getAopass
        // returns the hash afterwards.
        String aopass=this.getAopass();        
        this.getParamObjectByName(PARAM_AOPASS).setParamValue(StringHelper.generatePasswordHash(aopass));
               
        logger.debug("TestLaunchService.makeLastMinuteChanges() : Done making changes.");
    }

	/**
	 * Copies every property onto the matching registered parameter; a name with no registered
	 * parameter is logged and dropped, and a null value is logged but still set.
	 */
	public static TestLaunchService fromLaunchParams(Properties params) {
		TestLaunchService t = new TestLaunchService();

		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = params.getProperty(name);
			if( value==null ) {
				logger.warn("TestLaunchService.fromLaunchParams:parameter {} is null!",name);
			}
			POSTParameter p = t.getParamObjectByName(name);
			if (p != null) {
				p.setParamValue(value);
			} else {
				logger.warn("TestLaunchService.fromLaunchParams:Unrecognized launch parameter {} = {}",name,value);
			}
		}
		return t;
	}

    /**
     * Reads pkgToLaunchTypeMap.properties from the properties folder under the directory named by
     * a system property, caching the result on success.
     */
    public Properties getPkgToLaunchTypeMap() {

		if (pkgToLaunchTypeMapCache != null) {
			return pkgToLaunchTypeMapCache;
		}
		Properties pkgToLaunchTypeMap = new Properties();

		try {
			pkgToLaunchTypeMap
					.load(new FileInputStream(
							System.getProperty("jboss.ibt.conf.dir")
									+ File.separator + "properties"
									+ File.separator
									+ "pkgToLaunchTypeMap.properties"));
			pkgToLaunchTypeMapCache = pkgToLaunchTypeMap;
			return pkgToLaunchTypeMap;
		} catch (Exception e) {
			logger.error("could not load pkgToLaunchTypeMap.properties", e);
		}
		// A failed load is logged and returns null without filling the cache, so the next call
		// tries to read the file again.
		return null;
    }

	
}
