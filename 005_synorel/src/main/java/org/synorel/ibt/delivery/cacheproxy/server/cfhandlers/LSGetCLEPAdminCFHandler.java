/*
 * Serves a local-server request for the CLEP administration of one site. processRequest reads the
 * site code from the LSGetCLEPAdmin instruction given to the constructor, resolves the program
 * from the CLEP id and asks the access admin from ServerUtility for that site's admin. It then
 * logs the result and returns it.
 */
package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.localserver.common.instruction.LSGetCLEPAdmin;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LSGetCLEPAdminCFHandler extends AbstractAdminCFHandler {

  private static Logger log = LoggerFactory.getLogger(LSGetCLEPAdminCFHandler.class);
  private LSGetCLEPAdmin instruction;
  
  public LSGetCLEPAdminCFHandler(LSGetCLEPAdmin gi) {
    this.instruction = gi; 
  }
  
  /**
   * Looks up the CLEP admin for the instruction's site code.
   */
  @Override
  public STNAdmin processRequest() throws Exception {
    log.info("LSGetCLEPAdminCFHandler invoked with siteCode = " + instruction.getSiteCode());
    STNAdmin stnAdmin = ServerUtility.getResult1AccessAdmin().getAdmin(instruction.getSiteCode(), ServerUtility.getProgramFromId(Program.ProgramId.CLEP));
    // Calling toString means a null admin throws NullPointerException here instead of being
    // returned.
    log.info("LSGetCLEPAdminCFHandler: STNAdmin retrieved " + stnAdmin.toString());
    
    return stnAdmin;
  }
}
