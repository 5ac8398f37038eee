/*
 * Turns a command text into a new cache proxy command object. The result is an upload-log command,
 * a safe shutdown with a fixed reason, or an immediate shutdown that does or does not unload
 * packages depending on the boolean passed. Each call builds a fresh object.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyCommand;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyImmediateShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxySafeShutdown;
import org.synorel.ibt.delivery.cacheproxy.common.UploadLogCommand;

public class CommandFactory {
    
    public static final String RELOADCMD = "RELOAD_PACKAGES";
    public static final String UPLOADCMD = "UPLOAD_LOG";
    public static final String REFRESHCMD = "REFRESH_PACKAGES";
    public static final String KILLCMD = "SHUTDOWN";
    public static final String KILLIMMEDIATECMD = "IMMEDIATESHUTDOWN";
    public static final String KILLIMMEDIATEUNLOADPKGCMD = "IMMEDIATESHUTDOWNUNLOADCACHE";

    /**
     * Matching is exact and case-sensitive. Any other text, including RELOADCMD and REFRESHCMD,
     * yields null, and a null text throws NullPointerException from the String switch.
     */
    public static CacheProxyCommand getCommandFromText(String text){
	switch (text) {
		case UPLOADCMD:
		    return new UploadLogCommand();
		case KILLCMD:
		    return new CacheProxySafeShutdown("Server initiated safe shutdown");
		case KILLIMMEDIATECMD:
		    return new CacheProxyImmediateShutdown(false);
		case KILLIMMEDIATEUNLOADPKGCMD:
			return new CacheProxyImmediateShutdown(true);
		default:
		    return null;
	}
    }

}
