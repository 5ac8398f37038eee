/*
 * Keeps one client per regSysId for a status-update service. The service URL, username and
 * password sit in static fields that every instance reads and writes, so a change made through any
 * instance or through getInputfromUI applies to all of them. initFromProps fills those fields from
 * server properties, and a value in the optional override file takes precedence.
 * getDefaultInstance records a request start on the shared monitor and returns the cached client
 * or a new one. createLaunchRequest wraps an appointment id and regSysId under a newly generated
 * transaction id.
 */
package org.synorel.ibt.external.clients.iser;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Properties;

import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandaloneIserClient extends StatusUpdateClient {
	private static final Logger LOG = LoggerFactory.getLogger(StatusUpdateClient.class);
	/**
	 * Static monitor shared by every instance; getDefaultInstance reports a request start to it on
	 * each call, even when the client is already cached.
	 */
	private static ServiceStatusMonitor monitor=new ServiceStatusMonitor("StandaloneIserService");

	/**
	 * Key for the service URL; the username and password keys are written inline in initFromProps.
	 */
	private String PROP_ISER_SERVICE_URL="ibt.external.clients.iser.service.url";

	private static String serviceURL;
	private static String serviceUsername;
	private static String servicePassword;

	/**
	 * Holds the default instances of StandaloneIserClient for various regSysId.
	 */
	private static Hashtable<String,StandaloneIserClient> defaultInstances;
	private static boolean standaloneClient ; 

	/**
	 * Gets the default instance.
	 *
	 * @param regSysId the reg sys id
	 * @return the default instance
	 */
	public static StandaloneIserClient getDefaultInstance(String regSysId) {
		monitor.requestStarted("StandaloneIserClient");//Start the monitoring.
		monitor.setStandaloneservice(true);


		if(defaultInstances==null) {
			defaultInstances=new Hashtable<String,StandaloneIserClient>();
		}

		// A regSysId seen before gets back the same instance, so only the first call for each id
		// builds one.
		StandaloneIserClient retVal=defaultInstances.get(regSysId);
		if(retVal==null) {
			retVal=new StandaloneIserClient();
			// These setters write the shared static fields, so the calls store back the values
			// already there; clients for different regSysId values end up with identical
			// connection settings.
			retVal.setServiceURL(serviceURL);
			retVal.setServiceUsername(serviceUsername);
			retVal.setServicePassword(servicePassword);
			// Set when any client is first created and not cleared anywhere in this class.
			setStandaloneClient(true);

			defaultInstances.put(regSysId,retVal);
		}

		return retVal;
	}





	@Override
	public String getServiceURL() {
		return serviceURL;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.external.clients.iser.StatusUpdateClient#setServiceURL(java.lang.String)
	 */
	@Override
	public void setServiceURL(final String argServiceURL) {
		StandaloneIserClient.serviceURL=argServiceURL;
	}

	public String getServiceUsername() {
		return serviceUsername;
	}

	public void setServiceUsername(String serviceUsername) {
		StandaloneIserClient.serviceUsername = serviceUsername;
	}

	public String getServicePassword() {
		return servicePassword;
	}

	public void setServicePassword(String servicePassword) {
		StandaloneIserClient.servicePassword = servicePassword;
	}

	public static boolean isStandaloneClient() {
		return standaloneClient;
	}

	public static void setStandaloneClient(boolean standaloneClient) {
		StandaloneIserClient.standaloneClient = standaloneClient;
	}

	/* (non-Javadoc)
	 * @see org.synorel.ibt.external.clients.iser.StatusUpdateClient#initFromProps()
	 */
	@Override
	public void initFromProps() {
		try {

			String serverPropsFile =System.getProperty("jboss.server.home.dir") +"/conf/ibt/properties/server.properties";
			String serverOverridePropsFile =System.getProperty("jboss.server.home.dir") +"/conf/ibt/properties/server.override.properties";
			Properties serverProps=new Properties();
			// serverProps is this object's defaults, so a key missing from the override file is
			// found in server.properties; loading serverProps after this line still works because
			// defaults are consulted at lookup time.
			Properties serveroverrideProps=new Properties(serverProps); 
			serverProps.load(new FileInputStream(serverPropsFile));
			// Values in the override file, when it exists, take precedence over those in
			// server.properties.
			if (new File(serverOverridePropsFile).exists()) {
				serveroverrideProps.load(new FileInputStream(serverOverridePropsFile));
			}
			// If a key is absent from both files, getProperty returns null and trim throws; the
			// catch only logs it, so fields assigned before the failure keep their new values and
			// later ones stay unchanged.
			StandaloneIserClient.serviceURL=serveroverrideProps.getProperty(PROP_ISER_SERVICE_URL).trim();
			StandaloneIserClient.serviceUsername=serveroverrideProps.getProperty("ibt.external.clients.iser.service.username").trim();
			StandaloneIserClient.servicePassword=serveroverrideProps.getProperty("ibt.external.clients.iser.service.password").trim();



		} catch (Throwable t) {
			LOG.error("StatusUpdateClient : Error in initializing : "+t.getMessage());
		}

	}

	/**
	 * Sets the service connection values entered in the user interface.
	 */
	public static void getInputfromUI(String url, String username, String password) {
		System.out.println(url);
		System.out.println(username);
		StandaloneIserClient.serviceURL=url;
		StandaloneIserClient.serviceUsername=username;
		StandaloneIserClient.servicePassword=password;
	}

	@Override
	LaunchRequest createLaunchRequest(String requestedAppointmentId, String regSysId) throws StatusUpdateInterfaceException {
		LaunchRequest retVal=new LaunchRequest();
		AppointmentIdentifierType app=new AppointmentIdentifierType();
		app.setCbsrAppointmentID(requestedAppointmentId);
		app.setRegSysId(regSysId);
		retVal.setAppointmentIdentifier(app);
		CommonRequestMessageType cmType=new CommonRequestMessageType();
		TransactionIdType trnType=new TransactionIdType();
		// A new VMID string per request gives each launch request its own transaction id.
		trnType.setTransactionID(new VMID().toString());
		cmType.setTransactionID(trnType);
		retVal.setCommonHeader(cmType);
		return retVal;
	}
	
	
	public static void main(String[] args) {
	}
}
