package org.synorel.ibt.delivery.server.model.cache;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageSummaryData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetAIDIParam;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.ibt.utilities.common.request.GetTestCodeMap;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches package, test-code-map, ACD and AIDI data from master cache servers. In LOCAL mode it
 * answers from this server's own caches instead. MASTER and BACKUP-MASTER servers are refused the
 * package admin list.
 */
public class CacheManager extends PackageCacheBaseImpl {
	private static final Logger Log = LoggerFactory
			.getLogger(CacheManager.class);

	private void removeDeletedCloudPackgesFromCache(
			List<PackageAdminData> cloudPackageAdminList) {
		Log.debug(
				"In removeDeletedCloudPackgesFromCache, removing if any package is removed from cloud cache");

		// An empty or null cloud list means nothing should remain cached, so every loaded package
		// is removed.
		if (cloudPackageAdminList == null || cloudPackageAdminList.size() == 0) {
			Log.debug(
					"Remove all the packages from the server, since there is no package in cloud database.");
			cleanUpLoadedPackages();

			return;
		}

		List<PackageAdminData> cachedPkgsDataList = getLoadedPackages();

		if (cachedPkgsDataList == null || cachedPkgsDataList.size() == 0) {
			Log.debug("Cached Package list is null");

			return;
		}

		for (PackageAdminData cachedPkgData : cachedPkgsDataList) {
			boolean pkgExists = false;

			for (PackageAdminData cloudPackageAdmin : cloudPackageAdminList) {
				// Package ids are compared ignoring case. Each cached package is checked against
				// the whole cloud list, so the cost is cached count times cloud count.
				if (cachedPkgData.getPkgId()
						.equalsIgnoreCase(cloudPackageAdmin.getPkgId())) {
					pkgExists = true;

					break;
				}
			}

			Log.debug("pkgExists = {} and pkgid = {}", pkgExists,
					cachedPkgData.getPkgId());

			if (!pkgExists) {
				Log.debug("cleanUpPackageCache pkgid = {}",
						cachedPkgData.getPkgId());
				cleanUpPackageCache(cachedPkgData.getPkgId(), cachedPkgData);
			}
		}
	}

	private void loadACDCloud(PackageAdminData pkgAdminData) {
		Log.info("loadACD(): pkgAdminData = {}", pkgAdminData);

		// ACDs are pulled from the cloud only for MST packages marked load-on-demand. Other
		// packages leave the admin cache untouched.
		if (pkgAdminData.getPkgStructure().equals("MST")
				&& pkgAdminData.isLoadOnDemand()) {
			List<AdminControlDef> acdList = getACDFromCloud(
					pkgAdminData.getPkgId());
			AdminCacheManager.getInstance().loadACD(acdList);
		}
	}

	@SuppressWarnings("unused")
	public List<PackageSummaryData> getPackageAdminDataListFromMaster2() {
		List<PackageSummaryData> psdListToSend = new ArrayList<PackageSummaryData>();
		HashMap<String, PackageSummaryData> remoteAdminDataMap = new HashMap<String, PackageSummaryData>();
		List<PackageSummaryData> psdList = null;
		Log.debug("package-admin-data-list request received");

		Map<URLData, Boolean> statusMap = getMasterStatus();
		Log.info(
				"getPackageAdminDataListFromMaster2: Master synchable status map = {}",
				statusMap);

		try {
			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				List<PackageAdminData> padList = getLoadedPackages();
				psdList = new ArrayList<PackageSummaryData>();

				// This condition is always true once the list is non-null, so an empty loaded list
				// still yields one summary for this server.
				if (padList != null && padList.size() >= 0) {
					psdList.add(new PackageSummaryData(
							ServerUtility.convertLocalhostURL(
									ServerProperties.getServerId()),
							padList, true));
				}

				return psdList;
			}

			if (ServerProperties.getCacheOption().equals("MASTER")
					|| ServerProperties.getCacheOption()
							.equals("BACKUP-MASTER")) {
				throw new RuntimeException(
						"Package admin data list not available for Master/Backup Master");
			}

			boolean isMasterSynchable = false;

			if (statusMap == null || statusMap.size() == 0) {
				Log.debug(
						"statusMap is null or empty, making isMasterSynchable to false");
				isMasterSynchable = false;
				Log.info("Master is not syncable");

				throw new RuntimeException(
						"No master is available to fetch data");
			}

			// Every master gets an entry keyed by its URL. Unreachable ones get a null list and a
			// false flag, so the caller can see which masters failed.
			for (URLData urlData : statusMap.keySet()) {
				Log.debug("urlData = {}", urlData);

				if ((statusMap.get(urlData) != null)
						&& statusMap.get(urlData)) {
					isMasterSynchable = true;
					remoteAdminDataMap.put(urlData.getURL(),
							new PackageSummaryData(urlData.getURL(), null,
									true));
				} else {
					Log.info(
							"Master is not syncable/reachable urlData = {} , status {} ",
							urlData, statusMap.get(urlData));
					remoteAdminDataMap.put(urlData.getURL(),
							new PackageSummaryData(urlData.getURL(), null,
									false));
				}
			}

			Log.debug("isMasterSynchable = {}", isMasterSynchable);

			if (!isMasterSynchable) {
				Log.info("Master is not syncable");
				throw new RuntimeException(
						"No master is available to fetch data");
			}

			Log.info("Atlest one of the Masters is syncable");

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());
			PackageSummaryData psd = null;

