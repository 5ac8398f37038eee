/*
 * The no-argument cleanup passes the configured server ID to the one-argument form, whose body is
 * empty.
 */
package org.synorel.ibt.system.server;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class StatusCleanup implements Serializable {

   public static void doCleanup()
   {
      doCleanup(ServerProperties.getServerId());
   }

   public static void doCleanup(String sID)
   {
   }
}
