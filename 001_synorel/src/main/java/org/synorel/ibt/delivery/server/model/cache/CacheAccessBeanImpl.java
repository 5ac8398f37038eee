/*
 * Acts as the cache-access facade for delivery packages. It reports which packages are loaded,
 * makes sure a package is ready before a test launches, and hands out data from each package's
 * sub-caches. Loading follows one of two paths, chosen by the ServerProperties container type. The
 * server path loads on demand through setPackageLoadDemand; the cache-proxy path first gets a
 * package key string, then loads contents, admin data and ACD cells. Each loading step takes the
 * per-package semaphore from CacheManager, rechecks the state once it holds the permit, and
 * releases the permit in finally only if it was acquired. Most lookups fetch a sub-cache from
 * CacheManager by package id and throw PackageNotLoadedException when that sub-cache is absent.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.security.PermitAll;
import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.KeyRequestException;
import org.synorel.ibt.delivery.server.common.exception.PSDNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.rest.data.PackageTokenRequest;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefCell;
import org.synorel.mst.componentdata.ACDKey;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares no instance fields apart from the static logger. All state it reads or changes lives in
 * shared singletons such as CacheManager, CacheProxy, AIDICache and the exclusion caches, so every
 * call sees whatever those hold at that moment.
 */
public class CacheAccessBeanImpl extends ClassBase implements CacheAccessIF {
	private static final Logger Log = LoggerFactory.getLogger(CacheAccessBeanImpl.class);
	private static final long serialVersionUID = 5932476051224797910L;

	@Override
	@PermitAll
	public boolean isPackageLoaded(String pkgId) {
		// A package counts as loaded only when CacheManager holds a PackageCache for it; this
		// check never triggers a load.
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		return (cache != null);
	}

	@Override
	@PermitAll
	public List<PackageAdminData> getLoadedPackages() {
		// Delegates to CacheManager and returns admin data for the packages it tracks.
		return CacheManager.getInstance().getLoadedPackages();
	}

	@Override
	@PermitAll
	public List<PackageAdminData> getLoadedPackages(String instance) {
		// Same delegation as above, narrowed by the instance argument.
		return CacheManager.getInstance().getLoadedPackages(instance);
	}

	@Override
	@PermitAll
	public PackageAdminData getLoadedPackage(String pkgId) {
		// May return null for an unknown package id; the ensure methods below treat null as not
		// loaded and throw.
		return CacheManager.getInstance().getLoadedPackage(pkgId);
	}

	@Override
	@PermitAll
	public HashMap<String, Object> getPackage(String pkgId) {
		// Returns the raw component map that CacheManager holds for the package.
		return CacheManager.getInstance().getPackage(pkgId);
	}

	@Override
	@PermitAll
	public HashMap<String, Object> getPackage(String instance, String cacheType, String pkgId) {
		// Passes instance and cacheType through unchanged, so CacheManager decides which copy of
		// the package map is returned.
		return CacheManager.getInstance().getPackage(instance, cacheType, pkgId);
	}

	@Override
	@PermitAll
	public void ensurePackageLoaded(String pkgId, RegData regData, boolean isLoadContents)
			throws PackageNotLoadedException, KeyRequestException {
		// Container type 3 takes the cache-proxy path, which can use regData to fetch the key
		// string and check the admin. Every other container type takes the server path, which
		// ignores regData and instead honours isLoadContents.
		if (ServerProperties.getContainerType() == 3) {
			ensurePackageLoadedCPImpl(pkgId, regData);
		} else {
			ensurePackageLoadedServerImpl(pkgId, isLoadContents);
		}

	}

	/**
	 * Same as ensurePackageLoaded(pkgId, null, isLoadContents): the caller has no registration data.
	 */
	@Override
	@PermitAll
	public void ensurePackageLoaded(String pkgId, boolean isLoadContents) throws PackageNotLoadedException {
		// With container type 3 the null regData reaches ensurePackageLoadedCPImpl, which throws
		// when the key password still has to be fetched.
		ensurePackageLoaded(pkgId, null, isLoadContents);
	}

	@Override
	@PermitAll
	public void ensurePSDLoaded(PackageAdminData pkgAdminData) throws PSDNotLoadedException {
		// Because the branches are chained with else-if, only the first matching flag is checked,
		// in this order: AIDI, program screen, form exclusion, client external data. Nothing is
		// loaded here; the method only throws PSDNotLoadedException when the required cache is not
		// ready.
		if (pkgAdminData.isAIDI()) {
			AIDIData aidiData = AIDICache.getInstance().getAIDIData(pkgAdminData.getProgramSystemCode());
			if (aidiData == null) {
				throw new PSDNotLoadedException("AIDI Not Loaded");
			}
		} else if (pkgAdminData.isProgramScreenSupported()) {
			if (ProgramSpecificScreenCache.getInstance().getScreenData(pkgAdminData.getProgramSystemCode()) == null) {
				throw new PSDNotLoadedException("Program Specific Screen Not Loaded");
			}
		} else if (pkgAdminData.isFormExclusionSupported()) {
			// The package structure picks the exclusion cache: "Legacy" checks FormExclusionCache
			// and "MST" checks AUExclusionCache. Any other structure passes without a check.
			if (pkgAdminData.getPkgStructure().equals("Legacy")) {
				if (!FormExclusionCache.getInstance().isLoaded()) {
					throw new PSDNotLoadedException("Form Blocking Not Loaded");
				}
			}
			if (pkgAdminData.getPkgStructure().equals("MST")) {
				if (!AUExclusionCache.getInstance().isLoaded()) {
					throw new PSDNotLoadedException("AU Blocking Not Loaded");
				}
			}
		} else if (pkgAdminData.isClientExternalDataSupported()) {			
			if (!ClientExternalCache.getInstance().isLoaded()) {
				throw new PSDNotLoadedException("Client External Data (Tokenize) Not Loaded");
			}
		}

	}

