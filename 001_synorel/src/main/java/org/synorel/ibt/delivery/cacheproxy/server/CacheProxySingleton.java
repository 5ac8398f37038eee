/*
 * Keeps static collections, shared by every instance and thread, listing the cache proxies on this
 * server and what each has been asked to do. The possible requests are safe or immediate shutdown,
 * shutdown with package unload, refresh, reload, log upload, queued IAS messages and queued remote
 * operations. The instance request methods record a request only for a proxy already registered
 * through add, and return FALSE otherwise. The static is/get methods let the polling side read
 * requests, and the remove methods clear them once they are handled. Each collection is guarded by
 * locking on itself. A separate flag holds the latest answer from the command polling thread.
 */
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

public class CacheProxySingleton extends CFServiceServerBase implements CacheProxyManagementService {
	
	private static Logger LOGGER = LoggerFactory.getLogger(CacheProxySingleton.class);
	
    /**
     * Registered proxy ids. Every request method checks membership here before recording anything.
     */
    private static List<String> cacheProxiesOnThisServer			    = new Vector<String>();
    /**
     * A Vector allows duplicates, and remove(Object) drops only the first occurrence. A proxy
     * asked twice therefore stays listed after one removal.
     */
    private static List<String> cacheProxiesToShutdown                      = new Vector<String>();
    private static List<String> cacheProxiesToImmediatelyShutdown           = new Vector<String>();
    private static List<String> cacheProxiesToImmediatelyShutdownAndUnloadPkg = new Vector<String>();
    private static List<String> cacheProxiesToRefresh                       = new Vector<String>();
    private static List<String> cacheProxiesToReload                        = new Vector<String>();
    private static List<String> cacheProxiesToUploadLog                     = new Vector<String>();
    /**
     * Per-proxy queue of messages in arrival order. A key is put only together with its first
     * message, so a present key means at least one message until the queue is removed.
     */
    private static Map<String, ArrayList<IASMessage>>	cacheProxiesIASMessage = new Hashtable<String, ArrayList<IASMessage>>();
    private static Map<String, ArrayList<Object>>	cacheProxiesRemoteOperations = new Hashtable<String, ArrayList<Object>>();
    /**
     * Overwritten by the command polling thread after each successful check, and read through
     * isCommandsPresent.
     */
    private static boolean commandsPresent = false;
	
	/**
	 * Empties every list and map but leaves commandsPresent untouched.
	 */
	static void reinitialize(){
		synchronized (cacheProxiesOnThisServer) {
			cacheProxiesOnThisServer.clear();
		}
		synchronized (cacheProxiesToShutdown) {
			cacheProxiesToShutdown.clear();			
		}
		synchronized (cacheProxiesToImmediatelyShutdown) {
			cacheProxiesToImmediatelyShutdown.clear();
		}
		synchronized (cacheProxiesToImmediatelyShutdownAndUnloadPkg) {
			cacheProxiesToImmediatelyShutdownAndUnloadPkg.clear();
		}
		synchronized (cacheProxiesToRefresh) {
			cacheProxiesToRefresh.clear();
		}
		synchronized (cacheProxiesToReload) {
			cacheProxiesToReload.clear();
		}
		synchronized (cacheProxiesToUploadLog) {
			cacheProxiesToUploadLog.clear();
		}
		synchronized (cacheProxiesIASMessage) {
			cacheProxiesIASMessage.clear();
		}
		synchronized (cacheProxiesRemoteOperations) {
			cacheProxiesRemoteOperations.clear();
		}		
	}
	
	/**
	 * Returns true both when the id is newly added and when it was already registered.
	 */
	public static boolean add(String cpID) {
		if (!exists(cpID)) {
			synchronized (cacheProxiesOnThisServer) {
				LOGGER.info("CacheProxy Singleton adding: " + cpID);
				return cacheProxiesOnThisServer.add(cpID);
			}
		}
		return true;
	}
	
	/**
	 * Drops the id from the safe-shutdown, refresh, reload and upload-log lists before
	 * unregistering it. It returns whether the id was registered. The immediate-shutdown lists and
	 * the message and operation maps are not touched here.
	 */
	public static boolean remove(String cpID) {
		LOGGER.info("CacheProxy Singleton removing: " + cpID);
		removeFromShutdownList(cpID);
		removeFromRefreshList(cpID);
		removeFromReloadList(cpID);
		removeFromUploadLogList(cpID);
		synchronized (cacheProxiesOnThisServer) {
			return cacheProxiesOnThisServer.remove(cpID);
		}
	}

