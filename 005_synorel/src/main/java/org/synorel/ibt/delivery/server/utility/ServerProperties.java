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
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageInfoData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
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
		includeInactive, readPackageOverrideList());

	// Keyed by package id, so a later row for the same id replaces an earlier one. Review clones
	// share this map under their review id.
	Map<String, PackageAdminData> map = new HashMap<String, PackageAdminData>();

	for (PackageAdminData packageAdminData : retList) {
	    setLatestPackageInfo(packageAdminData);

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

		    List<AdminData> consolidatedAdmin = ServerUtility.consolidateAdminData(packageAdminData,
			    packageAdminData.getTestSetIdList(false), adminList, consolidate ? 1 : 0, false);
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

		setLatestPackageInfo(clonedPackageAdminData);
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
	    packageAdminData.setBlockFormDataList(getBlockFormData(packageAdminData));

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
	    setLatestPackageInfo(packageAdminData);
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

		setLatestPackageInfo(clonedPackageAdminData);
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
	    List<AdminData> adminList = getAdminInfoData(packageAdminData);
	    if (adminList.size() > 0) {
		// When the file gave admins, database rows with a matching code take the file's adjusted
		// dates. Non-matching rows are flagged for update and use their own dates as adjusted
		// dates.
		if (packageAdminData.getAdminList().size() > 0) { // package
		    // contains
		    // admin
		    // info
		    for (AdminData adminInfo : adminList) {
			AdminData matched = null;
			for (AdminData admindata : packageAdminData.getAdminList()) {
			    if (admindata.getAdminCode().equals(
				    adminInfo.getAdminCode())) {
				matched = admindata;
			    }
			}
			{
			    if (matched != null) {
				adminInfo.setAdjAdminStartDate(matched
					.getAdjAdminStartDate());
				adminInfo.setAdjAdminEndDate(matched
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
			    .consolidateAdminData(packageAdminData,
				    packageAdminData.getTestSetIdList(false), adminList, 1, false);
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
	    packageAdminData.setBlockFormDataList(getBlockFormData(packageAdminData));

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
	StringTokenizer fieldTokens;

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
	    fieldTokens = new StringTokenizer(tokens.nextToken());

	    String pkgId = fieldTokens.nextToken().trim();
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
	    if (fieldTokens.countTokens() != 7 && fieldTokens.countTokens() != 5
		    && fieldTokens.countTokens() != 8 && fieldTokens.countTokens() != 6
		    && fieldTokens.countTokens() != 2 && fieldTokens.countTokens() != 0) {
		throw new Exception("Invalid number of package parameters"
			+ ", count = " + fieldTokens.countTokens());
	    }

	    // countTokens() counts only the tokens still unread, so each later check sees the smaller
	    // number left by the earlier branch. A line of 7 consumes 5 here and then matches the "2"
	    // test below. A line of 8 consumes 6 in the next branch and also ends at 2.
	    if (fieldTokens.countTokens() == 7 || fieldTokens.countTokens() == 5) {
		adminCode = fieldTokens.nextToken().trim();

		// Default start/end date to none patterns
		if (fieldTokens.hasMoreTokens()) {
		    // Date and time arrive as two separate tokens and are joined with a single space. The
		    // load step later appends ".00" and passes the result to Timestamp.valueOf, so the
		    // time token must be in hh:mm:ss form.
		    adminStart = fieldTokens.nextToken().trim() + " "
			    + fieldTokens.nextToken().trim();
		    adminEnd = fieldTokens.nextToken().trim() + " "
			    + fieldTokens.nextToken().trim();
		}
	    }

	    // Once the previous branch has run, only 0 or 2 tokens remain, so this branch fires only
	    // for lines that started with 6 or 8 tokens.
	    if (fieldTokens.countTokens() == 8 || fieldTokens.countTokens() == 6) {
		adminCode = fieldTokens.nextToken().trim();

		// Default start/end date to none patterns
		if (fieldTokens.hasMoreTokens()) {
		    adminStart = fieldTokens.nextToken().trim() + " "
			    + fieldTokens.nextToken().trim();
		    adminEnd = fieldTokens.nextToken().trim() + " "
			    + fieldTokens.nextToken().trim();
		}
		adminExtendedFlag = fieldTokens.nextToken().trim();
	    }

	    // The 7 and 8 cases can no longer be true at this point. Reaching here with 2 tokens left
	    // means the line either had only load-on-demand values or had them after the admin block.
	    if (fieldTokens.countTokens() == 7 || fieldTokens.countTokens() == 8
		    || fieldTokens.countTokens() == 2) {
		loadOnDemandMinutes = fieldTokens.nextToken().trim();
		loadOnDemandSingleInstance = fieldTokens.nextToken().trim();
	    }

	    // The second "|" field is required and must hold at least mode, type, instance and export.
	    // A line with no "|" or with fewer than four tokens here throws NoSuchElementException and
	    // aborts the read.
	    fieldTokens = new StringTokenizer(tokens.nextToken()); // read
	    // mode/type/instace
	    // and
	    // export
	    String mode = fieldTokens.nextToken().trim().toUpperCase();
	    String pkgType = fieldTokens.nextToken().trim().toUpperCase();
	    String instanceId = fieldTokens.nextToken().trim().toUpperCase();
	    String export = fieldTokens.nextToken().trim().toUpperCase();

	    String reviewPkgId = null;
	    if (fieldTokens.hasMoreTokens()) { // optional review package id
		reviewPkgId = fieldTokens.nextToken().trim();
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

    /** @return directory of the uploaded collector data, the collector root directory if not set */
    public static String getCollectorDataDirectory() {
	return getString("ibt.collector.data.dir", getCollectorDirectory());
    }

    /**
     * @return destinations that loaded admin data, ACDs and score configurations are re-posted to:
     *         entries separated by ';', each "baseURL,userId,password[,audience]"; empty if not set
     */
    public static List<List<String>> getWebServiceReposterURLInfo() {
	List<List<String>> list = new ArrayList<List<String>>();
	String value = getString("ibt.webservice.reposter.url.info", "");
	for (String entry : value.split(";")) {
	    if (!entry.trim().isEmpty()) {
		List<String> fields = new ArrayList<String>();
		for (String field : entry.split(",")) {
		    fields.add(field.trim());
		}
		list.add(fields);
	    }
	}
	return list;
    }

    /** @return whether re-posts authenticate with an OAuth token instead of user and password */
    public static boolean isProducerOAuthRepostFlag() {
	return Boolean.parseBoolean(getString("ibt.webservice.reposter.oauth", "false"));
    }

    /** @return whether draft packages may be loaded through the draft package service */
    public static boolean isDraftPkgLoadAllowed() {
	return Boolean.parseBoolean(getString("ibt.draftpkg.load.allowed", "false"));
    }

    /** @return days a loaded draft package stays valid */
    public static int getDraftPkgExpDays() {
	return getInt("ibt.draftpkg.expiration.days", 7);
    }

    /** @return secret key the remote proctor web hooks are signed with */
    public static String getRemoteProctorWebHookSecreteKey() {
	return getString("ibt.remoteproctor.webhook.secret.key", null);
    }

    /** @return milliseconds a test management session lives without use */
    public static long getTestSessionTimeout() {
	return getLong("ibt.testmgmt.session.timeout", 30L * 60 * 1000);
    }

    /** @return milliseconds between clean-ups of timed-out test management sessions */
    public static long getTestSessionCleanupInterval() {
	return getLong("ibt.testmgmt.session.cleanup.interval", 60L * 1000);
    }

    /** @return whether responses carry the Strict-Transport-Security header */
    public static boolean isContentSecurityTransportHeaderEnabled() {
	return Boolean.parseBoolean(getString("ibt.security.header.strict.transport.enabled", "false"));
    }

    /** @return whether responses carry the Content-Security-Policy header */
    public static boolean isContentSecurityHeaderEnabled() {
	return Boolean.parseBoolean(getString("ibt.security.header.content.security.enabled", "false"));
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
    public static Set<String> getClepHowDidYouPrepareCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.how.did.you.prepare.ctlid", null));
    }

    /**
     * @return ctlid of "What was the amount of time it took you to complete this
     *         test?"
     */
    public static Set<String> getClepTimeToAnswerCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.time.to.answer.ctlid", null));
    }
    
    /**
     * @return ctlid of "French subject best known language"
     */
    public static Set<String> getClepFrenchBestKnownLanguageCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.french.best.known.lang.ctlid", null));
    }
    
    /**
     * @return ctlid of "Spanish subject best known language"
     */
    public static Set<String> getClepSpanishBestKnownLanguageCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.spanish.best.known.lang.ctlid", null));
    }


    /**
     * @return ctlid of "German subject best known language"
     */
    public static Set<String> getClepGermanBestKnownLanguageCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.german.best.known.lang.ctlid", null));
    } 
   
    
    /**
     * @return ctlid of "French subject experience"
     */
    public static Set<String> getClepFrenchExperienceCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.french.experience.ctlid", null));
    }
    
    /**
     * @return ctlid of "Spanish subject experience"
     */
    public static Set<String> getClepSpanishExperienceCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.spanish.experience.ctlid", null));
    }


    /**
     * @return ctlid of "German subject experience"
     */
    public static Set<String> getClepGermanExperienceCtlID() {
	// one or more component ids, comma separated
	return new HashSet<String>(getList(
		"ibt.xmlgen.clep.german.experience.ctlid", null));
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


    /**
     * Return the packages of this instance to be loaded into the candidate cache, with their
     * administrations. A package that does not exist or (eSKM) has no active administration goes to
     * errorPkgList instead.
     * 
     * @param checkScoreConfig
     *            0: no score configuration check, 1: in the database, 2: also on demand from eSKM
     * @param isCheckLoadDate
     *            whether only packages whose load date has come are listed
     * @param isShowSummary
     *            whether the list is logged
     * @return the packages, sorted by package id
     */
    public static List<PackageAdminData> getPreloadPackage(String instanceId, int checkScoreConfig,
	    boolean isCheckLoadDate, boolean isShowSummary, List<PackageAdminData> errorPkgList) {
	List<PackageAdminData> retList = new ArrayList<PackageAdminData>();
	for (PackageAdminData packageAdminData : ServerUtility.getResult1AccessUtilities()
		.getPackageAdminList(instanceId, isCheckLoadDate, readPackageOverrideList())) {
	    if (setAdminData(packageAdminData, checkScoreConfig)) {
		retList.add(packageAdminData);
	    } else {
		errorPkgList.add(packageAdminData);
	    }
	}
	if (isShowSummary) {
	    logger.info("Package list from database:");
	    for (PackageAdminData packageAdminData : retList) {
		logger.info("  {} {}", packageAdminData.getPkgId(), packageAdminData.getPreBuiltObjectMode());
	    }
	}
	System.setProperty("iBTTotalPkgCnt", retList.size() + "");
	Collections.sort(retList, Comparator.comparing(PackageAdminData::getPkgId));
	return retList;
    }

    public static List<PackageAdminData> getPreloadPackage(String instanceId, int checkScoreConfig,
	    boolean isCheckLoadDate, boolean isShowSummary) {
	return getPreloadPackage(instanceId, checkScoreConfig, isCheckLoadDate, isShowSummary,
		new ArrayList<PackageAdminData>());
    }

    /**
     * @return a package with its administrations, from the database; null if it is not listed
     */
    public static PackageAdminData getPackageAdminData(String pkgId, int checkScoreConfig) {
	PackageAdminData packageAdminData = ServerUtility.getResult1AccessUtilities().getPackageAdminData(pkgId);
	if (packageAdminData != null) {
	    setAdminData(packageAdminData, checkScoreConfig);
	}
	return packageAdminData;
    }

    /**
     * Completes a listed package with its package information and administrations.
     * 
     * @return false if the package does not exist or an eSKM package has no active administration
     */
    private static boolean setAdminData(PackageAdminData packageAdminData, int checkScoreConfig) {
	setLatestPackageInfo(packageAdminData);
	if (!packageAdminData.isPackageExist()) {
	    logger.info("{} does not exist in the Package Database!", packageAdminData.getPkgId());
	    return false;
	}
	Result1AccessUtilitiesIF access = ServerUtility.getResult1AccessUtilities();
	packageAdminData.setAdminDataList("MST".equals(packageAdminData.getPkgStructure())
		? access.getAdminDataListMST(packageAdminData, checkScoreConfig)
		: access.getAdminDataList(packageAdminData, checkScoreConfig));
	packageAdminData.setActive();
	// the update time of each admin's test configuration, compared with the loaded package's
	for (String testSetId : packageAdminData.getTestSetIdList(false)) {
	    for (AdminData adminData : packageAdminData.getAdminList()) {
		packageAdminData.getTestSetAdminData(testSetId).setTestConfigUpdateTime(adminData.getAdminCode(),
			access.getDeliveryWeightLatestTimestamp(packageAdminData.getPkgId(), testSetId, adminData.getAdminCode()));
	    }
	}
	if ("eSKM".equals(packageAdminData.getScoreModule()) && packageAdminData.getActiveAdmin().size() == 0) {
	    logger.error("ADMIN ERROR: {} - there is no active admin !!!", packageAdminData.getPkgId());
	    return false;
	}
	return true;
    }

    /**
     * Sets the information of the latest release of a package, read from the package database.
     */
    private static void setLatestPackageInfo(PackageAdminData packageAdminData) {
	PackageInfoData info = ServerUtility.getPackageReader().getLatestPackageInfo(packageAdminData.getPkgId());
	packageAdminData.setPackageExist(info != null);
	if (info == null) {
	    return;
	}
	packageAdminData.setPkgId(info.getPkgId());
	packageAdminData.setReleaseNumber(info.getReleaseNumber());
	packageAdminData.setPkgDescription(info.getPkgDescription());
	packageAdminData.setEarlyDeliveryDate(info.getEarlyDeliveryDate());
	packageAdminData.setLaterDeliveryDate(info.getLaterDeliveryDate());
	packageAdminData.setProgramSystemCode(info.getProgramSystemCode());
	packageAdminData.setFunctionCode(info.getFunctionCode());
	packageAdminData.setScoreTest(info.getScoreTest());
	packageAdminData.setSkmCode(info.getSkmCode());
	packageAdminData.setXMLType(info.getXMLType());
	packageAdminData.setPkgStructure(info.getPkgStructure());
	packageAdminData.setDeliveryMethod(info.getDeliveryMethod());
	packageAdminData.setScoreModule(info.getScoreModule());
	packageAdminData.setCompositePackage(info.isCompositePackage());
	packageAdminData.setTargetSystem(info.getTargetSystem());
	packageAdminData.setFormRelationTimestamp(info.getFormRelationTimestamp());
	packageAdminData.setContentChecksum(ServerUtility.getPackageReader().getContentChecksum(info.getPkgId()));
	// the package's test sets (its TSS components)
	for (String testSetId : ServerUtility.getPackageReader().getTestSetIdList(info.getPkgId(), info.isCompositePackage())) {
	    packageAdminData.getTestSetAdminData(testSetId);
	}
    }

    /** @return the blocked forms of all test sets of a package */
    private static List<FormBlockInfo> getBlockFormData(PackageAdminData packageAdminData) {
	List<FormBlockInfo> list = new ArrayList<FormBlockInfo>();
	for (String testSetId : packageAdminData.getTestSetIdList(false)) {
	    list.addAll(ServerUtility.getResult1AccessUtilities().getBlockFormData(packageAdminData.getPkgId(), testSetId));
	}
	return list;
    }

    /** @return the administrations of all test sets of a package */
    private static List<AdminData> getAdminInfoData(PackageAdminData packageAdminData) {
	List<AdminData> list = new ArrayList<AdminData>();
	for (String testSetId : packageAdminData.getTestSetIdList(false)) {
	    list.addAll(ServerUtility.getResult1AccessUtilities().getAdminInfoData(packageAdminData.getPkgId(), testSetId));
	}
	return list;
    }

    /** @return the directory of the cloud results of this system version */
    public static File getCloudResultDirectory() {
	return getCloudResultDirectory(String.valueOf(getSystemVersion()));
    }

    /** @return the directory of the cloud results of a system version */
    public static File getCloudResultDirectory(String version) {
	return new File(getString("ibt.delivery.server.cloud.result.dir", null), version);
    }

    /** @return the directory of the standalone results of a system version */
    public static String getStandaloneResultDirectory(String version) {
	return getStandaloneResultDirectory() + File.separator + version;
    }

    /**
     * @param isRequired
     *            whether the IBIS service cannot work without it (logged if missing)
     * @return an IBIS service setting of an environment (prod, dev, ...)
     */
    public static String getIbisEnvProperty(String env, String key, boolean isRequired) {
	String value = getString(key, null);
	if (value == null && isRequired) {
	    logger.error("IBIS {}: property {} is not set", env, key);
	}
	return value;
    }

    /** @return the password of the production or development IBIS service */
    public static String getIbisPasswd(boolean isProd) {
	return getString("ibt.ibis." + (isProd ? "prod" : "dev") + ".service.password", null);
    }

    /** @return the user of the production or development IBIS service */
    public static String getIbisUserId(boolean isProd) {
	return getString("ibt.ibis." + (isProd ? "prod" : "dev") + ".service.userid", null);
    }

    /**
     * @param prefix
     *            the property name before the program code
     * @return "yes" if keystrokes are included for the program of the package, "no" otherwise
     */
    public static String getIncludeKeystrokeFeature(PackageAdminData pkgAdminData, String prefix) {
	return getString(prefix + pkgAdminData.getProgramSystemCode(), "no");
    }

    /** @return the number of failed component loads after which a package load stops */
    public static int getMaxPkgCmpntLoadFailures(int defaultValue) {
	return getInt("ibt.delivery.server.max.pkg.component.load.failures", defaultValue);
    }

    /** @return the CF session timeout (s) of a package, or the server's if it has none */
    public static int getPackageCFSessionTimeout(String pkgId) {
	return getInt("ibt.delivery.server.cf.session.timeout." + pkgId, getCFSessionTimeout());
    }

    /**
     * @return "url;type" entries an event of a program and registration system is posted to
     */
    public static String[] getPostingURLsFromServerData(String programCode, String regSysId, String eventCode) {
	return getCandidateCheckinPostURLsFromServerData(GlobalServerDataSingleton.getInstance(),
		programCode + "." + regSysId, eventCode);
    }

    /**
     * @return the admin override password of a program and delivery mode, or the default one when
     *         both are null; null if not set
     */
    public static String getProgramBasedPwd(String programCode, String deliveryMode) {
	String key = "ibt.delivery.server.aopass";
	if (programCode != null || deliveryMode != null) {
	    key += "." + programCode + "." + deliveryMode;
	}
	return getString(key, null);
    }

    /** @return the comma separated values of a setting */
    public static List<String> getPropertyAsList(String key) {
	return getList(key, null);
    }

    /**
     * @return days added to the score report date by week day (1 = Sunday), "weekday=days,..."
     */
    public static Map<Integer, Integer> getScoreReportWeekDayToAddedDays(String programCode) {
	Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	for (Map.Entry<String, String> entry : getMap(
		"ibt.delivery.server.scorereport.weekday.addeddays." + programCode).entrySet()) {
	    try {
		map.put(Integer.valueOf(entry.getKey()), Integer.valueOf(entry.getValue()));
	    } catch (NumberFormatException e) {
		logger.error("Invalid week day entry {}={} for program {}", entry.getKey(), entry.getValue(), programCode);
	    }
	}
	return map;
    }

    /**
     * @return the sub statuses (upper case) of terminated tests that cannot restart, with the status
     *         written for them ("SUBSTATUS=status,...")
     */
    public static Map<String, Object> getSubstatusTerminatedErrorNotRestartable() {
	Map<String, Object> map = new HashMap<String, Object>();
	for (Map.Entry<String, String> entry : getMap(
		"ibt.delivery.server.substatus.terminated.notrestartable").entrySet()) {
	    try {
		map.put(entry.getKey().toUpperCase(), Integer.valueOf(entry.getValue()));
	    } catch (NumberFormatException e) {
		logger.error("Invalid status {} for sub status {}", entry.getValue(), entry.getKey());
	    }
	}
	return map;
    }

    /** @return the time multiplier at or above which the video interview is not suppressed, or null */
    public static Float getVideoInterviewSuppressIgnoreMultiplier() {
	String value = getString("ibt.delivery.server.videointerview.suppress.ignore.multiplier", null);
	return (value == null || value.isEmpty()) ? null : Float.valueOf(value);
    }

    /** @return whether a site is a CLEP remote proctoring site */
    public static boolean isClepRPSite(String siteCode) {
	return siteCode != null && (siteCode.equalsIgnoreCase(getRPClepRegularSiteCode())
		|| siteCode.equalsIgnoreCase(getRPClepPPVSiteCode()));
    }

    /** @return whether package contents are kept on the master */
    public static boolean isKeepPackageOnMaster() {
	return isKeepContentOnMaster();
    }

    /** @return whether this server keeps its packages in the cloud (cache option CLOUD) */
    public static boolean isServerCloudMode() {
	return "CLOUD".equals(getCacheOption());
    }

    /** @return whether this cloud server is a mode 1 server (server_mode = mode1) */
    public static boolean isServerMode1Server() {
	return "mode1".equals(getServerProperties().get("server_mode"));
    }

    /** @return whether this cloud server is a mode 5 server (server_mode = mode5) */
    public static boolean isServerMode5Server() {
	return "mode5".equals(getServerProperties().get("server_mode"));
    }

    /**
     * Reads the package override list: the file named by ibt.delivery.server.package.override.file,
     * one package id a line ('#' starts a comment).
     * 
     * @return the package ids, empty if there is no such file
     */
    public static List<String> readPackageOverrideList() {
	List<String> list = new ArrayList<String>();
	String fileName = getString("ibt.delivery.server.package.override.file", null);
	if (fileName == null || !new File(fileName).isFile()) {
	    return list;
	}
	try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
	    String line;
	    while ((line = reader.readLine()) != null) {
		line = line.trim();
		if (!line.isEmpty() && !line.startsWith("#")) {
		    list.add(line);
		}
	    }
	} catch (java.io.IOException e) {
	    logger.error("readPackageOverrideList(): cannot read {}", fileName, e);
	}
	return list;
    }

    /**
     * @return a random password of letters and digits, minLength to maxLength characters long
     */
    public static String generateKeyPassword(int minLength, int maxLength) {
	final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	java.security.SecureRandom random = new java.security.SecureRandom();
	int length = minLength + random.nextInt(maxLength - minLength + 1);
	StringBuilder sb = new StringBuilder(length);
	for (int i = 0; i < length; i++) {
	    sb.append(chars.charAt(random.nextInt(chars.length())));
	}
	return sb.toString();
    }

    /** @return e-mail addresses told of ACD data loads */
    public static String[] getACDDataNotify() {
	return getList("ibt.delivery.server.acd.data.notify.email.list", null).toArray(new String[0]);
    }

    /** @return ADA codes that are accessibility accommodations */
    public static Set<String> getADAAccessibilityCodes() {
	return new HashSet<String>(getList("ibt.delivery.server.ada.accessibility.codes", null));
    }

    /** @return e-mail addresses of AIDI load alerts */
    public static String[] getAIDIAlertEmailList() {
	return getList("ibt.delivery.server.aidi.alert.email.list", null).toArray(new String[0]);
    }

    /** @return prefix of the AU blocking files of a program */
    public static String getAUBlockingFilePrefix(String programCode) {
	return getString("ibt.delivery.server.aublocking.file.prefix." + programCode, null);
    }

    /** @return ACRES error codes scored zero (code=description,...) */
    public static Map<String, String> getAcresErrorCodesZeroScore() {
	return getMap("ibt.gpo.acres.error.codes.zeroscore");
    }

    /** @return hours an ADA access code stays valid */
    public static short getAdaAccessCodeExpirationHours() {
	return (short) getInt("ibt.delivery.server.ada.accesscode.expiration.hours", 24);
    }

    /** @return failures after which AP result processing is aborted */
    public static String getApResultprocessAbortnumber() {
	return getString("ibt.delivery.server.ap.resultprocess.abortnumber", "3");
    }

    /** @return lowest application version of appointments read */
    public static int getAppointmentDataCutoffVersion() {
	return getInt("ibt.delivery.server.appointment.cutoff.version", 0);
    }

    /** @return most appointment status rows read at once */
    public static int getAppointmentStatusMaxCount() {
	return getInt("ibt.delivery.server.appointment.status.max.count", 1000);
    }

    /** @return timeout (s) of appointment queries */
    public static int getAppointmentsMaxConnectionTimeout() {
	return getInt("ibt.delivery.server.appointments.max.connection.timeout", 60);
    }

    /** @return name of the AWS Secrets Manager secret of the config parameters */
    public static String getAwsSecretsManagerSecretName() {
	return getString("ibt.aws.secretsmanager.secret.name", null);
    }

    /** @return number of results processed in one batch */
    public static int getBatchsize() {
	return getInt("ibt.delivery.server.resultprocess.batchsize", 100);
    }

    /** @return CF session timeout (s) */
    public static int getCFSessionTimeout() {
	return getInt("ibt.delivery.server.cf.session.timeout", 1800);
    }

    /** @return class of the CF token */
    public static String getCFTokenClass() {
	return getString("ibt.delivery.server.cf.token.class", null);
    }

    /** @return URL of the CRDS CPR web service */
    public static String getCRDSCPRWebServiceUrl() {
	return getString("ibt.crds.cpr.webservice.url", null);
    }

    /** @return domain code of CR ratings */
    public static String getCRRatingsDomainSC() {
	return getString("ibt.gpo.crratings.domain.sc", "SC");
    }

    /** @return mode code of electronic CR ratings */
    public static String getCRRatingsModeElectronic() {
	return getString("ibt.gpo.crratings.mode.electronic", "E");
    }

    /** @return mode code of the first human rater */
    public static String getCRRatingsModeRaterOne() {
	return getString("ibt.gpo.crratings.mode.raterone", "1");
    }

    /** @return result type code of agreeing ratings */
    public static String getCRRatingsResultTypeAgrees() {
	return getString("ibt.gpo.crratings.resulttype.agrees", "A");
    }

    /** @return result type code of single ratings */
    public static String getCRRatingsResultTypeSingle() {
	return getString("ibt.gpo.crratings.resulttype.single", "S");
    }

    /** @return rater id of e-rater */
    public static String getCRRatingseRaterId() {
	return getString("ibt.gpo.crratings.erater.id", null);
    }

    /** @return password of the cache proxy service */
    public static String getCacheProxyServicePassword() {
	return getString("ibt.cacheproxy.service.password", null);
    }

    /** @return user of the cache proxy service */
    public static String getCacheProxyServiceUserId() {
	return getString("ibt.cacheproxy.service.userid", null);
    }

    /** @return password of the serverless CLEP portal service */
    public static String getClepServerLessServicePasswd() {
	return getString("ibt.clep.serverless.service.password", null);
    }

    /** @return URL of the serverless CLEP portal service */
    public static String getClepServerLessServiceUrl() {
	return getString("ibt.clep.serverless.service.url", null);
    }

    /** @return user of the serverless CLEP portal service */
    public static String getClepServerLessServiceUserId() {
	return getString("ibt.clep.serverless.service.userid", null);
    }

    /** @return directory of the client external data files */
    public static String getClientExternalDataDirectory() {
	return getString("ibt.delivery.server.clientexternal.dir", null);
    }

    /** @return Cognito auth flow of a scope */
    public static String getCognitoAuthFLow(String scope) {
	return getString("ibt.cognito.authflow." + scope, null);
    }

    /** @return Cognito URL of a scope */
    public static String getCognitoAuthUrl(String scope) {
	return getString("ibt.cognito.auth.url." + scope, null);
    }

    /** @return Cognito client id of a scope */
    public static String getCognitoClientId(String scope) {
	return getString("ibt.cognito.clientid." + scope, null);
    }

    /** @return Cognito password of a scope */
    public static String getCognitoPassword(String scope) {
	return getString("ibt.cognito.password." + scope, null);
    }

    /** @return Cognito user pool of a scope */
    public static String getCognitoPoolId(String scope) {
	return getString("ibt.cognito.poolid." + scope, null);
    }

    /** @return Cognito user of a scope */
    public static String getCognitoUserName(String scope) {
	return getString("ibt.cognito.username." + scope, null);
    }

    /** @return most collector result rows read at once */
    public static int getCollectorResultDataUpLimit() {
	return getInt("ibt.delivery.server.collector.resultdata.uplimit", 1000);
    }

    /** @return names of the fields masked in logs */
    public static List<String> getDataMaskList() {
	return getList("ibt.delivery.server.data.mask.list", null);
    }

    /** @return days a package stays loaded after its administration */
    public static int getDaysToExpirePostAdmin() {
	return getInt("ibt.delivery.server.days.expire.post.admin", 0);
    }

    /** @return days before its administration a package is loaded */
    public static int getDaysToLoadPreAdmin() {
	return getInt("ibt.delivery.server.days.load.pre.admin", 0);
    }

    /** @return schema (with its trailing dot) of the delivery tables */
    public static String getDbSchemaName() {
	return getString("ibt.delivery.server.db.schema.name", null);
    }

    /** @return delivery mode used when a launch gives none */
    public static String getDefaultDeliveryMode() {
	return getString("ibt.delivery.server.default.delivery.mode", null);
    }

    /** @return salt of the eReg access code hash */
    public static String getERegSecretSaltKey() {
	return getString("ibt.ereg.secret.salt.key", null);
    }

    /** @return OAuth audience of the eSKM score config service */
    public static String getEskmScoreConfigAudience() {
	return getString("ibt.eskm.scoreconfig.audience", null);
    }

    /** @return characters removed from essay responses */
    public static String getEssayInvalidChar() {
	return getString("ibt.delivery.server.essay.invalid.char", null);
    }

    /** @return whether external events go to the serverless service */
    public static String getExternalEventsServerlessProperty() {
	return getString("ibt.external.events.serverless.enabled", "false");
    }

    /** @return programs with form/AU blocking */
    public static Set<String> getFormAUBlockProgramCode() {
	return new HashSet<String>(getList("ibt.delivery.server.formaublock.program.codes", null));
    }

    /** @return directory of the form assignment (combination) files */
    public static String getFormAssignmentFileLocation() {
	return getString("ibt.delivery.server.formassignment.dir", null);
    }

    /** @return prefix of the form blocking files of a program */
    public static String getFormBlockingFilePrefix(String programCode) {
	return getString("ibt.delivery.server.formblocking.file.prefix." + programCode, null);
    }

    /** @return ACRES prompt id of the argument task */
    public static String getGPOAcresArgumentPromptId() {
	return getString("ibt.gpo.acres.argument.promptid", null);
    }

    /** @return whether ACRES requests are base64 encoded (Y/N) */
    public static String getGPOAcresBase64Encoded() {
	return getString("ibt.gpo.acres.base64encoded", "Y");
    }

    /** @return ACRES client id */
    public static String getGPOAcresClientId() {
	return getString("ibt.gpo.acres.clientid", null);
    }

    /** @return ACRES prompt id of the issue task */
    public static String getGPOAcresIssuePromptId() {
	return getString("ibt.gpo.acres.issue.promptid", null);
    }

    /** @return ACRES client tag */
    public static String getGPOAcresPackageClientTag() {
	return getString("ibt.gpo.acres.package.clienttag", null);
    }

    /** @return ACRES scoring service */
    public static String getGPOAcresScoringService() {
	return getString("ibt.gpo.acres.scoring.service", null);
    }

    /** @return e-rater prompt id of the argument task */
    public static String getGPOERaterArgumentPromptId() {
	return getString("ibt.gpo.erater.argument.promptid", null);
    }

    /** @return whether e-rater requests are base64 encoded (Y/N) */
    public static String getGPOERaterBase64Encoded() {
	return getString("ibt.gpo.erater.base64encoded", "Y");
    }

    /** @return e-rater client id */
    public static String getGPOERaterClientId() {
	return getString("ibt.gpo.erater.clientid", null);
    }

    /** @return e-rater prompt id of the issue task */
    public static String getGPOERaterIssuePromptId() {
	return getString("ibt.gpo.erater.issue.promptid", null);
    }

    /** @return S3 folder of the GPO essays */
    public static String getGpoFolderPath() {
	return getString("ibt.gpo.s3.folder", null);
    }

    /** @return jars of a client's JNLP */
    public static Set<String> getJNLPJarList(String client) {
	return new HashSet<String>(getList("ibt.delivery.server.jnlp.jars." + client, null));
    }

    /** @return least time (ms) between two updates of the last-updated time */
    public static long getLastUpdatedTimeInterval() {
	return getLong("ibt.delivery.server.lastupdated.interval.msec", 60000L);
    }

    /** @return e-mail addresses of message queue alerts */
    public static String[] getMQAlertEmailList() {
	return getList("ibt.delivery.server.mq.alert.email.list", null).toArray(new String[0]);
    }

    /** @return programs whose mode 1 appointments are on the NDC */
    public static Set<String> getMode1AppntsProgramsOnNDC() {
	return new HashSet<String>(getList("ibt.delivery.server.mode1.programs.ndc", null));
    }

    /** @return component types without children */
    public static Set<String> getNoChildCompType() {
	return new HashSet<String>(getList("ibt.delivery.server.nochild.comp.types", null));
    }

    /** @return days ahead the roster is loaded */
    public static int getNumberOfRosterDaysAhead() {
	return getInt("ibt.delivery.server.roster.days.ahead", 1);
    }

    /** @return days back the roster is loaded */
    public static int getNumberOfRosterDaysBack() {
	return getInt("ibt.delivery.server.roster.days.back", 1);
    }

    /** @return URL of the OAuth token service */
    public static String getOauthTokenURL() {
	return getString("ibt.oauth.token.url", null);
    }

    /** @return old package ids of a program */
    public static Set<String> getOldPackageIDs(String programCode) {
	return new HashSet<String>(getList("ibt.delivery.server.old.package.ids." + programCode, null));
    }

    /** @return largest PEP token (bytes) */
    public static long getPEPTokenMaxSize() {
	return getLong("ibt.delivery.server.pep.token.max.size", 1048576L);
    }

    /** @return directory packages are exported to */
    public static String getPackageExportDirectory() {
	return getString("ibt.delivery.server.package.export.dir", null);
    }

    /** @return where package files are written (File, S3, ...) */
    public static String getPackageFileDestination() {
	return getString("ibt.delivery.server.package.file.destination", "File");
    }

    /** @return directory of the package files */
    public static String getPackageFileLocation() {
	return getString("ibt.delivery.server.package.file.dir", null);
    }

    /** @return how package files are synchronized (File, S3, ...) */
    public static String getPackageFileSynchronization() {
	return getString("ibt.delivery.server.package.file.synchronization", "File");
    }

    /** @return SNS topic of ParaPro Unify events */
    public static String getParaproUnifyEventsSnsTopicArn() {
	return getString("ibt.unify.parapro.events.sns.topic.arn", null);
    }

    /** @return minutes before the appointment a package token may be used */
    public static int getPrometricPackageTokenBackwordTime() {
	return getInt("ibt.delivery.server.prometric.package.token.backward.minutes", 30);
    }

    /** @return site code of CLEP pay-per-view remote proctoring */
    public static String getRPClepPPVSiteCode() {
	return getString("ibt.rp.clep.ppv.sitecode", null);
    }

    /** @return site code of regular CLEP remote proctoring */
    public static String getRPClepRegularSiteCode() {
	return getString("ibt.rp.clep.regular.sitecode", null);
    }

    /** @return prefixes (comma separated) of remote proctoring sites */
    public static String getRPSiteCodePrefix() {
	return getString("ibt.rp.sitecode.prefix", null);
    }

    /** @return S3 folder of the media files */
    public static String getS3MediaDirectory() {
	return getString("ibt.delivery.server.s3.media.dir", "media");
    }

    /** @return e-mail addresses of a program's score mismatch alerts */
    public static List<String> getScoreMismatchEmailList(String programCode) {
	return getList("ibt.delivery.server.score.mismatch.email.list." + programCode, null);
    }

    /** @return date token of a program's score report */
    public static String getScoreReportDateToken(String programCode) {
	return getString("ibt.delivery.server.scorereport.date.token." + programCode, null);
    }

    /** @return first name token of a program's score report */
    public static String getScoreReportFirstNameToken(String programCode) {
	return getString("ibt.delivery.server.scorereport.firstname.token." + programCode, null);
    }

    /** @return first part of the package file key */
    public static String getSecretKey1() {
	return getString("ibt.delivery.server.secret.key1", null);
    }

    /** @return second part of the package file key */
    public static String getSecretKey2() {
	return getString("ibt.delivery.server.secret.key2", null);
    }

    /** @return e-mail addresses of security alerts */
    public static String[] getSecurityAlertEmailList() {
	return getList("ibt.delivery.server.security.alert.email.list", null).toArray(new String[0]);
    }

    /** @return directory of the standalone results */
    public static String getStandaloneResultDirectory() {
	return getString("ibt.delivery.standalone.result.dir", null);
    }

    /** @return period (ms) of the standalone upload status check */
    public static long getStandaloneUploadStatusTimerMs() {
	return getLong("ibt.delivery.standalone.upload.status.timer.msec", 60000L);
    }

    /** @return directory of the substitute media files (with trailing separator) */
    public static String getSubstituteDirectory() {
	return getString("ibt.delivery.media.substitute.dir", null);
    }

    /** @return audio types accepted in packages */
    public static Set<String> getSupportedAudioType() {
	return new HashSet<String>(getList("ibt.delivery.server.supported.audio.types", "wav,spx,ogg,opus,webm"));
    }

    /** @return root directory of the test launch data */
    public static String getTestLaunchDataRootDirectory() {
	return getString("ibt.delivery.server.testlaunch.dir", null);
    }

    /** @return S3 bucket of the test manager delta log */
    public static String getTestManagerDeltaS3Bucket() {
	return getString("ibt.testmanager.delta.s3.bucket", null);
    }

    /** @return S3 key of the test manager delta log */
    public static String getTestManagerDeltaS3Key() {
	return getString("ibt.testmanager.delta.s3.key", null);
    }

    /** @return status written instead of an unwanted one (-1: none) */
    public static int getUnWantedStatusOverride() {
	return getInt("ibt.delivery.server.unwanted.status.override", -1);
    }

    /** @return schema URL of Unify events */
    public static String getUnifyEventsSchema() {
	return getString("ibt.unify.events.schema", null);
    }

    /** @return spec version of Unify events */
    public static String getUnifyEventsSchemaVersion() {
	return getString("ibt.unify.events.schema.version", null);
    }

    /** @return SNS topic of Unify events */
    public static String getUnifyEventsSnsTopicArn() {
	return getString("ibt.unify.events.sns.topic.arn", null);
    }

    /** @return source of Unify events */
    public static String getUnifyEventsSource() {
	return getString("ibt.unify.events.source", null);
    }

    /** @return Unify program code of a package */
    public static String getUnifyProgramCodeForPkg(String pkgId) {
	return getString("ibt.unify.program.code." + pkgId, null);
    }

    /** @return schema URL of Unify score events */
    public static String getUnifyScoreEventsSchema() {
	return getString("ibt.unify.score.events.schema", null);
    }

    /** @return spec version of Unify score events */
    public static String getUnifyScoreEventsSchemaVersion() {
	return getString("ibt.unify.score.events.schema.version", null);
    }

    /** @return SNS topic of Unify test security events */
    public static String getUnifyTestSecurityEventsSnsTopicArn() {
	return getString("ibt.unify.testsecurity.events.sns.topic.arn", null);
    }

    /** @return ADA codes that suppress the video interview */
    public static List<String> getVideoInterviewSuppressADAList() {
	return getList("ibt.delivery.server.videointerview.suppress.ada", null);
    }

    /** @return delivery groups that suppress the video interview */
    public static List<String> getVideoInterviewSuppressDeliveryGroupList() {
	return getList("ibt.delivery.server.videointerview.suppress.deliverygroup", null);
    }

    /** @return bit rate of converted (Vorbis) audio */
    public static int getVorbisBitrate() {
	return getInt("ibt.delivery.server.vorbis.bitrate", 64000);
    }

    /** @return channels of converted audio */
    public static int getVorbisChannels() {
	return getInt("ibt.delivery.server.vorbis.channels", 1);
    }

    /** @return sampling rate of converted audio */
    public static int getVorbisSamplingRate() {
	return getInt("ibt.delivery.server.vorbis.samplingrate", 22050);
    }

    /** @return volume of converted audio (256 = unchanged) */
    public static int getVorbisVolume() {
	return getInt("ibt.delivery.server.vorbis.volume", 256);
    }

    /** @return days back that results are generated */
    public static String getXMLGenBoundaryDays() {
	return getString("ibt.delivery.server.xmlgen.boundary.days", "30");
    }

    /** @return password of iBT at the eSKM service */
    public static String getiBTLDAPPasswordForESKM() {
	return getString("ibt.eskm.ldap.password", null);
    }

    /** @return user of iBT at the eSKM service */
    public static String getiBTLDAPUserNameForESKM() {
	return getString("ibt.eskm.ldap.username", null);
    }

    /** @return whether every site is a Unify site */
    public static boolean isAllSitesUnify() {
	return Boolean.parseBoolean(getString("ibt.unify.allsites", "false"));
    }

    /** @return whether config parameters come from AWS Secrets Manager */
    public static boolean isAwsSecretManagerEnabled() {
	return Boolean.parseBoolean(getString("ibt.aws.secretsmanager.enabled", "false"));
    }

    /** @return whether cache proxy jar versions are compared */
    public static boolean isCPJarVersionComparisonEnabled() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.cp.jarversion.comparison.enabled", "false"));
    }

    /** @return whether event logs are dumped as XML */
    public static boolean isDumpXMLEvents() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.dump.xml.events", "false"));
    }

    /** @return whether eSKM has manual CR score types */
    public static boolean isESKMScoreCrTypeManualExists() {
	return Boolean.parseBoolean(getString("ibt.eskm.score.crtype.manual", "false"));
    }

    /** @return whether final statuses are posted to the CLEP portal */
    public static boolean isEnableClepPostFinalStatusToPortal() {
	return Boolean.parseBoolean(getString("ibt.clep.post.finalstatus.enabled", "false"));
    }

    /** @return whether the RP vendor id is posted in the result XML */
    public static boolean isEnablePostVendorId() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.post.vendorid.enabled", "false"));
    }

    /** @return whether score configs are read from eSKM with OAuth */
    public static boolean isEskmScoreConfigFlag() {
	return Boolean.parseBoolean(getString("ibt.eskm.scoreconfig.oauth", "false"));
    }

    /** @return whether packages are always loaded from the database */
    public static boolean isForceLoadPackageFromDB() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.force.load.package.db", "false"));
    }

    /** @return whether group level statistics are kept */
    public static boolean isGroupLevelStaticsData() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.grouplevel.statistics", "false"));
    }

    /** @return whether CF requests are logged as JSON */
    public static boolean isJSONLogging() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.json.logging", "false"));
    }

    /** @return whether converted media are also copied to the NAS */
    public static boolean isMediaCopytoNas() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.media.copy.nas", "false"));
    }

    /** @return whether security alerts are e-mailed */
    public static boolean isSecurityEmailAlertEnabled() {
	return Boolean.parseBoolean(getString("ibt.delivery.server.security.alert.enabled", "false"));
    }

    /** @return whether the CLEP portal is called through the serverless service */
    public static boolean isServerLessClepPortalCall() {
	return Boolean.parseBoolean(getString("ibt.clep.serverless.portal.call", "false"));
    }

    /** @return whether the server runs in a serverless container */
    public static boolean isServerlessContainer() {
	return Boolean.parseBoolean(getString("ibt.serverless.container", "false"));
    }

    /** @return whether test manager deltas are logged to S3 */
    public static boolean isTestManagerDeltaS3Log() {
	return Boolean.parseBoolean(getString("ibt.testmanager.delta.s3.log", "false"));
    }
}
