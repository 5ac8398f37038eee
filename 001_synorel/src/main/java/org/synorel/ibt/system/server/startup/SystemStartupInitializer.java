/*
 * Builds the server's runtime configuration at startup and starts its background work.
 * loadServerProperties reads the mode, server, client, cacheproxy, ias and system-requirement
 * property files from the JBoss config directory and applies override files to the first four. It
 * derives host, port and the access URLs, then publishes them as system properties or as
 * Properties objects stored in System.getProperties. startup runs that load first, then sets the
 * ogg encoder location, preloads classes, starts the status loop, records the version and starts
 * XML generation. The static serverProps and the thread registry are shared class state; shutdown
 * interrupts the registered threads and stops the messaging service.
 */
package org.synorel.ibt.system.server.startup;

import com.jcabi.manifests.Manifests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.xmlgeneration.XMLGenerationThreadController;
import org.synorel.ibt.delivery.server.controller.xmlgeneration.XMLGenerationThreadStartException;
import org.synorel.ibt.delivery.server.messages.IbtMessagingService;
import org.synorel.ibt.delivery.server.utility.PkgStringUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.PropertyUtils;
import org.synorel.ibt.system.server.SystemStatus;
import org.synorel.ibt.system.server.UpdateVersionInDB;
import org.synorel.ibt.utilities.common.version.VersionUtils;
import org.synorel.iset.audio.AudioRecorderJavasoundVorbisNative;
import org.synorel.util.os.Platform;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The initializer for the server - loads the server, client, cacheproxy, ias
 * and system requirement properties and initializes the global server data.
 * 
 */

public class SystemStartupInitializer implements StartupInitializer
{
	private static final Logger LOG = LoggerFactory.getLogger(SystemStartupInitializer.class);
	
	/**
	 * Merged server properties after overrides, macros and schema rewrites; set by
	 * loadServerProperties and null until then, so startup's preload loop depends on that call
	 * having succeeded.
	 */
	protected static Properties serverProps;
	
	/**
	 * Holds the schema names read from ibt_db_schema_name.properties; filled only when not in
	 * cloud mode and not in a unit test.
	 */
	private static Properties serverDbSchemaProps;
	
	/**
	 * Stripped from keys by exportSystemProperties; for example "system.foo.bar=1" becomes system
	 * property "foo.bar".
	 */
	private static final String SYSTEM_PROPERTY_PREFIX = "system.";
	
	//keep a reference to all the active threads
	private static final HashMap<String, Thread> ACTIVE_THREAD_LIST = new HashMap<String, Thread>();
	
	public static final String ALL_IBT_SERVER_PROPERTIES = "ibt.server.properties";
	
	public static final String MACRO_MARKER = "%"; // signifies a system macro
	
	// messaging service that is shut down together with the server
	protected IbtMessagingService messageService = null;
	
