/*
 * Serves a local-server request for a site's upcoming STN roster. processRequest passes the
 * instruction's site code, program admin key, loaded admin set and CP startup flag to
 * STNRosterBroker.getNext10DaysRoster. It then logs the returned STNAdmin and returns it.
 */
package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.server.STNRosterBroker;
import org.synorel.ibt.delivery.localserver.common.instruction.LSGetSTNRoster;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LSGetSTNRosterCFHandler extends AbstractAdminCFHandler {

  private static Logger log = LoggerFactory.getLogger(LSGetSTNRosterCFHandler.class);
  private LSGetSTNRoster instruction;
  
  public LSGetSTNRosterCFHandler(LSGetSTNRoster gi) {
    this.instruction = gi; 
  }
  
  /**
   * Fetches the next 10 days' roster for the instruction's site and program admin.
   */
  @Override
  public STNAdmin processRequest() throws Exception {
    log.info("LSGetSTNRosterCFHandler invoked with " + "siteCode = " + instruction.getSiteCode() + ", " +
        "programAdminKey = " + instruction.getProgramAdminKey());

    STNAdmin stnAdmin = STNRosterBroker.getNext10DaysRoster(instruction.getSiteCode(), 
        instruction.getProgramAdminKey(), instruction.getLoadedAdminSet(), instruction.isCPStartup());
    // Calling toString means a null roster throws NullPointerException here instead of being
    // returned.
    log.info("LSGetSTNRosterCFHandler: STNAdmin retrieved " + stnAdmin.toString());
    
    return stnAdmin;
  }
}
