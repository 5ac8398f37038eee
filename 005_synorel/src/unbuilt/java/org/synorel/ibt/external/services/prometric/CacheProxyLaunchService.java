package org.synorel.ibt.external.services.prometric;

import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the validated POST parameters of one cache proxy launch. Instances are also kept in a
 * static map keyed by token, so they can be looked up in a later request.
 */
public final class CacheProxyLaunchService extends POSTAnalyzer {
	private static final Logger logger = LoggerFactory.getLogger(CacheProxyLaunchService.class);

	public static final String STARTUP_CACHE_LRC_STR = "cache_lrc";
	public static final String STARTUP_CACHE_ONLY_STR = "cache_only";
	public static final String STARTUP_LRC_ONLY_STR = "lrc_only";

	//System pattern characters represent:
	// - a word character: [a-zA-Z_0-9]    (a-zA-Z) means a character with value between a and z upper or lowercase and _ and 0-9
	// - a non word character: [^\w] (^\w) means anything that is not a word character
	// - a whitespace character: \s
	// - a non whitespace character: \S
	// - a digit character: \d
	// - a non digit character: \D
	// - or (patter1|pattern2|pattern3)

	//  \w{1,16} means \w - any word character appears 1 to 16 times

	public static final String PARAM_CP_ID = "cpID";
	public static final String PARAM_SITE_CODE = "sitecode";
	public static final String PARAM_LAB_CODE = "labcode";
	public static final String PARAM_LOG_DIR = "logdir";
	public static final String PARAM_LOG_LEVEL = "loglevel";
	public static final String PARAM_RESULTS_DIR = "resultsdir";
	public static final String PARAM_AO_PASS = "aopass";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_STATUS_URL = "statusURL";
	public static final String PARAM_ALERT_URL = "alertURL";
	public static final String PARAM_LOCAL_ADDRESS = "localaddress";
	public static final String PARAM_CP_MODE = "cpmode";
	public static final String PARAM_LOCALMODE = "localMode";

	private long createdTime;

	/**
	 * The patterns are anchored with ^ and $, so each one describes the whole value. For example,
	 * sitecode allows word characters and hyphens up to 10 long, so "AB-12" fits. cpmode must
	 * equal one of the three STARTUP_ strings.
	 */
	public CacheProxyLaunchService() {
		getParameters().add(new POSTParameter(PARAM_CP_ID, "^\\w{1,16}$"));
		getParameters().add(new POSTParameter(PARAM_SITE_CODE, "^(\\w|-){1,10}$"));
		getParameters().add(new POSTParameter(PARAM_LAB_CODE, "^\\w{1,10}$"));
		getParameters().add(new POSTParameter(PARAM_LOG_DIR, "^\\S+$", true));
		getParameters().add(new POSTParameter(PARAM_RESULTS_DIR, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_AO_PASS, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_TOKEN, "^(\\w|:|-)+$"));
		getParameters().add(new POSTParameter(PARAM_STATUS_URL, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_ALERT_URL, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_LOCAL_ADDRESS, "^\\S+$", true));
		getParameters().add(new POSTParameter(PARAM_CP_MODE, "^(lrc_only|cache_only|cache_lrc)$"));
		getParameters().add(new POSTParameter(PARAM_LOCALMODE, "^((true)|(false))$"));

		// Used by the cleanup thread to age out this entry.
		createdTime = System.currentTimeMillis();
	}

	/**
	 * This map is shared by all requests. Hashtable synchronizes each single call, and putting an
	 * existing token replaces the earlier data.
	 */
	private static Hashtable<String, CacheProxyLaunchService> launchDataByToken = new Hashtable<String, CacheProxyLaunchService>();
	private static long lastCleanupTime = System.currentTimeMillis();

	public static CacheProxyLaunchService getCacheProxyLaunchData(String token) {
		return launchDataByToken.get(token);
	}

