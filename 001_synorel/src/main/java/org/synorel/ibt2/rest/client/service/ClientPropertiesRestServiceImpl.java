package org.synorel.ibt2.rest.client.service;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.synorel.ibt2.common.rs.dto.ClientPropertyKeysRestRequest;

/**
 * Serves the client properties the server publishes as the system property object "ibt.client.properties", as a
 * JSON object of key and value (keys the server doesn't set are left out).
 */
public class ClientPropertiesRestServiceImpl implements ClientPropertiesRestService {

	@Override
	public Response getClientProperty(String propertyKey) {
		return valuesOf(Collections.singletonList(propertyKey));
	}

	@Override
	public Response getAllClientProperties() {
		return valuesOf(publishedProperties().stringPropertyNames());
	}

	@Override
	public Response getClientProperties(ClientPropertyKeysRestRequest clientPropertyKeysRestRequest) {
		return valuesOf(clientPropertyKeysRestRequest.getPropertyKeys());
	}

	private static Response valuesOf(Collection<String> keys) {
		Map<String, String> values = new TreeMap<>();
		Properties properties = publishedProperties();
		for (String key : keys) {
			if (properties.getProperty(key) != null) {
				values.put(key, properties.getProperty(key));
			}
		}
		return Response.ok(values, MediaType.APPLICATION_JSON).build();
	}

	private static Properties publishedProperties() {
		return (Properties) System.getProperties().get("ibt.client.properties");
	}
}
