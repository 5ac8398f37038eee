package org.synorel.ibt.delivery.server.model.cache;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetAIDIParam;
import org.synorel.ibt.utilities.common.request.GetClientExternalData;
import org.synorel.ibt.utilities.common.request.GetClientExternalParam;
import org.synorel.ibt.utilities.common.request.GetExclusionParam;
import org.synorel.ibt.utilities.common.request.GetExclusionProgramData;
import org.synorel.ibt.utilities.common.request.GetScreenData;
import org.synorel.ibt.utilities.common.request.GetScreenParam;
import org.synorel.ibt.utilities.common.request.GetTestCodeMap;
import org.synorel.ibt.utilities.common.request.RedirectToMaster;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.synorel.ibt2.cloud.services.DeliveryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl
{
	private static final Logger    Log = LoggerFactory.getLogger(CacheManager.class);
	private CacheAccessInfo cacheInfo = new CacheAccessInfo();
	
	private HashMap<String, String> connectedInstanceMap = new HashMap<String, String>();
	
	private DeliveryService deliveryService = null;
	
	/**
	 * LRU-style package table: entries time out after the given idle period, and expiry is checked
	 * with the fixed 300000 ms (5 minute) second argument passed to the base class. Eviction only
	 * ever drops packages whose PACKAGE_INFO says they are loaded.
	 */
	private class PackageTimeoutHashtable<K extends String, V extends HashMap<String,Object>> extends TimeoutHashtable<K, V>
	{
		public PackageTimeoutHashtable(long timeout)
		{
			super(timeout, 300000L);
		}
		
		@Override
		public synchronized V removeImpl(Object key, boolean timeOut)
		{
			// Only loaded packages are removed.
			PackageAdminData adminData = getLoadedPackage((String) key);
			if (adminData != null && adminData.isPackageLoaded())
			{
				return super.removeImpl(key, timeOut);
			}
			return null;
		}

		@Override
		protected void notifyItemTimeout(String key, HashMap value)
		{
			PackageAdminData adminData = (PackageAdminData)value.get("PACKAGE_INFO");
			adminData.setPackageLoaded(false);
			adminData.resetLastAccessTimestamp();
			putCache(key, "PACKAGE_INFO", adminData);
			
			PreBuiltObjectCache pboCache = (PreBuiltObjectCache)value.get("PRE_BUILT_OBJECT");
			if (pboCache != null) 
			{
				pboCache.clearPrebuiltObject();
			}
			// For "Unify" packages the dependency data is kept across the unload by putting it
			// back into the cache; for other target systems it goes with the expired entry.
			if (adminData.getTargetSystem().equals("Unify"))
			{
				DependencyCache dependencyCache = (DependencyCache)value.get("DEPENDENCY");
				putCache(key, "DEPENDENCY", dependencyCache);
			}
			Log.info("CACHE LOADER: package content is unloaded - {}", adminData.getPackageLoadedStatus());
		}

		/**
		 * Read used by eviction so that scanning candidates does not itself refresh their last-use
		 * time and reorder the scan.
		 */
		public synchronized V getNoUpdateTimestamp(Object key)
		{
			return rawGet((String) key);
		}
		
		@Override
		public synchronized V get(Object key)
		{
			LastUseTimeStruct lastUse = this.getLastUseTable().get(key);
			if (lastUse != null)
				lastUse.setLastUse(System.currentTimeMillis());
			
			V value = rawGet((String) key);
			if (value != null)			
			{
				PackageAdminData data = (PackageAdminData)value.get("PACKAGE_INFO");
				Log.debug("CACHE LOADER: package is accessed - {}", data.getPackageLoadedStatus());
			}
			return value;
		}
		
		public synchronized V removeLeastUsed()
		{
			V removedValue = null;
			if (this.getLastUseTable().size() > 0)
			{
				// Sorted ascending by last use, so the oldest entry is tried first; e.g. last-use
				// times 500, 100, 300 are tried in the order 100, 300, 500. Only the first loaded
				// one is evicted per call.
				ArrayList<LastUseTimeStruct> list = new ArrayList<LastUseTimeStruct>(getLastUseTable().values());
				Collections.sort(list, new Comparator<LastUseTimeStruct>() 
				{
					@Override
					public int compare(LastUseTimeStruct o1, LastUseTimeStruct o2)
					{
						return Long.compare(o1.getLastUse(), o2.getLastUse());
					}
				});
				for (LastUseTimeStruct data : list)			//Attempt to find first loaded package
				{
					// Assumes every key in the last-use table still has a value with PACKAGE_INFO;
					// a stale key would throw here.
					HashMap<String,Object> value = getNoUpdateTimestamp(data.getKey());
					PackageAdminData adminData = (PackageAdminData)value.get("PACKAGE_INFO");
					if (adminData.isPackageLoaded())
						return removeImpl(data.getKey(), true);
				}
			}
			return removedValue;
		}
	}

	// Synchronizes program specific data with remote cache servers.
	public void synchProgramSpecificData(Map<URLData, Boolean> statusMap)
	{
		Log.info("PACKAGE CACHE: synchronizing AIDI ......");
		for (PackageAdminData adminData : getLoadedAIDIPrograms())
		{
			// A URL missing from statusMap is treated the same as one marked false, and that
			// program is skipped. Each of the four loops below applies this rule and catches its
			// own failures, so one unreachable server does not stop the others.
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetAIDIParam request = new GetAIDIParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					AIDIParam param = (AIDIParam) ServerUtility.sendRequestCFSession(request);
					// Fetches the full data only when nothing is cached locally or the remote load
					// time differs. A remote load time of -1 never triggers a refresh once a local
					// copy exists.
					if ((AIDICache.getInstance().getAIDIData(adminData.getProgramSystemCode()) == null)
							|| (param.getLoadTime() != -1 && AIDICache.getInstance()
									.getAIDIData(adminData.getProgramSystemCode()).getAIDIParam().getLoadTime() != param
									.getLoadTime()))
					{
						GetAIDIData req = new GetAIDIData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						AIDIData data = (AIDIData) ServerUtility.sendRequestCFSession(req);
						AIDICache.getInstance().setAIDIData(data);
						Log.info("PACKAGE CACHE: AIDI [{}] is synchronized with {}", adminData.getProgramSystemCode(),
								adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.info("PACKAGE CACHE: Unable to synchronize the AIDI from remote cache server {}",
							adminData.getURL(), e);
				}
			}
		}

		Log.info("PACKAGE CACHE: synchronizing ECT/AU form blocking ......");
		for (PackageAdminData adminData : getLoadedExclusionPrograms())
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				Log.info("PACKAGE CACHE: synchronizing program = {}, package type = {}", adminData.getProgramSystemCode(), adminData.getPkgStructure());
				try
				{
					// "Legacy" packages use the form exclusion cache; every other package
					// structure goes to the AU exclusion cache. Both branches refresh only when
					// the remote load timestamp differs from the local one.
					if (adminData.getPkgStructure().equals("Legacy"))
					{
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(), adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam) ServerUtility.sendRequestCFSession(request);
						if (param != null)
						{
							ExclusionParam localParam = FormExclusionCache.getInstance().getExclusionParam(adminData.getProgramSystemCode());
							if ((localParam == null) || (localParam.getLoadTimestamp() != param.getLoadTimestamp()))
							{
								GetExclusionProgramData req = new GetExclusionProgramData(adminData.getPkgStructure(), adminData.getProgramSystemCode(), 
										null);
								req.setRemoteURL(adminData.getURL());
								ExclusionProgramData data = (ExclusionProgramData) ServerUtility.sendRequestCFSession(req);
								if (data != null)
								{
									FormExclusionCache.getInstance().setExclusionProgramData(adminData.getProgramSystemCode(), data);
									Log.info("PACKAGE CACHE: form blocking [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
								}
							}
						}
						else
						{
							Log.info("PACKAGE CACHE: form blocking = null");
						}
					}
					else
					{
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(), adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam) ServerUtility.sendRequestCFSession(request);
						if (param != null)
						{
							ExclusionParam localParam = AUExclusionCache.getInstance().getExclusionParam(adminData.getProgramSystemCode());
							if ((localParam == null) || (localParam.getLoadTimestamp() != param.getLoadTimestamp()))
							{
								GetExclusionProgramData req = new GetExclusionProgramData(adminData.getPkgStructure(), adminData.getProgramSystemCode(), 
										null);
								req.setRemoteURL(adminData.getURL());
								ExclusionProgramData data = (ExclusionProgramData) ServerUtility.sendRequestCFSession(req);
								if (data != null)
								{
									AUExclusionCache.getInstance().setExclusionProgramData(adminData.getProgramSystemCode(), data);
									Log.info("PACKAGE CACHE: AU blocking [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
								}
							}
						}
						else
						{
							Log.info("PACKAGE CACHE: AU blocking = null");
						}
					}
				} 
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the form blocking/AU from remote cache server {}", adminData.getURL(), e);  
				}
			}
		}

		List<PackageAdminData> processScreenPrograms = getLoadedScreenPrograms();
		Log.info("PACKAGE CACHE: synchronizing program specific screen [{}] ......", processScreenPrograms.size());
		for (PackageAdminData adminData : processScreenPrograms)
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					ProgramSpecificScreenData screenData = ProgramSpecificScreenCache.getInstance().getScreenData(adminData.getProgramSystemCode());
					Log.info("PACKAGE CACHE: program specific screen [{}], local = {}, remote = {}", 
							adminData.getProgramSystemCode(), 
							(screenData == null) ? "null" : new Timestamp(screenData.getLoadParam().getLoadTime()), new Timestamp(param.getLoadTime()));
					// Same refresh rule as AIDI: a local miss always fetches, and a remote -1 load
					// time leaves an existing copy alone.
					if (screenData == null || (param.getLoadTime() != -1 && screenData.getLoadParam().getLoadTime() != param.getLoadTime()))
					{
						GetScreenData req = new GetScreenData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						ProgramSpecificScreenData data = (ProgramSpecificScreenData) ServerUtility.sendRequestCFSession(req);
						ProgramSpecificScreenCache.getInstance().setScreenData(data);
						Log.info("PACKAGE CACHE: program specific screen [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", adminData.getURL(), e);  
				}
			}
		}

		List<PackageAdminData> processCXPrograms = getLoadedClientExternalPrograms();
		Log.info("PACKAGE CACHE: synchronizing client external data [{}] ......", processCXPrograms.size());

		for (PackageAdminData adminData : processCXPrograms)
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetClientExternalParam request = new GetClientExternalParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					ClientExternalData cxData = ClientExternalCache.getInstance().getClientExternalData(adminData.getProgramSystemCode());
					Log.info("PACKAGE CACHE: client external data [{}], local = {}, remote = {}",
							adminData.getProgramSystemCode(),
							(cxData == null) ? "null" : new Timestamp(cxData.getLoadParam().getLoadTime()), new Timestamp(param.getLoadTime()));
					if (cxData == null || (param.getLoadTime() != -1 && cxData.getLoadParam().getLoadTime() != param.getLoadTime()))
					{
						GetClientExternalData req = new GetClientExternalData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						ClientExternalData data = (ClientExternalData) ServerUtility.sendRequestCFSession(req);
						ClientExternalCache.getInstance().setClientExternalData(data);
						Log.info("PACKAGE CACHE: client external data [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the client external data from remote cache server {}", adminData.getURL(), e); 
				}
			}
		}
	}
	
	public void synchTestCodeMap()
	{
		try
		{
			Log.info("PACKAGE CACHE: cloud = {}, synchronizing Test Code Map is starting ......", 
					ServerProperties.isServerCloudMode());
			
			TestCodeMapCache.getInstance().synchronizeTestCodeMapFile();
			Log.info("PACKAGE CACHE: cloud = {}, synchronizing Test Code Map is completed", 
					ServerProperties.isServerCloudMode());
			
		}
		catch (Exception e)
		{
			Log.error("PACKAGE CACHE: Unable to synchronize test code map", e);
		}		
	}

	/**
	 * Pulls the map from the first reachable server only; the loop breaks after that one attempt
	 * even if it returned null. The local checksum is sent as the update timestamp.
	 */
	public void synchTestCodeMap(Map<URLData, Boolean> statusMap)
	{
		Log.info("PACKAGE CACHE: synchronizing Test Code Map ......");
		String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
		long updateTimestamp = TestCodeMapCache.getInstance().getChecksum();
		GetTestCodeMap request = new GetTestCodeMap(instance, updateTimestamp);
		for (URLData url : statusMap.keySet())
		{
			if (statusMap.get(url) != null && statusMap.get(url).booleanValue())
			{
				request.setRemoteURL(url);
				TestCodeMap testCodeMap = (TestCodeMap) ServerUtility.sendRequestCFSession(request);
				if (testCodeMap != null)
				{
					TestCodeMapCache.getInstance().setTestCodeMap(testCodeMap);
				}
				Log.info("PACKAGE CACHE: Test Code Map is synchronized with {}", url);
				break;
			}
		}
	}

	// Tells connected instances to use their master when that master allows synchronizing.
	private void redirectSlaveToMaster()
	{
		if (connectedInstanceMap.size() == 0)
		{
			Log.info("Connected instances = null");
		}
		else
		{
			List<String> masterURLs = new ArrayList<String>();
			for (String instance : connectedInstanceMap.keySet())
			{
				String masterInstance = connectedInstanceMap.get(instance);
				Log.info("Connected instances: {} --> {}", instance, masterInstance);
				// Master values are a comma-separated list and the first element is used as the
				// master URL. Values with a single element are not collected, so each master is
				// probed only once its value has more than one part.
				String[] urls = masterInstance.split(",");
				if (urls.length > 1)
				{
					masterURLs.add(urls[0]);
				}
			}
			if (masterURLs.size() > 0)
			{
				Set<String> aliveMasters = new HashSet<String>();
				for (String url : masterURLs)
				{
					// Masters that return null or false are left out of aliveMasters, so their
					// instances stay in the map for a later attempt.
					AllowSynchronize req = new AllowSynchronize(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
					req.setRemoteURL(new URLData(url));
					Boolean isAllow = (Boolean) ServerUtility.sendRequestCFSession(req);
					Log.info("Master [{}]: Allow Synchronize = {}", url, isAllow);
					if (isAllow != null && isAllow)
					{
						aliveMasters.add(url);
					}
				}
				List<String> removeList = new ArrayList<String>();
				for (String instance : connectedInstanceMap.keySet())
				{
					String masterInstance = connectedInstanceMap.get(instance);
					String[] urls = masterInstance.split(",");
					if (aliveMasters.contains(urls[0]))
					{
						try
						{
							String url = "http://" + instance + "/ibt";
							CFClientSession cfSession = CFClientSessionFactory.createSession(url, false);
							String serverid = ServerProperties.getServerId();
							String authToken = ServerUtility.generateCFToken(serverid, System.currentTimeMillis());
							cfSession.setAuthToken(authToken);
							// Only instances that were sent the redirect without error are
							// removed. Removal happens after the loop so the keySet is not
							// modified while iterating.
							cfSession.sendRequest(new RedirectToMaster(masterInstance));
							removeList.add(instance);
							Log.info("Sending the RedirectToMaster to {}", url);
						}
						catch (Throwable e)
						{
							Log.error("redirectSlaveToMaster(): Unable to connect to {}", instance);
						}
					}
				}
				for (String instance : removeList)
				{
					connectedInstanceMap.remove(instance);
				}
			}
		}
	}

	public Timestamp getLoadTimestamp()
	{
		return cacheInfo.getLoadTimestamp();
	}

	public String getInstanceURL()
	{
		// Returns the instance URL of whichever package the iterator yields first, which assumes
		// every package shares it; returns null for an empty cache.
		if (getPackageCache().values() != null)
		{
			Iterator iterator = getPackageCache().values().iterator();
			if (iterator.hasNext())
			{
				HashMap<String, Object> pkgData = (HashMap) iterator.next();
				return ((PackageAdminData) pkgData.get("PACKAGE_INFO")).getInstanceURL();
			}
		}
		return null;
	}

	public CacheAccessInfo getCacheAccessInfo()
	{
		return cacheInfo;
	}

	public void unloadPackageContent(String pkgId)
	{
		// The entry is removed first and PACKAGE_INFO is written back marked unloaded, so the
		// package stays known but its content is dropped. A pkgId that is not cached fails with a
		// NullPointerException on map.
		HashMap<String, Object> map = (HashMap) getPackageCache().get(pkgId);
		getPackageCache().remove(pkgId);
		PackageAdminData pkgAdminData = (PackageAdminData) map.get("PACKAGE_INFO");
		pkgAdminData.setPackageLoaded(false);
		pkgAdminData.resetLastAccessTimestamp();
		putCache(pkgId, "PACKAGE_INFO", pkgAdminData);
		
		PreBuiltObjectCache pboCache = (PreBuiltObjectCache) map.get("PRE_BUILT_OBJECT");
		if (pboCache != null)
		{
			pboCache.clearPrebuiltObject();
		}
		Log.info("CACHE LOADER: package content is unloaded - {}", pkgAdminData.getPackageLoadedStatus());
	}

	public void synchronizePackagesWithCloud()
	{
		Log.debug("synchronizePackagesWithCloud");
		try
		{
			// Only packages for the running application version are listed; an empty or null list
			// is handled as "nothing deployed" and unloads everything.
			List<PackageAdminData> adminListCloud = deliveryService.getPackageAdminDataListByVersion(Ibt2ApplicationUtil.getApplicationVersion());

			if (adminListCloud != null && adminListCloud.size() != 0)
			{
				Log.debug("adminListCloud is not null and the list size is {}", adminListCloud.size());
				for (PackageAdminData remotePkgData : adminListCloud)
				{
					Log.debug("Synchronizing Package Data for package id {}", remotePkgData.getPkgId());
					try
					{
						// A failure on one package cleans up only that package's cache entry and
						// the loop moves on to the rest.
						synchronizePackageWithCloud(remotePkgData);
					}
					catch (Exception e)
					{
						Log.error("Unable to synchronize the package id" + remotePkgData.getPkgId(), e);
						Log.info("Calling cleanUpPackageCache for package id = " + remotePkgData.getPkgId(), e);
						cleanUpPackageCache(remotePkgData.getPkgId(), remotePkgData);
					}
				}

				// remove packages that are no longer in the cloud list from the cache.
				Log.debug("Just before deleting the packages from cloud cache for the deleted ones in NDC");
				// Runs only after a non-empty list is received, so an empty cloud response never
				// reaches this pruning step.
				removeDeletedCloudPackgesFromCache(adminListCloud);
			}
			else
			{
				Log.debug("Package Admin list from cloud database is empty, removing the cached data from cloud server.");
				// No packages found for the current application version:
				// clean up all the loaded packages in the cache.
				cleanUpLoadedPackages();
			}
		}
		catch (Exception e)
		{
			Log.error("PACKAGE CACHE: Unable to synchronize the packages from remote cache server", e);
		}
	}

	public void cleanUpLoadedPackages()
	{
		Log.debug("cleanUpLoadedPackages");
		List<PackageAdminData> pkgDataList = getLoadedPackages();

		if (pkgDataList != null)
		{
			Log.debug("Cache loaded packages are not null, cleaning all the cached packages.");
			for (PackageAdminData pkgData : pkgDataList)
			{
				Log.debug("Cleaning the cached package pkgData.getDataId() = {}", pkgData.getPkgId());
				cleanUpPackageCache(pkgData.getPkgId(), pkgData);
			}
		}
	}

}
