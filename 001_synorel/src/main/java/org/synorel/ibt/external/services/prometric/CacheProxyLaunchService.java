package org.synorel.ibt.external.services.prometric;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt2.cloud.services.cache.CacheProxyLaunchDataService;
import org.synorel.ibt2.cloud.services.dynamodb.model.CacheProxyLaunchDataDynamoDbModel;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.common.util.SerializationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * CacheProxy launch service holding the validated parameters of a CacheProxy
 * launch.
 * 
 * 
 */
public final class CacheProxyLaunchService extends POSTAnalyzer
		implements Serializable {

	private static final Logger LOG = LoggerFactory
			.getLogger(CacheProxyLaunchService.class);
	/**
	 * Valid cacheproxy startup modes
	 */

	public static final String STARTUP_CACHE_LRC_STR = "cache_lrc";
	public static final String STARTUP_CACHE_ONLY_STR = "cache_only";
	public static final String STARTUP_LRC_ONLY_STR = "lrc_only";

	/**
	 * Parameter names as they arrive in the POST. getParameter compares them case-sensitively, so
	 * spelling here must match the sender exactly.
	 */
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

	private long timestamp;

	/**
	 * Set the timestsamp when the object is created, and set up the parameter
	 * list to include all fields and their associated validation regexes
	 */
	public CacheProxyLaunchService() {
		// set up the list of parameters
		getParameters().add(new POSTParameter(PARAM_CP_ID, "^\\w{1,16}$")); // [\\w]
																			// =
																			// alphanum
																			// +
																			// underscore;
																			// {1,16}
																			// =
																			// 1
																			// to
																			// 16
																			// chars
																			// long
		getParameters().add(new POSTParameter(PARAM_SITE_CODE, "^(\\w|-){1,10}$")); // includes
																					// dash
		getParameters().add(new POSTParameter(PARAM_LAB_CODE, "^\\w{1,10}$"));
		// The third argument marks canBeEmpty, so logdir may be sent as "" and then skips the
		// regex. A value that was never set (null) still fails verify.
		getParameters().add(
				new POSTParameter(PARAM_LOG_DIR, "^\\S+$", true));
		getParameters().add(
				new POSTParameter(PARAM_RESULTS_DIR, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_AO_PASS, "^\\S+$"));
		// Word characters, colon and dash are allowed, which covers the cpID:site:lab:millis shape
		// built by CacheProxyTokenService, including dashes in site codes.
		getParameters().add(
				new POSTParameter(PARAM_TOKEN, "^(\\w|:|-)+$"));
		getParameters().add(new POSTParameter(PARAM_STATUS_URL, "^\\S+$"));
		getParameters().add(new POSTParameter(PARAM_ALERT_URL, "^\\S+$"));
		// localaddress may also be empty, as with logdir.
		getParameters().add(
				new POSTParameter(PARAM_LOCAL_ADDRESS, "^\\S+$",
						true));
		// cpmode accepts only the three STARTUP_*_STR values; keep this regex and those constants
		// in step.
		getParameters().add(
				new POSTParameter(PARAM_CP_MODE, "^(lrc_only|cache_only|cache_lrc)$"));
		// Only the lower-case literals "true" and "false" pass.
		getParameters().add(
				new POSTParameter(PARAM_LOCALMODE, 
						"^((true)|(false))$"));

		// Creation time, used by the cleanup thread to age out local entries. It is a plain field,
		// so it is also stored with the serialized form.
		timestamp = System.currentTimeMillis();
	}

	// local store of cacheproxy launch data; keys are the session token
	// associated with each cacheproxy launch data, and values are
	// CacheProxyLaunchService instances.
	private static Hashtable<String, CacheProxyLaunchService> cacheProxyLaunchDataTable = new Hashtable<String, CacheProxyLaunchService>();

	// time of the last cleanup of the table
	private static long lastCleanupTimestamp = System.currentTimeMillis();

	// 10 hours
	private static final long MINIMUM_CLEANUP_INTERVAL = 10 * 60 * 60 * 1000;

	// 30 days
	private static final long DEFAULT_CACHEPROXY_LIFETIME = 30L * 24 * 60 * 60 * 1000;

	/**
	 * Retrieves the launch data for a token. In cloud mode the data is read
	 * from the CacheProxyLaunchDataService, otherwise from the local table.
	 * 
	 * @param token
	 *            the token
	 * @return the cache proxy launch data
	 */
	public static CacheProxyLaunchService getCacheProxyLaunchData(String token) {
		// It is possible that the candidate start workflow is executed from
		// Cloud
		if (ServerProperties.isServerCloudMode()) {
			// In cloud mode the record is read from CacheProxyLaunchDataService and deserialized.
			// Stored bytes must still deserialize into this class, so field changes affect
			// existing records.
			CacheProxyLaunchDataService cacheProxyLaunchDataService = SpringServiceLookup
					.getBean(CacheProxyLaunchDataService.class);
			CacheProxyLaunchDataDynamoDbModel cacheProxyLaunchDataDynamoDbModel = cacheProxyLaunchDataService
					.get(token);
			return (CacheProxyLaunchService) SerializationUtil.deSerialize(cacheProxyLaunchDataDynamoDbModel.getData());
		} else {
			// Local mode returns null for a token that was never saved or has already been cleaned
			// up.
			return cacheProxyLaunchDataTable.get(token);
		}

	}

	/**
	 * Sets the cache proxy launch data.
	 * @param token value of token
	 * @param data of type CacheProxyLaunchService
	 */
	public static void setCacheProxyLaunchData(String token,
			CacheProxyLaunchService data) {
		LOG.debug(
				"CacheProxyLaunchService.setCacheProxyLaunchData::launch token data added:token= {}",
				token);
		// It is possible that the candidate start workflow is executed from
		// Cloud
		if (ServerProperties.isServerCloudMode()) {
			CacheProxyLaunchDataService cacheProxyLaunchDataService = SpringServiceLookup
					.getBean(CacheProxyLaunchDataService.class);
			cacheProxyLaunchDataService.save(token,
					SerializationUtil.serialize(data));
		} else {
			cacheProxyLaunchDataTable.put(token, data);
		}
		// cleanup table if we haven't done so recently
		if (System.currentTimeMillis() - lastCleanupTimestamp > MINIMUM_CLEANUP_INTERVAL) {
			// Cleanup is started only from here, by a save arriving more than 10 hours (36,000,000
			// ms) after the last cleanup. Stamping the time first keeps later saves in that window
			// from starting another thread.
			lastCleanupTimestamp = System.currentTimeMillis();
			// The scan covers only the local table. In cloud mode nothing is put into it, so the
			// scan finds nothing. Hashtable.keys() is not fail-fast, so removing entries during
			// the walk does not throw.
			Thread cacheProxyLaunchDataCleanupThread = new Thread() {
				@Override
				public void run() {
					for (Enumeration<String> e = cacheProxyLaunchDataTable
							.keys(); e.hasMoreElements();) {
						String key = e.nextElement();
						CacheProxyLaunchService value = cacheProxyLaunchDataTable
								.get(key);
						// if there's something in there that is older than 30
						// days, kill it
						if (System.currentTimeMillis() - value.timestamp > DEFAULT_CACHEPROXY_LIFETIME) {
							// The limit is 30 days, i.e. 2,592,000,000 ms. That exceeds int range,
							// so the constant needs its long literal to avoid overflow.
							cacheProxyLaunchDataTable.remove(key);
						}
					}
				}
			};
			cacheProxyLaunchDataCleanupThread
					.setName("CacheProxyLaunchDataCleanupThread");
			cacheProxyLaunchDataCleanupThread.start();
		}
	}

	/**
	 * Get the desired parameter from the set of parameters
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return the parameter
	 */
	public String getParameter(String name) {
		// Returns the first match's value. It returns null if the name is not registered or the
		// value was never set, unlike getParamValueByName, which returns "" when the name is
		// absent.
		Vector<POSTParameter> params = getParameters();
		for (POSTParameter param : params) {
			if (param.getParamName().equals(name)) {
				return param.getParamValue();
			}
		}

		return null;
	}

	/**
	 * Convenience method to retrieve the cacheProxy ID
	 * 
	 * @return the cacheProxy ID
	 */
	public String getCacheProxyId() {
		// These getters return raw values; they are checked against the regexes only once
		// verifyParameters has run.
		return getParameter(PARAM_CP_ID);
	}

	/**
	 * Convenience method to retrieve the site code
	 * 
	 * @return the site code
	 */
	public String getSiteCode() {
		return getParameter(PARAM_SITE_CODE);
	}

	/**
	 * Convenience method to retrieve the lab code
	 * 
	 * @return the lab code
	 */
	public String getLabCode() {
		return getParameter(PARAM_LAB_CODE);
	}

	/**
	 * Gets the log dir.
	 * 
	 * @return the log dir
	 */
	public String getLogDir() {
		return getParameter(PARAM_LOG_DIR);
	}

	/**
	 * Gets the results dir.
	 * 
	 * @return the results dir
	 */
	public String getResultsDir() {
		return this.getParameter(PARAM_RESULTS_DIR);
	}

	/**
	 * Gets the aO pass.
	 * 
	 * @return the aO pass
	 */
	public String getAOPass() {
		return this.getParameter(PARAM_AO_PASS);
	}

	/**
	 * Gets the token.
	 * 
	 * @return the token
	 */
	public String getToken() {
		return this.getParameter(PARAM_TOKEN);
	}

	/**
	 * Gets the status url.
	 * 
	 * @return the status url
	 */
	public String getStatusUrl() {
		return this.getParameter(PARAM_STATUS_URL);
	}

	/**
	 * Gets the alert url.
	 * 
	 * @return the alert url
	 */
	public String getAlertUrl() {
		return this.getParameter(PARAM_ALERT_URL);
	}

	/**
	 * Gets the cache proxy mode
	 * 
	 * @return value of cache proxy mode
	 */
	public String getCacheProxyMode() {
		return this.getParameter(PARAM_CP_MODE);
	}
	
	/**
	 * Gets the local mode
	 * 
	 * @return value of local mode
	 */
	
	public String getLocalMode() {
		return this.getParameter(PARAM_LOCALMODE);
	}
	
	
}
