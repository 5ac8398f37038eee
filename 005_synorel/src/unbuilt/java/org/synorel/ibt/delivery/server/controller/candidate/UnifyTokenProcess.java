/*
 * Fetches a test token for an appointment from a web service addressed on this host. It returns
 * the token, or the initial empty string when any step throws.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.net.Inet4Address;
import java.net.URL;

import org.synorel.ibt.external.clients.ibt.TestTokenService;
import org.synorel.ibt.external.clients.ibt.TestTokenServiceServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyTokenProcess {
	private static final Logger logger = LoggerFactory
			.getLogger(UnifyTokenProcess.class);

	public String getToken(String regSysId, String apptId) {
		String token = "";
		try {
			String ipAddr = Inet4Address.getLocalHost().getHostAddress();
			ipAddr = ipAddr.trim();

			String jbossServerName = System.getProperty("jboss.server.name");
			// The text after the first underscore is used as the port, so a name like node_8080
			// gives 8080. A name without an underscore throws, which the catch below handles.
			jbossServerName = jbossServerName.split("_")[1];

			String domaninName = "http://" + ipAddr + ":" + jbossServerName
					+ "/";

			TestTokenServiceServiceLocator serviceLocator = new TestTokenServiceServiceLocator();

			final String address = domaninName
					+ "/ibt/services/prometric/TestTokenService";
			logger.info(
					"UnifyTokenProcess: calling test token service at [{}] for {} , {} ",
					new Object[] { address, apptId, regSysId });
			TestTokenService proxy = serviceLocator
					.getTestTokenServicePort(new URL(address));
			if (isSendRegSysId()) {
				token = proxy.getToken(apptId, regSysId);
			} else {
				token = proxy.getTokenNoRegSys(apptId);
			}

			logger.info(
					"Prometric Simulation : Token for appointment [{}] , {}, {}",
					new Object[] { apptId, regSysId, token });

			logger.info(
					"Prometric Simulation : Token for appointment [{}] , {}, {}",
					new Object[] { apptId, regSysId, token });
		} catch (Throwable t) {
			// String.valueOf turns a null message into the text null, and newlines are replaced to
			// keep the entry on one line.
			logger.error("Prometric Simulation : An error occurred while requesting token:"
							+ String.valueOf(t.getMessage()).replaceAll("\n", " ") + "");
		}
		return token;
	}

	/**
	 * Returns true, so getToken always uses the variant that passes the registration system id.
	 */
	public boolean isSendRegSysId() {
		return true;
	}
}
