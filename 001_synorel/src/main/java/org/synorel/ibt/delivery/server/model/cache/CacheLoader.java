/*
 * Builds per-package cache maps from encrypted package files or from reader and database sources.
 * It hands them to CacheManager and writes package files that later loads can read instead. Caches
 * are staged in this loader's own map, keyed by package id, with the PAD under PACKAGE_INFO and
 * five supplementary cache kinds nested under their test set id. loadPackage moves the staged map
 * into CacheManager and then removes the staging entry. The second loadPackage overload applies
 * incremental PackageCacheData deltas, loadPackageContent fills a placeholder package through a
 * FileLoader, and updateAdmin applies the differences comparePackageAdminData finds between a
 * database PAD and a loaded one.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.zip.CRC32;

import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cacheserver.common.service.CacheDataInterface;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.server.common.cachedata.ByteData;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheXMLLoader;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefMatrix;
import org.synorel.mst.cache.AssemblerUnitGroup;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the delegator class to load package/content to the cache.
 * 
 */
public class CacheLoader extends PackageCacheBaseImpl {

	private static final Logger Log = LoggerFactory.getLogger(CacheLoader.class);

	private static final long serialVersionUID = -5755694939487877466L;

	/**
	 * Packages waiting to be loaded, in arrival order. getNextPackageToLoad moves an entry from
	 * here into packageProcessList, and isPackageLoadCompleted is true only when both collections
	 * are empty.
	 */
	private Vector<PackageAdminData> packageLoadList = new Vector<>();
	/**
	 * Packages handed out by getNextPackageToLoad and not yet reported finished, keyed by package
	 * id; setPackageLoadCompleted removes the entry.
	 */
	private Hashtable<String, PackageAdminData> packageProcessList = new Hashtable<>();
	/**
	 * Latest status text per package id. A second status for the same id replaces the first, and
	 * isPackageLoadSuccess looks for "LOAD SUCCESSFUL" inside every stored value.
	 */
	private Hashtable<String, String> packageLoadStatus = new Hashtable<>();
	/**
	 * Remote URLs already asked to help with loading, so initialLoadPackageProcess starts each URL
	 * at most once for the lifetime of this loader.
	 */
	private HashSet<String> packageLoadHelper = new HashSet<>();
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static CacheLoader cacheLoader;
	/**
	 * Source of package, test configuration, form blocking, ACD and ScoreConfig data for
	 * loadPackageContent, loadSupportData and getScoreConfigFromFile. It stays null until
	 * setFileLoader is called, and loadPackageContent refuses to run while it is null.
	 */
	private FileLoader fileLoader;
	private boolean isLoadPackageInProgress;
	/**
	 * Start time of the current package load in milliseconds, or 0 when no load is flagged;
	 * setLoadPackageInProgress keeps it in step with the flag.
	 */
	private long timestampLoadPackageInProgress;
	private boolean isMasterLoadPackageInProgress;
	/**
	 * Fair semaphore with a single permit, exposed through getPkgHelperSemaphore. This class never
	 * acquires or releases it, so callers own the acquire and release pairing.
	 */
	private Semaphore pkgHelperSemaphore = new Semaphore(1, true);

	/**
	 * Installs an empty HashMap as the staging cache of PackageCacheBaseImpl, so putCache and
	 * getPackageCache work before any package is loaded.
	 */
	private CacheLoader() {
		setPackageCache(new HashMap<>());
	}

	/**
	 * Every caller shares this one loader and with it the staging cache, load queues, status map
	 * and file loader.
	 */
	public static CacheLoader getInstance() {
		if (cacheLoader == null) {
			cacheLoader = new CacheLoader();
		}
		return cacheLoader;
	}

	public void setFileLoader(FileLoader fileLoader) {
		this.fileLoader = fileLoader;
	}

	public boolean isLoadPackageInProgress() {
		return isLoadPackageInProgress;
	}

	/**
	 * Setting the flag true stamps the current time and clearing it resets the timestamp to 0, so
	 * a nonzero timestamp means a load is flagged.
	 */
	public void setLoadPackageInProgress(boolean isLoadPackageInProgress) {
		this.isLoadPackageInProgress = isLoadPackageInProgress;
		if (isLoadPackageInProgress) {
			timestampLoadPackageInProgress = System.currentTimeMillis();
		} else {
			timestampLoadPackageInProgress = 0;
		}
	}

	public long getTimestampLoadPackageInProgress() {
		return timestampLoadPackageInProgress;
	}

	public boolean isMasterLoadPackageInProgress() {
		return isMasterLoadPackageInProgress;
	}

	public void setMasterLoadPackageInProgress(boolean isMasterLoadPackageInProgress) {
		this.isMasterLoadPackageInProgress = isMasterLoadPackageInProgress;
	}

	public Semaphore getPkgHelperSemaphore() {
		return pkgHelperSemaphore;
	}

	/**
	 * Load the specified package
	 * 
	 * @param padDB
	 * @param isLoadTestCodeMap
	 */
	public synchronized void loadPackage(PackageAdminData padDB, boolean isLoadTestCodeMap) {
		// Delegates with isLoadToCacheManager taken from ServerProperties.isKeepPackageOnMaster,
		// no instance URL and isDBLoad false, so the package file copy is tried before the
		// database. The returned PAD is discarded.
		loadPackage(padDB, ServerProperties.isKeepPackageOnMaster(), null, isLoadTestCodeMap, false);
	}

	/**
	 * The internal method to complete the package loading.
	 * 
	 * @param padDB
	 * @param isLoadToCacheManager
	 * @param pkgURL
	 * @param isLoadTestCodeMap
	 * @param isDBLoad
	 * @return
	 */
	public synchronized PackageAdminData loadPackage(PackageAdminData padDB, boolean isLoadToCacheManager, String pkgURL, boolean isLoadTestCodeMap, boolean isDBLoad) {
		// The load runs in a fixed order: return early if already loaded, read the PAD file,
		// choose file or database, and build or restore the caches. It then loads content and, if
		// asked, the test code map. Finally it marks the PAD loaded, hands the staged map to
		// CacheManager, drops the staging entry and writes package files. A failure after staging
		// removes the package and rethrows as PackageCacheException.
		String pkgId = padDB.getPkgId();

		// if the package is loaded already, ignore the package loading request
		if (getPackageCache().get(pkgId) != null && CacheManager.getInstance().getLoadedPackage(pkgId) != null && CacheManager.getInstance().getLoadedPackage(pkgId).isPackageLoaded()) {
			Log.info("loadPackage(): package [{}] is already loaded", pkgId);
			return CacheManager.getInstance().getLoadedPackage(pkgId);
		}

		// read package admin file
		PackageAdminData padFile = readPackageAdminFile(pkgId);
		if (padFile != null) {
			Log.info("loadPackage(): PAD file is loaded [{}]", padFile.getPackageAdminFileName());
		} else {
			Log.info("loadPackage(): PAD file is null [{}]", pkgId);
		}

		// need to load package from database?
		boolean isLoadPackageDB = isDBLoad || ServerProperties.isForceLoadPackageFromDB() || padFile == null || ServerUtility.isLoadPackage(padDB, padFile);
		Log.info("loadPackage(): isLoadPackageDB = {} (before loading from file)", isLoadPackageDB);

		// update PAD? (e.g. test configuration update, etc.)
		boolean isUpdatePAD = false;

		// load package from file
		if (!isLoadPackageDB) {
			// Null if the package file, or any ScoreConfig, test configuration, form blocking or
			// ACD file it needs, is missing or unreadable; that switches this load to the database
			// path.
			HashMap<String, Object> pkgMap = loadPackageFromFile(padFile);

			// update the package cache
			if (pkgMap != null) {
				// The file map must be staged before updateAdmin, which receives this loader as
				// its cache and looks up the test configuration and eSKM caches it updates through
				// it. updateAdmin rewrites padFile in place to match padDB and reports whether
				// anything changed.
				setPackage(padFile.getPkgId(), pkgMap);
				isUpdatePAD = updateAdmin(padDB, padFile, this);
			} else {
				// A missing or unreadable file makes the whole package load from the database
				// instead.
				isLoadPackageDB = true;
			}
		}
		Log.info("loadPackage(): isLoadPackageDB = {} (after loading from file)", isLoadPackageDB);

		// load from database
		PackageAdminData padCopy;
		if (!isLoadPackageDB) {
			// On the file path the PAD is asked of this loader, which now holds the map read from
			// file with padFile under PACKAGE_INFO, so the changes made by updateAdmin carry
			// through. The component map of the restored ComponentCache is then reset.
			padCopy = getInstance().getLoadedPackage(pkgId);
			getComponentCache(pkgId).resetComponentMap();

		} else {

			// set PAD
			try {
				// The database PAD is cloned, so the active flag, file location, load timestamps
				// and content details set below stay off the caller's object.
				padCopy = (PackageAdminData) ReflectionUtil.clone(padDB);
			} catch (Exception e) {
				throw new PackageCacheException("CacheLoader.loadPackage(): clone()", e);
			}
			padCopy.setActive();
			// the package files are written to the package's folder in the package file folder
			padCopy.setFileLocation(new File(ServerProperties.getPackageFileLocation(), pkgId));
			// Package files go to a folder named after the package id under the package file
			// location. It is created now so file generation at the end of the load can write into
			// it. loadPackageCache then stages the base caches and the PAD, and loadScoreData adds
			// the eSKM caches before the structure-specific step.
			padCopy.getFileLocation().mkdirs();

			// load package caches
			loadPackageCache(padCopy);

			// load ScoreConfig for eSKM
			loadScoreData(padCopy);

			// load pre-built object or ACD
			if (padCopy.getPkgStructure().equals("Legacy")) {
				// "Legacy" packages get pre-built objects and test configurations per test set;
				// every other structure loads ACD data instead. Either failure calls
				// unloadPackage, which removes the staged map and purges the package content,
				// before alerting and rethrowing.
				try {
					ServerUtility.printMemoryInfo("MEMORY: start loading TSO", true);
					loadPreBuiltObject(padCopy);
					ServerUtility.printMemoryInfo("MEMORY: completed loading TSO", true);

				} catch (Exception e) {
					unloadPackage(pkgId);
					Log.error("CacheLoader.loadPackage(): unable to generate pre-built objects {}", pkgId, e);
					sendEmailAlert(padDB, e, "Package Loading (Generating Pre-built Objects)");
					throw new PackageCacheException("CacheLoader.loadPackageCache()", e);
				}
			} else {
				// load ACD
				try {
					ServerUtility.printMemoryInfo("MEMORY: start loading MST XMLs", true);
					loadAdminData(padCopy);
					ServerUtility.printMemoryInfo("MEMORY: completed loading MST XMLs", true);

				} catch (Exception e) {
					unloadPackage(pkgId);
					Log.error("CacheLoader.loadPackage(): unable to load MST admin data {}", pkgId, e);
					sendEmailAlert(padDB, e, "Package Loading (MST Admin Data)");
					throw new PackageCacheException("CacheLoader.loadPackageCache()", e);
				}
			}

			// set instance URL
			if (pkgURL != null) {
				// An explicit instance URL replaces the one loadPackageCache derived from the
				// server id.
				padCopy.setInstanceURL(pkgURL);
			}
		}

		// content package
		try {
			// Content is loaded on both the file and database paths. The PAD also needs rewriting
			// when the recorded content file name differs from the one now used for reading; for
			// instance, a PAD naming "a.dat" while the data manager reads "b.dat" sets
			// isUpdatePAD.
			ContentParam param = CacheServiceHandler.getDataManager().loadContentSynchronized(pkgId);
			File contentFile = CacheServiceHandler.getDataManager().getContentFileForRead(pkgId);
			isUpdatePAD = isUpdatePAD || padCopy.getContentFile() == null || !padCopy.getContentFile().equals(contentFile.getName());
			padCopy.setContentFile(contentFile.getName());
			padCopy.setContentFileSize(ServerUtility.getPackageFileAccess().getFileSize(contentFile));
			padCopy.setContentParam(param);

		} catch (Exception e) {
			// On content failure the package is removed from the staging map and unloaded from
			// CacheManager before the alert, so no half-loaded package stays registered.
			Log.error("loadPackage(): unable to load contents cache {}", pkgId, e);
			getPackageCache().remove(pkgId);
			CacheManager.getInstance().unloadPackage(pkgId);
			sendEmailAlert(padDB, e, "Component Loading");
			throw new PackageCacheException("CacheLoader.loadPackage()", e);
		}

		// load Test Code Map
		if (isLoadTestCodeMap) {
			// A failure while loading the test code map undoes the package just like a content
			// failure.
			try {
				Log.info("loadPackage(): load the test code map with package loading");
				TestCodeMapCache.getInstance().loadTestCodeMap();

			} catch (Exception e) {
				Log.error("loadPackage(): unable to load test code map {}", pkgId);
				getPackageCache().remove(pkgId);
				CacheManager.getInstance().unloadPackage(pkgId);
				sendEmailAlert(padDB, e, "Test Code Map");
				throw new PackageCacheException("CacheLoader.loadPackage(): Test Code Map", e);
			}
		}

		// export package
		if (padCopy.isExported()) {
			ServerUtility.exportPackage(pkgId);
		}

		// The loaded flag and timestamp are set before the hand-over. The same timestamp is
		// recorded as the cache load time in CacheManager's access info.
		padCopy.setPackageLoaded(true);
		long timestamp = System.currentTimeMillis();
		padCopy.setLoadedTimestamp(timestamp);

		// cache package
		@SuppressWarnings("unchecked")
		HashMap<String, Object> pkgData = getPackageCache().get(pkgId);
		// When isLoadToCacheManager is false the staged map is used only to write package files
		// and is then dropped.
		if (isLoadToCacheManager) {
			CacheManager.getInstance().setPackage(pkgId, pkgData);
			CacheManager.getInstance().createSemaphore(pkgId);
			CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage(isLoadPackageDB ? "The package is loaded from database" : "The package is loaded from file");
			CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(timestamp));
			// resetCache runs only for maps restored from file, matching the component map reset
			// done on that path.
			if (!isLoadPackageDB) {
				CacheManager.getInstance().resetCache(pkgId);
			}
		}
		// The staging entry is removed whether or not the map went to CacheManager;
		// generatePackageFile below still uses the pkgData reference taken above.
		getPackageCache().remove(pkgId);

