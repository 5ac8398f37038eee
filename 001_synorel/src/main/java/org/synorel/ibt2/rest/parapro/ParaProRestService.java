/*
 * Declares the POST endpoints under /parapro, which take and return JSON, for creating
 * appointments and validating a launch. Each method may throw any checked exception to the JAX-RS
 * runtime.
 */
package org.synorel.ibt2.rest.parapro;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.synorel.ibt2.parapro.dto.ParaProCreateAppointmentRequest;
import org.synorel.ibt2.parapro.dto.ParaProCreateAppointmentResponse;
import org.synorel.ibt2.parapro.dto.ParaProGACreateAppointmentRequest;
import org.synorel.ibt2.parapro.dto.ParaProValidateLaunchRequest;
import org.synorel.ibt2.parapro.dto.ParaProValidateLaunchResponse;

@Path("/parapro")
public interface ParaProRestService {
	
		@POST
		@Path("/createAppointment")
		@Produces(MediaType.APPLICATION_JSON)
		@Consumes(MediaType.APPLICATION_JSON)
		ParaProCreateAppointmentResponse createAppointment(ParaProCreateAppointmentRequest request) throws Exception;
		
		/**
		 * Overloads createAppointment with a different request type. JAX-RS routes this call by
		 * its /GA path, so the Java overload does not decide which method runs.
		 */
		@POST
		@Path("/GA/createAppointment")
		@Produces(MediaType.APPLICATION_JSON)
		@Consumes(MediaType.APPLICATION_JSON)
		ParaProCreateAppointmentResponse createAppointment(ParaProGACreateAppointmentRequest request) throws Exception;
		
		@POST
		@Path("/validateLaunch")
		@Produces(MediaType.APPLICATION_JSON)
		@Consumes(MediaType.APPLICATION_JSON)
		ParaProValidateLaunchResponse validateLaunch(ParaProValidateLaunchRequest request) throws Exception;
	
}
