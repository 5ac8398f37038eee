/*
 * Exposes three JAX-RS POST endpoints under /clientproperties that return client property data as
 * JSON. They fetch one key taken from the path, all properties, or a set of keys sent in a JSON
 * body.
 */
package org.synorel.ibt2.rest.client.service;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.synorel.ibt2.common.rs.dto.ClientPropertyKeysRestRequest;

@Path("/clientproperties")
public interface ClientPropertiesRestService {

	@POST
	@Path("/propertykey/{propertyKey}")
	@Produces(MediaType.APPLICATION_JSON)
	Response getClientProperty(@PathParam("propertyKey") String propertyKey);

	@POST
	@Path("/allproperties")
	@Produces(MediaType.APPLICATION_JSON)
	Response getAllClientProperties();

	/**
	 * Only this endpoint declares a consumed media type, because it alone reads a request body.
	 */
	@POST
	@Path("/propertykeys")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	Response getClientProperties(ClientPropertyKeysRestRequest clientPropertyKeysRestRequest);
}