	/**
	 * Packages that are loaded and not load-on-demand return at once, without touching the access
	 * timestamp. Load-on-demand packages take a fast path when they are ready. Otherwise the
	 * method waits for the package semaphore, rechecks, and loads through setPackageLoadDemand.
	 */
	@PermitAll
	private void ensurePackageLoadedServerImpl(String pkgId, boolean isLoadContents)
			throws PackageNotLoadedException, KeyRequestException {
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// Worked cases: null admin data throws. Not on demand and not loaded throws. Not on demand
		// but loaded passes the whole method untouched. On demand continues below whether or not
		// the package is loaded yet.
		if ((pkgAdminData == null) || (!pkgAdminData.isLoadOnDemand() && !pkgAdminData.isPackageLoaded())) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		if (pkgAdminData.isLoadOnDemand()) {
			Semaphore semaphore = null;
			boolean isAcquired = false;
			try {
				// Ready means the package is loaded and, when contents are requested, the
				// DataManager also has them. The short-circuit skips the content check when
				// isLoadContents is false. This path only refreshes the last-access time and takes
				// no permit.
				if (pkgAdminData.isPackageLoaded() && (!isLoadContents || CacheServiceHandler.getDataManager().isContentLoaded(pkgId))) {
					pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
					Log.debug("LOAD-ON-DEMAND: package is accessed - {}",pkgAdminData.getPackageLoadedStatus());
				} else {
					// the package is not loaded
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					if (semaphore == null) {
						Log.info("LOAD-ON-DEMAND: Semaphore = null for {}",pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
					} 
					
					Log.info("LOAD-ON-DEMAND: Semaphore available permits = {}, package = {}", semaphore.availablePermits(), pkgId);
					// Waits at most the configured timeout in milliseconds. On timeout the method
					// throws before isAcquired is set, so the finally block does not release a
					// permit it never took.
					if (!semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
						Log.info("LOAD-ON-DEMAND: Semaphore is timeout, package = {}",pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
					} 
					
					// semaphore acquired
					// The flag is set as soon as the permit is held, so the finally block releases
					// only what was acquired.
					isAcquired = true;
					// Reading the admin data and load state again after the wait matters: a thread
					// that held the permit may already have finished the load, and the second
					// check then skips a duplicate download.
					pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
					Log.info("LOAD-ON-DEMAND: Semaphore is acquired, package = {}, loaded = {}, contents = {}", pkgId, 
							 pkgAdminData.isPackageLoaded(), CacheServiceHandler.getDataManager().isContentLoaded(pkgId));
					if (pkgAdminData.isPackageLoaded() && (!isLoadContents || CacheServiceHandler.getDataManager().isContentLoaded(pkgId))) {
						pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
						Log.debug("LOAD-ON-DEMAND: package is accessed - {}",pkgAdminData.getPackageLoadedStatus());
					} else {
						// The same timestamp is passed to setPackageLoadDemand and stored as the
						// last access time, so the load and the first access are recorded with one
						// value.
						long timestamp = System.currentTimeMillis();
						// The instance string is this server's id after
						// ServerUtility.convertLocalhostURL, and it is what setPackageLoadDemand
						// passes on to CacheManager.setPackage.
						String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
						setPackageLoadDemand(pkgId, instance, timestamp, isLoadContents);
						pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
						pkgAdminData.setLastAccessTimestamp(timestamp);
					}
				}
			} catch (Exception e) {
				Log.error("LOAD-ON-DEMAND: Semaphore is interrupted. package = {}",pkgId, e);
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			} finally {
				// Releasing only when the permit was actually acquired keeps the permit count
				// intact. An extra release would let more threads load the same package at once.
				if (semaphore != null && isAcquired) {
					semaphore.release();
					Log.info("LOAD-ON-DEMAND: Semaphore is released. package = {}",pkgId);
				}
			}
		}
		return;
	}

	/**
	 * Works in two stages. First, any known but unloaded package gets its key string, if missing,
	 * and then its contents, all under the package semaphore. Second, for eSKM packages, the admin
	 * named in regData is loaded or resolved. Unlike the server path, no load-on-demand flag is
	 * consulted here.
	 */
	@PermitAll
	private void ensurePackageLoadedCPImpl(String pkgId, RegData regData)
			throws PackageNotLoadedException, KeyRequestException {
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		if (pkgAdminData == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		if (!pkgAdminData.isPackageLoaded()) {
			Semaphore semaphore = null;
			boolean isAcquired = false;
			try {
				// the package is not loaded
				semaphore = CacheManager.getInstance().getSemaphore(pkgId);
				
				Log.info("CACHE LOADER: Semaphore available permits =, package = {}", semaphore.availablePermits(), pkgId);
				// Same bounded wait as the server path; a timeout throws, and the finally block
				// then leaves the semaphore alone because isAcquired is still false.
				if (!semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
					Log.info("CACHE LOADER: Semaphore is timeout, package = {}",pkgId);
					throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
				} 
				
				// semaphore acquired
				pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
				Log.info("CACHE LOADER: Semaphore is acquired, package = {}, loaded = {}", pkgId, pkgAdminData.isPackageLoaded());
				isAcquired = true;
				if (!pkgAdminData.isPackageLoaded()) {
					// load the package string
					if (pkgAdminData.getKeyPassword() == null) {
						if (regData == null) {
							Log.info("CACHE LOADER: unable to request package string since the RegData is null. {}",pkgId);
							throw new PackageNotLoadedException(
									"Unable to request package string [" + pkgId + "] since the RegData is null");
						}
						Log.info("CACHE LOADER: Requesting package string ...");
						String key = getPackageStringRemote(pkgId, regData);
						if (key == null) {
							Log.info("CACHE LOADER: Requesting package string is failed. {}",pkgId);
							throw new PackageNotLoadedException("Requesting package string [" + pkgId + "] is failed");
						}
						pkgAdminData.setKeyPassword(key);
					}

					// load the package contents data
					CacheLoader.getInstance().loadPackageContent(pkgId);
					CacheServiceHandler.getDataManager().setComponentIndexMap(pkgId, pkgAdminData.getKeyPassword());
				} else {
					pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
					Log.debug("CACHE LOADER: package is accessed - {}",pkgAdminData.getPackageLoadedStatus());
				}
			} catch (InterruptedException e) {
				Log.info("CACHE LOADER: Semaphore is interrupted. package = {}", pkgId, e);
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			} finally {
				if (semaphore != null && isAcquired) {
					semaphore.release();
					Log.info("CACHE LOADER: Semaphore is released. package = {}",pkgId);
				}
			}
		} else {
			pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
			Log.debug("CACHE LOADER: package is accessed - {}",pkgAdminData.getPackageLoadedStatus());
		}

		// This second stage runs whether or not the first stage loaded anything. It acts only when
		// the score module is "eSKM", the admin code is not blank after trim, and pkgAdminData has
		// no entry for that code. Example: an admin code of "  " trims to length 0 and skips the
		// stage.
		String adminCode = regData.getAdministrationId();
		if (pkgAdminData.getScoreModule().equals("eSKM") 
				&& adminCode != null && adminCode.trim().length() != 0 
				&& pkgAdminData.getAdminData(adminCode) == null) {
			// try to load the admin
			Log.info("CACHE LOADER (Admin): the admin is NOT found! admin = {}", pkgId + "." + adminCode);
			Semaphore semaphore = null;
			boolean isAcquired = false;
			try {
				// When the proxy is connected, the missing admin is loaded through the local
				// server manager under the package semaphore. When it is disconnected, no
				// semaphore is used and an admin is chosen from the admin date instead.
				if (CacheProxy.getInstance().isConnected()) {
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					Log.info("CACHE LOADER (Admin): Semaphore available permits = " + semaphore.availablePermits() + ", package = {}", pkgId); 
					if (!semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
						Log.info("CACHE LOADER (Admin): Semaphore is timeout, admin = {}", pkgId + "." + adminCode);
						throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
					} 

					// semaphore acquired
					pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
					// The admin is looked up again after acquiring, so a concurrent launch that
					// already loaded it is not repeated.
					boolean isAdminExist = pkgAdminData.getAdminData(adminCode) != null;
					Log.info("CACHE LOADER (Admin): Semaphore is acquired, admin = {}, isLoad = {}", 
							pkgId + "." + adminCode, isAdminExist);
					isAcquired = true;
					if (!isAdminExist) {
						// Asks the local server manager to load the package cache for pkgId with
						// the flag set to true. The admin is not checked again afterwards.
						CacheProxy.getInstance().getLocalServerManager().loadPackageCache(pkgId, true);
					} else{
						Log.info("CACHE LOADER (Admin): the admin {} is already loaded", pkgId + "." + adminCode);
					}
				} else {
					// if its not connected then
					// Find admin date using date as time stamp and launch the candidate
					
					// If admin code in regData is different, then update the candidate folder.
					int status = ServerUtility.readStatusFromCandDir(regData.getRegistrationSystemId(), regData.getAppointmentId());
					if ( status == 0) { // it was not already launched.
						// The admin is chosen by the admin date in milliseconds. When none
						// matches, the PackageNotLoadedException thrown next passes unchanged
						// through the catch blocks below.
						AdminData adminData = pkgAdminData.findAdminData(regData.getAdminDate().getTimeInMillis());
						if (adminData == null) {
							throw new PackageNotLoadedException("No admin ["+pkgId+"] has been loaded for admin date: "+regData.getAdminDate());
						}
						String newAdminCode = adminData.getAdminCode();
						Log.info("CACHE LOADER (Admin): CP is disconnected, using the admin code {} to launch the appointment: {}", newAdminCode, regData.getAppointmentId());
						Log.info("CACHE LOADER (Admin): updating the candidate folder with the admin code {} for appointment {}", newAdminCode, regData.getAppointmentId());
						// Both the caller's regData and the stored complete registration data get
						// the new admin code. writeRegDataFiles then writes the complete data
						// back, with both flags true.
						regData.setAdministrationId(newAdminCode); // modifying regData
						Result1AccessRegistrationLocalServer result1AccessReg = (Result1AccessRegistrationLocalServer)ServerUtility.getResult1AccessRegistration();
						CompleteRegistrationData allData = result1AccessReg.getCompleteRegData(regData.getAppointmentId(), regData.getRegistrationSystemId());
						allData.getRegData().setAdministrationId(newAdminCode);

						Result1AccessRegistrationLocalServer.writeRegDataFiles(allData, true, true);
						Log.info("CACHE LOADER (Admin): Finished updating candidate folder for appointment {} with the admin code {}", regData.getAppointmentId(), newAdminCode);
						Log.info("CACHE LOADER (Admin): CacheProxy is not connected, continue launching ......");
					} else {
						Log.info("CACHE LOADER (Admin): CacheProxy is not connected and this is a relaunch, continue launching ......");
					}
				}
			} catch (InterruptedException e) {
				Log.info("CACHE LOADER (Admin): Semaphore is interrupted. admin = {}", pkgId + "." + adminCode, e);
				throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
			} catch (PackageNotLoadedException e) {
				throw e;
			} catch (Exception e) {
				Log.info("CACHE LOADER (Admin)", e);
				throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
			} finally {
				if (semaphore != null && isAcquired) {
					semaphore.release();
					Log.info("CACHE LOADER (Admin): Semaphore is released. package = {}",pkgId);
				}
			}
		}
	}

	/**
	 * Does nothing unless the container type is 3. After that it requires a known package, and it
	 * acts only on MST packages whose ACD download time is 0.
	 */
	@Override
	@PermitAll
	public void ensureACDCellLoaded(IbtStartParameters ibtParam, RegData regData) throws PackageNotLoadedException {
		if (ServerProperties.getContainerType() != 3) {
			return;
		}

		String pkgId = ibtParam.getPackageId();
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		if (pkgAdminData == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		// A package with a nonzero ACD download time, or a structure other than "MST", skips every
		// check in this method and returns normally.
		if ((pkgAdminData.getACDDownloadTime() == 0) && pkgAdminData.getPkgStructure().equals("MST")) {
			// try to load the ACD
			List<AdminControlDef> acdList = ServerUtility.getAdminCacheAccess().getAllAdminControlDef(pkgId, regData.getAdministrationId());
			if (acdList == null || acdList.isEmpty()) {
				Log.info("CACHE LOADER (ACD): unable to find the ACD for pkgId = {}, admin = {}", pkgId, regData.getAdministrationId());
				throw new PackageNotLoadedException("Unable to find the ACD for pkgId = " + pkgId + ", admin = " + regData.getAdministrationId());
			}

			// Only the first ACD in the list is used for the date range and matrix checks; the
			// whole list is still passed on if a cell has to be requested.
			AdminControlDef acd = acdList.get(0);
			// The admin time must fall in the half-open range from start to end. Example: with
			// start 1000 and end 2000, an admin time of 1000 passes and 2000 throws.
			if (regData.getAdminDate().getTimeInMillis() < acd.getStartDate() ||
			    acd.getEndDate() <= regData.getAdminDate().getTimeInMillis()) {
				Log.info("CACHE LOADER (ACD): admin time is out of admin range. admin time = {}, ACD start = {}, ACD end = {}", 
						new Timestamp(regData.getAdminDate().getTimeInMillis()),
						new Timestamp(acd.getStartDate()), new Timestamp(acd.getEndDate()));
				throw new PackageNotLoadedException("Admin time is out of admin range. admin time = " + 
						new Timestamp(regData.getAdminDate().getTimeInMillis()) + 
						", ACD start = " + new Timestamp(acd.getStartDate()) + ", ACD end = " + 
						new Timestamp(acd.getEndDate()));
			}
            String dgId = ibtParam.getDeliveryGroupId();
            // A delivery group id is required only when the ACD matrix has more than one
            // constraint. Example: dgId "NA" with 2 constraints throws, while the same dgId with 1
            // constraint continues to the cell lookup.
            if ((dgId == null || dgId.trim().isEmpty() || dgId.trim().equals("NA")) && acd.getACDMatrix().getConstraintSize()>1) {
            	Log.info("CACHE LOADER (ACD): delivery group Id in the registration is required! Candidate = {}, regSysId = {}", 
            			regData.getAppointmentId(), regData.getRegistrationSystemId());
            	throw new PackageNotLoadedException(
						"delivery group Id in the registration is required! Candidate = " + regData.getAppointmentId() + 
						", regSysId = " + regData.getRegistrationSystemId());                
            }
			
			// The cell is found by delivery group id and admin time. A null result means the cell
			// is not in memory yet and must be requested.
			AdminControlDefCell acdCell = acd.getACDMatrix().getAdminControlDefCell(dgId, regData.getAdminDate().getTimeInMillis());
			if (acdCell == null) {
				// try to load the ACD cell
				Semaphore semaphore = null;
				boolean isAcquired = false;
				try {
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					
					Log.info("CACHE LOADER (ACD): Semaphore available permits = {}, package = {}", semaphore.availablePermits(), pkgId);
					if (!semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
						Log.info("CACHE LOADER (ACD): Semaphore is timeout, package = {}",pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
					} 
					
					// semaphore acquired
					acdCell = acd.getACDMatrix().getAdminControlDefCell(dgId, regData.getAdminDate().getTimeInMillis());
					Log.info("CACHE LOADER (ACD): Semaphore is acquired, package = {}, constraint = {}, admin time = {}, loaded = {}", 
					         pkgId, dgId, regData.getAdminDate().getTime(), (acdCell == null ? "false" : "true"));
					isAcquired = true;
					if (acdCell == null) {
						Log.info("CACHE LOADER (ACD): Requesting ACD ...");
						// Requests cell data with the matrix's current ACD version. Each returned
						// ACD is then merged into the ACD that AdminCacheManager already holds
						// under the same package id and admin code.
						List<AdminControlDef> acdUpdateList = getAdminControlDefCell(ibtParam, regData, acd.getACDMatrix().getACDVersion(), acdList);
						// An empty update list means no cell could be supplied. The
						// PackageNotLoadedException thrown here passes through the second catch
						// unchanged.
						if (acdUpdateList.isEmpty()) {
							throw new PackageNotLoadedException("ACD is empty. pkgId = " + pkgId + ", constraint = " + 
												dgId + ", admin = " + regData.getAdminDate().getTime());
						}

						for (AdminControlDef updateACD : acdUpdateList) {
							AdminControlDef acdLoaded = AdminCacheManager.getInstance().getACD(updateACD.getPkgId(), updateACD.getAdminCode());
							acdLoaded.updateAdminControlDef(updateACD);
						}
						Log.info("CACHE LOADER (ACD): ACD cell is loaded. pkgId = {}, constraint = {}, admin time = {}", 
										pkgId, dgId, regData.getAdminDate().getTime());
					} else {
						Log.info("CACHE LOADER (ACD): ACD cell is already loaded. pkgId = {}, constraint = {}, admin time = {}", 
										pkgId, dgId, regData.getAdminDate().getTime());
					}

				} catch (InterruptedException e) {
					Log.info("CACHE LOADER (ACD): Semaphore is interrupted. package = {}",pkgId, e);
					throw new PackageNotLoadedException("Unable to retrieve ACD cell, package = " + pkgId);
				} catch (PackageNotLoadedException e) {
					throw e;
				} catch (Exception e) {
					Log.info("ensureACDCellLoaded()", e);
					throw new PackageNotLoadedException("Unable to retrieve ACD cell, package = " + pkgId);
				} finally {
					if (semaphore != null && isAcquired) {
						semaphore.release();
						Log.info("CACHE LOADER (ACD): Semaphore is released. package = {}",pkgId);
					}
				}

			} else {
				Log.info("CACHE LOADER (ACD): ACD cell is already loaded. package = {}, constraint = {}, admin time = {}",
						 	pkgId, dgId, regData.getAdminDate().getTime());
			}
		}
	}

	/**
	 * Chooses a source in this order. First, local ACDs when a disconnected password is set.
	 * Second, an admin alert plus an exception when the proxy is not connected. Third, a request
	 * to the local-server service when it is connected.
	 */
	@PermitAll
	private List<AdminControlDef> getAdminControlDefCell(IbtStartParameters ibtParam, RegData regData, int acdVersion, List<AdminControlDef> acdList) throws Exception {
		List<AdminControlDef> acdUpdateList = null;
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(ibtParam.getPackageId());
		
		// In disconnected mode acdVersion and acdList are not used. Whole ACDs are taken from the
		// local map for each test set id and active admin code pair. Example: 2 test sets and 3
		// admin codes give up to 6 lookups; missing pairs are only logged, so the list can come
		// back empty, and the caller then throws.
		if (CacheProxy.getInstance().getSecuredDisconnectedPassword() != null) {					
			// its in disconnected mode so get the ACD from the local server
			Map<ACDKey, AdminControlDef> acdMap = CacheProxy.getInstance().getLocalServerManager().getAdminControlDef(pkgAdminData.getPkgId());
			if (acdMap == null || acdMap.isEmpty()) {
				throw new PackageNotLoadedException("Unable to retrieve ACD cell");
			}
			
			acdUpdateList = new ArrayList<AdminControlDef>();
			for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
				for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
					AdminControlDef acd = acdMap.get(new ACDKey(testSetId, adminCode));
					if (acd != null) {
						Log.info("ACD for testSetId = {}, adminCode = {}", testSetId, adminCode);
						acdUpdateList.add(acd);
					} else {
						Log.info("ACD is null. testSetId = {}, adminCode = {}", testSetId, adminCode);
					}
				}
			}
    		return acdUpdateList;
		}
		
		// Reached only when no disconnected password is set and the proxy is offline, so this
		// branch always ends in a PackageNotLoadedException after raising an alert.
		if (!CacheProxy.getInstance().isConnected()) {
			Log.info("CACHE LOADER (ACD): CacheProxy is not connected");
			
    		// A high-risk site needs a live connection, so the alert asks for connectivity rather
    		// than a password, and the exception text omits the password option.
    		if (CacheProxy.getInstance().isHighRiskSite()) {
    			Log.info("Could not get ACD, CP needs connectivity");
    			// A CacheProxyMode5 handles the alert locally through processAdminAlertMessage.
    			// Other proxies post CACHE_PROXY_ERROR over status communication, and any
    			// Throwable from that post is only logged so the launch failure below is still
    			// thrown.
    			if ( CacheProxy.getInstance() instanceof CacheProxyMode5 ) {
    				AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.CP_CONNECTION_REQUIRED, null, null, null);
    				queueEntry.setText("Cannot launch the test while CP is disconnected, needs connectivity");
    				queueEntry.setNote("CP needs to be in connected mode, failure to do that will not allow the tests to launch while cache proxy is disconnected.");
    				AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);            			
    				CacheProxyMode5 cm5 = (CacheProxyMode5)CacheProxy.getInstance();
    				cm5.processAdminAlertMessage(alertMsg);
    			} else {
    				try {
						CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication().postAdminAlert(AdminAlert.CACHE_PROXY_ERROR);
					} catch (Throwable e) {
						Log.error("Prometric: Could not send admin alert", e);
					}
    			}
    			throw new PackageNotLoadedException("Internet connectivity to ETS is required on the cache proxy to launch this test session.\n"
    								+ "Please ensure that cache proxy has internet connectivity.\n");
    		}
    		Log.info("Disconnected password is not set");
    		// For a site that is not high-risk, the alert tells the administrator that the
    		// disconnected password must be entered before tests can launch offline.
    		if ( CacheProxy.getInstance() instanceof CacheProxyMode5) {
				AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.DISCONNECTED_PASSWD_REQUIRED, null, null, null);
				queueEntry.setText("Cannot launch the test while CP is disconnected, need authentication");
				queueEntry.setNote("TCA needs to enter the password for the day on the Cache proxy, failure to do that will not allow the tests to launch while cache proxy is disconnected");
				AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);            			
				CacheProxyMode5 cm5 = (CacheProxyMode5)CacheProxy.getInstance();
				cm5.processAdminAlertMessage(alertMsg);
    		} else {
				try {
					CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication().postAdminAlert(AdminAlert.CACHE_PROXY_ERROR);
				} catch (Throwable e) {
					Log.error("Prometric: Could not send admin alert", e);
				}
    		}
    		throw new PackageNotLoadedException("Internet connectivity to ETS is required on the cache proxy to launch this test session.\n"
                    + "Please ensure that cache proxy has internet connectivity or enter the disconnected password\n"
                    + "on the cache proxy by clicking the \"Disconnected Password\" button and restart the test.");
		}
		