	/**
	 * Copies the messaging properties ("ibt.message.*") to the system properties.
	 */
	protected void copyMessagingProperties(Properties props)
	{
		// propertyNames also returns keys from any defaults list, so inherited "ibt.message."
		// entries are copied too; a system property with the same key is overwritten.
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			
			if (key.startsWith("ibt.message.")) {
				System.setProperty(key, props.getProperty(key));
			}
		}
	}
	
	/**
	 * updates the version value (int) in the Result1 database
	 */
	public static void updateSystemVersion() {
		// The connection is obtained outside the try, so a failure here is not wrapped in
		// CandidateProcessException.
		Connection conn = ServerUtility.getResult1DBConnection();
		try {
			LOG.debug("Checking to see if application version needs to be saved in the database....");
			UpdateVersionInDB.updateVersion(ServerProperties.getSystemVersion(), conn);
		}
		catch (Exception e) {
			LOG.error("Error to update the application version in Result1 database" +
					"for version = " + ServerProperties.getSystemVersion() +
					"\nError = [" + e.getMessage() + "]", e);
			LOG.error("Error to update the application version in Result1 database for version = {} \n Error = [{}] " ,
					ServerProperties.getSystemVersion(), e.getMessage(), e);
			// In startup this is caught by the Throwable handler, so startXmlGeneration is skipped
			// while the status loop started just before keeps running.
			throw new CandidateProcessException("StartupProcessBean.constructor(): " + e, e);
		}
	}	
		
	/**
	 * Shutdown.
	 */
	@Override
	public void shutdown() {
		// Only live threads are interrupted, and entries holding null are skipped. interrupt only
		// asks a thread to stop and does not wait, and the registry entries are left in place.
		for (Thread thread : ACTIVE_THREAD_LIST.values()) {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}
		
		// set only where a messaging service was started
		if (messageService != null) {
			messageService.shutdown();
		}
		
		LOG.debug("\n\n====== IBT SERVER STOPPED\n");
	}
	
	/**
	 * The server's start: loads the settings, then starts the status loop, records the
	 * version and starts the XML generation thread. Every failure after the settings is
	 * logged, so the next initializers still run.
	 */
	@Override
	public void startup() {
		// Called outside the try, so its RuntimeException leaves startup unlogged by the failure
		// message below, and none of the later steps run.
		loadServerProperties();
		try {
			LOG.debug("iBT Server starting ...");
			// Do not extract the ogg encoder
			System.setProperty("org.synorel.iset.audio.skipExtractOggEncoder", "true");
			// On Windows only the configured directory is set; elsewhere the oggenc and speexdec
			// files in that directory also get read and execute permission added.
			if (Platform.WINDOWS.equals(Platform.getPlatform())) {
				System.setProperty("org.synorel.iset.audio.OggEncoderDir", ServerProperties.getWindowsOggEncoderDirectory());
			} else {
				String linuxOggEncoderDirectory = ServerProperties.getLinuxOggEncoderDirectory();
				LOG.debug("Setting ogg encoder directory to '{}' ", linuxOggEncoderDirectory);
				System.setProperty("org.synorel.iset.audio.OggEncoderDir", linuxOggEncoderDirectory);
				AudioRecorderJavasoundVorbisNative.chmodAddPermsRX(new File(linuxOggEncoderDirectory + File.separator + "oggenc"));
				AudioRecorderJavasoundVorbisNative.chmodAddPermsRX(new File(linuxOggEncoderDirectory + File.separator + "speexdec"));
			}
			// preload classes, in key order
			String[] propertyKeys = serverProps.keySet().toArray(new String[] {});
			// Keys are sorted as text, so for example ...preload.class.1, ...class.10 and
			// ...class.2 load in that order, not in numeric order.
			Arrays.sort(propertyKeys);
			for (String key : propertyKeys) {
				// The value must be a fully qualified class name; a missing class throws
				// ClassNotFoundException, which stops the remaining preloads and every step after
				// them.
				if (key.startsWith("ibt.server.preload.class")) {
					Class.forName(serverProps.getProperty(key));
				}
			}
			// Runs before updateSystemVersion, so a failed version update leaves the status loop
			// running.
			new SystemStatus().start(); // System Status Control Loop
			updateSystemVersion();
			startXmlGeneration();
			LOG.info("\n\n====== IBT SERVER STARTING UP\n");
		} catch (Throwable e) {
			LOG.error("\n\n====== IBT SERVER STARTUP FAILED\n");
			LOG.error("\tServer Startup FAILED : {} ", e.getMessage(), e);
		}
	}
	
	/**
	 * Both checked exceptions reach startup's catch block.
	 */
	private static void startXmlGeneration() throws InterruptedException, XMLGenerationThreadStartException {
		// Kicks off the XML Generation Thread
		if (ServerProperties.isXMLGenerationEnabled()) {
			XMLGenerationThreadController.startGenerationThread();
		} else {
			LOG.error("XML automatic generation is disabled.  XML Generation thread will not be started.");
		}
	}

	/**
	 * registers a thread with 'type'
	 */
	public static void registerThread(String type, Thread thread) {
		// put replaces any thread already registered under the same type without interrupting it,
		// so shutdown only reaches the latest one.
		ACTIVE_THREAD_LIST.put(type, thread);
	}

	/**
	 * removes the thread registered with 'type'
	 */
	public static void removeThread(String type) {
		// Only forgets the thread; it is not interrupted.
		ACTIVE_THREAD_LIST.remove(type);
	}

	/**
	 * checks whether the thread registered with 'type' is alive
	 */
	public static boolean isThreadActive(String type) {
		Thread thread = ACTIVE_THREAD_LIST.get(type);
		// An unknown type gives null and therefore false.
		return thread!=null && thread.isAlive();
	}
	
	/**
	 * Loads properties (including server properties, and client properties) 
	 * that are needed by the Server. This should be executed only once at
	 * the startup time.
	 */
	public static void loadServerProperties()
	{
		try {
			// Replaced by the mode.properties lookup or by a server.mode system property.
			String mode = "";

			String instanceName =  System.getProperty("jboss.server.name");
			String portNumber =  System.getProperty("jboss.server.port");
			LOG.info("instanceName - {}", instanceName);

			String hostName = "";
			String portName = "";

			// In cloud mode the host name comes from the local machine and the port from
			// jboss.server.port. Otherwise jboss.server.name must have the form host_port, e.g.
			// "app01_8080" gives host "app01" and port "8080". Text after a second underscore is
			// ignored, and a name without an underscore throws, which ends the load as a
			// RuntimeException.
			if(ServerProperties.isServerCloudMode()){
				hostName = InetAddress.getLocalHost().getHostName();
				LOG.info("hostName - {}", hostName);
				portName = portNumber;
				LOG.info("portName - {}", portName);
			}else{
				hostName = instanceName.split("_")[0];
			    portName = instanceName.split("_")[1];
			}
			// Logs every JVM system property at info level.
			Properties p_temp = System.getProperties();

			Enumeration keys = p_temp.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = p_temp.get(key);
				LOG.info(key + ": " + value);
			}

			String instanceDeployDir = System.getProperty("jboss.server.base.dir") + File.separator + "deployments" + File.separator;
			String instanceConfigDir = System.getProperty("jboss.server.config.dir") + File.separator + "ibt" + File.separator;
			String instancePropsDir = instanceConfigDir + File.separator + "properties" + File.separator;
			// Published so later code can find the ibt config directory.
			System.setProperty("jboss.ibt.conf.dir", instanceConfigDir);
			
			String jbossServerInstanceAppRoot = instanceDeployDir + "ibt.ear";
			ServerProperties.setSignedJarsDir(".." + File.separator + "client" + File.separator);
			
			// Server property files
			String modePropsFile = instancePropsDir + "mode.properties";
			// Each property family uses a base file plus an override file and a machine override
			// file in the same directory.
			String serverPropsFile = instancePropsDir + "server.properties";
			String serverOverridePropsFile = instancePropsDir + "server.override.properties";
			String serverMachineOverridePropsFile = instancePropsDir + "server.machine.override.properties";
				
			// Client property files
			String clientPropsFile = instancePropsDir + "client.properties";
			String clientOverridePropsFile = instancePropsDir + "client.override.properties";
			String clientMachineOverridePropsFile = instancePropsDir + "client.machine.override.properties";
			
			// Cacheproxy property files
			String cacheproxyPropsFile = instancePropsDir + "cacheproxy.properties";
			String cacheproxyOverridePropsFile = instancePropsDir + "cacheproxy.override.properties";
			String cacheproxyMachineOverridePropsFile = instancePropsDir + "cacheproxy.machine.override.properties";
			
			// Ias property files
			String iasPropsFile = instancePropsDir + "ias.properties";
			String iasOverridePropsFile = instancePropsDir + "ias.override.properties";
			String iasMachineOverridePropsFile = instancePropsDir + "ias.machine.override.properties";
			// This file sits directly in the config directory, not under ibt/properties.
			String dbSchemaPropsFile = System.getProperty("jboss.server.config.dir") + File.separator + "ibt_db_schema_name.properties";
			
			// the mode is looked up by instance name first, then by host name
			Properties modeProps = new Properties();
			// The instance name is tried before the host name; if neither is a key, mode stays
			// null and System.setProperty below throws unless server.mode is already set.
			modeProps.load(new FileInputStream(modePropsFile));
			if(modeProps.containsKey(instanceName))
				mode = modeProps.getProperty(instanceName);
			else
				mode = modeProps.getProperty(hostName);			
			boolean tempCloudMode = false;
			// An existing server.mode system property wins over mode.properties and also selects
			// the cloud override files for the server properties.
			if(System.getProperty("server.mode") != null)
			{
				mode = System.getProperty("server.mode");
				tempCloudMode = true;
			}
			System.setProperty("server.mode", mode);
			System.setProperty("instance.name", instanceName);
		
			/**************************
			 * IBT Server Properties  *
			 **************************/
			serverProps = new Properties();
			serverProps.load(new FileInputStream(serverPropsFile));
			String cloudServerOverridePropsFile = instancePropsDir + "cloud-server.override.properties";
			// In the cloud case only the mode is used as a lookup name and
			// cloud-server.override.properties takes the place of server.override.properties;
			// otherwise mode, host name and instance name are all passed.
			if(tempCloudMode){
				PropertyUtils.loadOverrideProperties(Arrays.asList(mode), 
						serverProps, 
						Arrays.asList(cloudServerOverridePropsFile, serverMachineOverridePropsFile));
			}else{
				PropertyUtils.loadOverrideProperties(
						Arrays.asList(mode, hostName, instanceName), 
						serverProps, 
						Arrays.asList(serverOverridePropsFile, serverMachineOverridePropsFile));
			}
			// Set whether F5 is being used:
			String isF5 = serverProps.getProperty("ibt.server.loadbalancer.F5");
			// ibt.server.loadbalancer.F5 must be present: System.setProperty rejects a null value,
			// and isF5.equals is called later.
			System.setProperty("ibt.server.loadbalancer.F5", isF5);	
			LOG.info(" is load balancer F5 = " + isF5);
			String localHostName = hostName;
			// localHostName becomes the local IP address when the host is "localhost" in any
			// letter case, and is used below wherever a configured name is exactly "localhost".
			if (hostName.equalsIgnoreCase("localhost")) {
				localHostName = InetAddress.getLocalHost().getHostAddress();
				LOG.debug("Log:localHostName:" + localHostName);
			}
			
			Properties lbProps = new Properties();
			
			// The system version id is reduced to its major version, then written as "v" plus that
			// number, e.g. 7 gives "v7".
			String version = Integer.toString(ServerUtility.getSystemVersionId());
			version = Integer.toString(VersionUtils.convertToMajorVersion(version));
			
			// build time and builder from the manifest
			String modtime = Manifests.read("Build-Time");
			String user = Manifests.read("Built-By");
			
			System.setProperty("ibt.version.number", "v" + version);
			System.setProperty("ibt.version.identifier",
					"v" + version + " + developer modifications, built " + modtime + " UTC" + " by " + user);
			LOG.debug("ibt.version.number {}" , System.getProperty("ibt.version.number"));
			LOG.info("ibt.version.identifier: {}", System.getProperty("ibt.version.identifier"));
			
			System.setProperty("server.instance.app.root", jbossServerInstanceAppRoot);
			
			// An empty Properties object is published under ibt.lb.properties.
			System.getProperties().put("ibt.lb.properties", lbProps);

			String resourceProtocol = serverProps.getProperty("resource.protocol");
			String resourceName = serverProps.getProperty("resource.name");
			LOG.debug("resourceName = {}", resourceName);
			if (resourceName.equals("localhost")) {
				resourceName = localHostName;
			}
			String resourcePort = serverProps.getProperty("resource.port");
			String resourceUrl = resourceProtocol + "://" + resourceName + ":" + resourcePort;
			LOG.debug("resource url = {}", resourceUrl);
			System.setProperty("ibt.resource.url", resourceUrl);
			
			String frontAccessProtocol = serverProps.getProperty("front.access.protocol");
			String frontAccessName = serverProps.getProperty("front.access.name");
			if (frontAccessName.equals("localhost")) {
				frontAccessName = localHostName;
			}
			String frontAccessPort = serverProps.getProperty("front.access.port");
			String frontAccessUrl = frontAccessProtocol + "://" + frontAccessName + ":" + frontAccessPort;
			LOG.debug("front access url = {}", frontAccessUrl);
			System.setProperty("ibt.front.access.url", frontAccessUrl);

			String secureAccessProtocol = serverProps.getProperty("secure.access.protocol");
			String secureAccessName = serverProps.getProperty("secure.access.name");
			if (secureAccessName.equals("localhost")) {
				secureAccessName = localHostName;
			}
			String secureAccessPort = serverProps.getProperty("secure.access.port");
			// When isF5 is exactly "true" the resource host, already substituted for localhost,
			// replaces secure.access.name; the secure protocol and port are kept.
			String secureAccessUrl =
				secureAccessProtocol + "://" + ((isF5.equals("true")) ? resourceName : secureAccessName) + ":" + secureAccessPort;
			LOG.debug("secure access url = {}", secureAccessUrl);
			System.setProperty("ibt.secure.access.url", secureAccessUrl);
			
			String nonsecureAccessProtocol = serverProps.getProperty("nonsecure.access.protocol");
			String nonsecureAccessName = serverProps.getProperty("nonsecure.access.name");
			if (nonsecureAccessName.equals("localhost")) {
				nonsecureAccessName = localHostName;
			}
			String nonsecureAccessPort = serverProps.getProperty("nonsecure.access.port");
			String nonsecureAccessUrl =
				nonsecureAccessProtocol + "://" + ((isF5.equals("true")) ? resourceName : nonsecureAccessName) + ":" + nonsecureAccessPort;
			LOG.debug("nonsecure access url = {}", nonsecureAccessUrl);
			System.setProperty("ibt.nonsecure.access.url", nonsecureAccessUrl);
			
			// local server communication
			String localAccessProtocol = serverProps.getProperty("local.access.protocol");
			// An absent or empty name falls back to localHostName; an absent port falls back to
			// the port taken from the instance name or jboss.server.port.
			String localAccessName = serverProps.getProperty("local.access.name", localHostName);
			if (localAccessName.equals("")) {
				localAccessName = localHostName;
			}
			String localAccessPort = serverProps.getProperty("local.access.port", portName);
			String localAccessUrl = localAccessProtocol + "://" + localAccessName + ":" + localAccessPort;
			LOG.debug("local access url = {}", localAccessUrl);
			System.setProperty("ibt.local.access.url", localAccessUrl);
			System.setProperty("local.ip.addr", localHostName);
			// Resolved separately from hostName, so this is the machine name even when the
			// instance name gives a different host.
			System.setProperty("local.machine.name", Inet4Address.getLocalHost().getHostName());
			
			// process any macros in server.properties
			ServerUtility.processSystemMacro(serverProps);

			// rewriting PKG and R1 schemas
			if(!ServerProperties.isServerCloudMode()){
				// Unit tests take the three schema names from ibt.utest.* properties; other
				// non-cloud runs take the package and Result1 names from the schema file; cloud
				// mode keeps whatever the server properties already hold.
				if (System.getProperty("isUnitTest") != null && System.getProperty("isUnitTest").equals("true")) {
					LOG.debug("loadServerProperties() called from a Unit Test, so setting schema names via ant script");
					serverProps.setProperty("ibt.delivery.server.packageSchemaName", System.getProperty("ibt.utest.packageSchemaName"));
					serverProps.setProperty("ibt.delivery.server.result1SchemaName", System.getProperty("ibt.utest.result1SchemaName"));
					serverProps.setProperty("ibt.delivery.server.stnSchemaName", System.getProperty("ibt.utest.stnSchemaName"));
				}
				else {
					serverDbSchemaProps = new Properties();
					serverDbSchemaProps.load(new FileInputStream(dbSchemaPropsFile));
					serverProps.setProperty("ibt.delivery.server.packageSchemaName", serverDbSchemaProps.getProperty("PackageSchemaName"));
					serverProps.setProperty("ibt.delivery.server.result1SchemaName", serverDbSchemaProps.getProperty("Result1SchemaName"));
				}
			}
			LOG.debug("SCHEMA:PKG: {}", serverProps.getProperty("ibt.delivery.server.packageSchemaName"));
			LOG.debug("SCHEMA:RES: {}", serverProps.getProperty("ibt.delivery.server.result1SchemaName"));
			// Published under the same key as ALL_IBT_SERVER_PROPERTIES, after macros and schema
			// names are applied.
			System.getProperties().put("ibt.server.properties", serverProps);
			
			// Runs after macro processing and the schema rewrite, so exported values include both.
			exportSystemProperties(serverProps);

			PkgStringUtility.loadPkgStrings();
			
			/****************************************
			 * IBT Global Server Data Initialization *
			 ****************************************/
			LOG.info("SERVER DATA : Initialize Data Providers for JVM(SERVER) ");
			// Global server data is filled from ServerUtility before its providers are
			// initialized.
			GlobalServerDataSingleton gsd = GlobalServerDataSingleton.getInstance();
			ServerUtility.initializeGlobalServerData(gsd);
			gsd.initializeProviders();
			
			ProgramDataProvider pdp = ProgramDataProvider.getInstance();
			ProgramDetails pd = pdp.getData().getProgramDetails();
			// Receives the base and override file paths and the lookup names rather than the
			// merged serverProps object.
			pd.substitutePlaceHolderUsingProperties(
					serverPropsFile, 
					mode, 
					hostName, 
					instanceName,
					serverOverridePropsFile,				
					serverMachineOverridePropsFile);
			// EVENT_TYPE_POST_URL_MAP is created after the placeholders are substituted
			pdp.getData().setEVENT_TYPE_POST_URL_MAP(pd.createEventTypeUrlMap());
			
			// populate mapMasking with the data mask list
			gsd.getDataMasker().populateMapMasking(ServerProperties.getDataMaskList());
			
			/*********************************
			 * IBT Client Properties Loading *
			 *********************************/
			Properties clientProps = new Properties();
			// Client properties always use the mode, host and instance lookup, even when
			// server.mode selected the cloud server overrides.
			clientProps.load(new FileInputStream(clientPropsFile));
			PropertyUtils.loadOverrideProperties(
					Arrays.asList(mode, hostName, instanceName), 
					clientProps, 
					Arrays.asList(clientOverridePropsFile, clientMachineOverridePropsFile));
			// process any macros in client.properties
			ServerUtility.processSystemMacro(clientProps);
			System.getProperties().put("ibt.client.properties", clientProps);

			/*************************************
			 * IBT CacheProxy Properties Loading *
			 *************************************/
			Properties cacheProxyProps = new Properties();
			cacheProxyProps.load(new FileInputStream(cacheproxyPropsFile));
			PropertyUtils.loadOverrideProperties(
					Arrays.asList(mode, hostName, instanceName), 
					cacheProxyProps, 
					Arrays.asList(cacheproxyOverridePropsFile, cacheproxyMachineOverridePropsFile));
			// Runs before cacheproxy macro processing, so the copy stored in cacheProxyProps goes
			// through that step, while the copy added to serverProps, already processed, does not.
			loadVtoolConfigs(serverProps, cacheProxyProps,clientProps);
			// process any macros in cacheProxy.properties
			ServerUtility.processSystemMacro(cacheProxyProps);
			System.getProperties().put("ibt.cacheproxy.properties", cacheProxyProps);
			
			/************************************
			 * IBT - Ias Properties             *
			 ************************************/
			Properties iasProps = new Properties();
			iasProps.load(new FileInputStream(iasPropsFile));
			PropertyUtils.loadOverrideProperties(Arrays.asList(mode, hostName, instanceName), iasProps, Arrays.asList(iasOverridePropsFile, iasMachineOverridePropsFile));
			// process any macros in ias.properties
			ServerUtility.processSystemMacro(iasProps);
			System.getProperties().put("ibt.ias.properties", iasProps);			

			/************************************
			 * IBT - System Requirement Props   *
			 ************************************/
			initializeSystemRequirements(instancePropsDir);
			
		}catch (Throwable ex)	{
			// Any failure, including Errors, is logged, printed and rethrown; system properties
			// set before the failure stay set.
			LOG.error("\tError in loading properties : {}", ex.getMessage());
			ex.printStackTrace();
			throw new RuntimeException("Error in loading properties : " , ex);
		}
	}
	
	/**
	 * Reads the vtool configuration, fills in its placeholders and stores it
	 * in the server and cacheproxy properties.
	 */
	private static void loadVtoolConfigs(Properties serverProps,
			Properties cacheProxyProps, Properties clientProps) throws IOException {
		// The path joins the config directory with a literal "/" separator.
		InputStream is = new FileInputStream(System.getProperty("jboss.server.config.dir") 
				+ "/tc-properties/vtool-config.json");
		// IOUtils.toString without a charset reads with the platform default encoding.
		String strConfig = IOUtils.toString(is);
		// Every occurrence of each placeholder is replaced; ibt.client.monitor.process.kill must
		// be present in the client properties, since String.replace rejects a null replacement.
		strConfig = strConfig.replace("%ibt.secure.access.url%",
				ServerProperties.getIbtSecureAccessUrl());
		strConfig = strConfig.replace("%ibt.client.monitor.process.kill%", 
				clientProps.getProperty("ibt.client.monitor.process.kill"));
		serverProps.setProperty("vtool.config.string", strConfig);
		cacheProxyProps.setProperty("vtool.config.string", strConfig);
	}
	
	/**
	 * Initializes the system requirement properties
	 * 
	 * @param dir String - the directory path to the property files
	 * @throws IOException
	 */
	private static void initializeSystemRequirements(String dir) throws IOException
	{
		/********************************
		 * IBT - CPW7 System Reqs Props *
		 ********************************/
		Properties cpw7kProps = new Properties();
		// Each requirement file is loaded, macro-processed and stored under its own file name; a
		// missing file throws IOException and the files after it are not loaded.
		cpw7kProps.load(new FileInputStream(dir + "sysreq-cpw7.properties"));
		ServerUtility.processSystemMacro(cpw7kProps);
		System.getProperties().put("sysreq-cpw7.properties", cpw7kProps);
		
		/********************************
		 * IBT - CPW8 System Reqs Props *
		 ********************************/
		Properties cpw8Props = new Properties();
		cpw8Props.load(new FileInputStream(dir + "sysreq-cpw8.properties"));
		ServerUtility.processSystemMacro(cpw8Props);
		System.getProperties().put("sysreq-cpw8.properties", cpw8Props);
		
		/********************************
		 * IBT - CPW10 System Reqs Props *
		 ********************************/
		Properties cpw10Props = new Properties();
		cpw10Props.load(new FileInputStream(dir + "sysreq-cpw10.properties"));
		ServerUtility.processSystemMacro(cpw10Props);
		System.getProperties().put("sysreq-cpw10.properties", cpw10Props);
		
		/*********************************
		 * IBT - CPWServer System Reqs Props *
		 *********************************/
		Properties cpwserverProps = new Properties();
		cpwserverProps.load(new FileInputStream(dir + "sysreq-cpwserver.properties"));
		ServerUtility.processSystemMacro(cpwserverProps);
		System.getProperties().put("sysreq-cpwserver.properties", cpwserverProps);
		
		/******************************
		 * IBT - WSW7 System Reqs Props *
		 ******************************/
		Properties wsw7Props = new Properties();
		wsw7Props.load(new FileInputStream(dir + "sysreq-wsw7.properties"));
		ServerUtility.processSystemMacro(wsw7Props);
		System.getProperties().put("sysreq-wsw7.properties", wsw7Props);
		
		/******************************
		 * IBT - WSW8 System Reqs Props *
		 ******************************/
		Properties wsw8Props = new Properties();
		wsw8Props.load(new FileInputStream(dir + "sysreq-wsw8.properties"));
		ServerUtility.processSystemMacro(wsw8Props);
		System.getProperties().put("sysreq-wsw8.properties", wsw8Props);
		
		/******************************
		 * IBT - WSW10 System Reqs Props *
		 ******************************/
		Properties wsw10Props = new Properties();
		wsw10Props.load(new FileInputStream(dir + "sysreq-wsw10.properties"));
		ServerUtility.processSystemMacro(wsw10Props);
		System.getProperties().put("sysreq-wsw10.properties", wsw10Props);
		
		/*********************************
		 * IBT - WSWServer System Reqs Props *
		 *********************************/
		Properties wswserverProps = new Properties();
		wswserverProps.load(new FileInputStream(dir + "sysreq-wswserver.properties"));
		ServerUtility.processSystemMacro(wswserverProps);
		System.getProperties().put("sysreq-wswserver.properties", wswserverProps);
		
		/*********************************
		 * IBT - MAC System Reqs Props   *
		 *********************************/
		Properties macProps = new Properties();
		// The macOS requirements are stored under the key "sysreq-darwin.properties", matching the
		// file name like the others.
		macProps.load(new FileInputStream(dir + "sysreq-darwin.properties"));
		ServerUtility.processSystemMacro(macProps);
		System.getProperties().put("sysreq-darwin.properties", macProps);
	}
	
	/**
	 * Lookup order for instance "app01:8080" and property "port": "app01:8080.port", then
	 * "app01.port", then "port". A found value is trimmed, and null is returned if none exists.
	 */
	private static String getLBProp(Properties lbProps, String instanceName, String property) {
		String value = lbProps.getProperty(instanceName + "." + property);
		// Try the host name, then the default.
		if (value == null) {
			String hostName = StringHelper.getFirstPart(instanceName, ":");
			value = lbProps.getProperty(hostName + "." + property);
			if (value == null) {
				value = lbProps.getProperty(property);
			}
		}
		return value != null ? value.trim() : null;
	}
	
	/**
	 * Looks for all system properties defined in serverProp that starts with "system.", export to system 
	 */
	private static void exportSystemProperties(Properties serverProp) {
		// keys() returns only keys stored directly in this object, not those from a defaults list.
		Enumeration e = serverProp.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			
			String value = serverProp.getProperty(key);
			if (key.startsWith(SYSTEM_PROPERTY_PREFIX)) {
				// Overwrites any existing system property of the stripped name.
				System.setProperty(key.substring(SYSTEM_PROPERTY_PREFIX.length()), value);
			}			
		}
	}
}
