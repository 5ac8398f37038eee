package org.synorel.ibt.delivery.server.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.common.ServerPropertyData;
import org.synorel.ibt.utilities.common.paramdata.PropertyData;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerProperties extends ServerPropertiesBase {

    private static final Logger logger = LoggerFactory
	    .getLogger(ServerProperties.class);

    /**
     * Builds a snapshot of these settings at call time. Later property changes are not reflected
     * in the returned object.
     */
    public static ServerPropertyData getServerPropertyData() {
	ServerPropertyData serverPropertyData = new ServerPropertyData();
	serverPropertyData.setSystemVersion(getSystemVersion());
	serverPropertyData.setDebugSKM(ServerProperties.isDebugSKM());
	serverPropertyData.setGenerateXMLOnTestCompleted(ServerProperties
		.isGenerateXMLOnTestCompleted());
	serverPropertyData.setNumHeartbeatWriteDB(getNumHeartbeatWriteDB());
	serverPropertyData
		.setPackageConnectionPoolName(getPackageConnectionPoolName());
	serverPropertyData.setPackageSchemaName(getPackageSchemaName());
	serverPropertyData
		.setResult1ConnectionPoolName(getResult1ConnectionPoolName());
	serverPropertyData.setResult1SchemaName(getResult1SchemaName());
	serverPropertyData.setProduction(isProduction());
	serverPropertyData.setCMPContainerType(getContainerType());
	serverPropertyData.setStorageType(getStorageType());
	serverPropertyData.setInstTimeDifferenceAllowed(ServerProperties
		.getInstTimeDifferenceAllowed());
	serverPropertyData.setWorkstationTimeDifferenceAllowed(ServerProperties
		.getWorkstationTimeDifferenceAllowed());
	serverPropertyData.setRecoverCount(ServerProperties.getRecoverCount());
	serverPropertyData.setPostXMLResult(ServerProperties
		.isPostedXMLResult());
	return serverPropertyData;
    }

    /**
     * Return true if this code is running in a JBoss server
     * 
     * @return <code>true</code> if JBoss server, <code>false</code> otherwise
     */
    public static boolean isJBoss() {
	return System.getProperties().containsKey("jboss.server.name");
    }

    /**
     * Return true if this code is running in a Macromedia JRun server
     * 
     * @return <code>true</code> if Macromedia JRun, <code>false</code>
     *         otherwise
     */
    public static boolean isJRun() {
	return System.getProperties().containsKey("jrun.server.name");
    }

    /**
     * Return true if this code is running in a IBM Websphere server
     * 
     * @return <code>true</code> if IBM Websphere, <code>false</code> otherwise
     */
    public static boolean isWebsphere() {
	// Detection is by elimination: any server without the JBoss or JRun system property is
	// reported as Websphere.
	return !isJBoss() && !isJRun();
    }

    /**
     * Returns the servername
     * 
     * @return The server name
     */
    public static String getServerName() {
	if (isJRun()) {
	    return System.getProperty("jrun.server.name");
	} else if (isJBoss()) {
	    return System.getProperty("jboss.server.name");
	} else {
	    // Servers other than JRun and JBoss report an empty name, not null.
	    return "";
	}
    }

    /**
     * Return the cache option to be used on this server.
     * 
     * @return a String representing the cache option to be used on this
     *         server, <code>LOCAL</code> if not defined.
     */
    public static String getCacheOption() {
	// Read through the instance lookup, so load-balancer overrides apply. The result is trimmed
	// and upper-cased, and an absent value means "LOCAL".
	String cacheOption = getInstanceProperty("ibt.delivery.server.cacheOption");
	if (cacheOption != null) {
	    return cacheOption.trim().toUpperCase();
	} else {
	    return "LOCAL";
	}
    }

    /**
     * Return true if I am supposed to keep my package content on master
     * 
     * @return <code>true</code> if supposed to keep my package content on
     *         master, <code>false</code> otherwise
     */
    public static boolean isKeepContentOnMaster() {
	String keepContentOnMaster = (String) getServerProperties().get(
		"ibt.delivery.server.keepContentOnMaster");
	// Only a present value equal to "true", ignoring case, enables this. An absent value means
	// false.
	return (keepContentOnMaster != null) && Boolean
		.valueOf(keepContentOnMaster);
    }

    /**
     * Return true if this is supposed to load its package contents
     * 
     * @return <code>true</code> if to load its package from a dat file,
     *         <code>false</code> otherwise
     */
    public static boolean isLoadContentFromFile() {
	String loadContentFromFile = (String) getServerProperties().get(
		"ibt.delivery.server.loadContentFromFile");
	return (loadContentFromFile != null)
		&& Boolean.valueOf(loadContentFromFile);
    }

    /**
     * Return tye cache synchronization interval
     * 
     * @return the cache synchronization interval
     */
    public static long getCacheSynchronizationInterval() {
	// The value must be present in the instance or server properties, otherwise parseLong throws
	// NumberFormatException.
	return Long.parseLong(getInstanceProperty("ibt.delivery.server.cacheSynchronizeInterval"));
    }

    /**
     * Return the package polling interval.
     * 
     * @return the package polling interval.
     */
    public static long getPackagePollingInterval() {
	return Long.parseLong((String) getServerProperties().get(
		"ibt.delivery.server.packagePollingInterval"));
    }

    /**
     * Return all the Remote Cache URL used by this server
     * 
     * @return a List of remote URLs used to access all the remote caches of
     *         this server
     */
    public static List<String> getRemoteCacheURL() {
	List<String> remoteCacheURL = new ArrayList<String>();
	int sequence = 1;
	String url = getInstanceProperty("ibt.delivery.server.remoteCacheURL."
		+ sequence);
	// URLs are read from sequence number 1 upward and stop at the first missing or blank entry, so
	// a gap hides all later URLs.
	while ((url != null) && (url.trim().length() > 0)) {
	    remoteCacheURL.add(url);
	    sequence++;
	    url = getInstanceProperty("ibt.delivery.server.remoteCacheURL."
		    + sequence);
	}
	return remoteCacheURL;
    }

    /**
     * Return JNDI used to load remote cache classes.
     * 
     * @return the JNDI used to load remote cache classes.
     */
    public static String getRemoteCacheJNDIURL() {
	return getInstanceProperty("ibt.delivery.server.remoteCacheJNDIURL");
    }

    /**
     * Return the Result1 connection pool name
     * 
     * @return the Result1 connection pool name
     */
    public static String getResult1ConnectionPoolName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.result1ConnectionPoolName");
    }

    /**
     * Return the result1 schema name
     * 
     * @return the result1 schema name
     */
    public static String getResult1SchemaName() {
	String result1SchemaName = (String) getServerProperties().get(
		"ibt.delivery.server.result1SchemaName");
	// Returns the schema with a trailing dot, ready to prefix table names; for example "RES"
	// becomes "RES.". An absent value or "NULL" in any case gives "", so names stay unqualified.
	return ((result1SchemaName != null) && (!result1SchemaName.equalsIgnoreCase("NULL"))) ? result1SchemaName
		+ "." : "";
    }

    /**
     * Return the DP Package connection pool name
     * 
     * @return the DP package connection pool name
     */
    public static String getPackageConnectionPoolName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.packageConnectionPoolName");
    }

    /**
     * Returns the S/KM connection pool name
     * 
     * @return The database jndi alias of the skm data source used by this
     *         server instance.
     */
    public static String getSKMConnectionPoolName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.skmConnectionPoolName");
    }

    /**
     * @return the ESKM webservice url
     */
    public static String geteSKMWebServiceURL() {
	// Trimmed, so the property must exist.
	return ((String) getServerProperties().get(
		"ibt.delivery.server.eskmWebServiceURL")).trim();
    }

    /**
     * @return the eSKM log4j location
     */
    public static String geteSKMLog4jLocation() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.eskmLog4jLocation");
    }

    /**
     * @return the eSKM log4j level
     */
    public static String geteSKMLog4jLevel() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.eskmLog4jLevel");
    }

    /**
     * @return the eSKM to check on server starts
     */
    public static boolean isESKMCheckOnServerStart() {
	String eSKMCheckOnServerStart = (String) getServerProperties().get(
		"ibt.delivery.server.eskmCheckOnServerStart");
	return eSKMCheckOnServerStart != null
		&& Boolean.valueOf(eSKMCheckOnServerStart);
    }

    /**
     * Return the package schema name with appended dot (.)
     * 
     * @return the package schema name with appended dot (.)
     */
    public static String getPackageSchemaName() {
	String packageSchemaName = (String) getServerProperties().get(
		"ibt.delivery.server.packageSchemaName");
	return ((packageSchemaName != null) && (!packageSchemaName
		.equalsIgnoreCase("NULL"))) ? packageSchemaName + "." : "";
    }

    /**
     * Returns the skmConnectionPoolName
     * 
     * @return the skmConnectionPoolName
     */
    public static String getSkmConnectionPoolName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.skmConnectionPoolName");
    }

    /**
     * Returns the skm schema name
     * 
     * @return the skm schema name
     */
    public static String getSkmSchemaName() {
	String skmSchemaName = (String) getServerProperties().get(
		"ibt.delivery.server.skmSchemaName");
	// Unlike the package and result1 variants, an absent key here throws, because there is no null
	// check.
	return skmSchemaName.equalsIgnoreCase("NULL") ? "" : skmSchemaName
		+ ".";
    }

    /**
     * Retrieves the STN connection pool name from the properties
     * 
     * @return the stn connection pool name if defined
     */
    public static String getSTNConnectionPoolName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.stnConnectionPoolName");
    }

    /**
     * Retrieves the STN schema name from the properties
     * 
     * @return the stn schema name if defined
     */
    public static String getSTNSchemaName() {
	String stnSchemaName = (String) getServerProperties().get(
		"ibt.delivery.server.stnSchemaName");
	// An absent key throws. "NULL" in any case gives "".
	return stnSchemaName.equalsIgnoreCase("NULL") ? "" : stnSchemaName
		+ ".";
    }

    /**
     * Return the JNDI lookup for the Cache Access Bean
     * 
     * @return the JNDI lookup for the Cache Access Bean
     */
    public static String getCacheAccessJNDILookup() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.CacheAccess.jndilookup");
    }

    /**
     * Return the JNDI lookup for the Admin Cache Access Bean
     * 
     * @return the JNDI lookup for the Cache Access Bean
     */
    public static String getAdminCacheAccessJNDILookup() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.AdminCacheAccess.jndilookup");
    }

    /**
     * Return the JNDI to lookup the candidate manager
     * 
     * @return the JNDI to lookup the candidate manager
     */
    public static String getCandidateManagerJNDILookup() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.CandidateManager.jndilookup");
    }

    /**
     * Return the number of heartbeat written to database.
     * 
     * @return the number of heartbeat written to database.
     */
    public static int getNumHeartbeatWriteDB() {
	String numHeartbeatWriteDB = (String) getServerProperties().get(
		"ibt.delivery.server.numHeartbeatWriteDB");
	try {
	    // Integer.parseInt(null) throws NumberFormatException, so a missing key also yields the
	    // default of 5.
	    return Integer.parseInt(numHeartbeatWriteDB);
	} catch (NumberFormatException e) {
	    return 5;
	}
    }

    /**
     * Return a boolean indicating a production or lab environment
     * 
     * @return <code>true</code> if it is a production environment,
     *         <code>false</code> otherwise
     */
    public static boolean isProduction() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.isProduction"));
    }

    /**
     * Return a boolean indicating whether AD authentication is used for
     * administration utility or not.
     * 
     * @return <code>true</code> if it is authenticated via AD, <code>false</code>
     *         otherwise
     */
    public static boolean isAdminAuthentication() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.admin.ADAuthentication"));
    }

    /**
     * Return a container type
     * 
     * @return a int containing a container type
     */
    public static int getContainerType() {
	String containerType = (String) getServerProperties().get(
		"ibt.delivery.server.ContainerType");
	try {
	    // A missing or non-numeric value gives container type 1.
	    return Integer.parseInt(containerType);
	} catch (NumberFormatException e) {
	    return 1;
	}
    }

    /**
     * Returns a boolean indicating whether log xml flag is on
     * 
     * @return <code>true</code> if xml logging is on, <code>false</code>
     *         otherwise
     */
    public static boolean isLogXMLFlag() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.LogXMLFlag"));
    }

    /**
     * Returns a boolean indicating whether XML will be validate against its XSD
     * 
     * @return <code>true</code> if XML will be validate against its XSD,
     *         <code>false</code> otherwise
     */
    public static boolean isXMLValidateXML() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.xmlvalidation"));
    }

    public static long getInstTimeDifferenceAllowed() {
	String instTimeDifferenceAllowed = (String) getServerProperties().get(
		"ibt.delivery.server.instrunctiontimediffallowed");
	try {
	    // Parsed as an int. A missing, non-numeric or out-of-int-range value falls back to 60 * 60
	    // * 1000 = 3,600,000 ms, one hour.
	    return Integer.parseInt(instTimeDifferenceAllowed);
	} catch (NumberFormatException e) {
	    return 60L * 60L * 1000L;
	}
    }

    public static long getWorkstationTimeDifferenceAllowed() {
	String workstationTimeDifferenceAllowed = (String) getServerProperties()
		.get("ibt.delivery.server.workstationtimediffallowed");
	try {
	    // Same rule as the instruction check: an invalid or missing value means 3,600,000 ms.
	    return Integer.parseInt(workstationTimeDifferenceAllowed);
	} catch (NumberFormatException e) {
	    return 60L * 60L * 1000L;
	}
    }

    /**
     * Return a list of package id to be loaded into the candidate cache
     * 
     * @return a list of package id to be loaded into the candidate cache
     */
    public static List<PackageAdminData> getPreloadPackage(String filterCode) {
	// Defaults: latest admin only, include inactive admins, and log the summary.
	return getPreloadPackage(filterCode, true, true, true);
    }

    /**
     * Return a list of package id to be loaded into the candidate cache
     * 
     * @return a list of package id to be loaded into the candidate cache
     */
    public static List<PackageAdminData> getPreloadPackage(String filterCode,
	    boolean useLatestAdmin) {
	// The two-argument form always includes inactive admins and never logs the summary.
	return getPreloadPackage(filterCode, useLatestAdmin, true, false);
    }

    /**
     * Return a list of package id to be loaded into the candidate cache
     * 
     * @param useLatestAdmin
     *            a <code>boolean</code> indicating whether to include latest
     *            admin date or not
     * @param isDuplicateAdmin
     *            a <code>boolean</code> indicating whether to include duplicate
     *            admin date or not
     * @param isShowSummary
     *            a <code>boolean</code> indicating whether to show admin summary
     *            log or not
     * @return a list of packages
     */
    public static List<PackageAdminData> getPreloadPackage(String filterCode,
	    boolean useLatestAdmin, boolean isDuplicateAdmin,
	    boolean isShowSummary) {
	// Stays null, and null is returned, when the package list call throws RemoteException. Callers
	// must handle a null list.
	List<PackageAdminData> retList = null;

	try {
	    // The source switch is read again for each log message below. If the property changes
	    // mid-call, the log lines could name a different source than the one actually used.
	    if (isLoadPackageListFromDatabase()) {
		retList = getPackageListFromDatabase(filterCode, useLatestAdmin,
			isDuplicateAdmin);
	    } else {
		retList = getPackageListFromProperties();
	    }
	    if (retList != null && isShowSummary) {
		if (isLoadPackageListFromDatabase()) {
		    logger.info("*** Getting pkg list from database ***");
		} else {
		    logger.info("*** Getting pkg list from preload.properties ***");

		}
		if (isLoadPackageListFromDatabase()) {
		    logger.info("Package list from database:");
		} else {
		    logger.info("Package list from preload.propeties:");
		}
		for (PackageAdminData packageAdminData : retList) {
		    logger.info("  {} {}", packageAdminData.getPkgId(),
			    packageAdminData.getPreBuiltObjectMode());
		}
	    }
	    if (retList != null) {
		// Publishes the package count as a system property before sorting. The count includes
		// review clones.
		System.setProperty("iBTTotalPkgCnt", retList.size() + "");
	    } // int count for packages loaded
	} catch (java.rmi.RemoteException re) {
	    logger.error("getPreloadPackage()", re);
	}
	// sort the list
	if (retList != null) {
	    // Sorting by package id happens after the summary is logged, so logged order follows map
	    // iteration order, not id order. getPkgId must be non-null for every entry.
	    Collections.sort(retList, new Comparator() {
		public int comparePkgId(PackageAdminData a, PackageAdminData b) {
		    return a.getPkgId().compareTo(b.getPkgId());
		}

		public int compare(Object a, Object b) {
		    return comparePkgId((PackageAdminData) a,
			    (PackageAdminData) b);
		}
	    });
	}
	return retList;
    }

    /**
     * Retrieves Package admin data list from the database
     * 
     * @param filterCode
     *            the test/program code
     * @param consolidate
     *            a <code>boolean</code> indicating to consolidate multiple
     *            admins or not
     * @param includeInactive
     *            a <code>boolean</code> indicating to include
     *            inactive(discontinued) admins or not
     */
    public static List<PackageAdminData> getPackageListFromDatabase(
	    String filterCode, boolean consolidate, boolean includeInactive)
	    throws RemoteException {
	List<PackageAdminData> retList = null;

	retList = ServerUtility.getResult1AccessUtilities().getPackageAdminList(filterCode,
		includeInactive);

	// Keyed by package id, so a later row for the same id replaces an earlier one. Review clones
	// share this map under their review id.
	Map<String, PackageAdminData> map = new HashMap<String, PackageAdminData>();

	for (PackageAdminData packageAdminData : retList) {
	    ServerUtility.getPackageReader().getLatestPackageInfo(
		    packageAdminData);

	    if (packageAdminData.isPackageExist()) {
		List<AdminData> adminList = packageAdminData.getAdminList();
		// getScoreModule must be non-null for existing packages, because equals is called on it
		// directly.
		if (packageAdminData.getScoreModule().equals("eSKM")
			&& (adminList.size() == 0)) {
		    // eSKM package without any admin is skipped
		    logger.error("ADMIN ERROR: {} - admin list is empty !!!",
			    packageAdminData.getPkgId());
		    // Skipping here also skips the review-package handling further down, so an eSKM
		    // package with no admins never yields a review clone.
		    continue;
		} else {
		    // Consolidate Admin data into the structure (start date
		    // to end date)

		    List<AdminData> consolidatedAdmin = ServerUtility.consolidateAdminData(
			    packageAdminData, adminList, consolidate, false);
		    packageAdminData.setAdminDataList(consolidatedAdmin);

		    // setActive must run after the consolidated list is stored, since the active-admin
		    // check below reads from that list.
		    packageAdminData.setActive();
		    if (packageAdminData.getScoreModule().equals("eSKM")
			    && (packageAdminData.getActiveAdmin().size() == 0)) {
			// eSKM package without an active admin is skipped
			logger.error(
				"ADMIN ERROR: {} - there is no active admin !!!",
				packageAdminData.getPkgId());
			continue;
		    } else {
			map.put(packageAdminData.getPkgId(), packageAdminData);
		    }
		}
	    } else {
		logger.info("{} does not exist in the Package Database!",
			packageAdminData.getPkgId());
	    }
	    // This is reached even when the main package does not exist, so a review package can be
	    // loaded without its parent.
	    if (packageAdminData.getReviewPkgId() != null) {
		PackageAdminData clonedPackageAdminData;
		try {
		    // The clone is the step that lets the review entry get its own id, type and package
		    // info without changing the original object.
		    clonedPackageAdminData = (PackageAdminData) ReflectionUtil
			    .clone(packageAdminData);
		} catch (Exception ex) {
		    throw new RemoteException(
			    "ServerProperty.getPreloadPackage()", ex);
		}
		clonedPackageAdminData.setPkgId(packageAdminData
			.getReviewPkgId());
		clonedPackageAdminData.setPkgType("REVIEW");
		// Clearing the review id on the clone stops a review package from being treated as having
		// its own review package.
		clonedPackageAdminData.setReviewPkgId(null);

		ServerUtility.getPackageReader().getLatestPackageInfo(
			clonedPackageAdminData);
		if (clonedPackageAdminData.isPackageExist()) {
		    map.put(clonedPackageAdminData.getPkgId(),
			    clonedPackageAdminData);
		} else {
		    logger.info("{} does not exist in the Package Database!",
			    clonedPackageAdminData.getPkgId());
		}
	    }
	}

	// When no package qualifies, the map is empty and the raw database list is returned unchanged,
	// including entries that were skipped or not found.
	if (map.size() > 0) {
	    retList = new ArrayList<PackageAdminData>(map.values());
	}

	return retList;
    }

    /**
     * Return a list of package id to be loaded into the candidate cache
     * 
     * @return a list of package id to be loaded into the candidate cache
     */

    public static List<PackageAdminData> getPackageListFromProperties()
	    throws RemoteException {
	List<PreloadPropertyEntry> list;

	// Any read or parse failure, including a missing file or a malformed line, becomes a
	// RemoteException carrying only the message text.
	try {
	    list = readPreloadPropertiesFile();
	} catch (Exception e) {
	    String msg = "Could not load package list from preload.properties, error ["
		    + e.getMessage() + "]";
	    logger.error("getPackageListFromProperties: {}", msg);
	    throw new RemoteException(msg);
	}

	Map<String, PackageAdminData> map = new HashMap<String, PackageAdminData>();

	for (PreloadPropertyEntry entry : list) {
	    String pkgId = entry.getPkgId();
	    // Lines with the same package id merge into one object only if an earlier line already
	    // found the package and put it in the map. Otherwise each line starts fresh.
	    PackageAdminData packageAdminData = map.get(pkgId);
	    if (packageAdminData == null) {
		packageAdminData = new PackageAdminData();
		packageAdminData.setPkgId(entry.getPkgId());
	    }
	    if (entry.getAdminCode() != null) {
		try {
		    AdminData adminData = new AdminData();
		    adminData.setPkgId(pkgId);
		    adminData.setAdminCode(entry.getAdminCode());
		    adminData
			    .setAdjAdminStartDate(ServerUtility
				    .convertToGMTTimestamp(Timestamp.valueOf(
					    entry.getAdminStart() + ".00")
					    .getTime()));
		    adminData.setAdjAdminEndDate(ServerUtility
			    .convertToGMTTimestamp(Timestamp.valueOf(
				    entry.getAdminEnd() + ".00").getTime()));
		    // Only an exact "Y" marks the admin as extended. The flag defaults to "N" when the
		    // line omits it.
		    adminData.setAdminExtended(entry.getAdminExtendedFlag()
			    .equals("Y"));
		    // Add to package
		    packageAdminData.addAdminData(adminData);
		} catch (IllegalArgumentException e) {
		    logger.error(
			    "Admin start date/end date is invalid, start = {}, end = {}",
			    entry.getAdminStart(), entry.getAdminEnd());
		}
	    }
	    // Set the on-demand load hours if specified
	    if (entry.getLoadOnDemandMinutes() != null) {
		try {
		    // The minutes value is stored through setDemandLoadHour as given, with no unit
		    // conversion.
		    packageAdminData.setDemandLoadHour(Integer.parseInt(entry
			    .getLoadOnDemandMinutes()));
		    packageAdminData
			    .setSingleInstance(entry
				    .getLoadOnDemandSingleInstance().equals("Y"));
		} catch (Exception e) {
		    logger.error(
			    "Load-on-demand parameters are invalid, LoadOnDemandMinutes = {}, LoadOnDemandSingleInstance = {}",
			    entry.getLoadOnDemandMinutes(),
			    entry.getLoadOnDemandSingleInstance());
		    // There is an invalid LoadOnDemand parameter, set values to
		    // default
		    packageAdminData.setDemandLoadHour(0);
		    packageAdminData.setSingleInstance(false);
		}
	    }
	    // Retrieve the list of form block from database
	    packageAdminData.setBlockFormDataList(ServerUtility
		    .getResult1AccessUtilities().getBlockFormData(
			    packageAdminData.getPkgId()));

	    packageAdminData.setPreBuiltObjectMode(entry.getMode());
	    packageAdminData.setPkgType(entry.getPkgType());
	    // A missing instance id defaults to "ALL". The parser always supplies one, so this
	    // fallback applies only to entries built elsewhere.
	    packageAdminData
		    .setInstanceId(entry.getInstanceId() != null ? entry
			    .getInstanceId() : "ALL");
	    // Only "Y" enables export. The parser upper-cases this token, so "y" in the file also
	    // counts.
	    packageAdminData.setExported(entry.getExport().equals("Y"));
	    packageAdminData.setReviewPkgId(entry.getReviewPkgId());
	    ServerUtility.getPackageReader().getLatestPackageInfo(
		    packageAdminData);
	    if (packageAdminData.isPackageExist()) {
		map.put(pkgId, packageAdminData);
	    } else {
		logger.info("{} does not exist in the Package Database!",
			packageAdminData.getPkgId());
	    }
	    if (entry.getReviewPkgId() != null) {
		PackageAdminData clonedPackageAdminData;
		try {
		    clonedPackageAdminData = (PackageAdminData) ReflectionUtil
			    .clone(packageAdminData);
		} catch (Exception ex) {
		    throw new RemoteException(
			    "ServerProperty.getPreloadPackage()", ex);
		}
		clonedPackageAdminData.setPkgId(packageAdminData
			.getReviewPkgId());
		clonedPackageAdminData.setPkgType("REVIEW");
		clonedPackageAdminData.setReviewPkgId(null);

		ServerUtility.getPackageReader().getLatestPackageInfo(
			clonedPackageAdminData);
		if (clonedPackageAdminData.isPackageExist()) {
		    // The clone is keyed by the review id from the original entry, which equals the
		    // clone's own id.
		    map.put(packageAdminData.getReviewPkgId(),
			    clonedPackageAdminData);
		} else {
		    logger.info("{} does not exist in the Package Database!",
			    clonedPackageAdminData.getPkgId());
		}
	    }
	}
	// for each packages form table to retrieve their admindata and
	// formblockdata
	List<PackageAdminData> retList = new ArrayList<PackageAdminData>();
	if (map.size() > 0) {
	    retList.addAll(map.values());
	}
	for (PackageAdminData packageAdminData : retList) {
	    // The second pass enriches every kept package with admin rows from the result database.
	    // Those rows take priority over the file's admins whenever any exist.
	    List<AdminData> adminList = ServerUtility.getResult1AccessUtilities()
		    .getAdminInfoData(packageAdminData.getPkgId());
	    if (adminList.size() > 0) {
		// When the file gave admins, database rows with a matching code take the file's adjusted
		// dates. Non-matching rows are flagged for update and use their own dates as adjusted
		// dates.
		if (packageAdminData.getAdminList().size() > 0) { // package
		    // contains
		    // admin
		    // info
		    for (AdminData admindata : packageAdminData.getAdminList()) {
			for (AdminData adminInfo : adminList) {
			    if (admindata.getAdminCode().equals(
				    adminInfo.getAdminCode())) {
				adminInfo.setAdjAdminStartDate(admindata
					.getAdjAdminStartDate());
				adminInfo.setAdjAdminEndDate(admindata
					.getAdjAdminEndDate());
			    } else {
				adminInfo.setUpdate(true);

				adminInfo.setAdjAdminStartDate(adminInfo
					.getAdminStartDate());
				adminInfo.setAdjAdminEndDate(adminInfo
					.getAdminEndDate());
			    }
			}
		    }
		    // Consolidate Admin data into the structure (start date to
		    // end date)
		    List<AdminData> consolidatedAdmin = ServerUtility
			    .consolidateAdminData(packageAdminData, adminList,
				    true, false);
		    // Copies the code and dates of the consolidated admin whose end date matches back into
		    // the file-supplied admin entries. Only the first match is used.
		    for (AdminData admindata : packageAdminData.getAdminList()) {
			for (AdminData adminInfo : consolidatedAdmin) {
			    if (admindata.getAdminEndDate() == adminInfo
				    .getAdminEndDate()) {
				admindata.setAdminCode(adminInfo.getAdminCode());
				admindata.setAdminStartDate(adminInfo
					.getAdminStartDate());
				admindata.setAdminEndDate(adminInfo
					.getAdminEndDate());
				break;
			    }
			}
		    }

		} else { // package does not contain admin info
		    // Use the database admin dates as the adjusted dates
		    for (AdminData adminInfo : adminList) {
			adminInfo.setAdjAdminStartDate(adminInfo
				.getAdminStartDate());
			adminInfo.setAdjAdminEndDate(adminInfo.getAdminEndDate());
		    }
		    // With no file admins, the database rows replace the admin list, using their own dates
		    // as the adjusted window.
		    packageAdminData.setAdminDataList(adminList);
		}

	    }
	    // for package form, blockid table
	    packageAdminData.setBlockFormDataList(ServerUtility
		    .getResult1AccessUtilities().getBlockFormData(
			    packageAdminData.getPkgId()));

	}

	// Returns an empty list, not null, when no package exists.
	return retList;
    }

    public static File getUploadedFileBaseDirectoryVersion() {
	// Adds a subdirectory named after the system version under the base upload directory.
	return new File(getUploadedFileBaseDirectory(),
		String.valueOf(getSystemVersion()));
    }

    /**
     * @return the "localserver" directory next to the media directory, created
     *         if missing
     */
    public static File getUploadedFileBaseDirectory() {
	File mediaDirectory = new File(getMediaDirectory());
	// The directory is a sibling of the media directory, not inside it. The media directory
	// property must be set. A failed mkdirs is not reported.
	File baseDirectory = new File(mediaDirectory.getParent(), "localserver");
	if (!baseDirectory.exists()) {
	    baseDirectory.mkdirs();
	}
	return baseDirectory;
    }

    /**
     * Immutable holder for one parsed preload.properties line. Fields left unset by the line are
     * null, except the extended and single-instance flags, which default to "N".
     */
    public static final class PreloadPropertyEntry {
	private final String pkgId;

	private final String adminCode;

	private final String adminStart;

	private final String adminEnd;

	private final String adminExtendedFlag;

	private final String loadOnDemandMinutes;

	private final String loadOnDemandSingleInstance;

	private final String mode;

	private final String instanceId;

	private final String pkgType;

	private final String export;

	private final String reviewPkgId;

	private final String friendlyName;

	public PreloadPropertyEntry(String pkgId, String adminCode,
		String adminStart, String adminEnd, String adminExtendedFlag,
		String loadOnDemandMinutes, String loadOnDemandSingleInstance,
		String mode, String pkgType, String instanceId, String export,
		String reviewPkgId, String friendlyName) {
	    super();
	    this.pkgId = pkgId;
	    this.adminCode = adminCode;
	    this.adminStart = adminStart;
	    this.adminEnd = adminEnd;
	    this.adminExtendedFlag = adminExtendedFlag;
	    this.loadOnDemandMinutes = loadOnDemandMinutes;
	    this.loadOnDemandSingleInstance = loadOnDemandSingleInstance;
	    this.mode = mode;
	    this.pkgType = pkgType;
	    this.instanceId = instanceId;
	    this.export = export;
	    this.reviewPkgId = reviewPkgId;
	    this.friendlyName = friendlyName;
	}

	public String getPkgId() {
	    return pkgId;
	}

	public String getAdminCode() {
	    return adminCode;
	}

	public String getAdminStart() {
	    return adminStart;
	}

	public String getAdminEnd() {
	    return adminEnd;
	}

	public String getAdminExtendedFlag() {
	    return adminExtendedFlag;
	}

	public String getLoadOnDemandSingleInstance() {
	    return loadOnDemandSingleInstance;
	}

	public String getLoadOnDemandMinutes() {
	    return loadOnDemandMinutes;
	}

	public String getMode() {
	    return mode;
	}

	public String getPkgType() {
	    return pkgType;
	}

	public String getInstanceId() {
	    return instanceId;
	}

	public String getExport() {
	    return export;
	}

	public String getReviewPkgId() {
	    return reviewPkgId;
	}

	public String getFriendlyName() {
	    return friendlyName;
	}
    }

    public static String getSignedJarsDir() {
	return System.getProperty("ibt.signed.jars.dir");
    }

    public static void setSignedJarsDir(String dir) {
	System.setProperty("ibt.signed.jars.dir", dir);
    }

    /**
     * Parses preload.properties into one entry per non-comment line, keeping file order and
     * keeping duplicate package ids. Merging of duplicates happens in
     * getPackageListFromProperties.
     */
    public static ArrayList<PreloadPropertyEntry> readPreloadPropertiesFile()
	    throws Exception {
	ArrayList<PreloadPropertyEntry> pkgs = new ArrayList<PreloadPropertyEntry>();
	StringTokenizer tokens1;

	// The file is always read from conf/ibt/properties/cloak/preload.properties under the JBoss
	// server home directory, whichever container is detected.
	String filename = System.getProperty("jboss.server.home.dir")
		+ File.separator + "conf" + File.separator + "ibt"
		+ File.separator + "properties" + File.separator + "cloak"
		+ File.separator + "preload.properties";

	BufferedReader br = new BufferedReader(new FileReader(filename));

	String buff = br.readLine();

	while (buff != null) {
	    buff = buff.trim();

	    // Blank lines and lines starting with "#" are skipped, checked after trimming, so an
	    // indented "#" still counts as a comment.
	    if (buff.length() == 0 || buff.startsWith("#")) {
		buff = br.readLine();
		continue;
	    }

	    StringTokenizer tokens = new StringTokenizer(buff, "|");
	    tokens1 = new StringTokenizer(tokens.nextToken());

	    String pkgId = tokens1.nextToken().trim();
	    String adminCode = null;
	    String adminStart = null;
	    String adminEnd = null;
	    String adminExtendedFlag = "N";
	    String loadOnDemandMinutes = null;
	    String loadOnDemandSingleInstance = "N";

	    // After the package id is taken, the rest of the first field must hold 0, 2, 5, 6, 7 or 8
	    // whitespace-separated tokens: 0 = id only, 2 = load-on-demand minutes and single-instance
	    // flag, 5 = admin code plus start date, start time, end date and end time, 6 = those 5
	    // plus the extended flag, and 7 or 8 = the 5 or 6 form followed by the two load-on-demand
	    // tokens. Any other count stops the whole file read with an exception.
	    if (tokens1.countTokens() != 7 && tokens1.countTokens() != 5
		    && tokens1.countTokens() != 8 && tokens1.countTokens() != 6
		    && tokens1.countTokens() != 2 && tokens1.countTokens() != 0) {
		throw new Exception("Invalid number of package parameters"
			+ ", count = " + tokens1.countTokens());
	    }

	    // countTokens() counts only the tokens still unread, so each later check sees the smaller
	    // number left by the earlier branch. A line of 7 consumes 5 here and then matches the "2"
	    // test below. A line of 8 consumes 6 in the next branch and also ends at 2.
	    if (tokens1.countTokens() == 7 || tokens1.countTokens() == 5) {
		adminCode = tokens1.nextToken().trim();

		// Default start/end date to none patterns
		if (tokens1.hasMoreTokens()) {
		    // Date and time arrive as two separate tokens and are joined with a single space. The
		    // load step later appends ".00" and passes the result to Timestamp.valueOf, so the
		    // time token must be in hh:mm:ss form.
		    adminStart = tokens1.nextToken().trim() + " "
			    + tokens1.nextToken().trim();
		    adminEnd = tokens1.nextToken().trim() + " "
			    + tokens1.nextToken().trim();
		}
	    }

	    // Once the previous branch has run, only 0 or 2 tokens remain, so this branch fires only
	    // for lines that started with 6 or 8 tokens.
	    if (tokens1.countTokens() == 8 || tokens1.countTokens() == 6) {
		adminCode = tokens1.nextToken().trim();

		// Default start/end date to none patterns
		if (tokens1.hasMoreTokens()) {
		    adminStart = tokens1.nextToken().trim() + " "
			    + tokens1.nextToken().trim();
		    adminEnd = tokens1.nextToken().trim() + " "
			    + tokens1.nextToken().trim();
		}
		adminExtendedFlag = tokens1.nextToken().trim();
	    }

	    // The 7 and 8 cases can no longer be true at this point. Reaching here with 2 tokens left
	    // means the line either had only load-on-demand values or had them after the admin block.
	    if (tokens1.countTokens() == 7 || tokens1.countTokens() == 8
		    || tokens1.countTokens() == 2) {
		loadOnDemandMinutes = tokens1.nextToken().trim();
		loadOnDemandSingleInstance = tokens1.nextToken().trim();
	    }

	    // The second "|" field is required and must hold at least mode, type, instance and export.
	    // A line with no "|" or with fewer than four tokens here throws NoSuchElementException and
	    // aborts the read.
	    tokens1 = new StringTokenizer(tokens.nextToken()); // read
	    // mode/type/instace
	    // and
	    // export
	    String mode = tokens1.nextToken().trim().toUpperCase();
	    String pkgType = tokens1.nextToken().trim().toUpperCase();
	    String instanceId = tokens1.nextToken().trim().toUpperCase();
	    String export = tokens1.nextToken().trim().toUpperCase();

	    String reviewPkgId = null;
	    if (tokens1.hasMoreTokens()) { // optional review package id
		reviewPkgId = tokens1.nextToken().trim();
	    }

	    // With no third "|" field, the friendly name falls back to the package id.
	    String friendlyName = pkgId;
	    if (tokens.hasMoreTokens()) {// optional friendly name
		friendlyName = tokens.nextToken().trim();
	    }
	    pkgs.add(new PreloadPropertyEntry(pkgId, adminCode, adminStart,
		    adminEnd, adminExtendedFlag, loadOnDemandMinutes,
		    loadOnDemandSingleInstance, mode, pkgType, instanceId,
		    export, reviewPkgId, friendlyName));

	    buff = br.readLine();
	}

	// The reader is closed only on the normal path. Any exception thrown while parsing leaves it
	// open.
	br.close();

	return pkgs;
    }

    public static String getServerId() {
	String serverID = (String) getServerProperties().get(
		"ibt.server.instance.identifier");
	// Local ids get the OS user name appended, so developer machines on one load balancer get
	// distinct server ids and therefore distinct property prefixes.
	if (serverID != null && serverID.indexOf("localhost") >= 0) {
	    serverID += " (" + System.getProperty("user.name") + ")";
	}
	return serverID;
    }

    public static String getServerFullVersion() {
	String fullVersion = (String) getServerProperties().get("ibt.version");

	// The version must contain a space. The subversion is inserted before the first space; for
	// example "5 beta" with subversion 3 becomes "5.3 beta".
	int pos = fullVersion.indexOf(" ");
	return fullVersion.substring(0, pos) + "." + getSystemSubversion()
		+ fullVersion.substring(pos);
    }

    /**
     * Return the IBT system version.
     * 
     * @return the IBT system version.
     */
    public static String getServerVersion() {
	return getSystemVersion() + "." + getSystemSubversion();
    }

    /**
     * Return the IBT system version.
     * 
     * @return the IBT system version.
     */
    public static String getServerPkgVersion() {
	return getSystemVersion() + "." + getSystemPkgSubversion();
    }

    /**
     * @return whether to generate test completion related xml at the time of
     *         change of status
     */
    public static boolean isGenerateXMLOnTestCompleted() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.generateXMLOnTestCompleted"));
    }

    /**
     * @return whether to print particular messages or not
     */
    public static boolean isDebugSKM() {
	// Read through the instance lookup, so a load-balancer override for this server wins over the
	// server file.
	return Boolean.valueOf(getInstanceProperty("ibt.delivery.server.debugskm"));
    }

    /**
     * Return the SKM log location
     */
    public static String getSKMLogLocation() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.skmLogLocation");
    }

    /**
     * Return the storage type
     * 
     * @return a int containing the storage type
     */
    public static int getStorageType() {
	String storageType = (String) getServerProperties().get(
		"ibt.delivery.server.storage");
	try {
	    // A missing or non-numeric value gives storage type 1.
	    return Integer.parseInt(storageType);
	} catch (NumberFormatException e) {
	    return 1;
	}
    }

    /**
     * Return the program code that shall include program specific code with
     * result xml
     * 
     * @return the program code that shall include program specific code with
     *         result xml
     */
    public static Set<String> getProgramSpecificRequiredCode() {
	String programCode = (String) getServerProperties().get(
		"ibt.delivery.server.programSpecificCode");
	Set<String> retVal = new HashSet<String>();
	if (programCode != null) {
	    // An absent property gives an empty set, never null.
	    retVal.addAll(Arrays.asList(StringHelper.getArray(programCode, ",")));
	}

	return retVal;
    }

    /**
     * Return the program code that shall include form block code with result xml
     * 
     * @return the program code that shall include form block code with result
     *         xml
     */
    public static Set<String> getFormBlockProgramCode() {
	String programCode = (String) getServerProperties().get(
		"ibt.delivery.server.formBlock.programCode");
	Set<String> retVal = new HashSet<String>();
	if (programCode != null) {
	    retVal.addAll(Arrays.asList(StringHelper.getArray(programCode, ",")));
	}
	return retVal;
    }

    /**
     * Return the program code that shall include screen capture images codes
     * with result xml
     * 
     * @return the program code that shall include screen capture images codes
     *         with result xml
     */
    public static Set<String> getScreenProgramCode() {
	String programCode = (String) getServerProperties().get(
		"ibt.delivery.server.screen.programCode");
	Set<String> retVal = new HashSet<String>();
	if (programCode != null) {
	    retVal.addAll(Arrays.asList(StringHelper.getArray(programCode, ",")));
	}
	return retVal;
    }

    /**
     * Return a boolean indicating whether TSO files will be generated
     * 
     * @return <code>true</code> if TSO files will be generated,
     *         <code>false</code> otherwise
     */
    public static boolean isGenerateTSO() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.isgenerateTSO"));
    }

    public static String getSourceDBClassname() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.sourcedb.classname");
    }

    public static String getSourceDBURL() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.sourcedb.url");
    }

    public static String getSourceDBUserName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.sourcedb.username");
    }

    public static String getSourceDBPassword() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.sourcedb.password");
    }

    public static String getSourceDBSchema() {
	String sourceDBSchema = (String) getServerProperties().get(
		"ibt.delivery.server.sourcedb.schema");
	// Only the empty string means no schema here. "NULL" is used literally as a schema name.
	return ((sourceDBSchema != null) && (!sourceDBSchema.equals(""))) ? sourceDBSchema
		+ "."
		: "";
    }

    public static int getRecoverCount() {
	String recoverCount = (String) getServerProperties().get(
		"ibt.delivery.server.recovercount");
	if (recoverCount != null) {
	    // Only a missing key defaults to 1000. A present but non-numeric value throws.
	    return Integer.parseInt(recoverCount);
	} else {
	    return 1000;
	}
    }

    public static String getLogDirectory() {
	return (String) getServerProperties().get(
		"system.org.ets.ibt.delivery.server.logging.directory");
    }

    public static String getCollectorDirectory() {
	return (String) getServerProperties().get("ibt.collector.root.dir");
    }

    public static String getMediaDirectory() {
	return (String) getServerProperties().get("ibt.mediaserver.data.dir");
    }

    public static String getMediaURL() {
	return (String) getServerProperties().get(
		"ibt.mediaserver.file.access.url.prefix");
    }

    public static String getCollectorURL() {
	return (String) getServerProperties().get(
		"ibt.collectorserver.file.access.url.prefix");
    }

    public static String getCollectorFileAccessURL() {
	return (String) getServerProperties().get(
		"ibt.collector.file.access.url.prefix");
    }

    public static String getXMLDirectory() {
	return getInstanceProperty("ibt.delivery.server.xml.dir");
    }

    /**
     * Returns XSD Directory
     * 
     * @return xsd directory
     */
    public static String getXSDDirectory() {
	return getInstanceProperty("ibt.delivery.server.xsd.dir");
    }

    public static String getLinuxOggEncoderDirectory() {
	return getInstanceProperty("ibt.delivery.server.oggencoder.linux.dir");
    }

    public static String getWindowsOggEncoderDirectory() {
	return getInstanceProperty("ibt.delivery.server.oggencoder.win.dir");
    }

    /** Gets the name of the XSD source file */
    public static String getXSDFilename() {
	return getInstanceProperty("ibt.delivery.server.xsd.filename");
    }

    /**
     * Returns a boolean indicating whether XML result should generated post
     * event or pre-event
     * 
     * @return <code>true</code> if XML result should generated post event,
     *         <code>false</code> otherwise
     */
    public static boolean isPostedXMLResult() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.xmlgeneration.at.end.of.test"));
    }

    /**
     * Returns the absolute limit of candidate count that will be used as a
     * cutoff for delayed collector upload
     * 
     * @return the absolute limit of candidate count that will be used as a
     *         cutoff for delayed collector upload
     */
    public static int getRCDelayCutoffLoad() {
	try {
	    // These are two different fallbacks: a missing key gives "50", while an unparsable value
	    // gives 10.
	    return Integer
		    .parseInt(getServerProperties()
			    .getProperty(
				    "ibt.delivery.server.resultsCollector.delayUpload.candidateLoad",
				    "50"));
	} catch (NumberFormatException ne) {
	    return 10;
	}
    }

    /**
     * Returns the time in milliseconds for the delay upload timer interval
     * 
     * @return the time in milliseconds for the delay upload timer interval
     */
    public static long getRCDelayTime() {
	try {
	    // Both a missing key (the property default) and an unparsable value give 180,000 ms, three
	    // minutes.
	    return Long
		    .parseLong(getServerProperties()
			    .getProperty(
				    "ibt.delivery.server.resultsCollector.delayUpload.time.milliseconds",
				    "180000"));
	} catch (NumberFormatException ne) {
	    return 180000;
	}
    }

    /**
     * Returns the cache directory used to store DAT files. This must exist.
     * 
     * @return the cache directory used to store DAT files
     */
    public static String getPackageCacheDirectory() {
	return (String) getServerProperties().get(
		"ibt.cacheserver.cache.dir");
    }

    /**
     * Returns the token expiration duration in milliseconds
     * 
     * @return the expiration duration of the token in milliseconds
     */
    public static int getTokenLiveDuration() {

	try {
	    // A missing or non-numeric value gives 120,000 ms, two minutes.
	    return Integer
		    .parseInt((String) getServerProperties().get(
			    "ibt.delivery.server.tokenliveduration"));
	} catch (NumberFormatException ne) {
	    return 120000;
	}
    }

    /**
     * Returns moving average length.
     * 
     * @return the moving average length or 30000 if not defined in the
     *         configuration properties.
     */
    public static long getStatsMovingAverageWindowLegth() {
	try {
	    // A missing or non-numeric value gives 30,000 ms.
	    return Long.parseLong((String) getServerProperties().get(
		    "ibt.stats.movingAverageWindowLength"));
	} catch (NumberFormatException ne) {
	    return 30000l;
	}
    }

    /**
     * Returns a boolean indicating whether package loaded in cache or result
     * database will be more silent mode. Mainly used for PP and debugging
     * 
     * @return a boolean indicating whether package loaded in cache or result
     *         database will be more silent mode.
     */
    public static boolean isLoadPackageSilent() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.loadpackagesilent"));
    }

    /**
     * @return whether to load the package list from DB or prop file
     */
    public static boolean isLoadPackageListFromDatabase() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.loadpackagelistdb"));
    }

    /**
     * @return whether to load the script from DB or prop file
     */
    public static boolean isLoadScriptFromDatabase() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.loadscriptdb"));
    }

    /**
     * @return return the location of the ACD directory
     */
    public static String getACDLocation() {
	return (String) getServerProperties().get("ibt.delivery.server.acd");
    }

    /**
     * @return return the location of the DelTemp directory
     */
    public static String getDeliveryTemplateLocation() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.deltemp");
    }

    /**
     * @return the location of the TestData directory
     */
    public static String getTestDataLocation() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.testdata");
    }

    /**
     * @return the programs that shall load the preloading objects
     */
    public static HashSet<String> getLoadPackageHelper() {
	String programs = (String) getServerProperties().get(
		"ibt.delivery.server.loadpackagehelper");
	HashSet<String> programSet = new HashSet<String>();

	// "ALL" or "NONE" in any case is kept as a single marker entry. Any other value is split on
	// commas. The property must be present.
	if (programs.equalsIgnoreCase("ALL")
		|| programs.equalsIgnoreCase("NONE")) {
	    programSet.add(programs);
	} else {
	    programSet.addAll(Arrays
		    .asList(StringHelper.getArray(programs, ",")));
	}
	return programSet;
    }

    /**
     * Indicates if only one instance of load-on-demand is allowed.
     * 
     * @return a <code>boolean</code> indicating whether only one instance of
     *         load-on-demand is allowed or not
     */
    public static boolean isLoadOnDemandSingleInstance() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.loadOnDemandSingle"));
    }

    /**
     * @return whether to load CMP data from database or from prop file
     */
    public static boolean isLoadCMPFromDatabase() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.loadCMPDatabaseXMLGeneration"));
    }

    /**
     * @return the JNDI server ID for the server
     */
    public static String getJndiId() {
	return (String) getServerProperties().get(
		"ibt.server.jndi.identifier");
    }

    /**
     * @return the properties used by the load balancer
     */
    public static Properties getLBProperties() {
	// Reads a Properties object stored in the system properties map, not a string. Returns null
	// when none was registered.
	return (Properties) System.getProperties().get("ibt.lb.properties");
    }

    /**
     * Returns the client heartbeat interval in millisecond. This is used to
     * determine if a client is stale.
     * 
     * @return The client heartbeat interval in millisecond.
     */
    public static long getHeartbeatInterval() {
	// The client properties object must be registered as a system-properties entry and contain the
	// interval, otherwise this throws.
	return Long.parseLong(((Properties) System.getProperties().get(
		"ibt.client.properties")).getProperty(
		"ibt.client.heartbeat.interval.msec"));
    }

    /**
     * Returns the secret to be used to authenticate data transferred from cache
     * to client.
     * 
     * @return The secret s string.
     */
    public static String getCacheAuthSecret() {
	return (String) getServerProperties().get("ibt.cache.auth.secret");
    }

    /**
     * Returns the secret key to encrypt the sensitive data in cache.
     * 
     * @return the secret key.
     */
    public static String getKeySecret() {
	return (String) getServerProperties().get(
		"ibt.cache.server.encryption.key.secret");
    }

    /**
     * Returns a list of instruction code that an examinee need to agree to
     * proceed.
     * 
     * @return a <code>ArrayList/code> list of instruction code
     */
    public static ArrayList<String> getInstructionList() {
	ArrayList<String> retList = new ArrayList<String>();
	int sequence = 1;
	Properties p = getServerProperties();
	String instructionCode = (String) p.get("ibt.delivery.instruction."
		+ sequence);

	// Stops at the first missing number only. Blank values are kept, unlike the remote cache URLs.
	while (instructionCode != null) {
	    retList.add(instructionCode);
	    sequence++;
	    instructionCode = (String) p.get("ibt.delivery.instruction."
		    + sequence);
	}
	return retList;
    }

    /**
     * Returns a list of email address to be alerted when new admin data
     * arrives
     * 
     * @return
     */
    public static String[] getSubmitAdminDataNotify() {
	return StringHelper
		.getArray(
			(String) getServerProperties().get(
				"ibt.submitAdminDataNotify.mailto"), ",");
    }

    public static String getEmailHost() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.email.host");
    }

    public static String[] getEmailList() {
	String mailList = (String) getServerProperties().get(
		"ibt.delivery.server.email.list");
	// An absent property gives null rather than an empty array, so callers must check for null.
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    public static String getEmailSender() {
	String mailSender = (String) getServerProperties().get(
		"ibt.delivery.email.alert.sender");
	// An empty or absent sender falls back to the fixed default alert address.
	if (mailSender == null || mailSender.equals(""))
	    mailSender = "alert-sender@mail.example";
	return mailSender;
    }

    public static String[] getPackageEmailList() {
	String mailList = (String) getServerProperties().get(
		"ibt.delivery.package.email.list");
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    /**
     * Returns list of short messages that needs to be sent as alerts
     * 
     * @return list of short messages that needs to be sent as alerts
     */
    public static String[] getShortMessageList() {
	String shortMessageList = (String) getServerProperties().get(
		"ibt.delivery.server.shortmessage");
	if (shortMessageList != null) {
	    return StringHelper.getArray(shortMessageList, ",");
	} else {
	    return null;
	}
    }

    /**
     * Returns admin email list
     * 
     * @return list of admin emails
     */
    public static String[] getIsetEmailList() {
	String mailList = (String) getServerProperties().get(
		"ibt.delivery.server.iset.email.list");
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    /**
     * Returns admin email list
     * 
     * @return list of admin emails
     */
    public static String[] getXbtUploaderEmailList() {
	String mailList = (String) getServerProperties().get(
		"ibt.delivery.server.xbtUpload.email.list");
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    public static String[] getESKMExceptionEmailList() {
	List<String> mails = new ArrayList<String>();
	String mailList = (String) getServerProperties().get(
		"ibt.delivery.server.eskm.exception.email.list");
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    public static String getDBurl() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.result1Url");
    }

    public static boolean isEmailAlertEnabled() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.delivery.server.email.enabled"));
    }

    /**
     * Returns no of seconds after which candidate status updates to DB
     * 
     * @return no of seconds after which candidate status updates to DB
     */
    public static long getStatusUpdateInterval() {
	return Long.parseLong((String) getServerProperties().get(
		"ibt.delivery.server.statusupdate_interval"));
    }

    public static boolean isAudioByteCountAlertEnabled() {
	return Boolean.parseBoolean(getInstanceProperty("ibt.delivery.audiobytecount.email.enabled"));
    }

    /**
     * @return the IBT audiobyte count archive e-mail host
     */
    public static String getAudioByteCountAlertEmailHost() {
	return getInstanceProperty("ibt.delivery.audiobytecount.email.host");
    }

    /**
     * @return the IBT audiobyte count archive e-mail list
     */
    public static String[] getAudioByteCountAlertEmailList() {
	String mailList = getInstanceProperty("ibt.delivery.audiobytecount.email.list");
	if (mailList != null) {
	    return StringHelper.getArray(mailList, ",");
	} else {
	    return null;
	}
    }

    public static String getIbtResourceUrl() {
	return (String) getServerProperties().get("ibt.resource.url");
    }

    public static String getIbtFrontAccessUrl() {
	return (String) getServerProperties().get("ibt.front.access.url");
    }

    public static String getIbtSecureAccessUrl() {
	return (String) getServerProperties().get("ibt.secure.access.url");
    }

    public static String getIbtNonsecureAccessUrl() {
	return (String) getServerProperties().get("ibt.nonsecure.access.url");
    }

    public static String getIbtLocalAccessUrl() {
	return (String) getServerProperties().get("ibt.local.access.url");
    }

    public static boolean isServerActivated() {
	String serverActivationFlag = getInstanceProperty("ibt.lb.activate.flag");
	// A missing activation flag counts as activated. The F5 flag is compared as the exact string
	// "false" (or "true" in the F5 variant), so ibt.server.loadbalancer.F5 must be set, and
	// exactly one of these two methods can return true.
	return (serverActivationFlag == null || serverActivationFlag.equalsIgnoreCase("true")) && getIsLoadBalancerF5().equals("false");
    }

    public static boolean isServerActivatedF5() {
	String serverActivationFlag = getInstanceProperty("ibt.lb.activate.flag");
	return (serverActivationFlag == null || serverActivationFlag.equalsIgnoreCase("true")) && getIsLoadBalancerF5().equals("true");
    }

    public static void setServerActivated(boolean newFlag) {
	logger.info("Server Active Flag set to {}", newFlag);
	// Stored through setInstanceProperty, so it affects only this server id and is read back by
	// the two isServerActivated methods.
	setInstanceProperty("ibt.lb.activate.flag", "" + newFlag);
    }

    /**
     * 
     * @return retrieve URL used to access Test Planning web service
     */
    public static String getTestPlanningWebServiceURL() {
	return (String) getServerProperties().get("ibt.delivery.server.testplan.url");
    }

    public static String getTestPlanningWebServiceUsername() {
	return (String) getServerProperties().get("ibt.delivery.server.testplan.username");
    }

    public static String getTestPlanningWebServicePassword() {
	return (String) getServerProperties().get("ibt.delivery.server.testplan.password");
    }

    public static String getExternalServicesSecurityUsername() {
	return (String) getServerProperties().get("ibt.external.services.security.username");
    }

    public static String getExternalServicesSecurityPassword() {
	return (String) getServerProperties().get("ibt.external.services.security.password");
    }

    public static String getApUploadURL() {
	return getInstanceProperty("ibt.ap.upload.url");
    }

    /**
     * 
     * @return the package monitor unload time length in minutes
     */
    public static int getPackageUnloadTime() {
	String packageUnloadTime = (String) getServerProperties().get(
		"ibt.cacheproxy.package.unload.time");
	if (packageUnloadTime == null) {
	    return 60;
	}
	try {
	    // The value is in minutes. A missing or non-numeric value gives 60.
	    return Integer.parseInt(packageUnloadTime);
	} catch (NumberFormatException e) {
	    return 60;
	}
    }

    /**
     * @return the memory threshold where a package is unloaded
     */
    public static double getPackageUnloadMemoryThreshold() {
	String threshold = (String) getServerProperties().get(
		"ibt.package.unload.memory.threshold");
	if (threshold == null) {
	    return 0.25;
	}
	try {
	    // The property is an integer percentage. For example, "25" becomes 0.25, and a decimal
	    // such as "25.5" is invalid and falls back to 0.25.
	    return Integer.parseInt(threshold) / 100.0;
	} catch (NumberFormatException e) {
	    return 0.25;
	}
    }

    /**
     * @return the minimum memory size for a test. This is only used by the
     *         unload package monitor to know if it can safely unload packages
     *         or not.
     */
    public static long getTestMinMemorySize() {
	String memorySize = (String) getServerProperties().get(
		"ibt.cacheproxy.package.testmin.memory");
	if (memorySize == null) {
	    return 20L * 1000L * 1000L;
	}
	try {
	    // The property is in megabytes of 1,000,000 bytes. For example, "20" becomes 20,000,000,
	    // which is also the default. The multiplication is done in long, so it does not overflow
	    // int.
	    return Integer.parseInt(memorySize) * 1000L * 1000L;
	} catch (NumberFormatException e) {
	    return 20L * 1000L * 1000L;
	}
    }

    /**
     * Return a property from the load balancer properties. The property is
     * searched with the server id as prefix, then with the first part of the
     * server id (before ":"), then with the environment as prefix (unless the
     * key is "environment" itself), and finally without any prefix.
     * 
     * @param key
     *            the key whose value needs to be returned
     * @param defaultValue
     *            a default value to return if not found
     * @return the property's value or <code>defaultValue</code> if it does not
     *         exist
     */
    protected static String getLBProperty(String key, String defaultValue) {
	// We extract the ibt.lb.properties property, or nothing if empty.
	Properties lbProperties = getLBProperties();

	String retVal = null;
	if (lbProperties != null) {
	    // getServerId may append " (user)" for localhost ids, and that suffix becomes part of the
	    // server-specific prefix used for lookups.
	    String serverId = getServerId();

	    // We try to lookup the property based on this serverId
	    String result = lbProperties.getProperty(serverId + "." + key);
	    if (result != null) {
		return result;
	    }

	    // We then try to lookup the property based on the cluster id
	    String clusterId = StringHelper.getFirstPart(serverId, ":");
	    result = lbProperties.getProperty(clusterId + "." + key);
	    // If found, we return immediately the property
	    if (result != null) {
		return result;
	    }

	    // If it is not an environment variable, we now will check if the
	    // property is defined for this
	    // environment, and we return it, if it is defined.
	    if (!key.equals("environment")) {
		// Get the effective environment
		String environement = getEnvironment();
		if (environement != null) {
		    result = lbProperties.getProperty(environement + "." + key);
		}
		// If found, we return immediately the property
		if (result != null) {
		    return result;
		}
	    }

	    // If everything else failed, we look for the property without any
	    // prefix
	    retVal = lbProperties.getProperty(key);
	}
	// If we got nothing and the default value was set, we set it
	if (retVal == null) {
	    retVal = defaultValue;
	}
	// Only the returned value is trimmed. A default value is also trimmed, and a null default
	// stays null.
	return retVal != null ? retVal.trim() : null;
    }

    /**
     * Determines if checked in candidates must be posted to some specific URL
     * for an external service.
     * 
     * @return <code>true</code> if checked in candidates must be posted to some
     *         specific URL for an external service, <code>false</code>
     *         otherwise.
     */
    public static boolean isPostCandidateCheckin() {
	return Boolean.valueOf((String) getServerProperties().get(
		"ibt.external.services.checkin.ispost"));
    }

    public static boolean isProcessResult() {
	String isProcessResult = (String) getServerProperties().get(
		"ibt.delivery.standalone.isProcessResult");
	return (isProcessResult != null) && Boolean.valueOf(isProcessResult);
    }

    public static String[] getCandidateCheckinPostURLs(String creator,
	    String event) {
	return getCandidateCheckinPostURLsFromServerData(
		GlobalServerDataSingleton.getInstance(), creator, event);
    }

    /**
     * Return the list of URLs for the specified creator.event to post candidate
     * event data to.
     * 
     * @param data
     *            the Global Server Data cache to look into
     * @param creator
     *            the creator code
     * @param event
     *            the event code
     * 
     * @return the list of URLs for this creator.event, empty if none
     */
    public static String[] getCandidateCheckinPostURLsFromServerData(
	    GlobalServerDataSingleton data, String creator, String event) {
	List<String> retlist = null;
	// The map key is "creator.event", so both parts must match the configured key exactly.
	List<String> list = data.getEVENT_OUTCOME_CHECKIN_POST_MAP().get(
		creator + "." + event);
	// Never returns null. An unknown creator.event key gives an empty array.
	if (list == null) {
	    retlist = new ArrayList<String>();
	    return retlist.toArray(new String[retlist.size()]);
	} else {
	    return list.toArray(new String[list.size()]);
	}
    }

    public static String getEnvironment() {
	return getInstanceProperty("environment");
    }

    /**
     * Load-balancer properties take precedence. Only when no layer there has the key does the
     * lookup fall back to getServerPropertyImpl.
     */
    public static String getInstanceProperty(String key) {
	String lbProperty = getLBProperty(key, null);
	return lbProperty == null ? getServerPropertyImpl(key) : lbProperty;
    }

    public static void setInstanceProperty(String key, String value) {
	// The value is written under the server-id prefix, which is the first layer getLBProperty
	// checks, so it overrides every cluster, environment or unprefixed value for this server. This
	// requires the ibt.lb.properties system entry to exist.
	getLBProperties().setProperty(getServerId() + "." + key, value);
    }

    public static String getIBISDataWSLogin() {
	return (String) getServerProperties().get(
		"ibt.ibis.data.webservice.login");
    }

    public static String getIBISDataWSPassword() {
	return (String) getServerProperties().get(
		"ibt.ibis.data.webservice.password");
    }

    /**
     * Returns the regular expression pattern used to validate Texas package
     * codes
     * 
     * @return the regular expression pattern used to validate Texas package
     *         codes
     */
    public static String getTexasMTTPackageCodePattern() {
	return (String) getServerProperties().get(
		"ibt.texasmtt.package.code.pattern");
    }

    /**
     * Returns the GRE educational status property
     * 
     * @return the GRE educational status property
     */
    public static String getGREEducationalStatus() {
	return (String) getServerProperties().get(
		"ibt.gre.educational.status");
    }

    /**
     * Return the low limit we wanna recover for result data
     * 
     * @return lowLimit
     */
    public static int getResultDataLowLimit() {
	return Integer.parseInt((String) getServerProperties().get(
		"ibt.delivery.localserver.resultdata.lowlimit"));
    }

    /**
     * Return the up limit we wanna recover for result data
     * 
     * @return upLimit
     */
    public static int getResultDataUpLimit() {
	return Integer.parseInt((String) getServerProperties().get(
		"ibt.delivery.localserver.resultdata.uplimit"));
    }

    /**
     * Return the AIDI Data Directory we wanna save csv file for result data
     * 
     * @return AIDIDataDirectory
     */
    public static String getAIDIDataDirectory() {
	return (String) getServerProperties().get(
		"ibt.aidi.data.directory");
    }

    /**
     * Return the Screen Data Directory we wanna save jpg file for result data
     * 
     * @return ScreenDataDirectory
     */
    public static String getScreenDataDirectory() {
	return (String) getServerProperties().get(
		"ibt.screen.data.directory");
    }

    public static int getIsAliveThreadSleep() {

	// Absent gives 60,000. A present non-numeric value throws rather than falling back.
	if (!getServerProperties().containsKey("ibt.isAlive.thread.sleep")) {
	    return 60000;
	} else {
	    return Integer.parseInt((String) getServerProperties().get(
		    "ibt.isAlive.thread.sleep"));
	}
    }

    /**
     * Returns a boolean indicating whether xml generation feature is supported
     * 
     * @return <code>true</code> if xml generation feature is supported,
     *         <code>false</code> otherwise
     */
    public static boolean isXMLGenerationEnabled() {
	return Boolean.valueOf(getInstanceProperty("ibt.delivery.server.XMLGeneration.enabled"));
    }

    public static String getXmlGenerationCRDSWebServiceUrl() {
	return getInstanceProperty("ibt.delivery.server.XMLGeneration.CRDS.web.service.url");
    }

    public static String getXMLGenerationDebugAppointmentFilter() {
	return getInstanceProperty("ibt.delivery.server.XMLGeneration.debug.appointment.filter");
    }

    public static String getActiveDirectoryURL() {
	return getInstanceProperty("ibt.delivery.server.activedirectory.URL");
    }

    public static String getActiveDirectoryBase() {
	return getInstanceProperty("ibt.delivery.server.activedirectory.base");
    }

    public static int getSTNDataRefreshInterval() {
	return Integer.parseInt(getInstanceProperty("ibt.delivery.server.STNDataRefreshInterval"));
    }

    public static boolean isLoadSTNData() {
	return Boolean.valueOf(getInstanceProperty("ibt.delivery.server.loadSTNData"));
    }

    public static String getSTNDataDirectory() {
	return getInstanceProperty("ibt.delivery.server.STNData.dir");
    }

    public static String getStringEncodingName() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.parse.String.encoding");
    }

    public static String getStringEncodingNameIPackage() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.parse.iPackage.String.encoding");
    }

    public static List<String> getIASupportedPrograms() {
	String programCodes = (String) getServerProperties().get(
		"ibt.delivery.admin.ias.supportProgram");
	List<String> retVal = new ArrayList<String>();
	if (programCodes != null) {
	    retVal.addAll(Arrays
		    .asList(StringHelper.getArray(programCodes, ",")));
	}

	return retVal;
    }

    /**
     * 
     * @return a map of administration code to break lock timer time
     */
    public static Map<String, Integer> getBreakLockTime() {
	Map<String, Integer> retval = new HashMap<String, Integer>();
	Properties p = getServerProperties();
	int sequence = 1;

	String value = p.getProperty("ibt.break.lock.time." + sequence);

	while (value != null) {

	    String[] tokens = value.split(",");
	    // Each entry is "code,number" with sequence numbers starting at 1. Reading stops at the
	    // first missing sequence number. A repeated code keeps the later value, and an entry
	    // without a comma throws.
	    retval.put(tokens[0], Integer.parseInt(tokens[1]));

	    sequence++;
	    value = p.getProperty("ibt.break.lock.time." + sequence);

	}
	return retval;
    }

    public static ArrayList<PropertyData> getPropertyData() {
	ArrayList<PropertyData> pdList = new ArrayList<PropertyData>();

	Properties p = getServerProperties();
	PropertyData pd;
	String[] token;
	int sequence = 1;

	String value = p.getProperty("cp.property.override." + sequence);

	while (value != null) {
	    // The format is "displayName,propertyName[,value...]". Every token from index 2 on becomes
	    // an allowed value. At least two tokens are required.
	    token = value.split(",");
	    pd = new PropertyData();
	    pd.setPropertyDisplayName(token[0]);
	    pd.setPropertyName(token[1]);

	    for (int i = 2; i < token.length; i++) {
		pd.addValues(token[i]);
	    }
	    pdList.add(pd);
	    sequence++;
	    value = p.getProperty("cp.property.override." + sequence);

	}

	return pdList;
    }

    public static Map<String, ArrayList<String>> getHelpDeskACL() {
	Map<String, ArrayList<String>> retVal = new HashMap<String, ArrayList<String>>();
	String[] tokens;
	String[] roles;
	Properties p = getServerProperties();
	String value = null;
	int sequence = 1;

	value = p.getProperty("ibt.helpdesk.utilities.acl." + sequence);

	while (value != null) {
	    tokens = value.split(",");
	    // The format is "key,role1|role2". The pipe is escaped because split takes a regular
	    // expression.
	    roles = tokens[1].split("\\|");
	    retVal.put(tokens[0], new ArrayList<String>(Arrays.asList(roles)));
	    sequence++;
	    value = p.getProperty("ibt.helpdesk.utilities.acl." + sequence);

	}
	return retVal;

    }

    /**
     * Indicates if the exit time of the load-on-demand tests should be aligned
     * to the package admin end date (banner mode) with respect to the maximum
     * test session duration.
     * 
     * @return a <code>boolean</code> indicating whether the
     * 
     *         exit time of the load-on-demand tests should be aligned to the
     *         package admin end date (banner mode) with respect to the maximum
     *         test session duration or not
     */
    public static boolean isLoadOnDemandAbsoluteTime() {
	return Boolean.valueOf(getInstanceProperty("ibt.delivery.server.package.loadondemand.absolute.time"));
    }

    public static String getInstanceId() {
	return getInstanceProperty("ibt.delivery.server.instanceId");
    }

    public static String getECTFileLocation() {
	return (String) getServerProperties().get("ibt.ect.file.dir");
    }

    public static String getSampleImageLocation() {
	return (String) getServerProperties().get("ibt.sampleimages.dir");
    }

    /**
     * This returns a default value of the Time Multiplier for in case you you
     * are not able to get the AD value.
     * 
     * @return the default ADA time multiplier which is set in the property
     *         ibt.ada.timeMultiplier.default, accessible with
     *         getServerProperties.
     */
    public static double getADADefaultTimeMultiplier() {
	return Double.parseDouble((String) getServerProperties().get(
		"ibt.ada.timeMultiplier.default"));
    }

    /**
     * Should we recover candidate who was in the wrong section and the
     * qualification section(found at runtime)
     * 
     * @return is recovery wrong section shutdown
     */
    public static boolean isRecoveryWrongSectionShutdown() {
	String isRecoveryWrongSectionShutdown = (String) getServerProperties()
		.get("ibt.delivery.server.isRecoveryWrongSectionShutdown");
	// An absent property counts as true. Only a value that is not "true" disables the behavior.
	return isRecoveryWrongSectionShutdown == null
		|| Boolean.valueOf(isRecoveryWrongSectionShutdown);
    }

    /**
     * @return the UserTransaction JNDI name
     */
    public static String getUserTransactionLookup() {
	return (String) getServerProperties().get(
		"ibt.delivery.server.user.transaction.lookup");
    }

    /**
     * @return the base URL for college portal
     */
    public static String getClepPortalURL() {
	String defaultVal = "https://portal.example/checkin/services/tickets";
	String value = (String) getServerProperties().get(
		"ibt.clep.portal.url");
	// Only an absent value uses the built-in default. An empty string is returned as is.
	if (value == null) {
	    value = defaultVal;
	}
	return value;
    }

    /**
     * @return the base URL for eias
     */
    public static String getClepEAISURL() {
	String defaultVal = "https://identity.example/xlWebApp/";
	String value = (String) getServerProperties().get(
		"ibt.clep.eias.url");
	if (value == null) {
	    value = defaultVal;
	}
	return value;
    }

    /**
     * @return the client keystore to use to authenticate with college portal
     *         server
     */
    public static String getClepPortalClientKeystoreFullPath() {
	String defaultVal = System.getProperty("jboss.server.home.dir")
		+ File.separator + "conf" + File.separator + "ibt"
		+ File.separator + "data" + File.separator + "keystore"
		+ File.separator + "clepPortalClientKeyStore";
	// An empty value also falls back to the default keystore under the JBoss
	// conf/ibt/data/keystore directory.
	String value = (String) getServerProperties().get(
		"ibt.clep.portal.client.keystore.full.path");
	if (value == null || value.isEmpty()) {
	    value = defaultVal;
	}
	return value;
    }

    /**
     * @return the clep key store password
     */
    public static String getClepPortalClientKeystorePassword() {
	String defaultVal = "changeit";
	String value = (String) getServerProperties().get(
		"ibt.clep.portal.client.keystore.pwd");
	// Falls back to the standard default keystore password only when the property is absent.
	if (value == null) {
	    value = defaultVal;
	}
	return value;
    }
    
    /**
     * @return a set of String of role names that can perform MST operations
     */
    public static Set<String> getMSTOperationalRole() {
	Set<String> mstRoleSet = new HashSet<String>();
	String commaSepRole = getServerProperties().getProperty(
		"ibt.delivery.server.mst.role.operational");

	// Each role is stored in both upper and lower case, so lookups match only those two casings.
	// Mixed-case names and names with spaces around the commas do not match. The property must be
	// present.
	for (String role : commaSepRole.split(",")) {
	    mstRoleSet.add(role.toUpperCase());
	    mstRoleSet.add(role.toLowerCase());
	}
	return mstRoleSet;
    }

    /**
     * @return the time in milliseconds to wait for the test package to
     *         generate XML result (10 days if not defined)
     */
    public static long getResultPendingTime() {
	String r = getInstanceProperty("ibt.delivery.server.XMLGeneration.result.pending.appt.generation.time.minutes");
	if (r != null) {
	    // Converts minutes to milliseconds; for example, 30 becomes 1,800,000. When the property
	    // is absent the default is 10 days = 864,000,000 ms. A present non-numeric value throws.
	    return Long.parseLong(r) * 60 * 1000;
	}
	return 10L * 24 * 60 * 60 * 1000;
    }

    /**
     * @return the semaphore timeout (in milliseconds) for the cache before it
     *         times out on a semaphore request.
     */
    public static int getSemaphoreTimeout() {
	return Integer.parseInt(getInstanceProperty("ibt.server.cache.semaphore.timeout"));
    }

    /**
     * @return the time to authenticate with college portal server
     */
    public static int getClepTcaAuthAuthTime() {

	String defaultVal = "10";

	String value = (String) getServerProperties().get(
		"ibt.clep.tca.auth.time");
	if (value == null) {
	    value = defaultVal;
	}
	// Defaults to "10" only when absent. A present non-numeric value throws.
	return Integer.parseInt(value);
    }

    /**
     * @return ctlid of "How did you prepare for this examination"
     */
    public static String getClepHowDidYouPrepareCtlID() {
	String prepareId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.how.did.you.prepare.ctlid");
	return prepareId;
    }

    /**
     * @return ctlid of "What was the amount of time it took you to complete this
     *         test?"
     */
    public static String getClepTimeToAnswerCtlID() {
	String timeId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.time.to.answer.ctlid");
	return timeId;
    }
    
    /**
     * @return ctlid of "French subject best known language"
     */
    public static String getClepFrenchBestKnownLanguageCtlID() {
	String langId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.french.best.known.lang.ctlid");
	return langId;
    }
    
    /**
     * @return ctlid of "Spanish subject best known language"
     */
    public static String getClepSpanishBestKnownLanguageCtlID() {
	String langId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.spanish.best.known.lang.ctlid");
	return langId;
    }


    /**
     * @return ctlid of "German subject best known language"
     */
    public static String getClepGermanBestKnownLanguageCtlID() {
	String langId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.german.best.known.lang.ctlid");
	return langId;
    } 
   
    
    /**
     * @return ctlid of "French subject experience"
     */
    public static String getClepFrenchExperienceCtlID() {
	String expId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.french.experience.ctlid");
	return expId;
    }
    
    /**
     * @return ctlid of "Spanish subject experience"
     */
    public static String getClepSpanishExperienceCtlID() {
	String expId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.spanish.experience.ctlid");
	return expId;
    }


    /**
     * @return ctlid of "German subject experience"
     */
    public static String getClepGermanExperienceCtlID() {
	String expId = (String) getServerProperties().get(
		"ibt.xmlgen.clep.german.experience.ctlid");
	return expId;
    } 
    
    /**
     * Reads ibt.delivery.server.clep.makeCollegePortalCall.
     * 
     * @return <code>true</code> if the College portal web service call must be
     *         skipped, <code>false</code> otherwise (Default)
     */
    public static boolean isSkipCollegePortalCall() {
	String makeCallString = (String) getServerProperties().get(
		"ibt.delivery.server.clep.makeCollegePortalCall");
	if(makeCallString == null) {
	    return false;
	}
	// Inverted flag: an absent property means the call is made, and only a value that is not
	// "true" skips it.
	return !Boolean.valueOf(makeCallString);
    }

    /**
     * @return the F5 load balancer flag
     */
    public static String getIsLoadBalancerF5() {
	return (String) getServerProperties().get("ibt.server.loadbalancer.F5");
    }
    
    public static String getDantesGAApptWhereClause() {
	return (String) getServerProperties().get("ibt.server.dantes.ga.ibtlite.whereclause");
    }

}
