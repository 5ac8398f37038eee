/*
 * Produces a StringMapData holding the server version under VERSION, plus two fixed sample
 * parameters.
 */
package org.synorel.ibt.delivery.server.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.serverdata.ServerData;
import org.synorel.ibt.delivery.common.serverdata.StringMapData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.system.server.startup.ServerDataInitializer;

/**
 * Example of an Arbitrary Type of Server Data
 */
public class StringMapDataInitializer implements ServerDataInitializer, Serializable {
   private static final long serialVersionUID = 6829250556126122738L;

   @Override
   public ServerData loadData() {
      StringMapData smd = new StringMapData();
      smd.setValue("VERSION", getServerVersion());
      // PARM1 and PARM2 are set to the same constant values on every load.
      smd.setValue("PARM1", "VALUE1");
      smd.setValue("PARM2", "VALUE2");
      return smd;
   }

   private String getServerVersion() {
      String version = "UNKNOWN";
      // Reads Specification-Version from the manifest of the jar holding ServerProperties'
      // package. A null or empty value keeps the default UNKNOWN.
      String systemVersion = ServerProperties.class.getPackage().getSpecificationVersion();
      if (systemVersion != null && systemVersion.length() > 0) {
         version = systemVersion;
      }
      return version;
   }
}
