package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.mst.cache.AdminCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl {
	private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);

	//set of known master cluster URLs
	private HashSet<URLData> masterURLSet = new HashSet<>();

	/**
	 * Merges a fresh copy of a package's admin data into the cache entry, but only when one of
	 * five checks (load time, test config, score key versions, ACD for MST, active admin codes)
	 * differs from the loaded copy. With no loaded copy, every check except the load time counts
	 * as changed.
	 */
	public void updatePackageAdminData(PackageAdminData pkgAdminData){
		boolean isPackageDiff = false;
		boolean isTestConfigDiff = false;
		boolean isScoreDiff = false;
		boolean isACDDiff;
		boolean isActiveStatusDiff;
		PackageAdminData loadedData = getLoadedPackage(pkgAdminData.getPkgId());
		if(loadedData != null){
			isPackageDiff = (pkgAdminData.getLoadedTimestamp() > loadedData.getLoadedTimestamp())?true:false;
		}else{
			isTestConfigDiff = true;
		}
		if(!isTestConfigDiff){
			testConfigLoop:
			for(String testSetId : pkgAdminData.getTestSetIdList(false)){
				for(String adminCode : pkgAdminData.getAdminCodeList()){
					// Update times are compared with != on the returned values, so if the getter
					// returns objects rather than primitives this compares identity, not value.
					if(pkgAdminData.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode) !=
						loadedData.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode)){
						isTestConfigDiff = true;
						break testConfigLoop;
					}
				}
			}
		}
		if(loadedData == null){
			isScoreDiff = true;
		}else{
			scoreLoop:
			for(String testSetId : pkgAdminData.getTestSetIdList(false)){
				for(String adminCode : pkgAdminData.getAdminCodeList()){
					List<String> list1 = pkgAdminData.getTestSetAdminData(testSetId).getESKMVersion(adminCode);
					List<String> list2 = loadedData.getTestSetAdminData(testSetId).getESKMVersion(adminCode);
					// Compares the lists as sets of equal size, so order does not matter.
					// Duplicates can hide a difference, e.g. [a,a,b] against [a,b,b].
					if(list1.size() != list2.size() || !list1.containsAll(list2)){
						isScoreDiff = true;
						break scoreLoop;
					}
				}
			}
		}
		isACDDiff = false;
		if(pkgAdminData.getPkgStructure().equals("MST")){//check for MST
			if(loadedData == null){
				isACDDiff = true;
			}else{
				acdLoop:
				for(String testSetId : pkgAdminData.getTestSetIdList(false)){
					for(AdminData adminData : pkgAdminData.getAdminList()){
						// Assumes every admin code in the new data also exists in the loaded data;
						// a new admin code gives a null here and the date comparison below throws.
						AdminData loadedAdminData = loadedData.getAdminData(adminData.getAdminCode());
						int ver1 = pkgAdminData.getTestSetAdminData(testSetId).getACDVersion(adminData.getAdminCode());
						int ver2 = loadedData.getTestSetAdminData(testSetId).getACDVersion(adminData.getAdminCode());
						if(ver1 != ver2 || adminData.getAdjAdminStartDate() != loadedAdminData.getAdjAdminStartDate() ||
								adminData.getAdjAdminEndDate() != loadedAdminData.getAdjAdminEndDate()){
							isACDDiff = true;
							break acdLoop;
						}
					}
				}
			}
		}
		isActiveStatusDiff = false;
		if(loadedData == null){
			isActiveStatusDiff = true;
		}else{
			List<String> remoteList = pkgAdminData.getActiveAdminCodeList();
			List<String> localList = loadedData.getActiveAdminCodeList();
			if(localList.size() != remoteList.size() || !remoteList.containsAll(localList)){
				isActiveStatusDiff = true;
			}
		}

		Log.info("updatePackageAdminData(): isPackageDiff = {}, isTestConfigDiff = {}, isScoreDiff = {}, isACDDiff = {}, isActiveStatusDiff = {}", 
			isPackageDiff, isTestConfigDiff, isScoreDiff, isACDDiff, isActiveStatusDiff);
				
		if(isPackageDiff || isTestConfigDiff || isScoreDiff || isACDDiff || isActiveStatusDiff){
			Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
			HashMap<String, Object> cacheList;
			// A PackageTimeoutHashtable read goes through getNoUpdateTimestamp so this background
			// merge does not count as an access of the package.
			if (pkgCache instanceof PackageTimeoutHashtable) {
				PackageTimeoutHashtable<String, HashMap<String, Object>> pkgHashtable
					= (PackageTimeoutHashtable<String, HashMap<String, Object>>)pkgCache;
				cacheList = pkgHashtable.getNoUpdateTimestamp(pkgAdminData.getPkgId());
			}else{
				cacheList = pkgCache.get(pkgAdminData.getPkgId());
			}

			// When the package has no cache entry nothing is written, so admin data for a package
			// that is not cached is dropped here. The loaded state and last access time carry over
			// from the current copy.
			if(cacheList != null){
				pkgAdminData.setPackageLoaded(loadedData.isPackageLoaded());
				pkgAdminData.setLastAccessTimestamp(loadedData.getLastAccessTimestamp());
				//if keyDownloadTime is changed, refresh keyPassword
				if(loadedData.getKeyDownloadTime() == pkgAdminData.getKeyDownloadTime()){
					pkgAdminData.setKeyPassword(loadedData.getKeyPassword());
				}
				cacheList.put("PACKAGE_INFO", pkgAdminData);
				Log.info("updatePackageAdminData(): package admin data is updated. {}", pkgAdminData);
			}
		}
	}

	/******************Package Synchronization related code***********************/
	private HashMap<String, String> connectedInstanceMap = new HashMap<String, String>();
	private CacheAccessInfo cacheInfo = new CacheAccessInfo();
	
	/**
	 * Groups the cached admin data by program system code (keys in TreeMap order), with each group
	 * sorted by package ID. Every cache entry must hold a "PACKAGE_INFO" value.
	 */
	public TreeMap<String, ArrayList<PackageAdminData>> getPackageAdminDataGroupByProgram(){
		TreeMap<String, ArrayList<PackageAdminData>> map = new TreeMap<String, ArrayList<PackageAdminData>>();
		for(HashMap<String, Object> data : getPackageCache().values()){
			PackageAdminData adminData = (PackageAdminData)data.get("PACKAGE_INFO");
			ArrayList<PackageAdminData> dataList = map.get(adminData.getProgramSystemCode());
			if(dataList == null){
				dataList = new ArrayList<PackageAdminData>();
				map.put(adminData.getProgramSystemCode(), dataList);
			}
			dataList.add(adminData);
		}
		//sort by pkgId
		for(ArrayList<PackageAdminData> list : map.values()){
			Collections.sort(list, new Comparator<PackageAdminData>(){
				@Override
				public int compare(PackageAdminData o1, PackageAdminData o2) {
					return o1.getPkgId().compareTo(o2.getPkgId());
				}
			});
		}
		return map;
	}

	/**
	 * Set package data to the cache
	 * @param pkgId - package ID
	 * @param packageList - package contents (package admin data, package data, and level data)
	 * @param instance - source cache server ID
	 * @param demandLoadTimestamp - load-on-demand package load timestamp
	 * @throws Exception
	 */
	public void setPackage(String pkgId, HashMap<String, Object> packageList, String instance, long demandLoadTimestamp) throws Exception{
		// The entry is put into the cache before the instance URL is remapped and before the flags
		// below are set, so those changes apply to the same admin data object the cache now holds.
		getPackageCache().put(pkgId, packageList);
		PackageAdminData adminData = (PackageAdminData)packageList.get("PACKAGE_INFO");
		//if slave and non-cloud mode, map the instance URL to a configured remote URL
		if(ServerProperties.getCacheOption().equals("SLAVE") && !ServerProperties.isServerCloudMode()){
			setRemoteURL(adminData);
		}
		
		//purge package contents
		CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
		
		// A missing "PACKAGE" entry marks the package as not loaded and resets its access time; a
		// load-on-demand slave copy gets the master's demand-load time as both its
		// loaded-on-demand and last-access time.
		if(packageList.get("PACKAGE") == null){ //empty package content
			adminData.setPackageLoaded(false);
			adminData.resetLastAccessTimestamp();
		}else if(adminData.isLoadOnDemand() && ServerProperties.getCacheOption().equals("SLAVE")){
			adminData.setLoadedOnDemandTimestamp(demandLoadTimestamp);
			adminData.setLastAccessTimestamp(demandLoadTimestamp);
		}
	}
	
	/**
	 * Set remote URL with the remote URL clusters
	 * @param adminData
	 */
	public void setRemoteURL(PackageAdminData adminData){
		// Entries in the remote URL list may be comma separated clusters. The whole matching
		// cluster string replaces the instance URL as soon as any member's converted host URL
		// contains the source host.
		List<String> remoteURLList = ServerProperties.getRemoteCacheURL();
		Set<String> remoteURLSet = new HashSet<String>(remoteURLList);
		if(remoteURLSet.contains(adminData.getInstanceURL())){ //no need to change
			return;
		}
		String ipURL = ServerUtility.convertHostURL(adminData.getSourceInstanceURL());
		for(String remoteURL : remoteURLList){
			String[] urls = remoteURL.split(",");
			for(String url : urls){
				if(ServerUtility.convertHostURL(url).contains(ipURL)){
					Log.info("Instance URL = {} is replaced by {}", adminData.getInstanceURL(), remoteURL);
					adminData.setInstanceURL(remoteURL);
					return;
				}
			}
		}
	}
	
	/**
	 * Checks if synchronization is allowed or not and setup connection data.
	 * If new URL list is passed in the argument, it is added into the masterURLSet.
	 * @param remoteURL - master URL, given during the initialization process
	 * @param urlList - new list of master cluster URLs, each entry a comma separated string
	 * @param lastAccessMap - last access timestamp in epoch format in a map of [pkgId, timestamp]
	 * @return isAllowSynchronize
	 */
	public boolean isAllowSynchronize(String remoteURL, List<String> urlList, Map<String, Long> lastAccessMap){
		boolean isAllowSynchronize = false;
		// A non-null remoteURL marks the initial handshake. Only then is the caller's cluster
		// entry that contains this server's own instance recorded in connectedInstanceMap, keyed
		// by remoteURL.
		if(remoteURL != null){ //initialization process
			//initialize load package process
			if(ServerProperties.getCacheOption().equals("MASTER")){
				CacheLoader.getInstance().initialLoadPackageProcess(remoteURL);
			}
			//calculate the connection data: same cluster or different cluster
			if(urlList != null && urlList.size() > 0){
				String thisInstance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
				thisInstance = ServerUtility.getInstance(thisInstance);
				loop: for(String urls : urlList){
					String[] url = urls.split(",");
					for(String s : url){
						if(ServerUtility.getInstance(s).equals(thisInstance)){
							connectedInstanceMap.put(remoteURL, urls);
							Log.info("Connection data is added: remoteURL = {}, urlList = {}", remoteURL, urls);
							break loop;
						}
					}
				}
			}
		}
		
		if(urlList != null){//add new url list data into the master URL data
			for(String url : urlList){
				masterURLSet.add(new URLData(url));
			}
		}
		
		if(lastAccessMap != null){
			isAllowSynchronize = cacheInfo.isAllowSynchronize();
			//update access timestamp
			if(isAllowSynchronize){
				// Pushes a newer remote access time for each known package. The admin data's own
				// timestamp changes only when none of its contents are loaded; otherwise only
				// cacheInfo records it. Unknown package IDs are skipped.
				for(String pkgId : lastAccessMap.keySet()){
					PackageAdminData adminData = getLoadedPackage(pkgId);
					if(adminData != null){
						long lastAccess = lastAccessMap.get(pkgId);
						if(adminData.getLastAccessTimestamp() < lastAccess){
							cacheInfo.updatePackageLastAccessTimestamp(remoteURL, pkgId, lastAccess);
							//update the package timestamp only when no package contents are loaded
							if(cacheInfo.getPackageContentsLoadedCount(adminData) == 0){
								adminData.setLastAccessTimestamp(lastAccess);
							}
						}
					}
				}
			}
		}
		// Returns the current flag even when lastAccessMap is null, so a handshake alone still
		// reports whether synchronization is allowed.
		return cacheInfo.isAllowSynchronize();
	}
	
	public void setAllowSynchronize(boolean allowSynchronize, String source){
		Log.info("Allow Synchronization = {}; source = {}", allowSynchronize, source);
		cacheInfo.setAllowSynchronize(allowSynchronize);
	}
	
	public String getCacheSourceMessage(){
		return cacheInfo.getCacheSourceMessage();
	}
	
	public void setCacheSourceMessage(String cacheSourceMessage){
		cacheInfo.setCacheSourceMessage(cacheSourceMessage);
	}
	
	/**
	 * Synchronize the packages between the master and the slave. This methods
	 * queries the active master cache servers for their loaded packages.
	 * If there are new or updated packages, it calls the
	 * synchronizePackage methods to retrieve and store the updated packages
	 * from a master cache server. It also checks its local packages. If
	 * certain packages are no longer exist in the remote cache, it unloads 
	 * the package from its local cache. On a slave, it also checks the
	 * load-on-demand packages.
	 * 
	 * @return map of current master cluster status
	 */
	public Map<URLData, Boolean> synchronizePackages(){
		Map<URLData, Boolean> statusMap = getMasterStatus();
		//if all of the clusters are down, skip
		try{
			boolean isMasterSynchable = false;
			// A null status counts as down; with no cluster up the sync is skipped and the status
			// map is returned unchanged.
			for(Boolean status : statusMap.values()){
				if(status != null && status){//up
					isMasterSynchable = true;
					break;
				}
			}
			if(!isMasterSynchable){
				return statusMap;
			}
			//redirect the slaves to the master for BACKUP-MASTER
			if(ServerProperties.getCacheOption().equals("BACKUP-MASTER")){
				redirectSlaveToMaster();
			}
			
			String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
			//Part I: Compare local packages with remote packages
			HashMap<String, PackageAdminData> remoteAdminDataMap = new HashMap<String, PackageAdminData>();
			//get list of package admin data from all master clusters
			for(URLData urlData : statusMap.keySet()){
				if(statusMap.get(urlData)!=null && statusMap.get(urlData)){ //current active master cluster
					GetLoadedPackages reqGetPackages = new GetLoadedPackages(instance);
					reqGetPackages.setRemoteURL(urlData);
					List<PackageAdminData> adminList = (List<PackageAdminData>)ServerUtility.sendRequestCFSession(reqGetPackages);
					for(PackageAdminData adminData : adminList){
						PackageAdminData data = remoteAdminDataMap.get(adminData.getPkgId());
						//keep the newest version of each package
						if(data == null || data.getLoadedTimestamp() < adminData.getLoadedTimestamp()){
							remoteAdminDataMap.put(adminData.getPkgId(), adminData);
						}
					}
				}
			}
			//synchronize updated packages
			if(remoteAdminDataMap.size() > 0){
				HashSet<String> remoteURLList = new HashSet<String>();
				for(PackageAdminData remotePkgData : remoteAdminDataMap.values()){
					try{
						synchronizePackage(remotePkgData);
					}catch (IOException e) {//quit the process
						Log.error("PACKAGE CACHE: IOException during synchronizing the package {} from remote server", remotePkgData.getPkgId());
						throw e;
					}catch(Exception e){//continue the process
						Log.error("PACKAGE CACHE: Unable to synchronize the package {} from remote server", remotePkgData.getPkgId(), e);
						continue;
					}
					if(remotePkgData.getInstanceURL() != null){
						for(String url : remotePkgData.getInstanceURL().split(",")){
							remoteURLList.add(url);
						}
					}
				}
				
				String remoteURLs = "";
				for(String url : remoteURLList){
					remoteURLs += (url + ", ");
				}
				// Trims the trailing ", "; e.g. "a, b, " becomes "a, b".
				if(remoteURLs.length() >= 2){
					remoteURLs = remoteURLs.substring(0, remoteURLs.length() - 2);
				}
				setCacheSourceMessage("The caches are loaded from the remote sites: " + remoteURLs);
				cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			
			//get list of local packages
			List<PackageAdminData> pkgListLocal = getLoadedPackages();
			if(pkgListLocal != null){
				//Part II: Unload local packages if the package is removed from remote cache
				for(PackageAdminData localPkgData : pkgListLocal){
					//omit packages from cache cluster that is not active
					URLData remoteURL = localPkgData.getURL();
					// A local package is unloaded only if no remote cluster lists it and its own
					// cluster is up. Packages from a cluster that is down or unknown are kept. MST
					// packages also drop the ACD data of each test set.
					if(remoteAdminDataMap.get(localPkgData.getPkgId()) == null && statusMap.get(remoteURL) != null && statusMap.get(remoteURL)){
						unloadPackage(localPkgData.getPkgId());
						if(localPkgData.getPkgStructure().equals("MST")){
							for(String tssId : localPkgData.getTestSetIdList(false)){
								AdminCacheManager.getInstance().unloadAllACD(tssId);
							}
						}
						Log.info("PACKAGE CACHE: Package {} is unloaded", localPkgData.getPkgId());
					}
				}
			}


			//Part III: validate load-on-demand package
			pkgListLocal = getLoadedPackages();
			if(ServerProperties.getCacheOption().equals("SLAVE") && pkgListLocal != null) {
				for(PackageAdminData localAdminData : pkgListLocal) {
					if(statusMap.get(localAdminData.getURL()) != null && statusMap.get(localAdminData.getURL())) {
						checkLoadOnDemandPackage(localAdminData);
					}
				}
			}
		}catch(Exception e){
			Log.error("PACKAGE CACHE: Unable to synchronize the packages from remote cache server. Abort the synchronization", e);
		}
		return statusMap;
	}
	
	/**
	 * Synchronize the packages with the package ADMIN files. This methods
	 * scan the file path and get all the package ADMIN files. The package
	 * ADMIN files are compared with its local package to check if the file
	 * is updated.If there are new or updated packages, it calls the
	 * synchronizePackageWithFile methods to retrieve and store the updated 
	 * packages from the package files. It also calls processExpiredPackages
	 * method to remove the expired packages.
	 * 
	 * @param syncDisabled - packages excluded from synchronization, "*" for all
	 */
	public void synchronizePackagesWithFile(String syncDisabled){
		File location = new File(ServerProperties.getPackageFileLocation());
		try{
			Log.info("PACKAGE CACHE SYNCH: scanning updated PAD from [{}], loaded packages:", location.getPath());
			if(syncDisabled != null){
				if(syncDisabled.equals("*")){
					Log.info("PACKAGE CACHE SYNCH: synchronization is disabled for all packages");
				}else{
					Log.info("PACKAGE CACHE SYNCH: synchronization is disabled for [{}]", syncDisabled);
				}
			}
			
			// "*" disables the file scan and expiry processing, but the source message and load
			// timestamp are still updated.
			if(syncDisabled == null || !syncDisabled.equals("*")){
				Set<String> padNameSet = new HashSet<String>();
				for(PackageAdminData loadedPAD : getLoadedPackages()){
					padNameSet.add(loadedPAD.getPackageAdminFileName());
					Log.info("\t" + loadedPAD.getPackageAdminFileName());
				}
				if(padNameSet.isEmpty()){
					Log.info("\tEmpty");
				}
				
				Set<String> loadPADList = new HashSet<String>();
				String env = ServerProperties.getEnvironment();
				// Only in "localenv" is the package override list passed to the scan; elsewhere
				// the scan receives an empty set.
				if(env != null && env.equals("localenv")){
					List<String> pkgList = ServerProperties.readPackageOverrideList();
					loadPADList.addAll(pkgList);
				}
				Log.info("PACKAGE CACHE SYNCH: environment = {}, package override list = {}", env, loadPADList);

				List<PackageAdminData> padList = ServerUtility.getPackageFileAccess().scanPackageAdminData(location, loadPADList, padNameSet, syncDisabled);
				if(padList.size() > 0){
					//synchronize package
					for(PackageAdminData padFile : padList){
						try{
							synchronizePackageWithFile(padFile);
						}catch (Exception e) {
							Log.error("PACKAGE CACHE SYNCH: Unable to synchronize the package {}", padFile.getPkgId(), e);
						}
					}
				}else{
					Log.info("PACKAGE CACHE SYNCH:: all packages are up-to-date");
				}
			}
			setCacheSourceMessage("The caches are loaded from: " + location.getPath());
			cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
			Log.info("PACKAGE CACHE SYNCH: total loaded packages = {}", getPackageCache().size());

			Log.info("PACKAGE CACHE SYNCH: starting removing expired packages");
			if(syncDisabled == null || !syncDisabled.equals("*")){
				processExpiredPackages(syncDisabled);
			}
			Log.info("PACKAGE CACHE SYNCH: completed removing expired packages");

		}catch (Exception e) {
			Log.error("PACKAGE CACHE: Unable to synchronize the packages with {}. Abort the synchronization. {}", location.getPath(), e);
		}
	}
	
	/**
	 * Check if load-on-demand package is ready to be unloaded or not. 
	 * It compares the elapsed time since the last access of the package with the demand load hour.
	 * @param pkgAdminData
	 */
	private void checkLoadOnDemandPackage(PackageAdminData pkgAdminData) {
		// The unit is minutes outside production and hours in production, so demandLoadHour means
		// minutes in test. For example, 90 minutes elapsed is 1 in production (integer division)
		// and 90 otherwise.
		long divided = 1000 * 60;
		if(ServerProperties.isProduction()){
			divided *= 60; //convert to hour
		}
		Log.info("LOAD-ON-DEMAND: checking package = {}, isLoadOnDemand = {}, isPackageLoaded = {}", pkgAdminData.getPkgId(), pkgAdminData.isLoadOnDemand(), pkgAdminData.isPackageLoaded());
		if(pkgAdminData.isLoadOnDemand() && pkgAdminData.isPackageLoaded()) {
			long time = pkgAdminData.getLastAccessTimestamp();
			// Absolute mode measures from the on-demand load time rather than the last access, so
			// access does not extend the package's life.
			if(ServerProperties.isLoadOnDemandAbsoluteTime()){
				time = pkgAdminData.getLoadedOnDemandTimestamp();
			}
			long elapsedTime = (System.currentTimeMillis() - time)/divided;
			Log.info("LOAD-ON-DEMAND: package = {}, elapsed time since last access = {}, demandLoadHour = {}, lastAccessTime = {}", pkgAdminData.getPkgId(), elapsedTime, pkgAdminData.getDemandLoadHour(), time);
			if(elapsedTime >= pkgAdminData.getDemandLoadHour()) {
				unloadPackageOnDemand(pkgAdminData.getPkgId());
				Log.info("LOAD-ON-DEMAND: Package {} is unloaded", pkgAdminData.getPkgId());
			}
		}
	}

}
