/*
 * Declares a JAX-RS endpoint under /replication that takes a JSON appointment for a candidate and
 * registration system.
 */
package org.synorel.ibt2.rest.replication.service;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/replication")
public interface AppointmentReplicationRestService {
	
	
	/**
	 * The path segments bind by name to the first two parameters, and the unannotated body arrives
	 * as a raw String.
	 */
	@POST
	@Path("/appointment/{candidateId}/{regSysId}")
	@Consumes(MediaType.APPLICATION_JSON)
	Response replicateAppointment(@PathParam("candidateId") String candidateId, @PathParam("regSysId") String regSysId, String sAppt);
}
