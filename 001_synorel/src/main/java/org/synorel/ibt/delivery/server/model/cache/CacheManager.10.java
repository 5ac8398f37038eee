package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetClientExternalData;
import org.synorel.ibt.utilities.common.request.GetClientExternalParam;
import org.synorel.ibt.utilities.common.request.GetExclusionParam;
import org.synorel.ibt.utilities.common.request.GetExclusionProgramData;
import org.synorel.ibt.utilities.common.request.GetScreenData;
import org.synorel.ibt.utilities.common.request.GetScreenParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves cached data either from this node's own caches or, when the cache option is anything
 * other than "LOCAL", from the remote cache servers recorded for each loaded program. Remote
 * failures are logged per server and the next entry is tried; callers get null or a shorter list,
 * not an exception, except where noted.
 */
public class CacheManager extends PackageCacheBaseImpl {
	private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);

    public AIDIData getAIDIDataFromMaster(String programCode) {
		AIDIData data = null;
		try {
			Log.debug("get aidi-data request received");
			// Any cache option other than exactly "LOCAL" is treated as remote mode, including
			// unexpected values; a null option throws and is rethrown as a RuntimeException below.
			boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
			if (isLocalMode) {
				Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
				return AIDICache.getInstance().getAIDIData(programCode);
			} else {
		        // Server status is read once per call, so a server that goes down during the loop
		        // is still tried and its failure is handled by the catch below.
		        Map<URLData, Boolean> statusMap = getMasterStatus();
				// Several admin entries can share a program code with different URLs; the first
				// reachable server that returns non-null data wins, and later servers are not
				// contacted.
				for (PackageAdminData adminData : this.getLoadedAIDIPrograms()) {
					// The status map is looked up twice: the null check guards against a server
					// missing from the map, since unboxing a missing Boolean would throw a
					// NullPointerException.
					if (adminData.getProgramSystemCode().equals(programCode) && 
						statusMap.get(adminData.getURL()) != null && 
						statusMap.get(adminData.getURL())) { 
						try {
							GetAIDIData req = new GetAIDIData(programCode);
							req.setRemoteURL(adminData.getURL());
							data = (AIDIData)ServerUtility.sendRequestCFSession(req);
							if (data != null)  {
								// send AIDI of the program code if existing.
								Log.debug("PACKAGE CACHE: AIDI [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
								return data;
							}
						} catch (Exception e) {
							if (ServerProperties.isProduction()) {
								Log.error("PACKAGE CACHE: Unable to receive the AIDI from remote cache server {}", adminData.getURL());
							} else {
								Log.debug("PACKAGE CACHE: Unable to receive the AIDI from remote cache server {}", adminData.getURL(), e);
							}
							continue;
						}
					}
				}
			}
		} catch (Throwable t) {
			Log.error("Error while getting aidi-data-list from master.  Error = ", t);
			throw new RuntimeException("Error while getting aidi-data-list from master.  Error = " + t.getMessage());
		}
		// Reached when no matching server answered with data; data is then null, or null from the
		// last reply that came back empty.
		return data;
	}
	
	/**
	 * Builds the list from the local form exclusion cache; codes whose program data is missing are
	 * left out, so the list can be shorter than the code list, or empty.
	 */
	public List<ExclusionProgramData> getFormExclusionDataListFromLocal() {
		List<ExclusionProgramData> listData = new ArrayList<>();
		ExclusionProgramData formExclusionProgramData = null;

		// retrieve from FormExclusionCache currently in memory of the package(slave).
		List<String> programCodeList = FormExclusionCache.getInstance().getAllFormExclusionDataPgmCodes();
		for (String programCode : programCodeList) {
			formExclusionProgramData = FormExclusionCache.getInstance().getExclusionProgramData(programCode);
			if  (formExclusionProgramData != null) {
				listData.add(formExclusionProgramData);
			}
		}
		return listData;
	}
	
	/**
	 * Two requests are made per program: the param first, and the full program data only when the
	 * param reply is non-null. Programs whose server is down or unknown in the status map are
	 * skipped silently.
	 */
	public List<ExclusionProgramData> getFormExclusionDataListFromMaster() {
		List<ExclusionProgramData> listFormExclusionData = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getFormExclusionDataListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if ( statusMap.get(adminData.getURL()) != null && 
					statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionParam request = new GetExclusionParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam)ServerUtility.sendRequestCFSession(request);
						if (param != null)  {
							// The program data request passes null for its last argument, while
							// the param request above is built from the program code alone.
							GetExclusionProgramData req = new GetExclusionProgramData(adminData.getProgramSystemCode(), null);
							req.setRemoteURL(adminData.getURL());
							ExclusionProgramData data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
							if (data != null)  {
								listFormExclusionData.add(data);
								Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							}
						} else {
							Log.debug("PACKAGE CACHE: form blocking = null");
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return listFormExclusionData;
	}
	
	/**
	 * Same walk over the form exclusion program codes as above, collecting the params instead of
	 * the program data.
	 */
	public List<ExclusionParam> getExclusionParamListFromLocal() {
		List<ExclusionParam> list = new ArrayList<>();
		ExclusionParam param = null;

		// retrieve from FormExclusionCache currently in memory of the package(slave).
		List<String> programCodeList = FormExclusionCache.getInstance().getAllFormExclusionDataPgmCodes();		
		for (String programCode : programCodeList) {
			param = FormExclusionCache.getInstance().getExclusionParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	/**
	 * Builds the param request from the package structure as well as the program code, and keeps
	 * only params whose load timestamp is not -1.
	 */
	public List<ExclusionParam> getExclusionParamListFromMaster() {
		List<ExclusionParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getExclusionParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// fetch the form blocking param of the program code if existing.
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(),adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam)ServerUtility.sendRequestCFSession(request);
						// A load timestamp of -1 is treated as "not loaded" on the remote side, so
						// such params are left out of the result instead of being returned as
						// empty entries.
						if (param != null && param.getLoadTimestamp() != -1)  {
							list.add(param);
							Log.debug("PACKAGE CACHE: form blocking pram [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking param from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking param from remote cache server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return list;
	}
	
	public ExclusionProgramData getFormExclusionDataFromMaster(String programCode) {
		Log.info("getFormExclusionDataFromMaster programCode = {}", programCode);
		ExclusionProgramData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			// In local mode the lookup goes straight to the local cache and may return null when
			// the program code is not cached there.
			return FormExclusionCache.getInstance().getExclusionProgramData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionProgramData req = new GetExclusionProgramData("Legacy", adminData.getProgramSystemCode(), null);
						req.setRemoteURL(adminData.getURL());
						data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	public ExclusionProgramData getAUFormExclusionDataFromMaster(String programCode) {
		Log.info("getAUFormExclusionDataFromMaster programCode = {}", programCode);
		ExclusionProgramData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return FormExclusionCache.getInstance().getExclusionProgramData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionProgramData req = new GetExclusionProgramData("MST", adminData.getProgramSystemCode(), null);
						req.setRemoteURL(adminData.getURL());
						data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
						if (data != null) {
							Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	public List<ProgramSpecificScreenData> getProgramSpecificScreenDataFromLocal() {
		List<ProgramSpecificScreenData> listData = new ArrayList<>();
		// retrieve from ScreenCache currently in memory of the package(slave).
		List<String> programCodeList = ProgramSpecificScreenCache.getInstance().getAllPgmSpecScreenDataPgmCodes();
		ProgramSpecificScreenData programSpecificScreenData = null; 
		for(String programCode : programCodeList) {
			programSpecificScreenData = ProgramSpecificScreenCache.getInstance().getScreenData(programCode);
			// send program specific screen data of the program code if existing.
			if (programSpecificScreenData != null) {
				listData.add(programSpecificScreenData);
			}
		}
		return listData;
	}
	
	/**
	 * Fetches the param first and the screen data only when the param reports a load time other
	 * than -1.
	 */
	public List<ProgramSpecificScreenData> getProgramSpecificScreenDataFromMaster() {
		ProgramSpecificScreenData data = null;
		List<ProgramSpecificScreenData> listScreenData = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getProgramSpecificScreenDataFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send program specific screen data of the program code if existing.
						GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						LoadParam param  = (LoadParam)ServerUtility.sendRequestCFSession(request);
						// Unlike the other param checks, a null param is not tested here; a null
						// reply throws inside the try, is logged as a failed synchronization, and
						// the loop moves on to the next program.
						if(param.getLoadTime() != -1) {
							GetScreenData req = new GetScreenData(adminData.getProgramSystemCode());
							req.setRemoteURL(adminData.getURL());
							// The screen data is added even when null, so the returned list can
							// hold null entries for a program whose param was loaded but whose
							// data came back empty.
							data  = (ProgramSpecificScreenData)ServerUtility.sendRequestCFSession(req);
							listScreenData.add(data);
							Log.debug("PACKAGE CACHE: program specific screen [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache " +
									"server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return listScreenData;
	}
	
	public List<LoadParam> getClientExternalDataParamListFromLocal() {
		List<LoadParam> list = new ArrayList<>();	
		LoadParam param = null;
		List<String> programCodeList = ClientExternalCache.getInstance().getAllClientExternalDataPgmCodes();		
		for (String programCode : programCodeList) {
			param = ClientExternalCache.getInstance().getClientExternalParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	public List<LoadParam> getProgramSpecificScreenParamListFromLocal() {
		List<LoadParam> list = new ArrayList<>();
		LoadParam param = null;
		List<String> programCodeList = ProgramSpecificScreenCache.getInstance().getAllPgmSpecScreenDataPgmCodes();
		for (String programCode : programCodeList) {
			param = ProgramSpecificScreenCache.getInstance().getScreenParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	/**
	 * Returns only params whose load time is not -1; the screen data itself is not fetched.
	 */
	public List<LoadParam> getProgramSpecificScreenParamListFromMaster() {
		List<LoadParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getProgramSpecificScreenParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
					GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					if (param != null && param.getLoadTime() != -1) {
						list.add(param);
						Log.debug("PACKAGE CACHE: program specific screen param [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Logs the whole collected list at info level on return, so its size and content show in the
	 * log on every call.
	 */
	public List<LoadParam> getClientExternalDataParamListFromMaster() {
		Log.info("getClientExternalDataParamListFromMaster");
		List<LoadParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getClientExternalDataParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedClientExternalPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						GetClientExternalParam request = new GetClientExternalParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
						if (param != null && param.getLoadTime() != -1) {
							list.add(param);
							Log.debug("PACKAGE CACHE: program specific client external data param = {} is synchronized with url = {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to get the program specific client external data param from remote cache server cleintExternalDataParamUrl = {}", adminData.getURL());
						} else {
							// In non-production this message says "screen param" although the
							// request was for client external data; the URL and exception identify
							// the failure.
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server cleintExternalDataParamUrl = {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		Log.info("getClientExternalDataParamListFromMaster list = {}", list);
		return list;
	}
	
	/**
	 * Clears the component map of the cache for the given package id; the lookup result is used
	 * directly, so an id without a cache fails on the call.
	 */
	public void resetCache(String pkgId) {
		getComponentCache(pkgId).resetComponentMap();
	}
	
	/**
	 * Single-program lookup: only admin entries whose program code matches are tried, and the
	 * first non-null reply is returned.
	 */
	public ProgramSpecificScreenData getProgramSpecificScreenDataFromMaster(String programCode) {
		ProgramSpecificScreenData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return ProgramSpecificScreenCache.getInstance().getScreenData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
						statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send program specific screen data of the program code if existing.
						GetScreenData req = new GetScreenData(programCode);
						req.setRemoteURL(adminData.getURL());
						data  = (ProgramSpecificScreenData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: program specific screen data [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to received the program specific screen data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the program specific screen data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;		
	}
	
	/**
	 * Same first-match lookup as above, for client external data.
	 */
	public ClientExternalData getClientExternalDataFromMaster(String programCode) {
		Log.info("getClientExternalDataFromMaster programCode = {}", programCode);
		ClientExternalData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return ClientExternalCache.getInstance().getClientExternalData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedClientExternalPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send client external data of the program code if existing.
						GetClientExternalData req = new GetClientExternalData(programCode);
						req.setRemoteURL(adminData.getURL());
						data  = (ClientExternalData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: client external data programCode = {} is received with url = {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to received the client external data from remote cache server url = {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the client external data from remote cache server url = {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Returns null both when the file does not exist and when reading or casting fails, so callers
	 * cannot tell a missing file from an unreadable one except through the log.
	 */
	public HashMap<String,Object> loadPackageContentFromFile(File pkgCacheFile) {
		if (pkgCacheFile.exists()) {
			Log.info("Package cache file found: {}", pkgCacheFile.getAbsolutePath());	
			try {
				ObjectInputStream oIn = new ObjectInputStream(new FileInputStream(pkgCacheFile));
				Object objRead = oIn.readObject();
				@SuppressWarnings("unchecked")
				HashMap<String,Object> componentTable  = (HashMap<String,Object>) objRead;
				// The stream is closed only on the success path; when readObject or the cast
				// throws, it stays open until it is garbage collected.
				oIn.close();
				return componentTable;
			} catch (Throwable e) {
				Log.warn("Failed to read package cache file: {}", pkgCacheFile.getAbsolutePath(), e);
			} 
		}
		return null;
	}
}
