/*
 * Runs a background thread that keeps asking the result access service whether cache proxy
 * commands exist since its previous check. It publishes each answer through
 * CacheProxySingleton.setCommandsPresent. Each pass logs and swallows failures, then sleeps for
 * the configured heartbeat interval. An interrupt during that sleep deregisters the thread and
 * ends the loop. getInstance creates one shared manager on first use.
 */
package org.synorel.ibt.delivery.cacheproxy.command;

import java.sql.Timestamp;
import java.util.Date;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxySingleton;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import org.synorel.ibt.system.server.startup.SystemStartupInitializerLocalServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProxyCommandThreadManager {
    private static CacheProxyCommandThreadManager commandManager;
    private static final Logger Log = LoggerFactory.getLogger(CacheProxyCommandThreadManager.class);
    /**
     * Key under which the polling thread is registered at start and removed when it is
     * interrupted.
     */
    private static String COMMAND_THREAD = "COMMAND_THREAD";    

    
    /**
     * Returns as soon as the thread is started, and every call starts another polling thread.
     */
    public void startCommandSynchronization() {
    	Log.info("COMMAND SYNC: startCommandSynchronization");
	Thread commandSynch = new Thread() {
	    public void run() {
			Log.info("COMMAND SYNC: startCommandSynchronization run ");
    		SystemStartupInitializerLocalServer.registerThread(COMMAND_THREAD, Thread.currentThread());
	    	// Seeded with the start time, so the first query is passed the moment the thread
	    	// began.
	    	Timestamp lastCheckTime = new Timestamp((new Date()).getTime());	    	
		while (true) {
		    try {
		    	Log.debug("COMMAND SYNC: startCommandSynchronization checking after {} ", lastCheckTime);
		    	
		    	Result1AccessSiteMessageIF result1Access = ServerUtility.getResult1AccessSiteMessage();
		    	boolean commandsPresent = result1Access.checkCommandsForCp(lastCheckTime);   
		    	Log.debug("commandsPresent {}", commandsPresent);

		    	// set the last check time
			    lastCheckTime = new Timestamp((new Date()).getTime());
			    CacheProxySingleton.setCommandsPresent(commandsPresent);
		    } catch (Exception e) {
		    	Log.error("COMMAND SYNC: COMMAND SYNC is failed", e);
		    }
		    try {
				Thread.sleep(CacheProxyConfiguration.getHeartbeatInterval());
		    } catch (InterruptedException e) {
		    	Log.error("COMMAND SYNC: COMMAND SYNC is interrupted");
		    	SystemStartupInitializer.removeThread(COMMAND_THREAD );
		    	break;
		    }
		}
	    }
	};
	commandSynch.start();
    }
    
    public static CacheProxyCommandThreadManager getInstance(){
    	if(commandManager == null)
    		commandManager = new CacheProxyCommandThreadManager();
    	return commandManager;
    }
}
