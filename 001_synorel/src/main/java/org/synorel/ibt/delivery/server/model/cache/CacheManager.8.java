package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.cloud.common.util.Ibt2PackageServiceUtil;
import org.synorel.ibt2.cloud.services.AdminControlDefDataCloudService;
import org.synorel.ibt2.cloud.services.DeliveryService;
import org.synorel.ibt2.cloud.services.ProgramSpecificDataCloudService;
import org.synorel.ibt2.common.model.AdmCompareResult;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl {

	/**
	 * Logger service
	 */
	private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);
	private DeliveryService deliveryService = null;
	private Ibt2PackageServiceUtil ibt2PackageServiceUtil = null;
	// Program Specific Data cloud service
	private ProgramSpecificDataCloudService programSpecificDataCloudService = null;
	// cloud ACD service
	private AdminControlDefDataCloudService acdCloudService = null;

	/**
	 * Compares the remote package with the local package, if changed in the remote
	 * package then update the local package by removing the package from the cache
	 * and downloading the package from the cloud, update the local package by
	 * removing the ACD from the cache and downloading the ACD from the cloud
	 *
	 * @param remotePkgData
	 *            : remote package
	 * @throws Exception
	 */
	private void synchronizePackageWithCloud(PackageAdminData remotePkgData) throws Exception {

		Log.info("synchronizePackageWithCloud: in synchronizePackageWithCloud {}", remotePkgData);
		Log.info("remotePkgData.getDataId() = {} ", remotePkgData.getPkgId());
		PackageAdminData localPkgData = getLoadedPackage(remotePkgData.getPkgId());

		if (localPkgData == null) {
			Log.info("synchronizePackageWithCloud:localPkgData is null for package id {}", remotePkgData.getPkgId());
			// A package seen for the first time needs a semaphore before loadPackageFromCloud can
			// take a permit for it.
			createSemaphore(remotePkgData.getPkgId());
			if (!remotePkgData.isLoadOnDemand()) {

				Log.debug("synchronizePackageWithCloud:remotePkgData is not a load ondemand package",
						remotePkgData.getPkgId());
				loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
			} else {
				Log.info("remotePkgData is a load ondemand package = {}", remotePkgData.getPkgId());
				// An on demand package is stored only as package info marked not loaded, with a
				// fresh access time; its content is fetched on first use, while its ACD is loaded
				// now.
				remotePkgData.setPackageLoaded(false);
				remotePkgData.resetLastAccessTimestamp();
				putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
				loadACDCloud(remotePkgData);
			}

		} else {

			Log.debug("synchronizePackageWithCloud: in synchronizePackageWithCloud " + remotePkgData.getPkgId()
					+ " PAD is already in cache");
			AdmCompareResult compareResult = ibt2PackageServiceUtil.compare(remotePkgData, localPkgData);
			Log.info(remotePkgData.getPkgId() + " in synchronizePackageWithCloud Compare PAD compareResult  "
					+ compareResult);

			if (compareResult.isUpdateACD() || compareResult.isUpdateCfile() || compareResult.isUpdatePfile()) {

				Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
						+ "is loaded " + localPkgData.isPackageLoaded());
				// Content changed together with ACD or program file: a loaded package is fully
				// cleaned, including MST ACD, before the new copy is loaded or registered as on
				// demand.
				if ((compareResult.isUpdateACD() || compareResult.isUpdatePfile()) && compareResult.isUpdateCfile()) {
					Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
							+ "is loaded " + localPkgData.isPackageLoaded());
					// Only a package that is currently loaded needs its memory freed; an unloaded
					// one has nothing to clean up.
					if (localPkgData.isPackageLoaded()) {
						Log.info("synchronizePackageWithCloud:In synchronizePackageWithCloud "
								+ remotePkgData.getPkgId() + "is alredy loaded ,Cleaning up");
						cleanUpPackageCache(localPkgData.getPkgId(), localPkgData);
						// cleanUpPackageCache already creates a semaphore, so this call makes a
						// second one for the same package.
						createSemaphore(remotePkgData.getPkgId());
						Log.info("synchronizePackageWithCloud:In synchronizePackageWithCloud "
								+ remotePkgData.getPkgId() + "loading from cloud");
					}
					if (!remotePkgData.isLoadOnDemand()) {

						Log.debug("synchronizePackageWithCloud:remotePkgData is not a load ondemand package",
								remotePkgData.getPkgId());
						loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
					} else {
						Log.debug("synchronizePackageWithCloud:remotePkgData is  a load ondemand package, so loading PAD object",
								remotePkgData.getPkgId());
						remotePkgData.setPackageLoaded(false);
						remotePkgData.resetLastAccessTimestamp();
						putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
						loadACDCloud(remotePkgData);
					}

				} else if (compareResult.isUpdateACD() || compareResult.isUpdatePfile()) {
					unloadPackageCache(localPkgData.getPkgId());
					Log.debug("synchronizePackageWithCloud:remotePkgData is not a loadondemand package",
							remotePkgData.getPkgId());
					createSemaphore(remotePkgData.getPkgId());
					loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
				} else if (compareResult.isUpdateCfile()) {
					unloadPackage(localPkgData.getPkgId());
					createSemaphore(remotePkgData.getPkgId());
					Log.debug("synchronizePackageWithCloud:remotePkgData is  a load ondemand package, so loading PAD object",
							remotePkgData.getPkgId());
					remotePkgData.setPackageLoaded(false);
					remotePkgData.resetLastAccessTimestamp();
					putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
					loadACDCloud(remotePkgData);
				}
			} else if (compareResult.isUpdateAdm()) {
				Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
						+ " only load time changed, updating PAD in cache");
				updatePackageAdminData(remotePkgData);
			}
			// Runs on every path where a local copy existed, so when only the admin data changed
			// the update at 138 happens twice.
			updatePackageAdminData(remotePkgData);
			// Read again because the steps above may have replaced or removed the cached entry.
			localPkgData = getLoadedPackage(remotePkgData.getPkgId());
			if (localPkgData != null)
				checkLoadOnDemandPackage(localPkgData);

			//Content Cache Loading for OnDemand Package - Not for Elastic Cache.
			//If Elastic Cache is enabled, the content is not loaded into memory here
			Log.info("getDemandLoadHour - Start DemandLoadHour = {}, PkgId = {}, packageLoaded = {} ", remotePkgData.getDemandLoadHour(), remotePkgData.getPkgId(), remotePkgData.isPackageLoaded());
			// localPkgData can be null at this point; the null check at 142 does not cover this
			// line.
			if(localPkgData.getDemandLoadHour() == 0 && !CacheDataManager.getInstance().isContentLoaded(remotePkgData.getPkgId())) {
				if(!ElastiCacheCFileManagerImpl.isElasticCacheEnabled(remotePkgData.getPkgId())) {
					Log.info("Loading CFile in to memory , since it is OnDemandHours Package and CFile is not loaded in memory - Start PkgId = {}", remotePkgData.getPkgId());
					HashMap<String, Object> content = (HashMap<String, Object>) this.getServerCFileUrlByVersion(remotePkgData);
					CacheDataManager.getInstance().setContentCache(remotePkgData.getPkgId(), content);
					Log.info("Loading CFile in to memory , since it is OnDemandHours Package and CFile is not loaded in memory - End : PkgId = {}", remotePkgData.getPkgId());
				}else {
					Log.info("########## NOT Loading Sync content in to memory for package:{} as elastic cache is enabled", remotePkgData.getPkgId());
				}

			}
		}

	}

	/**
	 * Synchronized the program specific data with the cloud cache server
	 */
	public void synchProgramSpecificDataWithCloud() {

		Log.info("ProgramSpecificData Cache from Cloud: synchronizing AIDI ......");
		for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
			try {
				AIDIParam param = programSpecificDataCloudService.getAIDIParam(adminData.getProgramSystemCode(),
						Ibt2ApplicationUtil.getApplicationVersion());
				Log.info("****** ProgramSpecificData Cache from Cloud: from cloud AIDI ......" + param + " "
						+ adminData.getProgramSystemCode());
				// A load time of -1 from the cloud never triggers a reload once a local copy
				// exists; the data is read only when nothing is cached yet or the two load times
				// differ.
				if (AIDICache.getInstance().getAIDIData(adminData.getProgramSystemCode()) == null
						|| param.getLoadTime() != -1 && AIDICache.getInstance()
								.getAIDIData(adminData.getProgramSystemCode()).getAIDIParam().getLoadTime() != param
										.getLoadTime()) {
					AIDIData data = programSpecificDataCloudService.readAIDIData(param,
							Ibt2ApplicationUtil.getApplicationVersion());
					AIDICache.getInstance().setAIDIData(data);
					Log.info("ProgramSpecificData Cache from Cloud: AIDI [{}] is synchronized with {}",
							adminData.getProgramSystemCode(), adminData.getURL());
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error("ProgramSpecificData Cache from Cloud: Unable to synchronize the AIDI from RDS");
				else
					Log.info("ProgramSpecificData Cache from Cloud: Unable to synchronize the AIDI from RDS", e);
			}
		}

		Log.info("ProgramSpecificData Cache from Cloud: synchronizing ECT/AU form blocking......");
		for (PackageAdminData adminData : getLoadedExclusionPrograms()) {
			try {
				// A Legacy package structure uses form exclusion; any other structure uses AU
				// exclusion. A null structure throws here and is logged by the catch below.
				if (adminData.getPkgStructure().equals("Legacy")) {
					ExclusionParam param = programSpecificDataCloudService.getExclusionParam(
							adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
					Log.info("****** ProgramSpecificData Cache from Cloud:  ExclusionParam from cloud" + param);
					if (param != null) {
						ExclusionParam localParam = FormExclusionCache.getInstance()
								.getExclusionParam(adminData.getProgramSystemCode());
						Log.info(
								"****** ProgramSpecificData Cache from Cloud:  ExclusionParam from cache" + localParam);
						// Exclusion data is compared by load timestamp only; a null param from the
						// cloud leaves the local cache as it is.
						if (localParam == null || localParam.getLoadTimestamp() != param.getLoadTimestamp()) {
							ExclusionProgramData data = programSpecificDataCloudService.readExclusionProgramData(param,
									Ibt2ApplicationUtil.getApplicationVersion());
							if (data != null) {
								FormExclusionCache.getInstance().setExclusionProgramData(
										adminData.getProgramSystemCode(), data);
								Log.info("ProgramSpecificData Cache from Cloud: form blocking [{}] is synchronized",
										adminData.getProgramSystemCode());
							}
						}
					} else
						Log.info("ProgramSpecificData Cache from Cloud: form blocking = null");
				} else {
					ExclusionParam param = programSpecificDataCloudService.getAUExclusionParam(
							adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
					Log.info("****** ProgramSpecificData Cache from Cloud:  AU ExclusionParam from cloud" + param);
					if (param != null) {
						ExclusionParam localParam = AUExclusionCache.getInstance()
								.getExclusionParam(adminData.getProgramSystemCode());
						Log.info("****** ProgramSpecificData Cache from Cloud: AU ExclusionParam from cache"
								+ localParam);
						if (localParam == null || localParam.getLoadTimestamp() != param.getLoadTimestamp()) {
							ExclusionProgramData data = programSpecificDataCloudService.readAUExclusionProgramData(
									param, Ibt2ApplicationUtil.getApplicationVersion());
							if (data != null) {
								AUExclusionCache.getInstance().setExclusionProgramData(
										adminData.getProgramSystemCode(), data);
								Log.info("ProgramSpecificData Cache from Cloud: form blocking [{}] is synchronized",
										adminData.getProgramSystemCode());
							}
						}
					} else
						Log.info("ProgramSpecificData Cache from Cloud: form blocking = null");
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the form/AU blocking from RDS");
				else
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the form/AU blocking from remote cache server",
							e);
			}
		}

		Log.info("ProgramSpecificData Cache from Cloud: synchronizing program specific screen ......");
		for (PackageAdminData adminData : getLoadedScreenPrograms()) {
			try {
				LoadParam param = programSpecificDataCloudService.getPSDScreenLoadParam(
						adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
				ProgramSpecificScreenData screenData = ProgramSpecificScreenCache.getInstance()
						.getScreenData(adminData.getProgramSystemCode());
				Log.info(
						"ProgramSpecificData Cache from Cloud: program specific screen [{}], local = {}, remote = {}",
						adminData.getProgramSystemCode(),
						(screenData == null ? "null"
								: new Timestamp(screenData.getLoadParam().getLoadTime())),
						new Timestamp(param.getLoadTime()));
				// Same rule as for AIDI: -1 means no reload once a local copy exists. param must
				// not be null, because its load time is used in the log line above.
				if (screenData == null || param.getLoadTime() != -1
						&& screenData.getLoadParam().getLoadTime() != param.getLoadTime()) {
					ProgramSpecificScreenData data = programSpecificDataCloudService.readProgramSpecificScreenData(
							param, Ibt2ApplicationUtil.getApplicationVersion());
					ProgramSpecificScreenCache.getInstance().setScreenData(data);
					Log.info("ProgramSpecificData Cache from Cloud program specific screen [{}] is synchronized",
							adminData.getProgramSystemCode());
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the program specific screen with RDS");
				else
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the program specific screen from remote cache server",
							e);
			}
		}

		Log.info("ClientExternalData Cache from Cloud: synchronizing program specific screen ......");
		for (PackageAdminData adminData : getLoadedClientExternalPrograms()) {
			try {
				LoadParam param = programSpecificDataCloudService.getClientExternalDataLoadParam(
						adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
				ClientExternalData clientExternalData = ClientExternalCache.getInstance()
						.getClientExternalData(adminData.getProgramSystemCode());
				Log.info(
						"ClientExternalData Cache from Cloud: client external data = {}, local = {}, remote = {}",
						adminData.getProgramSystemCode(),
						(clientExternalData == null ? "null"
								: new Timestamp(clientExternalData.getLoadParam().getLoadTime())),
						new Timestamp(param.getLoadTime()));
				if (clientExternalData == null || param.getLoadTime() != -1
						&& clientExternalData.getLoadParam().getLoadTime() != param.getLoadTime()) {
					ClientExternalData data = programSpecificDataCloudService.readClientExternalData(param,
							Ibt2ApplicationUtil.getApplicationVersion());
					ClientExternalCache.getInstance().setClientExternalData(data);
					Log.info("ClientExternalData Cache from Cloud client externl data = {} is synchronized",
							adminData.getProgramSystemCode());
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ClientExternalData Cache from Cloud: Unable to synchronize the client externl data with RDS");
				else
					Log.error(
							"ClientExternalData Cache from Cloud: Unable to synchronize the client externl data from remote cache server",
							e);
			}
		}

	}

	/**
	 * Populate the package cache with the package downloaded from cloud
	 *
	 * @param pkgCode
	 * @param packageAdminData
	 * @throws CacheServiceException
	 */
	public void loadPackageFromCloud(final String pkgCode, final PackageAdminData packageAdminData)
			throws CacheServiceException {
		Log.debug("in loadPackageFromCloud pkgCode = {}", pkgCode);
		Semaphore semaphore = getSemaphore(pkgCode);
		boolean isAcquired = false;
		try {
			Log.info("Cloud CACHE LOADER: Semaphore available permits = " + semaphore.availablePermits()
					+ ", package = {}", pkgCode);
			// The permit is taken only here; release() at 356 runs on success and the finally
			// block releases again whenever isAcquired is set, so a successful load releases twice
			// and each later load sees one more available permit.
			if (semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
				Log.debug("in semaphore.tryAcquire");
				isAcquired = true;
				HashMap<String, Object> packageList = null;
				packageList = (HashMap<String, Object>) deliveryService.getPackageByVersion(pkgCode, packageAdminData,
						Ibt2ApplicationUtil.getApplicationVersion());

				getPackageCache().put(packageAdminData.getPkgId(), packageList);

				// below flag is set to indicate package is loaded on the runtime server cache
				PackageAdminData localPkgData = getLoadedPackage(packageAdminData.getPkgId());
				// getLoadedPackage returns the package info already in the cache, so the flag is
				// set on that cached object and not on the argument; if no entry exists this line
				// throws and the load is reported as not loaded.
				localPkgData.setPackageLoaded(true);

				if (localPkgData.getPkgStructure().equals("MST")) {
					Log.info("Package structure is MST for package code = {} and loading acd data", pkgCode);
					List<AdminControlDef> acdList = null;
					acdList = (List<AdminControlDef>) acdCloudService.readAdminControlDefDataByPackageCodeFileTypeAndVersion(
							pkgCode, ".acd", Ibt2ApplicationUtil.getApplicationVersion());
					// An MST package with no ACD rows counts as a failed load even though its
					// content was already put into the package cache above.
					if (acdList == null || acdList.size() == 0) {
						Log.info("Package structure is MST for package code = {} and acdList is empty or null, throwing exception", pkgCode);
						throw new PackageNotLoadedException("ACD for the package [" + pkgCode + "] has NOT been loaded");
					}
					AdminCacheManager.getInstance().loadACD(acdList);
				}

				semaphore.release();
				Log.info("semaphore released = {}", pkgCode);
			} else {
				// in case semaphore is timeout, the package is reported as not loaded
				Log.info("Cloud CACHE LOADER: Semaphore is timeout, package = {}", pkgCode);
				throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");
			}
		} catch (InterruptedException e) {
			Log.info("Cloud CACHE LOADER: Semaphore is interrupted. package = {}", pkgCode, e);
			// isAcquired is set to true even though no permit was taken, so the finally block
			// releases a permit that this call never acquired.
			isAcquired = true;
			throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");
		} catch (PackageNotLoadedException pe) {
			throw pe;
		} catch (Exception e) {
			Log.error("Cloud CACHE LOADER: Exception loading package = " + pkgCode, e);
			// Any failure after tryAcquire, including a cloud read error, ends here; setting
			// isAcquired makes the finally block return the permit before
			// PackageNotLoadedException is thrown.
			isAcquired = true;
			throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");

		} finally {
			if (semaphore != null && isAcquired) {
				semaphore.release();
				Log.info("Cloud CACHE LOADER: Semaphore is released. package = {}", pkgCode);
			}
		}

	}
	
	/**
	 * Reads program data from program file.
	 *
	 * @param programCode
	 *            program code
	 * @return program data
	 * @throws PackageFileException
	 *             in case of program file exception
	 */
	public ProgramData readProgramFile(final String programCode) throws PackageFileException {
		ProgramData programData = null;

		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		// The final argument is true here and false in buildProgramFile; the call returns null
		// when no program file is found, and this method then returns null without error.
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode,
				".prog", true);

		if (fileName != null) {
			File dataFile = new File(dir, fileName);
			try {
				programData = (ProgramData)ServerUtility.getPackageFileAccess().readObjectFromFile(dataFile, null);
				Log.info("readProgramFile(): ProgramData file is read {}", fileName);
			} catch (final Exception e) {
				String msg = "readProgramFile(): unable to read the program file [" + programCode + ", "
						+ dataFile.getPath() + "]";
				Log.error(msg, e);
				throw new PackageFileException(msg, e);
			}
		} else {
			Log.info("readProgramFile(): no ProgramData file");
		}

		return programData;
	}
	
	/**
	 * Builds a program file for a program.
	 *
	 * @param programData
	 *            program data
	 *
	 * @throws PackageFileException
	 */
	public void buildProgramFile(final ProgramData programData) throws PackageFileException {
		String programCode = programData.getProgramCode();
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);

		// This name is used without a null check, so it must always name the file to write.
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode,
				".prog", false);
		programData.setFileName(fileName);
		File dataFile = new File(dir, fileName);
		try {
			ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode, "Program Data",
					programData, null);
		} catch (final Exception e) {
			String msg = "buildProgramFile(): unable to build the program file [" + programCode + ", "
					+ dataFile.getPath() + "]";
			Log.error(msg, e);
			throw new PackageFileException(msg, e);
		}
	}
	
	/**
	 * Reload the package which is modified in the cloud.
	 * Remove the package and acd from the cache
	 * @param pkgCode
	 * @param packageAdminData
	 * 
	 */
	public void cleanUpPackageCache(final String pkgCode, final PackageAdminData packageAdminData) {
		// A new semaphore is made before unloading, so later loads of this code take permits from
		// the new one.
		createSemaphore(pkgCode);
		unloadPackage(packageAdminData.getPkgId());
		// Only MST packages keep ACD in AdminCacheManager, so only they need it removed.
		if (packageAdminData.getPkgStructure().equals("MST"))
			AdminCacheManager.getInstance().unloadAllACD(packageAdminData.getPkgId());
		//making call for JVM to start the garbage collection
		System.gc();
	}

	/**
	 * Get package from cloud for the application version
	 *
	 * @param pkgCode
	 * @param packageAdminData
	 * @return package content
	 */
	public HashMap<String, Object> getPackageFromCloud(final String pkgCode, final PackageAdminData packageAdminData) {
		// Unlike loadPackageFromCloud, this takes no semaphore and does not touch the cache; it
		// only returns the content.
		return (HashMap<String, Object>) deliveryService.getPackageByVersion(pkgCode, packageAdminData, Ibt2ApplicationUtil.getApplicationVersion());
	}

	/**
	 * Returns whatever the cloud service gives, which may be null or empty; unlike
	 * loadPackageFromCloud, no check is made.
	 */
	public List<AdminControlDef> getACDFromCloud(final String pkgCode) {
		List<AdminControlDef> acdList = (List<AdminControlDef>) acdCloudService
				.readAdminControlDefDataByPackageCodeFileTypeAndVersion(pkgCode, ".acd", Ibt2ApplicationUtil.getApplicationVersion());
		return acdList;
	}


}
