package org.synorel.ibt.delivery.cacheproxy.server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.synorel.ibt.cf.server.service.CFServiceServerBase;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyManagementService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a singleton class which will be used by CP server to implement a basic type of
 * message / mailbox / command system to force the CP to perform shutdown and unregister.
 */
public class CacheProxySingleton extends CFServiceServerBase implements CacheProxyManagementService {
	
	/** The log. */
	private static Logger logger = LoggerFactory.getLogger(CacheProxySingleton.class);

	/** Collect cache proxies in memory. */
	private static List<String> cacheProxies = new Vector<String>();
	
	/** Collect cache proxies that need to be shut down. */
	private static List<String> shutdownList = new Vector<String>();
	
	/** Collect cache proxies that need to be shut down right now. */
	private static List<String> immediateShutdownList = new Vector<String>();
	
	/** Collect cache proxies that need to be fully shut down right now, with Package unload. */
	private static List<String> immediateShutdownAndUnloadPkgList = new Vector<String>();

	/** Collect cache proxies that need to be refreshed. */
	private static List<String> refreshList = new Vector<String>();

	/** Collect cache proxies that need to be reloaded. */
	private static List<String> reloadList = new Vector<String>();
	
	/** Collect cache proxies that need to upload logs. */
	private static List<String> uploadLogList = new Vector<String>();
	
	/** Collect cache proxies' pending IAS messages. */
	private static Map<String, ArrayList<IASMessage>> iasMessages = new Hashtable<String, ArrayList<IASMessage>>();
	
	/** Collect cache proxies' remote operations. */ 
	private static Map<String, ArrayList<Object>> remoteOperations = new Hashtable<String, ArrayList<Object>>();

	/**
	 * Empties every list and map. Each collection is locked on its own, so other threads may see
	 * some collections cleared and others not yet cleared.
	 */
	static void clearAll() {
		synchronized(cacheProxies) { cacheProxies.clear(); }
		synchronized(shutdownList) { shutdownList.clear(); }
		synchronized(immediateShutdownList) { immediateShutdownList.clear(); }
		synchronized(immediateShutdownAndUnloadPkgList) { immediateShutdownAndUnloadPkgList.clear(); }
		synchronized(refreshList) { refreshList.clear(); }
		synchronized(reloadList) { reloadList.clear(); }
		synchronized(uploadLogList) { uploadLogList.clear(); }
		synchronized(iasMessages) { iasMessages.clear(); }
		synchronized(remoteOperations) { remoteOperations.clear(); }
	}
	
	/**
	 * Adds a unique cache proxy id to the singleton; returns true if it was already present.
	 */
	public static boolean add(String id) {
		// Returns true both when the id is newly added and when it was already present; a false
		// result only comes from the list add itself.
		boolean success = false;
		// The exists check and the add take the lock separately, so two threads adding the same id
		// at once can both pass the check and store it twice.
		if (!exists(id)) {
			synchronized (cacheProxies) {
				logger.info("CacheProxy Singleton adding: " + id);
				success = cacheProxies.add(id);
			}
		}
		else {
			return true;
		}
		
		return success;
	}
	
	/**
	 * Returns whether the id was in the known list. Queued IAS messages, remote operations and
	 * both immediate shutdown lists are left untouched.
	 */
	public static boolean remove(String id) {
		logger.info("CacheProxy Singleton removing: " + id);

		// remove from all possible queues, it very well may be in one of them, but just
		// in case.
		removeFromShutdownList(id);
		removeFromRefreshList(id);
		removeFromReloadList(id);
		removeFromUploadLogList(id);

		boolean success = false;
		synchronized (cacheProxies) {
			// List remove drops only the first match, so if an id was stored twice one copy stays.
			success = cacheProxies.remove(id);
		}
		
		return success;

	}
	
	/**
	 * Removes the id from the upload log list.
	 */
	public static void removeFromUploadLogList(String id) {
		synchronized (uploadLogList) {
			uploadLogList.remove(id);
		}
	}

	/**
	 * Removes the id from the shutdown list.
	 */
	public static void removeFromShutdownList(String id) {
		synchronized (shutdownList) {
			shutdownList.remove(id);
		}
	}

	/**
	 * Removes the id from the immediate shutdown list.
	 */
	public static void removeFromImmediateShutdownList(String id) {
		synchronized (immediateShutdownList) {
			immediateShutdownList.remove(id);
		}
	}

