/*
 * Declares a JSON POST endpoint at /external/services/remoteproctor/killswitch/postEvent. It
 * passes on the X-ProctorU-Signature header, the servlet request and the raw body string, which
 * the implementation needs unchanged to recompute the body's HMAC.
 */
package org.synorel.ibt.internal.services.remoteProctor;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/external/services/remoteproctor/killswitch")
public interface RemoteProctorKillSwitchRestService {
  
  @POST
  @Path("/postEvent")
  @Produces({ MediaType.APPLICATION_JSON })
  @Consumes({ MediaType.APPLICATION_JSON })
  public Response postEvent(
      @HeaderParam("X-ProctorU-Signature") String requestHash,
      @Context HttpServletRequest request,
      String request_body);
}
