/*
 * Builds, restores and registers per-package caches for the delivery server through a single
 * shared CacheLoader. A package is built from scratch through the package reader, restored from a
 * local cache file, applied from pushed PackageCacheData, or read on demand through a FileLoader.
 * On the build path, caches are first collected in the inherited local map (pkgId to a map of
 * cache name to object) and then handed to CacheManager; a build that completes removes the local
 * entry, and its failure paths remove it too. Encrypted blobs are deserialized to a SealedObject
 * and decrypted with a key derived from the package's key password. Two queues and a status map
 * track a batch of package loads.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cacheserver.common.service.CacheDataInterface;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheXMLLoader;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inherits the local staging map (getPackageCache/setPackageCache), the test code map and
 * generateKeyPassword from PackageCacheBaseImpl; putCache writes into that staging map, while
 * CacheManager holds the registered caches.
 */
public class CacheLoader extends PackageCacheBaseImpl {
	private static final long serialVersionUID = -5755694939487877466L;

	private static final Logger logger = LoggerFactory.getLogger(CacheLoader.class);

	/**
	 * Packages waiting to be loaded, in insertion order; getNextPackageToLoad removes an entry
	 * from here and records it in packageProcessList under its pkgId.
	 */
	private Vector<PackageAdminData> packageLoadList = new Vector<PackageAdminData>();
	/**
	 * Packages taken from the queue but not yet reported done; setPackageLoadCompleted removes
	 * them, and isPackageLoadCompleted needs both this table and the queue to be empty.
	 */
	private Hashtable<String, PackageAdminData> packageProcessList = new Hashtable<String, PackageAdminData>();
	/**
	 * Last status message per pkgId; a later message for the same pkgId replaces the earlier one,
	 * and isPackageLoadSuccess searches each message for "LOAD SUCCESSFUL".
	 */
	private Hashtable<String, String> packageLoadStatus = new Hashtable<String, String>();
	/**
	 * Package ids for which initialLoadPackageProcess has already started a load, so each id is
	 * started at most once per loader.
	 */
	private HashSet<String> packageLoadHelper = new HashSet<String>();
	/**
	 * Created on the first getInstance call and returned by each later call.
	 */
	private static CacheLoader instance;
	/**
	 * Must be set before loadPackageContent, loadScoreConfigFromFile or getScoreConfigFromFile;
	 * loadPackageContent checks for null, while the two score-config methods call it directly.
	 */
	private FileLoader fileLoader;
	/**
	 * Set to true when loadPackageCache starts and back to false only when it reaches its end
	 * without an exception.
	 */
	private boolean isLoadPackageInProgress;

	/**
	 * Private so that getInstance is the way to obtain the loader; it starts with an empty staging
	 * map.
	 */
	private CacheLoader() {
		setPackageCache(new HashMap<>());
	}

	/**
	 * Lazily creates the instance on the first call; the null check and assignment are not
	 * synchronized.
	 */
	public static CacheLoader getInstance() {
		if (instance == null) {
			instance = new CacheLoader();
		}
		return instance;
	}

	public void setFileLoader(FileLoader fileLoader) {
		this.fileLoader = fileLoader;
	}

	public boolean isLoadPackageInProgress() {
		return isLoadPackageInProgress;
	}

