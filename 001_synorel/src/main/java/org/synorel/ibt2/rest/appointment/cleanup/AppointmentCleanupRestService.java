package org.synorel.ibt2.rest.appointment.cleanup;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This interface provides the REST service method for cleaning up a candidate's appointment.
 * 
 */
@Path("/cleanup")
public interface AppointmentCleanupRestService {

	/**
	 * Both identifiers come from the path, and no request body is read, despite the declared JSON
	 * consumes type.
	 */
	@POST
	@Path("/appointment/{candidateId}/{regSysId}")
	@Consumes(MediaType.APPLICATION_JSON)
	Response cleanupAppointment(@PathParam("candidateId") String candidateId, @PathParam("regSysId") String regSysId);

}
