package org.synorel.ibt.system.server.startup;

import org.synorel.ibt.delivery.common.serverdata.ServerData;

/**
 * Loads a 'server data' object that a server can cache.
 */
public interface ServerDataInitializer {

    /**
     * Returns the object the server may cache.
     */
    ServerData loadData();

}