			// This loop walks every key of the status map and fills in the summary created above
			// for that URL. A request exception aborts the whole call.
			for (URLData urlData : statusMap.keySet()) {
				Log.debug("Master is syncable/reachable for urlData = {}",
						urlData);
				psd = remoteAdminDataMap.get(urlData.getURL());

				GetLoadedPackages reqGetPackages = new GetLoadedPackages(
						instance);
				reqGetPackages.setRemoteURL(urlData);

				@SuppressWarnings("unchecked")
				List<PackageAdminData> adminList = (List<PackageAdminData>) ServerUtility
						.sendRequestCFSession(reqGetPackages);

				if (adminList != null && adminList.size() != 0) {
					Log.info("Receieved '[{}]' pkg admin data from url '[{}]'",
							adminList.size(), urlData.getURL());
					psd.setMasterPackageList(adminList);
					psd.setProcessFlag(true);

					Log.info("PSD[{}] : [{}]", urlData.getURL(), psd);
				} else {
					Log.info("Receieved empty PAD list from {}",
							urlData.getURL());
					// An empty answer is stored as an empty list with the flag set false, rather
					// than failing the call.
					psd.setMasterPackageList(new ArrayList<PackageAdminData>());
					psd.setProcessFlag(false);
				}
			}

			if ((remoteAdminDataMap != null)
					&& (remoteAdminDataMap.keySet().size() > 0)) {
				Log.info(
						"package-admin-data-list received from Master.  Size = '[{}]'",
						remoteAdminDataMap.size());
				psdList = new ArrayList<PackageSummaryData>(
						remoteAdminDataMap.values());
			}

			if (psdList == null) {
				Log.info(
						"package-admin-data-list NOT found from master, throwing Exception");
				throw new Exception(
						"package-admin-data-list NOT found from master ...");
			}

			Log.debug("package-admin-data-list request successfully served");

