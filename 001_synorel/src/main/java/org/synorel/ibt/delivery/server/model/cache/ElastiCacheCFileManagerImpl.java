/*
 * Stores package contents in ElastiCache, one map per version and package under the key
 * version_pkg, and keeps a shared CACHED_VERSIONS map whose fields are those same keys and whose
 * values are load timestamps. Loading goes through createContentsCache or its transactional
 * variant. Each removes the current version's entry, the non-transactional path may purge older
 * versions down to a configured count, the contents are written, and only then is the metadata
 * field set. The lookup methods treat that metadata field as the sign that a package is cached,
 * and listing methods recover versions and package ids by splitting its field names on the
 * underscore. Static checks read the enable flag and the package regex list from the elastic.cache
 * config group, and the single AWSElastiCacheServiceImpl built in the constructor carries all
 * cache traffic.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.server.common.exception.PackageElasticCacheException;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt2.cloud.common.exception.ETSElasticCacheException;
import org.synorel.ibt2.cloud.common.service.CacheTxResult;
import org.synorel.ibt2.cloud.common.service.impl.AWSElastiCacheServiceImpl;
import org.synorel.ibt2.cloud.common.service.impl.ElasticCacheTxHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("elastiCacheCFileManagerImpl")
public class ElastiCacheCFileManagerImpl {
	private static final Logger logger = LoggerFactory.getLogger(ElastiCacheCFileManagerImpl.class);
	/**
	 * Name of the one metadata map shared by every package and version; its fields are version_pkg
	 * keys and its values are load timestamps.
	 */
	private static final String CACHED_VERSIONS_PKG = "CACHED_VERSIONS";
	/**
	 * Used only when the number.versions.keep parameter is absent; it must parse as an int or the
	 * purge step throws NumberFormatException.
	 */
	private final String DEFAULT_ELASTICACHE_NUMBER_OF_VERSIONS = "3";
	/**
	 * Server property names holding the primary (write) and read-only cluster addresses passed to
	 * the cache service.
	 */
	private static final String REDIS_WR_SERVER = "ibt.elasticache.redis.cluster-wr.server";
	private static final String REDIS_RD_SERVER = "ibt.elasticache.redis.cluster-ro.server";
	/**
	 * Built once in the constructor and used for every read, write, delete and transaction in this
	 * class.
	 */
	private AWSElastiCacheServiceImpl awsElastiCacheService;

	public ElastiCacheCFileManagerImpl() {
		logger.info("Constructor ElastiCacheCFileManagerImpl from prop");
		// The server properties are read while the bean is being built, so both cluster addresses
		// must already be resolvable at that moment.
		String roUrl = getElasticCacheClusterRoServer();
		String primaryUrl = getElasticCacheClusterWrServer();
		awsElastiCacheService = new AWSElastiCacheServiceImpl(primaryUrl, roUrl);
	}

	/**
	 * Both switches must be on: the global elastic.cache/enabled flag is checked first, and only
	 * then is the package id matched against the regex list.
	 */
	public static boolean isElasticCacheEnabled(String pkgId) {
		boolean isElastiCacheEnabled = isElasticCacheEnabled();
		logger.info("isElasticCache enabled from DBConfig: {} , pkgId : {} ", isElastiCacheEnabled, pkgId);
		if (!isElastiCacheEnabled) {
			return false;
		}
		// at this stage(dbConfig) is true.. now check for packageId elastic.cache for package
		return isPackageElasticCacheEnabled(pkgId);
	}

	public static boolean isElasticCacheEnabled() {
		String isElastiCachedEnabled = ConfigParamCache.getInstance().getParamValue("elastic.cache", "enabled");
		logger.info("isElasticCache enabled from DBConfig: {}", isElastiCachedEnabled);
		// A blank or missing value counts as disabled; otherwise surrounding spaces are trimmed
		// and "TRUE" or "true" both enable.
		return StringUtils.isBlank(isElastiCachedEnabled) ? false : ("true".equalsIgnoreCase(isElastiCachedEnabled.trim()));
	}

	/**
	 * Returns true as soon as one comma-separated regex matches the whole package id, and false if
	 * the parameter is blank or nothing matches.
	 */
	public static boolean isPackageElasticCacheEnabled(String pkgId) {
		boolean pkgEnabled = false;
		String packageValues = ConfigParamCache.getInstance().getParamValue("elastic.cache", "package");
		logger.info("packageIDs for Elastic Cache : {} for pkgId : {}", packageValues, pkgId);
		if (StringUtils.isBlank(packageValues)) {
			return pkgEnabled;
		}
		// The -1 limit keeps empty entries, and entries are not trimmed, so in "PKG.*, ABC" the
		// second pattern includes a leading space and matches only ids that start with one.
		List<String> packageList = Arrays.asList(packageValues.split(",", -1));
		for (String pkgRegEx : packageList) {
			// Pattern.matches needs the entire id to match, so "PKG.*" accepts "PKG12" but "PKG"
			// alone does not.
			pkgEnabled = Pattern.matches(pkgRegEx, pkgId);
			if (pkgEnabled) {
				logger.info("---- found package for regEx: {} for pkgId : {}", pkgRegEx, pkgId);
				break;
			}
		}
		return pkgEnabled;
	}

	public static String getElasticCacheClusterWrServer() {
		return ServerProperties.getInstanceProperty(REDIS_WR_SERVER);
	}
	
	public static String getElasticCacheClusterRoServer() {
		return ServerProperties.getInstanceProperty(REDIS_RD_SERVER);
	}

	/**
	 * Uses the running system version as the version part of the key, turned into a string by
	 * concatenating it to "".
	 */
	public Object getComponent(String pkgId, String compId) throws PackageElasticCacheException {
		return getComponent(pkgId, compId, "" + ServerProperties.getSystemVersion());
	}

	public Object getComponent(String pkgId, String compId, String appVersion) throws PackageElasticCacheException {
		String cachekey = getPackageVersionKey(appVersion, pkgId);
		logger.info("get component from elastic cache for appVersion =  {}  for package_id = {} , component_id = {}",
				new Object[] { appVersion, pkgId, compId });
		try {
			// Reads field compId of the map stored under version_pkg; a cache error is rethrown as
			// PackageElasticCacheException with the ids in the message.
			return awsElastiCacheService.getItemFromMap(cachekey, compId);
		} catch (ETSElasticCacheException e) {
			logger.error("Error getting component component_id = {} for package_id = {} from elastic cache for appVersion = {}",
					new Object[] { compId, pkgId, appVersion, e });
			throw new PackageElasticCacheException("error getting component_id = " + compId + " for package_id = " + pkgId, e);
		}
	}

	/**
	 * Defaults to the system version and, through the next overload, to purging older versions.
	 */
	public void createContentsCache(String pkgId, Map<String, Object> contentMap) throws PackageElasticCacheException {
		createContentsCache(pkgId, contentMap, "" + ServerProperties.getSystemVersion());
	}

	public void createContentsCache(String pkgId, Map<String, Object> contentMap, String appVersion)
			throws PackageElasticCacheException {
		createContentsCache(pkgId, contentMap, appVersion, true);
	}

	public void createContentsCache(String pkgId, Map<String, Object> contentMap, String appVersion, boolean isPurgePreviousVersion)
			throws PackageElasticCacheException {
		String cachekey = getPackageVersionKey(appVersion, pkgId);
		logger.info("createContent for cachekey = {} , isPurgePreviousVersion = {}", cachekey, isPurgePreviousVersion);
		try {
			logger.info("Deleting Current Version appVersion = {} ", appVersion);
			// Removing the current version first also drops its metadata field, so if the put
			// below fails the version reads as not cached, and the purge step below does not see
			// it among the existing versions.
			deletePkgCache(appVersion, pkgId);
			// Only the older versions are thinned here; newer versions that are already cached are
			// left alone by the purge.
			if (isPurgePreviousVersion) {
				deletePreviousVersionsPkgCache(pkgId, appVersion);
			}
			awsElastiCacheService.put(cachekey, contentMap);
			// Written after the contents so that isPackageECached turns true only once the put has
			// succeeded.
			setMetaVersionPkgData(pkgId, appVersion);
		} catch (Exception e) {
			logger.error("Error creating content cache in elastic cache for package_id = {} ", pkgId, e);
			throw new PackageElasticCacheException("contents could not be stored", e);
		}
	}

	/**
	 * Trace with a keep count of 3, cached versions {1,2,4,5} and current 3: four exceed 2, so 5
	 * and 4 are kept, 1 and 2 are older than 3 and deleted, leaving 3, 4 and 5 after the new load.
	 */
	private void deletePreviousVersionsPkgCache(String pkgId, String currentVersion) throws ETSElasticCacheException {
		String strNumOfVerToKeep = ConfigParamCache.getInstance().getParamValue("elastic.cache", "number.versions.keep",
				DEFAULT_ELASTICACHE_NUMBER_OF_VERSIONS);
		// A keep count of 1 or less keeps no earlier versions, so every cached version older than
		// the current one is deleted.
		int numberOfVerToKeep = Integer.valueOf(strNumOfVerToKeep);
		logger.info("numberOfVerToKeep={} for pkgId={} , currentVersion={}", new Object[] { numberOfVerToKeep, pkgId, currentVersion });
		// first get versions in cache excluding new version
		SortedSet<String> versionInCacheSet = getSortedVersionsForPackage(pkgId);
		logger.info("versionInCacheSet={} has size={} for pkgId={}", new Object[] { versionInCacheSet, versionInCacheSet.size(),
				pkgId });
		// move to array for indexing
		int size = versionInCacheSet.size();
		String[] versionInCacheArr = new String[size];
		versionInCacheArr = versionInCacheSet.toArray(versionInCacheArr);
		logger.info("versionInCacheArr length={} for pkgId={}", versionInCacheArr.length, pkgId);

		// build List of recent versions to keep
		List<String> versionToKeepList = new ArrayList<String>();
		// The new version takes one of the kept slots, which is why only numberOfVerToKeep - 1
		// existing versions are kept.
		if (versionInCacheArr.length > numberOfVerToKeep - 1) {
			for (int i = 1; i < numberOfVerToKeep; i++) {
				// The array is in ascending numeric order, so index size - 1 is the newest cached
				// version and each later step moves one version older.
				String v = versionInCacheArr[size - i];
				versionToKeepList.add(v);
			}
			logger.info("versionToKeepList={} for pkgId={}", versionToKeepList, pkgId);
		} else {
			versionToKeepList.addAll(versionInCacheSet);
			logger.info("Added all existing versions. versionToKeepList={} for pkgId={}", versionToKeepList, pkgId);
		}

		// removeAll on a TreeSet matches by the numeric comparator, so "4" and "4.0" would be
		// treated as the same version.
		boolean isDeleted = versionInCacheSet.removeAll(versionToKeepList);
		logger.debug("Removed isDeleted={} for pkgId={}", isDeleted, pkgId);
		logger.info("AFter remove versionInCacheList={} for pkgId={}", versionInCacheSet, pkgId);

		// remove old versions from Cache for package
		for (String appVersion : versionInCacheSet) {
			// Only candidates that sort before the current version are deleted, so versions newer
			// than the one being written survive. This comparison uses the same numeric ordering
			// used to sort the set.
			if (0 > Double.valueOf(appVersion).compareTo(Double.valueOf(currentVersion))) {
				// less than 0 means this version is older than the current version
				deletePkgCache(appVersion, pkgId);
			}
		}

	}

	// To purge all version for AWS cache for package no matter what version
	public void purgePackage(String pkgId) {
		logger.info("Purging for pkgId={}", pkgId);
		// first get versions in cache
		SortedSet<String> sortedVersionsSet = getSortedVersionsForPackage(pkgId);
		logger.info("Purging sortedVersionsSet={} has size={} for pkgId={}", new Object[] { sortedVersionsSet,
				sortedVersionsSet.size(), pkgId });

		// A failure on one version is logged and the loop goes on, so a purge removes as many
		// versions as it can and never throws a cache error.
		for (String appVersion : sortedVersionsSet) {
			// remove from Cache for package
			try {
				deletePkgCache(appVersion, pkgId);
			} catch (ETSElasticCacheException e) {
				logger.error("Error/Exception while deleting package={} content for version={}", new Object[] { pkgId, appVersion,
						e });
			}
		}
	}

	/**
	 * A new SimpleDateFormat is made on each call because that class is not thread-safe; the field
	 * value is the load time with millisecond precision.
	 */
	private void setMetaVersionPkgData(String pkgId, String appVersion) throws ETSElasticCacheException {
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		String date = simpleDateFormat.format(new Date());
		awsElastiCacheService.put(CACHED_VERSIONS_PKG, getPackageVersionKey(appVersion, pkgId), date);
		// The count covers every field in the metadata map across all packages and is used only
		// for logging.
		int versionCount = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).size();
		logger.info("Set META data appVersion = {},  package_id = {}, versionCount = {}, date={} ", new Object[] { appVersion, pkgId,
				versionCount, date });
	}

	/**
	 * Returns the whole version_pkg to timestamp map for every package.
	 */
	public Map<String, Object> getMetaVersionInfo() throws ETSElasticCacheException {
		return awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG);
	}

	/**
	 * The same string, for example "5" and "PKG1" giving "5_PKG1", names both the content map and
	 * its metadata field.
	 */
	private String getPackageVersionKey(String appVersion, String pkgId) {
		return appVersion + "_" + pkgId;
	}

	/**
	 * Returns true whenever no cache error is thrown, whether or not anything was stored under
	 * that key.
	 */
	public boolean deletePackageCache(String pkgId) {
		boolean isDeleted = false;
		String appVersion = "" + ServerProperties.getSystemVersion();
		try {
			deletePkgCache(appVersion, pkgId);
			isDeleted = true;
		} catch (ETSElasticCacheException e) {
			logger.warn("Exception while deleting package_id = {} for version = {}", new Object[] { pkgId, appVersion, e });
		}
		return isDeleted;
	}

	public boolean deletePackageCache(String pkgId, String appVersion) {
		boolean isDeleted = false;
		try {
			deletePkgCache(appVersion, pkgId);
			isDeleted = true;
		} catch (ETSElasticCacheException e) {
			logger.warn("Exception while deleting package package_id = {} for version = {}", new Object[] { pkgId, appVersion, e });
		}
		return isDeleted;
	}

	/**
	 * Both the content map and its metadata field are removed, then the whole metadata map is
	 * fetched only to log how many entries remain.
	 */
	private void deletePkgCache(String appVersion, String pkgId) throws ETSElasticCacheException {
		String cachekey = getPackageVersionKey(appVersion, pkgId);
		logger.info("Deleting all keys from Elastic Cache for cachekey = {} for package_id = {} for version = {}", new Object[] {
				cachekey, pkgId, appVersion });
		awsElastiCacheService.deleteKey(cachekey);

		awsElastiCacheService.deleteKeyFieldFromMap(CACHED_VERSIONS_PKG, getPackageVersionKey(appVersion, pkgId));
		int versionCount = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).size();
		logger.info("After deleting stat is appVersion = {},  package_id = {}, versionCount={}", new Object[] { appVersion, pkgId,
				versionCount });

	}

	/**
	 * check if package is in cache for a version
	 * */
	public boolean isPackageECached(String pkgId, String appVersion) {
		boolean isLoaded = false;
		// A null or blank timestamp, including the null returned after a cache error, means not
		// cached.
		String loadedTimeStamp = getPackageECLoadedTimeStamp(pkgId, appVersion);
		if (StringUtils.isNotBlank(loadedTimeStamp)) {
			isLoaded = true;
		}
		logger.info("isPackageECached isPackageLoaded = {} for package_id = {} and version = {}", new Object[] { isLoaded, pkgId,
				appVersion });
		return isLoaded;
	}

	public String getPackageECLoadedTimeStamp(String pkgId, String appVersion) {
		String loadedTimeStamp = null;
		try {
			// The stored value is cast to String because setMetaVersionPkgData stores the
			// formatted date; an error is logged and null is returned.
			loadedTimeStamp = (String) awsElastiCacheService.getItemFromMap(CACHED_VERSIONS_PKG, getPackageVersionKey(appVersion, pkgId));
		} catch (ETSElasticCacheException e) {
			logger.error("Error while isPackageECached for pkgId : " + pkgId, e);
		}
		logger.info("getPackageECLoadedTimeStamp isPackageLoaded_DATE = {} for package_id = {} and version = {}", new Object[] {
				loadedTimeStamp, pkgId, appVersion });
		return loadedTimeStamp;
	}

	public String getPackageECLoadedTimeStamp(String pkgId) {
		String appVersion = "" + ServerProperties.getSystemVersion();
		return getPackageECLoadedTimeStamp(pkgId, appVersion);
	}

	public boolean isPackageECached(String pkgId) {
		return isPackageECached(pkgId, "" + ServerProperties.getSystemVersion());
	}

	/**
	 * Uses the system version and turns a failure into a logged warning with a null result instead
	 * of an exception.
	 */
	public String printElasticCacheKeys(String pkgId) {
		String message = null;
		String appVersion = "" + ServerProperties.getSystemVersion();
		try {
			message = printElasticCacheKeys(pkgId, appVersion);
		} catch (PackageElasticCacheException e) {
			logger.warn("Error while printing EC. ", e);
		}
		return message;
	}

	/**
	 * Builds an HTML fragment with </BR> breaks listing the metadata entries, the package regex
	 * parameter, every key in the cache with its memory use, and a total.
	 */
	public String printElasticCacheKeys(String pkgId, String appVersion) throws PackageElasticCacheException {
		StringBuilder message = new StringBuilder();
		String cachekey = getPackageVersionKey(appVersion, pkgId);
		logger.info("printElasticCacheKeys cachekey = {} ", cachekey);
		try {
			// The metadata lookup is repeated for the log line below, so this method makes several
			// round trips per call.
			message.append("pkg :" + pkgId + " for version:" + appVersion + " exist :"
					+ awsElastiCacheService.getItemFromMap(CACHED_VERSIONS_PKG, cachekey) + "</BR></BR>");

			logger.info("package_id = {} for version = {} exist = {}", new Object[] { pkgId, appVersion,
					awsElastiCacheService.getItemFromMap(CACHED_VERSIONS_PKG, cachekey) });
			Set<Map.Entry<String, Object>> entrySetVersionPkgDate = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).entrySet();
			logger.info("entrySetVersionPkgDate = {} ", entrySetVersionPkgDate);
			message.append("DB Package Regex : "
					+ ConfigParamCache.getInstance().getParamValue("elastic.cache", "package") + "</BR>");
			message.append("</BR>ALL versions:</BR>");
			int i = 0;
			for (Map.Entry<String, Object> entry : entrySetVersionPkgDate) {
				i++;
				message.append(i + " : Version_PkgID : " + entry.getKey() + " , LoadedDate : " + entry.getValue() + "</BR>");
			}
			message.append("</BR>Total number of keys : " + awsElastiCacheService.getNumberOfKeys() + "</BR>");
			List<String> keys = awsElastiCacheService.getAllKeys();
			message.append("</BR>Memory Usage for all keys </BR>");
			int j = 0;
			long memUsed = 0;
			for (String key : keys) {
				// getMemoryUsage is called twice per key, once for the total and once for the
				// line, so the two numbers can differ if the key changes in between.
				memUsed = memUsed + awsElastiCacheService.getMemoryUsage(key);
				j++;
				message.append(j + " : key : " + key + " , memUsage : " + awsElastiCacheService.getMemoryUsage(key) + " bytes</BR>");
			}
			message.append("</BR> Total memory : " + memUsed + " bytes</BR>");

			logger.info("ALL all_versions = {} ", awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).keySet());
			logger.info("ALL all_versions with date = {} ", awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG));

			// The content map's fields only go to the log, each with its value's class name or
			// "NA" for null; they are not added to the returned text.
			Map<String, Object> record = awsElastiCacheService.getMapFromMap(cachekey);
			logger.info("record = {} ", record);
			Set<String> recordKeys = record.keySet();
			for (String key : recordKeys) {
				logger.info("PRINT for package_id={} , pkgVersionId = {} , KEY = {} , value = {}", new Object[] { pkgId, cachekey, key,
						((record.get(key) == null) ? "NA" : record.get(key).getClass().getName()) });
			}
		} catch (ETSElasticCacheException e) {
			logger.error("Error printing meta info for package_id = {} from elastic cache for appVersion = {}", new Object[] { pkgId,
					appVersion, e });
			throw new PackageElasticCacheException("Error printing meta info for package_id = " + pkgId + "for appVersion = {}"
					+ appVersion, e);
		}
		return message.toString();
	}

	/**
	 * Collects the version part of every metadata field into a HashSet, so a version cached for
	 * several packages appears once and order is not kept; on error the set gathered so far is
	 * returned.
	 */
	public Set<String> getAllCachedVersions() {
		Set<String> versionList = new HashSet<String>();
		try {
			Set<String> versionPkgSet = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).keySet();
			for (String versionPkg : versionPkgSet) {
				versionList.add(getVersionFromCacheKey(versionPkg));
			}
			logger.info("get ALL versions all_versions_list = {} ", versionList);
		} catch (ETSElasticCacheException e) {
			logger.warn("Error while getAllCachedVersions. ", e);
		}
		return versionList;
	}

	/**
	 * Unlike createContentsCache, this path never purges older versions, and only the content put
	 * and metadata write run inside the transaction.
	 */
	public void createContentsCacheWithTransaction(String pkgId, Map<String, Object> contentMap, String appVersion)
			throws PackageElasticCacheException {
		String cachekey = getPackageVersionKey(appVersion, pkgId);
		try {
			long start = System.currentTimeMillis();
			// This delete runs before the transaction begins, so it is not undone by the rollback
			// below.
			deletePkgCache(appVersion, pkgId);
			CacheTxResult execResult = null;
			ElasticCacheTxHandler cacheTxHandler = awsElastiCacheService.beginTx();
			try {
				awsElastiCacheService.put(cachekey, contentMap, cacheTxHandler);
				setMetaVersionPkgData(pkgId, appVersion, cacheTxHandler);
				execResult = awsElastiCacheService.commitTx(cacheTxHandler);
			} catch (Exception e) {
				// The PackageElasticCacheException thrown here is caught by the outer catch and
				// wrapped again in another PackageElasticCacheException.
				awsElastiCacheService.rollbackTx(cacheTxHandler);
				logger.error("Error committing content cache in elastic cache for package_id = {} , version = {} ", new Object[] { pkgId,
						appVersion, e });
				throw new PackageElasticCacheException("Contents could not be stored, commit failed for package_id = " + pkgId, e);
			}
			long end = System.currentTimeMillis();
			// Milliseconds become seconds as a float, so a 1500 ms run logs 1.5.
			float time = ((float) (end - start)) / 1000;
			logger.info(
					"Time to create content under Tx time_taken_tx = {} seconds taken to create component cache for cacheKey = {} for package_id = {} , version = {} ",
					new Object[] { time, cachekey, pkgId, appVersion });
			// A null commit result is treated as a failed store even though commitTx raised no
			// error.
			if (execResult == null) {
				logger.error(
						"Error while getting Tx result for cachekey = {} , transaction result is null  for package_id = {} , version = {} ",
						new Object[] { cachekey, pkgId, appVersion });
				throw new PackageElasticCacheException(
						"Contents could not be stored, error while getting Tx result for cachekey = " + cachekey + " for package_id = "
								+ pkgId + " , version = " + appVersion + " , transaction result is null");
			}
			try {
				logger.info(
						"Transaction Result for cachekey = {}  tx_size = {} , isEmpty = {}, wasDiscarded = {} for package_id = {} , version = {} ",
						new Object[] { cachekey, execResult.size(), execResult.isEmpty(), execResult.wasDiscarded(), pkgId, appVersion });
			} catch (Exception e) {
				logger.error("Error while getting Tx result for cachekey = {} for package_id = {} , version = {}", new Object[] {
						cachekey, pkgId, appVersion, e });
				throw new PackageElasticCacheException("Contents could not be stored, Transaction Result failed for cachekey = "
						+ cachekey + " for package_id = " + pkgId + " , version = " + appVersion, e);
			}
		} catch (Exception e) {
			// Every failure in this method, including those already wrapped above, reaches the
			// caller as PackageElasticCacheException.
			logger.error("Error creating Tx content cache in elastic cache  for package_id = {} , version = {} ", new Object[] { pkgId,
					appVersion, e });
			throw new PackageElasticCacheException("Tx Contents could not be stored for cachekey = " + cachekey + " for package_id = "
					+ pkgId + " , version = " + appVersion, e);
		}
	}

	/**
	 * The timestamp put joins the given transaction, but the count below is read with no handler
	 * and is used only for logging.
	 */
	private void setMetaVersionPkgData(String pkgId, String appVersion, ElasticCacheTxHandler cacheTxHandler)
			throws ETSElasticCacheException {
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		String date = simpleDateFormat.format(new Date());
		awsElastiCacheService.put(CACHED_VERSIONS_PKG, getPackageVersionKey(appVersion, pkgId), date, cacheTxHandler);
		int versionCount = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).size();
		logger.info("Set META data appVersion = {},  package_id = {}, versionCount = {}, date={} ", new Object[] { appVersion, pkgId,
				versionCount, date });
	}

	/**
	 * Lists packages cached under the running system version.
	 */
	public List<String> getCachedCurrentVersionPackageList() {
		String currentVer = "" + ServerProperties.getSystemVersion();
		return getCachedPackageListForVersion(currentVer);
	}

	/**
	 * Look into cache map keys ("version_package") to get the packages cached for a version
	 * */
	private List<String> getCachedPackageListForVersion(String version) {
		logger.info("getCachedPackageListForVersion for version = {}", version);
		List<String> currentVerPkgList = new ArrayList<String>();
		try {
			Set<String> versionPkgSet = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).keySet();
			logger.info("for version = {} Cached pkages SET are versionPkgSet = {}", version, versionPkgSet);
			for (String verPkg : versionPkgSet) {
				// Versions are compared as exact strings here, so "5" and "5.0" count as different
				// versions.
				if (version.equals(getVersionFromCacheKey(verPkg))) {
					currentVerPkgList.add(getPackageFromCacheKey(verPkg));
				}
			}
			logger.info("for version = {} Cached pkages are currentVerPkgList = {}", version, currentVerPkgList);
		} catch (ETSElasticCacheException e) {
			logger.error("Error while getting Cached Package Map for version = {}", version, e);
		}
		logger.info("currentVerPkgList pkg_list_size = {} for version = {}", currentVerPkgList.size(), version);
		return currentVerPkgList;
	}

	/**
	 * This splits on the first underscore. For "5_PKG1", index 0 gives "5" and index 1 gives "PKG1".
	 */
	private String getVersionFromCacheKey(String verPkg) {
		return verPkg.split("_")[0];
	}

	/**
	 * Limit 2 keeps any later underscores in the package part, so "5_PKG_A" gives "PKG_A"; a field
	 * with no underscore would throw ArrayIndexOutOfBoundsException, though fields built by
	 * getPackageVersionKey always contain one.
	 */
	private String getPackageFromCacheKey(String verPkg) {
		return verPkg.split("_", 2)[1];
	}

	/**
	 * Returns the package's versions unsorted, in the metadata map's key order, as strings.
	 */
	public List<String> getVersionsForPackage(String pkgId) {
		logger.info("getVersionsForPackage for package_id = {}", pkgId);
		List<String> currentVerPkgList = new ArrayList<String>();
		try {
			Set<String> versionPkgSet = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).keySet();
			for (String verPkg : versionPkgSet) {
				if (pkgId.equals(getPackageFromCacheKey(verPkg))) {
					currentVerPkgList.add(getVersionFromCacheKey(verPkg));
				}
			}
			logger.info("getVersionsForPackage for package_id = {} Cached versions are version_list = {}", pkgId, currentVerPkgList);
		} catch (ETSElasticCacheException e) {
			logger.error("Error while getting Cached Package Map for package_id = {}", pkgId, e);
		}
		logger.info("currentVerPkgList pkg_list_size = {} for package_id = {}", currentVerPkgList.size(), pkgId);
		return currentVerPkgList;
	}

	/**
	 * Returns a cache error as an empty or partial set; a version part that does not parse as a
	 * number throws NumberFormatException from the comparator instead.
	 */
	public SortedSet<String> getSortedVersionsForPackage(String pkgId) {
		logger.info("getVersionsForPackage for package_id = {}", pkgId);
		SortedSet<String> currentVerPkgList = new TreeSet<String>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Numeric order puts "9" before "10", where string order would put "10" first;
				// versions equal as numbers, such as "2" and "2.0", collapse into one element.
				return (Double.valueOf(o1)).compareTo(Double.valueOf(o2));
			}
		});
		try {
			Set<String> versionPkgSet = awsElastiCacheService.getMapFromMap(CACHED_VERSIONS_PKG).keySet();
			for (String verPkg : versionPkgSet) {
				if (pkgId.equals(getPackageFromCacheKey(verPkg))) {
					currentVerPkgList.add(getVersionFromCacheKey(verPkg));
				}
			}
			logger.info("getVersionsForPackage for package_id = {} Cached versions are version_list = {}", pkgId, currentVerPkgList);
		} catch (ETSElasticCacheException e) {
			logger.error("Error while getting Cached Package Map for package_id = {}", pkgId, e);
		}
		logger.info("currentVerPkgList pkg_list_size = {} for package_id = {}", currentVerPkgList.size(), pkgId);
		return currentVerPkgList;
	}
}
