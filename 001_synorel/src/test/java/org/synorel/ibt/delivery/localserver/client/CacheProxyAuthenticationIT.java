package org.synorel.ibt.delivery.localserver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.jupiter.api.Test;
import org.synorel.ibt.cacheserver.common.CacheProxyTokenExpiredException;
import org.synorel.ibt.delivery.common.SiteAttributes;

/**
 * A cache proxy authenticates with the launch token of the token service, as CacheProxy does at its start: through
 * its local server client (LSService) against the hosted server.
 */
class CacheProxyAuthenticationIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");

	private static List<Object> authenticate(String token) throws Exception {
		HashMap<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("system.version", "1");
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			return client.authenticateAndGetSiteAttributes(token, versionMap, Boolean.FALSE, Integer.valueOf(0));
		} finally {
			client.closeSession();
		}
	}

	@Test
	void launchTokenAuthenticatesTheCacheProxyOfTheSite() throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(SERVER + "/ibt/services/prometric/CacheProxyTokenService");
		call.setOperationName(new QName("http://prometric.services.external.ibt.synorel.org/", "getCPToken"));
		call.setSOAPActionURI("");
		call.setOperationStyle("wrapped");
		call.setOperationUse("literal");
		for (String name : new String[] { "cacheProxyId", "siteCode", "labCode" }) {
			call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
		}
		call.setReturnType(XMLType.XSD_STRING);
		String token = (String) call.invoke(new Object[] { "CPIT", "LOCAL01", "1" });

		List<Object> payload = authenticate(token);

		Properties properties = (Properties) payload.get(0);
		assertEquals("LOCAL01:1:CPIT", properties.getProperty("ibt.cacheproxy.id"));
		assertTrue(properties.getProperty("ibt.cacheproxy.cacheserver.url").endsWith("/ibt"));
		assertTrue(((SiteAttributes) payload.get(1)).isRegular());
	}

	@Test
	void expiredTokenIsRefused() {
		CacheProxyTokenExpiredException e = assertThrows(CacheProxyTokenExpiredException.class,
				() -> authenticate("CPIT:LOCAL01:1:0"));
		assertTrue(e.getMessage().contains("Token has expired"), e.getMessage());
	}
}
