/*
 * The no-argument doCleanup reads this server's id from ServerProperties and hands it to the
 * overload that takes an explicit id.
 */
package org.synorel.ibt.system.server;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class StatusCleanup implements Serializable {

    /**
     * Runs the cleanup for this server's id.
     */
    public static void doCleanup () {
        StatusCleanup.doCleanup(ServerProperties.getServerId());
    }

    public static void doCleanup (final String serverId) {

    }

}
