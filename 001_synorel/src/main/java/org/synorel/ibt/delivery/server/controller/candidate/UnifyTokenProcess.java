package org.synorel.ibt.delivery.server.controller.candidate;

import java.net.Inet4Address;
import java.net.URL;

import org.synorel.ibt.external.clients.ibt.TestTokenService;
import org.synorel.ibt.external.clients.ibt.TestTokenServiceServiceLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UnifyTokenProcess contains logic to initiate call to the test token service
 * to obtain a token for an appointment, with this token a candidate can
 * enter into the ibt delivery application
 */
public class UnifyTokenProcess {

	private static final Logger LOG = LoggerFactory.getLogger(UnifyTokenProcess.class);

	/**
	 * 
	 * <p>
	 * This method calls the Prometric Simulation to get token for a candidate
	 * </p>
	 * 
	 * @param regSysId Registration System Id
	 * @param etsAppointmentId Appontment Id
	 * @return String
	 */
	public String getToken(String regSysId, String etsAppointmentId) {
		// An empty string, not null, is returned when any step below fails, so callers must treat
		// an empty token as failure.
		String token = "";
		String portNumber="";
		try {
	       
			String ipAddress = Inet4Address.getLocalHost().getHostAddress().trim();
	        String instanceName = System.getProperty("jboss.server.name");
	        // The port is taken from the second "_"-separated part of the server name; a name
	        // without "_" throws here, and a null property throws before the split, and both end
	        // in the catch with an empty token.
	        portNumber = instanceName.split("_")[1]; 
	        // The base already ends in "/" and the path added below starts with "/", so the URL
	        // holds a double slash.
	        String localBase = "http://" + ipAddress +":"+ portNumber+"/" ;
			TestTokenServiceServiceLocator locator = new TestTokenServiceServiceLocator();
			String tokenUrl = localBase + "/ibt/services/prometric/TestTokenService";
			LOG.info("UnifyTokenProcess: calling test token service at [{}] for {} , {} ",tokenUrl, etsAppointmentId, regSysId);
			TestTokenService svc = locator.getTestTokenServicePort(new URL(tokenUrl));

			// The two-argument form is always chosen while isSendRegSysId returns true; note its
			// argument order is appointment id first, then registration system id.
			token = isSendRegSysId() ? svc.getToken(etsAppointmentId, regSysId) : svc
					.getTokenNoRegSys(etsAppointmentId);

			LOG.info("Prometric Simulation : Token for appointment [{}] , {} received", etsAppointmentId, regSysId);
			
			LOG.info("Prometric Simulation : Token for appointment [{}] , {} received", etsAppointmentId, regSysId);
		} catch (Exception e) {
			// Failures are logged and swallowed here rather than thrown.
			LOG.error("Prometric Simulation : An error occurred while requesting token", e);
		}
		return token;
	}
	
	
	/**
	 * <p>
	 * Whether the registration system id is sent with the token request
	 * </p>
	 * @return boolean
	 */
	public boolean isSendRegSysId() {
		// Fixed at true, so getTokenNoRegSys is never reached unless this is overridden.
		return true;
	}
}
