/*
 * Turns an OAAMAuthenticate instruction into a synchronous user-authentication request from a work
 * station with an empty station id. It sends the request through the shared OAAMCache instance and
 * returns the response, and any exception from the cache reaches the caller.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AuthenticateUserSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.OAAMCache;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.OAAMAuthenticate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAAMAuthCFHandler {
  private OAAMAuthenticate inst;

  private static final Logger Log = LoggerFactory.getLogger(OAAMAuthCFHandler.class);

  public OAAMAuthCFHandler(OAAMAuthenticate inst) {
    this.inst = inst;
  }

  public AuthenticateUserSynchronousResponse processRequest() throws Exception {
	  StationId stn = new StationId("", StationType.WORK_STATION);
	  // The user id is appended straight after "OAAMClient" with no separator.
	  Log.info("OAAMClient" + inst.getUserId());
	  AuthenticateUserSynchronous auth = new  AuthenticateUserSynchronous(stn ,inst.getUserId(), inst.getPassword(),inst.getParams() );
    return OAAMCache.getInstance().authenticateUser(auth);
  }
}
