/*
 * Forwards a score configuration to each web service destination listed in the server properties.
 * For each destination it appends the service path to the base URL. It then passes the data to a
 * posting method that uses either a user id and password or an OAuth bearer header, chosen by one
 * server-wide flag. Each posting method builds the update request, marshals it to XML through
 * createXMLFromObj and sends it on a new thread, so callers return before any post finishes and
 * see failures only in the log. main rebuilds a request from a file for a manual repost.
 */
package org.synorel.ibt.external.services.eskm;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceBindingStub;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceServiceLocator;
import org.synorel.ibt.ws.data.IBTEntryType;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.synorel.ibt2.common.enums.OAuthEnums;
import org.synorel.ibt2.common.util.oauth.OauthServiceUtils;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringSerialization;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class to re-post score configuration data to the configured web service destinations.
 *
 */
public class ScoreConfigurationServiceReposter implements Serializable
{
  private static final Logger Log = LoggerFactory.getLogger(ScoreConfigurationServiceReposter.class);
  private static final long serialVersionUID = 2552369250855836571L;

  /**
   * Returns without posting when no destination is configured. Each destination entry is read by
   * position: entry 0 is the base URL, entries 1 and 2 are the user id and password for basic
   * authentication, and entry 3 is passed to the token lookup when OAuth is on. A token lookup
   * that throws ends the loop and propagates to the caller, so later destinations are not posted,
   * while posts already started keep running.
   */
  public static void postScoreConfigData(String pkgId, String programCode, String testCode, String adminCode,
      String version, byte[] scoreConfig) throws Exception
  {
    List<List<String>> urlInfoList = ServerProperties.getWebServiceReposterURLInfo();
    if (urlInfoList.isEmpty())
    {
      Log.info("postScoreConfigData(): repost URL is empty! No ScoreConfig is reposted");
      return;
    }
    boolean repostOAuthFlag = ServerProperties.isProducerOAuthRepostFlag();
    Log.info("postScoreConfigData(): starting to repost ScoreConfig. Destination size = {}, repostOAuthFlag = {}",
        urlInfoList.size(), repostOAuthFlag);

    for (List<String> urlInfo : urlInfoList)
    {
      String url = urlInfo.get(0);
      // The configured value is taken as a server root, and the service path is always appended to
      // it as is.
      url += "/internal/services/ScoreConfigurationService";
      if (!repostOAuthFlag)
      {
        // basic authentication with user id and password
        String userId = urlInfo.get(1);
        String pwd = urlInfo.get(2);
        postScoreConfigData(pkgId, programCode, testCode, adminCode, version, scoreConfig, url, userId, pwd);
      }
      else
      { // OAuth bearer token authentication
        Log.info("postScoreConfigData(): Generating IDAAS TOKEN");
        // The value of OAuthEnums.BEARER is prepended to the cached token, and the result becomes
        // the whole Authorization header value. The client id and secret are read from the
        // parameter cache again for every destination.
        String token = OAuthEnums.BEARER.getValue()
            + OauthServiceUtils.getInstance().getCachedOAuthTokenByUrl(
                OAuthEnums.UNIFY_INTERNAL_REPOST_OAUTH_CACHE.getValue(),
                ServerProperties.getOauthTokenURL(),
                ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(OAuthEnums.UNIFY_INTERNAL_CLIENT_ID.getValue()),
                ConfigParamCache.getInstance().getAwsSecretsManagerParamValue(OAuthEnums.UNIFY_INTERNAL_CLIENT_SECRET.getValue()),                
                urlInfo.get(3));        
        postScoreConfigDataOAuth(pkgId, programCode, testCode, adminCode, version, scoreConfig, url, token);
      }
    }
  }

  /**
   * Starts a new thread and does not join it, so the method returns at once. Everything happens on
   * that thread, from building the endpoint out of url to sending the request. Any Throwable
   * there, such as a malformed URL or a marshalling failure, is caught and logged and never
   * reaches the caller.
   */
  public static void postScoreConfigData(String pkgId, String programCode, String testCode, String adminCode,
      String version, byte[] scoreConfig, String url,
      String userId, String pwd)
  {
    Thread t = new Thread(() -> {
      try
      {
        ScoreConfigurationServiceServiceLocator locator = new ScoreConfigurationServiceServiceLocator();
        locator.setScoreConfigurationServicePortEndpointAddress(url);
        org.synorel.ibt.external.clients.eskm.ScoreConfigurationService service = locator.getScoreConfigurationServicePort(new URL(url));
        // The port is looked up again by its class and cast to the binding stub type, which is
        // where the credentials are set; a different type fails the cast and is logged.
        ScoreConfigurationServiceBindingStub stub = (ScoreConfigurationServiceBindingStub) locator
            .getPort(service.getClass());
        stub.setUsername(userId);
        stub.setPassword(pwd);

        ScoreConfigUpdateType sc = new ScoreConfigUpdateType();
        sc.setPackageCode(pkgId);
        sc.setProgramCode(programCode);
        sc.setTestCode(testCode);
        sc.setAdminCode(adminCode);
        sc.setCfgVersion(version);
        sc.setCfgData(scoreConfig);
        IBTEntryType entry = new IBTEntryType();
        entry.setScoreConfigUpdateRequest(sc);
        // The update is sent as one XML string under the ibtEntry root element, not as a typed
        // object.
        String request = createXMLFromObj(entry);
        String returnCode = stub.setScoreConfig(request);
        Log.info("postScoreConfigData(): status = {}", returnCode);
      }
      catch (Throwable e)
      {
        Log.error("postScoreConfigData()", e);
      }
      finally
      {
        // This runs after failure as well, so it does not mean the post succeeded.
        Log.info("postScoreConfigData(): posting SCoreConfig is completed");
      }
    });
    t.start();
  }
  