	public static void removeFromUploadLogList(String cpID) {
		synchronized (cacheProxiesToUploadLog) {
			cacheProxiesToUploadLog.remove(cpID);
		}
	}
	
	public static void removeFromShutdownList(String cpID) {
		synchronized (cacheProxiesToShutdown) {
			cacheProxiesToShutdown.remove(cpID);
		}
	}

    /**
     * Removing an id that is not listed changes nothing.
     */
    public static void removeFromImmediateShutdownList(String cpID) {
            synchronized (cacheProxiesToImmediatelyShutdown) {
                    cacheProxiesToImmediatelyShutdown.remove(cpID);
            }
    }

    public static void removeFromImmediateShutdownAndUnloadPkgList(String cpID) {
        synchronized (cacheProxiesToImmediatelyShutdownAndUnloadPkg) {
                cacheProxiesToImmediatelyShutdownAndUnloadPkg.remove(cpID);
        }
}
    
	public static void removeFromReloadList(String cpID) {
		synchronized (cacheProxiesToReload) {
			cacheProxiesToReload.remove(cpID);
		}
	}
	
	public static void removeFromRefreshList(String cpID) {
		synchronized (cacheProxiesToRefresh) {
			cacheProxiesToRefresh.remove(cpID);
		}
	}
	
	public static boolean exists(String cpID) {
		synchronized (cacheProxiesOnThisServer) {
			return cacheProxiesOnThisServer.contains(cpID);
		}
	}
	
	/**
	 * These checks only read a flag. The handler must call the matching removeFrom method, or the
	 * same request is seen again on the next check.
	 */
	public static boolean isSetForUploadLog(String cpID) {
		synchronized (cacheProxiesToUploadLog) {
			return cacheProxiesToUploadLog.contains(cpID);
		}
	}
	
	public static boolean isSetForShutdown(String cpID) {
		synchronized (cacheProxiesToShutdown) {
			return cacheProxiesToShutdown.contains(cpID);
		}
	}

	public static boolean isSetForImmediateShutdown(String cpID) {
		synchronized (cacheProxiesToImmediatelyShutdown) {
			return cacheProxiesToImmediatelyShutdown.contains(cpID);
		}
	}

	public static boolean isSetForImmediateShutdownAndUnloadPkg(String cpID) {
	    synchronized (cacheProxiesToImmediatelyShutdownAndUnloadPkg) {
	        return cacheProxiesToImmediatelyShutdownAndUnloadPkg.contains(cpID);
	    }
	}

	public static boolean isSetForReload(String cpID) {
		synchronized (cacheProxiesToReload) {
			return cacheProxiesToReload.contains(cpID);
		}
	}
	
