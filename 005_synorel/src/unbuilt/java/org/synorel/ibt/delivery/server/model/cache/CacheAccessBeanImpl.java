/*
 * Serves as a facade that answers package-cache lookups and makes sure packages are loaded before
 * they are read, working mostly through the CacheManager singleton and the per-package caches it
 * returns. Most lookups follow one pattern: null key arguments give null, a missing per-package
 * cache raises PackageNotLoadedException, and anything else is delegated unchanged. Loading goes
 * through ensurePackageLoaded, which picks a path by server container type. Under the per-package
 * semaphore it may call CacheLoader, the cache proxy or setPackageLoadDemand, which in turn may
 * call loadContents. Every semaphore holder re-reads the package state after acquiring and
 * releases in a finally block only if it acquired. The class keeps no instance state beyond a
 * static logger.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheAccessBeanImpl extends ClassBase
		implements CacheAccessIF {
	private static final long serialVersionUID = 5932476051224797910L;
	private static final Logger Log = LoggerFactory.getLogger(CacheAccessBeanImpl.class);

	public CacheAccessBeanImpl() {
	}

	/**
	 * Checks only whether CacheManager holds a PackageCache for the id. It does not consult the
	 * isPackageLoaded flag on PackageAdminData that ensurePackageLoaded relies on, so the two can
	 * disagree for a package whose admin data exists but whose content is not loaded.
	 */
	@Override
	public boolean isPackageLoaded(String pkgId) {
		return CacheManager.getInstance().getPackageCache(pkgId) != null;
	}

	@Override
	public List<PackageAdminData> getLoadedPackages() {
		return CacheManager.getInstance().getLoadedPackages();
	}

	@Override
	public List<PackageAdminData> getLoadedPackages(String contentType) {
		return CacheManager.getInstance().getLoadedPackages(contentType);
	}

	@Override
	public PackageAdminData getLoadedPackage(String pkgId) {
		return CacheManager.getInstance().getLoadedPackage(pkgId);
	}

	@Override
	public HashMap<String, Object> getPackage(String pkgId) {
		return CacheManager.getInstance().getPackage(pkgId);
	}
	/**
	 * Passes requestType and remoteAddress through unchanged to CacheManager. The no-argument
	 * variant above omits them.
	 */
	@Override
	public HashMap<String, Object> getPackage(String pkgId, String requestType, String remoteAddress) {
		return CacheManager.getInstance().getPackage(pkgId, requestType, remoteAddress);
	}
	/**
	 * Builds a fresh PackageAdminData carrying only the id and the pre-built object mode "DUAL",
	 * and lets the package reader fill in the rest. It loads only when the reader marks the
	 * package as existing. A package that does not exist returns silently, with no exception and
	 * no log line.
	 */
	@Override
	public void loadPackage(String pkgId) throws PackageNotLoadedException {
		PackageAdminData pkgAdminData = new PackageAdminData();
		pkgAdminData.setPkgId(pkgId);
		pkgAdminData.setPreBuiltObjectMode("DUAL");
		// The reader fills pkgAdminData in place and its return value is ignored, so the
		// isPackageExist check on the next line depends on this call having mutated the object.
		ServerUtility.getPackageReader().getLatestPackageInfo(pkgAdminData);
		if (pkgAdminData.isPackageExist()) {
			CacheLoader.getInstance().loadPackage(pkgAdminData, true);
		}
	}

	/**
	 * Extends the package-level guarantee to one admin: the package must load first, then on
	 * container type 3 an eSKM package whose admin code is missing from its admin data is fetched
	 * through the cache proxy while the per-package semaphore is held.
	 */
	@Override
	public void ensurePackageLoaded(String pkgId, String adminCode, boolean isRestart) throws PackageNotLoadedException {
		// Runs first and may throw, so the admin check below only runs once the package itself has
		// passed its own loading rules.
		ensurePackageLoaded(pkgId, isRestart);
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// Takes the admin path only when all four tests hold. A blank admin code such as "  "
		// trims to length 0 and falls to the else branch, which just logs. An admin that is
		// already present also skips the semaphore entirely.
		if (ServerProperties.getContainerType() == 3 &&
				pkgAdminData.getScoreModule().equals("eSKM") &&
				adminCode != null && adminCode.trim().length() != 0 &&
				pkgAdminData.getAdminData(adminCode) == null) {
			Log.info("CACHE LOADER (Admin): the admin is NOT found! admin = {}", pkgId + "." + adminCode);
			Semaphore semaphore = null;
			boolean acquired = false;
			try {
				// When the proxy is not connected, the method logs and returns normally without
				// loading the admin, so callers carry on even though the admin data may still be
				// missing.
				if (CacheProxy.getInstance().isConnected()) {
					// Shares the semaphore for this package id with the package-level overload, so
					// admin loads and package loads for the same id never run concurrently through
					// these paths.
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					Log.info("CACHE LOADER (Admin): Semaphore available permits = " +semaphore.availablePermits() + ", package = {}", pkgId);
					// Waits at most the configured timeout, in milliseconds. On timeout it throws
					// before acquired is set, so the finally block does not release a permit this
					// thread never took.
					boolean lock = semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS);
					if (!lock) {
						Log.info("CACHE LOADER (Admin): Semaphore is timeout, admin = {}", pkgId + "." + adminCode);
						throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
					}
					// Checks again after acquiring, because another thread holding the permit may
					// have loaded the admin while this one waited. Without this step the admin
					// would be loaded twice.
					boolean isLoad = (CacheManager.getInstance().getLoadedPackage(pkgId).getAdminData(adminCode) != null);
					Log.info("CACHE LOADER (Admin): Semaphore is acquired, admin = {}, isLoad = {}", pkgId + "." + adminCode, isLoad);
					acquired = true;
					if (!isLoad) {
						CacheProxy.getInstance().getLocalServerManager().loadPackageCache(pkgId, true);
					} else {
						Log.info("CACHE LOADER (Admin): the admin {} is already loaded", pkgId + "." + adminCode);
					}
				} else {
					Log.info("CACHE LOADER (Admin): CacheProxy is not connected, continue launching ......");
				}
			} catch (InterruptedException ex) {
				Log.info("CACHE LOADER (Admin): Semaphore is interrupted. admin = {}", pkgId + "." + adminCode, ex);
				throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
			} catch (PackageNotLoadedException ex) {
				throw ex;
			} catch (Exception ex) {
				Log.info("CACHE LOADER (Admin)", ex);
				throw new PackageNotLoadedException("The admin [" + pkgId + "." + adminCode + "] has NOT been loaded");
			} finally {
				// Releases only after a successful acquire. Calling release on a Semaphore without
				// a matching acquire would add an extra permit and let more threads in at once.
				if (semaphore != null && acquired) {
					semaphore.release();
					Log.info("CACHE LOADER (Admin): Semaphore is released. package = {}", pkgId);
				}
			}
		} else {
			Log.info("CACHE LOADER (Admin): admin = {}, not an eSKM package or not a local server", adminCode);
		}
	}
	
	/**
	 * Chooses among three behaviours by container type. Types 2 and 4 load the whole package when
	 * no admin data exists. Type 3 requires admin data and loads missing content under the
	 * semaphore. Any other type requires the package to be loaded or marked load-on-demand.
	 */
	@Override
	public void ensurePackageLoaded(String pkgId, boolean isRestart) throws PackageNotLoadedException {
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		// For container types 2 and 4, a package with no admin data is loaded by id and the method
		// returns at once, without refreshing an access timestamp.
		if (pkgAdminData == null &&
				(ServerProperties.getContainerType() == 2 ||
				ServerProperties.getContainerType() == 4)) {
			CacheLoader.getInstance().loadPackage(pkgId);
			return;
		}
		if (ServerProperties.getContainerType() == 3) {
			if (pkgAdminData == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			// The loaded flag is checked once without the lock as a fast path; an already-loaded
			// package only gets its access timestamp refreshed in the else branch.
			if (!pkgAdminData.isPackageLoaded()) {
				Semaphore semaphore = null;
				boolean acquired = false;
				try {
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					Log.info("CACHE LOADER: Semaphore available permits = " +semaphore.availablePermits() + ", package = {}", pkgId);
					boolean lock = semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS);
					if (!lock) {
						Log.info("CACHE LOADER: Semaphore is timeout, package = {}", pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
					}
					// Re-reads the admin data after acquiring, since a thread that held the permit
					// earlier may have loaded the content already.
					pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
					Log.info("CACHE LOADER: Semaphore is acquired, package = {}, loaded = {}", pkgId, pkgAdminData.isPackageLoaded());
					acquired = true;
					if (!pkgAdminData.isPackageLoaded())
						CacheLoader.getInstance().loadPackageContent(pkgId);
					else {
						// Records the access time even when no load was needed, so an access made
						// while another thread did the loading is still counted.
						pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
						Log.debug("CACHE LOADER: package is accessed - {}", pkgAdminData.getPackageLoadedStatus());
					}
				} catch (InterruptedException ex) {
					Log.info("CACHE LOADER: Semaphore is interrupted. package = {}", pkgId, ex);
					throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
				} finally {
					if (semaphore != null && acquired) {
						semaphore.release();
						Log.info("CACHE LOADER: Semaphore is released. package = {}", pkgId);
					}
				}
			} else {
				pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
				Log.debug("CACHE LOADER: package is accessed - {}", pkgAdminData.getPackageLoadedStatus());
			}
		} else if (pkgAdminData == null || !pkgAdminData.isLoadOnDemand() && !pkgAdminData.isPackageLoaded()) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else if (pkgAdminData.isLoadOnDemand()) {
			Semaphore semaphore = null;
			boolean acquired = false;
			try {
				// A load is needed when the flag says not loaded, or when a restart is requested
				// and the content data manager lacks the package contents. For example,
				// loaded=true, isRestart=true and contents absent still takes the locked path.
				if (!pkgAdminData.isPackageLoaded() || isRestart && !CacheServiceHandler.getDataManager().isPackagedLoaded(pkgId)) {
					semaphore = CacheManager.getInstance().getSemaphore(pkgId);
					Log.info("LOAD-ON-DEMAND: Semaphore available permits = {}, package = {}", semaphore.availablePermits(), pkgId);
					boolean lock = semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS);
					if (!lock) {
						Log.info("LOAD-ON-DEMAND: Semaphore is timeout, package = {}", pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
					}
					// Re-reads after acquiring so a package loaded by the previous permit holder
					// is not downloaded again.
					pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
					Log.info("LOAD-ON-DEMAND: Semaphore is acquired, package = {}, loaded = {}, contents = {}", pkgId, pkgAdminData.isPackageLoaded(), 
							CacheServiceHandler.getDataManager().isPackagedLoaded(pkgId));
					acquired = true;
					// Re-evaluates the same condition against fresh state. Only the thread that
					// still finds work to do calls setPackageLoadDemand; the others just touch the
					// timestamp.
					if (!pkgAdminData.isPackageLoaded() || (isRestart && !CacheServiceHandler.getDataManager().isPackagedLoaded(pkgId))) {
						long lastAccessTimestamp = System.currentTimeMillis();
						// The server id is normalised by convertLocalhostURL before it is recorded
						// with the package.
						setPackageLoadDemand(pkgId, ServerUtility.convertLocalhostURL(ServerProperties.getServerId()), lastAccessTimestamp, isRestart);
						// Fetches the admin data again after loading, so the timestamp lands on
						// whatever object CacheManager now holds for the id.
						pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
						pkgAdminData.setLastAccessTimestamp(lastAccessTimestamp);
					} else {
						pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
						Log.debug("LOAD-ON-DEMAND: package is accessed - {}", pkgAdminData.getPackageLoadedStatus());
					}
				} else {
					pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
					Log.debug("LOAD-ON-DEMAND: package is accessed - {}", pkgAdminData.getPackageLoadedStatus());
				}
			} catch (Exception ex) {
				Log.error("LOAD-ON-DEMAND: Semaphore is interrupted. package = {}", pkgId, ex);
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			} finally {
				if (semaphore != null && acquired) {
					semaphore.release();
					Log.info("LOAD-ON-DEMAND: Semaphore is released. package = {}", pkgId);
				}
			}
		}
	}

	/**
	 * Does real work only when the cache option is "SLAVE"; any other option returns without
	 * loading. It may first free memory, then downloads the package when its flag is false, and on
	 * restart also loads missing contents.
	 */
	@Override
	public void setPackageLoadDemand(String pkgId, String serverId, long lastAccessTimestamp, boolean isRestart) throws PackageNotLoadedException {
		Log.info("LOAD-ON-DEMAND: setPackageLoadDemand(); package = {}; instance = {}; timestamp = {}", pkgId, serverId, lastAccessTimestamp);
		if (ServerProperties.getCacheOption().equals("SLAVE")) {
			Runtime runtime = Runtime.getRuntime();
			runtime.gc();
			double maxMem = runtime.maxMemory();
			// Free memory counts heap not yet allocated plus free space inside the allocated heap.
			// For example, max 1000 MB, total 600 MB and free 100 MB give 1000 - 600 + 100 = 500
			// MB, a ratio of 0.5.
			double freeMem = maxMem - runtime.totalMemory() + runtime.freeMemory();
			// When the free ratio is below the configured threshold, the least-used package is
			// unloaded and the garbage collector is asked to run again before the download.
			if (freeMem/maxMem < ServerProperties.getPackageUnloadMemoryThreshold()) {
				Log.info("LOAD-ON-DEMAND: memory threshold = {}, free memory % = {}, free memory = {}, max memory = {}", 
						ServerProperties.getPackageUnloadMemoryThreshold(), freeMem/maxMem, freeMem, maxMem);
				CacheManager.getInstance().unloadPackageLeastUsed();
				runtime.gc();
			}
			try {
				// Assumes admin data already exists for pkgId; the callers in this class reach
				// this point only after finding non-null admin data.
				PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
				if (!pkgAdminData.isPackageLoaded()) {
					Object packageCache = null;
					// Requests the package in "SLAVE" mode through the session sender, and expects
					// the reply to be a HashMap of package data.
					GetPackage request = new GetPackage(null, "SLAVE", pkgId);
					packageCache = ServerUtility.sendRequestCFSession(request);
					Runtime.getRuntime().gc();
					// A null reply means the package is not available. The Throwable catch below
					// rewraps this exception, so callers see the not-loaded message instead.
					if (packageCache == null) {
						Log.info("LOAD-ON-DEMAND: package {} is not available", pkgId);
						throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
					} else {
						CacheManager.getInstance().setPackage(pkgId, (HashMap<String, Object>) packageCache, serverId, lastAccessTimestamp);
						// Packages with structure "MST" also need their admin data: the admin code
						// list is requested and the reply is loaded into AdminCacheManager.
						if (pkgAdminData.getPkgStructure().equals("MST")) {
							GetAdminData request2 = new GetAdminData(null, pkgAdminData.getPkgId(), pkgAdminData.getAdminCodeList());
							List responseAlcData = (List) ServerUtility.sendRequestCFSession(request2);
							AdminCacheManager.getInstance().loadACD(responseAlcData);
						}
						Log.info("LOAD-ON-DEMAND: package {} is loaded successfully", pkgId);
					}
				} else {
					pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
					Log.debug("LOAD-ON-DEMAND: package is accessed - {}", pkgAdminData.getPackageLoadedStatus());
				}
				// Runs even when the package was already loaded, because a restart needs the
				// contents in the data manager and those are tracked apart from the package flag.
				if (isRestart && !CacheServiceHandler.getDataManager().isPackagedLoaded(pkgId)) {
					loadContents(pkgId, pkgAdminData);
					Log.info("LOAD-ON-DEMAND: package contents {} is loaded successfully", pkgId);
				}
			} catch (Throwable ex) {
				Log.info("LOAD-ON-DEMAND: Error to download load-on-demand package {}", pkgId, ex);
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
		}
	}

	/**
	 * Fills the content data manager for a package from either a local file or the remote master,
	 * as chosen by configuration. It does nothing when the contents are already present and throws
	 * PackageNotLoadedException when the source returns null.
	 */
	private void loadContents(String pkgId, PackageAdminData pkgAdminData) throws CacheServiceException {
		if (!CacheServiceHandler.getDataManager().isPackagedLoaded(pkgId)) {
			Map contentCache = null;
			if (ServerProperties.isLoadContentFromFile()) {
				// The file path joins the configured package cache directory and the content file
				// named in the admin data with the platform separator.
				String fileString = ServerProperties.getPackageCacheDirectory() + File.separator + pkgAdminData.getContentFile();
				contentCache = (HashMap) CacheServiceHandler.getDataManager().loadPackageContentFromFile(fileString);
				if (contentCache == null) {
					Log.info("CACHE LOADER: Content file does not exist {}", fileString);
					throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
				} else {
					CacheServiceHandler.getDataManager().setPackageContentCache(pkgId, contentCache);
				}
			} else {
				// Without file loading, the contents come from the remote cache server. A null
				// result is treated the same as a missing file.
				contentCache = CacheServiceHandler.getDataManager().loadPackageFromRemoteCacheServer(pkgId);
				if (contentCache == null) {
					Log.info("CACHE LOADER: {} contents is not available from master", pkgId);
					throw new PackageNotLoadedException("The package [" + pkgId + "] is not available");
				}
				CacheServiceHandler.getDataManager().setPackageContentCache(pkgId, contentCache);
			}
		}
	}

	@Override
	public TestCodeMap getTestCodeMap() {
		// Returns the map unwrapped by getMap from CacheManager's shared test code map; the
		// session overload below asks CacheManager directly with a session id.
		return CacheManager.getInstance().getTestCodeMap().getMap();
	}

	@Override
	public TestCodeMap getTestCodeMap(String sessionId) {
		return CacheManager.getInstance().getTestCodeMap(sessionId);
	}

	@Override
	public boolean isAllowSynchronize(String sessionId, List<String> execItemList, Map<String, Long> serverSynchMap) {
		return CacheManager.getInstance().isAllowSynchronize(sessionId, execItemList, serverSynchMap);
	}

	/**
	 * Unlike most lookups, this does not guard against null arguments; dataId goes straight to the
	 * PackageCache.
	 */
	@Override
	public PackageData getPackageData(String pkgId, String dataId) throws PackageNotLoadedException {
		PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
		if (pkgCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return pkgCache.getPackage(dataId);
		}
	}

	@Override
	public int getNextComponentIndex(String pkgId, String packageDataId, int compIndex) throws PackageNotLoadedException {
		// Returns -1 for null ids instead of throwing, so callers must treat a negative index as
		// "no next component".
		if (pkgId == null || packageDataId == null) {
			return -1;
		} else {
			PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
			if (pkgCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			} else {
				return pkgCache.getNextComponentIndex(packageDataId, compIndex);
			}
		}
	}

	@Override
	public SectionCache getSectionCache(String pkgId, String adminId, String sectionName) throws PackageNotLoadedException {
		// Only pkgId and sectionName are null-checked. adminId may be null and is handed on to the
		// PackageCache unchanged.
		if (pkgId == null || sectionName == null) {
			return null;
		} else {
			PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
			if (pkgCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			} else {
				return pkgCache.getSectionCache(adminId, sectionName);
			}
		}
	}

	@Override
	public MessageCacheData getMessage(String pkgId, String msgId, int pageId) throws PackageNotLoadedException {
		// Follows the common lookup rule: null ids give null, a missing message cache means the
		// package is not loaded, and pageId is passed through unchecked.
		if (pkgId != null && msgId != null) {
			MessageCache msgCache = CacheManager.getInstance().getMessageCache(pkgId);
			if (msgCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return msgCache.getMessage(msgId, pageId);
		} else {
			return null;
		}
	}

	@Override
	public HelpScreenData[] getAllHelpScreen(String pkgId, String sectionName) throws PackageNotLoadedException {
		// The help cache serves this and the next several lookups. Each checks its own key for
		// null, then delegates to one method of that cache.
		if (pkgId != null && sectionName != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getAllHelpScreen(sectionName);
		} else {
			return null;
		}
	}

	@Override
	public DirectionBehaviourData[] getAllDirection(String pkgId, String sectionName) throws PackageNotLoadedException {
		if (pkgId != null && sectionName != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getAllDirection(sectionName);
		} else {
			return null;
		}
	}

	@Override
	public HelpLookupData getHelp(String pkgId, String helpId, int helpIndex) throws PackageNotLoadedException {
		if (pkgId != null && helpId != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getHelp(helpId, helpIndex);
		} else {
			return null;
		}
	}

	@Override
	public HelpSuppressedData getHelpSuppress(String pkgId, String helpId) throws PackageNotLoadedException {
		if (pkgId != null && helpId != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getHelpSuppress(helpId);
		} else {
			return null;
		}
	}

	@Override
	public HelpLookupData getRespHelp(String pkgId, String itemId, int helpIndex) throws PackageNotLoadedException {
		if (pkgId != null && itemId != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getRespHelp(itemId, helpIndex);
		} else {
			return null;
		}
	}

	@Override
	public HelpGroup.Attribute getHelpAttribute(String pkgId, String attributeId) throws PackageNotLoadedException {
		if (pkgId != null && attributeId != null) {
			HelpCache helpCache = CacheManager.getInstance().getHelpCache(pkgId);
			if (helpCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return helpCache.getAttribute(attributeId);
		} else {
			return null;
		}
	}

	@Override
	public List<InxclusionCacheData> getInxclusionRule(String pkgId, String sectionName) throws PackageNotLoadedException {
		if (pkgId != null && sectionName != null) {
			InxclusionRuleCache inxclusionRuleCache = CacheManager.getInstance().getInxclusionRuleCache(pkgId);
			if (inxclusionRuleCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return inxclusionRuleCache.getRule(sectionName);
		} else {
			return null;
		}
	}

	@Override
	public String getInxclusionPrintText(String pkgId) throws PackageNotLoadedException {
		InxclusionRuleCache inxclusionRuleCache = CacheManager.getInstance().getInxclusionRuleCache(pkgId);
		if (inxclusionRuleCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return inxclusionRuleCache.getPrintText();
	}

	@Override
	public String getLatestCompId(String pkgId, String compId) throws PackageNotLoadedException {
		if (pkgId != null && compId != null) {
			// Resolves a component id to its latest form through the package's LatestCompIdCache.
			LatestCompIdCache ciCache = CacheManager.getInstance().getLatestCompIdCache(pkgId);
			if (ciCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return ciCache.getLatestCompId(compId);
		} else {
			return null;
		}
	}

	/**
	 * Gives the same result as the three-argument getScoreConfigData below; both read the
	 * package's ESKMCache.
	 */
	public ScoreConfigData getScoreConfig(String pkgId, String adminSection, String id) throws PackageNotLoadedException {
		ESKMCache scCache = CacheManager.getInstance().getESKMCache(pkgId);
		if (scCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return scCache.getScoreConfig(adminSection, id);
		}
	}

	@Override
	public ReferenceGroup getReference(String pkgId, String refId) throws PackageNotLoadedException {
		if (pkgId != null && refId != null) {
			ReferenceCache refCache = CacheManager.getInstance().getReferenceCache(pkgId);
			if (refCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return refCache.getReference(refId);
		} else {
			return null;
		}
	}

	@Override
	public GISData getGIS(String pkgId, String gisId) throws PackageNotLoadedException {
		if (pkgId != null && gisId != null) {
			GisCache gisCache = CacheManager.getInstance().getGisCache(pkgId);
			if (gisCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return gisCache.getGIS(gisId);
		} else {
			return null;
		}
	}

	@Override
	public DependencyData getDependencyData(String pkgId, String dependencyId) throws PackageNotLoadedException {
		if (pkgId != null && dependencyId != null) {
			DependencyCache dependencyCache = CacheManager.getInstance().getDependencyCache(pkgId);
			if (dependencyCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return dependencyCache.getDependencyData(dependencyId);
		} else {
			return null;
		}
	}

	@Override
	public DependencyData[] getAllDependencyData(String pkgId) throws PackageNotLoadedException {
		DependencyCache dependencyCache = CacheManager.getInstance().getDependencyCache(pkgId);
		if (dependencyCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return dependencyCache.getAllDependencyData();
	}

	@Override
	public ReviewParameter getReviewParameter(String pkgId, String key) throws PackageNotLoadedException {
		if (pkgId != null && key != null) {
			ReviewCache reviewCache = CacheManager.getInstance().getReviewCache(pkgId);
			if (reviewCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return reviewCache.getReviewParameter(key);
		} else {
			return null;
		}
	}

	@Override
	public ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemId) throws PackageNotLoadedException {
		if (pkgId != null && itemId != null) {
			ItemInfoCache itemInfoCache = CacheManager.getInstance().getItemInfoCache(pkgId);
			if (itemInfoCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return itemInfoCache.getItemInfoCacheData(itemId);
		} else {
			return null;
		}
	}

	@Override
	public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int usage) throws PackageNotLoadedException {
		// Only pkgId is checked. The usage argument does not take part in the lookup, and the
		// whole item info map is returned.
		if (pkgId == null) {
			return null;
		} else {
			ItemInfoCache itemInfoCache = CacheManager.getInstance().getItemInfoCache(pkgId);
			if (itemInfoCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return itemInfoCache.getItemInfoCacheDataList();
		}
	}

	@Override
	public ItemSetData getItemSetCacheData(String pkgId, String id) throws PackageNotLoadedException {
		if (pkgId != null && id != null) {
			ItemSetCache itemSetCache = CacheManager.getInstance().getItemSetCache(pkgId);
			if (itemSetCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return itemSetCache.getItemSetCacheData(id);
		} else {
			return null;
		}
	}

	@Override
	public ItemGroupData getItemGroupData(String pkgId, String id) throws PackageNotLoadedException {
		// Both ids must be non-null. The local variable shares its name with its type but refers
		// to the cache instance fetched here.
		if (pkgId != null && id != null) {
			ItemGroupCache ItemGroupCache = CacheManager.getInstance().getItemGroupCache(pkgId);
			if (ItemGroupCache == null) {
				throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
			}
			return ItemGroupCache.getItemGroupData(id);
		} else {
			return null;
		}
	}

	@Override
	public SKMTestUnitComponents getSKMTestUnitComponent(String pkgId) throws PackageNotLoadedException {
		SKMCache skmCache = CacheManager.getInstance().getSKMCache(pkgId);
		if (skmCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return skmCache.getSKMTestUnitComponent();
	}

	/**
	 * The three pre-built object lookups share one per-package cache and differ only in the key
	 * they pass: an index with a section name, or an instance id, form code and parameters.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, int preBuildIndex, String sectionName) throws PackageNotLoadedException {
		PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getPreBuildObject(preBuildIndex, sectionName);
	}

	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String instanceId, String formCode, String param) throws PackageNotLoadedException {
		PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getPreBuildObject(instanceId, formCode, param);
	}

	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String instanceId, String formCode, List<String> formCodeParams, String param)
			throws PackageNotLoadedException {
		PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getPreBuildObject(instanceId, formCode, formCodeParams, param);
	}

	@Override
	public List<String> getDeliverableForm(String pkgId, String adminCode) throws PackageNotLoadedException {
		PreBuiltObjectCache cache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getDeliverableForm(adminCode);
	}

	@Override
	public FormData getForm(String pkgId, List<String> formCodeLoadParam) throws PackageNotLoadedException {
		FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getForm(formCodeLoadParam);
	}
	@Override
	public String[] getTestletId(String pkgId, String formId) throws PackageNotLoadedException {
		FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getTestletId(formId);
	}
	@Override
	public List<String> getAllForm(String pkgId) throws PackageNotLoadedException {
		FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getAllForm();
	}
	@Override
	public HashMap getFormIdMapping(String pkgId) throws PackageNotLoadedException {
		FormMappingCache cache = CacheManager.getInstance().getFormMappingCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getFormIdMapping();
	}

	@Override
	public TestAdminData getTestConfigData(String sessionId, String pkgId, String testConfigId) {
		TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		if (sessionId != null) {
			CacheManager.getInstance().getCacheAccessInfo().updateTestConfigSynchTimestamp(sessionId, pkgId, testConfigId);
		}
		return cache.getTestConfigData(testConfigId);
	}

	@Override
	public Map<String, TestAdminData> getBlockForms(String sessionId, String pkgId) {
		TestConfigCache cache = CacheManager.getInstance().getTestConfigCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		if (sessionId != null) {
			// Records the sync under the fixed key "Block Forms" instead of a config id, so
			// block-form reads are tracked apart from single config reads.
			CacheManager.getInstance().getCacheAccessInfo().updateTestConfigSynchTimestamp(sessionId, pkgId, "Block Forms");
		}
		return cache.getBlockForms();
	}

	@Override
	public List<String> findFullFormCode(String pkgId, String displayFormCode, String blockCode) {
		TestConfigCache blockFormDataCache = CacheManager.getInstance().getTestConfigCache(pkgId);
		if (blockFormDataCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return blockFormDataCache.findFullFormCode(displayFormCode, blockCode);
	}

	@Override
	public ScoreConfigData getScoreConfigData(String pkgId, String adminCode, String scoreId) {
		ESKMCache eskmcache = CacheManager.getInstance().getESKMCache(pkgId);
		if (eskmcache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return eskmcache.getScoreConfig(adminCode, scoreId);
	}

	@Override
	public List<ScoreConfigData> getScoreConfigData(String sessionId, String pkgId, String adminCode, List<String> scoreIdList) {
		ESKMCache eskmcache = CacheManager.getInstance().getESKMCache(pkgId);
		if (eskmcache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return eskmcache.getScoreConfig(adminCode, scoreIdList);
	}

	@Override
	public void postExceptionData(ServerExceptionData serverExpData) {
		CacheManager.getInstance().getExceptionList().setExceptionData(serverExpData);
	}

	@Override
	public SessionParameters getSessionParameters(String pkgId) throws PackageNotLoadedException {
		PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
		if (pkgCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			// Asks the package cache for the data id "Not Clone", casts the result to PackageData,
			// and returns the parameters of its first session.
			return ((PackageData) pkgCache.getPackage("Not Clone")).getFirstSessionData().getSessionParameters();
		}
	}

	@Override
	public boolean isPackageRestartable(String pkgId) throws PackageNotLoadedException {
		PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
		if (pkgCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return pkgCache.isRestartable();
		}
	}

	@Override
	public CMPStartParameter getCMPStartParameter(String paramType) {
		return CacheManager.getInstance().getCMPStartParameter(paramType);
	}

	@Override
	public void setButtonText(String key, ButtonAttributes btnAttr) throws PackageNotLoadedException {
		ButtonTextCache btnCache = CacheManager.getInstance().getButtonTextCache(key);
		if (btnCache == null) {
			throw new PackageNotLoadedException("The package [" + key + "] has NOT been loaded");
		}
		btnCache.setButtonText(btnAttr);
	}

	@Override
	public String getKeyPassword(String pkgId) throws PackageNotLoadedException {
		// A null password is reported as the package not being loaded, so a loaded package without
		// a key cannot be told apart from an unloaded one.
		String keyPassword = CacheManager.getInstance().getKeyPassword(pkgId);
		if (keyPassword == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		}
		return keyPassword;
	}

	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId, String adminCode)
			throws PackageNotLoadedException {
		ESKMCache scCache = CacheManager.getInstance().getESKMCache(pkgId);
		if (scCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return scCache.getScoreConfigSession(adminCode);
		}
	}
	
	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId, String adminCode, String scoreType)
			throws PackageNotLoadedException {
		ESKMCache scCache = CacheManager.getInstance().getESKMCache(pkgId);
		if (scCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return scCache.getScoreConfigSession(adminCode, scoreType);
		}
	}

	@Override
	public ItemTableData getItemTableData(String pkgId, String id) throws PackageNotLoadedException {
		// Reads item table data from the package's MST component cache.
		MSTCompCache compCache = CacheManager.getInstance().getMSTCompCache(pkgId);
		if (compCache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");
		} else {
			return  compCache.getItemTableData(id);
		}
	}

	@Override
	public AIDIData getAIDIData(String pid) {
		// This and the methods below read global caches keyed by program or screen code. They do
		// no per-package loaded check and pass results through unchanged.
		return AIDICache.getInstance().getAIDIData(pid);
	}

	@Override
	public List<String> getAllAIDIProgramCode() {
		return AIDICache.getInstance().getAllAIDIProgramCode();
	}

	@Override
	public AIDIData.LoadParam getAIDIParam(String pid) {
		return AIDICache.getInstance().getAIDIParam(pid);
	}

	@Override
	public ProgramSpecificScreenData getScreenData(String screenCode) {
		return ProgramSpecificScreenCache.getInstance().getScreenData(screenCode);
	}

	@Override
	public ProgramSpecificScreenData.LoadParam getScreenParam(String pid) {
		return ProgramSpecificScreenCache.getInstance().getScreenParam(pid);
	}

	@Override
	public FormExclusionData getFormExclusionData(String pid, String formCode, URLData urlData) {
		return FormExclusionCache.getInstance().getFormExclusionData(pid, formCode);
	}

	@Override
	public FormExclusionProgramData getFormExclusionProgramData(String pid, String formCode, URLData urlData) {
		return FormExclusionCache.getInstance().getFormExclusionProgramData(pid, formCode);
	}

	@Override
	public FormExclusionParam getFormExclusionParam(String pid) {
		return FormExclusionCache.getInstance().getFormExclusionParam(pid);
	}

	@Override
	public Map<String, FormExclusionParam> getFormExclusionParam(List<String> pidList) {
		return FormExclusionCache.getInstance().getFormExclusionParamMap(pidList);
	}

	@Override
	public List<FormRelationshipData> getFormRelationship(String pkgId, String formCode) {
		FormRelationshipCache cache = CacheManager.getInstance().getFormRelationshipCache(pkgId);
		if (cache == null) {
			throw new PackageNotLoadedException("The package [" + pkgId + "] has NOT been loaded");	
		}
		return cache.getFormRelationship(formCode);
	}
}
