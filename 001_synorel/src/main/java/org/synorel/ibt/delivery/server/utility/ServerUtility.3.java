package org.synorel.ibt.delivery.server.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.ClientExternalCache;
import org.synorel.ibt.delivery.server.model.cache.ProgramSpecificScreenCache;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable {
	
	private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

	/**
	 * Gets the package cache data that will be synched with the client machine.
	 * This method compares the given package object with the loaded package
	 * and decides what data to sync with the client machine.
	 *
	 * @param pkgId   package id
	 * @param reqPkgAdminData the package admin data on the client machine
	 * @return PackageCacheData package cache data to be synched with the client machine
	 */
	public static PackageCacheData getPackageCacheData(String pkgId, PackageAdminData reqPkgAdminData) {

		try {
			PackageAdminData pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
			if (pkgAdminData == null) {
				// No loaded package on the server means there is nothing newer to send, so the
				// client's own data is echoed back.
				return new PackageCacheData(reqPkgAdminData);
			}

			boolean isPackageUpdate = false;
			Map<String, List<ProcessAdminData>> adminToProcessMap = new HashMap<>();

			if (reqPkgAdminData == null) {
				Log.info("CP Request PackageAdminData = null");
				isPackageUpdate = true;
			} else {
				Log.info("CP Request - {}", reqPkgAdminData);
				Log.info("Server - {}", pkgAdminData);

				// Only when every structural field matches can the sync be limited to per-admin
				// pieces; any single difference forces a full package download.
				if (pkgAdminData.getSystemVersion().equals(reqPkgAdminData.getSystemVersion())
						&& pkgAdminData.getCreateTimestamp() == reqPkgAdminData.getCreateTimestamp()
						&& pkgAdminData.getCompBlockTimestamp() == reqPkgAdminData.getCompBlockTimestamp()
						&& pkgAdminData.getRuleTimestamp() == reqPkgAdminData.getRuleTimestamp()
						&& pkgAdminData.getFormRelationTimestamp() == reqPkgAdminData.getFormRelationTimestamp()
						&& pkgAdminData.getCombAssignChecksum() == reqPkgAdminData.getCombAssignChecksum()) {

					for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
						findAdminToProcess(adminToProcessMap, testSetId, reqPkgAdminData, pkgAdminData);
					}
				} else {
					isPackageUpdate = true;
				}
			}

			// A full update or at least one admin needing a piece both require the package to be
			// loaded before cache data is built.
			if (isPackageUpdate || adminToProcessMap.size() > 0) {
				// The third argument is false in cloud mode and true otherwise; both paths load
				// the package before any cache data is built.
				if (ServerProperties.isServerCloudMode()) {
					getCacheAccess().ensurePackageLoaded(pkgId, null, false);
				} else {
					getCacheAccess().ensurePackageLoaded(pkgId, null, true);
				}

				// A load-on-demand package may have been only a stub before ensurePackageLoaded,
				// so the reference is fetched again to pick up the fully loaded object.
				if (pkgAdminData.isLoadOnDemand() && !pkgAdminData.isPackageLoaded()) {
					pkgAdminData = getCacheAccess().getLoadedPackage(pkgId);
				}

				PackageAdminData tmpPkgAdminData = pkgAdminData;
				// Keys are removed only when the key download time is 0; cloning first keeps the
				// cached package's key password intact when it is cleared below.
				if (pkgAdminData.getKeyDownloadTime() == 0) {
					tmpPkgAdminData = (PackageAdminData) ReflectionUtil.clone(pkgAdminData);
				}

				PackageCacheData pkgCacheData = new PackageCacheData(tmpPkgAdminData);
				if (isPackageUpdate) {
					if (tmpPkgAdminData != null) {
						buildPackageCacheData(pkgCacheData, tmpPkgAdminData.getACDDownloadTime() > 0);
						Log.info("The package [{}] is requested to be downloaded - {}", pkgId,
								tmpPkgAdminData.getPackageInfo());
					} else {
						Log.info("The package [{}] does not need to be downloaded", pkgId);
					}
				} else {
					// Each key is one of the four type names used by findAdminToProcess; any other
					// key is ignored.
					for (String type : adminToProcessMap.keySet()) {
						if (type.equals("Test Config")) {
							Log.info("The configuration data [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildTestConfigCache(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("Form Blocking")) {
							Log.info("The form blocking [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildFormBlockCache(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("ACD")) {
							Log.info("The ACD [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildACD(pkgCacheData, adminToProcessMap.get(type));
						}

						if (type.equals("ScoreConfig Object")) {
							Log.info("The score config [{}] is requested to be downloaded - {}", pkgId,
									tmpPkgAdminData.getPackageInfo());
							buildScoreConfig(pkgCacheData, adminToProcessMap.get(type));
						}

					}
				}

				// key password null if key download time = 0
				if (pkgAdminData.getKeyDownloadTime() == 0) {
					PackageAdminData tmpData = pkgCacheData.getPackageAdminData();
					tmpData.setKeyPassword(null);
					Log.info("Package string is removed, {}", tmpData.getPkgId());
				}

				return pkgCacheData;

			} else {
				// Nothing structural changed, so only the admin-level fields are checked; a change
				// here returns the package admin data without rebuilding cache contents.
				boolean isPkgAdminUpdated = !reqPkgAdminData.getContentId().equals(pkgAdminData.getContentId())
						|| !reqPkgAdminData.getContentFile().equals(pkgAdminData.getContentFile())
						|| reqPkgAdminData.getExpirationDate() != pkgAdminData.getExpirationDate()
						|| reqPkgAdminData.getKeyDownloadTime() != pkgAdminData.getKeyDownloadTime();

				// if any admin has different adjusted start or end date
				if (!isPkgAdminUpdated) {
					List<AdminData> reqAdminList = reqPkgAdminData.getAdminList();
					for (AdminData reqAdminData : reqAdminList) {
						String adminCode = reqAdminData.getAdminCode();
						// An admin code sent by the client must exist on the server, otherwise
						// getAdminData may return null and the comparison throws, which ends in
						// the catch below.
						AdminData adminData = pkgAdminData.getAdminData(adminCode);
						if (reqAdminData.getAdjAdminStartDate() != adminData.getAdjAdminStartDate()
								|| reqAdminData.getAdjAdminEndDate() != adminData.getAdjAdminEndDate()) {
							isPkgAdminUpdated = true;
							break;
						}
					}
				}

				// if any test set has a different ACD version for an admin
				if (!isPkgAdminUpdated && pkgAdminData.getPkgStructure().equals("MST")) {
					for (String adminCode : reqPkgAdminData.getAdminCodeList()) {
						List<String> cpTestSetIdList = reqPkgAdminData.getTestSetIdList(false);
						boolean isFound = false;
						for (String testSetId : cpTestSetIdList) {
							TestSetAdminData cpTestSetData = reqPkgAdminData.getTestSetAdminData(testSetId);
							TestSetAdminData serverTestSetData = pkgAdminData.getTestSetAdminData(testSetId);

							// The first mismatch sets the flag; isFound then breaks the outer loop
							// as well, so later admins are not scanned.
							if (cpTestSetData.getACDVersion(adminCode) != serverTestSetData.getACDVersion(adminCode)) {
								isPkgAdminUpdated = true;
								isFound = true;
								break;
							}
						}
						if (isFound) {
							break;
						}
					}
				}

				if (isPkgAdminUpdated) {
					PackageAdminData tmpPkgAdminData = pkgAdminData;
					if (pkgAdminData.getKeyDownloadTime() == 0) {
						tmpPkgAdminData = (PackageAdminData) ReflectionUtil.clone(pkgAdminData);
						tmpPkgAdminData.setKeyPassword(null);
						Log.info("Package string is removed, {}", tmpPkgAdminData.getPkgId());
					}
					PackageCacheData pkgCacheData = new PackageCacheData(tmpPkgAdminData);
					pkgCacheData.setPkgAdminUpdated(true);
					return pkgCacheData;
				} else {
					Log.info("The package [{}] does not need to be download - {}", pkgId,
							reqPkgAdminData.getPackageInfo());
					return new PackageCacheData(reqPkgAdminData);
				}
			}

		} catch (Exception e) {
			Log.error("Unable to get package cache [{}]", pkgId, e);
		}

		return new PackageCacheData(reqPkgAdminData);
	}

	/**
	 * Compares the given package admin data with the loaded package admin data
	 * to identify what admins need to build cache data.
	 *
	 * @param processAdminMap hash map of admins that need to build each cache data
	 * @param testSetId       test set id
	 * @param cpPadData       package admin data on the client machine
	 * @param padData         package admin data
	 */
	private static void findAdminToProcess(Map<String, List<ProcessAdminData>> processAdminMap, String testSetId,
			PackageAdminData cpPadData, PackageAdminData padData) {
		TestSetAdminData cpTstData = cpPadData.getTestSetAdminData(testSetId);
		List<AdminData> cpAdminList = cpPadData.getAdminList();
		TestSetAdminData serverTstData = padData.getTestSetAdminData(testSetId);
		List<AdminData> serverAdminList = padData.getAdminList();
		Map<String, AdminData> cpAdminMap = new HashMap<>();
		for (AdminData adminData : cpAdminList) {
			cpAdminMap.put(adminData.getAdminCode(), adminData);
		}

		// The package id comes from the server's test set data, so every entry added below carries
		// the server-side id.
		String pkgId = serverTstData.getPkgId();

		// With no admins on the server, only form blocking is checked, and it is added with a null
		// admin code because it does not vary by admin.
		if (serverAdminList.size() > 0) {
			for (AdminData serverAdminData : serverAdminList) {
				AdminData cpAdminData = cpAdminMap.get(serverAdminData.getAdminCode());
				String adminCode = serverAdminData.getAdminCode();
				// An admin missing on the client has never received any piece, so every piece
				// present on the server is queued without comparing versions.
				if (cpAdminData == null) {
					// A value of 0 means the piece does not exist on the server, so nothing is
					// queued for it.
					if (serverTstData.getTestConfigUpdateTime(adminCode) != 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Test Config");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Test Config", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
					}

					if (serverTstData.getBlockFormLoadedTimestamp() > 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Form Blocking", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Form Blocking"));
					}

					if (serverTstData.getACDVersion(adminCode) != 0) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("ACD");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ACD", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
					}

					// The full ESKM version list is sent because the client has none for this
					// admin.
					if (serverTstData.getESKMVersion(adminCode).size() > 0) {
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ScoreConfig Object");
						data.setESKMList(serverTstData.getESKMVersion(adminCode));
						List<ProcessAdminData> processAdminData = processAdminMap
								.get("ScoreConfig Object");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ScoreConfig Object", processAdminData);
						}
						processAdminData.add(data);
					}
				} else {

					if (serverTstData.getTestConfigUpdateTime(adminCode) != 0
							&& serverTstData.getTestConfigUpdateTime(adminCode) != cpTstData
									.getTestConfigUpdateTime(adminCode)) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Test Config");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Test Config", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
					}

					if (serverTstData.getBlockFormLoadedTimestamp() != 0 && serverTstData
							.getBlockFormLoadedTimestamp() != cpTstData.getBlockFormLoadedTimestamp()) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("Form Blocking", processAdminData);
						}
						processAdminData
								.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Form Blocking"));
					}

					// A changed ACD download time queues the ACD on its own; otherwise it is
					// queued only when the server has an ACD and either its version or the admin's
					// adjusted start or end date differs.
					if (cpPadData.getACDDownloadTime() != padData.getACDDownloadTime()
							|| padData.getACDDownloadTime() > 0 && serverTstData.getACDVersion(adminCode) != 0
									&& (cpTstData.getACDVersion(adminCode) != serverTstData.getACDVersion(adminCode)
											|| cpAdminData.getAdjAdminStartDate() != serverAdminData
													.getAdjAdminStartDate()
											|| cpAdminData.getAdjAdminEndDate() != serverAdminData
													.getAdjAdminEndDate())) {
						List<ProcessAdminData> processAdminData = processAdminMap.get("ACD");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ACD", processAdminData);
						}

						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ACD");
						// whether the ACD is already on the CP
						data.setACDOnCP(cpTstData.getACDVersion(adminCode) != 0
								&& cpPadData.getACDDownloadTime() == padData.getACDDownloadTime());
						processAdminData.add(data);
					}

					// Only the ESKM versions the client lacks are sent, as computed by
					// getNewESKMVersion against the client's list.
					if (!serverTstData.getESKMVersion(adminCode).isEmpty() && !cpTstData.compareESKMVersion(adminCode,
							serverTstData.getESKMVersion(adminCode))) {
						List<String> newEskmList = serverTstData.getNewESKMVersion(adminCode,
								cpTstData.getESKMVersion(adminCode));
						ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode,
								"ScoreConfig Object");
						data.setESKMList(newEskmList);
						List<ProcessAdminData> processAdminData = processAdminMap
								.get("ScoreConfig Object");
						if (processAdminData == null) {
							processAdminData = new ArrayList<ProcessAdminData>();
							processAdminMap.put("ScoreConfig Object", processAdminData);
						}
						processAdminData.add(data);
					}
				}
			}
		} else {
			if (serverTstData.getBlockFormLoadedTimestamp() != 0 && serverTstData
					.getBlockFormLoadedTimestamp() != cpTstData.getBlockFormLoadedTimestamp()) {
				List<ProcessAdminData> processAdminData = processAdminMap.get("Form Blocking");
				if (processAdminData == null) {
					processAdminData = new ArrayList<ProcessAdminData>();
					processAdminMap.put("Form Blocking", processAdminData);
				}
				processAdminData
						.add(new ProcessAdminData(pkgId, testSetId, null, "Form Blocking"));
			}
		}
	}

	/**
	 * Checks whether the package needs to be loaded, i.e. whether the two
	 * package admin data differ in version, checksums or timestamps.
	 *
	 * @param lhsPadData package admin data from the database
	 * @param rhsPadData package admin data from the file
	 * @return boolean whether the package admin data differ
	 */
	public static boolean isLoadPackage(PackageAdminData lhsPadData, PackageAdminData rhsPadData) {

		Log.info("isLoadPackage(), padDB: system version = {}, content checksum = {}, create time = {}, comp block time = {}, rule time = {}, form relation time = {}, comb assign checksum = {}",
				lhsPadData.getSystemVersion(), lhsPadData.getContentChecksum(), lhsPadData.getCreateTimestamp(),
				lhsPadData.getCompBlockTimestamp(), lhsPadData.getRuleTimestamp(),
				lhsPadData.getFormRelationTimestamp(), lhsPadData.getCombAssignChecksum());
		Log.info("isLoadPackage(), padFile: system version = {}, content checksum = {}, create time = {}, comp block time = {}, rule time = {}, form relation time = {}, comb assign checksum = {}",
				rhsPadData.getSystemVersion(), rhsPadData.getContentChecksum(), rhsPadData.getCreateTimestamp(),
				rhsPadData.getCompBlockTimestamp(), rhsPadData.getRuleTimestamp(), rhsPadData.getFormRelationTimestamp(),
				rhsPadData.getCombAssignChecksum());

		// Any one difference is enough to require a reload. The content checksum is included here,
		// unlike the client sync check in getPackageCacheData.
		if (!lhsPadData.getSystemVersion().equals(rhsPadData.getSystemVersion())
				|| !lhsPadData.getContentChecksum().equals(rhsPadData.getContentChecksum())
				|| lhsPadData.getCreateTimestamp() != rhsPadData.getCreateTimestamp()
				|| lhsPadData.getCompBlockTimestamp() != rhsPadData.getCompBlockTimestamp()
				|| lhsPadData.getRuleTimestamp() != rhsPadData.getRuleTimestamp()
				|| lhsPadData.getFormRelationTimestamp() != rhsPadData.getFormRelationTimestamp()
				|| lhsPadData.getCombAssignChecksum() != rhsPadData.getCombAssignChecksum()) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the AIDI data that will be synched with the client machine.
	 *
	 * @param aidiParamList list of AIDI param
	 * @return AIDI data that will be sync with the client machine
	 */
	public static List<AIDIData> getAIDICacheData(List<AIDIParam> aidiParamList) {
		List<AIDIData> aidiList = new ArrayList<>();
		for (AIDIParam clientParam : aidiParamList) {
			try {
				Log.info("AIDI [{}]: client update is requested, checksum = {}", clientParam.getProgramCode(), clientParam.getChecksum());
				AIDIParam serverParam = getCacheAccess().getAIDIParam(clientParam.getProgramCode());

				if (serverParam != null) {
					// A load time of -1 marks data that has not been loaded on the server and is
					// never sent. Otherwise any checksum difference, not only a newer one,
					// triggers a send.
					if (serverParam.getLoadTime() != -1L && serverParam.getChecksum() != clientParam.getChecksum()) {
						// The client's program code is used; it matches the code sent to
						// getAIDIParam, which returned this server entry.
						aidiList.add(getCacheAccess().getAIDIData(clientParam.getProgramCode()));
						Log.info("AIDI [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
					} else {
						Log.info("AIDI [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
					}
				}
			} catch (Exception e) {
				Log.error("Unable to get AIDI data", e);
			}
		}
		return aidiList;
	}

	/**
	 * Gets the AIDI data that will be synched with the client machine.
	 *
	 * @param aidiParam AIDI param
	 * @return AIDI data that will be sync with the client machine
	 */
	public static AIDIData getAIDICacheData(AIDIParam aidiParam) {
		// Stays null when the server has no entry, has not loaded the data, the checksum matches,
		// or an exception occurs.
		AIDIData aidiData = null;
		try {
			Log.info("AIDI [{}]: client update is requested, checksum = {}", aidiParam.getProgramCode(), aidiParam.getChecksum());
			AIDIParam serverParam = getCacheAccess().getAIDIParam(aidiParam.getProgramCode());

			if (serverParam != null) {
				if (serverParam.getLoadTime() != -1L && serverParam.getChecksum() != aidiParam.getChecksum()) {
					aidiData = getCacheAccess().getAIDIData(aidiParam.getProgramCode());
					Log.info("AIDI [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
				} else {
					Log.info("AIDI [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getChecksum());
				}
			}
		} catch (Exception e) {
			Log.error("Unable to get AIDI data", e);
		}
		return aidiData;
	}

	/**
	 * Gets the program specific screen data that will be synched with the client machine.
	 *
	 * @param screenParamList list of screen param
	 * @return program specific screen data that will be sync with the client machine
	 */
	public static List<ProgramSpecificScreenData> getScreenCacheData(List<LoadParam> screenParamList) {
		List<ProgramSpecificScreenData> screenList = new ArrayList<>();
		for (LoadParam clientParam : screenParamList) {
			try {
				Log.info("Program specific screen [{}]: client update is requested, checksum = {}", clientParam.getProgramCode(), clientParam.getLastModifyTime());
				LoadParam serverParam = ProgramSpecificScreenCache.getInstance().getScreenParam(clientParam.getProgramCode());

				if (serverParam != null) {
					// Same rule as the AIDI check, but the last modify time is compared instead of
					// a checksum; the log text still labels the value as checksum.
					if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != clientParam.getLastModifyTime()) {
						screenList.add(ProgramSpecificScreenCache.getInstance().getScreenData(clientParam.getProgramCode()));
						Log.info("Program specific screen [{}]: server data is updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
					} else {
						Log.info("Program specific screen [{}]: server data has not been updated, server checksum = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
					}
				}
			} catch (Exception e) {
				Log.error("Unable to get Program specific screen data", e);
			}
		}
		return screenList;
	}

	/**
	 * Gets the program specific screen data that will be synched with the client machine.
	 *
	 * @param screenParam screen param
	 * @return program specific screen data that will be sync with the client machine
	 */
	public static ProgramSpecificScreenData getScreenCacheData(LoadParam screenParam) {
		// Stays null when nothing newer is available or the lookup fails.
		ProgramSpecificScreenData screenData = null;
		try {
			Log.info("Program specific screen [{}]: client update is requested, lastModifyTime = {}", screenParam.getProgramCode(), screenParam.getLastModifyTime());
			LoadParam serverParam = ProgramSpecificScreenCache.getInstance().getScreenParam(screenParam.getProgramCode());

			if (serverParam != null) {
				if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != screenParam.getLastModifyTime()) {
					screenData = ProgramSpecificScreenCache.getInstance().getScreenData(screenParam.getProgramCode());
					Log.info("Program specific screen [{}]: server data is updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				} else {
					Log.info("Program specific screen [{}]: server data has not been updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				}
			}
		} catch (Exception e) {
			Log.error("Unable to get Program specific screen data", e);
		}
		return screenData;
	}

	/**
	 * Gets client external data from the cache.
	 *
	 * @param programParam program param
	 * @return client external data if the server data has been updated, otherwise null
	 */
	public static ClientExternalData getClientExternalData(LoadParam programParam) {
		ClientExternalData cxData = null;
		try {
			Log.info("Client external data [{}]: client external data update is requested, lastModifyTime = {}", programParam.getProgramCode(), programParam.getLastModifyTime());
			LoadParam serverParam = ClientExternalCache.getInstance().getClientExternalParam(programParam.getProgramCode());

			if (serverParam != null) {
				// A load time of -1 means the server has not loaded this data; an unequal last
				// modify time in either direction sends the server copy.
				if (serverParam.getLoadTime() != -1L && serverParam.getLastModifyTime() != programParam.getLastModifyTime()) {
					cxData = ClientExternalCache.getInstance().getClientExternalData(programParam.getProgramCode());
					Log.info("Client external data [{}]: server data is updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				} else {
					Log.info("Client external data [{}]: server data has not been updated, server lastModifyTime = {}", serverParam.getProgramCode(), serverParam.getLastModifyTime());
				}
			} else {
				Log.info("Client external data [{}]: client external data is not loaded on the server", programParam.getProgramCode());
			}
		} catch (Exception e) {
			Log.error("Unable to get client external data", e);
		}
		return cxData;
	}

}
