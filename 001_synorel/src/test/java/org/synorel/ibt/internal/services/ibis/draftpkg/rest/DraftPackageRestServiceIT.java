package org.synorel.ibt.internal.services.ibis.draftpkg.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * The draft package load request of DraftPackageRestServiceImpl's client to the hosted resource.
 */
class DraftPackageRestServiceIT {

	@Test
	void loadIsRefusedWhereTheServerDoesNotAllowDraftPackages() {
		String uri = System.getProperty("ibt.server.url", "http://localhost:8080")
				+ "/rs/internal/services/v1/draft-package/load";
		Response response = ClientBuilder.newClient().target(uri)
				.queryParam("ibis-request-id", "111")
				.queryParam("ibis-env-type", "prod")
				.queryParam("ibis-url", "http://localhost:9/IBIS/services/IBISServices5_5?wsdl")
				.queryParam("mst-required", "true")
				.queryParam("package-id", "CLIBIOSTP00001000PKG001")
				.queryParam("admin-code", "20141009A")
				.request(MediaType.APPLICATION_JSON).post(Entity.text(""));

		assertEquals(409, response.getStatus());
		assertEquals("Draft package loading is not allowed", response.readEntity(String.class));
	}
}
