package org.synorel.ibt.internal.services.remoteProctor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.HmacUtils;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.registration.RegistrationServiceIT;

/**
 * Events the remote proctor posts to the hosted web hook, signed with the key of server.properties
 * (ibt.remoteproctor.webhook.secret.key): an exam unlock of an appointment is recorded; a wrong signature is refused.
 */
class RemoteProctorWebHookRestServiceIT {

	private static Response post(String json, String signature) {
		return ClientBuilder.newClient().target(System.getProperty("ibt.server.url", "http://localhost:8080")
				+ "/rs/external/services/remoteproctor/webhook/postEvent").request()
				.header("x-ProctorU-Signature", "sha1=" + signature).post(Entity.entity(json, MediaType.APPLICATION_JSON));
	}

	@Test
	void signedUnlockIsRecordedAndAWrongSignatureRefused() throws Exception {
		String json = "{\"event\":{\"type\":\"unlock_exam\"},\"reservation\":{\"external_id\":\""
				+ RegistrationServiceIT.register() + "-SIM\"}}";

		Response response = post(json, HmacUtils.hmacSha1Hex("local-webhook-key".getBytes(), json.getBytes()));
		assertEquals(200, response.getStatus(), response.readEntity(String.class));

		response = post(json, HmacUtils.hmacSha1Hex("another-key".getBytes(), json.getBytes()));
		assertEquals(400, response.getStatus());
		assertEquals("Request hash does not match", response.readEntity(String.class));
	}
}