	public static boolean isSetForRefresh(String cpID) {
		synchronized (cacheProxiesToRefresh) {
			return cacheProxiesToRefresh.contains(cpID);
		}
	}

	

/**
 * Require a CP to upload its logs to the server.
 */
	public Boolean uploadLog(String cacheProxyID, String authToken) {
		LOGGER.info("CacheProxy Singleton uploadLog requested for: " + cacheProxyID);
		// The request is recorded only for a registered proxy, and each repeated request adds
		// another entry.
		if (exists(cacheProxyID)) {
			synchronized (cacheProxiesToUploadLog) {
				cacheProxiesToUploadLog.add(cacheProxyID);
			}
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton uploadLog returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}
	
	
	/**
	 * Require a CP to shut down, either safely or immediately
	 * (optionally unloading its packages).
	 */
	public Boolean shutdown(String cacheProxyID, String authToken, Boolean immediate, Boolean unloadPkg) {
		LOGGER.info("CacheProxy Singleton shutdown requested for: " + cacheProxyID + ", immediate = " + immediate);
		if (exists(cacheProxyID)) {
		    // Comparing the Boolean with true unboxes it, so a null immediate, or a null unloadPkg
		    // when immediate is true, throws NullPointerException. For example, immediate=true
		    // with unloadPkg=false goes to the immediate list, while immediate=false goes to the
		    // safe list whatever unloadPkg holds.
		    if (immediate == true) {
		        if (unloadPkg == true) {
		            synchronized (cacheProxiesToImmediatelyShutdownAndUnloadPkg) {
		                cacheProxiesToImmediatelyShutdownAndUnloadPkg.add(cacheProxyID);
		            }		            
		        } else {
		            synchronized (cacheProxiesToImmediatelyShutdown) {
		                cacheProxiesToImmediatelyShutdown.add(cacheProxyID);
		            }
		        }
		    } else {
		        synchronized (cacheProxiesToShutdown) {
		            cacheProxiesToShutdown.add(cacheProxyID);
		        }
		    }
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton shutdown returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}

	
	/**
	 * Require a CP to reload packages that it already has
	 */
	public Boolean reloadPackages(String cacheProxyID, String authToken) {
		LOGGER.info("CacheProxy Singleton reloadPackages requested for: " + cacheProxyID);
		// On success the id lands in the reload list read by isSetForReload.
		if (exists(cacheProxyID)) {
			synchronized (cacheProxiesToRefresh) {
				cacheProxiesToReload.add(cacheProxyID);
			}
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton reloadPackages returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}

	/**
	 * Require a CP to refresh its packages - remove deleted ones and add new ones
	 */
	public Boolean refreshPackages(String cacheProxyID, String authToken) {
		LOGGER.info("CacheProxy Singleton refreshPackages requested for: " + cacheProxyID);
		if (exists(cacheProxyID)) {
			synchronized (cacheProxiesToRefresh) {
				cacheProxiesToRefresh.add(cacheProxyID);
			}
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton refreshPackages returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}
	
	public static boolean isIASMessage(String cpId) {
	    synchronized (cacheProxiesIASMessage) {
	        return cacheProxiesIASMessage.containsKey(cpId);
	    }
	}
	
	/**
	 * Messages are appended to the proxy's queue, which is created on the first send. Two sends to
	 * one proxy leave a list of two, in order.
	 */
	public Boolean sendIASMessage(String cacheProxyId, String stnAdminCode, String stnProgramCode, String subject, String messageText) {
		LOGGER.info("CacheProxy Singleton sendIASMessage requested for: " + cacheProxyId +
		        ", admin code = " + stnAdminCode + ", subject = \"" + subject + "\"");
		if (exists(cacheProxyId)) {
			synchronized (cacheProxiesIASMessage) {
				ArrayList<IASMessage> msgList = cacheProxiesIASMessage.get(cacheProxyId);
				if (msgList == null) {
				    msgList = new ArrayList<IASMessage>();
				    cacheProxiesIASMessage.put(cacheProxyId, msgList);
				}
				msgList.add(new IASMessage(stnAdminCode, stnProgramCode, subject, messageText));
			}
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton sendIASMessage returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}
	
	/**
	 * Drops the whole queue at once and returns true only if one existed.
	 */
	public static boolean removeIASMessage(String cpId) {
		LOGGER.info("CacheProxy Singleton IAS message removing: " + cpId);
		synchronized (cacheProxiesIASMessage) {
			return cacheProxiesIASMessage.remove(cpId) != null;
		}
    }

	/**
	 * Returns the stored list itself, not a copy, or null when the proxy has no queue.
	 */
	public static ArrayList<IASMessage> getIASMessages(String cpId) {
		return cacheProxiesIASMessage.get(cpId);
	}

	public static boolean isRemoteOperation(String cpId) {
	    synchronized (cacheProxiesRemoteOperations) {
	        return cacheProxiesRemoteOperations.containsKey(cpId);
	    }
	}
	
	/**
	 * Returns the stored list itself, not a copy, or null when nothing is queued for the proxy.
	 */
	public static ArrayList<Object> getRemoteOperation(String cpId) {
		return cacheProxiesRemoteOperations.get(cpId);
	}

	public static boolean removeRemoteOperation(String cpId) {
		LOGGER.info("CacheProxy Singleton remote operation removing: " + cpId);
		synchronized (cacheProxiesRemoteOperations) {
			return cacheProxiesRemoteOperations.remove(cpId) != null;
		}
    }

	/**
	 * Any object is accepted and queued per proxy in arrival order, with the list created on the
	 * first send.
	 */
	public Boolean sendRemoteOperation(String cpId, Object obj) {
		LOGGER.info("CacheProxy Singleton sendRemoteOperation requested for: " + cpId + ", Object = " + obj);
		if (exists(cpId)) {
			synchronized (cacheProxiesRemoteOperations) {
				ArrayList<Object> list = cacheProxiesRemoteOperations.get(cpId);
				if (list == null) {
				    list = new ArrayList<Object>();
				    cacheProxiesRemoteOperations.put(cpId, list);
				}
				list.add(obj);
			}
			return Boolean.TRUE;
		} else {
			LOGGER.info("CacheProxy Singleton sendRemoteOperation returning FALSE: CP not found on server");			
			return Boolean.FALSE;
		}
	}

    public static boolean isCommandsPresent() {
        return commandsPresent;
    }

    public static void setCommandsPresent(boolean commandsPresent) {
        CacheProxySingleton.commandsPresent = commandsPresent;
    }
}