			return psdList;
		} catch (Throwable t) {
			Log.error(
					"Error while getting package admin data list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting package admin data list from master.  Error = "
							+ t.getMessage());
		}

	}

	public List<PackageAdminData> getPackageAdminDataListFromMaster() {
		List<PackageAdminData> padList = null;
		Log.debug("package-admin-data-list request received");

		boolean isLocalMode = ServerProperties.getCacheOption()
				.equals("LOCAL");

		if (isLocalMode) {
			Log.warn(
					"Master API can be called only in Slave mode.  Otherwise, just return local version");
			// LOCAL mode returns the server's own loaded packages without consulting the master
			// status.
			return getLoadedPackages();
		}

		Map<URLData, Boolean> statusMap = getMasterStatus();

		try {
			if (ServerProperties.getCacheOption().equals("MASTER")
					|| ServerProperties.getCacheOption()
							.equals("BACKUP-MASTER")) {
				throw new RuntimeException(
						"Package admin data list not available for Master/Backup Master");
			}

			// This starts true and turns false as soon as any master's status is false or null. A
			// partial union is never built.
			boolean isMasterSynchable = true;

			if (statusMap == null || statusMap.size() == 0) {
				Log.debug(
						"statusMap is null or empty, making isMasterSynchable to false");
				isMasterSynchable = false;
			} else {
				for (URLData urlData : statusMap.keySet()) {
					Log.debug("urlData = {}", urlData);

					if ((statusMap.get(urlData) != null)
							&& statusMap.get(urlData)) {
						continue;
					} else {
						Log.info(
								"Master is not syncable/reachable urlData = {} , status {} ",
								urlData, statusMap.get(urlData));
						isMasterSynchable = false;

						break;
					}
				}
			}

			Log.debug("isMasterSynchable = {}", isMasterSynchable);

			if (!isMasterSynchable) {
				Log.info("Master is not syncable");
				throw new RuntimeException(
						"No master is available to fetch data");
			}

			Log.info("Masters are syncable");

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			// If there are multiple masters, then we will get multiple package-admin-
			// data-lists. So, we'll
			// make a union of them, and select the packages with the more recent
			// timestamp.
			HashMap<String, PackageAdminData> remoteAdminDataMap = new HashMap<String, PackageAdminData>();

			for (URLData urlData : statusMap.keySet()) {
				Log.debug("Master is syncable/reachable for urlData = {}",
						urlData);

				GetLoadedPackages reqGetPackages = new GetLoadedPackages(
						instance);
				reqGetPackages.setRemoteURL(urlData);

				@SuppressWarnings("unchecked")
				List<PackageAdminData> adminList = (List<PackageAdminData>) ServerUtility
						.sendRequestCFSession(reqGetPackages);

				if (adminList != null && adminList.size() != 0) {
					Log.info("Receieved '[{}]' pkg admin data from url '[{}]'",
							adminList.size(), urlData.getURL());

					for (PackageAdminData adminData : adminList) {
						PackageAdminData data = remoteAdminDataMap
								.get(adminData.getPkgId());

						// Keep the entry with the newer loaded timestamp, so each package id
						// appears once across masters. Example: master A reports a package at 100
						// and master B at 120, so B's entry is kept. On equal timestamps the entry
						// seen first stays, because the test is a strict less-than.
						if ((data == null) || (data
								.getLoadedTimestamp() < adminData
										.getLoadedTimestamp())) {
							// Masters out of sync.  Return the latest one.
							remoteAdminDataMap.put(adminData.getPkgId(),
									adminData);
							Log.debug("PKD ID = " + adminData.getPkgId());
						}
					}
				} else {
					Log.info("Receieved empty PAD list from {}",
							urlData.getURL());

					// Any master returning an empty or null list aborts the whole call. Every
					// master was already required to be reachable, so one empty answer means the
					// union would be incomplete.
					throw new Exception(
							"PAD list is empty or null from Master ..." + urlData);
				}
			}

			if ((remoteAdminDataMap != null)
					&& (remoteAdminDataMap.keySet().size() > 0)) {
				Log.debug(
						"package-admin-data-list received from Master.  Size = '[{}]'",
						remoteAdminDataMap.size());
				padList = new ArrayList<PackageAdminData>(
						remoteAdminDataMap.values());
			}

			if (padList == null) {
				Log.info(
						"package-admin-data-list NOT found from master, throwing Exception");

				throw new Exception(
						"package-admin-data-list NOT found from master ...");
			}

			Log.debug("package-admin-data-list request successfully served");

			return padList;
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable t) {
			Log.error(
					"Error while getting package admin data list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting package admin data list from master.  Error = "
							+ t.getMessage());
		}
	}

	public TestCodeMap getTestCodeMapFromMaster(long checksum) {
		TestCodeMap testCodeMap = null;

		try {
			Log.debug("test-code-map request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				long cs = TestCodeMapCache.getInstance().getChecksum();

				// A matching checksum means the caller already holds the current map. The
				// exception signals "nothing new" rather than returning the same data.
				if (checksum == cs) {
					throw new Exception(
							"test-code-map NOT found in SLAVE ...");
				}

				List<PackageMapping> list = TestCodeMapCache.getInstance()
						.getTestCodeMap();

				if (list == null || list.isEmpty()) {
					throw new Exception("test-code-map NOT found in SLAVE ...");
				}

				return new TestCodeMap(list, cs);
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();
			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());
			GetTestCodeMap request = new GetTestCodeMap(instance, checksum);

			// Only the first master whose status is true is asked. HashMap iteration order decides
			// which one that is when several are reachable.
			for (URLData url : statusMap.keySet()) {
				if ((statusMap.get(url) != null) && statusMap.get(url)) {
					request.setRemoteURL(url);
					testCodeMap = (TestCodeMap) ServerUtility
							.sendRequestCFSession(request);

					break;
				}
			}

			// This is reached with a null map when no master is reachable.
			if (testCodeMap == null) {
				throw new Exception("test-code-map NOT found in MASTER ...");
			}

			if (testCodeMap.getTestCodeMapping() == null
					|| testCodeMap.getTestCodeMapping().isEmpty()) {
				throw new Exception("test-code-map NOT found in SLAVE ...");
			}

			Log.debug("test-code-map request successfully served");

			return testCodeMap;
		} catch (Throwable t) {
			Log.error(
					"Error while getting test-code-map from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting test-code-map from master.  Error = "
							+ t.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getPackageFromMaster(PackageAdminData pad) {
		Map<String, Object> packageCache = null;

		try {
			Log.debug("get-package request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				return getPackage(pad.getPkgId());
			}

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			GetPackage reqGetPackage = new GetPackage(instance, "MASTER",
					pad.getPkgId());

			// put the remote URL from master info.
			reqGetPackage.setRemoteURL(pad.getURL());

			Log.info("getPackageFromMaster(): getting package {} from {}",
					pad.getPkgId(), pad.getURL());

			packageCache = (HashMap<String, Object>) ServerUtility
					.sendRequestCFSession(reqGetPackage);

			if (packageCache == null) {
				throw new Exception("Package is NULL from the master");
			}

			return packageCache;

		} catch (Throwable t) {
			Log.error(
					"Error while getting package from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting package from master.  Error = "
							+ t.getMessage());
		}
	}

	public Map<String, List<AdminControlDef>> getACDListFromLocal(
			PackageAdminData pad) {
		Map<String, List<AdminControlDef>> acdMap = new HashMap<String, List<AdminControlDef>>();
		List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();
		// Callers read the list under the key "ACD". The list is filled after it is put into the
		// map, so the map sees every addition.
		acdMap.put("ACD", acdList);
		AdminControlDef acd;

		// This takes the cross product of test sets and active admin codes. Combinations with no
		// cached ACD are skipped. Example: 2 test sets and 3 admin codes give up to 6 entries.
		for (String testSetId : pad.getTestSetIdList(false)) {
			Log.info("testSetId = {}", testSetId);

			for (String adminCode : pad.getActiveAdminCodeList()) {
				acd = AdminCacheManager.getInstance().getACD(testSetId,
						adminCode);

				if (acd != null) {
					acdList.add(acd);
				}
			}
		}

		return acdMap;
	}

	public Map<String, List<AdminControlDef>> getACDListFromMaster(
			PackageAdminData pad) {
		Map<String, List<AdminControlDef>> adminControlDefMap = new HashMap<String, List<AdminControlDef>>();
		List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();

		try {
			Log.debug("get acd-list request received");

			// Non-MST packages are rejected before the mode check, so LOCAL mode also throws for
			// them.
			if (!pad.getPkgStructure().equals("MST")) {
				throw new Exception("Package structure is non-MST");
			}

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				adminControlDefMap = getACDListFromLocal(pad);

				return adminControlDefMap;
			}

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			GetAdminData reqGetAdminData = new GetAdminData(instance,
					pad.getPkgId(), pad.getTestSetIdList(false),
					pad.getActiveAdminCodeList());

			@SuppressWarnings("unchecked")
			List<AdminControlDef> returnedAcdList = (List<AdminControlDef>) ServerUtility
					.sendRequestCFSession(reqGetAdminData);
			acdList = returnedAcdList;

			// Same "ACD" key as the local variant, so callers handle both results alike.
			adminControlDefMap.put("ACD", acdList);

			return adminControlDefMap;
		} catch (Throwable t) {
			Log.error(
					"Error while getting acd-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting acd-list from master.  Error = "
							+ t.getMessage());
		}
	}

	public List<AIDIData> getAIDIDataListFromLocal() {
		List<AIDIData> listAiDiData = new ArrayList<AIDIData>();
		AIDIData aidi = null;

		for (String programCode : AIDICache.getInstance()
				.getAllAIDIProgramCode()) {
			aidi = AIDICache.getInstance().getAIDIData(programCode);

			if (aidi != null) {
				listAiDiData.add(aidi);
			}
		}

		return listAiDiData;
	}

	public List<AIDIData> getAIDIDataListFromMaster() {
		List<AIDIData> listAiDiData = new ArrayList<AIDIData>();

		try {
			Log.debug("get aidi-data-list request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				return getAIDIDataListFromLocal();
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();

			// Only programs whose master is reachable are queried
			for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
				if ((statusMap.get(adminData.getURL()) != null)
						&& statusMap.get(adminData.getURL())) {
					try {
						GetAIDIParam request = new GetAIDIParam(
								adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());

						AIDIParam param = (AIDIParam) ServerUtility
								.sendRequestCFSession(request);

						// A load time of -1 means the program is not loaded on that master, so its
						// data is not fetched. A null param fails here and is handled by the catch
						// below like any other per-program failure.
						if (param.getLoadTime() != -1) {
							// Try to load the remote aidi if loaded.
							GetAIDIData req = new GetAIDIData(
									adminData.getProgramSystemCode());
							req.setRemoteURL(adminData.getURL());

							AIDIData data = (AIDIData) ServerUtility
									.sendRequestCFSession(req);
							listAiDiData.add(data);

							Log.debug(
									"PACKAGE CACHE: AIDI [{}] is received with {}",
									adminData.getProgramSystemCode(),
									adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error(
									"PACKAGE CACHE: Unable to receive the AIDI from remote "
											+ "cache server {}",
									adminData.getURL());
						} else {
							Log.debug(
									"PACKAGE CACHE: Unable to receive the AIDI from remote "
											+ "cache server {}",
									adminData.getURL(), e);
						}
					}
				}
			}

			return listAiDiData;
		} catch (Throwable t) {
			Log.error(
					"Error while getting aidi-data-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting aidi-data-list from master.  Error = "
							+ t.getMessage());
		}
	}

	public List<AIDIParam> getAIDIProgramParamListFromLocal() {
		List<AIDIParam> listAiDiParam = new ArrayList<AIDIParam>();
		AIDIParam param = null;

		for (String programCode : AIDICache.getInstance()
				.getAllAIDIProgramCode()) {
			param = AIDICache.getInstance().getAIDIParam(programCode);

			if (param != null) {
				listAiDiParam.add(param);
			}
		}

		return listAiDiParam;
	}

	public List<AIDIParam> getAIDIProgramParamListFromMaster() {
		List<AIDIParam> listAiDiParam = new ArrayList<AIDIParam>();

		try {
			Log.debug("get aidi-param-list request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				return getAIDIProgramParamListFromLocal();
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();

			// Only programs whose master is reachable are queried
			for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
				if ((statusMap.get(adminData.getURL()) != null)
						&& statusMap.get(adminData.getURL())) {
					try {
						GetAIDIParam request = new GetAIDIParam(
								adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());

						AIDIParam param = (AIDIParam) ServerUtility
								.sendRequestCFSession(request);

						// Params that are null or not loaded (-1) are left out of the result.
						if ((param != null) && (param.getLoadTime() != -1)) {
							listAiDiParam.add(param);
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error(
									"PACKAGE CACHE: Unable to receive the AIDI param from remote "
											+ "cache server {}",
									adminData.getURL());
						} else {
							Log.debug(
									"PACKAGE CACHE: Unable to receive the AIDI param from remote "
											+ "cache server {}",
									adminData.getURL(), e);
						}
					}
				}
			}

			return listAiDiParam;
		} catch (Throwable t) {
			Log.error(
					"Error while getting aidi-param-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting aidi-param-list from master.  Error = "
							+ t.getMessage());
		}
	}
}
