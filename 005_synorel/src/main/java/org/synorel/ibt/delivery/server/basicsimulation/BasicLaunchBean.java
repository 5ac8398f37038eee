/*
 * Prepares a simulated test launch: a bean whose String fields are seeded from the
 * basic-launch-bean.properties resource and are read and written by name through reflection, then
 * copied into the POST parameters of a launch service. prepareToLaunch fills and checks those
 * parameters, stores the service under its token, picks a cache proxy for the site and lab,
 * chooses between connected and disconnected launch, and records the chosen launch mode for the
 * appointment. Its outcome is reported only through responseString, set either to an ERROR:
 * message or to READY TO LAUNCH TEST. The list of sites that launch connected is read from
 * mode1sites.txt and cached in static fields shared by all instances, and it is reloaded when the
 * file changes.
 */
package org.synorel.ibt.delivery.server.basicsimulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistry;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.LaunchService;
import org.synorel.ibt.external.services.prometric.POSTParameter;
import org.synorel.ibt.external.services.prometric.QuickLaunchService;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegistrationSubsystem;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicLaunchBean implements BasicLoadable {

	
	private static final Logger logger = LoggerFactory.getLogger(BasicLaunchBean.class);
	
	/**
	 * Site codes read from mode1sites.txt, trimmed and upper-cased; null until the first
	 * inMode1SiteMap call builds it.
	 */
	private static HashSet<String> mode1Sites;

	/**
	 * Last-modified time of mode1sites.txt at the last load; a newer file time makes
	 * inMode1SiteMap read the file again.
	 */
	private static long mode1SitesModified;

	/**
	 * Set when a line of mode1sites.txt reads all (in any case), which makes every site count as
	 * listed; it keeps its last value when the file is missing.
	 */
	private static boolean allSitesInMode1;

	/**
	 * Field initializers run before this body, so values loaded by loadFields replace the
	 * empty-string defaults; a load failure is logged and leaves the defaults.
	 */
	public BasicLaunchBean()
	{
		Properties testLaunchProps = new Properties();
		try	
		{		
			loadFields();
		}
		catch (Exception e)
		{
			logger.error("Error in BasicLaunchBean():\n",e);
		}

	}

	
	/**
	 * Reads basic-launch-bean.properties from this class's package on the class path and copies
	 * each property whose key equals a declared field name into that field as a String. Keys with
	 * no matching field are ignored. Any failure, such as a missing resource or a key naming a
	 * non-String field, is logged and ends the loop, so the remaining fields keep their defaults.
	 */
	private void loadFields()
	{
		Properties testLaunchProps = new Properties();
		try
		{
			testLaunchProps.load(this.getClass().getResourceAsStream("basic-launch-bean.properties"));
			
			Field [] fields = this.getClass().getDeclaredFields();
			Field field = null;
			Object value = null;
	
			for (int i = 0; i < fields.length; i++) {
				 field = fields[i];
	
				 if (testLaunchProps.containsKey(field.getName()))
				 {
					field.set(this,testLaunchProps.getProperty(field.getName()));
				 }
			}
		}
		catch (Exception e)
		{
			logger.error("Error in loadFields():\n",e);
		}
	}
	
	
	
	public String getLaunchRegSysId() {
		return launchRegSysId;
	}


	public void setLaunchRegSysId(String launchRegSysId) {
		this.launchRegSysId = launchRegSysId;
	}

	public String getLaunchApntmtId() {
		return launchApntmtId;
	}


	public void setLaunchApntmtId(String launchApntmtId) {
		this.launchApntmtId = launchApntmtId;
	}


	public String getLaunchSiteCode() {
		return launchSiteCode;
	}


	public void setLaunchSiteCode(String launchSiteCode) {
		this.launchSiteCode = launchSiteCode;
	}


	public String getDisconnectMode() {
		return disconnectMode;
	}


	public void setDisconnectMode(String disconnectMode) {
		this.disconnectMode = disconnectMode;
	}


	public String getLabcode() {
		return labcode;
	}


	public void setLabcode(String labcode) {
		this.labcode = labcode;
	}


	public String getSeatcode() {
		return seatcode;
	}


	public void setSeatcode(String seatcode) {
		this.seatcode = seatcode;
	}


	public String getPrometricToken() {
		return prometricToken;
	}


	public void setPrometricToken(String prometricToken) {
		this.prometricToken = prometricToken;
	}


	public String getLogdir() {
		return logdir;
	}


	public void setLogdir(String logdir) {
		this.logdir = logdir;
	}


	public String getAopass() {
		return aopass;
	}


	public void setAopass(String aopass) {
		this.aopass = aopass;
	}


	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public String getAlertURL() {
		return alertURL;
	}


	public void setAlertURL(String alertURL) {
		this.alertURL = alertURL;
	}


	public String getStatusURL() {
		return statusURL;
	}


	public void setStatusURL(String statusURL) {
		this.statusURL = statusURL;
	}


	public String getQlaunch() {
		return qlaunch;
	}


	public void setQlaunch(String qlaunch) {
		this.qlaunch = qlaunch;
	}


	/**
	 * The backing field is named isIASMode5Launch, so lookups by name in the properties file,
	 * getFieldValue and setFieldValue must use that spelling.
	 */
	public String getIASMode5Launch() {
		return isIASMode5Launch;
	}


	public void setIASMode5Launch(String mode5Launch) {
		isIASMode5Launch = mode5Launch;
	}



	/**
	 * Launch values matched by name against the properties file and, through getFieldValue,
	 * against launch service parameter names; an empty string means not set.
	 */
	private String launchRegSysId = "";
	private String launchApntmtId = "";
	private String launchSiteCode = "";
	private String disconnectMode = "";
	private String labcode = "";
	private String seatcode = "";
	private String prometricToken = "";
	private String logdir = "";
	private String aopass = "";
	private String token = "";
	private String alertURL = "";
	private String statusURL = "";
	private String qlaunch = "";
	private String isIASMode5Launch = "";


	/**
	 * prepareToLaunch defaults these when null: printURL to NONE, localMode and reviewLaunch to
	 * false, excludeForms to NA; a deleteReview of Y makes it delete the review recovery first.
	 */
	private String deleteReview = "";
	private String printURL = "";
	private String localMode = "";
	private String reviewLaunch = "";
	private String excludeForms = "";

	public String getDeleteReview() {
		return deleteReview;
	}


	public void setDeleteReview(String deleteReview) {
		this.deleteReview = deleteReview;
	}


	public String getPrintURL() {
		return printURL;
	}


	public void setPrintURL(String printURL) {
		this.printURL = printURL;
	}


	public String getLocalMode() {
		return localMode;
	}


	public void setLocalMode(String localMode) {
		this.localMode = localMode;
	}


	public String getReviewLaunch() {
		return reviewLaunch;
	}


	public void setReviewLaunch(String reviewLaunch) {
		this.reviewLaunch = reviewLaunch;
	}


	public String getExcludeForms() {
		return excludeForms;
	}


	public void setExcludeForms(String excludeForms) {
		this.excludeForms = excludeForms;
	}


	public String getShowOption() {
		return showOption;
	}


	public void setShowOption(String showOption) {
		this.showOption = showOption;
	}


	public String getShowOmitNotSeen() {
		return showOmitNotSeen;
	}


	public void setShowOmitNotSeen(String showOmitNotSeen) {
		this.showOmitNotSeen = showOmitNotSeen;
	}


	public String getSuppressSetLeader() {
		return suppressSetLeader;
	}


	public void setSuppressSetLeader(String suppressSetLeader) {
		this.suppressSetLeader = suppressSetLeader;
	}


	public String getSuppressWriting() {
		return suppressWriting;
	}


	public void setSuppressWriting(String suppressWriting) {
		this.suppressWriting = suppressWriting;
	}


	public String getSuppressSpeaking() {
		return suppressSpeaking;
	}


	public void setSuppressSpeaking(String suppressSpeaking) {
		this.suppressSpeaking = suppressSpeaking;
	}


	public String getSuppressGIS() {
		return suppressGIS;
	}


	public void setSuppressGIS(String suppressGIS) {
		this.suppressGIS = suppressGIS;
	}


	public String getSuppressDir() {
		return suppressDir;
	}


	public void setSuppressDir(String suppressDir) {
		this.suppressDir = suppressDir;
	}


	public String getSuppressMsg() {
		return suppressMsg;
	}


	public void setSuppressMsg(String suppressMsg) {
		this.suppressMsg = suppressMsg;
	}


	public String getSuppressAIDI() {
		return suppressAIDI;
	}


	public void setSuppressAIDI(String suppressAIDI) {
		this.suppressAIDI = suppressAIDI;
	}


	/**
	 * Review display options; prepareToLaunch passes them through valueOrDefault, so null or empty
	 * becomes ALL for showOption and false for all the others.
	 */
	private String showOption = "";
	private String showOmitNotSeen = "";
	private String suppressSetLeader = "";
	private String suppressWriting = "";
	private String suppressSpeaking = "";
	private String suppressGIS ="";
	private String suppressDir ="";
	private String suppressMsg = "";
	private String suppressAIDI = "";

	/**
	 * Appended after each line of the getFieldValues output.
	 */
	private String debugLineSep = "";

	/**
	 * @return the debugLineSep
	 */
	@Override
	public String getDebugLineSep() {
		return debugLineSep;
	}


	/**
	 * @param debugLineSep the debugLineSep to set
	 */
	@Override
	public void setDebugLineSep(String debugLineSep) {
		this.debugLineSep = debugLineSep;
	}



	@Override
	public String getResponseString() {
		return responseString;
	}



	@Override
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}



	/**
	 * Result of prepareToLaunch that callers read: either ERROR: plus the throwable's message, or
	 * READY TO LAUNCH TEST.
	 */
	private String responseString = "";


	/**
	 * Lists only the fields whose names are keys in basic-launch-bean.properties, one name:value
	 * entry each between a header line and a footer line, each entry followed by debugLineSep. For
	 * example, with debugLineSep set to a newline and launchSiteCode holding ABC, the listing
	 * contains launchSiteCode:ABC on its own line. On any error an empty string is returned, never
	 * a partial listing.
	 */
	@Override
	public String getFieldValues()
	{
		String returnValue = "";

		Properties regBeanProps = new Properties();
		try
		{
			StringBuffer resValue = new StringBuffer("");
			regBeanProps.load(this.getClass().getResourceAsStream("basic-launch-bean.properties"));

			Field [] fields = this.getClass().getDeclaredFields();
			Field field = null;
			Object value = null;



			String valString="";
			resValue.append("LIST LAUNCH FIELD NAMES" + getDebugLineSep());
			for (int i = 0; i < fields.length; i++) {
				 field = fields[i];

				 if (regBeanProps.containsKey(field.getName()))
				 {
					value = field.get(this);

					resValue.append(field.getName() + ":" + (value ) + getDebugLineSep());
				 }
			}
			resValue.append("END LIST LAUNCH FIELD NAMES" + getDebugLineSep());
			returnValue = resValue.toString();
		}
		catch (Exception e)
		{
			logger.error("Error in getFieldValues():\n",e);
		}
		return returnValue;
	}


	/**
	 * Scans the declared fields for an exact, case-sensitive name match, including fields not
	 * listed in the properties file, and returns the toString of the first match.
	 */
	@Override
	public String getFieldValue(String fieldName)
	{

		Object returnValue = null;
		try
		{

			Field [] fields = this.getClass().getDeclaredFields();
			Field field = null;
			Object value = null;

			for (int i = 0; i < fields.length; i++) {
				 field = fields[i];

				 if (field.getName().equals(fieldName))
				 {
					 returnValue = field.get(this);
					 break;
				 }

			}

		}
		catch (Exception e)
		{
			logger.error("Error in getFieldValues():\n",e);
		}
		return returnValue.toString();
	}


	/**
	 * Assigns fieldValue to the declared field with exactly this name; a name with no match
	 * changes nothing, and an assignment the field rejects, such as one to a non-String field, is
	 * logged and ignored.
	 */
	@Override
	public void setFieldValue(String fieldName, String fieldValue)
	{

		Object returnValue = null;
		try
		{

			Field [] fields = this.getClass().getDeclaredFields();
			Field field = null;
			Object value = null;

			for (int i = 0; i < fields.length; i++) {
				 field = fields[i];

				 if (field.getName().equals(fieldName))
				 {
					 field.set(this, fieldValue);
					 break;
				 }

			}

		}
		catch (Exception e)
		{
			logger.error("Error in setFieldValue():\n",e);
		}

	}

	/**
	 * Runs in a fixed order: resolve the registration system id, fill and adjust the service
	 * parameters, verify them, store the service, then choose and record the launch mode. Any
	 * Throwable along the way ends the method with responseString set to ERROR: and the message,
	 * and only a full run sets READY TO LAUNCH TEST. Nothing is returned, so callers must read
	 * getResponseString afterwards.
	 */
	public void  prepareToLaunch()
	{
		LaunchService s = null;
		Vector<String> multisite = null;
		
		String ibtResourceUrl = ServerProperties.getIbtResourceUrl();
		// The client properties are held as an object in the system properties map under this key;
		// only the connected branch reads code.base from them.
		Properties iProps = (Properties) System.getProperties().get("ibt.client.properties");

	
		
		try
		{
			// With isQuick false a TestLaunchService is built, which the cast used when storing
			// the launch data below relies on.
			boolean isQuick = false;
			if (isQuick)
			{
				s = new QuickLaunchService();
			}
			else
			{
				s = new TestLaunchService();
			}
			//check if the regsyid was passed. If not, then
			//determine the ids by passing in the appointmentId
			String tempregsysID=getLaunchRegSysId();
			
			// Only a null id triggers the lookup by appointment id; an empty string is kept as it
			// is.
			if (tempregsysID==null)
			{
				RegistrationSubsystem rs = new RegistrationSubsystem();
				tempregsysID= rs.determineRegistrationSystemId(getLaunchApntmtId());
				setLaunchRegSysId(tempregsysID);
			}
			
		
			// A deleteReview of Y deletes the recovery kept under the registration system id plus
			// _RV, so id R1 clears R1_RV, before the launch continues.
			if (getDeleteReview() != null && getDeleteReview().equals("Y")) {
				ServerUtility.getResult1AccessTestSession().deleteRecovery(getLaunchApntmtId(), getLaunchRegSysId() + "_RV", false);
			}
			
			// These locals carry the defaults to the parameters only; the bean's own fields keep
			// their original values.
			String showOption = valueOrDefault(getShowOption(), "ALL");
			String showOmitNotSeen = valueOrDefault(getShowOmitNotSeen(), "false");
			String suppressSetLeader = valueOrDefault(getSuppressSetLeader(), "false");
			String suppressWriting = valueOrDefault(getSuppressWriting(), "false");
			String suppressSpeaking = valueOrDefault(getSuppressSpeaking(), "false");
			String suppressGIS = valueOrDefault(getSuppressGIS(), "false");
			String suppressDir = valueOrDefault(getSuppressDir(), "false");
			String suppressMsg = valueOrDefault(getSuppressMsg(), "false");
			String suppressAIDI = valueOrDefault(getSuppressAIDI(), "false");
			
			// Unlike the review options, these four are defaulted only when null, and the defaults
			// are written back to the fields; an empty string passes through unchanged.
			if (getPrintURL() == null) {
				setPrintURL("NONE");
			}			
			
			if (getLocalMode() == null) {
				setLocalMode("false");
			}
			
			if (getReviewLaunch() == null) {
				setReviewLaunch("false");
			}
			
			if (getExcludeForms() == null) {
				setExcludeForms("NA");				
			}
	
			
			if (getReviewLaunch()!= null && getReviewLaunch().equalsIgnoreCase("true")){

				if (showOption == null) {				
					showOption = "ALL";
				}
				
				if (showOmitNotSeen == null) {
					showOmitNotSeen = "false";
				}
				
				if (suppressSetLeader == null) {
					suppressSetLeader = "false";
				}
				
				if (suppressWriting == null) {
					suppressWriting = "false";
				}
				
				if (suppressSpeaking == null) {
					suppressSpeaking = "false";
				}
				
				if (suppressGIS == null) {
					suppressGIS = "false";
				}
				
				if (suppressDir == null) {
					suppressDir = "false";
				}
				
				if (suppressMsg == null) {
					suppressMsg = "false";
				}
				
				if (suppressAIDI == null) {
					suppressAIDI = "false";
				}
					
			}

			
			// Each POST parameter first takes the bean field of the same name, and then the names
			// checked below are overwritten from the resolved id, the defaulted fields and the
			// local review options.
			Vector p = s.getParameters();
			POSTParameter param;
			for (int i=0; i < p.size(); i++)
			{
					param = (POSTParameter) p.elementAt(i);
			
					param.setParamValue(this.getFieldValue(param.getParamName()));
					
		 	
							String paramName = param.getParamName();

							
							if (paramName.equals("regSysID")){
								param.setParamValue(getLaunchRegSysId());
								}
							if (paramName.equals("printURL")){
								param.setParamValue(getPrintURL());
								}
							if (paramName.equals("localMode")){
								param.setParamValue(getLocalMode());
								}
							if (paramName.equals("reviewLaunch")){
								param.setParamValue(getReviewLaunch());
								}
							if (paramName.equals("excludeForms")){
								param.setParamValue(getExcludeForms());

								}							
							if (paramName.equals("showOption")){
								param.setParamValue(showOption);
								}
							if (paramName.equals("showOmitNotSeen")){
								param.setParamValue(showOmitNotSeen);
								}
							if (paramName.equals("suppressSetLeader")){
								param.setParamValue(suppressSetLeader);
								}							
							if (paramName.equals("suppressWriting")){
								param.setParamValue(suppressWriting);
								}
							if (paramName.equals("suppressSpeaking")){
								param.setParamValue(suppressSpeaking);
								}
							if (paramName.equals("suppressGIS")){
								param.setParamValue(suppressGIS);
								}
							if (paramName.equals("suppressDir")){
								param.setParamValue(suppressDir);
								}
							if (paramName.equals("suppressMsg")){
								param.setParamValue(suppressMsg);
								}
							if (paramName.equals("suppressAIDI")){
								param.setParamValue(suppressAIDI);
								}

							
							// In local mode, statusURL, alertURL and printURL get /SendMessageList
							// appended unless the value is NONE or already contains
							// SendMessageList or postsink.jsp, so a status URL ending in /status
							// becomes .../status/SendMessageList and a second pass leaves it
							// alone.
							if ("true".equals(getLocalMode()) &&
								(param.getParamName().equals("statusURL") ||
								 param.getParamName().equals("alertURL") ||
								 param.getParamName().equals("printURL")) &&
								!"NONE".equals(param.getParamValue()) &&
								param.getParamValue().indexOf("SendMessageList") == -1 &&
								param.getParamValue().indexOf("postsink.jsp") == -1){
								param.setParamValue(param.getParamValue() + "/SendMessageList");
							}
				
			}
			
			if (isQuick)
			{
				QuickLaunchService quickLaunchService = (QuickLaunchService)s;
				quickLaunchService.makeQuickLaunchModifications(quickLaunchService.getPackageId(quickLaunchService.getParamValueByName("qlaunch")));
				
				String apptmtId =quickLaunchService.getApntmtID();
				
				setLaunchApntmtId(apptmtId);
				String val = "QUICK";
				setLaunchRegSysId(val);
				quickLaunchService.getParamObjectByName("regSysID").setParamValue(getLaunchRegSysId());
								
			}

			
			// Verification and the last-minute changes run after all values are set, and the
			// service is stored under its token only after both succeed, because a throw skips the
			// storing.
			s.verifyParameters();
			s.makeLastMinuteChanges();
			TestLaunchService.setTestLaunchData(s.getToken(), (TestLaunchService) s);
			
			// Cache proxy URLs registered for the service's site and lab; when there are several,
			// one is picked at random for each launch.
			String[] cacheProxyUrls = CacheProxyRegistry.getCacheProxyUrls(s.getSitecode(), s.getLabcode());
			String cacheProxyUrl = null;
			if (cacheProxyUrls != null && cacheProxyUrls.length > 0) {
				cacheProxyUrl = cacheProxyUrls[new Random().nextInt(cacheProxyUrls.length)];

				String cacheProxyServer = cacheProxyUrl.substring(cacheProxyUrl.indexOf("//") + 2, cacheProxyUrl.lastIndexOf(":"));
				int port = Integer.parseInt(cacheProxyUrl.substring(cacheProxyUrl.lastIndexOf(":") + 1)) + 1;

				if (getReviewLaunch() == null || getReviewLaunch().equalsIgnoreCase("false")){

						 String nextPortUrl = "http://"+cacheProxyServer+":"+port;
					}

			}

			String siteCode = s.getSitecode();
			
			
			// When isIASMode5Launch is exactly true, only a cache proxy URL already recorded for
			// the appointment and id leads to launch mode 5; without one nothing is recorded and
			// no error is raised.
			if ("true".equals(getIASMode5Launch())) {	
				String cachePorxyURL = ServerUtility.getResult1AccessUtilities().getCacheProxyURL(getLaunchApntmtId(), getLaunchRegSysId());					
					if (cachePorxyURL != null) {
						cacheProxyUrl = cachePorxyURL;
						ServerUtility.getResult1AccessTestSession().setLaunchMode(getLaunchApntmtId(), getLaunchRegSysId(), 5, ServerUtility.getSystemVersionId(), null, 0L);
						
						logger.info("Test Launch: disconnected recovery launch with cache proxy = {}", cacheProxyUrl);
						
					}
									
			} else {
				
				
				/* disconnect mode can be forced with request parameter => no mode1sites.txt check */
				if (getDisconnectMode() != null && (getDisconnectMode().equals("N") || getDisconnectMode().equals("Y"))) {
					logger.info("Test Launch: disconnectMode forced via parameter to {}", getDisconnectMode());
				}
				else {				
					// Without a forced N or Y, sites listed in mode1sites.txt, or every site when
					// the file contains all, launch with disconnectMode N, and all others with Y.
					if (inMode1SiteMap(siteCode)) {
						logger.info("Test Launch: site {} is mode 1, disconnectMode set to N", siteCode);
						setDisconnectMode("N");
					} else {
						logger.info("Test Launch: Setting disconnectMode set to Y for site {}", siteCode);
						setDisconnectMode("Y");
					}
				}
				
				//register connected launch
				if (getDisconnectMode().equals("N")) {
					// Connected launch: mode 1 is recorded only when reviewLaunch is null or false
					// (in any case); any other reviewLaunch value records nothing.
					String codeBase = iProps.getProperty("code.base");
					if (getReviewLaunch() == null || getReviewLaunch().equalsIgnoreCase("false")){
						ServerUtility.getResult1AccessTestSession().setLaunchMode(getLaunchApntmtId(), getLaunchRegSysId(), 1, ServerUtility.getSystemVersionId(), null, 0L);						
					}

					logger.info("Test Launch: connected launch with ETS server = {}", codeBase);
				}
				else {					
					// Disconnected launch prefers a cache proxy URL already recorded for this
					// appointment, recorded as mode 2 with no proxy id. Failing that, it needs the
					// URL picked from the registry above, whose proxy id is recorded with mode 2.
					// With neither, it throws, which ends in an ERROR: response.
					String cachePorxyURL = ServerUtility.getResult1AccessUtilities().getCacheProxyURL(getLaunchApntmtId(), getLaunchRegSysId());					
					if (cachePorxyURL != null) {
						cacheProxyUrl = cachePorxyURL;
						ServerUtility.getResult1AccessTestSession().setLaunchMode(getLaunchApntmtId(), getLaunchRegSysId(), 2, ServerUtility.getSystemVersionId(), null, 0L);						
						logger.info("Test Launch: disconnected recovery launch with cache proxy = {}", cacheProxyUrl);																								
					}
					else if (cacheProxyUrl == null) {
						logger.error("CP is not ready for disconnected launch mode 2 [{},{}]", getLaunchApntmtId(), getLaunchRegSysId());
						throw new Exception("CP is not ready for disconnected launch mode 2");
					}
					else {						
						String cpID = CacheProxyRegistry.getCacheProxyId(s.getSitecode(), s.getLabcode(), cacheProxyUrl);
						ServerUtility.getResult1AccessTestSession().setLaunchMode(getLaunchApntmtId(), getLaunchRegSysId(), 2, ServerUtility.getSystemVersionId(), cpID, 0L);						
						logger.info("Test Launch: disconnected launch with cache proxy = {}", cacheProxyUrl);						
					}
				}
			}

		}
		catch (Throwable te)
		{
			// The message may be null, which gives the response ERROR:null.
			String errMessage = te.getMessage();
			setResponseString("ERROR:" + errMessage);
			logger.error( "Test Launch: Error\n", te);
			
			System.out.println(errMessage);

			return;
		}

		// Client jar lists come from system properties as comma-separated strings, which
		// StringHelper splits on commas.
		String mainJars = System.getProperty("ibt.client.jar.main");

		String commonJars = System.getProperty("ibt.client.jar.common");
		String[] jars = StringHelper.getArray(commonJars, ",");

		String nativeJars = System.getProperty("ibt.client.jar.native");
		jars = StringHelper.getArray(nativeJars, ",");

		String autorunJars = System.getProperty("ibt.client.jar.autorun");
		jars = StringHelper.getArray(autorunJars, ",");

		setResponseString("READY TO LAUNCH TEST");
		return;
	}

	/**
	 * Tells whether siteCode is listed as a mode 1 site in mode1sites.txt, in the directory named
	 * by ibt.external.config.dir. The file is read on the first call and again whenever its
	 * modification time is newer than at the last load; if the file is deleted, the cached set
	 * stays in use.
	 */
	protected static boolean inMode1SiteMap(String siteCode) {
		File setupFile = new File(ServerProperties.getServerPropertyImpl("ibt.external.config.dir"), "mode1sites.txt");
		if (mode1Sites == null || (setupFile.exists() && setupFile.lastModified() > mode1SitesModified)) {
			mode1Sites = new HashSet<String>();
			// A missing file on the first call leaves an empty set, so only allSitesInMode1 can
			// make a site match.
			if (setupFile.exists()) {
				mode1SitesModified = setupFile.lastModified();
				try {
					FileInputStream fIn = new FileInputStream(setupFile);
					String line = StringHelper.readLine(fIn);
					allSitesInMode1 = false;
					int siteCount = 0;
					// Reading stops after a line that reads all; siteCount counts every line read,
					// including that one and any blank lines.
					while (line != null && !allSitesInMode1) {
						if ("all".equalsIgnoreCase(line.trim())) allSitesInMode1 = true;
						siteCount++;
						// Entries are trimmed and upper-cased, so a line holding " abc " matches
						// the site code abc.
						mode1Sites.add(line.trim().toUpperCase());
						line = StringHelper.readLine(fIn);
					}
					logger.info("{} sites in mode1sites.txt files", siteCount);
				}
				catch (IOException ex) {
					logger.warn("Failed to read mode 1 list file", ex);
				}
			}
		}
		// siteCode must not be null; it is trimmed and upper-cased the same way before the lookup.
		boolean inMap = allSitesInMode1 || mode1Sites.contains(siteCode.trim().toUpperCase());
		logger.info("testLaunch.jsp(): {} is {} a mode 1 site", siteCode.trim().toUpperCase(), inMap ? "" : " NOT");
		return inMap;
	}

	
	/**
	 * Treats null and empty alike: valueOrDefault("", "ALL") gives ALL, while valueOrDefault("X",
	 * "ALL") keeps X.
	 */
	private static String valueOrDefault(String value, String defaultValue) {
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	/**
	 * Builds a bean from the properties resource and prints its listed fields, which shows whether
	 * the names in basic-launch-bean.properties match declared fields.
	 */
	public static void main(String[] args)
	{
		try
		{
			BasicLaunchBean rb = new BasicLaunchBean();
			String version = rb.getFieldValues();
			System.out.println("fieldvalues:"+version);

		}
		catch (Exception e)
		{
			logger.error("Exception :\n",e);
		}
	}



}
