/*
 * Brings up the server at startup. It builds the server, client, cacheproxy, ias and sysreq
 * property sets from the JBoss configuration folder and publishes them and derived URLs as System
 * properties. It then sets the ogg encoder location, preloads configured classes, starts the
 * status loop, records the application version in the Result1 database and starts XML generation.
 * A static name-to-thread map lets other code register threads, and shutdown interrupts every
 * registered thread that is still alive.
 */
package org.synorel.ibt.system.server.startup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.xmlgeneration.XMLGenerationThreadController;
import org.synorel.ibt.delivery.server.controller.xmlgeneration.XMLGenerationThreadStartException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.PropertyUtils;
import org.synorel.ibt.system.server.SystemStatus;
import org.synorel.ibt.system.server.UpdateVersionInDB;
import org.synorel.ibt.utilities.common.version.VersionUtils;
import org.synorel.iset.audio.AudioRecorderJavasoundVorbisNative;
import org.synorel.util.os.Platform;
import org.jboss.mx.util.MBeanServerLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemStartupInitializer implements StartupInitializer {

  private static final Logger log = LoggerFactory.getLogger(SystemStartupInitializer.class);
  /**
   * Filled by loadServerProperties and read by startup's preload loop; if loading fails before it
   * is assigned on the first call, it stays null and the preload step throws, which startup's
   * catch logs.
   */
  private static Properties serverProperties;
  /**
   * Registry shared by all instances; a name maps to one thread, so registering a name again
   * replaces the earlier thread.
   */
  private static final HashMap<String, Thread> threads = new HashMap<String, Thread>();
  public static final String MACRO_MARKER = "%";

  public void startup() {
    // loadServerProperties catches its own errors, so startup goes on even when the properties
    // were only partly loaded.
    loadServerProperties();
    try {
      log.debug("iBT Server starting ...");
      // Do not extract the ogg encoder
      System.setProperty("org.synorel.iset.audio.skipExtractOggEncoder", "true");
      // Windows uses the configured Windows directory; any other platform uses the Linux directory
      // and also has the two encoder tools in it passed to chmodAddPermsRX.
      if (Platform.WINDOWS.equals(Platform.getPlatform())) {
        log.debug("Setting ogg encoder directory to '{}'",
            ServerProperties.getWindowsOggEncoderDirectory());
        System.setProperty("org.synorel.iset.audio.OggEncoderDir",
            ServerProperties.getWindowsOggEncoderDirectory());
      } else {
        String linuxOggEncoderDirectory = ServerProperties.getLinuxOggEncoderDirectory();
        log.debug("Setting ogg encoder directory to '{}' ", linuxOggEncoderDirectory);
        System.setProperty("org.synorel.iset.audio.OggEncoderDir", linuxOggEncoderDirectory);

        // chmod the "executables"
        log.debug("Changing permissions of ogg encoder executables.");
        AudioRecorderJavasoundVorbisNative.chmodAddPermsRX(new File(linuxOggEncoderDirectory
            + File.separator + "oggenc"));
        AudioRecorderJavasoundVorbisNative.chmodAddPermsRX(new File(linuxOggEncoderDirectory
            + File.separator + "speexdec"));
      }
      log.debug("iBT Server starting ...");

      // preload classes
      String[] propertyKeys = serverProperties.keySet().toArray(new String[] {});
      // Sorting makes the preload order follow the key text, for example
      // "ibt.server.preload.class.1" before ".2", but ".10" before ".2".
      Arrays.sort(propertyKeys);
      for (String key : propertyKeys) {
        if (key.startsWith("ibt.server.preload.class")) {
          // Loading a class that cannot be found throws, which skips the status loop, the version
          // update and XML generation.
          Class.forName(serverProperties.getProperty(key));
        }
      }
      // The version update and XML generation run only after the status loop has been started.
      new SystemStatus().start();// System Status Control Loop
      updateSystemVersion();
      startXmlGeneration();
      log.debug("\n\n====== IBT SERVER STARTING UP\n");
    } catch (Throwable e) {
      // Throwable is caught and not rethrown, so the listener still goes on to the next
      // initializer.
      log.error("\n\n====== IBT SERVER STARTUP FAILED\n");
      log.error("\tServer Startup FAILED : {} ", e.getMessage());
      e.printStackTrace();
    }
  }


  /**
   * Public and static, so it can be called outside startup; within startup a failure here skips
   * XML generation.
   */
  public static void updateSystemVersion() {
    // The connection is obtained outside the try, so a failure to obtain it propagates without
    // being wrapped.
    Connection result1DbConnection = ServerUtility.getResult1DBConnection();
    try {
      log.debug("Checking to see if application version needs to be saved in the database....");
      UpdateVersionInDB.updateVersion(ServerProperties.getSystemVersion(), result1DbConnection);
    } catch (Exception e) {
      log.error("Error to update the application version in Result1 database"
          + "for version = " + ServerProperties.getSystemVersion() + "\n" + "Error = [" + e.getMessage() + "]", e);
      log.error(
          "Error to update the application version in Result1 database"
              + " for version = {} \n Error = [{}] ", ServerProperties.getSystemVersion(),
          e.getMessage(), e);
      // The method declares no checked exceptions, so this wrapper is unchecked; it keeps the
      // original exception as its cause.
      throw new CandidateProcessException("StartupProcessBean.constructor(): " + e, e);
    }
  }

  /**
   * Only threads still alive are interrupted; this does not wait for them to finish and leaves
   * their entries in the map.
   */
  public void shutdown() {
    for (Thread thread : threads.values()) {
      if (thread != null && thread.isAlive()) {
        thread.interrupt();
      }
    }
    log.debug("\n\n====== IBT SERVER STOPPED\n");
  }

  /**
   * A thread replaced under the same name is no longer tracked, so shutdown will not interrupt it.
   */
  public static void registeThread(String threadName, Thread thread) {
    threads.put(threadName, thread);
  }

  public static void removeThread(String threadName) {
    threads.remove(threadName);
  }

  /**
   * False both for names never registered and for threads that have finished.
   */
  public static boolean isTheradActive(String threadName) {
    Thread thread = threads.get(threadName);
    return (thread != null && thread.isAlive());
  }

  /**
   * Loads the mode, server, client, cacheproxy, ias and sysreq properties files, applies their
   * overrides and publishes them in the System properties.
   */
  public static void loadServerProperties() {
    // Any failure below ends the loading at that point and is only logged, so later property sets
    // and System properties stay unset.
    try {
      String serverMode = "";
      // The server name must have the form group_instance, for example "web_8080", which gives
      // group "web" and instance "8080"; without an underscore the split at index 1 throws, and a
      // missing name throws at the first split.
      String serverName = System.getProperty("jboss.server.name");// <group>_<instance>
      String serverGroup = serverName.split("_")[0];
      String serverInstance = serverName.split("_")[1];
      String jbossDeployFolder =
          System.getProperty("jboss.server.home.dir") + File.separator + "deploy" + File.separator;
      String propertiesFolder =
          System.getProperty("jboss.server.home.dir") + File.separator + "conf" + File.separator
              + "ibt" + File.separator;
      String ibtPropertiesLocation = propertiesFolder + File.separator + "properties"
          + File.separator;
      // Published before the files are read, so it is set even if a later load fails.
      System.setProperty("jboss.ibt.conf.dir", propertiesFolder);
      String server_instance_app_root = jbossDeployFolder + "ibt.ear";
      String default_signed_jar_path = ".." + File.separator + "client" + File.separator;
      ServerProperties.setSignedJarsDir(default_signed_jar_path);
      // Every file path below is built on this properties folder, inside conf/ibt under the JBoss
      // server home.
      String modePropertiesFilePath = ibtPropertiesLocation + "mode.properties";

    String versionPropertiesFilePath =
    ibtPropertiesLocation+"version.properties";

      //Server Properties
      String serverPropertiesFilePath = ibtPropertiesLocation + "server.properties";
      String serverOverridePropertiesFilePath =
          ibtPropertiesLocation + "server.override.properties";
      String serverMachineOverridePropertiesFilePath =
          ibtPropertiesLocation + "server.machine.override.properties";

      // Client Properties
      String clientPropertiesFilePath = ibtPropertiesLocation + "client.properties";
      String clientOverridePropertiesFilePath =
          ibtPropertiesLocation + "client.override.properties";
      String clientMachineOverridePropertiesFilePath =
          ibtPropertiesLocation + "client.machine.override.properties";

       // CacheProxy Properties
      String cacheproxyPropertiesFilePath = ibtPropertiesLocation+"cacheproxy.properties";
      String cacheproxyOverridePropertiesFilePath =
ibtPropertiesLocation+"cacheproxy.override.properties";
      String cacheproxyMachineOverridePropertiesFilePath =
          ibtPropertiesLocation + "cacheproxy.machine.override.properties";

      //ias.properties
      String iasPropertiesFilePath = ibtPropertiesLocation + "ias.properties";
      String iasOverridePropertiesFilePath = ibtPropertiesLocation + "ias.override.properties";
      String iasMachineOverridePropertiesFilePath =
          ibtPropertiesLocation + "ias.machine.override.properties";


      // Determine Server Mode
      Properties modeProperties = new Properties();
      // The mode file is opened first, so a missing file stops all later loading.
      modeProperties.load(new FileInputStream(modePropertiesFilePath));

      // A full server-name entry wins over a group entry, so "web_8080" overrides "web"; if
      // neither key is present the mode is null and System.setProperty throws.
      if (modeProperties.containsKey(serverName)) {
        serverMode = (String) modeProperties.getProperty(serverName);
      } else
        serverMode = (String) modeProperties.getProperty(serverGroup);

      System.setProperty("server.mode", serverMode);
      GlobalServerDataSingleton.setCallerType(GlobalServerDataSingleton.CallerType.IBT_SERVER);
      // The XML property map takes defaults from server.properties, then overrides from the two
      // override files selected by mode, group and name, and is applied and validated before the
      // event outcome URL map is built from it.
      GlobalServerDataSingleton globalData = GlobalServerDataSingleton.getInstance();
      // Load xml generator properties
      globalData.getProramDetails().loadDefaultValuesForXMLPropertyMap(serverPropertiesFilePath);
      log.info("Overriding XMP Map with DEFAULT values : {} ",
          globalData.getProramDetails().getXmlOverridingPropertiesMap());
      globalData.getProramDetails().createOverridingPropertyMap(
          Arrays.asList(serverMode, serverGroup, serverName),
          Arrays.asList(serverOverridePropertiesFilePath,
              serverMachineOverridePropertiesFilePath));
      log.info("Overriding XMP Map with OVERRIDDEN values : {} ",
          globalData.getProramDetails().getXmlOverridingPropertiesMap());
      globalData.getProramDetails().overrideXmlProperties();
      globalData.getProramDetails().validateXmlProperties();
      globalData.setEVENT_OUTCOME_CHECKIN_POST_MAP(globalData.getProramDetails()
          .createEventOutcomeUrlMap());

      // Apply overrides to server
      serverProperties = new Properties();
      // The server properties reuse the same mode, group and name selectors and the same two
      // override files as the XML map.
      serverProperties.load(new FileInputStream(serverPropertiesFilePath));
      PropertyUtils.loadOverrideProperties(Arrays.asList(serverMode, serverGroup, serverName),
          serverProperties, Arrays.asList(serverOverridePropertiesFilePath,
              serverMachineOverridePropertiesFilePath));
      
      // Check to see if this is with F5 load balancer or not 
      String isF5LoadBalancer = serverProperties.getProperty("ibt.server.loadbalancer.F5");
      // If the F5 key is absent the value is null, and System.setProperty throws here.
      System.setProperty("ibt.server.loadbalancer.F5", isF5LoadBalancer);
      log.info(" is load balancer F5 = " + isF5LoadBalancer);
		
      // The group name stands in as the host name; only a group of "localhost", in any case, is
      // replaced by this machine's IP address.
      String localHostName = serverGroup;
      if (serverGroup.equalsIgnoreCase("localhost")) {
        localHostName = InetAddress.getLocalHost().getHostAddress();
        log.debug("Log:localHostName:" + localHostName);
      }
      // Load build version properties
      Properties versionProperties = new Properties();
      versionProperties.load(new FileInputStream(versionPropertiesFilePath));
      // build.version is reduced to its major version number, which becomes the "v"-prefixed value
      // published below.
      String buildVersion =
          Integer.toString(VersionUtils.convertToMajorVersion(versionProperties
              .getProperty("build.version")));
      String buildTime = versionProperties.getProperty("build.modtime");
      String buildUser = versionProperties.getProperty("build.user");
      System.setProperty("ibt.version.number", "v" + buildVersion);
      System.setProperty("ibt.version.identifier", "v" + buildVersion
          + " + developer modifications, built " + buildTime + " by " + buildUser);

      log.debug("ibt.version.number {}", System.getProperty("ibt.version.number"));
      log.debug("ibt.version.identifier: {}", System.getProperty("ibt.version.identifier"));
      // Maintain app root
      System.setProperty("server.instance.app.root", server_instance_app_root);

      // Build Load Balancer Properties
      Properties lbProperties = new Properties();
      // The value stored is a Properties object, not a String, so System.getProperty returns null
      // for this key and readers must use System.getProperties().get.
      System.getProperties().put("ibt.lb.properties", lbProperties);

      // setup resource access
      String resourceProtocol = serverProperties.getProperty("resource.protocol");
      String resourceName = serverProperties.getProperty("resource.name");
      log.debug("resourceName = {}", resourceName);
      if (resourceName.equals("localhost")) {
        resourceName = localHostName;
      }
      String resourcePort = serverProperties.getProperty("resource.port");
      String resourceUrl = resourceProtocol + "://" + resourceName + ":" + resourcePort;
      log.debug("resource url = {}", resourceUrl);
      System.setProperty("ibt.resource.url", resourceUrl);

      String frontAccessProtocol = serverProperties.getProperty("front.access.protocol");
      String frontAccessName = serverProperties.getProperty("front.access.name");
      if (frontAccessName.equals("localhost")) {
        frontAccessName = localHostName;
      }
      String frontAccessPort = serverProperties.getProperty("front.access.port");
      // The front access URL follows the same localhost substitution as the resource URL.
      String frontAccessUrl = frontAccessProtocol + "://" + frontAccessName + ":" + frontAccessPort;
      log.debug("front access url = {}", frontAccessUrl);
      System.setProperty("ibt.front.access.url", frontAccessUrl);

      // setup secure access
      String secureAccessProtocol = serverProperties.getProperty("secure.access.protocol");
      String secureAccessName = serverProperties.getProperty("secure.access.name");
      if (secureAccessName.equals("localhost")) {
        secureAccessName = localHostName;
      }
      // When the F5 flag is exactly "true", the secure URL uses the resource name, after its
      // localhost substitution, in place of secure.access.name; the nonsecure URL below follows
      // the same rule.
      String secureAccessPort = serverProperties.getProperty("secure.access.port");
      // NOTE that we default the secure access name to the resource name, in the case of F5
      // setup.
      String secureAccessUrl =
          secureAccessProtocol + "://"
              + (isF5LoadBalancer.equals("true") ? resourceName : secureAccessName) + ":"
              + secureAccessPort;
      log.debug("secure access url = {}", secureAccessUrl);
      System.setProperty("ibt.secure.access.url", secureAccessUrl);

      // setup nonsecure access
      String nonsecureAccessProtocol = serverProperties.getProperty("nonsecure.access.protocol");
      String nonsecureAccessName = serverProperties.getProperty("nonsecure.access.name");
      if (nonsecureAccessName.equals("localhost")) {
        nonsecureAccessName = localHostName;
      }
      String nonsecureAccessPort = serverProperties.getProperty("nonsecure.access.port");
      // NOTE that we default the nonsecure access name to the resource name, in the case of F5
      // setup.
      String nonsecureAccessUrl =
          nonsecureAccessProtocol
              + "://"
              + (isF5LoadBalancer.equals("true") ? resourceName : nonsecureAccessName)
              + ":"
              + nonsecureAccessPort;
      log.debug("nonsecure access url = {}", nonsecureAccessUrl);
      System.setProperty("ibt.nonsecure.access.url", nonsecureAccessUrl);

      // setup the local access
      String localAccessProtocol = serverProperties.getProperty("local.access.protocol");
      // The name falls back to localHostName when the key is missing or empty, and the port falls
      // back to the instance part of the server name, so "web_8080" gives host "web" and port
      // "8080".
      String localAccessName = serverProperties.getProperty("local.access.name", localHostName);
      if (localAccessName.equals("")) {
        localAccessName = localHostName;
      }
      String localAccessPort = serverProperties.getProperty("local.access.port", serverInstance);
      String localAccessUrl = localAccessProtocol + "://" + localAccessName + ":" + localAccessPort;
      log.debug("local access url = {}", localAccessUrl);
      System.setProperty("ibt.local.access.url", localAccessUrl);
      System.setProperty("local.ip.addr", localHostName);
      // The machine name comes from a host lookup, while local.ip.addr holds localHostName, which
      // is the group name unless the group is "localhost".
      System.setProperty("local.machine.name", Inet4Address.getLocalHost().getHostName());

      // Substitute system macros in the property values
      ServerUtility.processSystemMacro(serverProperties);

      // In a unit test environment, take the schema names from the system properties
      if (System.getProperty("isUnitTest") != null
          && System.getProperty("isUnitTest").equals("true")) {
        // A missing ibt.utest.* value is null, and Properties rejects null values by throwing.
        log.debug("loadServerProperties() called from a Unit Test, so setting schema names via ant script");
        serverProperties.setProperty("ibt.delivery.server.packageSchemaName",
            System.getProperty("ibt.utest.packageSchemaName"));
        serverProperties.setProperty("ibt.delivery.server.result1SchemaName",
            System.getProperty("ibt.utest.result1SchemaName"));
        serverProperties.setProperty("ibt.delivery.server.skmSchemaName",
            System.getProperty("ibt.utest.skmSchemaName"));
        serverProperties.setProperty("ibt.delivery.server.stnSchemaName",
            System.getProperty("ibt.utest.stnSchemaName"));
      } else {

        // if we're NOT running a unit test,
        // read the db schema names from the DbSchemaNamesBean MBean

        MBeanServer mbeanServer = MBeanServerLocator.locateJBoss();
        // The four schema names are read as attributes of this MBean; if the bean or an attribute
        // is missing the exception ends the loading.
        ObjectName schemaBeanName =
            new ObjectName("org.synorel.ibt.system.server:service=DbSchemaNamesBean");
        serverProperties.setProperty("ibt.delivery.server.packageSchemaName",
            (String) mbeanServer.getAttribute(schemaBeanName, "PackageSchemaName"));
        serverProperties.setProperty("ibt.delivery.server.result1SchemaName",
            (String) mbeanServer.getAttribute(schemaBeanName, "Result1SchemaName"));
        serverProperties.setProperty("ibt.delivery.server.skmSchemaName",
            (String) mbeanServer.getAttribute(schemaBeanName, "SkmSchemaName"));
        serverProperties.setProperty("ibt.delivery.server.stnSchemaName",
            (String) mbeanServer.getAttribute(schemaBeanName, "StnSchemaName"));
      }

      log.debug("SCHEMA:PKG: {}",
          serverProperties.getProperty("ibt.delivery.server.packageSchemaName"));
      log.debug("SCHEMA:RES: {}",
          serverProperties.getProperty("ibt.delivery.server.result1SchemaName"));
      log.debug("SCHEMA:SKM: {}",
          serverProperties.getProperty("ibt.delivery.server.skmSchemaName"));
      log.debug("SCHEMA:STN: {}",
          serverProperties.getProperty("ibt.delivery.server.stnSchemaName"));

      // The schema names are written to this same object, so readers of ibt.server.properties see
      // them alongside the overridden and macro-processed values.
      System.getProperties().put("ibt.server.properties", serverProperties);

      // Only the server set has its "system." keys copied into System properties; the client,
      // cacheproxy and ias sets are only published whole.
      applySystemProperties(serverProperties);
      // ///////// LOAD CLIENT PROPERTIES
      Properties clientProperties = new Properties();
      // The client, cacheproxy and ias sets follow the same steps: load the base file, apply the
      // two override files by mode, group and name, process macros, then publish under
      // ibt.<name>.properties.
      clientProperties.load(new FileInputStream(clientPropertiesFilePath));
      PropertyUtils.loadOverrideProperties(Arrays.asList(serverMode, serverGroup, serverName),
          clientProperties, Arrays.asList(clientOverridePropertiesFilePath,
              clientMachineOverridePropertiesFilePath));

      // Substitute system macros in the property values
      ServerUtility.processSystemMacro(clientProperties);

      System.getProperties().put("ibt.client.properties", clientProperties);

      // ///////// LOAD CacheProxy PROPERTIES
      Properties cacheproxyProperties = new Properties();
      cacheproxyProperties.load(new FileInputStream(cacheproxyPropertiesFilePath));
      PropertyUtils
          .loadOverrideProperties(Arrays.asList(serverMode, serverGroup, serverName),
              cacheproxyProperties, Arrays.asList(cacheproxyOverridePropertiesFilePath,
                  cacheproxyMachineOverridePropertiesFilePath));

      // Substitute system macros in the property values
      ServerUtility.processSystemMacro(cacheproxyProperties);

      System.getProperties().put("ibt.cacheproxy.properties", cacheproxyProperties);

      // ///////// LOAD ias PROPERTIES
      Properties iasProperties = new Properties();
      iasProperties.load(new FileInputStream(iasPropertiesFilePath));
      PropertyUtils.loadOverrideProperties(Arrays.asList(serverMode, serverGroup, serverName),
          iasProperties, Arrays.asList(iasOverridePropertiesFilePath,
              iasMachineOverridePropertiesFilePath));
      // Substitute system macros in the property values
      ServerUtility.processSystemMacro(iasProperties);
      System.getProperties().put("ibt.ias.properties", iasProperties);

      // The sysreq files are loaded last, so any earlier failure leaves them unpublished.
      loadSysreqProperties(ibtPropertiesLocation);
    } catch (Throwable e) {
      log.error("\tError in loading properties : {}", e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Loads twelve sysreq files from the properties folder, each into its own Properties object,
   * processes macros in it and publishes it under its own file name as the System property key.
   */
  private static void loadSysreqProperties(String ibtPropertiesLocation) throws IOException {
    // A fresh object per file keeps keys from one file out of the next; a missing file throws and
    // stops the remaining files.
    Properties sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpw2k.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpw2k.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpw7.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpw7.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpw8.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpw8.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpwserver.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpwserver.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpwvista.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpwvista.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-cpwxp.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-cpwxp.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wsw2k.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wsw2k.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wsw7.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wsw7.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wsw8.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wsw8.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wswserver.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wswserver.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wswvista.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wswvista.properties", sysReqProperties);

    sysReqProperties = new Properties();
    sysReqProperties.load(new FileInputStream(ibtPropertiesLocation + "sysreq-wswxp.properties"));
    ServerUtility.processSystemMacro(sysReqProperties);
    System.getProperties().put("sysreq-wswxp.properties", sysReqProperties);
  }

  /**
   * Copies each "system."-prefixed entry with the prefix removed, so "system.foo.bar=x" sets
   * System property "foo.bar" to "x"; other keys are ignored.
   */
  private static void applySystemProperties(Properties props) {
    String key, value;
    // Properties.keys returns the entries held directly in props, so the cast to String holds for
    // keys read by load.
    for (Enumeration<?> e = props.keys(); e.hasMoreElements();) {
      key = (String) e.nextElement();
      value = props.getProperty(key);
      if (key.startsWith("system.")) {
        System.setProperty(key.substring("system.".length()), value);
      }
    }
  }

  /**
   * When XML generation is disabled, this logs an error and returns normally, so startup still
   * reports success.
   */
  private static void startXmlGeneration() throws InterruptedException,
      XMLGenerationThreadStartException {
    // Kicks off the XML Generation Thread
    if (ServerProperties.isXMLGenerationEnabled()) {
      XMLGenerationThreadController.startGenerationThread();
    } else {
      log.error("XML automatic generation is disabled.  XML Generation thread will not be started.");
    }
  }
}