  /**
   * Follows the same flow as the basic-authentication variant. The only difference is that the
   * token travels as an Authorization HTTP header, set through the stub's request-header property.
   */
  public static void postScoreConfigDataOAuth(String pkgId, String programCode, String testCode, String adminCode,
      String version, byte[] scoreConfig, String url,
      String token)
  {
    Thread t = new Thread(() -> {
      try
      {
        ScoreConfigurationServiceServiceLocator locator = new ScoreConfigurationServiceServiceLocator();
        locator.setScoreConfigurationServicePortEndpointAddress(url);
        org.synorel.ibt.external.clients.eskm.ScoreConfigurationService service = locator.getScoreConfigurationServicePort(new URL(url));
        ScoreConfigurationServiceBindingStub stub = (ScoreConfigurationServiceBindingStub) locator.getPort(service.getClass());
        // A Hashtable rejects null values, so a null token throws here and is logged as a failed
        // post.
        Map<String, String> headers = new Hashtable<>();
        headers.put("Authorization", token);
        stub._setProperty("HTTP-Request-Headers", headers);        

        ScoreConfigUpdateType sc = new ScoreConfigUpdateType();
        sc.setPackageCode(pkgId);
        sc.setProgramCode(programCode);
        sc.setTestCode(testCode);
        sc.setAdminCode(adminCode);
        sc.setCfgVersion(version);
        sc.setCfgData(scoreConfig);
        IBTEntryType entry = new IBTEntryType();
        entry.setScoreConfigUpdateRequest(sc);
        String request = createXMLFromObj(entry);
        String returnCode = stub.setScoreConfig(request);
        Log.info("postScoreConfigData(): status = {}", returnCode);
      }
      catch (Throwable e)
      {
        Log.error("postScoreConfigData()", e);
      }
      finally
      {
        Log.info("postScoreConfigData(): posting SCoreConfig is completed");
      }
    });
    t.start();
  }
  
  /**
   * Creates the xml from object.
   * 
   * @param obj the obj
   * @return the string
   * @throws Exception the exception
   */
  public static String createXMLFromObj(Object obj) throws Exception
  {
    // A new JAXB context is built from the data package on every call, and obj must be a class
    // that context knows.
    JAXBContext jbc = JAXBContext.newInstance("org.synorel.ibt.ws.data");
    Marshaller marsh = jbc.createMarshaller();
    marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    marsh.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    // The first element only carries the object. Its value is rewrapped under the root name
    // ibtEntry with an empty namespace, and that name is what the output document uses.
    JAXBElement element = new JAXBElement(new QName("", ""), obj.getClass(), obj);
    Object node = element.getValue();
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    marsh.marshal(new JAXBElement(new QName("", "ibtEntry"), obj.getClass(), node), byteOut);
    return byteOut.toString();
  }

  /** Service the command posts to when no URL is given. */
  public static final String DEFAULT_URL = "http://localhost:8003/internal/services/ScoreConfigurationService";

  /**
   * Reads a serialized ScoreConfig from a file and posts it to a score configuration service with
   * basic authentication.
   * <p>
   * Arguments: {@code <file> [url [userId [password]]]}. The file is named
   * {@code <packageId>.<adminCode>.<version>.sc.inflated} (e.g.
   * GRIGENAUO00045000PKG001.20190111D.4.sc.inflated); the program and test codes are characters
   * 1-3 and 4-6 of the package id. The URL defaults to {@link #DEFAULT_URL}. The post runs on its
   * own thread, which logs the status or the failure.
   */
  public static void main(String[] args) throws Exception
  {
    if (args.length < 1)
    {
      System.err.println("Usage: ScoreConfigurationServiceReposter <packageId>.<adminCode>.<version>.sc.inflated [url [userId [password]]]");
      return;
    }
    java.io.File file = new java.io.File(args[0]);
    String url = (args.length > 1) ? args[1] : DEFAULT_URL;
    String userId = (args.length > 2) ? args[2] : "";
    String password = (args.length > 3) ? args[3] : "";
    String[] nameParts = file.getName().split("\\.");
    // At least three name parts and a package id of six or more characters are required, because
    // indexes 0-5 supply the program and test codes. For example, ABCDEFG.ADM1.4.sc.inflated gives
    // program ABC, test DEF, admin ADM1 and version 4.
    if (nameParts.length < 3 || nameParts[0].length() < 6)
    {
      System.err.println("The file name must be <packageId>.<adminCode>.<version>.sc.inflated: " + file.getName());
      return;
    }
    String pkgId = nameParts[0];
    ScoreConfig sc;
    // The file holds a Java-serialized ScoreConfig. It is re-serialized with
    // FieldScoringSerialization, and those bytes are what gets sent.
    try (ObjectInputStream oin = new ObjectInputStream(new FileInputStream(file)))
    {
      sc = (ScoreConfig) oin.readObject();
    }
    Log.info("main(): read the score configuration of {} ({}) from {}", pkgId, sc.getDeliveryType(), file);
    byte[] scByte = FieldScoringSerialization.serialize(sc);
    // main returns right after starting the post thread, and the JVM stays up until that
    // non-daemon thread ends.
    postScoreConfigData(pkgId, pkgId.substring(0, 3), pkgId.substring(3, 6), nameParts[1], nameParts[2], scByte,
        url, userId, password);
  }
}