		// generate package files
		try {
			// A database load writes the full set of package files. A file load rewrites only the
			// PAD file, and only when the PAD or content file changed; otherwise nothing is
			// written.
			if (isLoadPackageDB) {
				generatePackageFile(pkgData);
			} else if (isUpdatePAD) {
				buildPackageAdminFile(padCopy);
			}

			return padCopy;

		} catch (PackageFileException e) {
			// Staging is already cleared here. The package is also unloaded from CacheManager, so
			// a load whose files could not be written does not stay in service.
			Log.error("loadPackage(): unable to generate package files {}", pkgId);
			getPackageCache().remove(pkgId);
			CacheManager.getInstance().unloadPackage(pkgId);
			sendEmailAlert(padDB, e, "Package Files");
			throw new PackageCacheException("CacheLoader.loadPackage(): Package Files", e);
		}
	}

	/**
	 * 
	 * Load the specified package. Only the differences between the loaded package and external
	 * package are to be loaded onto the cache. This method may be called either by the cache proxy
	 * or cache server.
	 * 
	 * @param pkgId
	 * @param pkgCacheData
	 * @param isCP
	 * @throws Exception
	 */
	public synchronized void loadPackage(String pkgId, PackageCacheData pkgCacheData, boolean isCP) throws Exception {
		// loaded and external package data
		PackageAdminData loadedAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// loadedAdminData is null when this node has no entry for the package yet; pkgAdminData is
		// the PAD that travels with the delta.
		PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();

		Log.info("PACKAGE CACHE: loaded package {}", loadedAdminData);
		Log.info("PACKAGE CACHE: package to be loaded {}", pkgAdminData);

		// Guards CacheManager.updatePackageAdminData, so the incoming PAD is applied at most once
		// per call, whichever branch or data type applies it first.
		boolean isPackageAdminUpdated = false;

		// if Package data is present
		if (pkgCacheData.getData("Package") != null) {
			// if package is not loaded in the cache proxy
			if (isCP && loadedAdminData == null) {
				// On a cache proxy with no entry yet, only a placeholder is registered: a map
				// holding just the PAD, flagged not loaded, plus its semaphore, so the content can
				// be filled in later.
				HashMap<String, Object> pkgList = new HashMap<>();
				pkgAdminData.setPackageLoaded(false);
				pkgList.put("PACKAGE_INFO", pkgAdminData);
				CacheManager.getInstance().getPackageCache().put(pkgId, pkgList);
				CacheManager.getInstance().createSemaphore(pkgId);

				Log.info("CACHE LOADER: package admin data is loaded - {}, admins = {}", pkgAdminData.getPackageLoadedStatus(), pkgAdminData.getAdminCodeList());

				// if the exiting package is NOT loaded
			} else if (isCP && !loadedAdminData.isPackageLoaded()) {
				// The proxy already knows the package but has not loaded its content, so only the
				// PAD is replaced.
				CacheManager.getInstance().updatePackageAdminData(pkgAdminData);
				isPackageAdminUpdated = true;

				Log.info("CACHE LOADER: package admin data is updated - {}, admins = {}", pkgAdminData.getPackageLoadedStatus(), pkgAdminData.getAdminCodeList());

				// load package
			} else {
				// Otherwise the full package is decrypted with the incoming PAD's key password and
				// replaces the cached one. On a proxy this branch is reached only when
				// loadedAdminData is non-null and loaded, since the two branches above take the
				// null and not-loaded cases.
				ByteData pkgByteData = pkgCacheData.getData("Package");
				HashMap<String, Object> pkgMap = (HashMap<String, Object>) ServerUtility.decryptPackageData(pkgByteData, pkgAdminData.getKeyPassword(), "Package");
				PackageAdminData adminData = (PackageAdminData) pkgMap.get("PACKAGE_INFO");

				// preserve decryption keys on the cache proxy
				if (isCP) {
					// Key password, last access time and key download time are carried over from
					// the PAD the proxy already holds, so those values survive the replacement.
					adminData.setKeyPassword(loadedAdminData.getKeyPassword());
					adminData.setLastAccessTimestamp(loadedAdminData.getLastAccessTimestamp());
					adminData.setKeyDownloadTime(loadedAdminData.getKeyDownloadTime());
				}
				adminData.setPackageLoaded(true);
				CacheManager.getInstance().setPackage(adminData.getPkgId(), pkgMap);
				// Re-read, so the rest of the method works on the PAD inside the map just
				// installed.
				loadedAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);

				if (isCP) {
					CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage("The caches are loaded from cache proxy");
				} else {
					CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage("The caches are loaded from server");
				}

				Log.info("CACHE LOADER: package data is loaded - {}, admins = {}", pkgAdminData.getPackageLoadedStatus(), pkgAdminData.getAdminCodeList());
			}
		}
		// update blocked forms
		if (loadedAdminData != null) {
			// Block forms are cleared for a test set when the loaded PAD shows a nonzero block
			// form update time and the incoming PAD shows 0. For example, loaded 1700 and incoming
			// 0 clears the forms and sets the loaded time to 0. Only test sets of the loaded PAD
			// are checked, and only while the package is loaded.
			for (String testSetId : loadedAdminData.getTestSetIdList(false)) {
				if (loadedAdminData.isPackageLoaded() && loadedAdminData.getTestSetAdminData(testSetId).getBlockFormUpdateTime() != 0 && pkgAdminData.getTestSetAdminData(testSetId).getBlockFormUpdateTime() == 0) {

					TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
					testConfigCache.clearBlockForms();
					loadedAdminData.getTestSetAdminData(testSetId).setBlockFormUpdateTime(0);

					Log.info("CACHE LOADER: {}.{} form blocking is deleted", pkgId, testSetId);
				}
			}
		}

		// process supplementary data
		Log.info("PACKAGE CACHE: processing {}", pkgCacheData.getAllType());

		// Each supplementary type follows the same pattern. It is ignored when no PAD is known,
		// and the incoming PAD is applied once. The data is decrypted with the loaded PAD's key
		// and applied only when the package content is loaded; otherwise only the PAD update is
		// logged.
		for (String type : pkgCacheData.getAllType()) {
			switch (type) {

			// add new test configuration
			case "Test Configuration":
				if (loadedAdminData != null) {
					if (!isPackageAdminUpdated) {
						CacheManager.getInstance().updatePackageAdminData(pkgAdminData);
						isPackageAdminUpdated = true;
					}

					if (loadedAdminData.isPackageLoaded()) {
						ByteData byteData = pkgCacheData.getData("Test Configuration");
						Map<String, Map<String, TestConfigData>> testConfigMap = (Map<String, Map<String, TestConfigData>>) ServerUtility.decryptPackageData(byteData, loadedAdminData.getKeyPassword(), "TestConfig");

						// Every incoming admin's test configuration is set. Then each admin of the
						// loaded PAD that the incoming PAD no longer lists, and whose code does
						// not start with "Blocked Forms", has its test configuration removed.
						for (String testSetId : testConfigMap.keySet()) {
							TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
							Map<String, TestConfigData> adminMap = testConfigMap.get(testSetId);
							for (String adminId : adminMap.keySet()) {
								testConfigCache.setTestConfigData(adminId, adminMap.get(adminId));
								Log.info("CACHE LOADER: test configuration data is loaded - admin code = {}", adminId);
							}
							for (String adminId : loadedAdminData.getAdminCodeList()) {
								if (!adminId.startsWith("Blocked Forms")) {
									if (pkgAdminData.getAdminData(adminId) == null && testConfigCache.removeTestConfigData(adminId)) {
										Log.info("CACHE LOADER: test configuration data is removed - admin code = {}", adminId);
									}
								}
							}
						}
					} else {
						Log.info("CACHE LOADER: test configuration is updated - {}", pkgAdminData.getAdminCodeList());
					}
				}
				break;

			case "Form Blocking":
				if (loadedAdminData != null) {
					if (!isPackageAdminUpdated) {
						CacheManager.getInstance().updatePackageAdminData(pkgAdminData);
						isPackageAdminUpdated = true;
					}

					if (loadedAdminData.isPackageLoaded()) {
						ByteData byteData = pkgCacheData.getData("Form Blocking");
						Map<String, Map<String, TestConfigData>> formBlockMap = (Map<String, Map<String, TestConfigData>>) ServerUtility.decryptPackageData(byteData, loadedAdminData.getKeyPassword(), "FormBlock");

						for (String testSetId : formBlockMap.keySet()) {
							TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
							Map<String, TestConfigData> adminMap = formBlockMap.get(testSetId);
							// Block forms are replaced as a whole for each test set present in the
							// data; test sets absent from the map keep their current forms.
							testConfigCache.setBlockForms(adminMap);
							Log.info("CACHE LOADER: block form data is loaded");
						}
					} else {
						Log.info("CACHE LOADER: block form is updated");
					}
				}
				break;

			case "Admin Control Definition":
				if (loadedAdminData != null) {
					if (!isPackageAdminUpdated) {
						CacheManager.getInstance().updatePackageAdminData(pkgAdminData);
						isPackageAdminUpdated = true;
					}

					if (loadedAdminData.isPackageLoaded()) {
						ByteData byteData = pkgCacheData.getData("Admin Control Definition");
						Map<String, Map<String, Object>> acdMap = (Map<String, Map<String, Object>>) ServerUtility.decryptPackageData(byteData, loadedAdminData.getKeyPassword(), "ACD");

						for (String testSetId : acdMap.keySet()) {
							Map<String, Object> adminMap = acdMap.get(testSetId);
							for (String adminId : adminMap.keySet()) {
								Object obj = adminMap.get(adminId);
								// A matrix updates an ACD that is already loaded. Any other value
								// must be an AdminControlDef, which is loaded whole; otherwise the
								// cast fails. The logged version comes from the incoming PAD.
								if (obj instanceof AdminControlDefMatrix) {
									AdminControlDefMatrix acdMatrix = (AdminControlDefMatrix) obj;
									AdminCacheManager.getInstance().updateACD(testSetId, adminId, acdMatrix);
									int ver = pkgAdminData.getTestSetAdminData(testSetId).getACDVersion(adminId);
									Log.info("CACHE LOADER: ACD is updated - TSS = {}, admin = {}, version = {}", testSetId, adminId, ver);
								} else {
									AdminControlDef acd = (AdminControlDef) obj;
									AdminCacheManager.getInstance().loadACD(acd);
									int ver = pkgAdminData.getTestSetAdminData(testSetId).getACDVersion(adminId);
									Log.info("CACHE LOADER: ACD is loaded - TSS = {}, admin = {}, version = {}", testSetId, adminId, ver);
								}
							}
						}
					} else {
						Log.info("CACHE LOADER: package is not loaded; ACD is updated - admin code = {}", pkgAdminData.getAdminCodeList());
					}
				}
				break;

			case "Score Data":
				if (loadedAdminData != null) {
					if (!isPackageAdminUpdated) {
						CacheManager.getInstance().updatePackageAdminData(pkgAdminData);
						isPackageAdminUpdated = true;
					}

					if (loadedAdminData.isPackageLoaded()) {
						ByteData byteData = pkgCacheData.getData("Score Data");
						Map<String, Map<String, List<ScoreConfigData>>> map = (Map<String, Map<String, List<ScoreConfigData>>>) ServerUtility.decryptPackageData(byteData, loadedAdminData.getKeyPassword(), "ScoreConfig");

						for (String testSetId : map.keySet()) {
							Map<String, List<ScoreConfigData>> scMap = map.get(testSetId);
							ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);

							// With container type 3, each admin's ScoreConfig list is added with
							// the flag true, followed by removePastAdmin, and admins of the loaded
							// PAD missing from the incoming PAD are unloaded. Otherwise the list
							// is added with false, and removeScoreConfig trims it against the
							// version list in the incoming PAD.
							if (ServerProperties.getContainerType() == 3) {
								for (String admId : scMap.keySet()) {
									List<ScoreConfigData> scListToLoad = scMap.get(admId);
									Log.info("CACHE LOADER: new Score config to be loaded - admin = {}, score = {}", admId, scListToLoad);
									eSKMCache.addScoreConfig(admId, scMap.get(admId), true);
									eSKMCache.removePastAdmin();
									Log.info("CACHE LOADER: Score config is loaded - version = {}", pkgAdminData.getTestSetAdminData(testSetId).getESKMVersionString(admId));
								}
								for (String adminId : loadedAdminData.getAdminCodeList()) {
									if (pkgAdminData.getAdminData(adminId) == null && eSKMCache.unloadScoreConfigObject(adminId)) {
										Log.info("CACHE LOADER: ScoreConfig is removed - admin code = {}", adminId);
									}
								}
							} else {
								for (String admId : scMap.keySet()) {
									eSKMCache.addScoreConfig(admId, scMap.get(admId), false);
									TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
									eSKMCache.removeScoreConfig(admId, testSetAdminData.getESKMVersion(admId));
									Log.info("CACHE LOADER: Score config is loaded - version = {}", testSetAdminData.getESKMVersionString(admId));
								}
							}
						}
					} else {
						Log.info("CACHE LOADER: Score config is updated - admin code = {}", pkgAdminData.getAdminCodeList());
					}
				}
				break;
			}
		}
	}

	/**
	 * Load package admin data into the cache manager
	 * @param pkgId
	 * @param adminData
	 */
	public synchronized void loadPackageAdminData(String pkgId, PackageAdminData adminData) {

		// Registers only a placeholder: the PAD, flagged not loaded, in a map of its own, plus the
		// package semaphore. loadPackageContent later fills in the caches.
		HashMap<String, Object> pkgList = new HashMap<>();
		adminData.setPackageLoaded(false);
		pkgList.put("PACKAGE_INFO", adminData);
		CacheManager.getInstance().getPackageCache().put(pkgId, pkgList);
		CacheManager.getInstance().createSemaphore(pkgId);

		Log.info("CACHE LOADER: package admin data is loaded - {}, admins = {}", adminData.getPackageLoadedStatus(), adminData.getAdminCodeList());
	}

	/**
	 * Load contents package into the cache manager
	 * 
	 * @param loadedPackageData
	 * @param contentData
	 */
	public void setPackage(HashMap<String, Object> loadedPackageData, Map<String, Object> contentData) {
		// For caches that are already built, such as those generated at server startup. The map
		// goes to CacheManager first, then the content cache, and the PAD is flagged loaded only
		// after the content was accepted.
		PackageAdminData pkgAdminData = (PackageAdminData) loadedPackageData.get("PACKAGE_INFO");
		String pkgId = pkgAdminData.getPkgId();
		// The instance URL is recomputed from this server's id, replacing whatever the map
		// carried.
		pkgAdminData.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
		CacheManager.getInstance().setPackage(pkgId, loadedPackageData);
		CacheManager.getInstance().createSemaphore(pkgId);
		CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage("The caches are generated on the server startup");
		CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));

		// load contents into the cache manager
		try {
			CacheDataInterface cacheDataManager = CacheServiceHandler.getDataManager();
			cacheDataManager.setContentCache(pkgId, contentData);

		} catch (CacheServiceException e) {
			// A content failure removes the package from the staging map and rethrows. The map
			// already given to CacheManager stays there, with its PAD not flagged loaded.
			Log.error("CacheLoader.loadPackage(): unable to load contents cache {}", pkgId);
			getPackageCache().remove(pkgId);
			throw new PackageCacheException("CacheLoader.loadPackage()", e);
		}

		pkgAdminData.setPackageLoaded(true);
	}

	/**
	 * 
	 * Load package data into the cache manager together with the MD5 checksum of the contents
	 * 
	 * @param loadedPackageData
	 * @param md5Checksum
	 */
	public void setPackageWithMd5Checksum(HashMap<String, Object> loadedPackageData, Map<String, byte[]> md5Checksum) {
		// Same hand-over as setPackage, except that the data manager receives only MD5 checksums
		// of the content. A failure there propagates without cleanup, and the PAD stays not
		// loaded.
		PackageAdminData pkgAdminData = (PackageAdminData) loadedPackageData.get("PACKAGE_INFO");
		String pkgId = pkgAdminData.getPkgId();
		pkgAdminData.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
		CacheManager.getInstance().setPackage(pkgId, loadedPackageData);
		CacheManager.getInstance().createSemaphore(pkgId);
		CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage("The caches are generated on the server startup");
		CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));

		// set the contents checksum in the cache manager
		CacheServiceHandler.getDataManager().setMD5Checksum(pkgId, md5Checksum);

		pkgAdminData.setPackageLoaded(true);
	}

	/**
	 * Load the package caches
	 * 
	 * @param pkgAdminData
	 */
	public synchronized void loadPackageCache(PackageAdminData pkgAdminData) {

		// at least one TSS needs to be in the package
		if (pkgAdminData.getTestSetIdList(false).isEmpty()) {
			// Fails fast when the PAD lists no test set, before anything is staged.
			Log.error("loadPackageCache(): package must contains at least one TSS!");
			throw new PackageCacheException("loadPackageCache(): package must contains at least one TSS!");
		}

		String pkgId = pkgAdminData.getPkgId();
		// currTime is used only by the form relationship cache; the other caches take their own
		// timestamps as they are built.
		long currTime = System.currentTimeMillis();
		Log.info("PACKAGE LOADING: {} AU encryption = {}", pkgId, pkgAdminData.isUseAUKey());

		try {
			ServerUtility.printMemoryInfo("MEMORY: start loading package", true);

			PackageReaderIF packageReader = ServerUtility.getPackageReader();

			// The PAD is staged under PACKAGE_INFO before any cache, with a fresh load timestamp
			// and an instance URL derived from the server id.
			pkgAdminData.setLoadedTimestamp(System.currentTimeMillis());
			pkgAdminData.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));

			// put Package admin data
			putCache(pkgId, "PACKAGE_INFO", pkgAdminData);

			// build component block
			CompBlockCache blockCache = new CompBlockCache(pkgId, packageReader);
			blockCache.setLoadTimestamp(System.currentTimeMillis());
			putCache(pkgId, blockCache);
			Log.info("PACKAGE LOADING: Completed Loading Component Block, timestamp = {}", pkgAdminData.getCompBlockTimestamp());

			// build inclusion rule
			InxclusionRuleCache ruleCache = new InxclusionRuleCache(pkgId, packageReader);
			ruleCache.setLoadTimestamp(System.currentTimeMillis());
			putCache(pkgId, ruleCache);
			Log.info("PACKAGE LOADING: Completed Loading Inclusion/Exclusion Rules, timestamp = {}", pkgAdminData.getRuleTimestamp());

			// build latest component ID
			putCache(pkgId, new LatestCompIdCache(pkgId, packageReader));
			Log.info("PACKAGE LOADING: Completed Loading Latest Component IDs");

			// build button text
			ButtonTextCache buttonTextCache = new ButtonTextCache(pkgId);
			// Missing button text is printed whenever found. In production it also aborts; the
			// exception is caught below, so the package is unloaded, an alert is sent and the
			// exception is wrapped in a second PackageCacheException.
			if (buttonTextCache.isMissingText()) {
				buttonTextCache.printMissingText();
			}
			// do not load the package if missing button text - for production only !!!
			if (buttonTextCache.isMissingText() && ServerProperties.isProduction()) {
				throw new PackageCacheException("CacheLoader.doLoadPackage(): unable to load the package " + pkgId + " - missing button's text");
			}
			buttonTextCache.printBlankText();
			putCache(pkgId, buttonTextCache);
			Log.info("PACKAGE LOADING: Completed Initializing Button Text");

			// build GIS sharing
			putCache(pkgId, new GisCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing GIS");

			// build dependency data
			putCache(pkgId, new DependencyCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing Dependent Data");

			// build review
			putCache(pkgId, new ReviewCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing Review Component");

			// build Item Information Data
			ItemInfoCache itemInfoCache = new ItemInfoCache(pkgId);
			putCache(pkgId, itemInfoCache);
			Log.info("PACKAGE LOADING: Completed Initializing Item Information Data");

			// build Item Set
			putCache(pkgId, new ItemSetCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing Item Set");

			// build Item Group
			putCache(pkgId, new ItemGroupCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing Item Group");

			// build MST component
			MSTCompCache mstCache = new MSTCompCache(pkgId);
			putCache(pkgId, mstCache);
			Log.info("PACKAGE LOADING: Completed Initializing MST Component");

			// build Form relationship component
			FormRelationshipCache formCache = new FormRelationshipCache(pkgAdminData);
			formCache.setLoadTimestamp(currTime);
			putCache(pkgId, formCache);
			Log.info("PACKAGE LOADING: Completed Initializing Form Relationship Component");

			// build component cache
			putCache(pkgId, new ComponentCache(pkgId));
			Log.info("PACKAGE LOADING: Completed Initializing Component cache");

			// build package cache component
			PackageCache pkgCache;
			// progCode stays empty unless the package's program system code is listed in the
			// program-specific property.
			String progCode = "";
			if (ServerProperties.getProgramSpecificRequiredCode().contains(pkgAdminData.getProgramSystemCode())) {
				progCode = pkgAdminData.getProgramSystemCode();
			}
			// XML types "X" and "Q" use PackageXMLCache, "Y" uses PackageCache, and any other type
			// aborts the load through the catch below.
			if (pkgAdminData.getXMLType().equals("X") || pkgAdminData.getXMLType().equals("Q")) {
				pkgCache = new PackageXMLCache(pkgId, pkgAdminData.getPkgStructure(), progCode, pkgAdminData.isCompositePackage(), packageReader);
			} else if (pkgAdminData.getXMLType().equals("Y")) {
				pkgCache = new PackageCache(pkgId, pkgAdminData.getPkgStructure(), progCode, pkgAdminData.isCompositePackage(), packageReader);
			} else {
				Log.error("CacheLoader.loadPackageCache(): [{}] unsupported package type = {}", pkgId, pkgAdminData.getXMLType());
				throw new Exception("[" + pkgId + "] unsupported package type = " + pkgAdminData.getXMLType());
			}
			// constructTree must run before getPackage("NA"), which returns the package data used
			// to fill the title, the AIDI flag, the session attributes and the multiple meta forms
			// flag on the PAD.
			pkgCache.constructTree();

			PackageData pkgData = (PackageData) pkgCache.getPackage("NA");
			pkgAdminData.setTitle(pkgData.getTitle());
			pkgAdminData.setAIDI(pkgData.isIntendedMajor() || pkgData.isAttendedInstitution() || pkgData.isDestinationInstitution());
			SessionData sessionData = pkgData.getFirstSessionData();
			// check whether the package supports multiple meta forms
			boolean isMultipleMetaForms = sessionData.isContainAttribute("MultipleMetaForms");
			pkgAdminData.setSESAttribute(sessionData.getAttribute());
			pkgAdminData.setMultipleMetaForms(isMultipleMetaForms);

			// load compOrderIndex
			List<String> testSetList = pkgData.getTestSetList();
			// Test sets get a 1-based order index in the order of the package data; a list [TS01,
			// TS02] gives TS01 index 1 and TS02 index 2. Every id in that list must also exist in
			// the PAD.
			for (int i = 0; i < testSetList.size(); i++) {
				String testSetId = testSetList.get(i);
				TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
				testSetAdminData.setCompOrderIndex(i + 1);
			}

			putCache(pkgId, pkgCache);

			// build combination assignment - "NOT" program system code only
			if (pkgAdminData.getProgramSystemCode().equals("NOT")) {
				// Only program system code "NOT" builds combination assignments, one cache per
				// test set. Each is taken from the session's form combination map when that map is
				// non-empty, and otherwise from loadFormAssignData.
				for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
					CombAssignCache combAssignCache = new CombAssignCache(pkgId);
					TestSetData testSetData = pkgData.getFirstSessionData().getTestSetData(testSetId);

					// first from the package data, then from the form assignment data
					if (testSetData != null && !testSetData.getFormCombMap().isEmpty()) {
						combAssignCache.setFormCombMap(testSetData.getFormCombMap());
					} else {
						combAssignCache.loadFormAssignData();
					}

					putCache(pkgId, testSetId, "COMB ASSIGN", combAssignCache);

					// set the checksum of the combination assignment
					CRC32 combAssignCS = new CRC32();
					// The CRC32 is computed over the serialized cache. Each iteration overwrites
					// the single checksum field of the PAD, so with several test sets the stored
					// value is the one for the last test set in the list.
					combAssignCS.update(ServerUtility.convertObjectToByte(combAssignCache));
					pkgAdminData.setCombAssignChecksum(combAssignCS.getValue());

					// Set after the checksum, so the checksum is taken before the load timestamp
					// is assigned.
					combAssignCache.setLoadTimestamp(System.currentTimeMillis());
				}
			}

			// build AU key
			if (pkgAdminData.getPkgStructure().equals("MST") && pkgAdminData.isUseAUKey()) {
				// For MST packages using AU keys, stored keys are reused when available. Otherwise
				// a secret key is generated for every AU in the MST cache, and the new map is
				// stored with the package's load date.
				Map<String, SecretKey> auKeyMap = ServerUtility.getResult1AccessUtilities().getAUKey(pkgId);
				if (auKeyMap != null) {
					pkgAdminData.setAUKeyMap(auKeyMap);

				} else {
					auKeyMap = new HashMap<>();
					List<String> auList = mstCache.getAUList();
					Log.info("PACKAGE LOADING: total AUs = {}", auList.size());
					for (String auId : auList) {
						String key = ServerProperties.generateKeyPassword(21, 40);
						SecretKey secretKey = EncryptionHelper.generateSecretKey(key);
						auKeyMap.put(auId, secretKey);
					}
					pkgAdminData.setAUKeyMap(auKeyMap);
					ServerUtility.getResult1AccessUtilities().updateAUKey(pkgId, pkgAdminData.getLoadDate(), auKeyMap);
				}
			}

			// initialize semaphore
			CacheManager.getInstance().createSemaphore(pkgId);
			Log.info("PACKAGE LOADING: Completed Loading Package. {}", pkgAdminData);

			ServerUtility.printMemoryInfo("MEMORY: completed loading package", true);

		} catch (Exception e) {
			// Any failure unstages the package, purges its content, sends an alert and wraps the
			// cause.
			unloadPackage(pkgId);
			Log.error("CacheLoader.loadPackageCache(): unable to load package {}", pkgId, e);
			sendEmailAlert(pkgAdminData, e, "Package Loading");
			throw new PackageCacheException("CacheLoader.loadPackageCache()", e);
		}
	}

	/**
	 * Load pre-built object
	 * 
	 * @param pkgId
	 */
	public synchronized void loadPreBuiltObject(String pkgId) {
		// Looks the PAD up through this loader rather than CacheManager.
		PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
		loadPreBuiltObject(pkgAdminData);
	}

	public synchronized void loadPreBuiltObject(PackageAdminData pkgAdminData) {

		String pkgId = pkgAdminData.getPkgId();
		// Each test set gets a pre-built object cache and a fresh test configuration cache in its
		// sub-map. The first failing test set stops the loop; caches already staged for earlier
		// test sets stay until the caller unloads the package.
		for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
			try {
				// build pre-built object
				PreBuiltObjectCache pboCache = new PreBuiltObjectCache(pkgId, testSetId);
				PreBuildObjectData[] pboList = pboCache.initializePreBuiltObject(pkgAdminData);
				pboCache.setPrebuiltObject(pboList, true);
				// put pre-built object into package
				putCache(pkgId, testSetId, pboCache);
				Log.info("PACKAGE LOADING: Completed Loading Pre-built Object, {}", testSetId);

				// build test configuration
				TestConfigCache configCache = new TestConfigCache(pkgId, testSetId);
				// put test configuration into package
				putCache(pkgId, testSetId, configCache);
				Log.info("PACKAGE LOADING: Completed Loading Test Configuration, {}", testSetId);

			} catch (Exception e) {
				Log.error("loadPrebuiltObject(): unable to load pre-built object {}.{}", pkgId, testSetId);
				sendEmailAlert(pkgAdminData, e, "Pre-Built Object");
				throw new PackageCacheException("CacheLoader.loadPrebuiltObject()", e);
			}
		}
	}

	/**
	 * Load ACD data
	 * @param pkgAdminData
	 */
	private void loadAdminData(PackageAdminData pkgAdminData) {

		// Loads the ACDs of the PAD's active admin list for every test set.
		for (String tssId : pkgAdminData.getTestSetIdList(false)) {
			// load active ACD
			loadACD(pkgAdminData, tssId, pkgAdminData.getActiveAdmin());
		}
	}

	/**
	 * Load ACD
	 * 
	 * @param pkgAdminData
	 * @param testSetId
	 * @param adminList
	 */
	public void loadACD(PackageAdminData pkgAdminData, String testSetId, List<AdminData> adminList) {

		// Two passes over adminList. First every admin's ACD is loaded into AdminCacheManager from
		// XML. Then each ACD is read back, its version recorded, its dates adjusted or extended,
		// and its base and matrix files written. Any failure sends an alert and ends the call with
		// PackageCacheException.
		try {
			for (AdminData adminData : adminList) {
				// load active ACD
				AdminCacheManager.getInstance().loadACD(testSetId, adminData.getAdminCode(), new AdminCacheXMLLoader(), true);
			}

			TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);

			// Ends up as the latest ACD load time across the admins; load times 100 and 250 give
			// 250.
			long acdLoadedTimestamp = 0;
			for (AdminData adminData : adminList) {
				// adjust ACD timestamp
				// every admin data represent different adjustment dates
				AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminData.getAdminCode());
				// print ACD configuration
				Log.info("{}", acd.getACDMatrix().getFriendEnemyRule().generateLog("  "));

				// get the ACD version
				testSetAdminData.setACDVersion(adminData.getAdminCode(), acd.getACDMatrix().getACDVersion());

				// Dates change only when both adjusted start and end dates are nonzero. An
				// extended admin has its ACD extended to those dates; any other admin has its
				// control times adjusted to them.
				if (adminData.getAdjAdminStartDate() != 0 && adminData.getAdjAdminEndDate() != 0) {
					// extend the ACD
					if (adminData.isAdminExtended()) {
						try {
							acd.extendACD(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
							Log.info("PACKAGE LOADING: ACD is extended, testSetId = {}, adminCode = {}, start = {}, end = {}", testSetId, adminData.getAdminCode(), adminData.getAdjAdminStartDateString(),
									adminData.getAdjAdminEndDateString());
						} catch (TimeAdjustmentException e) {
							Log.error("ACD date extension is failed", e);
							sendEmailAlert(pkgAdminData, e, "ACD Extension");
							throw new PackageCacheException("CacheLoader.loadPackage(): ACD Date Extension", e);
						}
						// adjust ACD control time
					} else {
						try {
							Log.info("PACKAGE LOADING: Completed Loading ACD, test set = {}, admin = {}", testSetId, adminData.getAdminCode());
							acd.adjustACDTimestamp(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
							Log.info("PACKAGE LOADING: ACD is adjusted, testSetId = {}, adminCode = {}, start = {}, end = {}", testSetId, adminData.getAdminCode(), adminData.getAdjAdminStartDateString(),
									adminData.getAdjAdminEndDateString());
						} catch (TimeAdjustmentException e) {
							Log.error("ACD date adjustment is failed", e);
							sendEmailAlert(pkgAdminData, e, "ACD Adjustment");
							throw new PackageCacheException("CacheLoader.loadPackage(): ACD Date Adjustment", e);
						}
					}
				}

				if (acd.getLoadedTimestamp() > acdLoadedTimestamp) {
					acdLoadedTimestamp = acd.getLoadedTimestamp();
				}
				// generate ACD base & matrix file
				buildACDBaseFile(pkgAdminData, testSetId, adminData.getAdminCode(), acd);
				// The base file is rewritten on each call, while buildACDFile leaves an existing
				// matrix file untouched.
				buildACDFile(pkgAdminData, testSetId, adminData.getAdminCode(), acd);
				Log.info("PACKAGE LOADING: Completed Loading ACD, test set = {}, admin = {}", testSetId, adminData.getAdminCode());
			}
			testSetAdminData.setACDLoadedTimestamp(acdLoadedTimestamp);

		} catch (Exception e) {
			sendEmailAlert(pkgAdminData, e, "ACD Loading");
			throw new PackageCacheException("CacheLoader.loadPackage()", e);
		}
	}

	public void loadScoreData(PackageAdminData pkgAdminData) {

		// All eSKM caches built in one call share this load timestamp.
		long currTime = System.currentTimeMillis();
		PackageReaderIF packageReader = ServerUtility.getPackageReader();
		// Only the eSKM score module gets caches, one ESKMCache per test set, staged in that test
		// set's sub-map.
		if (pkgAdminData.getScoreModule().equals("eSKM")) {
			Log.info("PACKAGE LOADING: Before Loading eSKM. {}", pkgAdminData.getPkgId());
			for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
				ESKMCache skmCache = new ESKMCache(pkgAdminData, testSetId, packageReader);
				skmCache.setLoadTimestamp(currTime);
				putCache(pkgAdminData.getPkgId(), testSetId, skmCache);
				Log.info("PACKAGE LOADING: Completed Loading eSKM, TSS = {}, admin = {}", testSetId, skmCache.getLoadedAdminList());
			}
		}
	}

	/**
	 * Load package file together with its ScoreConfig, test configuration, form blocking and ACD
	 * files.
	 * 
	 * @param pkgAdminData
	 * @return null if any of the files does not exist or cannot be read
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> loadPackageFromFile(PackageAdminData pkgAdminData) {

		// read package
		try {
			// Reads the package map with the PAD's key password; null means the file does not
			// exist.
			HashMap<String, Object> pkgMap = (HashMap<String, Object>) ServerUtility.getPackageFileAccess().readObjectFromFile(pkgAdminData.getPackageFile(), pkgAdminData.getKeyPassword());

			// Every auxiliary file below is read into local maps before any of it is applied. A
			// missing file therefore returns null without having touched the caches or
			// AdminCacheManager.
			if (pkgMap == null) {
				Log.info("loadPackageFromFile(): package file [{}] does not exist!", pkgAdminData.getPackageFileName());
				return null;
			}
			Log.info("loadPackageFromFile(): package file is loaded [{}]", pkgAdminData.getPackageFileName());

			// read ScoreConfig
			Log.info("loadPackageFromFile(): loading ScoreConfig from file ......");
			Map<String, Map<String, List<ScoreConfigData>>> scoreMap = new HashMap<>();
			// Only eSKM packages have ScoreConfig files. Each active admin may have several,
			// gathered into one list per admin.
			if (pkgAdminData.getScoreModule().equals("eSKM")) {
				// read active Score config
				for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
					Map<String, List<ScoreConfigData>> map = scoreMap.get(testSetId);
					if (map == null) {
						map = new HashMap<>();
						scoreMap.put(testSetId, map);
					}

					for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
						List<File> scoreFileList = pkgAdminData.getScoreFile(testSetId, adminCode);
						for (File file : scoreFileList) {
							ScoreConfigData data = (ScoreConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, pkgAdminData.getKeyPassword());
							if (data == null) {
								Log.info("loadPackageFromFile(): ScoreConfig file [{}] does not exist", file.getPath());
								return null;
							}

							List<ScoreConfigData> list = map.get(adminCode);
							if (list == null) {
								list = new ArrayList<>();
								map.put(adminCode, list);
							}
							list.add(data);
							Log.info("loadPackageFromFile(): ScoreConfig [{}] is loaded", file.getPath());
						}
					}
				}
			}

			// read test configuration
			Log.info("loadPackageFromFile(): loading Test Configuration from file ......");
			Map<String, Map<String, TestConfigData>> tcMap = new HashMap<>();
			for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
				TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
				// Test sets with no test configuration admins are skipped. Within the others, an
				// admin without a test configuration file path is skipped, but a listed file that
				// cannot be read aborts.
				if (testSetAdminData.getTestConfigAdminCodeList().size() == 0) {
					continue;
				}

				Map<String, TestConfigData> map = tcMap.get(testSetId);
				if (map == null) {
					map = new HashMap<>();
					tcMap.put(testSetId, map);
				}

				for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
					File file = pkgAdminData.getTestConfigFile(testSetId, adminCode);
					if (file != null) {
						TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, pkgAdminData.getKeyPassword());
						if (data == null) {
							Log.info("loadPackageFromFile(): Test Configuration file [{}] does not exist", file.getPath());
							return null;
						}

						map.put(adminCode, data);
						Log.info("loadPackageFromFile(): Test Configuration [{}] is loaded", file.getPath());
					}
				}
			}

			// read form blocking
			Log.info("loadPackageFromFile(): loading form blocking from file ......");
			Map<String, Map<String, TestConfigData>> blockMap = new HashMap<>();
			for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
				TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
				// A form blocking file is expected only when the test set's block form update time
				// is nonzero.
				if (testSetAdminData.getBlockFormUpdateTime() == 0) {
					continue;
				}
				File file = pkgAdminData.getBlockFile(testSetId);
				if (file != null) {
					Map<String, TestConfigData> data = (Map<String, TestConfigData>) ServerUtility.getPackageFileAccess().readObjectFromFile(file, pkgAdminData.getKeyPassword());
					if (data == null) {
						Log.info("loadPackageFromFile(): form blocking file [{}] does not exist", file.getPath());
						return null;
					}
					blockMap.put(testSetId, data);
					Log.info("loadPackageFromFile(): form blocking [{}] is loaded", file.getPath());
				}
			}

			// read ACD
			Map<String, Map<String, AdminControlDef>> acdBaseMap = new HashMap<>();
			Map<String, Map<String, AdminControlDefMatrix>> acdMap = new HashMap<>();
			// MST packages need a base ACD file and a matrix file for each active admin of each
			// test set.
			if (pkgAdminData.getPkgStructure().equals("MST")) {
				Log.info("loadPackageFromFile(): loading ACD from file ......");
				for (String testSetId : pkgAdminData.getTestSetIdList(false)) {

					Map<String, AdminControlDef> map1 = acdBaseMap.computeIfAbsent(testSetId, k -> new HashMap<>());
					Map<String, AdminControlDefMatrix> map2 = acdMap.computeIfAbsent(testSetId, k -> new HashMap<>());
					// active admin
					for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
						// get base ACD
						File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
						// A missing ACD file aborts the file load with null, like the other reads.
						AdminControlDef acdBase = (AdminControlDef) ServerUtility.getPackageFileAccess().readObjectFromFile(acdBaseFile, pkgAdminData.getKeyPassword());
						if (acdBase == null) {
							Log.info("loadPackageFromFile(): base ACD file [{}] does not exist", acdBaseFile.getPath());
							return null;
						}
						map1.put(adminCode, acdBase);
						Log.info("loadPackageFromFile(): base ACD [{}] is loaded", acdBaseFile.getPath());

						// get ACD
						File acdFile = pkgAdminData.getACDFile(testSetId, adminCode);
						AdminControlDefMatrix acd = (AdminControlDefMatrix) ServerUtility.getPackageFileAccess().readObjectFromFile(acdFile, pkgAdminData.getKeyPassword());
						if (acd == null) {
							Log.info("loadPackageFromFile(): ACD file [{}] does not exist", acdFile.getPath());
							return null;
						}
						map2.put(adminCode, acd);
						Log.info("loadPackageFromFile(): ACD [{}] is loaded", acdFile.getPath());
					}
				}
			}

			// add ScoreConfig to eSKM caches
			for (String testSetId : scoreMap.keySet()) {
				// The package map read from file must hold a sub-map per test set containing the
				// eSKM and TEST_CONFIGURATION caches. generatePackageFile saves emptied copies of
				// them, which are refilled here.
				Map<String, Object> contentMap = (Map<String, Object>) pkgMap.get(testSetId);
				ESKMCache cache = (ESKMCache) contentMap.get("eSKM");
				Map<String, List<ScoreConfigData>> map = scoreMap.get(testSetId);
				for (String adminCode : map.keySet()) {
					cache.addScoreConfig(adminCode, map.get(adminCode), false);
				}
			}

			// add Test Configuration
			for (String testSetId : tcMap.keySet()) {
				Map<String, Object> contentMap = (Map<String, Object>) pkgMap.get(testSetId);
				TestConfigCache cache = (TestConfigCache) contentMap.get("TEST_CONFIGURATION");
				Map<String, TestConfigData> map = tcMap.get(testSetId);
				for (String adminCode : map.keySet()) {
					cache.setTestConfigData(adminCode, map.get(adminCode));
				}
			}

			// add block forms
			for (String testSetId : blockMap.keySet()) {
				Map<String, Object> contentMap = (Map<String, Object>) pkgMap.get(testSetId);
				TestConfigCache cache = (TestConfigCache) contentMap.get("TEST_CONFIGURATION");
				Map<String, TestConfigData> map = blockMap.get(testSetId);
				cache.setBlockForms(map);
			}

			// load base ACD
			for (String testSetId : acdBaseMap.keySet()) {
				// Base ACDs are loaded into AdminCacheManager before any matrix is set, since the
				// matrix step looks each ACD up by test set and admin.
				Map<String, AdminControlDef> map = acdBaseMap.get(testSetId);
				for (String adminCode : map.keySet()) {
					AdminCacheManager.getInstance().loadACD(map.get(adminCode));
				}
			}
			// update ACD matrix
			for (String testSetId : acdMap.keySet()) {
				Map<String, AdminControlDefMatrix> map = acdMap.get(testSetId);
				for (String adminCode : map.keySet()) {
					AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
					acd.setACDMatrix(map.get(adminCode));
				}
			}

			// The PAD passed in replaces the one stored inside the package file and is flagged
			// loaded.
			pkgMap.put("PACKAGE_INFO", pkgAdminData);
			pkgAdminData.setPackageLoaded(true);

			Log.info("CACHE LOADER: package data is loaded - {}, admins = {}", pkgAdminData.getPackageLoadedStatus(), pkgAdminData.getAdminCodeList());

			return pkgMap;

		} catch (PackageFileException e) {
			// Only PackageFileException is turned into null; other runtime failures propagate to
			// the caller.
			Log.error("loadPackageFromFile()", e);
		}
		return null;
	}

	/**
	 * Load ACD base file and matrix to the ACD data object
	 * 
	 * @param pkgAdminData
	 */
	public void loadACDFromFile(PackageAdminData pkgAdminData) throws PackageFileException {

		// Same base-then-matrix read as the ACD part of loadPackageFromFile, but applied at once
		// and without null checks. Each base ACD is loaded into AdminCacheManager, then its matrix
		// file is read and attached to it.
		Log.info("loadACDFromFile(): loading ACD [{}] from file ......", pkgAdminData.getPkgId());

		Map<String, Map<String, AdminControlDef>> acdBaseMap = new HashMap<>();
		Map<String, Map<String, AdminControlDefMatrix>> acdMap = new HashMap<>();

		for (String testSetId : pkgAdminData.getTestSetIdList(false)) {

			// active admin
			for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
				// get base ACD
				File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
				AdminControlDef acdBase = (AdminControlDef) ServerUtility.getPackageFileAccess().readObjectFromFile(acdBaseFile, pkgAdminData.getKeyPassword());
				// load base ACD
				AdminCacheManager.getInstance().loadACD(acdBase);
				Log.info("loadACDFromFile(): base ACD [{}] is loaded", acdBaseFile.getPath());

				// get ACD
				File acdFile = pkgAdminData.getACDFile(testSetId, adminCode);
				AdminControlDefMatrix acdMatrix = (AdminControlDefMatrix) ServerUtility.getPackageFileAccess().readObjectFromFile(acdFile, pkgAdminData.getKeyPassword());
				// update ACD
				AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
				acd.setACDMatrix(acdMatrix);
				Log.info("loadACDFromFile(): ACD [{}] is loaded", acdFile.getPath());
			}
		}
	}

	/**
	 * Load ACD for specific TSS/admin
	 * @param pkgAdminData
	 * @param testSetId
	 * @param adminCode
	 * @throws PackageFileException
	 */
	public void loadACDFromFile(PackageAdminData pkgAdminData, String testSetId, String adminCode) throws PackageFileException {

		// Single-admin form of the same sequence. The base must be loaded first, because the
		// matrix is attached to the ACD that getACD returns.
		Log.info("loadACDFromFile(): loading ACD [{}, {}, {}] from file ......", pkgAdminData.getPkgId(), testSetId, adminCode);

		// get base ACD
		File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
		AdminControlDef acdBase = (AdminControlDef) ServerUtility.getPackageFileAccess().readObjectFromFile(acdBaseFile, pkgAdminData.getKeyPassword());
		// load base ACD
		AdminCacheManager.getInstance().loadACD(acdBase);
		Log.info("loadACDFromFile(): base ACD [{}] is loaded", acdBaseFile.getPath());

		// get ACD
		File acdFile = pkgAdminData.getACDFile(testSetId, adminCode);
		AdminControlDefMatrix acdMatrix = (AdminControlDefMatrix) ServerUtility.getPackageFileAccess().readObjectFromFile(acdFile, pkgAdminData.getKeyPassword());
		// update ACD
		AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
		acd.setACDMatrix(acdMatrix);
		Log.info("loadACDFromFile(): ACD [{}] is loaded", acdFile.getPath());
	}

	/**
	 * Load package contents through the file loader
	 * @param pkgId
	 */
	public synchronized void loadPackageContent(String pkgId) {
		// Requires a FileLoader; without one the call fails before any memory check.
		if (fileLoader == null) {
			Log.info("Unable to load package content [{}] - FileLoader is not set", pkgId);
			throw new PackageNotLoadedException("Unable to load package content [" + pkgId + "] - FileLoader is not set");
		}
		try {
			// check the memory
			Runtime runtime = Runtime.getRuntime();
			// Free memory is estimated after a GC as max minus total plus free. Example: max 1000,
			// total 800 and free 200 give 400, a ratio of 0.4, which is compared with the unload
			// threshold.
			runtime.gc();
			double maxMem = runtime.maxMemory();
			double freeMem = (maxMem - runtime.totalMemory() + runtime.freeMemory());

			// unload the least used packages
			if (freeMem / maxMem < ServerProperties.getPackageUnloadMemoryThreshold()) {
				// Below the threshold, the least used package is unloaded and memory is measured
				// again. The load aborts if the estimated free memory minus this package's cache
				// size falls under the minimum test memory. Above the threshold, no size check is
				// made.
				Log.info("CACHE LOADER: memory threshold = {}, free memory % = {}, free memory = {}, max memory = {}", ServerProperties.getPackageUnloadMemoryThreshold(), freeMem / maxMem, freeMem, maxMem);
				CacheManager.getInstance().unloadPackageLeastUsed();

				// recheck the memory
				runtime.gc();
				freeMem = (maxMem - runtime.totalMemory() + runtime.freeMemory());
				long pkgSize = fileLoader.getPackageCacheDataSize(pkgId);
				Log.info("CACHE LOADER: free memory = {}, package size = {}, min required memory = {}", freeMem, pkgSize, ServerProperties.getTestMinMemorySize());

				// no memory, abort
				if (freeMem - pkgSize < ServerProperties.getTestMinMemorySize()) {
					throw new PackageNotLoadedException("The Cache Proxy machine does not have enough resources to launch this test. Please re-try in 5-10 minutes");
				}
			}

			// The PAD comes from CacheManager, for example a placeholder registered by
			// loadPackageAdminData. loadPackageCacheData keeps that same PAD object in the new
			// map, so flagging it loaded below marks the package now held by CacheManager.
			PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);

			// load package cache
			@SuppressWarnings("unchecked")
			HashMap<String, Object> pkgMap = fileLoader.getPackageCacheData(pkgAdminData);
			loadPackageCacheData(pkgMap);
			loadSupportData(pkgId);
			CacheManager.getInstance().getCacheAccessInfo().setCacheSourceMessage("The caches are loaded from cache proxy");
			pkgAdminData.setPackageLoaded(true);
			pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());

			runtime.gc();

			Log.info("CACHE LOADER: package content is loaded - {}", pkgAdminData.getPackageLoadedStatus());
			return;

		} catch (PackageNotLoadedException e) {
			// PackageNotLoadedException passes through unchanged so its message reaches the
			// caller. Any other failure is logged and replaced by a PackageNotLoadedException
			// without the cause.
			throw e;
		} catch (Exception e) {
			Log.error("Unable to load package content [{}]", pkgId, e);
			throw new PackageNotLoadedException("Unable to load package content [" + pkgId + "]");
		}
	}

	/**
	 * Load the specified data of a package into Package Cache and Content Cache of the CacheManager
	 * @param pkgMap
	 * @throws Exception
	 */
	private void loadPackageCacheData(HashMap<String, Object> pkgMap) throws Exception {
		// A PAD already held by CacheManager replaces the one inside the loaded map. Without one,
		// the map's own PAD is flagged not loaded until the caller finishes.
		PackageAdminData adminData = (PackageAdminData) pkgMap.get("PACKAGE_INFO");
		String pkgId = adminData.getPkgId();
		// keep PAD of any loaded package
		PackageAdminData loadedAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		if (loadedAdminData != null) {
			pkgMap.put("PACKAGE_INFO", loadedAdminData);
		} else {
			adminData.setPackageLoaded(false);
		}
		CacheManager.getInstance().setPackage(pkgId, pkgMap);

		// remove inactive admin and expired admin
		for (String testSetId : adminData.getTestSetIdList(false)) {
			// remove ScoreConfig
			ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
			// Both removals run per test set and are skipped when the test set has no such cache.
			if (eSKMCache != null) {
				eSKMCache.removeInactiveAdmin();
			}
			// remove Test Configuration
			TestConfigCache tcCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
			if (tcCache != null) {
				tcCache.removeInactiveAdmin();
			}
		}
	}

	/**
	 * Load the specified data of a package into the cache manager
	 * @param pkgId
	 * @throws PackageNotLoadedException
	 */
	@SuppressWarnings("unchecked")
	private void loadSupportData(String pkgId) {

		// check the package has been loaded
		PackageAdminData loadedAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// Nothing is loaded for a package CacheManager does not know.
		if (loadedAdminData == null) {
			Log.info("CACHE LOADER: package has not been loaded, abort loading support data. pkgId = {}", pkgId);
			return;
		}

		try {
			// One timestamp decides admin activity for all four data kinds.
			long currTime = System.currentTimeMillis();

			// load all test config file
			Map<String, Map<String, TestConfigData>> testConfigMap = fileLoader.getTestConfigCacheData(loadedAdminData);
			// Each data kind may come back null from the file loader and is then skipped; the
			// other kinds still load.
			if (testConfigMap == null) {
				Log.info("CACHE LOADER: cfg file = null");
			} else {
				for (String testSetId : testConfigMap.keySet()) {
					TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
					Map<String, TestConfigData> adminMap = testConfigMap.get(testSetId);
					Log.info("CACHE LOADER: cfg: test set Id = {}, admins = {}", testSetId, adminMap.keySet());

					for (String adminCode : adminMap.keySet()) {
						AdminData adminData = loadedAdminData.getAdminData(adminCode);
						// An admin counts as active when its load date is at or before now and its
						// expiry is strictly after now. Example: with load 100 and expiry 200, now
						// 150 loads and now 200 does not.
						if (adminData != null && adminData.getAdminLoadDate() <= currTime && currTime < adminData.getAdminExpDate()) {
							testConfigCache.setTestConfigData(adminCode, adminMap.get(adminCode));

							Log.info("CACHE LOADER: test config is loaded, admin code = {}.{}", testSetId, adminCode);

						} else {
							Log.info("CACHE LOADER: test config is not loaded since admin = null or admin is not active");
						}
					}
				}
			}

			// load all block form file
			Map<String, Map<String, TestConfigData>> formBlockMap = fileLoader.getFormBlockCacheData(loadedAdminData);
			if (formBlockMap == null) {
				Log.info("CACHE LOADER: blk file = null");
			} else {
				for (String testSetId : formBlockMap.keySet()) {
					Log.info("CACHE LOADER: blk: test set Id = {}, admins = {}", testSetId, formBlockMap.get(testSetId).keySet());
					TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
					testConfigCache.setBlockForms(formBlockMap.get(testSetId));
					Log.info("CACHE LOADER: blk file is loaded - {}", testSetId);
				}
			}

			// load ACD
			Map<String, Map<String, List<Object>>> acdMap = fileLoader.getACDCacheData(loadedAdminData);
			if (acdMap == null) {
				Log.info("CACHE LOADER: ACD file = null");
			} else {
				for (String testSetId : acdMap.keySet()) {
					Map<String, List<Object>> adminMap = acdMap.get(testSetId);
					Log.info("CACHE LOADER: ACD file: test set Id = {}, admins = {}", testSetId, adminMap.keySet());
					for (String adminCode : adminMap.keySet()) {
						AdminData adminData = loadedAdminData.getAdminData(adminCode);
						if (adminData != null && adminData.getAdminLoadDate() <= currTime && currTime < adminData.getAdminExpDate()) {
							for (Object obj : adminMap.get(adminCode)) {
								if (obj instanceof AdminControlDef) {
									AdminControlDef acd = (AdminControlDef) obj;
									AdminCacheManager.getInstance().loadACD(acd);
									Log.info("CACHE LOADER: ACD is loaded, TSS = {}, admin = {}, version = {}", testSetId, adminCode, acd.getACDMatrix().getACDVersion());
									// update the TSS and ACD with the PAD entry when ACD is
									// first time loaded
									if (loadedAdminData.getACDDownloadTime() == 0) {
										// On the first ACD load (the PAD's ACD download time is
										// 0), the version and start and end dates are copied from
										// the PAD onto the ACD so both agree.
										TestSetAdminData tssData = loadedAdminData.getTestSetAdminData(testSetId);
										int acdVersion = tssData.getACDVersion(adminCode);
										acd.getACDMatrix().setACDVersion(acdVersion);
										acd.setStartDate(adminData.getAdjAdminStartDate());
										acd.setEndDate(adminData.getAdjAdminEndDate());
										Log.info("CACHE LOADER: ACD is synchronized with PAD. ACD version = {}, admin start = {}, admin end = {}", acdVersion, new Timestamp(acd.getStartDate()),
												new Timestamp(adminData.getAdjAdminEndDate()));
									}
								} else {
									// A matrix entry updates an ACD that must already be loaded,
									// for example by an AdminControlDef earlier in the same list.
									AdminControlDefMatrix acdMatrix = (AdminControlDefMatrix) obj;
									AdminCacheManager.getInstance().updateACD(testSetId, adminCode, acdMatrix);
									Log.info("CACHE LOADER: ACD is updated, TSS = {}, admin = {}, version = {}", testSetId, adminCode, acdMatrix.getACDVersion());
								}
							}
						} else {
							Log.info("CACHE LOADER: ACD is not loaded since admin = null or admin is not active");
						}
					}
				}
			}

			// load ScoreConfig
			Map<String, Map<String, List<ScoreConfigData>>> scoreMap = fileLoader.getScoreConfigData(loadedAdminData, true);
			if (scoreMap == null) {
				Log.info("CACHE LOADER: scg file is null");
			} else {
				for (String testSetId : scoreMap.keySet()) {
					Map<String, List<ScoreConfigData>> adminMap = scoreMap.get(testSetId);
					Log.info("CACHE LOADER: scg: test set Id = {}, admins = {}", testSetId, adminMap.keySet());
					for (String adminCode : adminMap.keySet()) {
						AdminData adminData = loadedAdminData.getAdminData(adminCode);
						Log.info("CACHE LOADER: processing ScoreConfig - {}", adminData != null ? adminData : "null");
						if (adminData != null && adminData.getAdminLoadDate() <= currTime && currTime < adminData.getAdminExpDate()) {
							// Each active admin's ScoreConfig list is added, and then the cache's
							// versions are synchronized with the PAD.
							ESKMCache eSKMCache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
							eSKMCache.addScoreConfig(adminCode, adminMap.get(adminCode), true);
							// managing Score config versions
							eSKMCache.synchronizeAdmin(loadedAdminData);
							Log.info("CACHE LOADER: ScoreConfig is loaded, {}, versions = {}", testSetId, loadedAdminData.getTestSetAdminData(testSetId).getESKMVersionString(adminCode));
						} else {
							Log.info("CACHE LOADER: ScoreConfig is not loaded since admin = null or admin is not active");
						}
					}
				}
			}

		} catch (Exception e) {
			Log.error("Unable to load package content [{}]", pkgId, e);
			throw new PackageNotLoadedException("Unable to load package content [" + pkgId + "]");
		}
	}

	/**
	 * Get a Score config given its version
	 * 
	 * @param pkgId
	 * @param testSetId
	 * @param adminCode
	 * @param scoreVersion
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public ScoreConfig getScoreConfigFromFile(String pkgId, String testSetId, String adminCode, String scoreVersion) {

		// Returns the ScoreConfig whose scoring version equals scoreVersion exactly, read through
		// the file loader. It returns null when the data, the test set, the admin or the version
		// is missing.
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// load ScoreConfig
		Map<String, Map<String, List<ScoreConfigData>>> scoreConfigMap = fileLoader.getScoreConfigData(pkgAdminData, false);
		if (scoreConfigMap == null) {
			Log.info("CACHE LOADER: ScoreConfig file does not exist!");
			return null;
		}

		// test set map
		Map<String, List<ScoreConfigData>> adminMap = scoreConfigMap.get(testSetId);
		if (adminMap == null) {
			Log.info("CACHE LOADER: ScoreConfig does not exist for test set Id = {}", testSetId);
			return null;
		}

		// get ScoreConfig
		List<ScoreConfigData> scList = adminMap.get(adminCode);
		if (scList == null) {
			Log.info("CACHE LOADER: ScoreConfig does not exist, adminCode = {}", testSetId + "." + adminCode);
			return null;
		}

		for (ScoreConfigData scData : scList) {
			if (scData.getScoringVersion().equals(scoreVersion)) {
				Log.info("CACHE LOADER: ScoreConfig is read from file, adminCode = {}, version = {}", testSetId + "." + adminCode, scoreVersion);
				return scData.getScoreConfig();
			}
		}
		Log.info("CACHE LOADER: ScoreConfig does not exist, adminCode = {}, version = {}", testSetId + "." + adminCode, scoreVersion);

		// When no version matches, every version found is logged to help trace the mismatch.
		for (ScoreConfigData scData : scList) {
			Log.info("ScoreConfig in file = {}", scData.getScoreConfigDataLog());
		}
		return null;
	}

	/**
	 * Send email alert
	 * 
	 * @param pkgAdminData
	 * @param e
	 * @param subjectText
	 */
	public void sendEmailAlert(PackageAdminData pkgAdminData, Exception e, String subjectText) {
		// email only in production
		if (!ServerProperties.isProduction()) {
			// Outside production no alert is sent.
			return;
		}

		String exceptionText = StringHelper.getStackTrace(e);
		Throwable causeException = e;
		int level = 0;
		// Appends the stack trace of each cause, up to 10 levels, stopping when a cause is null or
		// is its own cause. Example: e caused by A, caused by B, gives the traces of e, A and B.
		while (causeException != null && causeException != causeException.getCause() && level < 10) {
			causeException = causeException.getCause();
			if (causeException != null) {
				exceptionText += "\n" + StringHelper.getStackTrace(causeException);
			}
			level++;
		}

		EmailAlertData emailData = new EmailAlertData();
		emailData.setToMailAddress(ServerProperties.getPackageEmailList());
		try {
			emailData.setFromMailAddress(ServerProperties.getEmailSender());
		} catch (Exception e1) {
			Log.error("sendEmailAlert()", e1);
			// A failing sender lookup does not stop the alert; a fixed placeholder sender is used
			// instead.
			emailData.setFromMailAddress("Unknow");
		}
		emailData.setSubject("Package Loading Exception on " + ServerProperties.getServerId() + " - " + pkgAdminData.getPkgId());
		String text = subjectText + " Exception - " + e.getMessage() + "\n" + "Package Id = " + pkgAdminData.getPkgId() + "\n" + "Admin Code = " + pkgAdminData.getAdminCodeList() + "\n" + "Load = "
				+ pkgAdminData.getLoadDateString() + "\n" + "Instance = " + ServerProperties.getServerId() + "\n\n" + exceptionText;
		emailData.setEmailText(text);
		emailData.setHost(ServerProperties.getEmailHost());

		ServerUtility.sendEmailAlert(emailData);
	}

	public void putCache(String pkgId, Cacheable object) {
		// Cacheable objects are stored under their own identifier.
		putCache(pkgId, object.getIdentifier(), object);
	}

	public void putCache(String pkgId, String testSetId, Cacheable object) {
		putCache(pkgId, testSetId, object.getIdentifier(), object);
	}

	public void putCache(String pkgId, String cacheId, Object object) {
		putCache(pkgId, null, cacheId, object);
	}

	public void putCache(String pkgId, String testSetId, String cacheId, Object object) {

		@SuppressWarnings("unchecked")
		HashMap<String, Object> packageMap = getPackageCache().get(pkgId);
		// The package's map is created on first use.
		if (packageMap == null) {
			packageMap = new HashMap<>();
			getPackageCache().put(pkgId, packageMap);
		}

		// for supplementary data, create a sub-cache for storage
		// ie. {pkgId, {testSetId, {CacheId, Object}}...}
		if (testSetId != null && //
				(cacheId.equals("eSKM") || //
						cacheId.equals("TEST_CONFIGURATION") || //
						cacheId.equals("PRE_BUILT_OBJECT") || //
						cacheId.equals("FORM_MAPPING") || //
						cacheId.equals("COMB ASSIGN"))) {

			// Only the five listed cache ids are nested, and only when a test set id is given. For
			// example, ("P1", "TS01", "eSKM", c) stores {P1: {TS01: {eSKM: c}}}, while ("P1",
			// "TS01", "GIS", g) ignores the test set and stores {P1: {GIS: g}}.
			@SuppressWarnings("unchecked")
			Map<String, Object> contentPkgMap = (Map<String, Object>) packageMap.get(testSetId);
			if (contentPkgMap == null) {
				contentPkgMap = new HashMap<>();
				packageMap.put(testSetId, contentPkgMap);
			}
			contentPkgMap.put(cacheId, object);

			// default content data; has the same map level of pkgId and testSetId
		} else {
			packageMap.put(cacheId, object);
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getPackage(String pkgId) {
		// Reads from the staging map, not from CacheManager.
		return getPackageCache().get(pkgId);
	}

	public void setPackage(String pkgId, HashMap<String, Object> pkgData) {
		getPackageCache().put(pkgId, pkgData);
	}

	/**
	 * Unload package
	 * @param pkgId
	 */
	public void unloadPackage(String pkgId) {
		// Removes the staged map and purges the package content from the data manager; a purge
		// failure is wrapped in PackageCacheException.
		getPackageCache().remove(pkgId);

		// purge the contents
		try {
			CacheServiceHandler.getDataManager().purgeContent(pkgId);
		} catch (Exception e) {
			throw new PackageCacheException("CacheLoader.unloadPackage()", e);
		}
	}

	/**
	 * Get the next package to be loaded
	 * 
	 * @param isLocalLoad Whether the package will be loaded locally or remotely
	 * @return
	 */
	public PackageAdminData getNextPackageToLoad(boolean isLocalLoad) {
		// Returns the first queued package whose local-load flag matches. If none matches, a local
		// caller still gets the first queued package, while a remote caller gets null. Example:
		// queue [A remote, B remote] gives A to either caller, while queue [C local] gives null to
		// a remote caller. Each returned PAD moves to the process list.
		if (packageLoadList.size() > 0) {
			// check the locally flag
			for (int i = 0; i < packageLoadList.size(); i++) {
				PackageAdminData pkgAdminData = packageLoadList.get(i);
				if (pkgAdminData.isLocalLoad() == isLocalLoad) {
					packageLoadList.remove(i);
					packageProcessList.put(pkgAdminData.getPkgId(), pkgAdminData);
					return pkgAdminData;
				}
			}
			// local load is required, load the first package
			if (isLocalLoad) {
				PackageAdminData pkgAdminData = packageLoadList.remove(0);
				packageProcessList.put(pkgAdminData.getPkgId(), pkgAdminData);
				return pkgAdminData;
			}
		}
		return null;
	}

	/**
	 * Check whether all packages to be loaded are for local load only
	 * 
	 * @return
	 */
	public boolean isAllPackageToLoadLocal() {
		// An empty queue gives false; otherwise the result is true only if no queued package needs
		// remote loading.
		if (packageLoadList.size() > 0) {
			for (PackageAdminData pkgAdminData : packageLoadList) {
				if (!pkgAdminData.isLocalLoad()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void addPackageToLoad(PackageAdminData pkgAdminData) {
		packageLoadList.add(pkgAdminData);
	}

	public void setPackageLoadCompleted(String pkgId) {
		packageProcessList.remove(pkgId);
	}

	public boolean isPackageLoadCompleted() {
		// True only when nothing is queued and nothing is in progress.
		return packageLoadList.size() == 0 && packageProcessList.size() == 0;
	}

	/**
	 * Return the list of pkgId on packageLoadList list
	 * 
	 * @return
	 */
	public List<String> getPackageLoadList() {
		List<String> list = new ArrayList<>();
		for (PackageAdminData pkgAdminData : packageLoadList) {
			list.add(pkgAdminData.getPkgId());
		}
		return list;
	}

	/**
	 * Return the list of pkgId on packageProcessList list
	 * 
	 * @return
	 */
	public List<String> getPackageProcessList() {
		return new ArrayList<>(packageProcessList.keySet());
	}

	public void addPackageLoadStatus(String pkgId, String status) {
		packageLoadStatus.put(pkgId, status);
	}

	public boolean isPackageLoadSuccess() {
		for (String status : packageLoadStatus.values()) {
			// An empty status map counts as success.
			if (status.indexOf("LOAD SUCCESSFUL") == -1) {
				return false;
			}
		}
		return true;
	}

	public ArrayList<String> getAllPackageLoadStatus() {
		ArrayList<String> statusList = new ArrayList<>();
		for (String key : packageLoadStatus.keySet()) {
			// Entries read "pkgId - status".
			statusList.add(key + " - " + packageLoadStatus.get(key));
		}
		return statusList;
	}

	/**
	 * Add remote URL that will load the package if there are packages to be loaded.
	 * 
	 * @param remoteURL
	 */
	public void initialLoadPackageProcess(String remoteURL) {
		HashSet<String> instanceSet = ServerProperties.getLoadPackageHelper();
		// A helper URL is started only while loads remain and only once. The helper property must
		// also list "ALL", the URL itself or its host form.
		if (!isPackageLoadCompleted() && !packageLoadHelper.contains(remoteURL) && (instanceSet.contains("ALL") || instanceSet.contains(remoteURL) || instanceSet.contains(ServerUtility.convertHostURL(remoteURL)))) {

			packageLoadHelper.add(remoteURL);
			Log.info("Added [{}] to package load helper", remoteURL);
			ServerUtility.startLoadPackage(remoteURL);
		}
	}

	/**
	 * Generate package files
	 * 
	 * @param pkgMap
	 * @throws PackageFileException
	 */
	public void generatePackageFile(HashMap<String, Object> pkgMap) throws PackageFileException {
		// Writes the package file and PAD file. The score, test configuration, block and ACD file
		// paths are only collected, so that a failure deletes them together with the new package
		// and PAD files.
		PackageAdminData pkgAdminData = (PackageAdminData) pkgMap.get("PACKAGE_INFO");
		List<File> fileList = new ArrayList<>();
		try {
			// generate ScoreConfig
			if (pkgAdminData.getScoreModule().equals("eSKM")) {
				for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
					TestSetAdminData tssAdminData = pkgAdminData.getTestSetAdminData(testSetId);
					for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
						List<String> eSKMVersionList = tssAdminData.getESKMVersion(adminCode);
						for (String scVersion : eSKMVersionList) {
							File file = pkgAdminData.getScoreFile(testSetId, adminCode, scVersion);
							if (file != null) {
								fileList.add(file);
							}
						}
					}
				}
			}
			// generate test configuration & block form
			for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
				for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
					File file = pkgAdminData.getTestConfigFile(testSetId, adminCode);
					if (file != null) {
						fileList.add(file);
					}
				}
				File file = pkgAdminData.getBlockFile(testSetId);
				if (file != null) {
					fileList.add(file);
				}
			}
			// generate ACD file for MST
			if (pkgAdminData.getPkgStructure().equals("MST")) {
				for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
					for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {

						File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
						if (acdBaseFile != null) {
							fileList.add(acdBaseFile);
						}

						File acdFile = pkgAdminData.getACDFile(testSetId, adminCode);
						if (acdFile != null) {
							fileList.add(acdFile);
						}
					}
				}
			}
			// build package map
			HashMap<String, Object> toSavePkgMap = new HashMap<>();

			// build toSavePkgMap from pkgMap
			for (String key : pkgMap.keySet()) {
				// for TSS data (component type 101), make the data empty
				if (ServerUtility.getCompType(key) == 101) {
					// Test set sub-maps are copied with eSKM and TEST_CONFIGURATION replaced by
					// empty caches, because their content lives in the per-admin files that
					// loadPackageFromFile reads back. Other entries go into the saved map by
					// reference.
					String testSetId = key;
					@SuppressWarnings("unchecked")
					Map<String, Object> toSaveTSSMap = (Map<String, Object>) toSavePkgMap.get(testSetId);
					if (toSaveTSSMap == null) {
						toSaveTSSMap = new HashMap<>();
						toSavePkgMap.put(testSetId, toSaveTSSMap);
					}

					@SuppressWarnings("unchecked")
					Map<String, Object> tssMap = (Map<String, Object>) pkgMap.get(testSetId);
					for (String key1 : tssMap.keySet()) {
						if (key1.equals("eSKM")) {
							ESKMCache eSKMCache = (ESKMCache) tssMap.get(key1);
							toSaveTSSMap.put(key1, eSKMCache.getEmptyESKMCache());

						} else if (key1.equals("TEST_CONFIGURATION")) {
							TestConfigCache tcCache = (TestConfigCache) tssMap.get(key1);
							toSaveTSSMap.put(key1, tcCache.getEmptyCache());

						} else {
							toSaveTSSMap.put(key1, tssMap.get(key1));
						}
					}
				} else {
					toSavePkgMap.put(key, pkgMap.get(key));
				}
			}
			// build package file
			File file = buildPackageFile(pkgAdminData, toSavePkgMap);
			// buildPackageFile records the new file name on the PAD before buildPackageAdminFile
			// writes that PAD, so the PAD file names the package file written just before.
			fileList.add(file);
			// build package admin file
			File pkgAdminfile = buildPackageAdminFile(pkgAdminData);
			fileList.add(pkgAdminfile);

		} catch (PackageFileException e) {
			// Every listed file is deleted on failure, including auxiliary files collected above.
			for (File file : fileList) {
				file.delete();
			}
			throw e;
		}
	}

	/**
	 * Dump package object into file
	 * 
	 * @param pkgAdminData
	 * @param pkgMap
	 * @throws PackageFileException
	 */
	public File buildPackageFile(PackageAdminData pkgAdminData, HashMap<String, Object> pkgMap) throws PackageFileException {
		// get version of the package
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(pkgAdminData.getFileLocation(), pkgAdminData.getPkgId(), ".pkg", false);
		// The name comes from findFileLatestVersion in the package's folder and is recorded on the
		// PAD before writing.
		File file = new File(pkgAdminData.getFileLocation(), fileName);

		// update the package admin data file name
		pkgAdminData.setPackageFileName(fileName);

		ServerUtility.getPackageFileAccess().writeObjectToFile(file, pkgAdminData.getPkgId(), "Package", pkgMap, pkgAdminData.getKeyPassword());

		// write ITEM_INFO to serialise file
		ItemInfoCache itemInfoCache = (ItemInfoCache) pkgMap.get("ITEM_INFO");
		int extIndex = fileName.indexOf(".pkg");
		// The item info file keeps the name up to ".pkg", so "abc.pkg" becomes "abc.inf". The
		// saved map must hold an ITEM_INFO cache.
		String itemInfoFileName = fileName.substring(0, extIndex) + ".inf";
		File itemInfoFile = new File(pkgAdminData.getFileLocation(), itemInfoFileName);
		pkgAdminData.setItemInfoFileName(itemInfoFileName);

		ServerUtility.getPackageFileAccess().writeObjectToFile(itemInfoFile, pkgAdminData.getPkgId(), "Package Info", itemInfoCache.getItemInfoCacheDataList(), pkgAdminData.getKeyPassword());

		return file;
	}

	/**
	 * Build the package admin file in the file location of the package
	 *
	 * @param pkgAdminData
	 * @return
	 * @throws PackageFileException
	 */
	public File buildPackageAdminFile(PackageAdminData pkgAdminData) throws PackageFileException {
		// get version of the package.adm
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(pkgAdminData.getFileLocation(), pkgAdminData.getPkgId(), ".adm", false);
		File padFile = new File(pkgAdminData.getFileLocation(), fileName);

		try {
			// update the package admin data file name
			pkgAdminData.setPackageAdminFileName(fileName);

			// clone the package
			PackageAdminData pkgAdminCopy = (PackageAdminData) ReflectionUtil.clone(pkgAdminData);

			// encrypt decryption key
			String key1 = ServerProperties.getSecretKey1();
			String key2 = ServerProperties.getSecretKey2();
			// The copy gets the key password encrypted with the two server secret keys and is
			// written without the package key. readPackageAdminFile can therefore read it before
			// the package key is known. The caller's PAD keeps the plain password.
			pkgAdminCopy.setKeyPassword(EncryptionHelper.encrypt(key1, key2, pkgAdminData.getKeyPassword()));

			// save file without encryption by the package key
			ServerUtility.getPackageFileAccess().writeObjectToFile(padFile, pkgAdminCopy.getPkgId(), "Package Admin", pkgAdminCopy, null);

			return padFile;

		} catch (Exception e) {
			String msg = "buildPackageAdminFile(): unable to build the file [" + pkgAdminData.getPkgId() + ", " + padFile.getPath() + "]";
			Log.error(msg, e);
			throw new PackageFileException(msg, e);
		}
	}

	/**
	 * Read package admin data file. This method can only be used if the file is not encrypted by key
	 * 
	 * @param pkgId
	 * @return Null if the file does not exist
	 */
	public PackageAdminData readPackageAdminFile(String pkgId) {
		File dir = new File(ServerProperties.getPackageFileLocation(), pkgId);
		// get version of the package.adm by searching for the latest version
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, pkgId, ".adm", true);
		if (fileName != null) {
			try {
				// Read without a package key. The key password is then decrypted with the same two
				// server secret keys buildPackageAdminFile used.
				PackageAdminData pkgAdminData = (PackageAdminData) ServerUtility.getPackageFileAccess().readObjectFromFile(new File(dir.getPath(), fileName), null);
				// decrypt key
				String key1 = ServerProperties.getSecretKey1();
				String key2 = ServerProperties.getSecretKey2();
				pkgAdminData.setKeyPassword(EncryptionHelper.decrypt(key1, key2, pkgAdminData.getKeyPassword()));

				return pkgAdminData;

			} catch (PackageFileException e) {
				Log.error("readPackageAdminFile()", e);
			}
		}
		// Null when no version is found or the read fails.
		return null;
	}

	/**
	 * Dump ACD object into a file
	 * @param pkgAdminData
	 * @param testSetId
	 * @param adminCode
	 * @param acd
	 * @return
	 * @throws PackageFileException
	 */
	public File buildACDFile(PackageAdminData pkgAdminData, String testSetId, String adminCode, AdminControlDef acd) throws PackageFileException {

		File file = pkgAdminData.getACDFile(testSetId, adminCode);
		if (file == null) {
			Log.info("buildACDFile(): unable to generate ACD file. pkgId = {}, tssId = {}, adminCode = {}", pkgAdminData.getPkgId(), testSetId, adminCode);
			Log.info("buildACDFile(): {}", pkgAdminData);
			return null;
		}

		// An existing matrix file is not overwritten. Null also means no path is defined for this
		// test set and admin.
		if (ServerUtility.getPackageFileAccess().exists(file)) {
			Log.info("buildACDFile(): {} exists already!", file.getPath());
			return null;
		}
		ServerUtility.getPackageFileAccess().writeObjectToFile(file, pkgAdminData.getPkgId(), "Admin Control Definition", acd.getACDMatrix(), pkgAdminData.getKeyPassword());
		return file;
	}

	/**
	 * Generate ACD Base with encrypted AUG and empty admin control data
	 * @param pkgAdminData
	 * @param testSetId
	 * @param adminCode
	 * @param acd
	 * @return
	 * @throws PackageFileException
	 */
	public File buildACDBaseFile(PackageAdminData pkgAdminData, String testSetId, String adminCode, AdminControlDef acd) throws PackageFileException {

		File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
		// An existing base file is only logged and is then overwritten.
		if (ServerUtility.getPackageFileAccess().exists(acdBaseFile)) {
			Log.info("buildACDBaseFile(): {} exists already!", acdBaseFile.getPath());
		}

		// The base keeps the AUG list and an empty matrix on a copy without test data. The matrix
		// goes to its own file, and loading joins the two again with setACDMatrix.
		HashMap<String, AssemblerUnitGroup> augList = acd.getAUGList();
		AdminControlDef acdBase = acd.getAdminControlDefEmptyTestData();
		acdBase.setAUGList(augList);
		acdBase.setACDMatrix(new AdminControlDefMatrix());

		ServerUtility.getPackageFileAccess().writeObjectToFile(acdBaseFile, pkgAdminData.getPkgId(), "ACD Base", acdBase, pkgAdminData.getKeyPassword());

		return acdBaseFile;
	}

	public File buildBlockFormFile(PackageAdminData pkgAdminData, String testSetId, Map<String, TestConfigData> blockMap) throws PackageFileException {

		File file = pkgAdminData.getBlockFile(testSetId);
		if (file == null) {
			Log.info("buildBlockFormFile(): unable to generate Blocking Form file. pkgId = {}, tssId = {}", pkgAdminData.getPkgId(), testSetId);
			Log.info("buildBlockFormFile(): {}", pkgAdminData);
			return null;
		}

		// Same pattern for block forms: null when no path is defined or the file exists, otherwise
		// the map is written with the package key.
		if (ServerUtility.getPackageFileAccess().exists(file)) {
			Log.info("buildBlockFormFile(): {} exists already!", file.getPath());
			return null;
		}
		ServerUtility.getPackageFileAccess().writeObjectToFile(file, pkgAdminData.getPkgId(), "Form Blocking", blockMap, pkgAdminData.getKeyPassword());
		return file;
	}

	public File buildTestConfigFile(PackageAdminData pkgAdminData, String testSetId, String adminCode, TestConfigData testConfigData) throws PackageFileException {

		File file = pkgAdminData.getTestConfigFile(testSetId, adminCode);
		if (file == null) {
			Log.info("buildTestConfigFile(): unable to generate TestConfig file. pkgId = {}, tssId = {}, adminCode = {}", pkgAdminData.getPkgId(), testSetId, adminCode);
			Log.info("buildTestConfigFile(): {}", pkgAdminData);
			return null;
		}

		// Existing test configuration files are kept and reported as null, like the other
		// per-admin files.
		if (ServerUtility.getPackageFileAccess().exists(file)) {
			Log.info("buildTestConfigFile(): {} exists already!", file.getPath());
			return null;
		}
		ServerUtility.getPackageFileAccess().writeObjectToFile(file, pkgAdminData.getPkgId(), "Test Configuration", testConfigData, pkgAdminData.getKeyPassword());
		return file;
	}

	public File buildScoreConfigFile(PackageAdminData pkgAdminData, String testSetId, String adminCode, String scVersion, ScoreConfigData scData) throws PackageFileException {

		File file = pkgAdminData.getScoreFile(testSetId, adminCode, scVersion);
		if (file == null) {
			Log.info("buildScoreConfigFile(): unable to generate ScoreConfig file. pkgId = {}, tssId = {}, version = {}", pkgAdminData.getPkgId(), testSetId, scVersion);
			Log.info("buildScoreConfigFile(): {}", pkgAdminData);
			return null;
		}

		// Existing ScoreConfig files are kept and reported as null; one file exists per version.
		if (ServerUtility.getPackageFileAccess().exists(file)) {
			Log.info("buildScoreConfigFile(): {} exists already!", file.getPath());
			return null;
		}
		ServerUtility.getPackageFileAccess().writeObjectToFile(file, pkgAdminData.getPkgId(), "Score Data", scData, pkgAdminData.getKeyPassword());
		return file;
	}

	/**
	 * Compare two PAD and return the detail differences. The PAD dowloaded from database is
	 * compared with the loaded PAD (PAD on the cache). This method will not check whether an admin
	 * has been loaded or not.
	 * 
	 * @param padExt
	 * @param padLoaded
	 * @return
	 */
	public List<ProcessAdminData> comparePackageAdminData(PackageAdminData padExt, PackageAdminData padLoaded) {

		// Produces the steps updateAdmin applies, sorted by process index. The HashSet drops
		// duplicates according to ProcessAdminData equality.
		String pkgId = padExt.getPkgId();
		Log.info("comparePackageAdminData(): {}", pkgId);
		Log.info("PAD External = {}", padExt);
		Log.info("PAD Loaded = {}", padLoaded);
		// loop through test set
		Set<ProcessAdminData> resultSet = new HashSet<>();
		for (String testSetId : padExt.getTestSetIdList(false)) {
			TestSetAdminData tssExt = padExt.getTestSetAdminData(testSetId);
			TestSetAdminData tssFile = padLoaded.getTestSetAdminData(testSetId);

			// loop through admin code
			for (AdminData adminDataExt : padExt.getAdminList()) {
				String adminCode = adminDataExt.getAdminCode();
				AdminData adminLoaded = padLoaded.getAdminData(adminCode);
				// An external admin code unknown to the loaded PAD counts as a renamed admin when
				// a loaded admin has the same nonzero end date, and as a new admin otherwise.
				// Example: loaded A1 and external A2 both ending at 500 produce "Update Admin" for
				// A2 and "Delete Admin" for A1. Only the first match is used.
				if (adminLoaded == null) {
					Log.info("comparePackageAdminData(): admin External = {}, admin loaded = null, loaded admin size = {}", adminCode, padLoaded.getAdminList().size());
					// the external admin is either a new admin OR
					// an updated admin with new admin code
					boolean isNewAdmin = true;
					for (AdminData adminDataLoaded : padLoaded.getAdminList()) {

						// if the admin code is changed, need to
						// (1) remove old admin code
						// (2) create new admin code
						if (adminDataLoaded.getAdminEndDate() != 0 && adminDataExt.getAdminEndDate() != 0 && adminDataLoaded.getAdminEndDate() == adminDataExt.getAdminEndDate()) {
							ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Update Admin");
							data.setAdminData(adminDataExt);
							resultSet.add(data);
							// remove old admin
							resultSet.add(new ProcessAdminData(pkgId, testSetId, adminDataLoaded.getAdminCode(), "Delete Admin"));
							isNewAdmin = false;
							Log.info("comparePackageAdminData(): admin External = {} is updated admin", adminCode);
							break;
						}
					}
					// the external admin is a new admin
					if (isNewAdmin) {
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "New Admin");
						data.setAdminData(adminDataExt);
						resultSet.add(data);
						Log.info("comparePackageAdminData(): admin External = {} is new admin", adminCode);
					}

				} else {
					// For an admin active on both sides, a step is added when its test
					// configuration update time changed, when eSKM packages have new versions, and
					// when MST packages have a changed ACD version or adjusted dates.
					if (adminDataExt.isActive() && adminLoaded.isActive()) {
						if (tssExt.getTestConfigUpdateTime(adminCode) != tssFile.getTestConfigUpdateTime(adminCode)) {
							ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config");
							data.setAdminData(adminDataExt);
							resultSet.add(data);
						}

						// check score config for eSKM
						if (padExt.getScoreModule().equals("eSKM")) {

							if (!tssFile.compareESKMVersion(adminCode, tssExt.getESKMVersion(adminCode))) {
								// Only versions new on the external side count; a loaded PAD with
								// extra versions and no new ones adds no step.
								List<String> newESKMList = tssExt.getNewESKMVersion(adminCode, tssFile.getESKMVersion(adminCode));

								if (!newESKMList.isEmpty()) {
									ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
									data.setAdminData(adminDataExt);
									data.setESKMList(newESKMList);
									resultSet.add(data);
								}
							}
						}

						// check ACD for MST
						if (padExt.getPkgStructure().equals("MST")) {
							if (tssExt.getACDVersion(adminCode) != tssFile.getACDVersion(adminCode) || adminDataExt.getAdjAdminStartDate() != adminLoaded.getAdjAdminStartDate() || adminDataExt.getAdjAdminEndDate() != adminLoaded.getAdjAdminEndDate()) {
								ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ACD");
								data.setAdminData(adminDataExt);
								resultSet.add(data);
							}
						}
					}

					// Activity changes are recorded in either direction, independently of the
					// checks above.
					if (!adminDataExt.isActive() && adminLoaded.isActive()) {
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Admin Active To Inactive");
						data.setAdminData(adminDataExt);
						resultSet.add(data);
					}

					if (adminDataExt.isActive() && !adminLoaded.isActive()) {
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Admin Inactive To Active");
						data.setAdminData(adminDataExt);
						resultSet.add(data);
					}
				}
			}
		}

		// loop through existing admin
		for (String testSetId : padLoaded.getTestSetIdList(false)) {
			// loop through admin code
			for (String adminCode : padLoaded.getAdminCodeList()) {
				// Loaded admin codes missing from the external PAD are deleted for every loaded
				// test set.
				if (padExt.getAdminData(adminCode) == null) {
					resultSet.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Delete Admin"));
				}
			}
		}

		// compare the general information and admin
		boolean isUpdatePAD = padExt.getLoadDate() != padLoaded.getLoadDate() || padExt.getExpirationDate() != padLoaded.getExpirationDate() || !padExt.getPkgType().equals(padLoaded.getPkgType())
				|| (padExt.getInstanceId() == null ? padLoaded.getInstanceId() != null : !padExt.getInstanceId().equals(padLoaded.getInstanceId())) || padExt.getDemandLoadHour() != padLoaded.getDemandLoadHour() || padExt.getKeyDownloadTime() != padLoaded.getKeyDownloadTime()
				|| padExt.getACDDownloadTime() != padLoaded.getACDDownloadTime();
		// check admin's time
		if (!isUpdatePAD) {
			// Admin dates are compared only when the package-level fields already match, and only
			// for admins present on both sides.
			for (AdminData adminDataExt : padExt.getAdminList()) {
				AdminData adminDataLoaded = padLoaded.getAdminData(adminDataExt.getAdminCode());
				if (adminDataLoaded != null) {
					isUpdatePAD = isUpdatePAD || adminDataExt.getAdminStartDate() != adminDataLoaded.getAdminStartDate() || adminDataExt.getAdminEndDate() != adminDataLoaded.getAdminEndDate() || adminDataExt.getAdjAdminStartDate() != adminDataLoaded.getAdjAdminStartDate()
							|| adminDataExt.getAdjAdminEndDate() != adminDataLoaded.getAdjAdminEndDate();
				}
			}
		}
		// The package-level step carries empty test set and admin codes.
		if (isUpdatePAD) {
			resultSet.add(new ProcessAdminData(pkgId, "", "", "Package Admin"));
		}

		// sort the list
		if (resultSet.size() > 0) {
			List<ProcessAdminData> list = new ArrayList<>(resultSet);
			// Sorting by process index fixes the order in which updateAdmin applies the steps.
			Collections.sort(list, (o1, o2) -> {
				return o1.getProcessIndex().compareTo(o2.getProcessIndex());
			});
			return list;
		}
		return new ArrayList<>();
	}

	/**
	 * update admin data for a package
	 * 
	 * @param padDB
	 * @param padLoaded
	 * @param pkgCache
	 * @return
	 */
	public boolean updateAdmin(PackageAdminData padDB, PackageAdminData padLoaded, PackageCacheIF pkgCache) {
		Log.info("updateAdmin(): update admin for {}", padDB.getPkgId());

		String pkgId = padLoaded.getPkgId();

		// get admin list that need to be processed
		List<ProcessAdminData> padDiffList = comparePackageAdminData(padDB, padLoaded);
		// True whenever at least one step was returned.
		boolean isUpdatePAD = false;

		// there is no update
		if (padDiffList.isEmpty()) {
			Log.info("updateAdmin(): no admin update is needed {}", padDB.getPkgId());

			// update TSS & admins
		} else {
			isUpdatePAD = true;
			for (ProcessAdminData processData : padDiffList) {
				Log.info("updateAdmin(): process {}", processData.getProcessType());
				Log.info("updateAdmin(): process {}", processData);

				// process sub-admin level
				switch (processData.getProcessType()) {

				// Adds the external admin to the loaded PAD. If the admin is active, it loads the
				// test configuration when its update time is nonzero, each eSKM version fetched
				// from the database, and on MST the ACD, stamping each loaded timestamp.
				case "New Admin": {
					// save admin data
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					AdminData adminDataDB = padDB.getAdminData(adminCode);
					padLoaded.addAdminData(adminDataDB);

					// if the new admin is active
					if (adminDataDB.isActive()) {
						// test configuration
						TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
						if (padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode) != 0) {
							loadedTSS.setTestConfigUpdateTime(adminCode, padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode));
							TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
							tcCache.loadTestConfigData(processData.getAdminData());
							loadedTSS.setTestConfigLoadedTimestamp(System.currentTimeMillis());

						}
						// ScoreConfig
						if (padDB.getScoreModule().equals("eSKM")) {
							ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
							for (String scVersion : padDB.getTestSetAdminData(testSetId).getESKMVersion(adminCode)) {
								loadedTSS.addESKMVersion(adminCode, scVersion);
								ScoreConfigData sc = ServerUtility.getResult1AccessUtilities().getScoreConfig(pkgId, testSetId, processData.getAdminData(), scVersion);
								scCache.loadScoreConfig(processData.getAdminCode(), sc.getScoringVersion(), sc, false);
							}
							loadedTSS.setESKMLoadedTimestamp(System.currentTimeMillis());

						}
						// ACD
						if (padDB.getPkgStructure().equals("MST")) {
							loadedTSS.setACDVersion(adminCode, padDB.getTestSetAdminData(testSetId).getACDVersion(adminCode));
							getInstance().loadACD(padDB, processData.getTestSetId(), Collections.singletonList(processData.getAdminData()));
							loadedTSS.setACDLoadedTimestamp(System.currentTimeMillis());
						}
					}
					break;
				}
				// Reloads the test configuration and replaces the eSKM versions without checking
				// the admin's activity. The old code's data is removed by the "Delete Admin" step
				// generated alongside.
				case "Update Admin": {
					// save admin data
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					padLoaded.addAdminData(padDB.getAdminData(adminCode));
					// test configuration
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					loadedTSS.setTestConfigUpdateTime(adminCode, padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode));
					TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
					tcCache.loadTestConfigData(processData.getAdminData());
					loadedTSS.setTestConfigLoadedTimestamp(System.currentTimeMillis());

					// ScoreConfig
					loadedTSS.setESKMVersion(adminCode, padDB.getTestSetAdminData(testSetId).getESKMVersion(adminCode));

					ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
					if (scCache != null) {
						scCache.loadScoreConfig(Collections.singletonList(processData.getAdminData()));
						loadedTSS.setESKMLoadedTimestamp(System.currentTimeMillis());
					}

					break;
				}
				case "Test Config": {
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();

					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					// force to reload Test Configuration when the update time of the existing
					// config differs from the new config
					boolean isForceToLoad = loadedTSS.getTestConfigUpdateTime(adminCode) != padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode);

					// The reload is forced only when the stored update time differs from the
					// database one; the admin name is refreshed as well.
					loadedTSS.setTestConfigUpdateTime(adminCode, padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode));
					TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
					tcCache.loadTestConfigData(processData.getAdminData(), isForceToLoad);
					loadedTSS.setTestConfigLoadedTimestamp(System.currentTimeMillis());

					AdminData adminDataLoaded = padLoaded.getAdminData(adminCode);
					AdminData adminDataDB = padDB.getAdminData(adminCode);
					adminDataLoaded.setAdminName(adminDataDB.getAdminName());
					break;
				}
				// Replaces the test set's block form list and update time from the database PAD
				// and reloads the cache's block forms.
				case "Form Blocking": {
					String testSetId = processData.getTestSetId();
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					loadedTSS.setBlockFormUpdateTime(padDB.getTestSetAdminData(testSetId).getBlockFormUpdateTime());
					loadedTSS.setBlockFormList(padDB.getTestSetAdminData(testSetId).getBlockFormList());
					TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
					tcCache.loadBlockFormData(padDB.getBlockFormList(testSetId));
					loadedTSS.setBlockFormLoadedTimestamp(System.currentTimeMillis());
					break;
				}
				// Drops the admin's test configuration, ScoreConfig and ACD and flags it inactive,
				// but keeps it in the PAD; "Delete Admin" below does the same and also removes it.
				case "Admin Active To Inactive": {
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					// remove test configuration
					TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
					if (tcCache != null) {
						tcCache.removeAdmin(adminCode);
						loadedTSS.removeTestConfigUpdateTime(adminCode);
					}
					// remove ScoreConfig
					ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
					if (scCache != null) {
						scCache.unloadScoreConfigObject(adminCode);
						loadedTSS.removeESKMVersion(adminCode);
					}
					// remove ACD
					AdminCacheManager.getInstance().unloadACD(testSetId, adminCode);
					loadedTSS.removeACDVersion(adminCode);
					// set admin to inactive
					padLoaded.getAdminData(adminCode).setActive(false);
					break;
				}
				// Mirrors the active part of "New Admin", then flags the admin active.
				case "Admin Inactive To Active": {
					// save admin data
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);

					if (padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode) != 0) {
						loadedTSS.setTestConfigUpdateTime(adminCode, padDB.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode));
						TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
						tcCache.loadTestConfigData(processData.getAdminData());
						loadedTSS.setTestConfigLoadedTimestamp(System.currentTimeMillis());
					}

					// ScoreConfig
					if (padDB.getScoreModule().equals("eSKM")) {
						ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
						for (String scVersion : padDB.getTestSetAdminData(testSetId).getESKMVersion(adminCode)) {
							loadedTSS.addESKMVersion(adminCode, scVersion);
							ScoreConfigData sc = ServerUtility.getResult1AccessUtilities().getScoreConfig(pkgId, testSetId, processData.getAdminData(), scVersion);
							scCache.loadScoreConfig(processData.getAdminCode(), sc.getScoringVersion(), sc, false);
						}
						loadedTSS.setESKMLoadedTimestamp(System.currentTimeMillis());
					}

					// ACD
					if (padDB.getPkgStructure().equals("MST")) {
						loadedTSS.setACDVersion(adminCode, padDB.getTestSetAdminData(testSetId).getACDVersion(adminCode));
						getInstance().loadACD(padDB, processData.getTestSetId(), Collections.singletonList(processData.getAdminData()));
						loadedTSS.setACDLoadedTimestamp(System.currentTimeMillis());
					}
					padLoaded.getAdminData(adminCode).setActive(true);
					break;
				}
				case "ScoreConfig Object": {
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					loadedTSS.setESKMVersion(adminCode, padDB.getTestSetAdminData(testSetId).getESKMVersion(adminCode));
					ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
					Log.info("updateAdmin(): sc = {}", processData.getESKMList());
					// Loads only the versions in the step's eSKM list, while the PAD takes the
					// full version list from the database.
					scCache.loadScoreConfig(processData.getAdminData(), processData.getESKMList());
					loadedTSS.setESKMLoadedTimestamp(System.currentTimeMillis());
					break;
				}
				case "ACD": {
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					try {
						// Copies the version and adjusted dates, fetches the compressed ACD XML
						// from the database, uncompresses it to its stated size and hands the text
						// to the admin cache access. Any failure alerts and aborts the whole
						// update.
						int acdVersion = padDB.getTestSetAdminData(testSetId).getACDVersion(adminCode);
						TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
						loadedTSS.setACDVersion(adminCode, acdVersion);
						// update the ACD in the PAD
						AdminData adminDataLoaded = padLoaded.getAdminData(adminCode);
						AdminData adminDataDB = padDB.getAdminData(adminCode);
						adminDataLoaded.setAdjAdminStartDate(adminDataDB.getAdjAdminStartDate());
						adminDataLoaded.setAdjAdminEndDate(adminDataDB.getAdjAdminEndDate());
						adminDataLoaded.setAdminExtended(adminDataDB.isAdminExtended());

						ACDParamData acdParam = ServerUtility.getResult1AccessUtilities().getACDData(pkgId, testSetId, adminCode);
						byte[] bytes = ServerUtility.uncompressData(acdParam.getAcdXMLData(), acdParam.getUnCompressedSize());

						// The bytes are decoded with the platform default charset.
						String acdData = new String(bytes);
						ServerUtility.getAdminCacheAccess().updateACD(pkgId, testSetId, adminCode, acdData, acdVersion, System.currentTimeMillis(), false);
						loadedTSS.setACDLoadedTimestamp(System.currentTimeMillis());

					} catch (Exception e) {
						getInstance().sendEmailAlert(padDB, e, "ACD Loading");
						throw new PackageCacheException("updateAdmin()", e);
					}
					break;
				}
				case "Delete Admin": {
					String adminCode = processData.getAdminCode();
					String testSetId = processData.getTestSetId();
					TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
					// remove test configuration
					TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
					if (tcCache != null) {
						tcCache.removeAdmin(adminCode);
						loadedTSS.removeTestConfigUpdateTime(adminCode);
					}
					// remove ScoreConfig
					ESKMCache scCache = pkgCache.getESKMCache(pkgId, testSetId);
					if (scCache != null) {
						scCache.unloadScoreConfigObject(adminCode);
						loadedTSS.removeESKMVersion(adminCode);
					}
					// remove ACD
					AdminCacheManager.getInstance().unloadACD(testSetId, adminCode);
					loadedTSS.removeACDVersion(adminCode);
					// delete the admin
					padLoaded.removeAdminData(processData.getAdminCode());
					Log.info("updateAdmin(): admin {} is removed", processData.getAdminCode());
					break;
				}
				case "Package Admin":
					// copy the general information and admin of the DB to the loaded PAD
					padLoaded.setLoadDate(new Timestamp(padDB.getLoadDate()));
					// Copies the package-level fields and each shared admin's dates from the
					// database PAD; admins present on one side only are handled by the other
					// steps.
					padLoaded.setExpirationDate(padDB.getExpirationDate());
					padLoaded.setPkgType(padDB.getPkgType());
					padLoaded.setInstanceId(padDB.getInstanceId());
					padLoaded.setDemandLoadHour(padDB.getDemandLoadHour());
					padLoaded.setKeyDownloadTime(padDB.getKeyDownloadTime());
					padLoaded.setACDDownloadTime(padDB.getACDDownloadTime());
					for (AdminData adminDataDB : padDB.getAdminList()) {
						AdminData adminDataLoaded = padLoaded.getAdminData(adminDataDB.getAdminCode());
						if (adminDataLoaded != null) {
							adminDataLoaded.setAdminStartDate(adminDataDB.getAdminStartDate());
							adminDataLoaded.setAdminEndDate(adminDataDB.getAdminEndDate());
							adminDataLoaded.setAdjAdminStartDate(adminDataDB.getAdjAdminStartDate());
							adminDataLoaded.setAdjAdminEndDate(adminDataDB.getAdjAdminEndDate());
							adminDataLoaded.setAdminExpDate(adminDataDB.getAdminExpDate());
						}
					}
					break;
				}
			}
		}

		// remove expired admin's test config
		for (String testSetId : padLoaded.getTestSetIdList(false)) {
			// Runs after every update, even when no step was needed, unloading test configurations
			// of expired admins in every test set.
			TestConfigCache tcCache = pkgCache.getTestConfigCache(pkgId, testSetId);
			if (tcCache != null) {
				tcCache.unloadExpiredAdmin();
			}
		}
		return isUpdatePAD;
	}

	/**
	 * Generate a flat list of components that can be loaded for all TSSs. The AU-reference can be
	 * null. For example, the flat component may be
	 *
	 * <pre>
	 * LQ00048YSUJ00MST0000000000TS01CTL	AU00009075000
	 * LQ00048YSUJ00MST0000000000TS02DIR	null
	 * </pre>
	 *
	 *
	 * @param pkgId
	 * @param depCache
	 * @param isUseAUKey
	 * @return
	 */
	public Set<CompKey> generateFlatComponentList(String pkgId, DependencyCache depCache, boolean isUseAUKey) {

		// Groups components by the first 20 characters of their id and keeps the newest full id
		// per group. That newest id is then added once for each other AU seen in the group.
		Map<String, Set<CompKey>> map = new HashMap<>();

		DependencyData[] depDataList = depCache.getAllDependencyData();
		// Per-type counters, used only for the summary log.
		int ctlSize = 0;
		int gisSize = 0;
		int dirSize = 0;
		int msgSize = 0;
		int hlpSize = 0;
		int gifSize = 0;
		int revSize = 0;
		int unknownSize = 0;
		Log.info("Build master list from dependency data:");
		// build a map keyed by the first 20 characters of the component ID
		for (DependencyData item : depDataList) {

			String compId20 = item.getCompId();
			if (compId20.length() > 20) {
				compId20 = compId20.substring(0, 20);
			}

			// The type is read from characters 17 to 20 of the truncated id.
			if (compId20.substring(17, 20).equals("CTL")) {
				ctlSize++;
			} else if (compId20.substring(17, 20).equals("GIS")) {
				gisSize++;
			} else if (compId20.substring(17, 20).equals("DIR")) {
				dirSize++;
			} else if (compId20.substring(17, 20).equals("MSG")) {
				msgSize++;
			} else if (compId20.substring(17, 20).equals("HLP")) {
				hlpSize++;
			} else if (compId20.substring(17, 20).equals("GIF")) {
				gifSize++;
			} else if (compId20.substring(17, 20).equals("REV")) {
				revSize++;
			} else {
				Log.info("  Unknown component type = {}", compId20);
				unknownSize++;
			}

			Set<CompKey> set = map.computeIfAbsent(compId20, k -> new HashSet<>());
			CompKey compKey = new CompKey(item.getCompId());
			// The AU is attached only when AU keys are used and the dependency has one.
			if (isUseAUKey && item.getAuId() != null) {
				compKey.setAuId(item.getAuId());
			}
			set.add(compKey);

			// add display component
			DisplayComp[] children = item.getDisplayData();
			// Display children go into their own groups and inherit the parent's AU; null children
			// and children without an id are skipped.
			if (children != null) {
				for (DisplayComp child : children) {
					if (child == null) {
						Log.info("\tDisplayComp is null, parent = {}", item.getCompId());
						continue;
					}
					String childId20 = child.getCompId();
					if (childId20 != null) {
						if (childId20.length() >= 20) {
							childId20 = childId20.substring(0, 20);
						}
						Set<CompKey> childSet = map.computeIfAbsent(childId20, k -> new HashSet<>());
						CompKey childCompKey = new CompKey(child.getCompId());
						childCompKey.setAuId(compKey.getAuId());
						childSet.add(childCompKey);
					}
				}
			}
		}

		// generate the new flat list
		Set<CompKey> compSet = new HashSet<>();
		int totalDuplicateComp = 0;
		for (String id20 : map.keySet()) {
			Set<CompKey> set = map.get(id20);

			// set the latest component
			TreeMap<String, CompKey> map1 = new TreeMap<>();
			// Keys are ordered by full component id, and the greatest is taken as the latest.
			// Entries sharing a full id collapse into one here.
			for (CompKey key : set) {
				map1.put(key.getCompId(), key);
			}

			String lastKey = map1.lastKey();
			CompKey lastValue = map1.get(lastKey);
			compSet.add(lastValue);
			if (map1.size() > 1) {
				Log.info("{} --> {}", id20, map1.values());
				Log.info("\tAU.component is added: {}", lastValue);
			}
			map1.remove(lastKey);

			// add the latest component for every other AU, ignore older components of the same AU
			for (CompKey v : map1.values()) {
				// Remaining keys with no AU on either side, or with the latest key's AU, are
				// skipped. Any other key gets the latest component id under its own AU. Example:
				// ids ending 01 with AU1, 02 with AU2 and 03 with AU1 keep 03/AU1, add 03/AU2 and
				// skip 01/AU1.
				if (lastValue.getAuId() == null && v.getAuId() == null) {
					// neither has an AU; skip
				} else if ((v.getAuId() != null || lastValue.getAuId() == null)//
						&& (v.getAuId() == null || lastValue.getAuId() != null)//
						&& v.getAuId().equals(lastValue.getAuId())) {
					// the same AU; skip
				} else {
					v.setCompId(lastValue.getCompId());
					// Counted only when the rewritten key is new to the result.
					if (compSet.contains(v)) {
						Log.info("\tAU.component is already added: {}", v);
					} else {
						compSet.add(v);
						totalDuplicateComp++;
						Log.info("\t\tAU.component is added: {}", v);
					}
				}
			}
		}

		Log.info("Total duplicated component = {}", totalDuplicateComp);
		Log.info("  DependencyData size = {}", depDataList.length);
		Log.info("    CTL size = {}", ctlSize);
		Log.info("    GIS size = {}", gisSize);
		Log.info("    DIR size = {}", dirSize);
		Log.info("    MSG size = {}", msgSize);
		Log.info("    HLP size = {}", hlpSize);
		Log.info("    GIF size = {}", gifSize);
		Log.info("    REV size = {}", revSize);
		Log.info("    Unknown size = {}", unknownSize);
		Log.info("  Flat Component size = {}", compSet.size());
		return compSet;
	}

	/**
	 * Component id paired with an optional AU id. Equality and hash use toString, so two keys
	 * match when both AU and component ids match, or both lack an AU and the ids match.
	 */
	public class CompKey implements Serializable {
		private String compId;
		private String auId;

		public CompKey(String compId) {
			this.compId = compId;
		}

		public String getCompId() {
			return compId;
		}

		public void setCompId(String compId) {
			this.compId = compId;
		}

		public String getAuId() {
			return auId;
		}

		public void setAuId(String auId) {
			this.auId = auId;
		}

		/**
		 * True only for ids of at least 20 characters whose type characters 17 to 20 are GIS, MSG
		 * or DIR.
		 */
		public boolean isUseForTest() {
			return compId.length() >= 20 && (compId.substring(17, 20).equals("GIS") || //
					compId.substring(17, 20).equals("MSG") || //
					compId.substring(17, 20).equals("DIR"));
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CompKey)) {
				return false;
			}
			CompKey c = (CompKey) o;
			return toString().compareTo(c.toString()) == 0;
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}

		@Override
		public String toString() {
			// Gives "AU.component" when an AU is set and the bare component id otherwise. The hash
			// changes with setCompId or setAuId, so a key should not be changed while inside a
			// hashed set.
			return auId == null ? compId : auId + "." + compId;
		}
	}
}
