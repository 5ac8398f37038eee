package org.synorel.ibt.external.services;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.junit.jupiter.api.Test;

/**
 * The external services handler with the user name and password of the server settings.
 */
class IbtRequestAuthorizerTest {

	private static MessageContext request(String username, String password) {
		MessageContext context = new MessageContext(null);
		context.setUsername(username);
		context.setPassword(password);
		return context;
	}

	@Test
	void onlyTheConfiguredUserPasses() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ibt.external.services.security.username", "ibtws");
		settings.setProperty("ibt.external.services.security.password", "ibtwspw");
		Object serverProperties = System.getProperties().put("ibt.server.properties", settings);
		try {
			new IbtRequestAuthorizer().invoke(request("ibtws", "ibtwspw"));

			assertThrows(AxisFault.class, () -> new IbtRequestAuthorizer().invoke(request("other", "ibtwspw")));
		} finally {
			if (serverProperties != null) {
				System.getProperties().put("ibt.server.properties", serverProperties);
			} else {
				System.getProperties().remove("ibt.server.properties");
			}
		}
	}
}
