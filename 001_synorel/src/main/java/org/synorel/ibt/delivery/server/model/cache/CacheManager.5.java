package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.mst.cache.AdminCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the package cache: reacts to admin state changes, expires and
 * unloads packages, polls the database for package changes, and builds the
 * list of packages still to be loaded.
 */
public class CacheManager extends PackageCacheBaseImpl {
	/**
	 * The logger object.
	 */
	private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);

	/**
	 * This object holds the cache information.
	 */
	private CacheAccessInfo cacheInfo = new CacheAccessInfo();

	/**
	 * Elastic cache manager
	 */
	private ElastiCacheCFileManagerImpl elastiCacheCFileManager;

	/**
	 * Pattern to extract the admin code from a message
	 */
	private static Pattern ptn = Pattern.compile("adminCode = (\\S+)");

	/**
	 * Process the admin state changes for all loaded packages.
	 * 
	 * @throws Exception
	 */
	private void setAdminActive() throws Exception {
		long currTime = System.currentTimeMillis();
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			String pkgId = padLoaded.getPkgId();
			// check for active/inactive transition
			for (AdminData adminLoaded : padLoaded.getAdminList()) {
				String adminCode = adminLoaded.getAdminCode();
				boolean isActive = adminLoaded.isActive();
				// setActive recomputes the flag from the current time, so the value read just
				// before is the previous state; only a change between the two triggers loading or
				// unloading below.
				adminLoaded.setActive(currTime);
				if (adminLoaded.isActive() != isActive) {
					// admin state changed
					if (adminLoaded.isActive()) {
						Log.info(
								"PACKAGE CACHE SYNCH (admin transition): inactive to active. pkgId = {}, adminCode = {}",
								pkgId, adminCode);
						// Test config and score files are reloaded only for packages that are not
						// load-on-demand; test config applies only to the "Legacy" structure.
						if (!padLoaded.isLoadOnDemand()) { // not a Load-on-Demand package
							if (padLoaded.getPkgStructure().equals(
									"Legacy")) {
								for (String testSetId : padLoaded
										.getTestSetIdList(false)) {
									// load test config files
									TestSetAdminData tssData = padLoaded
											.getTestSetAdminData(testSetId);
									File file = padLoaded.getTestConfigFile(
											testSetId, adminCode);
									TestConfigData data = (TestConfigData) ServerUtility
											.getPackageFileAccess()
											.readObjectFromFile(
													file,
													padLoaded.getKeyPassword());
									TestConfigCache tcCache = getTestConfigCache(
											pkgId, testSetId);
									tcCache.setTestConfigData(adminCode, data);
									tssData.setTestConfigLoadedTimestamp(currTime);
									Log.info(
											"PACKAGE CACHE SYNCH (admin transition): test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
											new Object[] { pkgId, testSetId,
													adminCode, file.getPath() });
								}
							}
							for (String testSetId : padLoaded
									.getTestSetIdList(false)) {
								// load score files
								TestSetAdminData tssData = padLoaded
										.getTestSetAdminData(testSetId);
								ESKMCache cache = getESKMCache(pkgId, testSetId);
								List<String> scList = tssData
										.getESKMVersion(adminCode);
								List<ScoreConfigData> scDataList = new ArrayList<ScoreConfigData>();
								for (String scVersion : scList) {
									File scFile = padLoaded.getScoreFile(
											testSetId, adminCode, scVersion);
									ScoreConfigData scData = (ScoreConfigData) ServerUtility
											.getPackageFileAccess()
											.readObjectFromFile(
													scFile,
													padLoaded.getKeyPassword());
									scDataList.add(scData);
								}
								// Every ESKM version listed for the admin is read, then all are
								// added to the cache together.
								cache.addScoreConfig(adminCode, scDataList, true);
								tssData.setESKMLoadedTimestamp(currTime);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): Scores are loaded. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}",
										new Object[] { pkgId, testSetId,
												adminCode, scList });
							}
						}
						// ACD is loaded for "MST" packages whether or not they are load-on-demand.
						if (padLoaded.getPkgStructure().equals(
								"MST")) {
							for (String testSetId : padLoaded
									.getTestSetIdList(false)) {
								// load ACD files
								TestSetAdminData tssData = padLoaded
										.getTestSetAdminData(testSetId);
								CacheLoader.getInstance().loadACDFromFile(
										padLoaded, testSetId, adminCode);
								tssData.setACDLoadedTimestamp(currTime);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): ACD is loaded. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
						}
					} else { // active to inactive transition
						Log.info(
								"PACKAGE CACHE SYNCH: active to inactive. pkgId = {}, adminCode = {}",
								pkgId, adminCode);
						// remove test config from memory
						for (String testSetId : padLoaded
								.getTestSetIdList(false)) {
							TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
							// remove test config
							TestConfigCache tcCache = getTestConfigCache(pkgId,
									testSetId);
							// Test config and score removal depend on a cache existing for the
							// test set; ACD removal always runs.
							if (tcCache != null) {
								tcCache.removeAdmin(adminCode);
								loadedTSS.removeTestConfigUpdateTime(adminCode);
								// A zero timestamp marks the item as not loaded.
								loadedTSS.setTestConfigLoadedTimestamp(0L);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): test config is removed. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
							// remove score config
							ESKMCache scCache = getESKMCache(pkgId, testSetId);
							if (scCache != null) {
								scCache.unloadScoreConfigObject(adminCode);
								loadedTSS.removeESKMVersion(adminCode);
								loadedTSS.setESKMLoadedTimestamp(0L);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): score is removed. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
							// remove ACD
							AdminCacheManager mapper = AdminCacheManager
									.getInstance();
							mapper.unloadACD(testSetId, adminCode);
							loadedTSS.removeACDVersion(adminCode);
							loadedTSS.setACDLoadedTimestamp(0L);
							Log.info(
									"PACKAGE CACHE SYNCH (admin transition): ACD is removed. pkgId = {}, testSetId = {}, adminCode = {}",
									new Object[] { pkgId, testSetId, adminCode });
						}
					}
				}
			}
		}
	}

	/**
	 * Process the expired packages. If a package is expired or it is in
	 * "expired packages" flag file list, the package is unloaded.
	 * 
	 * @param syncDisabled
	 * @throws PackageFileException
	 */
	private void processExpiredPackages(String syncDisabled) throws PackageFileException {
		File location = new File(ServerProperties.getPackageFileLocation());
		Set<String> pkgexpSet = ServerUtility.getPackageFileAccess().getExpiredPackages(location);
		long currTime = System.currentTimeMillis();
		List<String> unloadPkgList = new ArrayList<String>();
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			String pkgId = padLoaded.getPkgId();
			// Packages whose ID equals or starts with syncDisabled are never expired here; a null
			// value disables this skip.
			if (syncDisabled != null
					&& (pkgId.equals(syncDisabled) || pkgId.startsWith(syncDisabled))) {
				continue;
			}
			// A package is unloaded once the current time passes its expiration date, or when its
			// admin file name is listed in the expired packages location.
			if (currTime > padLoaded.getExpirationDate()
					|| pkgexpSet.contains(padLoaded.getPackageAdminFileName())) {
				unloadPkgList.add(pkgId);
			}
		}
		// Unloading is done after the scan so the loaded package collection is not changed while
		// it is being iterated.
		for (String pkgId : unloadPkgList) {
			unloadPackage(pkgId);
			Log.info("PACKAGE CACHE SYNCH (expiring): package [{}] is unloaded", pkgId);
		}
		// Load On Demand check
		Log.info("PACKAGE CACHE SYNCH (expiring): check load-on-demand packages");
		// Runs over the packages still loaded after the unloads above.
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			checkLoadOnDemandPackage(padLoaded);
		}
	}

	/**
	 * Remove the inactive admin config objects.
	 * 
	 * @param localPkgData
	 *            : local package
	 * @param remotePkgData
	 *            : package from properties
	 */
	private void removeInactiveAdmin(PackageAdminData localPkgData, PackageAdminData remotePkgData) {
		List<AdminData> inactiveAdminList = remotePkgData.getInactiveAdmin();
		// With no inactive admins in the remote package, no test set is touched.
		if (inactiveAdminList.size() == 0) {
			return; // nothing to do
		}
		String pkgId = localPkgData.getPkgId();
		for (String tssId : localPkgData.getTestSetIdList(false)) {
			for (AdminData inactiveAdmin : inactiveAdminList) {
				TestSetAdminData tssAdmin = localPkgData.getTestSetAdminData(tssId);
				// Each kind of config is removed only when the local test set records it for this
				// admin: a nonzero update time, a non-empty ESKM list or a nonzero ACD version.
				if (tssAdmin.getTestConfigUpdateTime(inactiveAdmin.getAdminCode()) != 0) {
					TestConfigCache cache = getInstance().getTestConfigCache(
							pkgId, tssId);
					if (cache != null) {
						cache.removeTestConfigData(inactiveAdmin.getAdminCode());
					}
					if (tssAdmin.removeTestConfigUpdateTime(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive TestConfig is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
				if (tssAdmin.getESKMVersion(inactiveAdmin.getAdminCode()).size() != 0) {
					ESKMCache cache = getInstance().getESKMCache(pkgId, tssId);
					if (cache != null) {
						// An empty version list is passed for the versions to keep.
						cache.removeScoreConfig(inactiveAdmin.getAdminCode(),
								new ArrayList<String>());
					}
					if (tssAdmin.removeESKMVersion(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive ScoreConfig is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
				if (tssAdmin.getACDVersion(inactiveAdmin.getAdminCode()) != 0) {
					AdminCacheManager mapper = AdminCacheManager.getInstance();
					mapper.unloadACD(tssId, inactiveAdmin.getAdminCode());
					if (tssAdmin.removeACDVersion(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive ACD is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
			}
		}
	}

	/**
	 * Compare the two set of admin list to check whether they are newly added
	 * or updated. The two lists are from the different package sources.
	 * 
	 * @param remoteTestSet
	 *            : test set from properties
	 * @param remoteAdminList
	 *            : admin from properties
	 * @param localTestSet
	 *            : last saved test set
	 * @param localAdminList
	 *            : local admin
	 * @return a list contains the process updates
	 */
	private List<ProcessAdminData> findAdminToProcess(TestSetAdminData remoteTestSet,
			List<AdminData> remoteAdminList, TestSetAdminData localTestSet,
			List<AdminData> localAdminList) {
		List<ProcessAdminData> resultList = new ArrayList<ProcessAdminData>();
		Map<String, AdminData> remoteAdminMap = new HashMap<String, AdminData>();
		Map<String, AdminData> localAdminMap = new HashMap<String, AdminData>();
		// Admin codes are keys, so for a duplicate code the last entry in the list wins in the
		// map.
		for (AdminData adminData : remoteAdminList) {
			remoteAdminMap.put(adminData.getAdminCode(), adminData);
		}
		for (AdminData adminData : localAdminList) {
			localAdminMap.put(adminData.getAdminCode(), adminData);
		}
		String pkgId = remoteTestSet.getPkgId();
		String testSetId = remoteTestSet.getTestSetId();
		for (AdminData remoteAdminData : remoteAdminList) {
			String adminCode = remoteAdminData.getAdminCode();
			AdminData localAdminData = localAdminMap.get(adminCode);
			// An admin absent from the local list is new: it gets a "New Admin" entry plus one
			// entry for each kind of config the remote test set already has for it.
			if (localAdminData == null) { // new admin
				ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "New Admin");
				data.setAdminData(remoteAdminData);
				resultList.add(data);
				if (remoteTestSet.getTestConfigUpdateTime(adminCode) != 0) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
				}
				if (remoteTestSet.getACDVersion(adminCode) != 0) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
				}
				if (remoteTestSet.getESKMVersion(adminCode).size() != 0) {
					ProcessAdminData data1 = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
					data1.setESKMList(remoteTestSet.getESKMVersion(adminCode));
					resultList.add(data1);
				}
			} else { // existing admin
				if (localTestSet.getTestConfigUpdateTime(adminCode) != remoteTestSet
						.getTestConfigUpdateTime(adminCode)) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
				}
				// ACD is reprocessed when its version changes or when either adjusted admin date
				// differs, since the dates come with the ACD.
				if ((localTestSet.getACDVersion(adminCode) != remoteTestSet.getACDVersion(adminCode))
						|| (localAdminData.getAdjAdminStartDate() != remoteAdminData
								.getAdjAdminStartDate())
						|| (localAdminData.getAdjAdminEndDate() != remoteAdminData
								.getAdjAdminEndDate())) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
				}
				// Only the ESKM versions missing locally are queued, and only when the remote list
				// is non-empty and differs from the local one.
				if (remoteTestSet.getESKMVersion(adminCode).size() != 0
						&& !localTestSet.compareESKMVersion(adminCode,
								remoteTestSet.getESKMVersion(adminCode))) {
					List<String> newESKMList = remoteTestSet.getNewESKMVersion(
							adminCode, localTestSet.getESKMVersion(adminCode));
					ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
					data.setESKMList(newESKMList);
					resultList.add(data);
				}
			}
		}
		// check for deleted admin
		for (AdminData adminData : localAdminList) {
			if (!remoteAdminMap.containsKey(adminData.getAdminCode())) {
				resultList.add(new ProcessAdminData(pkgId, testSetId, adminData.getAdminCode(),
						"Delete Admin"));
			}
		}
		return resultList;
	}

	/**
	 * Get the synchronization status from the master server(s).
	 * <p>
	 * In the BACKUP-MASTER mode, the first remote cache URL is asked.
	 * <p>
	 * In the SLAVE mode, all remote cache URLs are asked. In any other mode an
	 * empty map is returned.
	 * 
	 * @return A Map where the key is the master URL and value is the status
	 */
	public Map<URLData, Boolean> getMasterStatus() {
		String serverURL = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
		Log.info("getMasterStatus(): server Id = {}, URL = {}",
				ServerProperties.getServerId(), serverURL);
		AllowSynchronize synchRequest = new AllowSynchronize(serverURL);
		// Only non-BACKUP-MASTER modes send the loaded package last-access times with the request.
		if (!ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
			// send the loaded package last access times for verification
			synchRequest.setLastAccessMap(getLoadedPackageLastAccess());
		}
		if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
			List<String> remoteURLs = ServerProperties.getRemoteCacheURL();
			synchRequest.setURLList(remoteURLs);
			// In BACKUP-MASTER mode the full URL list is sent but only the first remote URL is
			// asked; an empty list makes get(0) throw.
			URLData url = new URLData(remoteURLs.get(0));
			synchRequest.setRemoteURL(url);
			Boolean isAllow = (Boolean) ServerUtility.sendRequestCFSession(synchRequest);
			Map<URLData, Boolean> statusMap = new HashMap<URLData, Boolean>();
			statusMap.put(new URLData(remoteURLs.get(0)), isAllow);
			return statusMap;
		} else if (ServerProperties.getCacheOption().equals("SLAVE")) {
			List<String> urlList = ServerProperties.getRemoteCacheURL();
			Log.info("getMasterStatus(): remote URLs = {}", urlList);
			synchRequest.setURLList(urlList);
			// In SLAVE mode the result map is built by the remote request, one entry per master
			// URL.
			return (Map<URLData, Boolean>) ServerUtility.sendRequestCFSession(synchRequest);
		} else {
			Map<URLData, Boolean> remoteList = new HashMap<URLData, Boolean>();
			return remoteList;
		}
	}
	
	/**
	 * Get admin code from exception message
	 * @param errorMessage
	 * @return the admin code, or null if none is found
	 */
	private String getAdminCode(String errorMessage) {
		String adminCode = null;
		// Takes the first non-whitespace token after "adminCode = "; for "x adminCode = A12 y" the
		// result is "A12".
		Matcher mtch = ptn.matcher(errorMessage);
		if(mtch.find()) {
			adminCode = mtch.group(1);
		}
		return adminCode;
	}
	
	/**
	 * This method will send package data quality error alert to IBIS for each
	 * package which the DQ error occurred.
	 * 
	 * @param pkgList
	 * @param loadableList
	 */
	public void sendDQErrorsToIBIS(List<PackageAdminData> pkgList, boolean loadableList) {
		String ibisMsg = "";
		List<String> adminList = new ArrayList<String>();
		boolean errorCheck = false;

		for (PackageAdminData data : pkgList) {
			errorCheck = data.isError();
			
			if(loadableList) {
				// For the loadable list the flag is inverted, so packages without the error flag
				// are the ones reported.
				errorCheck = !errorCheck;
			}
			
			if (errorCheck) {
				String msg = "";
				String adminCode = null;

				for (String s : data.getMessageList()) {
					msg += "[" + s + "]";

					// Fetching admin code in alert message
					if (s.contains("adminCode =")) {
						adminCode = getAdminCode(s);
						if (adminCode != null) {
							if (!adminList.contains(adminCode)) {
								adminList.add(adminCode);
							}
						}
					}
				}
				
				// On the loadable list, a package with no admin code in its messages stops the
				// whole loop, so later packages in the list are not alerted.
				if(loadableList && adminList.size() == 0) {
					break;
				}

				ibisMsg += "  " + data.getPkgId() + ","
						+ data.getPkgStructure() + "," + data.getDeliveryMethod()
						+ "," + data.getScoreModule() + ","
						+ data.getTargetSystem();

				if (msg.length() > 0) {
					ibisMsg += " - " + msg;
				}

				Log.error("Continuous Package - DataQuality Error - {}",
						ibisMsg);

				sendIBISAlertForContinuousPkg(data, "Error Package", null, adminList);
				
				// adminList and ibisMsg are shared across packages and must be cleared after each
				// alert so codes and text do not carry into the next package's message.
				adminList.clear();
				ibisMsg = "";
			}
		}
	}

	/**
	 * Synchronize the cache manager with the database
	 */
	public void doPackagePolling() {
		Boolean isAllowed = null;
		try {
			isAllowed = cacheInfo.isAllowSynchronize();
			// Synchronization stays off for the whole poll; the prior value saved above is put
			// back at the end or in the finally block.
			setAllowSynchronize(false, "Package polling");
			Log.info("PACKAGE CACHE: Getting package list from database/properties");
			List<PackageAdminData> errorPkgList = new ArrayList<PackageAdminData>();
			List<PackageAdminData> pkgList = ServerProperties.getPreloadPackage(
					ServerProperties.getInstanceId(), 
					1, 
					true, false, errorPkgList);
			Log.info("PACKAGE CACHE: Updating admin ......");
			// send error package to IBIS SQS
			sendDQErrorsToIBIS(errorPkgList, false);
			// send loadable package to IBIS SQS
			sendDQErrorsToIBIS(pkgList, true);
			for (PackageAdminData padDB : pkgList) {
				PackageAdminData padLoaded = getLoadedPackage(padDB.getPkgId());
				if (padLoaded != null) {
					// update loaded package with the changes in the admin data
					boolean isPkgAdminNeedToUpdate;
					try {
						// The loaded package is only rewritten to a new admin file when
						// updateAdmin reports a change; the alert below is sent either way.
						isPkgAdminNeedToUpdate = CacheLoader.getInstance().updateAdmin(padDB, padLoaded, this);
					} catch(RuntimeException re) {
						Log.info("PACKAGE CACHE: Updating admin ERROR ......", re);
						sendIBISAlertForContinuousPkg(padLoaded, "Error Admin");
						// The error is rethrown after alerting, which aborts the rest of the poll;
						// the outer catch logs it and the finally block restores the synchronize
						// flag.
						throw re;
					}
					if (isPkgAdminNeedToUpdate) {
						// admin list changed
						// package data are modified
						// serialize the changes
						File newFile = CacheLoader.getInstance().buildPackageAdminFile(padLoaded);
						padLoaded.setPackageAdminFileName(newFile.getName());
					}
					
					// send alert regardless of admin changes
					sendIBISAlertForContinuousPkg(padLoaded, "Loaded Admin");
				}
			}
            // load the new packages
			List<PackageAdminData> pkgToLoad = getPackageListToLoad(pkgList);
			for (PackageAdminData pkgData : pkgToLoad) {
				try {
					CacheLoader.getInstance().loadPackage(pkgData, false);
					Log.info("PACKAGE CACHE: Package {} is loaded",
							pkgData.getPkgId());
					
					sendIBISAlertForContinuousPkg(pkgData, "Loaded Package");
				} catch (Throwable e) {
					Log.error("PACKAGE CACHE: Error to load the package {}",
							pkgData.getPkgId(), e);
					sendIBISAlertForContinuousPkg(pkgData, "Error Package", e);
				}
			}
			Log.info("PACKAGE CACHE: unloading packages ......");
			// get expired packages
			List<String> pkgToUnload = getPackageListExpired(pkgList);
			for (String pkgId : pkgToUnload) {
				// Fetched before unloadPackage, since its file location and file name are still
				// needed to write the expiry flag file afterwards.
				PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
				unloadPackage(pkgId);
				Log.info("PACKAGE CACHE: Package {} is unloaded", pkgId);
				// write an expired message to the package directory
				File parent = pkgAdminData.getFileLocation().getParentFile();
				// The flag file goes into a "pkgexp" folder beside the package directory, named
				// after the package admin file.
				File location = new File(parent, "pkgexp");
				File padFile = new File(location, pkgAdminData.getPackageAdminFileName());
				String text = "Package is expired on " + pkgAdminData.getExpirationDateString();
				ServerUtility.getPackageFileAccess().writeStringToFile(padFile, text);
				Log.info("PACKAGE CACHE: Package expired flag file is write to [{}]", padFile.getPath());
				elastiCacheCFileManager.purgePackage(pkgId);
				Log.info("PACKAGE CACHE: Package {} is purged from Elastic Cache", pkgId);
			}
			Log.info("PACKAGE CACHE: doPackagePolling() completed");
			Log.info("PACKAGE polling: total loaded packages = {}",
					getPackageCache().size());
			setAllowSynchronize(isAllowed, "Package polling");
			// Cleared after the normal restore so the finally block does not restore the flag a
			// second time.
			isAllowed = null;
			cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
		} catch (Exception e) {
			Log.error("PACKAGE CACHE: doPackagePolling()", e);
		} finally {
			// isAllowed stays non-null only if the body failed before the normal restore, so the
			// previous synchronize flag is put back exactly once, on either path.
			if (isAllowed != null) { // reset the loading indicator in case of exception
				setAllowSynchronize(isAllowed, "Reset \"Allow Synchronize\" due to exceptions");
			}
		}
	}

	/**
	 * Return a list of packages from database which are not in the cache, and
	 * are applicable to the current server's instance ID.
	 * 
	 * @return the packages to load, sorted by package ID
	 */
	public List<PackageAdminData> getPackageListToLoad() {
		List<PackageAdminData> pkgList = ServerProperties
				.getPreloadPackage(ServerProperties.getInstanceId(), 1, true, true);
		return getPackageListToLoad(pkgList);
	}
	
	/**
	 * Return the packages of the given list which are not in the cache, and
	 * are applicable to the current server's instance ID.
	 * 
	 * @param pkgList
	 * @return the packages to load, sorted by package ID
	 */
	public List<PackageAdminData> getPackageListToLoad(List<PackageAdminData> pkgList) {
		Set<String> set = new HashSet<String>();
		// Builds the set of package IDs already cached, read from each entry's "PACKAGE_INFO"
		// object.
		for (HashMap<String, Object> data : getPackageCache().values()) {
			PackageAdminData adminData = (PackageAdminData) data.get("PACKAGE_INFO");
			set.add(adminData.getPkgId());
		}
		ArrayList<PackageAdminData> loadList = new ArrayList<PackageAdminData>();
		String instanceId = ServerProperties.getInstanceId();
		for (PackageAdminData adminData : pkgList) {
			if (!set.contains(adminData.getPkgId())) {
				// Instance "ALL" loads every uncached package; otherwise a package loads when its
				// instance ID is null, "ALL" or matches this server, ignoring case.
				if (instanceId.equals("ALL")) {
					loadList.add(adminData);
				} else {
					if(adminData.getInstanceId() == null
						|| adminData.getInstanceId().equalsIgnoreCase("ALL")
						|| adminData.getInstanceId().equalsIgnoreCase(instanceId)) {
						loadList.add(adminData);
					}
				}
			}
		}
		// sort the list based on package ID
		if (loadList.size() > 0) {
			// Sorted by package ID so packages load in a repeatable order.
			Collections.sort(loadList, new Comparator<PackageAdminData>() {
				@Override
				public int compare(PackageAdminData o1, PackageAdminData o2) {
					return o1.getPkgId().compareTo(o2.getPkgId());
				}
			});
		}
		return loadList;
	}

}
