package org.synorel.ibt.external.clients.iser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.dgc.VMID;
import java.util.Base64;
import java.util.Hashtable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;

/**
 * Client of the ISER services of a registration system: it reports the delivery status of
 * appointments and gets their test launch data. One client per program code and registration
 * system; its URL, user name and password come from the properties
 * ibt.external.clients.iser.service.url, .username and .password.
 */
public class StatusUpdateClient {
	private static final Logger LOG = LoggerFactory.getLogger(StatusUpdateClient.class);
	private static ServiceStatusMonitor monitor = new ServiceStatusMonitor("IserService");

	/** Requests that may be in progress at one time, one service locator each. */
	private static final int MAX_LOCATORS = 10;

	private static Hashtable<String, StatusUpdateClient> defaultInstances = new Hashtable<String, StatusUpdateClient>();

	private String serviceURL;
	private String serviceUsername;
	private String servicePassword;
	private int locatorsInUse;

	/**
	 * Gets the client for a program code and registration system, created and initialized from
	 * the properties on first use.
	 */
	public static StatusUpdateClient getDefaultInstance(String programCode, String regSysId) {
		String key = programCode + "." + regSysId;
		synchronized (defaultInstances) {
			StatusUpdateClient retVal = defaultInstances.get(key);
			if (retVal == null) {
				retVal = new StatusUpdateClient();
				retVal.initFromProps();
				defaultInstances.put(key, retVal);
			}
			return retVal;
		}
	}

	public static ServiceStatusMonitor getStatusMonitor() {
		return monitor;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(final String argServiceURL) {
		this.serviceURL = argServiceURL;
	}

	public String getServiceUsername() {
		return serviceUsername;
	}

	public void setServiceUsername(String serviceUsername) {
		this.serviceUsername = serviceUsername;
	}

	public String getServicePassword() {
		return servicePassword;
	}

	public void setServicePassword(String servicePassword) {
		this.servicePassword = servicePassword;
	}

	/**
	 * Reads the service URL and credentials from the system properties the server was started
	 * with. Without a URL the client has no remote system to notify.
	 */
	public void initFromProps() {
		setServiceURL(System.getProperty("ibt.external.clients.iser.service.url"));
		setServiceUsername(System.getProperty("ibt.external.clients.iser.service.username"));
		setServicePassword(System.getProperty("ibt.external.clients.iser.service.password"));
	}

	public int getMaxLocators() {
		return MAX_LOCATORS;
	}

	public synchronized int getFreeLocatorCount() {
		return MAX_LOCATORS - locatorsInUse;
	}

	/**
	 * Reports the delivery status of an appointment.
	 *
	 * @return true when the registration system accepted the status
	 */
	public boolean setTestDeliveryStatus(String appointmentID, String regSysId, int statusCode, String subStatus)
			throws StatusUpdateInterfaceException {
		String form = "appointmentId=" + enc(appointmentID) + "&regSysId=" + enc(regSysId) + "&statusCode="
				+ statusCode + "&subStatus=" + enc(subStatus);
		call("setTestDeliveryStatus", "/status", "application/x-www-form-urlencoded", form);
		return true;
	}

	/**
	 * Gets the test launch data of an appointment.
	 *
	 * @return the launch data XML the registration system returned
	 */
	public String getTestLaunchData(String appointmentID, String regSysId) throws StatusUpdateInterfaceException {
		LaunchRequest request = createLaunchRequest(appointmentID, regSysId);
		StringWriter xml = new StringWriter();
		try {
			JAXBContext.newInstance(LaunchRequest.class).createMarshaller().marshal(request, xml);
		} catch (JAXBException e) {
			throw new StatusUpdateInterfaceException("Cannot write the launch request", e);
		}
		return call("getTestLaunchData", "/launch", "text/xml", xml.toString());
	}

	LaunchRequest createLaunchRequest(String requestedAppointmentId, String regSysId)
			throws StatusUpdateInterfaceException {
		LaunchRequest retVal = new LaunchRequest();
		AppointmentIdentifierType app = new AppointmentIdentifierType();
		app.setCbsrAppointmentID(requestedAppointmentId);
		app.setRegSysId(regSysId);
		retVal.setAppointmentIdentifier(app);
		CommonRequestMessageType cmType = new CommonRequestMessageType();
		TransactionIdType trnType = new TransactionIdType();
		trnType.setTransactionID(new VMID().toString());
		cmType.setTransactionID(trnType);
		retVal.setCommonHeader(cmType);
		return retVal;
	}

	private String call(String method, String path, String contentType, String body)
			throws StatusUpdateInterfaceException {
		if (getServiceURL() == null) {
			throw new StatusUpdateInterfaceException("StatusUpdateClient : no service URL set");
		}
		synchronized (this) {
			if (locatorsInUse >= MAX_LOCATORS) {
				throw new StatusUpdateInterfaceException("StatusUpdateClient : no free service locator");
			}
			locatorsInUse++;
		}
		monitor.requestStarted(method);
		boolean success = false;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(getServiceURL() + path).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			if (getServiceUsername() != null) {
				con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(getServiceUsername() + ":" + getServicePassword()).getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new StatusUpdateInterfaceException("StatusUpdateClient : " + method + " failed: HTTP " + status);
			}
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				in.transferTo(data);
				success = true;
				return data.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			LOG.error("StatusUpdateClient : {} failed : {}", method, e.toString());
			throw new StatusUpdateInterfaceException("StatusUpdateClient : " + method + " failed", e);
		} finally {
			monitor.requestEnded(success);
			synchronized (this) {
				locatorsInUse--;
			}
		}
	}

	private static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