	/**
	 * Removes the id from the immediate shutdown and unload Package list.
	 */
	public static void removeFromImmediateShutdownAndUnloadPkgList(String id) {
		synchronized (immediateShutdownAndUnloadPkgList) {
			immediateShutdownAndUnloadPkgList.remove(id);
		}
	}

	/**
	 * Removes the id from the reload list.
	 */
	public static void removeFromReloadList(String id) {
		synchronized (reloadList) {
			reloadList.remove(id);
		}
	}


	/**
	 * Removes the id from the refresh list.
	 */
	public static void removeFromRefreshList(String id) {
		synchronized (refreshList) {
			refreshList.remove(id);
		}
	}

	/**
	 * Verifies that the id exists in the cacheProxies list.
	 */
	public static boolean exists(String id) {
		// Matching uses String equals, so ids are case-sensitive and a null id is looked up as a
		// null entry.
		boolean success = false;
		synchronized (cacheProxies) {
			success = cacheProxies.contains(id);
		}
		return success;
	}

	/**
	 * Verifies that the id exists in the uploadLogList.
	 */
	public static boolean isSetForUploadLog(String id) {
		boolean success = false;
		synchronized (uploadLogList) {
			success = uploadLogList.contains(id);
		}
		return success;
	}

	/**
	 * Verifies that the id exists in the shutdownList.
	 */
	public static boolean isSetForShutdown(String id) {
		boolean success = false;
		synchronized (shutdownList) {
			success = shutdownList.contains(id);
		}
		return success;
	}


	/**
	 * Verifies that the id exists in the immediateShutdownList.
	 */
	public static boolean isSetForImmediateShutdown(String id) {
		boolean success = false;
		synchronized (immediateShutdownList) {
			success = immediateShutdownList.contains(id);
		}
		return success;
	}

	/**
	 * Verifies that the id exists in the immediateShutdownAndUnloadPkgList.
	 */
	public static boolean isSetForImmediateShutdownAndUnloadPkg(String id) {
		boolean success = false;
		synchronized (immediateShutdownAndUnloadPkgList) {
			success = immediateShutdownAndUnloadPkgList.contains(id);
		}
		return success;
	}

	/**
	 * Verifies that the id exists in the reloadList.
	 */
	public static boolean isSetForReload(String id) {
		boolean success = false;
		synchronized (reloadList) {
			success = reloadList.contains(id);
		}
		return success;
	}


	/**
	 * Verifies that the id exists in the refreshList.
	 */
	public static boolean isSetForRefresh(String id) {
		boolean success = false;
		synchronized (refreshList) {
			success = refreshList.contains(id);
		}
		return success;
	}
	