	/**
	 * This method is to load the package into the caches.
	 * 
	 * 
	 * @param packageAdminData The packageAdminData of the package
	 * @param reloadTestCodeMap Whether the test code map is reloaded
	 */
	public synchronized void loadPackage(PackageAdminData packageAdminData, boolean reloadTestCodeMap) {
		// Skips the load when pkgId is still staged locally and CacheManager reports it loaded.
		// Otherwise it restores from the local cache file or builds every cache, then loads
		// content through the data manager, optionally reloads the test code map, marks the
		// package loaded and drops the staging entry. A failure in either of the last two steps
		// removes the package from both maps and rethrows.
		String pkgId = packageAdminData.getPkgId();
		PackageAdminData loadedPackage;

		// All three conditions must hold; the first one checks the local staging map, not
		// CacheManager, so a package registered only in CacheManager is not skipped.
		if ((getPackageCache().get(pkgId) != null) && (CacheManager.getInstance().getLoadedPackage(pkgId) != null)
				&& CacheManager.getInstance().getLoadedPackage(pkgId).isPackageLoaded()) {
			return;
		}

		// First check if the package cache exists on a file. If yes, then load it
		if (loadPackageFromFile(pkgId)) {
			// Restoring from file leaves this admin data marked as not loaded; the flag is set to
			// true at the end of this method.
			loadedPackage = CacheManager.getInstance().getLoadedPackage(pkgId);
		} else {
			try {
				// The build works on the object returned by ReflectionUtil.clone instead of the
				// caller's argument; a clone failure aborts before anything is staged.
				loadedPackage = (PackageAdminData) ReflectionUtil.clone(packageAdminData);
			} catch (Exception e) {
				throw new PackageCacheException("CacheLoader.loadPackage(): clone()", e);
			}
			loadedPackage.setActive();

			// Load Package into cache
			loadPackageCache(loadedPackage);

			// For multiple-package (M-form) data, each test set id gets its own staging entry
			// holding a clone of the admin data renamed to that id, plus the test set cache taken
			// from the package's PackageXMLCache; score data and admin definitions are then loaded
			// per test set.
			if (loadedPackage.isMultiplePackage()) { // M-Form Packages
				// Relies on loadPackageCache having stored a PackageXMLCache under pkgId; that
				// happens only when the admin data reports an XML package, and its constructor
				// receives the multiple-package flag.
				Map testSetMap = ((PackageXMLCache) getPackageCache(pkgId)).getTestSetMap();
				PackageAdminData mPkgAdminData;
				for (String testSetId : (Set<String>) testSetMap.keySet()) {
					try {
						// A separate clone per test set keeps setPkgId from renaming loadedPackage
						// or the other test sets' admin data.
						mPkgAdminData = (PackageAdminData) ReflectionUtil.clone(loadedPackage);
					} catch (Exception e) {
						throw new PackageCacheException("CacheLoader.loadPackage(): clone()", e);
					}
					mPkgAdminData.setPkgId(testSetId);

					// put package admin data for M-package to Package Cache
					putCache(testSetId, "PACKAGE_INFO", mPkgAdminData);
					// put test set cache for M-package to Package Cache

					putCache(testSetId, (Cacheable) testSetMap.get(testSetId));

					// register ESKM Data
					loadScoreData(mPkgAdminData);

					// Load Admin Cache XML
					if (mPkgAdminData.getPkgStructure().equals("Legacy")) {
						// The "Legacy" structure loads a pre-built object and a test configuration
						// cache; any other structure string loads admin control definitions from
						// XML, one per admin code.
						ServerUtility.printMemoryInfo("MEMORY: start loading TSO", true);
						loadPreBuiltObject(mPkgAdminData);
						ServerUtility.printMemoryInfo("MEMORY: completed loading TSO", true);

					} else {
						ServerUtility.printMemoryInfo("MEMORY: start loading MST XMLs", true);
						loadAdminControlDefs(mPkgAdminData);
						ServerUtility.printMemoryInfo("MEMORY: completed loading MST XMLs", true);
					}
				}
			} else { // Single Package
				// Load ESKM Data
				loadScoreData(loadedPackage);

				// Load Admin Cache XML
				if (loadedPackage.getPkgStructure().equals("Legacy")) {
					ServerUtility.printMemoryInfo("MEMORY: start loading TSO", true);
					loadPreBuiltObject(loadedPackage);
					ServerUtility.printMemoryInfo("MEMORY: completed loading TSO", true);
				} else {
					ServerUtility.printMemoryInfo("MEMORY: start loading MST XMLs", true);
					loadAdminControlDefs(loadedPackage);
					ServerUtility.printMemoryInfo("MEMORY: completed loading MST XMLs", true);
				}
			}

			// The staging entry for pkgId now holds every cache put so far, including
			// PACKAGE_INFO, and becomes the package's cache in CacheManager.
			HashMap<String, Object> packageCache = (HashMap<String, Object>) getPackageCache().get(pkgId);
			// put packageCache to Map in Cache Manager
			CacheManager.getInstance().setCache(pkgId, packageCache);

			// Save Package into File
			savePackageToFile(loadedPackage);
			// generate Source of Cache information and save it to Cache Manager
			CacheManager.getInstance().getCacheAccessInfo()
					.setCacheSourceMessage("The caches are generated on the server startup");
		}

		// Reached on both the file-restore and the build path, so the load timestamp reflects this
		// call.
		CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));

		// Cache Row Content into Content Manager local variable
		try {
			// Loads the package's raw content into the data manager; the returned ContentParam and
			// the content file name are kept on the admin data for later reads.
			ContentParam contentParam = CacheServiceHandler.getDataManager().loadPackageSychronized(pkgId);
			// The content file name is read from the data manager only after the content load
			// returns, because the read file is opened for this package.
			loadedPackage.setContentFile(CacheServiceHandler.getDataManager().getContentFileForRead(pkgId).getName());
			loadedPackage.setContentParam(contentParam);
		} catch (Exception e) {
			logger.error("loadPackage(): unable to load contents cache {}", pkgId);
			getPackageCache().remove(pkgId);
			CacheManager.getInstance().unloadPackage(pkgId);
			sendLoadFailureAlert(packageAdminData, e, "Component Loading");
			throw new PackageCacheException("CacheLoader.loadPackage()", e);
		}

		// Load Test Code Map
		if (reloadTestCodeMap) {
			// Reloading the whole test code map refreshes it for every package, and CacheManager
			// receives the new map object.
			try {
				getTestCodeMap().reloadCache();
				CacheManager.getInstance().setTestCodeMap(getTestCodeMap().getMap());
			} catch (Exception e) {
				logger.error("loadPackage(): unable to load test code map {}", pkgId);
				getPackageCache().remove(pkgId);
				CacheManager.getInstance().unloadPackage(pkgId);
				sendLoadFailureAlert(packageAdminData, e, "Test Code Map");
				throw new PackageCacheException("CacheLoader.loadPackage(): Test Code Map", e);
			}
		}

		// The loaded flag is set only after both content and the test code map succeed, so a
		// failed call leaves the package marked not loaded.
		loadedPackage.setPackageLoaded(true);
		// clean up local memory
		getPackageCache().remove(pkgId);

		// Export runs only after the staging entry is dropped and only when the admin data is
		// flagged as exported.
		if (loadedPackage.isExported()) {
			ServerUtility.exportPackage(pkgId);
		}
	}

	/**
	 * This method loads the package cache and the content cache from the package cache file.
	 * 
	 * 
	 * @param pkgId The package id
	 * 
	 */
	public synchronized void loadPackage(String pkgId) {
		// Both the package cache entry and a loaded package in CacheManager must exist to skip
		// loading.
		if ((getPackageCache().get(pkgId) != null) && (CacheManager.getInstance().getLoadedPackage(pkgId) != null)
				&& CacheManager.getInstance().getLoadedPackage(pkgId).isPackageLoaded()) {
			// Requires the same three conditions as the other overload; any one missing causes a
			// load attempt.
			return;
		}

		// First check if the package cache exists on a file. If yes, then load it
		if (loadPackageFromFile(pkgId)) {
			// This overload can only restore from the local cache file; unlike the full-build
			// overload, it does not store the returned ContentParam or the content file name on
			// the admin data.
			PackageAdminData loadedPackage = CacheManager.getInstance().getLoadedPackage(pkgId);

			// Generate Source of Cache information
			CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));

			// Cache Row Content to local variable
			CacheDataInterface cdi = null;
			// On a content failure, the package's content is purged from the data manager and the
			// staging entry removed before rethrowing.
			try {
				// cdi is kept in a local variable so the test code map failure path below can
				// purge with the same data manager.
				cdi = CacheServiceHandler.getDataManager();
				cdi.loadPackageSychronized(pkgId);
			} catch (CacheServiceException e) {
				logger.info("loadPackage(): unable to load contents cache {}", pkgId);
				getPackageCache().remove(pkgId);
				cdi.purgePackage(pkgId);
				throw new PackageCacheException("CacheLoader.loadPackage()", e);
			}

			// Load Test Code Map
			if (ServerProperties.getContainerType() == 1) {
				// The test code map is reloaded only when ServerProperties.getContainerType()
				// returns 1.
				try {
					getTestCodeMap().reloadCache();
					CacheManager.getInstance().setTestCodeMap(getTestCodeMap().getMap());
				} catch (Exception e) {
					logger.info("loadPackage(): unable to load test code map {}", pkgId);
					getPackageCache().remove(pkgId);
					cdi.purgePackage(pkgId);
					throw new PackageCacheException("CacheLoader.loadPackage()", e);
				}
			}

			// The flag is set on the object CacheManager returned after the restore, which
			// restoreCacheData had set to not loaded.
			loadedPackage.setPackageLoaded(true);
			// clean up local memory
			getPackageCache().remove(pkgId);
		} else {
			// Also reached in production with storage type 1, because loadPackageFromFile returns
			// false there without looking for the file.
			throw new PackageCacheException("CacheLoader.loadPackage(): Cache file does not exist");
		}
	}

	/**
	 * This method loads the package cache data into the caches.
	 * 
	 * 
	 * @param pkgId The package id
	 * @param packageCacheData The package cache data
	 * 
	 */
	@SuppressWarnings("unchecked")
	public synchronized void loadPackage(String pkgId, PackageCacheData packageCacheData) throws Exception {
		// Applies each CacheData entry by its type string. What happens depends on the
		// CacheManager state for pkgId: with no entry, only a "Package" entry registers the admin
		// data; with an entry not yet loaded, entries only refresh the admin data; with a loaded
		// entry, the blobs are decrypted with the local key and applied. Unknown types are
		// ignored.
		PackageCacheData.CacheData cacheData;
		List<PackageCacheData.CacheData> cacheDataList = packageCacheData.getCacheDataList();
		PackageAdminData loadedPackage = CacheManager.getInstance().getLoadedPackage(pkgId);
		PackageAdminData keyAdminData = packageCacheData.getPackageAdminData();

		// clear form blocking if it has been removed
		if ((loadedPackage != null) && loadedPackage.isPackageLoaded() && (loadedPackage.getBlockFormChecksum() != 0)
				&& (keyAdminData.getBlockFormChecksum() == 0)) {
			// Local form blocking is cleared when the local checksum is non-zero and the incoming
			// one is zero, which means blocking was removed at the source; resetting the checksum
			// to 0 keeps this from repeating.
			CacheManager.getInstance().getTestConfigCache(pkgId).clearBlockForms();
			loadedPackage.setBlockFormChecksum(0);
			logger.info("CACHE LOADER: {} form blocking is deleted", pkgId);
		}

		// Entries are processed in list order, so a "Package" entry that registers the admin data
		// does not make later entries in the same call apply, because loadedPackage was read once
		// at the start.
		for (int i = 0; i < cacheDataList.size(); i++) {
			cacheData = cacheDataList.get(i);
			// For the "Package" type, the action depends on whether the package is absent,
			// registered but not loaded, or loaded.
			if (cacheData.getCacheType().equals("Package")) {
				if (loadedPackage == null) {
					// For an unknown package, only its admin data is registered, in a map holding
					// just PACKAGE_INFO and marked not loaded, together with its semaphore; the
					// content is not loaded here.
					HashMap<String, Object> map = new HashMap<String, Object>();
					keyAdminData.setPackageLoaded(false);
					map.put("PACKAGE_INFO", keyAdminData);
					// put Package Caches to Package Cache hash tables
					CacheManager.getInstance().getPackageCache().put(pkgId, map);
					// create Semaphore and put it into Package Semaphore Hash Table
					CacheManager.getInstance().createSemaphore(pkgId);
					logger.info("CACHE LOADER: package admin data is loaded - {}, admins = {}",
							keyAdminData.getPackageLoadedStatus(), keyAdminData.getAdminCodeList());
				} else if (!loadedPackage.isPackageLoaded()) {
					// For a registered package whose content is not loaded, only the admin data is
					// refreshed; the cache blob itself is not decrypted.
					CacheManager.getInstance().updatePackageAdminData(keyAdminData);
					logger.info("CACHE LOADER: package admin data is updated - {}, admins = {}",
							keyAdminData.getPackageLoadedStatus(), keyAdminData.getAdminCodeList());
				} else {
					// For a loaded package, the full cache is decrypted and replaces the
					// CacheManager entry, which marks the new admin data as not loaded.
					restoreCacheData(packageCacheData);
					CacheManager.getInstance().getCacheAccessInfo()
							.setCacheSourceMessage("The caches are loaded from cache proxy");

					// Reads the admin data again from CacheManager because restoreCacheData
					// replaced the entry; loadedPackage still points to the older object.
					CacheManager.getInstance().getLoadedPackage(pkgId).setPackageLoaded(true);
					logger.info("CACHE LOADER: package data is loaded - {}, admins = {}",
							keyAdminData.getPackageLoadedStatus(), keyAdminData.getAdminCodeList());
				}
			} else if (cacheData.getCacheType().equals("Test Configuration")) {
				// Test configurations are applied only to a package CacheManager already knows;
				// otherwise the entry is skipped with no log.
				if (loadedPackage != null) {
					CacheManager.getInstance().updatePackageAdminData(keyAdminData);
					TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
					if (loadedPackage.isPackageLoaded()) {
						// The key comes from the local admin data's password, so the blob must
						// have been sealed with the same password that this server holds for
						// pkgId.
						SecretKey secret = EncryptionHelper.generateSecretKey(loadedPackage.getKeyPassword());
						// The decrypted map goes from admin code to TestAdminData, and each value
						// replaces the cached configuration for that code.
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						Map<String, TestAdminData> testConfigurationMap = (Map<String, TestAdminData>) EncryptionHelper
								.decryptObject(sealedObject, secret);
						for (String adminCode : testConfigurationMap.keySet()) {
							testConfigCache.setTestConfigData(adminCode, testConfigurationMap.get(adminCode));
							logger.info("CACHE LOADER: test configuration data is loaded - admin code = {}", adminCode);
						}

						// test configurations to be removed from local cache
						for (String adminCode : (List<String>) loadedPackage.getAdminCodeList()) {
							// Removes configurations for admin codes that are in the local list
							// but missing from the incoming admin data; for example, local [A, B]
							// with incoming A only removes B, while codes starting with "Blocked
							// Forms" are kept.
							if (!adminCode.startsWith("Blocked Forms") && (packageCacheData.getPackageAdminData().getAdminData(adminCode) == null)) {
								testConfigCache.removeTestConfigData(adminCode);
								logger.info("CACHE LOADER: test configuration data is removed - admin code = {}", adminCode);
							}
						}
					} else {
						logger.info("CACHE LOADER: test configuration is updated - {}", keyAdminData.getAdminCodeList());
					}
				}
			} else if (cacheData.getCacheType().equals("Form Blocking")) {
				if (loadedPackage != null) {
					CacheManager.getInstance().updatePackageAdminData(keyAdminData);
					TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
					if (loadedPackage.isPackageLoaded()) {
						SecretKey secret = EncryptionHelper.generateSecretKey(loadedPackage.getKeyPassword());
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						// A null decrypted map leaves the current block forms in place, so a null
						// cannot clear them; clearing goes through the checksum check at the top
						// of this method.
						Map blockFormData = (Map) EncryptionHelper.decryptObject(sealedObject, secret);
						if (blockFormData != null) {
							testConfigCache.setBlockForms(blockFormData);
							logger.info("CACHE LOADER: block form data is loaded");
						}
					} else {
						logger.info("CACHE LOADER: block form is updated");
					}
				}
			} else if (cacheData.getCacheType().equals("Admin Control Definition")) {
				if (loadedPackage != null) {
					CacheManager.getInstance().updatePackageAdminData(keyAdminData);
					if (loadedPackage.isPackageLoaded()) {
						SecretKey secret = EncryptionHelper.generateSecretKey(loadedPackage.getKeyPassword());
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						Map<String, Object> acdMap = (Map<String, Object>) EncryptionHelper.decryptObject(sealedObject, secret);
						for (String adminCode : acdMap.keySet()) {
							Object obj = acdMap.get(adminCode);
							// Each value is either an ACDUpdateData, applied to the existing
							// definition for that admin code, or a complete AdminControlDef, which
							// is loaded; the logged version comes from the incoming admin data.
							if (obj instanceof ACDUpdateData) {
								ACDUpdateData acdUpdateData = (ACDUpdateData) obj;
								AdminCacheManager.getInstance().updateACD(adminCode, acdUpdateData);
								logger.info("CACHE LOADER: ACD is updated - version = {}",
										packageCacheData.getPackageAdminData().getAdminData(adminCode).getACDVersion());
							} else {
								AdminControlDef acd = (AdminControlDef) obj;
								AdminCacheManager.getInstance().loadACD(acd);
								logger.info("CACHE LOADER: ACD is loaded - version = {}",
										packageCacheData.getPackageAdminData().getAdminData(adminCode).getACDVersion());
							}
						}
					} else {
						logger.info("CACHE LOADER: package is not loaded; ACD is updated - admin code = {}",
								keyAdminData.getAdminCodeList());
					}
				}
			} else if (cacheData.getCacheType().equals("Score Data")) {
				if (loadedPackage != null) {
					CacheManager.getInstance().updatePackageAdminData(keyAdminData);
					if (loadedPackage.isPackageLoaded()) {
						SecretKey secret = EncryptionHelper.generateSecretKey(loadedPackage.getKeyPassword());
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						Map<String, List<ScoreConfigData>> scoreMap = (Map<String, List<ScoreConfigData>>) EncryptionHelper
								.decryptObject(sealedObject, secret);
						ESKMCache eskmCache = CacheManager.getInstance().getESKMCache(pkgId);

						// When ServerProperties.getContainerType() returns 3, only one admin is
						// loaded: the first in key iteration order whose adjusted window contains
						// now, with start inclusive and end exclusive. For example, start 100 and
						// end 200 is active at 150 and inactive at 200.
						if (ServerProperties.getContainerType() == 3) {
							long currentTimestamp = System.currentTimeMillis();
							AdminData adminData;
							String activeAdminCode = null;
							List<ScoreConfigData> activeScoreConfigList = null;
							for (String adminCode : scoreMap.keySet()) {
								adminData = keyAdminData.getAdminData(adminCode);
								if ((adminData != null) && (adminData.getAdjAdminStartDate() <= currentTimestamp)
										&& (currentTimestamp < adminData.getAdjAdminEndDate())) {
									activeAdminCode = adminCode;
									activeScoreConfigList = scoreMap.get(adminCode);
									break;
								}
							}
							if (activeAdminCode != null) {
								eskmCache.addScoreConfig(activeAdminCode, activeScoreConfigList, false);
								eskmCache.removePastAdmin();
								adminData = keyAdminData.getAdminData(activeAdminCode);
								logger.info("CACHE LOADER: Score config is loaded - version = {}",
										adminData.getESKMVersionString());
							}

							// Unloads score configurations for admin codes in the local list that
							// the incoming admin data no longer contains.
							for (String adminCode : (List<String>) loadedPackage.getAdminCodeList()) {
								if (keyAdminData.getAdminData(adminCode) == null) {
									eskmCache.unloadScoreConfigObject(adminCode);
									logger.info("CACHE LOADER: ScoreConfig is removed - admin code = {}", adminCode);
								}
							}
						} else {
							// In other containers, every admin's configurations are added, then
							// removeScoreConfig is called with that admin's current eSKM version
							// from the incoming admin data.
							AdminData adminData;
							for (String adminCode : scoreMap.keySet()) {
								// add ScoreConfig loaded from cache proxy
								eskmCache.addScoreConfig(adminCode, scoreMap.get(adminCode), false);
								adminData = keyAdminData.getAdminData(adminCode);
								eskmCache.removeScoreConfig(adminCode, adminData.getESKMVersion());
								logger.info("CACHE LOADER: Score config is loaded - version = {}",
										adminData.getESKMVersionString());
							}
						}
					} else {
						logger.info("CACHE LOADER: Score config is updated - admin code = {}",
								keyAdminData.getAdminCodeList());
					}
				}
			}
		}
	}

	/**
	 * This method is to load the package admin data.
	 * 
	 * 
	 * @param pkgId The pkgId
	 * @param packageAdminData The packageAdminData of the package
	 */
	public synchronized void loadPackageAdminData(String pkgId, PackageAdminData packageAdminData) {
		// Registers only the admin data, in a map holding just PACKAGE_INFO and marked not loaded,
		// plus a semaphore; an existing map for pkgId in CacheManager's package cache is replaced.
		HashMap<String, Object> map = new HashMap<String, Object>();
		packageAdminData.setPackageLoaded(false);
		map.put("PACKAGE_INFO", packageAdminData);
		// put Package Caches to Package Cache hash tables
		CacheManager.getInstance().getPackageCache().put(pkgId, map);
		// create Semaphore and put it into Package Semaphore Hash Table
		CacheManager.getInstance().createSemaphore(pkgId);
		logger.info("CACHE LOADER: package admin data is loaded - {}, admins = {}",
				packageAdminData.getPackageLoadedStatus(), packageAdminData.getAdminCodeList());
	}

	/**
	 * This method is to load the package caches and the content caches.
	 * 
	 * 
	 * @param map1 The hash map of package caches
	 * @param contentCaches The content cache
	 */
	public void setPackage(HashMap<String, Object> map1, Map<String, Object> contentCaches) {
		// Takes an already built cache map keyed by cache name, whose PACKAGE_INFO holds the admin
		// data, and registers it on this server with its instance URL set to this server. It is
		// not synchronized, unlike the loadPackage overloads.
		PackageAdminData packageAdminData = (PackageAdminData) map1.get("PACKAGE_INFO");
		String pkgId = packageAdminData.getPkgId();
		packageAdminData.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
		// put package cache
		CacheManager.getInstance().setCache(pkgId, map1);
		// create Semaphore and put it into Package Semaphore Hash Table
		CacheManager.getInstance().createSemaphore(pkgId);
		// generate Source of Cache information and set it to Cache Manager
		CacheManager.getInstance().getCacheAccessInfo()
				.setCacheSourceMessage("The caches are generated on the server startup");
		CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
		// Cache Row Content into Content Manager local variable
		try {
			// The content maps are handed to the data manager as given; the loaded flag is set
			// only if this hand-off succeeds.
			CacheServiceHandler.getDataManager().setPackageContentCache(pkgId, contentCaches);
		} catch (CacheServiceException e) {
			logger.error("CacheLoader.loadPackage(): unable to load contents cache {}", pkgId);
			// clean up local memory
			getPackageCache().remove(pkgId);
			throw new PackageCacheException("CacheLoader.loadPackage()", e);
		}
		packageAdminData.setPackageLoaded(true);
	}

	/**
	 * Same registration as setPackage, but the data manager receives MD5 checksums per content key
	 * instead of the content itself, and no exception is caught around that call.
	 */
	public void setPackageWithMd5Checksum(HashMap<String, Object> map1,
			Map<String, byte[]> contentCacheMd5Checksum) {
		PackageAdminData packageAdminData = (PackageAdminData) map1.get("PACKAGE_INFO");
		String pkgId = packageAdminData.getPkgId();
		packageAdminData.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
		// put package cache
		CacheManager.getInstance().setCache(pkgId, map1);
		// create Semaphore and put it into Package Semaphore Hash Table
		CacheManager.getInstance().createSemaphore(pkgId);
		// generate Source of Cache information and set it to Cache Manager
		CacheManager.getInstance().getCacheAccessInfo()
				.setCacheSourceMessage("The caches are generated on the server startup");
		CacheManager.getInstance().getCacheAccessInfo().setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
		CacheServiceHandler.getDataManager().setMD5checksums(pkgId, contentCacheMd5Checksum);
		packageAdminData.setPackageLoaded(true);
	}

	/**
	 * This method is to load the package caches.
	 * 
	 * 
	 * @param packageAdminData The packageAdminData of the package
	 */
	public synchronized void loadPackageCache(PackageAdminData packageAdminData) {
		// Builds every package-level cache in a fixed order into the staging map and records CRC32
		// checksums on the admin data for the component block, rules and form relationship caches.
		// Any exception unloads the package, sends an alert and rethrows as PackageCacheException.
		isLoadPackageInProgress = true;
		String pkgId = packageAdminData.getPkgId();
		// Captured once at the start; only the form relationship cache uses it, while the other
		// caches take the time at their own step.
		long timestamp = System.currentTimeMillis();
		try {
			ServerUtility.printMemoryInfo("MEMORY: start loading package", true);

			// A single reader instance serves every cache built from the package below.
			PackageReaderIF packageReader = ServerUtility.getPackageReader();
			packageAdminData.setLoadedTimestamp(System.currentTimeMillis());
			packageAdminData
					.setInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
			// The generated key password is later used to derive the secret key when this
			// package's cache blobs are decrypted. PACKAGE_INFO is stored first so that each later
			// putCache adds to the same per-package map.
			packageAdminData.setKeyPassword(generateKeyPassword(pkgId));

			// Store the package admin data
			putCache(pkgId, "PACKAGE_INFO", packageAdminData);

			// load Component Block Cache
			CompBlockCache compBlockCache = new CompBlockCache(pkgId, packageReader);
			// The checksum is the CRC32 of the serialized cache bytes, a value from 0 to 2^32-1
			// held in a long; it is computed before the load timestamp is set, so the timestamp
			// does not affect it.
			byte[] objData = ServerUtility.convertObjectToByte(compBlockCache);
			CRC32 checksum = new CRC32();
			checksum.update(objData);
			packageAdminData.setCompBlockChecksum(checksum.getValue());
			compBlockCache.setLoadTimestamp(System.currentTimeMillis());
			putCache(pkgId, compBlockCache);
			logger.info("PACKAGE LOADING: Completed Loading Component Block, checksum = {}",
					packageAdminData.getCompBlockChecksum());

			// load Inclusion Exclusion Rule Cache
			InxclusionRuleCache inxclusionRuleCache = new InxclusionRuleCache(pkgId, packageReader);
			objData = ServerUtility.convertObjectToByte(inxclusionRuleCache);
			checksum = new CRC32();
			checksum.update(objData);
			packageAdminData.setRuleChecksum(checksum.getValue());
			inxclusionRuleCache.setLoadTimestamp(System.currentTimeMillis());
			putCache(pkgId, inxclusionRuleCache);
			logger.info("PACKAGE LOADING: Completed Loading Inclusion/Exclusion Rules, checksum = {}",
					packageAdminData.getRuleChecksum());

			// load LatestCompIdCache
			LatestCompIdCache latestCompIdCache = new LatestCompIdCache(pkgId, packageReader);
			putCache(pkgId, latestCompIdCache);
			logger.info("PACKAGE LOADING: Completed Loading Latest Component IDs");

			// Load Button Text
			ButtonTextCache buttonTextCache = new ButtonTextCache(pkgId);
			// Missing button text is always printed, but it aborts the load only in production;
			// elsewhere loading continues with the gaps.
			if (buttonTextCache.isMissingText()) {
				buttonTextCache.printMissingText();
			}
			if (buttonTextCache.isMissingText() && ServerProperties.isProduction()) {
				throw new PackageCacheException(
						"CacheLoader.doLoadPackage(): unable to load the package " + pkgId + " - missing button's text");
			}
			// Blank texts are printed in every environment and do not stop the load.
			buttonTextCache.printBlankText();
			putCache(pkgId, buttonTextCache);
			logger.info("PACKAGE LOADING: Completed Initializing Button Text");

			// Load GIS Data
			GisCache gisCache = new GisCache(pkgId);
			putCache(pkgId, gisCache);
			logger.info("PACKAGE LOADING: Completed Initializing GIS");

			// Load Dependency Data
			DependencyCache dependencyCache = new DependencyCache(pkgId);
			putCache(pkgId, dependencyCache);
			logger.info("PACKAGE LOADING: Completed Initializing Dependent Data");

			// Load Review Component
			putCache(pkgId, new ReviewCache(pkgId));
			logger.info("PACKAGE LOADING: Completed Initializing Review Component");

			// Load Item Info
			ItemInfoCache itemInfoCache = new ItemInfoCache(pkgId);
			putCache(pkgId, itemInfoCache);
			logger.info("PACKAGE LOADING: Completed Initializing Item Information Data");

			// Load Item Set
			putCache(pkgId, new ItemSetCache(pkgId));
			logger.info("PACKAGE LOADING: Completed Initializing Item Set");

			// Load Item Group
			putCache(pkgId, new ItemGroupCache(pkgId));
			logger.info("PACKAGE LOADING: Completed Initializing Item Group");

			// Load MSTComponent
			putCache(pkgId, new MSTCompCache(pkgId));
			logger.info("PACKAGE LOADING: Completed Initializing MST Component");

			// load Form Relationship Cache
			FormRelationshipCache formRelationshipCache = new FormRelationshipCache(pkgId);
			objData = ServerUtility.convertObjectToByte(formRelationshipCache);
			checksum = new CRC32();
			checksum.update(objData);
			packageAdminData.setFormRelationChecksum(checksum.getValue());
			// Uses the timestamp taken at the start of the method rather than the current time.
			formRelationshipCache.setLoadTimestamp(timestamp);
			putCache(pkgId, formRelationshipCache);
			logger.info("PACKAGE LOADING: Completed Initializing Form Relationship Component");

			// Load Packages
			PackageCache packageCache;
			// Stays empty unless the program system code is in the configured set of
			// program-specific required codes.
			String programCode = "";
			if (ServerProperties.getProgramSpecificRequiredCode().contains(packageAdminData.getProgramSystemCode())) {
				programCode = packageAdminData.getProgramSystemCode();
			}
			// The XML variant receives the multiple-package flag, and loadPackage later reads its
			// test set map for M-form packages.
			if (packageAdminData.isXMLPackage()) {
				packageCache = new PackageXMLCache(pkgId, packageAdminData.getPkgStructure(), programCode,
						packageAdminData.isMultiplePackage(), packageReader);
			} else {
				packageCache = new PackageCache(pkgId, packageAdminData.getPkgStructure(), programCode, packageReader);
			}
			// The tree must be built before getPackage("NA") reads the root node flags below.
			packageCache.constructTree();
			// get Intended Major and Attended and Destination Institution flags from Root Node
			PackageData pkgData = packageCache.getPackage("NA");
			// The intended major, attended institution and destination institution flags are
			// copied from the root node onto the admin data.
			packageAdminData.setIM(pkgData.isIntendedMajor());
			packageAdminData.setAI(pkgData.isAttendedInstitution());
			packageAdminData.setDI(pkgData.isDestinationInstitution());
			putCache(pkgId, packageCache);

			// register Item Information to Item info DB
			ServerUtility.getResult1AccessUtilities().insertItemInfoMap(pkgId, ServerProperties.getSystemVersion(),
					itemInfoCache.getItemInfoCacheDataList());

			// create Semaphore and put it into Package Semaphore Hash Table
			CacheManager.getInstance().createSemaphore(pkgId);

			logger.info("PACKAGE LOADING: Completed Loading Package. {}", packageAdminData.getLogText());
			ServerUtility.printMemoryInfo("MEMORY: completed loading package", true);
		} catch (Exception e) {
			// unloadPackage removes the staging entry, clears the whole test code map and purges
			// the content; if the purge itself fails, that exception replaces the original one.
			unloadPackage(pkgId);
			logger.error("CacheLoader.loadPackageCache(): unable to load package {}", pkgId, e);
			sendLoadFailureAlert(packageAdminData, e, "Package Loading");
			throw new PackageCacheException("CacheLoader.loadPackageCache()", e);
		}
		isLoadPackageInProgress = false;
	}

	/**
	 * This method is to load the TSO.
	 * 
	 * 
	 * @param pkgId The pkgId
	 */
	public synchronized void loadPreBuiltObject(String pkgId) {
		// Looks the admin data up through the base class's getLoadedPackage; that lookup must
		// return a non-null value, because the overload reads its pkgId right away.
		PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
		loadPreBuiltObject(pkgAdminData);
	}

	/**
	 * This method is to load the TSO.
	 * 
	 * 
	 * @param pkgAdminData The packageAdminData of the package
	 */
	public synchronized void loadPreBuiltObject(PackageAdminData pkgAdminData) {
		// Stores both caches in the staging map, so they reach CacheManager only when loadPackage
		// registers the staging entry afterwards.
		String pkgId = pkgAdminData.getPkgId();
		try {
			// load pre-built Object
			PreBuiltObjectCache preBuiltObjectCache = new PreBuiltObjectCache(pkgId);
			// The pre-built object is computed from the admin data and then set on the cache it
			// came from, with the flag true.
			preBuiltObjectCache.setPrebuiltObject(preBuiltObjectCache.initializePreBuiltObject(pkgAdminData), true);
			putCache(pkgId, preBuiltObjectCache);
			logger.info("PACKAGE LOADING: Completed Loading Pre-built Object");

			// set test configuration loaded Timestamp
			TestConfigCache testConfigCache = new TestConfigCache(pkgId);
			// The test configuration cache starts with the latest test configuration load time
			// recorded on the admin data.
			testConfigCache
					.setLoadTimestamp(pkgAdminData.getLatestTestConfigLoadedTimestamp());
			putCache(pkgId, testConfigCache);
			logger.info("PACKAGE LOADING: Completed Loading Test Configuration");
		} catch (Exception e) {
			logger.error("loadPrebuiltObject(): unable to load pre-built object {}", pkgId);
			sendLoadFailureAlert(pkgAdminData, e, "Pre-Built Object");
			throw new PackageCacheException("CacheLoader.loadPrebuiltObject()", e);
		}
	}

	/**
	 * This method is to load the MST XMLs.
	 * 
	 * 
	 * @param pkgAdminData The packageAdminData of the package
	 */
	private void loadAdminControlDefs(PackageAdminData pkgAdminData) {
		// Loads one admin control definition per admin code into AdminCacheManager, records its
		// version and loaded timestamp on that admin's data, and extends or adjusts its times. The
		// first failure sends an alert and throws, leaving the remaining admin codes unprocessed.
		AdminControlDef acd;
		AdminData adminData;
		for (String adminCode : (List<String>) pkgAdminData.getAdminCodeList()) {
			try {
				AdminCacheManager.getInstance().loadACD(pkgAdminData.getPkgId(), adminCode, new AdminCacheXMLLoader(), true);
			} catch (ACDNotLoadedException e) {
				sendLoadFailureAlert(pkgAdminData, e, "ACD Loading");
				throw new PackageCacheException("CacheLoader.loadPackage()", e);
			}

			// Definitions are looked up by admin code alone, so the one loaded in the previous
			// step is the one returned.
			acd = AdminCacheManager.getInstance().getACD(adminCode);
			logger.info("{}", acd.getFriendEnemyRule().generateLog("  "));

			// Set ACD version of the Admin
			adminData = pkgAdminData.getAdminData(adminCode);
			// getAdminData must return data for every code in the list, because its fields are
			// read and written without a null check.
			adminData.setACDVersion(acd.getACDVersion());

			// pass adjusted admin end time to construct ACD
			if ((adminData.getAdjAdminStartDate() != 0) && (adminData.getAdjAdminEndDate() != 0)) {
				// Times change only when both adjusted dates are non-zero; the definition is
				// extended when the admin is flagged as extended and is the package's only admin,
				// and adjusted in every other case.
				if (adminData.isAdminExtended() && (pkgAdminData.getAdminCodeList().size() == 1)) {
					// this is adjusted admin date
					try {
						acd.extendACD(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
					} catch (TimeAdjustmentException e) {
						logger.error("ACD date extension is failed", e);
						sendLoadFailureAlert(pkgAdminData, e, "ACD Extension");
						throw new PackageCacheException("CacheLoader.loadPackage(): ACD Date Extension", e);
					}
				} else {
					try {
						acd.adjustACDTimestamp(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
					} catch (TimeAdjustmentException e) {
						logger.error("ACD date adjustment is failed", e);
						sendLoadFailureAlert(pkgAdminData, e, "ACD Adjustment");
						throw new PackageCacheException("CacheLoader.loadPackage(): ACD Date Adjustment", e);
					}
				}
			}

			// Set test configuration loaded timestamp
			adminData.setTestConfigLoadedTimestamp(acd.getLoadedTimestamp());
			logger.info("PACKAGE LOADING: Completed Loading Admin Data for {}", adminCode);
		}
	}

	/**
	 * This method is to load the score module.
	 * 
	 * 
	 * @param pkgAdminData The packageAdminData of the package
	 */
	public void loadScoreData(PackageAdminData pkgAdminData) {
		// Builds the score cache for the admin data's score module: an ESKMCache when the module
		// is "eSKM", otherwise a legacy SKMCache. Both are stamped with the same timestamp and
		// stored in the staging map under the admin data's pkgId.
		logger.info("PACKAGE LOADING: Before Loading eSKM. {}", pkgAdminData.getLogText());
		long timestamp = System.currentTimeMillis();
		PackageReaderIF packageReader = ServerUtility.getPackageReader();
		// Any module string other than exactly "eSKM" selects the legacy engine.
		if (pkgAdminData.getScoreModule().equals("eSKM")) {
			ESKMCache eskmCache = new ESKMCache(pkgAdminData, packageReader);
			eskmCache.setLoadTimestamp(timestamp);
			putCache(pkgAdminData.getPkgId(), eskmCache);
			logger.info("PACKAGE LOADING: Completed Loading eSKM, admin = {}", eskmCache.getLoadedAdminList());
		} else { // Legacy Engine Score Cache
			SKMCache skmCache = new SKMCache(pkgAdminData.getPkgId(), packageReader);
			// The checksum is computed only when the test unit component exists; otherwise
			// skmChecksum keeps whatever value the admin data already had, and that value is what
			// gets logged.
			if (skmCache.getSKMTestUnitComponent() != null) {
				byte[] objData = ServerUtility.convertObjectToByte(skmCache);
				CRC32 checksum = new CRC32();
				checksum.update(objData);
				pkgAdminData.setSkmChecksum(checksum.getValue());
			}
			skmCache.setLoadTimestamp(timestamp);
			putCache(pkgAdminData.getPkgId(), skmCache);
			logger.info("PACKAGE LOADING: Completed Loading SKM, checksum = {}", pkgAdminData.getSkmChecksum());
		}
	}

	/**
	 * This method is to load the package caches from a file.
	 * 
	 * 
	 * @param pkgId The pkgId
	 */
	private boolean loadPackageFromFile(String pkgId) {
		// In production with storage type 1, local cache files are not used at all.
		if (ServerProperties.isProduction()
				&& (ServerProperties.getStorageType() == 1)) {
			return false;
		}

		// The path matches the one savePackageToFile writes; for example, pkgId PK1 with system
		// version id 3 gives PK1_P3 in the cache directory.
		String pkgName = ServerProperties.getPackageCacheDirectory() + File.separator + pkgId + "_P"
				+ ServerUtility.getSystemVersionId();

		logger.info("Package name to load is : {}", pkgName);
		File packageFile = new File(pkgName);
		if (packageFile.exists()) {
			FileInputStream fin = null;
			try {
				ServerUtility.printMemoryInfo("MEMORY: start loading from file", true);
				// The buffer is sized from the file length cast to int, and a single read call
				// fills it.
				byte[] data = new byte[(int) packageFile.length()];
				fin = new FileInputStream(packageFile);
				fin.read(data);
				// restoreCacheData registers the decrypted caches in CacheManager directly, not in
				// the staging map.
				restoreCacheData((PackageCacheData) ServerUtility.convertByteToObject(data));
				File cacheDir = new File(ServerProperties.getPackageCacheDirectory());
				CacheManager.getInstance().getCacheAccessInfo()
						.setCacheSourceMessage("The caches are loaded from the local drive " + cacheDir.getCanonicalPath());
				data = null;
				ServerUtility.printMemoryInfo("MEMORY: completed loading from file", true);
				return true;
			} catch (Exception e) {
				// Any failure, including decryption or a class cast, only logs and returns false,
				// so the caller falls back to a full build.
				logger.error("{}", "Unable to load the package " + pkgId + " from " + packageFile.getAbsolutePath(), e);
				return false;
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Exception e) {
						logger.error("Unable to close the file", e);
					}
				}
			}
		} else {
			logger.info("Package name '{}' does not exist", pkgName);
		}
		return false;
	}

	/**
	 * This method is to restore the package caches from package cache data.
	 * 
	 * 
	 * @param packageCacheData The package cache data
	 */
	@SuppressWarnings("unchecked")
	private void restoreCacheData(PackageCacheData packageCacheData) throws Exception {
		// Applies two independent parts. The first is the package cache blob, which is decrypted,
		// marked not loaded, registered, given its eSKM score configurations and then given back
		// any admin data already registered. The second is the ACD blob, whose definitions are
		// loaded for "MST" packages only. Both are decrypted with the incoming admin data's key
		// password.
		PackageCacheData.CacheData cacheData;
		// A missing package cache entry skips straight to the ACD part.
		cacheData = packageCacheData.getPackageCacheData();
		if (cacheData != null) {
			SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
			SecretKey secret = EncryptionHelper
					.generateSecretKey(packageCacheData.getPackageAdminData().getKeyPassword());
			String pkgId = packageCacheData.getPackageAdminData().getPkgId();
			// Read before setCache replaces the entry, so the admin data registered before the
			// restore can be reapplied afterwards.
			PackageAdminData loadedPackageAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
			// create package cache object
			HashMap<String, Object> packageCache = (HashMap<String, Object>) EncryptionHelper
					.decryptObject(sealedObject, secret);

			// set package load status as false
			PackageAdminData packageAdminData = (PackageAdminData) packageCache.get("PACKAGE_INFO");
			// The restored package is marked not loaded; each caller sets the flag once its
			// remaining steps succeed.
			packageAdminData.setPackageLoaded(false);

			// put package caches to global hash
			CacheManager.getInstance().setCache(pkgId, packageCache);

			// Score configurations are added only for eSKM packages, and only when a score blob
			// was supplied; the ESKMCache is expected under the "eSKM" key of the restored map.
			if (packageAdminData.getScoreModule().equals("eSKM")
					&& (packageCacheData.getScoreCacheData() != null)) {
				Map<String, List<ScoreConfigData>> scoreConfigMap = (Map<String, List<ScoreConfigData>>) EncryptionHelper
						.decryptObject(
								(SealedObject) ServerUtility.convertByteToObject(packageCacheData.getScoreCacheData().getData()),
								secret);
				ESKMCache eskmCache = (ESKMCache) packageCache.get("eSKM");
				for (String adminCode : scoreConfigMap.keySet()) {
					eskmCache.addScoreConfig(adminCode, scoreConfigMap.get(adminCode), false);
				}
			}

			// When the package was already registered, its earlier admin data is passed to
			// updatePackageAdminData after the new cache map is in place.
			if (loadedPackageAdminData != null) {
				// update package admin data again
				CacheManager.getInstance().updatePackageAdminData(loadedPackageAdminData);
			}
		}
		// ACDs are applied only when the incoming admin data's structure is exactly "MST"; each
		// value is cast to AdminControlDef, so update objects are not expected here.
		cacheData = packageCacheData.getACDCacheData();
		// The ACD part runs whether or not the package cache part was present.
		if (packageCacheData.getPackageAdminData().getPkgStructure().equals("MST") && (cacheData != null)) {
			SecretKey secret = EncryptionHelper
					.generateSecretKey(packageCacheData.getPackageAdminData().getKeyPassword());
			Map<String, Object> acdMap = (Map<String, Object>) EncryptionHelper.decryptObject(
					(SealedObject) ServerUtility.convertByteToObject(cacheData.getData()), secret);
			for (Object obj : acdMap.values()) {
				AdminCacheManager.getInstance().loadACD((AdminControlDef) obj);
			}
		}
	}

	/**
	 * This method is to load the package content caches.
	 * 
	 * 
	 * @param pkgId The pkgId
	 */
	@SuppressWarnings("unchecked")
	public synchronized void loadPackageContent(String pkgId) {
		// Loads a registered package's content on demand from the FileLoader. It first frees
		// memory if needed, then restores the package cache, attaches a pre-built object file,
		// applies test configurations, ACDs, form blocking and score configurations, and finally
		// marks the package loaded and accessed.
		if (fileLoader == null) {
			logger.info("Unable to load package content [{}] - FileLoader is not set", pkgId);
			throw new PackageNotLoadedException("Unable to load package content [" + pkgId + "] - FileLoader is not set");
		}

		try {
			double free;

			// Free memory is the headroom the heap can still grow plus the free part of the
			// allocated heap. For example, max 1000, total 800 and free 100 give 300, a ratio of
			// 0.3; with a threshold of 0.4 the least used package is unloaded and memory is
			// measured again.
			Runtime rt = Runtime.getRuntime();
			rt.gc();
			double max = rt.maxMemory();
			free = max - rt.totalMemory() + rt.freeMemory();
			if ((free / max) < ServerProperties.getPackageUnloadMemoryThreshold()) {
				logger.info("CACHE LOADER: memory threshold = {}, free memory % = {}, free memory = {}, max memory = {}",
						ServerProperties.getPackageUnloadMemoryThreshold(), (free / max), free, max);
				CacheManager.getInstance().unloadPackageLeastUsed();
				rt.gc();
				free = max - rt.totalMemory() + rt.freeMemory();
				// The package size comes from the FileLoader before anything is read, so the load
				// can be refused early.
				long packageSize = fileLoader.getPackageCacheDataSize(pkgId);
				logger.info("CACHE LOADER: free memory = {}, package size = {}, min required memory = {}", free,
						packageSize, ServerProperties.getTestMinMemorySize());
				// For example, 350 free after unloading, minus a 200 package, leaves 150; that
				// passes a minimum of 100 but is refused with a minimum of 200.
				if ((free - packageSize) < ServerProperties.getTestMinMemorySize()) {
					throw new PackageNotLoadedException(
							"The Cache Proxy machine does not have enough resources to launch this test. Please re-try in 5-10 minutes");
				}
			}

			// 1. Read package admin data and test content, and update local memory
			PackageCacheData packageCacheData = fileLoader.getPackageCacheData(pkgId);
			// The restore makes the package known to CacheManager; the admin data read next comes
			// from that restored entry.
			restoreCacheData(packageCacheData);

			// 2. Use the TSO file if it exists
			PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
			// The on-disk pre-built object is used only when the admin data says it is on file and
			// the mode is not "INFO", and only if the .pbo file exists in the results package
			// cache directory.
			if (pkgAdminData.isPrebuiltObjectOnFile()
					&& !pkgAdminData.getPreBuiltObjectMode().equals("INFO")) {
				File file = new File(CacheProxyConfiguration.getResultsDirectory() + File.separator
						+ "packageCache", ServerUtility.getFileNameWithVersion(pkgId, ".pbo"));
				if (file.exists()) {
					CacheManager.getInstance().getPreBuiltObjectCache(pkgId).setPrebuiltObjectFile(file);
				}
			}

			// 3. generate Source of Cache information and save it to Cache Manager
			CacheManager.getInstance().getCacheAccessInfo()
					.setCacheSourceMessage("The caches are loaded from cache proxy");

			// 4. Update Test Configurations
			PackageCacheData testConfigCacheData = fileLoader.getTestConfigCacheData(pkgId);

			// A missing configuration file leaves the restored test configurations as they are.
			if (testConfigCacheData == null) {
				logger.info("CACHE LOADER: cfg file = null");
			} else {
				PackageCacheData.CacheData cacheData;
				List<PackageCacheData.CacheData> cacheDataList = testConfigCacheData.getCacheDataList();
				for (int i = 0; i < cacheDataList.size(); i++) {
					cacheData = cacheDataList.get(i);
					logger.info("CACHE LOADER: cfg file type = {}", cacheData.getCacheType());
					// Entry types other than the two handled here are logged and ignored.
					if (cacheData.getCacheType().equals("Test Configuration")) {
						SecretKey secret = EncryptionHelper.generateSecretKey(pkgAdminData.getKeyPassword());
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						Map<String, TestAdminData> testConfigurationMap = (Map<String, TestAdminData>) EncryptionHelper
								.decryptObject(sealedObject, secret);
						TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
						long timestamp = System.currentTimeMillis();
						AdminData adminData;
						for (String adminCode : testConfigurationMap.keySet()) {
							adminData = pkgAdminData.getAdminData(adminCode);
							// A configuration is loaded only for known admins whose adjusted end
							// date is not yet past; the end is inclusive, so end 200 at time 200
							// is still loaded.
							if ((adminData != null) && (adminData.getAdjAdminEndDate() >= timestamp)) {
								testConfigCache.setTestConfigData(adminCode, testConfigurationMap.get(adminCode));
								logger.info("CACHE LOADER: test config is loaded, admin code = {}", adminCode);
							}
						}
					} else if (cacheData.getCacheType().equals("Admin Control Definition")) {
						SecretKey secret = EncryptionHelper.generateSecretKey(pkgAdminData.getKeyPassword());
						SealedObject sealedObject = (SealedObject) ServerUtility.convertByteToObject(cacheData.getData());
						Map<String, Object> acdMap = (Map<String, Object>) EncryptionHelper.decryptObject(sealedObject, secret);
						for (String adminCode : acdMap.keySet()) {
							Object obj = acdMap.get(adminCode);
							// Unlike the pushed-data path, a full AdminControlDef is checked for
							// first, and any other value is cast to ACDUpdateData.
							if (obj instanceof AdminControlDef) {
								AdminCacheManager.getInstance().loadACD((AdminControlDef) obj);
								logger.info("CACHE LOADER: ACD is loaded, admin code = {}, version = {}", adminCode,
										testConfigCacheData.getPackageAdminData().getAdminData(adminCode).getACDVersion());
							} else {
								AdminCacheManager.getInstance().updateACD(adminCode, (ACDUpdateData) obj);
								logger.info("CACHE LOADER: ACD is updated, admin code = {}, version = {}", adminCode,
										testConfigCacheData.getPackageAdminData().getAdminData(adminCode).getACDVersion());
							}
						}
					}
				}
			}

			// 5. Update Form Blocking Information from file
			PackageCacheData blockFormCacheData = fileLoader.getFormBlockCacheData(pkgId);

			// A missing block-form file leaves the restored block forms unchanged.
			if (blockFormCacheData == null) {
				logger.info("CACHE LOADER: blk file = null");
			} else {
				// The decrypted map replaces the block forms without a null check, unlike the
				// pushed-data path.
				SecretKey secret = EncryptionHelper.generateSecretKey(pkgAdminData.getKeyPassword());
				Map blockFormData = (Map) EncryptionHelper
						.decryptObject(
								(SealedObject) ServerUtility.convertByteToObject(blockFormCacheData.getFormBlockCacheData().getData()),
								secret);
				CacheManager.getInstance().getTestConfigCache(pkgId).setBlockForms(blockFormData);
				logger.info("CACHE LOADER: blk file is loaded");
			}
			// 6. Read ScoreConfig
			loadScoreConfigFromFile(pkgId);
			// 7. set package cache as loaded
			pkgAdminData.setPackageLoaded(true);
			// The last access time is set when loading finishes, together with the loaded flag.
			pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
			rt.gc();
			logger.info("CACHE LOADER: package content is loaded - {}", pkgAdminData.getPackageLoadedStatus());
		} catch (PackageNotLoadedException e) {
			// Exceptions that are already PackageNotLoadedException, such as the low-memory
			// refusal, pass through with their message intact.
			throw e;
		} catch (Exception e) {
			// Other failures are only logged here; the thrown exception carries a generic message
			// and no cause.
			logger.error("Unable to load package content [{}]", pkgId, e);
			throw new PackageNotLoadedException("Unable to load package content [" + pkgId + "]");
		}
	}

	/**
	 * Adds eSKM score configurations from the FileLoader's score file for admins active now, with
	 * load date inclusive and expiry date exclusive, which are different fields from the adjusted
	 * dates used elsewhere. Decryption errors propagate to the caller, and the package must
	 * already be registered in CacheManager.
	 */
	@SuppressWarnings("unchecked")
	public void loadScoreConfigFromFile(String pkgId) throws Exception {
		// 1. Read ScoreConfig from file
		PackageCacheData scoreConfigCacheData = fileLoader.getScoreConfigCacheData(pkgId);
		// A missing score file is logged and ends the method without changing the cache.
		if (scoreConfigCacheData == null) {
			logger.info("CACHE LOADER: score config file does not exist!");
		} else {
			long currentTimestamp = System.currentTimeMillis();
			PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
			SecretKey secret = EncryptionHelper.generateSecretKey(pkgAdminData.getKeyPassword());
			Map<String, List<ScoreConfigData>> scoreConfigObjects = (Map<String, List<ScoreConfigData>>) EncryptionHelper
					.decryptObject(
							(SealedObject) ServerUtility.convertByteToObject(scoreConfigCacheData.getScoreCacheData().getData()),
							secret);
			AdminData adminData;

			for (String adminCode : scoreConfigObjects.keySet()) {
				adminData = pkgAdminData.getAdminData(adminCode);
				logger.info("CACHE LOADER: processing ScoreConfig - {}", (adminData != null) ? adminData.getLogText() : "null");
				// For example, load date 100 and expiry 200 loads at 100 and 199 but not at 200;
				// an unknown admin code is skipped.
				if ((adminData != null) && (adminData.getAdminLoadDate() <= currentTimestamp)
						&& (currentTimestamp < adminData.getAdminExpDate())) {
					CacheManager.getInstance().getESKMCache(pkgId).addScoreConfig(adminCode, scoreConfigObjects.get(adminCode),
							false);
					logger.info("CACHE LOADER: ScoreConfig is loaded, versions = {}", adminData.getESKMVersionString());
				} else {
					logger.info("CACHE LOADER: ScoreConfig is not loaded since admin = null or admin is not active");
				}
			}
		}
	}

	/**
	 * Reads and decrypts the whole score file on every call to find one configuration. It returns
	 * null for a missing file, a decryption failure, an unknown admin code or no matching scoring
	 * version, and otherwise returns the first match in list order.
	 */
	@SuppressWarnings("unchecked")
	public ScoreConfig getScoreConfigFromFile(String pkgId, String adminCodeId, String adminCodeVersionId) {
		// 1. Read ScoreConfig from file
		PackageCacheData scoreConfigCacheData = fileLoader.getScoreConfigCacheData(pkgId);
		if (scoreConfigCacheData == null) {
			logger.info("CACHE LOADER: ScoreConfig file does not exist!");
			return null;
		} else {
			// Decryption failures are caught and logged here, so callers see only a null result.
			Map<String, List<ScoreConfigData>> scoreConfigObjects = null;
			try {
				PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
				SecretKey secret = EncryptionHelper.generateSecretKey(pkgAdminData.getKeyPassword());
				scoreConfigObjects = (Map<String, List<ScoreConfigData>>) EncryptionHelper
						.decryptObject(
								(SealedObject) ServerUtility.convertByteToObject(scoreConfigCacheData.getScoreCacheData().getData()),
								secret);
			} catch (Exception e) {
				logger.error("CACHE LOADER", e);
				return null;
			}

			// The admin code is matched against the decrypted map keys as given, without checking
			// the package's admin data.
			List<ScoreConfigData> scoreConfigs = scoreConfigObjects.get(adminCodeId);
			if (scoreConfigs == null) {
				logger.info("CACHE LOADER: ScoreConfig does not exist, adminCode = {}", adminCodeId);
				return null;
			} else {
				for (ScoreConfigData scoreConfig : scoreConfigs) {
					// Versions are compared with equals on the stored scoring version, so a null
					// adminCodeVersionId never matches.
					if (scoreConfig.getScoringVersion().equals(adminCodeVersionId)) {
						logger.info("CACHE LOADER: ScoreConfig is read from file, adminCode = {}, version = {}",
								adminCodeId, adminCodeVersionId);
						return scoreConfig.getScoreConfig();
					}
				}
				logger.info("CACHE LOADER: ScoreConfig does not exist, adminCode = {}, version = {}", adminCodeId,
						adminCodeVersionId);
				for (ScoreConfigData scoreConfigData : scoreConfigs) {
					logger.info("ScoreConfig in file = {}", scoreConfigData.getScoreConfigDataLog());
				}
				return null;
			}
		}
	}

	/**
	 * This method is to save the package caches as a file.
	 * 
	 * 
	 * @param packageAdminData The packageAdminData of the package
	 */
	private void savePackageToFile(PackageAdminData packageAdminData) {
		// do not save a pkg if a system is running in production container
		if (ServerProperties.isProduction()) {
			// In production, no local cache file is written, which matches loadPackageFromFile not
			// reading one there with storage type 1.
			return;
		}

		// build PackageCacheData from local variables and save it to the file
		PackageCacheData packageCacheData = new PackageCacheData(packageAdminData);
		// The PackageCacheData is filled from the caches now registered for this package.
		ServerUtility.buildPackageCacheData(packageCacheData, false);

		// only save a file when PackageCacheData has any data in it.
		if (packageCacheData.getCacheDataList().size() > 0) {
			File packageCacheDirectory = new File(ServerProperties.getPackageCacheDirectory());
			if (!packageCacheDirectory.exists()) {
				packageCacheDirectory.mkdirs();
			}

			// The path must match the one in loadPackageFromFile so a later start can find this
			// file.
			File packageFile = new File(ServerProperties.getPackageCacheDirectory() + File.separator
					+ packageAdminData.getPkgId() + "_P" + ServerUtility.getSystemVersionId());
			ServerUtility.saveObjectToFile(packageCacheData, packageFile, "CacheLoader: package is saved");
		}
	}

	/**
	 * This method is to send an email in production when a part of the package fails to load
	 * 
	 * 
	 * @param packageAdminData The packageAdminData
	 * @param e The exception generated during loading
	 * @param failStage The loading stage that failed
	 */
	private void sendLoadFailureAlert(PackageAdminData packageAdminData, Exception e, String failStage) {
		// Alerts are sent only in production; elsewhere the failure is reported only by the
		// caller's exception and log.
		if (!ServerProperties.isProduction()) {
			return;
		}
		StringBuilder text;
		Throwable t;
		String stackTrace;
		EmailAlertData emailAlertData;

		stackTrace = StringHelper.getStackTrace(e);

		// Appends the trace of each cause, at most 10 levels deep, stopping at null or at a
		// self-referencing cause; for e with causes c1 and c2, the traces of c1 and c2 are
		// appended and the third step reaches null.
		t = e;
		int count = 0;
		while ((t != null) && (t != t.getCause()) && (count < 10)) {
			count++;
			t = t.getCause();
			if (t != null) {
				stackTrace += "\n" + StringHelper.getStackTrace(t);
			}
		}

		emailAlertData = new EmailAlertData();
		emailAlertData.setToMailAddress(ServerProperties.getPackageEmailList());
		// A failure to read the sender falls back to a placeholder sender rather than losing the
		// alert.
		try {
			emailAlertData.setFromMailAddress(ServerProperties.getEmailSender());
		} catch (Exception ee) {
			logger.error("sendEmailAlert()", ee);
			emailAlertData.setFromMailAddress("Unknow");
		}
		emailAlertData.setSubject("Package Loading Exception on " + ServerProperties.getServerId() + " - "
				+ packageAdminData.getPkgId());

		// The body names the failed stage, the package, its admin codes, the load date and this
		// server, followed by the collected traces.
		text = new StringBuilder();
		text.append(failStage).append(" Exception");
		text.append("\nPackage Id = ").append(packageAdminData.getPkgId());
		text.append("\nAdmin Code = ").append(packageAdminData.getAdminCodeList());
		text.append("\nLoad = ").append(packageAdminData.getLoadDateString());
		text.append("\nInstance = ").append(ServerProperties.getServerId());
		text.append("\n\n").append(stackTrace);

		emailAlertData.setEmailText(text.toString());
		emailAlertData.setHost(ServerProperties.getEmailHost());

		// send email
		ServerUtility.sendEmailAlert(emailAlertData);
	}

	/**
	 * This method is to store parsed data to global package cache hashtables
	 * 
	 * 
	 * @param packageID The pkgId
	 * @param packageCacheObject The cache object to be stored
	 */
	public void putCache(String packageID, Cacheable packageCacheObject) {
		// The cache is stored under its own identifier, so two caches reporting the same
		// identifier overwrite each other.
		putCache(packageID, packageCacheObject.getIdentifier(), packageCacheObject);
	}

	/**
	 * This method is to store parsed data to global package cache hashtables
	 * 
	 * 
	 * @param pkgId The pkgId
	 * @param cacheName The cache Name
	 * @param obj The cache object to be stored
	 */
	public void putCache(String pkgId, String cacheName, Object obj) {
		// Creates the per-package map on the first put; a later put with the same cache name
		// replaces the earlier object.
		HashMap<String, Object> map = (HashMap<String, Object>) getPackageCache().get(pkgId);
		if (map == null) {
			map = new HashMap<String, Object>();
			getPackageCache().put(pkgId, map);
		}
		map.put(cacheName, obj);
	}

	/**
	 * Returns the staging map for pkgId, or null once loadPackage has dropped it or before
	 * anything is put.
	 */
	public HashMap<String, Object> getPackage(String pkgId) {
		return (HashMap<String, Object>) getPackageCache().get(pkgId);
	}

	/**
	 * This method is to clear package caches
	 * 
	 * 
	 * @param pkgId The pkgId
	 */
	public void unloadPackage(String pkgId) {
		// Removes only the staging entry here; the content is purged through the data manager.
		getPackageCache().remove(pkgId);
		// Clears the entire test code map, not just this package's codes.
		getTestCodeMap().setMap(null);
		try {
			CacheServiceHandler.getDataManager().purgePackage(pkgId);
		} catch (Exception e) {
			throw new PackageCacheException("CacheLoader.unloadPackage()", e);
		}
	}

	/**
	 * Takes the next package from the queue and records it as in process. With preferredStructure
	 * true, the head is taken whatever its structure; with false, the first "Legacy" entry is
	 * taken, and null is returned with the queue unchanged when there is none.
	 */
	public PackageAdminData getNextPackageToLoad(boolean preferredStructure) {
		PackageAdminData packageAdminData = null;
		if (packageLoadList.size() > 0) {
			// For example, queue [MST A, Legacy B] returns A when preferredStructure is true and B
			// when it is false, leaving [A].
			if (preferredStructure) {
				packageAdminData = packageLoadList.remove(0);
				packageProcessList.put(packageAdminData.getPkgId(), packageAdminData);
			} else {
				for (int i = 0; i < packageLoadList.size(); i++) {
					packageAdminData = packageLoadList.get(i);
					if (packageAdminData.getPkgStructure().equals("Legacy")) {
						packageAdminData = packageLoadList.remove(i);
						packageProcessList.put(packageAdminData.getPkgId(), packageAdminData);
						return packageAdminData;
					}
				}
				// Clears the last entry inspected by the loop, so a non-Legacy package is not
				// returned.
				packageAdminData = null;
			}
		}
		return packageAdminData;
	}

	/**
	 * This method is to add PackageAdminData to packageLoadList vector.
	 * 
	 * 
	 * @param packageAdminData The packageAdminData
	 */
	public void addPackageToLoad(PackageAdminData packageAdminData) {
		// Duplicates are not checked, so adding the same package twice queues it twice.
		packageLoadList.add(packageAdminData);
	}

	/**
	 * This method is to remove pkgId from packageProcessList hashtable
	 * 
	 * 
	 * @param pkgId The pkgId
	 */
	public void setPackageLoadCompleted(String pkgId) {
		// Once both this table and the queue are empty, isPackageLoadCompleted returns true.
		packageProcessList.remove(pkgId);
	}

	public boolean isPackageLoadCompleted() {
		// True only when nothing is queued and nothing taken from the queue is still awaiting
		// setPackageLoadCompleted.
		if ((packageLoadList.size() == 0) && (packageProcessList.size() == 0)) {
			return true;
		} else {
			return false;
		}
	}

	public void addPackageLoadStatus(String pkgID, String message) {
		packageLoadStatus.put(pkgID, message);
	}

	/**
	 * An empty status map counts as success, because the flag starts true and only a message
	 * missing the marker clears it.
	 */
	public boolean isPackageLoadSuccess() {
		boolean flag = true;
		String message;
		for (Iterator<String> itr = packageLoadStatus.values().iterator(); itr.hasNext();) {
			message = itr.next();
			// The marker is a substring test, so any message containing "LOAD SUCCESSFUL" counts
			// as success.
			if (message.indexOf("LOAD SUCCESSFUL") == -1) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Each element reads "pkgId - message", in Hashtable iteration order.
	 */
	public ArrayList<String> getAllPackageLoadStatus() {
		ArrayList<String> list = new ArrayList<String>();
		String packageID;
		for (Iterator<String> itr = packageLoadStatus.keySet().iterator(); itr.hasNext();) {
			packageID = itr.next();
			list.add(packageID + " - " + packageLoadStatus.get(packageID));
		}
		return list;
	}

	public void initialLoadPackageProcess(String pkgId) {
		HashSet<String> lPH = ServerProperties.getLoadPackageHelper();
		// Starts a load for pkgId only while the batch is unfinished, only once per pkgId, and
		// only when the configured helper set contains "ALL", the id itself or its converted host
		// URL form.
		if (!isPackageLoadCompleted() && !packageLoadHelper.contains(pkgId)
				&& (lPH.contains("ALL")
						|| lPH.contains(pkgId)
						|| lPH.contains(ServerUtility.convertHostURL(pkgId)))) {
			packageLoadHelper.add(pkgId);
			logger.info("Added [{}] to package load helper", pkgId);
			ServerUtility.startLoadPackage(pkgId);
		}

	}

}
