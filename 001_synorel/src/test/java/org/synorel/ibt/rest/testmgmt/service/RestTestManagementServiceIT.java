package org.synorel.ibt.rest.testmgmt.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.registration.RegistrationServiceIT;

/**
 * Test sessions the hosted REST resource /TestManagement (TestManagementService) creates for appointments of the
 * registration service: the client's authentication answer with the appointment's launch token; a second session of
 * the appointment and an unknown appointment are refused.
 */
class RestTestManagementServiceIT {

	private static Response createSession(String appointment) {
		WebTarget target = ClientBuilder.newClient().target(System.getProperty("ibt.server.url", "http://localhost:8080")
				+ "/rs/TestManagement/SIM/" + appointment);
		return target.request().get();
	}

	@Test
	void sessionIsCreatedOnceForAnAppointment() throws Exception {
		String appointment = RegistrationServiceIT.register();

		Response response = createSession(appointment);
		String body = response.readEntity(String.class);
		assertEquals(200, response.getStatus(), body);
		assertTrue(body.contains("\"ibt.testlaunch.param.apntmtID\":\"" + appointment + "\"")
				&& body.contains("\"ibt.testlaunch.param.token\":\"" + appointment + ":"), body);

		response = createSession(appointment);
		assertEquals(500, response.getStatus());
		assertTrue(response.readEntity(String.class).startsWith("Test Session already exists"));
	}

	@Test
	void unknownAppointmentIsRefused() {
		Response response = createSession("4999999999999997");
		assertEquals(500, response.getStatus());
		assertTrue(response.readEntity(String.class).startsWith("Authentication failed:"));
	}
}
