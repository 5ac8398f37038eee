package org.synorel.ibt.external.services.prometric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.jupiter.api.Test;

/**
 * The cache proxy token the hosted service issues (a SOAP call as the server's Axis clients make it).
 */
class CacheProxyTokenServiceIT {

	@Test
	void tokenNamesTheCacheProxySiteAndLab() throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(System.getProperty("ibt.server.url", "http://localhost:8080")
				+ "/ibt/services/prometric/CacheProxyTokenService");
		call.setOperationName(new QName("http://prometric.services.external.ibt.synorel.org/", "getCPToken"));
		call.setSOAPActionURI("");
		call.setOperationStyle("wrapped");
		call.setOperationUse("literal");
		for (String name : new String[] { "cacheProxyId", "siteCode", "labCode" }) {
			call.addParameter(new QName("", name), XMLType.XSD_STRING, ParameterMode.IN);
		}
		call.setReturnType(XMLType.XSD_STRING);

		String token = (String) call.invoke(new Object[] { "CP001", "LOCAL01", "1" });

		assertTrue(token.matches("CP001:LOCAL01:1:\\d+:[0-9a-f]{64}"), token);
	}
}
