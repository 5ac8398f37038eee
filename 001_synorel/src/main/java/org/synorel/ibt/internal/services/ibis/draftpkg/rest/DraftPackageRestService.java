/*
 * Declares the JAX-RS contract for a POST that loads a draft package, taking every input as a
 * query parameter and producing JSON.
 */
package org.synorel.ibt.internal.services.ibis.draftpkg.rest;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/internal/services/v1/draft-package")
public interface DraftPackageRestService {
	
		/**
		 * mst-required is a primitive boolean, so a request that omits it arrives as false.
		 */
		@POST
        @Path("/load")
        @Produces({ MediaType.APPLICATION_JSON })
        public Response loadDraftPackage(@QueryParam("package-id") String packageId,
										 @QueryParam("ibis-env-type") String envType,
										 @QueryParam("ibis-url") String statusUrl,
										 @QueryParam("ibis-request-id") String requestId,
										 @QueryParam("admin-code") String adminCode,
										 @QueryParam("mst-required") boolean mstRequired) throws Exception;
}
