package org.synorel.ibt2.rest.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The client properties the hosted server publishes, all of them and by key.
 */
class ClientPropertiesRestServiceIT {

	@Test
	void propertiesAskedByKeyAreThoseOfTheWholeList() {
		WebTarget target = ClientBuilder.newClient()
				.target(System.getProperty("ibt.server.url", "http://localhost:8080") + "/rs/clientproperties");
		JSONObject all = new JSONObject(target.path("allproperties").request(MediaType.APPLICATION_JSON)
				.post(Entity.text("")).readEntity(String.class));
		assertFalse(all.isEmpty());
		String key = all.keys().next();

		JSONObject one = new JSONObject(target.path("propertykey").path(key).request(MediaType.APPLICATION_JSON)
				.post(Entity.text("")).readEntity(String.class));
		JSONObject asked = new JSONObject(target.path("propertykeys").request(MediaType.APPLICATION_JSON)
				.post(Entity.json("{\"propertyKeys\":[\"" + key + "\",\"no.such.client.property\"]}"))
				.readEntity(String.class));

		assertEquals(all.getString(key), one.getString(key));
		assertEquals("{\"" + key + "\":" + JSONObject.quote(all.getString(key)) + "}", asked.toString());
	}
}