	/**
	 * Web service call that, if the cache proxy is known, adds its id to the upload log list.
	 */
	public Boolean uploadLog(String cpId, String adminCode) {
		// The result is FALSE only when the proxy is unknown. Repeated calls add the id again, and
		// one removal clears only one copy.
		logger.info("CacheProxy Singleton uploadLog requested for: " + cpId);
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			synchronized (uploadLogList) {
				uploadLogList.add(cpId);
			}
		}
		else {
			logger.info("CacheProxy Singleton uploadLog returning FALSE: CP not found on server");
		}
		return ret;
	}

	/**
	 * Web service call that, if the cache proxy is known, adds its id to the matching shutdown list.
	 */
	public Boolean shutdown(String cpId, String adminCode, Boolean immediate, Boolean unloadPkg) {
		logger.info("CacheProxy Singleton shutdown requested for: " + cpId + ", immediate = " + immediate);
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			// Auto-unboxing: a null immediate or, on this branch, a null unloadPkg throws
			// NullPointerException. Only one list receives the id, based on the flags.
			if (immediate) {
				if (unloadPkg) {
					synchronized (immediateShutdownAndUnloadPkgList) {
						immediateShutdownAndUnloadPkgList.add(cpId);
					}
				} else {
					synchronized (immediateShutdownList) {
						immediateShutdownList.add(cpId);
					}	
				} 
			}
			else {
				synchronized (shutdownList) {
					shutdownList.add(cpId);
				}
			}
		}
		else {
			logger.info("CacheProxy Singleton shutdown returning FALSE: CP not found on server");
		}
		return ret;
	}
	
	/**
	 * Web service call that, if the cache proxy is known, adds its id to the reload list.
	 */
	public Boolean reloadPackages(String cpId, String adminCode) {
		logger.info("CacheProxy Singleton reloadPackages requested for: " + cpId);
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			// Locks refreshList while adding to reloadList, so this add is not serialised with
			// other code that locks reloadList.
			synchronized (refreshList) {
				reloadList.add(cpId);
			}
		}
		else {
			logger.info("CacheProxy Singleton reloadPackages returning FALSE: CP not found on server");
		}
		return ret;
	}

	/**
	 * Web service call that, if the cache proxy is known, adds its id to the refresh list.
	 */
	public Boolean refreshPackages(String cpId, String adminCode) {
		logger.info("CacheProxy Singleton refreshPackages requested for: " + cpId);
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			synchronized (refreshList) {
				refreshList.add(cpId);
			}
		}
		else {
			logger.info("CacheProxy Singleton refreshPackages returning FALSE: CP not found on server");
		}
		return ret;
	}

	/**
	 * Verifies that the id has pending messages in the iasMessages map.
	 */
	public static boolean isIASMessage(String id) {
		boolean success = false;
		synchronized (iasMessages) {
			success = iasMessages.containsKey(id);
		}
		return success;
	}
	
	/**
	 * Web service call that, if the cache proxy is known, queues a message to the IAS.
	 * @param cpId cache proxy id
	 * @param adminCode test admin code
	 * @param sourceCode source code of message
	 * @param subject Subject of message
	 * @param body Body of message
	 */
	public Boolean sendIASMessage(String cpId, String adminCode, String sourceCode, String subject, String body) {
		logger.info("CacheProxy Singleton sendIASMessage requested for: " + cpId + ", admin code = " + adminCode + ", subject = \"" + subject + "\"");
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			// Lookup, creation and append happen under one lock, so concurrent senders to the same
			// proxy share a single list and no message is lost.
			synchronized (iasMessages) {
				ArrayList<IASMessage> messageList = iasMessages.get(cpId);
				if (messageList == null) {
					messageList = new ArrayList<IASMessage>();
					iasMessages.put(cpId, messageList);
				}
				// Messages keep their sending order inside each proxy's list.
				messageList.add(new IASMessage(adminCode, sourceCode, subject, body));
			}
		}
		else {
			logger.info("CacheProxy Singleton sendIASMessage returning FALSE: CP not found on server");
		}
		return ret;
	}
	
	/**
	 * Removes the pending IAS messages of the id; returns whether any were present.
	 */
	public static boolean removeIASMessage(String id) {
		logger.info("CacheProxy Singleton IAS message removing: " + id);
		boolean success = false;
		synchronized (iasMessages) {
			success = iasMessages.remove(id) != null;
		}
		return success;
	}
	
	/**
	 * Returns the live list, or null when nothing is queued. It is read without the map lock, so
	 * callers that iterate may race with sendIASMessage appending.
	 */
	public static ArrayList<IASMessage> getIASMessages(String id) {
		return iasMessages.get(id);
	}
	
	/**
	 * True from the first queued operation until removeRemoteOperation drops the whole list.
	 */
	public static boolean isRemoteOperation(String id) {
		boolean success = false;
		synchronized (remoteOperations) {
			success = remoteOperations.containsKey(id);
		}
		return success;
	}
	
	/**
	 * Returns the live list, or null, with no lock held; the same concurrency caveat applies as
	 * for getIASMessages.
	 */
	public static ArrayList<Object> getRemoteOperation(String id) {
		return remoteOperations.get(id);
	}

	/**
	 * Drops every queued operation for the id at once, not just one.
	 */
	public static boolean removeRemoteOperation(String id) {
		logger.info("CacheProxy Singleton remote operation removing: " + id);
		boolean success = false;
		synchronized (remoteOperations) {
			success = remoteOperations.remove(id) != null;
		}
		return success;
	}

	/**
	 * Web service call that, if the cache proxy is known, queues a remote operation for it.
	 * @param cpId cache proxy id
	 * @param operation the operation to queue
	 */
	public Boolean sendRemoteOperation(String cpId, Object operation) {
		// Any object is accepted. The DeleteDelta, DeleteFile, SetStatus and similar classes in
		// this package are Serializable value carriers for this queue.
		logger.info("CacheProxy Singleton sendRemoteOperation requested for: " + cpId + ", Object = " + operation);
		Boolean ret = Boolean.FALSE;
		if (exists(cpId)) {
			ret = Boolean.TRUE;
			synchronized (remoteOperations) {
				ArrayList<Object> operationList = remoteOperations.get(cpId);
				if (operationList == null) {
					operationList = new ArrayList<Object>();
					remoteOperations.put(cpId, operationList);
				}
				operationList.add(operation);
			}
		}
		else {
			logger.info("CacheProxy Singleton sendRemoteOperation returning FALSE: CP not found on server");
		}
		return ret;
	}
}