		//cp is connected
				
		Map<ACDKey, Set<String>> deliveryTemplateCP = new HashMap<ACDKey, Set<String>>();
		for (AdminControlDef acd : acdList) {
			deliveryTemplateCP.put(new ACDKey(acd.getPkgId(), acd.getAdminCode()), new HashSet<String>(acd.getDeliveryTemplateList()));
		}
		
		LSServiceClient client = (LSServiceClient) CacheProxy.getInstance().getStateCommunication().getLSService();
		LSService lsService = client.splitSession();
		// The STN admin code stays empty unless the proxy is a CacheProxyMode5 and a matching STN
		// candidate is found for the appointment.
		String stnAdminCode = "";
		if (CacheProxy.getInstance() instanceof CacheProxyMode5) {
			// get the stn admin code
			STNCandidate stnCandidate = (CacheProxyMode5.getInstance()).getPersistableObject().findSTNCandidate(regData.getAppointmentId(), regData.getRegistrationSystemId());
			if (stnCandidate != null) {
				stnAdminCode = stnCandidate.getAdminCode();
			} else {
				Log.info("CACHE LOADER (ACD): STNCandidate = null");
			}
		}

		// The service receives the test center, appointment, registration system, package, admin,
		// STN admin code, delivery group, admin time, ACD version and template map, and returns
		// the ACD updates that the caller merges.
		acdUpdateList = lsService.getAdminControlDefCell(regData.getTestCenter().getTestCenterCode(), regData.getAppointmentId(), regData.getRegistrationSystemId(), 
				ibtParam.getPackageId(), regData.getAdministrationId(), stnAdminCode, ibtParam.getDeliveryGroupId(), regData.getAdminDate().getTimeInMillis(), acdVersion, deliveryTemplateCP);
		return acdUpdateList;
	}

	@PermitAll
	private String getPackageStringRemote(String pkgId, RegData regData) throws KeyRequestException {
		String token = null;
		try {
			String adminName = null;
			String programCode = null;
            String apptSource	= null;
			String username		= null;
			String passwd		= null;
			STNCandidate candidate = null;
			boolean disconnected	= false;
			boolean doTCAAuth		= false;
			/* if CP disconnected password was entered through button then use local file */
			if (CacheProxy.getInstance().getSecuredDisconnectedPassword() != null && CacheProxy.getInstance().isPasswordEnteredFromButton()) {
				Log.error("CP disconnected password was entered - load pkg string from local");
				token = CacheProxy.getInstance().getLocalServerManager().getPkgToken(pkgId);
				if (token == null) {
					throw new KeyRequestException("Internet connectivity to ETS is required on the cache proxy to launch this test session. "
							+ "Please ensure that cache proxy has internet connectivity or enter the disconnected password on the cache proxy "
							+ "by clicking the \"Disconnected Password\" button and restart the test.");
				}
				return token;
			}
			
			//get the TCA user and pass
			if (CacheProxy.getInstance() instanceof CacheProxyMode5) {
				CacheProxyMode5 cp= CacheProxyMode5.getInstance();
				TCAProfile profile = cp.getTCAProfile();
				username = profile.getStnUsername();
				passwd = profile.getStnPassword();

				// a disconnected CP start uses the disconnected password
				if (cp.isDisconnectedCPstart()) {
					disconnected = true;
					passwd = cp.getLocalServerManager().getDisconnectedPassword();
				}

				//get apptsource, adminName, programcode
				candidate = cp.getPersistableObject().findSTNCandidate(regData.getAppointmentId(), regData.getRegistrationSystemId());
				if (candidate != null) {
					adminName = candidate.getProgramAdminKey().getAdminName();
					programCode = candidate.getProgramAdminKey().getProgram().getSTNProgramCode();
					apptSource = candidate.getCandidateDataSource();
				}				
			}
			
			// doTCAAuth is never changed from false, so every request built here carries false for
			// that flag.
			PackageTokenRequest request = new PackageTokenRequest(CacheProxy.getInstance().getSitecode(),regData.getAppointmentId(), regData.getRegistrationSystemId(), pkgId, 
            								adminName, programCode, apptSource, username, passwd, disconnected, doTCAAuth);

			token = CacheProxy.getInstance().getCommunicationCentral().getStateCommunication().getLSService().getPackageToken(request);
			// A null token and a whitespace-only token are both treated as a failure.
			if (token == null || token.trim().isEmpty()) {
				Log.error("Null package string received");
				if (CacheProxy.getInstance() instanceof CacheProxyMode5) {
					String msg;
					// The message for CacheProxyMode5 describes the candidate's launch window in
					// minutes before and after the appointment time. Because it is thrown inside
					// the try, the catch below intercepts it.
					if (candidate != null) {	
						msg = "Candidate: " + regData.getAppointmentId() + "\n" + "cannot be launched at this time. " +
								"This appointment can only be launched between " + candidate.getLaunchBackward() + 
								" minutes before, and " + candidate.getLaunchForward() + " minutes after the registered " +
								"appointment time.\nThe appointment time for this candidate is " + new Timestamp(candidate.getApptTime().getTime()) + ".";
					} else {
						msg = "Candidate: " + regData.getAppointmentId() + "\n" + "cannot be launched at this time since this appointment cannot be found.";
					}
					throw new KeyRequestException(msg);
				} else {
					// For other proxies the admin date is shown as the appointment time, with
					// "Unknown" when regData has no admin date.
					String appTime = "Unknown";
					if (regData.getAdminDate() != null) {				
						appTime = "" + new Timestamp(regData.getAdminDate().getTime().getTime());
					}
					String msg = "Candidate: " + regData.getAppointmentId() + "\n" + "cannot be launched at this time. The earliest this appointment can be "
							+ "launched is " + ServerProperties.getPrometricPackageTokenBackwordTime() + " minutes before the registered appointment time."
							+ "\nThe appointment time for this candidate is " + appTime + ".";
					throw new KeyRequestException(msg);
				}
			}
		} catch (Exception ex) {			
			CacheProxy cp = null;
			Log.error("Error getting package string", ex);
			try {
				cp = CacheProxy.getInstance();
			} catch (Exception e) {
				//do nothing.
			}
			
			if (cp.getSiteAttributes().isPrometric()) {
				String appTimeString = "Unknown";
				if (regData.getAdminDate() != null) {
					appTimeString = "" + new Timestamp(regData.getAdminDate().getTime().getTime());
					long apptTime = regData.getAdminDate().getTimeInMillis();
					// The backward window is in minutes, and the long factors keep the arithmetic
					// in long. Example: a 30-minute window gives 1,800,000 ms, so an appointment
					// at 10,000,000 ms has an earliest launch of 8,200,000 ms, and a call at
					// 8,000,000 ms throws the too-early message.
					long backwardsAllowedTime = ServerProperties.getPrometricPackageTokenBackwordTime()*60L*1000L;

					long earliestTime = apptTime - backwardsAllowedTime;
					long currentTime = System.currentTimeMillis();
					if (currentTime < earliestTime) {
						Log.info("Candidate:{} cannot be launched at this time", regData.getAppointmentId());
						String msg = "Candidate: " + regData.getAppointmentId() + "\n" + "cannot be launched at this time. The earliest this appointment can be "
								+ "launched is " + ServerProperties.getPrometricPackageTokenBackwordTime() + " minutes before the registered appointment time."
								+ "\nThe appointment time for this candidate is " + appTimeString + ".";
						throw new KeyRequestException(msg);
					}
				}
			}
			// Unlike the shortcut at the top of the method, this fallback needs only a
			// disconnected password to be set, whether or not it was entered through the button.
			if (cp.getSecuredDisconnectedPassword() != null) {
				// its in disconnected mode so get the package string from local
				Log.error("CP is not connected, trying to load pkg string from local");				
				token = cp.getLocalServerManager().getPkgToken(pkgId);
				if (token == null) {
					throw new KeyRequestException("Internet connectivity to ETS is required on the cache proxy to launch this test session. "
							+ "Please ensure that cache proxy has internet connectivity or enter the disconnected password on the cache proxy "
							+ "by clicking the \"Disconnected Password\" button and restart the test.");
				}
				return token;
			}
			// High-risk sites get a connectivity alert and an exception whose text omits the
			// password option.
			if (cp.isHighRiskSite()) {
				Log.info("Could not get the package String, CP needs connectivity");
				if ( cp instanceof CacheProxyMode5 ) {
					AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.CP_CONNECTION_REQUIRED, null, null, null);
					queueEntry.setText("Cannot launch the test while CP is disconnected, needs connectivity");
					queueEntry.setNote("CP needs to be in connected mode, failure to do that will not allow the tests to launch while cache proxy is disconnected.");
					AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);            			
					CacheProxyMode5 cm5 = (CacheProxyMode5)cp;
					cm5.processAdminAlertMessage(alertMsg);
				} else {
    				try {
						CacheProxy.getInstance().getCommunicationCentral().getStatusCommunication().postAdminAlert(AdminAlert.CACHE_PROXY_ERROR);
					} catch (Throwable e) {
						Log.error("Prometric: Could not send admin alert", e);
					}
				}
				throw new KeyRequestException("Internet connectivity to ETS is required on the cache proxy to launch this test session.\n" + 
                            "Please ensure that cache proxy has internet connectivity\n");
			}
			Log.info("Could not get the package String, TCA needs to enter the disconnected password");
			// For other sites the alert asks for the day's disconnected password, and the
			// exception tells the operator to enter it and restart the test.
			if ( cp instanceof CacheProxyMode5 ) {
				String msg = "Cannot launch the test while CP is disconnected, need authentication";					
				String note = "TCA needs to enter the password for the day on the Cache proxy, failure to do that will not allow the tests to launch while cacheproxy is disconnected.";
				
				AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.DISCONNECTED_PASSWD_REQUIRED, null, null, null);
				queueEntry.setText("Cannot launch the test while CP is disconnected, need authentication");
				queueEntry.setNote(note);
				AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);            			
				CacheProxyMode5 cm5 = (CacheProxyMode5)cp;
				cm5.processAdminAlertMessage(alertMsg);
			} else {
				try {
					cp.getCommunicationCentral().getStatusCommunication().postAdminAlert(AdminAlert.CACHE_PROXY_ERROR);
				} catch (Throwable e) {
					Log.error("Could not send admin alert to prometric");
				}
			}
			throw new KeyRequestException("Internet connectivity to ETS is required on the cache proxy to launch this test session. "
					+ "Please ensure that cache proxy has Internet connectivity or enter the disconnected password on cacheproxy window, "
					+ "and then restart this test.");
		}

		// Reached only when the remote request returned a token that is not blank.
		return token;
	}

	@Override
	@PermitAll
	public void setPackageLoadDemand(String pkgId, String instance, long timestamp, boolean isLoadContents)
			throws PackageNotLoadedException {
		Log.info("LOAD-ON-DEMAND: setPackageLoadDemand(); package = {}; instance = {}; timestamp = {}", pkgId, instance, timestamp);
		// Does nothing unless the cache option is "SLAVE", so on other configurations the caller's
		// load request returns without loading. Steps: free memory if it is low, load the package
		// map, store it, load the ACDs where they apply, then load contents if requested.
		if (ServerProperties.getCacheOption().equals("SLAVE")) {
			// if memory is low unload the least used package
			HashMap<String, Object> packageData;
			Runtime runtime = Runtime.getRuntime();
			// Collecting garbage first makes the free-memory figure below reflect memory that can
			// actually be reclaimed.
			runtime.gc();
			double maxMem = runtime.maxMemory();
			// Free memory is the heap not yet allocated plus the free part of the allocated heap.
			// Example: max 1000 MB, total 800 MB, free 100 MB gives 300 MB, a ratio of 0.3.
			// Against a threshold of 0.4, that calls unloadPackageLeastUsed once, and memory is
			// not measured again.
			double freeMem = maxMem - runtime.totalMemory() + runtime.freeMemory();
			if ((freeMem / maxMem) < ServerProperties.getPackageUnloadMemoryThreshold()) {
				Log.info("LOAD-ON-DEMAND: memory threshold = {}, free memory % = {}, free memory = {}, max memory = {}", 
						ServerProperties.getPackageUnloadMemoryThreshold(), (freeMem/maxMem), freeMem, maxMem);
				CacheManager.getInstance().unloadPackageLeastUsed();
				runtime.gc();
			}

			try {
				PackageAdminData adminData = CacheManager.getInstance().getLoadedPackage(pkgId);
				if (!adminData.isPackageLoaded()) {
					// Source choice: "File" synchronization, compared ignoring case, reads the
					// package file. Otherwise cloud mode reads from the cloud, and any other
					// setting sends a GetPackage request over the CF session.
					if (ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
						packageData = CacheLoader.getInstance().loadPackageFromFile(adminData);
					} else {
						if(ServerProperties.isServerCloudMode()) {
							packageData = CacheManager.getInstance().getPackageFromCloud(adminData.getPkgId(), adminData);
						} else {
							packageData = (HashMap<String, Object>) ServerUtility.sendRequestCFSession(new GetPackage(null, "SLAVE", pkgId));
						}
					}
					
					Runtime.getRuntime().gc();
					// A null map throws here, but the Throwable catch below replaces it with the
					// generic not-loaded message.
					if (packageData == null) {
						Log.info("LOAD-ON-DEMAND: package {} is not available", pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
					}
					// Registers the map under this instance and timestamp; the package then counts
					// as loaded in CacheManager.
					CacheManager.getInstance().setPackage(pkgId, packageData, instance, timestamp);

					boolean acdLoad = false;
					// ACDs are fetched only when the package did not come from a file, and only
					// for MST load-on-demand packages with a nonzero ACD download time. That is
					// the opposite of ensureACDCellLoaded, which handles the zero case.
					if (!ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
						acdLoad = true;
					}
					
					if (acdLoad == true &&  (adminData.getPkgStructure().equals("MST")) 
							&& adminData.isLoadOnDemand() && adminData.getACDDownloadTime() != 0) {						
						// load the ACD
						List<String> tssList = adminData.getTestSetIdList(false);
						List<String> adminList = adminData.getActiveAdminCodeList();
						
						List<AdminControlDef> acdList = null;
						if(ServerProperties.isServerCloudMode()) {
							Log.info("Package structure is MST for package code = {}, this is cloud mode and loading acd data",adminData.getPkgId());
							acdList = CacheManager.getInstance().getACDFromCloud(adminData.getPkgId());
						} else {
							GetAdminData req = new GetAdminData(null, adminData.getPkgId(), tssList, adminList);
							acdList = (List<AdminControlDef>) ServerUtility.sendRequestCFSession(req);
						}
						// An empty ACD list fails the whole load even though the package map was
						// already stored by setPackage above.
						if (acdList.size() <= 0) {
							Log.info("LOAD-ON-DEMAND: ACD is empty. Package = {}, TSS = {}, admin = {}", pkgId, tssList, adminList);
							throw new PackageNotLoadedException("ACD for package [" + pkgId + "] is not available");
						}
						AdminCacheManager.getInstance().loadACD(acdList);
					}
					
					Log.info("LOAD-ON-DEMAND: package {} is loaded successfully", pkgId);
					
				} else {
					// set last access timestamp
					adminData.setLastAccessTimestamp(System.currentTimeMillis());
					Log.debug("LOAD-ON-DEMAND: package is accessed - {}", adminData.getPackageLoadedStatus());
				}

				// Contents are loaded here even when the package itself was already loaded, as
				// long as they were requested and the DataManager does not have them yet.
				if ( isLoadContents && !CacheServiceHandler.getDataManager().isContentLoaded(pkgId)) {
					loadContents(pkgId, adminData);
					Log.info("LOAD-ON-DEMAND: package contents {} is loaded successfully", pkgId);
				}

			} catch (Throwable e) {
				Log.info("LOAD-ON-DEMAND: Error to download load-on-demand package {}", pkgId, e);
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
		}
		return;
	}
	
	@PermitAll
	private void loadContents(String pkgId, PackageAdminData adminData) throws CacheServiceException {
		Log.debug("loadContents(): {}", adminData);
		if ( ! CacheServiceHandler.getDataManager().isContentLoaded(pkgId)) {
			Log.debug("Contents is not loaded in DataManager");
			Map<String, Object> contents = null;
			if(ServerProperties.isServerCloudMode()) {
				Log.debug("Server is in Cloud mode");
				// For an elastic-cache-enabled package, contents stay null and the check after
				// this block throws PackageNotLoadedException.
				if(ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
					Log.error("Not loading the contents for pkg:" + pkgId + "as it is elastic cache enabled, by this time master should load them and we should not reach to this point");
					contents = null;
				}else {
					// read the content file from file or from the cloud
					try {
						// The decryption key is derived from the package's key password, so the
						// key password must already be set before the content file is read.
						if (ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
							File contentFile = new File(adminData.getFileLocation(), adminData.getContentFile());
							SecretKey secretKey = EncryptionHelper.generateSecretKey(adminData.getKeyPassword());
							contents = ServerUtility.getPackageFileAccess().readContentFile(contentFile, secretKey);
						}else {
							contents = CacheManager.getInstance().getServerCFileUrlByVersion(adminData);
						}
						CacheServiceHandler.getDataManager().setContentCache(pkgId, contents);
					} catch (Exception e) {
						Log.error("CACHE LOADER: Content file does not exist", e);
						contents = null;
					}
				}
				if (contents == null) {
					Log.info("CACHE LOADER: Content file does not exist for package {} with version {} in Cloud S3.", adminData.getPkgId(), adminData.getSystemVersion());
					throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
				}
			} else {
				Log.debug("Server is not in Cloud mode");
				File contentFile = new File(adminData.getFileLocation(), adminData.getContentFile());
				try {
					SecretKey secretKey = EncryptionHelper.generateSecretKey(adminData.getKeyPassword());
					contents = ServerUtility.getPackageFileAccess().readContentFile(contentFile, secretKey);
					// A null result throws inside the try. The catch then logs it as a loading
					// error and throws the same not-available message.
					if (contents == null) {
						Log.info("CACHE LOADER: Content file does not exist {}", contentFile.getAbsolutePath());
						throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
					}
				} catch (Exception e) {
					Log.error("CACHE LOADER: Content file loading error {}", contentFile.getAbsolutePath(), e);
					throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
				}
			}
			
			Log.info("content is not null for pkgId = {}", pkgId);
			// Stores the contents in the DataManager; isContentLoaded then reports true for this
			// package on later calls.
			CacheServiceHandler.getDataManager().setContentCache(pkgId, contents);
		}
	}

	@Override
	@PermitAll
	public boolean isAllowSynchronize(String instance, List<String> urlList, Map<String, Long> lastAccessMap) {
		// Delegates the decision to CacheManager, passing the instance, URL list and last-access
		// map through unchanged.
		return CacheManager.getInstance().isAllowSynchronize(instance, urlList, lastAccessMap);
	}

	@Override
	@PermitAll
	public PackageData getPackageData(String pkgId, String instance) throws PackageNotLoadedException {
		// Throws when no PackageCache exists; the instance argument is passed through to choose
		// which package copy is returned.
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getPackage(instance);
	}

	@Override
	@PermitAll
	public int getNextComponentIndex(String pkgId, String compId, int numComp) throws PackageNotLoadedException {
		// Null ids give -1 instead of an exception, while an unknown package throws. The lookups
		// below follow the same pattern: null ids return null, and a missing sub-cache throws.
		if (pkgId == null || compId == null) {
			return -1;
		}
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getNextComponentIndex(compId, numComp);
	}

	@Override
	@PermitAll
	public SectionCache getSectionCache(String pkgId, String testSetCompId, String testSectionCompId)
			throws PackageNotLoadedException {
		// Only pkgId and testSectionCompId are guarded, so a null testSetCompId is passed on to
		// the section cache.
		if (pkgId == null || testSectionCompId == null) {
			return null;
		}
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getSectionCache(testSetCompId, testSectionCompId);
	}

	@Override
	@PermitAll
	public MessageCacheData getMessage(String pkgId, String compId, int pos) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Messages come from a separate MessageCache per package, so a package without one is
		// reported as not loaded.
		final MessageCache cache = CacheManager.getInstance().getMessageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getMessage(compId, pos);
	}

	@Override
	@PermitAll
	public HelpScreenData[] getAllHelpScreen(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Six methods read from the same per-package HelpCache: help screens, directions, help,
		// suppression, response help and attributes.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getAllHelpScreen(compId);
	}

	@Override
	@PermitAll
	public DirectionBehaviourData[] getAllDirection(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns every direction-behaviour entry that the help cache holds for the component.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getAllDirection(compId);
	}

	@Override
	@PermitAll
	public HelpLookupData getHelp(String pkgId, String compId, int pos) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// The position selects which help entry of the component is returned.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getHelp(compId, pos);
	}

	@Override
	@PermitAll
	public HelpSuppressedData getHelpSuppress(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the help-suppression data that the help cache holds for the component.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getHelpSuppress(compId);
	}

	@Override
	@PermitAll
	public HelpLookupData getRespHelp(String pkgId, String compId, int type) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// The type argument selects which response help entry is returned.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getRespHelp(compId, type);
	}

	@Override
	@PermitAll
	public HelpGroup.Attribute getHelpAttribute(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the HelpGroup attribute that the help cache holds for the component.
		final HelpCache cache = CacheManager.getInstance().getHelpCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getAttribute(compId);
	}

	@Override
	@PermitAll
	public List<InxclusionCacheData> getInxclusionRule(String pkgId, String attribute) throws PackageNotLoadedException {
		// Rules are looked up by attribute name, not by component id.
		if (pkgId == null || attribute == null) {
			return null;
		}
		final InxclusionRuleCache cache = CacheManager.getInstance().getInxclusionRuleCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getRule(attribute);
	}

	@Override
	@PermitAll
	public String getInxclusionPrintText(String pkgId) throws PackageNotLoadedException {
		// No null guard here: any pkgId, including null, goes straight to CacheManager, and a
		// missing cache throws.
		final InxclusionRuleCache cache = CacheManager.getInstance().getInxclusionRuleCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getPrintText();
	}

	@Override
	@PermitAll
	public String getLatestCompId(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Maps a component id to the latest component id recorded for it in the package.
		final LatestCompIdCache cache = CacheManager.getInstance().getLatestCompIdCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getLatestCompId(compId);
	}

	@Override
	@PermitAll
	public ReferenceGroup getReference(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the reference group that the reference cache holds for the component.
		final ReferenceCache cache = CacheManager.getInstance().getReferenceCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getReference(compId);
	}

	@Override
	@PermitAll
	public GISData getGIS(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the GIS data that the GIS cache holds for the component.
		final GisCache cache = CacheManager.getInstance().getGisCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getGIS(compId);
	}

	@Override
	@PermitAll
	public DependencyData getDependencyData(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the dependency data that the dependency cache holds for the component.
		final DependencyCache cache = CacheManager.getInstance().getDependencyCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getDependencyData(compId);
	}

	@Override
	@PermitAll
	public DependencyData[] getAllDependencyData(String pkgId) throws PackageNotLoadedException {
		// Unlike the single-component lookup, there is no null guard, and every dependency entry
		// of the package is returned.
		final DependencyCache cache = CacheManager.getInstance().getDependencyCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getAllDependencyData();
	}

	@Override
	@PermitAll
	public ReviewParameter getReviewParameter(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId == null || compId == null) {
			return null;
		}
		// Returns the review parameter that the review cache holds for the component.
		final ReviewCache cache = CacheManager.getInstance().getReviewCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getReviewParameter(compId);
	}

	@Override
	@PermitAll
	public ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemCompId) throws PackageNotLoadedException {
		if (pkgId == null || itemCompId == null) {
			return null;
		}
		// Returns the cached item info for one item component id.
		final ItemInfoCache cache = CacheManager.getInstance().getItemInfoCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return cache.getItemInfoCacheData(itemCompId);
	}

	@Override
	@PermitAll
	public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int systemVersion)
			throws PackageNotLoadedException {
		if (pkgId == null) {
			return null;
		}
		// Only the package id is used: the whole item-info map of the package's cache is returned.
		final ItemInfoCache cache = CacheManager.getInstance().getItemInfoCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getItemInfoCacheDataList();
	}

	@Override
	@PermitAll
	public ItemSetData getItemSetCacheData(String pkgId, String itemSetCompId) throws PackageNotLoadedException {
		if (pkgId == null || itemSetCompId == null) {
			return null;
		}
		// Returns the item-set data for one item-set component id.
		final ItemSetCache cache = CacheManager.getInstance().getItemSetCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return cache.getItemSetCacheData(itemSetCompId);
	}

	@Override
	@PermitAll
	public ItemGroupData getItemGroupData(String pkgId, String itemGroupCompId) throws PackageNotLoadedException {
		if (pkgId == null || itemGroupCompId == null) {
			return null;
		}
		// Returns the item-group data for one item-group component id.
		final ItemGroupCache cache = CacheManager.getInstance().getItemGroupCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return cache.getItemGroupData(itemGroupCompId);
	}

	@Override
	@PermitAll
	public PreBuildObjectData getPreBuildObject(String pkgId, String testSetId, int objectId, String instance)
			throws PackageNotLoadedException {
		// Pre-built object caches are kept per package and test set. The three overloads differ
		// only in how the object is chosen: by object id, by form code, or by constraint, admin
		// and time.
		final PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getPreBuildObject(objectId, instance);
	}

	@Override
	@PermitAll
	public PreBuildObjectData getPreBuildObject(String pkgId, String testSetId, String formCode, String instance)
			throws PackageNotLoadedException {
		final PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getPreBuildObject(formCode, instance);
	}

	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String testSetId, String constraint, String adminCode,
			long adminTime, List<String> excludeForms, String instance) throws PackageNotLoadedException {
		// Selection uses the constraint, admin code and admin time, skipping any forms listed in
		// excludeForms.
		final PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getPreBuildObject(constraint, adminCode, adminTime, excludeForms, instance);
	}

	@Override
	public List<String> getDeliverableForm(String pkgId, String testSetId, String adminCode)
			throws PackageNotLoadedException {
		// Lists the forms that can be delivered for the admin code in this package and test set.
		final PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getDeliverableForm(adminCode);
	}

	@Override
	public FormData getForm(String pkgId, String testSetId, List<String> auList) throws PackageNotLoadedException {
		// Form mapping is also cached per package and test set. Here the list of assembly units
		// picks the form.
		final FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getForm(auList);
	}

	@Override
	public Map<FormData, String> getFormToAUMap(String pkgId, String testSetId) throws PackageNotLoadedException {
		// Returns the whole mapping from each form to its unit string for this test set.
		final FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getFormToAUMap();
	}

	@Override
	public String getBaseFormTemplate(String pkgId, String testSetId, String baseFormCode)
			throws PackageNotLoadedException {
		// Returns the template stored for the base form code.
		final FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getBaseFormTemplate(baseFormCode);
	}

	@Override
	public TestConfigData getTestConfigData(String instance, String pkgId, String testSetId, String adminCode) {
		// When an instance is given, the test-config sync timestamp for that instance, package and
		// admin code is updated before the data is returned.
		final TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		if (instance != null) {
			CacheManager.getInstance().getCacheAccessInfo().updateTestConfigSynchTimestamp(instance, pkgId, adminCode);
		}

		return cache.getTestConfigData(adminCode);
	}

	@Override
	@PermitAll
	public Map<String, TestConfigData> getBlockForms(String instance, String pkgId, String testSetId) {
		final TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		if (instance != null) {
			// The literal "Block Forms" takes the admin-code slot, so block-form sync is tracked
			// separately from each admin's config.
			CacheManager.getInstance().getCacheAccessInfo().updateTestConfigSynchTimestamp(instance, pkgId,
					"Block Forms");
		}

		return cache.getBlockForms();
	}

	@Override
	@PermitAll
	public List<String> findFullFormCode(String pkgId, String testSetId, String adminCode, String partialFormCode) {
		// Finds full form codes that match the partial code for the admin.
		final TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.findFullFormCode(adminCode, partialFormCode);
	}

	@Override
	public ScoreConfigData getScoreConfigData(String pkgId, String testSetId, String adminCode, String scoreVersion) {
		// Score configuration comes from the per-package, per-test-set ESKM cache, selected by
		// admin code and score version.
		final ESKMCache cache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getScoreConfig(adminCode, scoreVersion);
	}

	@Override
	public List<ScoreConfigData> getScoreConfigData(String instance, String pkgId, String testSetId, String adminCode,
			List<String> scoreVersions) {
		// The list overload returns the configurations for several score versions of one admin in
		// a single call.
		final ESKMCache cache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getScoreConfig(adminCode, scoreVersions);
	}

	@Override
	@PermitAll
	public SessionParameters getSessionParameters(String pkgId) throws PackageNotLoadedException {
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		// Reads the package copy named "Not Clone" and takes the session parameters of its first
		// session.
		SessionData sessionData = cache.getPackage("Not Clone").getFirstSessionData();
		return sessionData.getSessionParameters();
	}

	@Override
	public boolean isPackageRestartable(String pkgId) throws PackageNotLoadedException {
		final PackageCache cache = CacheManager.getInstance().getPackageCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		// Returns the restartable flag that the package cache holds.
		return cache.isRestartable();
	}

	@Override
	@PermitAll
	public CMPStartParameter getCMPStartParameter(String pkgId) {
		// Delegates without any not-loaded check; whatever CacheManager returns for the package is
		// passed back.
		return CacheManager.getInstance().getCMPStartParameter(pkgId);
	}

	@Override
	@PermitAll
	public void setButtonText(String pkgId, ButtonAttributes button) throws PackageNotLoadedException {
		// Unlike the lookups, this writes into the shared button-text cache, so the change is seen
		// by later readers of that package.
		final ButtonTextCache cache = CacheManager.getInstance().getButtonTextCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		cache.setButtonText(button);
	}

	@Override
	public String getKeyPassword(String pkgId) throws PackageNotLoadedException {
		// Uses ServerUtility rather than CacheManager, so the error says "configured". The result
		// can still be null on the cache-proxy path until a key string has been fetched.
		PackageAdminData pkgAdminData = ServerUtility.getPackageAdminData(pkgId);
		if (pkgAdminData == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been configured");
		}
		return pkgAdminData.getKeyPassword();
	}

	@Override
	@PermitAll
	public ScoreConfigSession getScoreConfigSession(String pkgId, String testSetId, String adminCode)
			throws PackageNotLoadedException {
		// Returns the score-config session for the admin from the per-test-set ESKM cache.
		final ESKMCache cache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getScoreConfigSession(adminCode);
	}

	@Override
	@PermitAll
	public ScoreConfigSession getScoreConfigSession(String pkgId, String testSetId, String adminCode,
			String scoreVersion) throws PackageNotLoadedException {
		// Same as above, narrowed to one score version.
		final ESKMCache cache = CacheManager.getInstance().getESKMCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getScoreConfigSession(adminCode, scoreVersion);
	}

	@Override
	@PermitAll
	public ItemTableData getItemTableData(String pkgId, String auId) throws PackageNotLoadedException {
		// Item tables are read from the package's MST component cache by assembly unit id.
		final MSTCompCache cache = CacheManager.getInstance().getMSTCompCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return cache.getItemTableData(auId);
	}

	@Override
	@PermitAll
	public AIDIData getAIDIData(String programCode) {
		// AIDI data is kept per program code in a singleton cache, not per package, so no package
		// check is made.
		return AIDICache.getInstance().getAIDIData(programCode);
	}

	@Override
	@PermitAll
	public List<String> getAllAIDIProgramCode() {
		// Returns every program code that has AIDI data.
		return AIDICache.getInstance().getAllAIDIProgramCode();
	}

	@Override
	@PermitAll
	public AIDIParam getAIDIParam(String programCode) {
		// Returns the AIDI parameters stored for the program code.
		return AIDICache.getInstance().getAIDIParam(programCode);
	}

	@Override
	@PermitAll
	public ExclusionData getExclusionData(String pkgStruct, String programCode, String testCode, String appointmentId, URLData remoteURL) {
		// Only "Legacy" uses FormExclusionCache; every other structure string reads from
		// AUExclusionCache.
		if (pkgStruct.equals("Legacy")) {
			return FormExclusionCache.getInstance().getExclusionData(programCode, testCode, appointmentId);
		}
		return AUExclusionCache.getInstance().getExclusionData(programCode, testCode, appointmentId);
	}

	@Override
	@PermitAll
	public ExclusionProgramData getExclusionProgramData(String pkgStruct, String programCode, String siteCode,
			URLData remoteURL) {
		// Same structure switch as above, for program-level exclusion data by site.
		if (pkgStruct.equals("Legacy")) {
			return FormExclusionCache.getInstance().getExclusionProgramData(programCode, siteCode);
		}
		return AUExclusionCache.getInstance().getExclusionProgramData(programCode, siteCode);
	}

	@Override
	@PermitAll
	public ExclusionParam getExclusionParam(String pkgStruct, String programCode) {
		// Same structure switch, for the exclusion parameters of one program.
		if (pkgStruct.equals("Legacy")) {
			return FormExclusionCache.getInstance().getExclusionParam(programCode);
		}
		return AUExclusionCache.getInstance().getExclusionParam(programCode);
	}

	/**
	 * Retrieves the exclusion params for programCodeList
	 */
	@Override
	@PermitAll
	public Map<String, List<ExclusionParam>> getExclusionParam(List<String> programCodeList) {
		// Merges both exclusion caches, so each program code maps to at most two entries: the
		// form-exclusion entry first, then the AU-exclusion entry. Example: a code present in both
		// gives a two-element list, and a code in neither is absent from the map.
		Map<String, List<ExclusionParam>> map = new HashMap<String, List<ExclusionParam>>();
		Map<String, ExclusionParam> map1 = FormExclusionCache.getInstance().getExclusionParamMap(programCodeList);
		for (String programCode : map1.keySet()) {
			List<ExclusionParam> list = map.get(programCode);
			if (list == null) {
				list = new ArrayList<ExclusionParam>();
				map.put(programCode, list);
			}
			list.add(map1.get(programCode));
		}

		Map<String, ExclusionParam> map2 = AUExclusionCache.getInstance().getExclusionParamMap(programCodeList);
		for (String programCode : map2.keySet()) {
			List<ExclusionParam> list = map.get(programCode);
			if (list == null) {
				list = new ArrayList<ExclusionParam>();
				map.put(programCode, list);
			}
			list.add(map2.get(programCode));
		}

		return map;
	}

	@Override
	@PermitAll
	public List<FormRelationshipData> getFormRelationship(String pkgId, String formCode) {
		// Form relationships are cached per package and looked up by form code.
		final FormRelationshipCache cache = CacheManager.getInstance().getFormRelationshipCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.getFormRelationship(formCode);
	}
	
	@Override
	@PermitAll
	public CombAssignData selectCombAssignData(String pkgId, String testSetId, String formCode) {
		// The combination-assignment cache is kept per package and test set, and the form code
		// chooses the entry.
		final CombAssignCache cache = CacheManager.getInstance().getCombAssignCache(pkgId, testSetId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}

		return cache.selectCombAssignData(formCode);
	}
}
