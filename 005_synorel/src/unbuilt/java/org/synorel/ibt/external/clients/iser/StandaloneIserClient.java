/*
 * Supplies ISER service clients for standalone use, one cached per registration system id, built
 * from a service URL and credentials held in static fields. Those values come either from
 * initFromProps, which reads a server properties file under a fixed server home directory, or from
 * getInputfromUI. Because the fields are static, the setters on any instance change what every
 * instance returns. getDefaultInstance also marks the shared status monitor as a standalone
 * service and records a started request on every call. buildLaunchRequest fills an
 * appointment-based launch request with a fresh transaction id.
 */
package org.synorel.ibt.external.clients.iser;

import java.io.FileInputStream;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Properties;

import org.synorel.UTestUtil;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandaloneIserClient extends IserClient 
{
	private static final Logger logger = LoggerFactory.getLogger(IserClient.class);
	private static  ServiceStatusMonitor statusMonitor2 = new ServiceStatusMonitor("StandaloneIserService");
	/**
	 * Created lazily on the first getDefaultInstance call and keyed by regSysId.
	 */
	private static Hashtable<String, StandaloneIserClient> instances;
	private String serviceUrlProperty= "ibt.external.clients.iser.service.url";
	private static String serviceURL2;
	private static String serviceUsername;
	private static String servicePassword;
	private static boolean standaloneClient;
	
	public static StandaloneIserClient getDefaultInstance( String regSysId ) 
	{
		// Runs on every call, whether or not the client is already cached.
		statusMonitor2.requestStarted("StandaloneIserClient");
		statusMonitor2.setStandaloneservice(true);
			
		if ( instances == null ) 
			instances = new Hashtable<String, StandaloneIserClient>();

		StandaloneIserClient rc = instances.get( regSysId );
		if (rc == null)
		{
			// The setters write the same static fields they read, so this step changes no value;
			// later changes to those fields still reach this client.
			rc = new StandaloneIserClient();
			
			rc.setServiceURL(serviceURL2);
			rc.setServiceUsername(serviceUsername);
			rc.setServicePassword(servicePassword);
			setStandaloneClient(true);
			instances.put( regSysId , rc );
		}
	
		return rc;
	}
	
	@Override
	public String getServiceURL() {
		return serviceURL2;
	}
			
	@Override
	public void setServiceURL(String servURL) {
		serviceURL2 = servURL;
	}
			
	public String getServiceUsername() {
		return serviceUsername;
	}
			
	public void setServiceUsername(String servUsername) {
		serviceUsername = servUsername;
	}

	public String getServicePassword() {
		return servicePassword;
	}
			
	public void setServicePassword(String servPassword) {
		servicePassword = servPassword;
	}

	public static boolean isStandaloneClient() {
		return standaloneClient;
	}

	public static void setStandaloneClient(boolean standaloneClient) {
		StandaloneIserClient.standaloneClient = standaloneClient;
	}
	
	@Override
	public void initFromProps() 
	{
		try {
				String baseDir = UTestUtil.getSourceRoot().getParentFile().getAbsolutePath();
				// The server home directory is set to a fixed path below, so the file locations do
				// not depend on this computed base directory.
				System.setProperty("jboss.server.base.dir", baseDir + "..\\");
				System.setProperty("jboss.server.name", "localhost_8001");
				String eapServerDir = baseDir + "\\..\\devtools-master\\jboss5.1.1eap\\server\\" + System.getProperty("jboss.server.name");
				System.setProperty("jboss.server.home.dir", "C:/ibt_del/devtools-master/jboss5.1.1eap/server/localhost_8001");				
				String serverPropertiesFile = System.getProperty("jboss.server.home.dir") + "/conf/ibt/properties/server.properties";
				String serverOverideFile = System.getProperty("jboss.server.home.dir") + "/conf/ibt/properties/server.override.properties";
				Properties props = new Properties();
				Properties propsOrd = new Properties();
				props.load(new FileInputStream(serverPropertiesFile));
				propsOrd.load(new FileInputStream(serverOverideFile));
												
				// A missing key makes trim throw; the catch only logs it, and fields assigned
				// before the failure keep their new values.
				serviceURL2 = props.getProperty( serviceUrlProperty).trim();
				serviceUsername = props.getProperty( "ibt.external.clients.iser.service.username").trim();
				servicePassword = props.getProperty( "ibt.external.clients.iser.service.password").trim();
			}
		catch(Throwable t) 
			{
				logger.error("IserClient : Error in initializing : " + t.getMessage());
			}
	}	
	
	public static void getInputfromUI(String serviceUrls, String serviceUser, String serviceUPassword)
	{
		System.out.println(serviceUrls);
		System.out.println(serviceUser);
		// The password is shown as a mask instead of its value.
		System.out.println("********");

		serviceURL2 = serviceUrls;
		serviceUsername = serviceUser;
		servicePassword = serviceUPassword;
	}	
	
	@Override
	LaunchRequest buildLaunchRequest(String appointmentID, String regSysId) 
			throws IserInterfaceException {
	
		LaunchRequest launchRequest = new LaunchRequest();
		AppointmentIdentifierType appointmentIdentifier = new AppointmentIdentifierType();
		appointmentIdentifier.setCbsrAppointmentID( appointmentID ); 
		appointmentIdentifier.setRegSysId( regSysId ); 
		launchRequest.setAppointmentIdentifier(appointmentIdentifier);
		
		CommonRequestMessageType commonRequestMessageType = new CommonRequestMessageType();
		TransactionIdType transactionIdType = new TransactionIdType();
		VMID id = new VMID();
		// Each call makes a new VMID, so every request carries a different transaction id.
		transactionIdType.setTransactionID(id.toString());
		commonRequestMessageType.setTransactionID(transactionIdType);
		launchRequest.setCommonHeader(commonRequestMessageType);
	
		return launchRequest;
	}	
	
	public static void main(String[] args) 
	{
	
	}
}