	public static void setCacheProxyLaunchData(String token, CacheProxyLaunchService data) {
		logger.debug("CacheProxyLaunchService.setCacheProxyLaunchData::launch token data added:token= {}", token);
		launchDataByToken.put(token, data);
		// Cleanup runs only from this method, at most once per 10 hours (36,000,000 ms). Because
		// lastCleanupTime starts at class load, the first pass happens no sooner than 10 hours
		// after load. It runs on a new thread so the caller does not wait.
		if (System.currentTimeMillis() - lastCleanupTime > 10 * 3600000L) // cleanup once every 10 hours
		{
			lastCleanupTime = System.currentTimeMillis();

			Thread cleanupThread = new Thread() {
				public void run() {
					Enumeration<String> keys = launchDataByToken.keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						CacheProxyLaunchService item = (CacheProxyLaunchService) launchDataByToken.get(key);
						// Entries older than 30 days are removed. The long literal keeps the math
						// in long: 30 * 24 * 3,600,000 = 2,592,000,000, which is larger than the
						// int maximum of 2,147,483,647.
						if (System.currentTimeMillis() - item.createdTime > 30 * 24 * 3600000L) // 30 days
						{
							launchDataByToken.remove(key);
						}
					}
				}
			};
			cleanupThread.setName("CacheProxyLaunchDataCleanupThread");
			cleanupThread.start();
		}
	}

	/**
	 * Returns the value stored for the named parameter, if it exists. Returns null if it
	 * doesn't.
	 */
	public String getParameter(String name) {
		// Parameters are searched in the order they were registered, and the first one with the
		// given name wins. A name that was never registered returns null.
		POSTParameter p;
		for (POSTParameter postParameter : getParameters()) {
			p = postParameter;
			if (p.getParamName().equals(name)) {
				return p.getParamValue();
			}
		}
		return null;
	}

	/**
	 * Gets the parameter representing the cache proxy id.
	 * 
	 * @return Cache proxy ID.
	 */
	public String getCacheProxyId() {
		return getParameter(PARAM_CP_ID);
	}

	/**
	 * Gets the parameter representing the VUT site code.
	 * 
	 * @return Site Code
	 */
	public String getSiteCode() {
		return getParameter(PARAM_SITE_CODE);
	}

	/**
	 * Gets the parameter representing the VUT lab code.
	 * 
	 * @return Lab Code
	 */
	public String getLabCode() {
		return getParameter(PARAM_LAB_CODE);
	}

	/**
	 * Gets the parameter representing the VUT log directory.
	 * 
	 * @return Log Directory
	 */
	public String getLogDir() {
		return getParameter(PARAM_LOG_DIR);
	}

	/**
	 * Gets the parameter representing the VUT results directory.
	 * 
	 * @return Result Directory
	 */
	public String getResultsDir() {
		return getParameter(PARAM_RESULTS_DIR);
	}

	/**
	 * Gets the parameter representing the VUT access override password.
	 * 
	 * @return Access Override Password
	 */
	public String getAOPass() {
		return getParameter(PARAM_AO_PASS);
	}

	/**
	 * Gets the parameter representing the token used to validate the communications bw the IBT
	 * server and VUT.
	 * 
	 * @return Alfanumeric token
	 */
	public String getToken() {
		return getParameter(PARAM_TOKEN);
	}

	/**
	 * Gets the parameter representing the status URL.
	 * 
	 * @return Status URL
	 */
	public String getStatusUrl() {
		return getParameter(PARAM_STATUS_URL);
	}

	/**
	 * Gets the parameter representing the alert URL.
	 * 
	 * @return Alert URL
	 */
	public String getAlertUrl() {
		return getParameter(PARAM_ALERT_URL);
	}

	public String getCacheProxyMode() {
		return getParameter(PARAM_CP_MODE);
	}

	public String getLocalMode() {
		return getParameter(PARAM_LOCALMODE);
	}
}
