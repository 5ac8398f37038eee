package org.synorel.ibt.delivery.server.utility;
import com.amazonaws.services.sns.AmazonSNS;

import java.beans.Beans;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.transaction.UserTransaction;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFTokenGenerator;
import org.synorel.ibt.delivery.common.PackageRequestIF;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.common.CPemailAlertData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessBeanImpl;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheAccessIF2;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessBeanImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessImpl;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessS3Impl;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.model.pkgreader.ReaderOracleImpl;
import org.synorel.ibt.delivery.server.model.result1.CloudFileAccess;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationFile;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestCenterStaffActionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFile;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesLambda;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.utilities.common.exception.ServerUtilityException;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.RemoteRequestIF;
import org.synorel.ibt2.cloud.model.notification.mail.SESMailMessage;
import org.synorel.ibt2.cloud.services.notification.mail.service.MailService;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

  private static final String INVALID_INPUT_CHARS_PATTERN_ALLOW_DOUBLE_QUOTE = ".*[<>'();+%&].*";

  private static AmazonSNS snsClient = null;

  public static final String STATUS_FILE_NAME = "status.txt";
  public static final String CP_NAME = "CP";
  public static final String WKS_NAME = "WKS";
  public static final String ADM_NAME = "ADM";

  public static final String LAUNCH_MODE = "launchMode";
  public static final String TYPE_XBT = "xbtUpload";
  public static final String IS_LOADBALANCER_F5 = "ibt.server.loadbalancer.F5";
  public static final String SERVER_INSTANCE = "jboss.server.name";
  public static final String VERSION_SEPERATOR = "_";
  public static final String FULL_SERVER_VERSION = "full.server.version";

  /**
   * Deployment file extensions.
   */

  public static final String PROGRAM_FILE_EXT = ".prog";
  public static final String AIDI_FILE_EXT = ".aidi";
  public static final String POLICY_SCREEN_FILE_EXT = ".poli";
  public static final String CLIENT_EXTERNAL_FILE_EXT = ".cxd";
  public static final String FORM_EXCLUSION_FILE_EXT = ".fmex";
  public static final String AU_EXCLUSION_FILE_EXT = ".auex";
  public static final String TEST_CODE_MAP_FILE_EXT = ".tcm";

  public static final String IS_CLOUD_MODE = "cpcloudmode";
  public static final String PROPERTY_IBT2_ALLOWED_CANDIDATE_SESSION_PACKAGE_LIST =
      "ibt2.allowed.candidate.session.packages";
  public static final String restSuffix = "/rs/";
  public static final String secureAccessUrlKey = "ibt.secure.access.url";
  public static final String cloudRestUrlPrefix = ".ibt2.cloud.rest.url.prefix";

  public static CFTokenGenerator cfTokenGenerator = null;

  public static final int IBT_APP_SYS_ID = 1;

  public static final String CONTINUOUS_PKG_STATUS = "ContinuousPackageStatus";

  public static final String RP_VENDOR_CODE_XML_META_DATA = "RPVendorCode";

  /**
   * Get the system version id.
   * 
   * @return system version id.
   */
  public static int getSystemVersionId() {
    return ServerProperties.getSystemVersion();
  }

  /**
   * Get the score configuration version.
   * 
   * @return score configuration version.
   */
  public static int getESKMJarFormatVersion() {
    return ScoreConfigDataService.getScoreConfigFormatVersion();
  }


  /**
   * Return the ESKM jar version.
   * 
   * @return jar version.
   */
  public static String getESKMJarImplVersion() {
    Package pkg = ScoreConfigDataService.class.getPackage();
    String jarVersion = pkg.getImplementationVersion();
    return jarVersion;
  }


  /**
   * Check whether the jar format version is compatible or not.
   * 
   * @param version format version of the jar file.
   * @return true if the jar format version is compatible.
   */
  public static boolean isFormatVersionCompatible(int version) {
    return ScoreConfigDataService.isFormatVersionCompatible(version);
  }

  /**
   * Used to keep track of this utility's service statistics.
   */
  private static ServiceStatusMonitor monitor = new ServiceStatusMonitor("ServerUtility", true);

  /**
   * Gets the statistics monitor.
   * 
   * @return the statistics monitor.
   */
  public static ServiceStatusMonitor getServiceMonitor() {
    return monitor;
  }

  public static Object loadClass(String className) {
    try {
      // The class is loaded first to find its own class loader, so Beans.instantiate resolves it
      // from the same loader. Any failure is logged and rethrown as CandidateProcessException.
      ClassLoader cl = Class.forName(className).getClassLoader();
      return Beans.instantiate(cl, className);
    } catch (Exception e) {
      Log.error("{} cannot be loaded", className);
      throw new CandidateProcessException("ServerUtility.loadClass()", e);
    }

  }


  public static PackageReaderIF getPackageReader() {
    return new ReaderOracleImpl();
  }

  public static Result1AccessTestSessionIF getResult1AccessTestSessionS3() {
    return new Result1AccessTestSessionFile(new CloudFileAccess());
  }

  public static Result1AccessRegistrationIF getResult1AccessRegistrationS3() {
    return new Result1AccessRegistrationFile(new CloudFileAccess());
  }

  public static Result1AccessTestSessionIF getResult1AccessTestSession() {
    return Result1AccessFactory.getResult1AccessTestSession();
  }

  public static Result1AccessRegistrationIF getResult1AccessRegistration() {
    return Result1AccessFactory.getResult1AccessRegistration();
  }

  public static Result1AccessUtilitiesIF getResult1AccessUtilities() {
    if (ServerProperties.isServerlessContainer()) {
      return new Result1AccessUtilitiesLambda();
    } else {
      return Result1AccessFactory.getResult1AccessUtilities();
    }
  }

  public static Result1AccessAdminIF getResult1AccessAdmin() {
    return Result1AccessFactory.getResult1AccessAdmin();
  }

  public static Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
    if (ServerProperties.isServerlessContainer()) {
      return new Result1AccessSiteMessageLambda();
    } else {
      return Result1AccessFactory.getResult1AccessSiteMessage();
    }
  }

  public static Result1AccessTestCenterStaffActionIF getResult1AccessTestCenterStaffAction() {
    return Result1AccessFactory.getResult1TestCenterStaffAction();
  }

  public static CacheAccessIF getCacheAccess() {
    return new CacheAccessBeanImpl();
  }

  public static AdminCacheAccessIF2 getAdminCacheAccess() {
    return new AdminCacheAccessBeanImpl();
  }

  public static PackageFileAccessIF getPackageFileAccess() {
    String des = ServerProperties.getPackageFileDestination();

    // Any value other than "s3", including "File" and unknown values, uses the file
    // implementation. A null destination makes the switch throw NullPointerException.
    switch (des) {
      case "File":
        return new PackageFileAccessImpl();
      case "s3":
        return new PackageFileAccessS3Impl();
      default:
        break;
    }
    return new PackageFileAccessImpl();
  }

  /** CF sessions keyed by server URL. */
  private static HashMap<URLData, CFClientSession> cfSession = new HashMap<URLData, CFClientSession>();

  public static final CharSequence TLCmarker = ",";

  public static final String SYNC_DISABLED = "disableSync";
  public static final String SYNC_DISABLED_ENABLED = "ENABLED";

  /**
   * Sends request to the CF Session.
   * 
   * @param request
   * @return Response from server.
   */
  public static Object sendRequestCFSession(Serializable request) {

    int cfSessionTimeout = ServerProperties.getCFSessionTimeout();
    // The same timeout serves as both the default and the multi-URL timeout. Retry 0 disables
    // session retries.
    return ServerUtility.sendCFRequest(cfSession, cfSessionTimeout, 0, cfSessionTimeout, request);

  }

  /**
   * Sends the request to the session of its remote URL or of its package. On a SLAVE cache, other
   * remote requests are sent to every session and a map of server url to response is returned.
   * Any other request goes to a randomly chosen session.
   * 
   * @param cfSession
   * @param timeout
   * @param retry
   * @param multipleURLTimeout
   * @param request
   * @return response, or map of server url to response.
   */
  public static Object sendCFRequest(HashMap<URLData, CFClientSession> cfSession, int timeout,
      int retry, int multipleURLTimeout, Serializable request) {

    /** Create CF sessions for configured URLs that have none. */
    List<String> remoteURLs = ServerProperties.getRemoteCacheURL();

    // Sessions are only rebuilt when the counts differ. A session added through a request URL can
    // make the counts equal again and hide a configured URL that has no session yet.
    if (cfSession.size() != remoteURLs.size()) {
      for (String remoteURL : remoteURLs) {
        CFClientSession session;
        URLData urlData;

        if ((remoteURL != null) && (remoteURL.trim().length() > 0)) {
          try {

            urlData = new URLData(remoteURL);

            // URLData is a HashMap key here, so its equals and hashCode decide whether an existing
            // session is reused.
            if (cfSession.get(urlData) == null) {

              session = createCFSession(urlData, timeout, retry, multipleURLTimeout);

              cfSession.put(urlData, session);

              Log.info("sendCFRequest(): CF session is created [{}] based on properties.", remoteURL);
            }

          } catch (IOException e) {

            Log.error("sendCFRequest(): unable to create CF session [{}]", remoteURL, e);
          }
        }
      }
    }


    String serverid = ServerProperties.getServerId();
    long time = System.currentTimeMillis();

    // A fresh token is built from the server id and the current time on every call, and is set on
    // the chosen session just before sending.
    String authToken = generateCFToken(serverid, time);

    CFClientSession session;

    if (request != null) {

      // if no packageID is specified, then send the request to the specified remoteURL
      if (request instanceof RemoteRequestIF) {
        RemoteRequestIF remoteRequest = (RemoteRequestIF) request;
        if (remoteRequest.getRemoteURL() != null) {

          session = cfSession.get(remoteRequest.getRemoteURL());
          if (session == null) {
            try {

              session = createCFSession(remoteRequest.getRemoteURL(), timeout, retry,
                  multipleURLTimeout);
              cfSession.put(remoteRequest.getRemoteURL(), session);

              Log.info("sendCFRequest(): CF session is created [{}] based on requested URL.",
                  remoteRequest.getRemoteURL());
            } catch (IOException e) {

              Log.error("sendCFRequest(): unable to create CF session [{}]",
                  remoteRequest.getRemoteURL(), e);
              throw new RuntimeException("ServerUtility.sendCFRequest(): unable to create CF session ["
                  + remoteRequest.getRemoteURL() + "]");
            }

          }
          try {
            session.setAuthToken(authToken);
            return session.sendRequest(request);
          } catch (Exception e) {
            throw handleCFSessionException(e);
          }
        }

        // On a SLAVE cache, a remote request with no URL is fanned out to every session. One
        // server failing stores null for its URL instead of failing the whole call.
        if (!(request instanceof PackageRequestIF) && (ServerProperties.getCacheOption().equals("SLAVE"))) {
          Map<URLData, Object> dataMap = new HashMap<URLData, Object>();
          Iterator<URLData> itr = cfSession.keySet().iterator();
          URLData urlData;
          while (itr.hasNext()) {

            urlData = itr.next();
            session = cfSession.get(urlData);
            try {
              session.setAuthToken(authToken);
              dataMap.put(urlData, session.sendRequest(request));
            } catch (Exception e) {
              // A null value means that server failed, so callers cannot tell a failure from a
              // genuine null response.
              dataMap.put(urlData, null);
              Log.error("sendCFRequest(): unable to sent CF request:" + urlData.getURL(), e);
            }
          }

          return dataMap;

        }
      } // end if request instance of RemoteRequestIF

      // Package requests are routed to the server that loaded the package, taken from the local
      // cache. A package that is not loaded is rejected before anything is sent.
      if (request instanceof PackageRequestIF) {
        PackageRequestIF pkgRequest = (PackageRequestIF) request;
        PackageAdminData adminData =
            CacheManager.getInstance().getLoadedPackage(pkgRequest.getPkgId());

        if (adminData == null) {

          throw new ServerUtilityException("ServerUtility.sendCFRequest(): Package ["
              + pkgRequest.getPkgId() + "] is not loaded.");
        }

        session = cfSession.get(adminData.getURL());
        if (session == null) {
          try {

            session = createCFSession(adminData.getURL(), timeout, retry, multipleURLTimeout);
            cfSession.put(adminData.getURL(), session);
            Log.info("sendCFRequest(): CF session is created [{}] based on requested URL.",
                adminData.getURL());
          } catch (IOException e) {
            Log.error("sendCFRequest(): unable to create CF session [{}]", adminData.getURL(), e);
            throw new RuntimeException(
                "ServerUtility.sendCFRequest(): unable to find the CF session [" + adminData.getURL()
                    + "]");
          }
        }
        try {
          session.setAuthToken(authToken);
          return session.sendRequest(request);
        } catch (Exception e) {
          throw handleCFSessionException(e);
        }

      } // end if request instance of PackageRequestIF

    }

    // if no url is specified for event/request, then send the request to a server
    // by random selection.
    int randomIndex = 0;
    // With one session the index stays 0. With no sessions (none configured or all failed), the
    // get below throws IndexOutOfBoundsException.
    if (cfSession.size() > 1) {
      SecureRandom sRandom = new SecureRandom();
      randomIndex = sRandom.nextInt(cfSession.size());
    }
    // The key set is copied to a list so an index can be chosen; HashMap order does not matter
    // because the choice is random.
    URLData urlData = new ArrayList<URLData>(cfSession.keySet()).get(randomIndex);
    session = cfSession.get(urlData);

    try {
      session.setAuthToken(authToken);
      return session.sendRequest(request);

    } catch (Exception e) {
      throw handleCFSessionException(e);
    }

  }

  /**
   * Creates the CF Session.
   * 
   * @param urlData url data.
   * @param timeout default timeout.
   * @param retry retry count
   * @param multipleURLTimeout for multiple instances.
   * @return CFClientSession instance.
   * @throws IOException when cfsession cannot be created.
   */
  private static CFClientSession createCFSession(URLData urlData, int timeout, int retry,
      int multipleURLTimeout) throws IOException {
    CFClientSession session;
    session = CFClientSessionFactory.createSession(urlData.getURL(), false);

    // -1 means keep the factory default for retry count and timeout.
    if (retry != -1) {
      session.setSessionRetryCount(retry);
    }

    if (timeout != -1) {
      session.setDefaultRequestTimeout(timeout);
    }

    // A comma after the first character marks a URL list. Such sessions use the multi-URL timeout
    // and never retry, overriding the values set above.
    if (urlData.getURL().indexOf(",") > 0) {
      if (multipleURLTimeout != -1) {
        session.setDefaultRequestTimeout(multipleURLTimeout);
      }

      session.setSessionRetryCount(0);
    }
    return session;
  }

  /**
   * Handles/translates exceptions on the remote server side to the local exceptions.
   * 
   * @param cause exception on the remote server.
   * @return exceptions of this instance.
   */
  private static RuntimeException handleCFSessionException(Exception cause) {

    if (cause instanceof CFAppException) {
      Log.error("handleCFSessionException(): {}", cause.getLocalizedMessage(), cause);
    }
    if (cause instanceof CFAppException) {
      // An application exception from the remote side that wraps a RuntimeException is unwrapped
      // so the caller sees the original type. Anything else is wrapped as ServerUtilityException
      // or CandidateProcessException.
      if ((cause.getCause() != null) && (cause.getCause() instanceof RuntimeException)) {
        return (RuntimeException) cause.getCause();
      } else {
        return new ServerUtilityException("ServerUtility.sendCFRequest()", cause);
      }
    } else {
      return new CandidateProcessException("ServerUtility.sendCFRequest()", cause);
    }
  }

  /**
   * Removes CFClientSession from the sessions.
   * 
   * @param uriString of the client.
   */
  public static void removeCFSession(String uriString) {

    // The session is closed after it is taken out of the map. The next request to this URL creates
    // a new one.
    CFClientSession session = cfSession.remove(new URLData(uriString));

    if (session != null) {
      session.close();
      session = null;

      Log.info("removeCFSession(): the CF session [{}] is removed", uriString);
    } else {
      Log.info("removeCFSession(): the CF session [{}] is not found", uriString);
    }
  }

  /**
   * Resets the CF sessions.
   */
  public static void resetCFSession() {
    // Clears the map without closing the sessions it held.
    cfSession.clear();
  }

  /**
   * Returns the alive status of the server: true if at least one package is loaded.
   * 
   * @return alive status.
   */
  public static boolean isAlive() {
    // Reads the package count directly on each call, unlike isAliveImpl, which swallows errors and
    // returns false.
    return CacheManager.getInstance().getLoadedPackageNumber() > 0;
  }

  /**
   * Returns the actual alive status of the server.
   * 
   * @return alive status.
   */
  private static boolean isAliveImpl() {

    try {
      return (CacheManager.getInstance().getLoadedPackageNumber() > 0);
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Starts the thread if it hasn't been.
   */
  private static void startIsAliveThread() {

    // Starts a daemon-less polling thread only when none is running. The check is not
    // synchronized, so two concurrent callers could each start one.
    if ((isAliveThread == null) || !isAliveThread.isAlive()) {

      isAliveThread = new Thread() {

        @Override
        public void run() {

          while (true) {
            try {
              // The sleep time is read on every loop, so a property change takes effect on the
              // next cycle.
              int sleepTime = ServerProperties.getIsAliveThreadSleep();

              Thread.sleep(sleepTime);

              isAliveFlag = isAliveImpl();

            } catch (Throwable e) {
              Log.error("Exception in IsAliveThread", e);

              // Any failure, including an interrupt, marks the server not alive, and the loop
              // keeps running.
              isAliveFlag = false;
            }
          }
        }
      };

      isAliveThread.setName("IsAliveThread");
      isAliveThread.start();

    }
  }

  private static CFClientSession lightCFSession;
  private static boolean isAliveFlag = true;

  private static Thread isAliveThread;

  public static Connection getResult1DBConnection() {
    monitor.requestStarted("database.result1");
    boolean success = false;
    try {
      Connection conn = ServerUtilityCSC.getResult1DBConnection();
      success = true;
      return conn;
    } finally {
      monitor.requestEnded(success);
    }
  }


  public static Connection getPackageDBConnection() {
    return ServerUtilityCSC.getPackageDBConnection();
  }

  public static UserTransaction getUserTransaction() {
    return ServerUtilityCSC.getUserTransaction();
  }


  /**
   * Starts the initial process through ServerUtilityCSC.
   * 
   * @param process text passed to the initial start process.
   */
  public static void initialStartProcess(String process) {
    ServerUtilityCSC.initialStartProcess(process);
  }


  public static void sendEmailAlert(EmailAlertData emailAlertData) {
    ServerUtilityCSC.sendEmailAlert(emailAlertData);
  }

  public static void sendEmailAlert(CPemailAlertData emailAlertData) {
    String emailBody =
        emailAlertData.getEmailText() + "\nStartTime = " + emailAlertData.getStartTime()
            + " endTime = " + emailAlertData.getEndTime();
    ServerUtility.sendEmailAlert(emailAlertData.getSubject(), emailBody);
  }

  public static void sendEmailAlert(String subject, String body) {

    EmailAlertData ead = new EmailAlertData();
    ead.setToMailAddress(ServerProperties.getEmailList());
    ead.setFromMailAddress(ServerProperties.getEmailSender());
    // The server id is appended to every subject so alerts can be traced back to their source.
    ead.setSubject(subject + " from " + ServerProperties.getServerId());
    ead.setEmailText(body);
    ead.setHost(ServerProperties.getEmailHost());

    ServerUtility.sendEmailAlert(ead);
  }

  public static void sendAIDIEmailAlert(String subject, String body) {

    EmailAlertData ead = new EmailAlertData();
    ead.setToMailAddress(ServerProperties.getAIDIAlertEmailList());
    ead.setFromMailAddress(ServerProperties.getEmailSender());
    ead.setSubject(subject + " from " + ServerProperties.getServerId());
    ead.setEmailText(body);
    ead.setHost(ServerProperties.getEmailHost());

    ServerUtility.sendEmailAlert(ead);
  }


  public static void sendEmailAlertFromLambda(EmailAlertData emailAlertData) {

    MailService mailService = XMLGenServerLessRegistry.getInstance().getMailService();
    SESMailMessage mailMessage = new SESMailMessage();
    mailMessage.setFromEmail(emailAlertData.getFromMailAddress());
    // Recipients are joined into one comma-separated string for the SES message.
    mailMessage.setToEmail(String.join(",", emailAlertData.getToMailAddress()));
    mailMessage.setMessageText(emailAlertData.getEmailText());
    mailMessage.setSubject(emailAlertData.getSubject());
    mailService.sendMail(mailMessage, false);
  }

  public static void startLoadPackage(String url) {
    ServerUtilityCSC.startLoadPackage(url);
  }

  public static void startProcessResultData(String url) {

    ServerUtilityCSC.startProcessResultData(url);
  }

  public static int getCompType(String id) {
    // Ids must be exactly 23 characters; the type code is the three characters at index 17 to 19.
    // For example, an id with "SES" at that position maps to 100. An unknown code, or any other
    // length, gives -1.
    if (id.length() != 23) {
      return -1;
    }
    if (id.substring(17, 20).equals("PKG")) {
      return 99;
    } else if (id.substring(17, 20).equals("SES")) {
      return 100;
    } else if (id.substring(17, 20).equals("TSS")) {
      return 101;
    } else if (id.substring(17, 20).equals("TST")) {
      return 102;
    } else if (id.substring(17, 20).equals("TSP")) {
      return 103;
    } else if (id.substring(17, 20).equals("IBS")) {
      return 104;
    } else if (id.substring(17, 20).equals("IBK")) {
      return 105;
    } else if (id.substring(17, 20).equals("ITS")) {
      return 106;
    } else if (id.substring(17, 20).equals("ITB")) {
      return 107;
    } else if (id.substring(17, 20).equals("ECS")) {
      return 108;
    } else if (id.substring(17, 20).equals("ECP")) {
      return 109;
    } else if (id.substring(17, 20).equals("ISC")) {
      // ISC maps to 113 and CTL to 110, so the codes do not follow the order of the branches.
      return 113;
    } else if (id.substring(17, 20).equals("CTL")) {
      return 110;
    } else if (id.substring(17, 20).equals("TCS")) {
      return 111;
    } else if (id.substring(17, 20).equals("CTB")) {
      return 112;
    } else if (id.substring(17, 20).equals("DIR")) {
      return 114;
    } else if (id.substring(17, 20).equals("IGC")) {
      return 115;
    } else if (id.substring(17, 20).equals("MST")) {
      return 116;
    }
    return -1;
  }

  public static byte[] compressData(byte[] unCompressedData) {
    int actual;
    byte[] buffer;
    byte[] compressedData;
    try {
      // The 20 spare bytes cover the zlib header and trailer for input that compresses well. Data
      // that grows under compression is not covered (see the note on the deflate call).
      buffer = new byte[unCompressedData.length + 20];

      Deflater def = new Deflater();
      def.setInput(unCompressedData);
      def.finish();

      // The return value is the number of bytes written into the buffer; only that prefix is
      // copied out below.
      actual = def.deflate(buffer);

      // Frees the native zlib memory at once instead of waiting for garbage collection. The
      // deflater must not be used after this call.
      def.end();

      compressedData = null;
      // Empty input still deflates to a few header and trailer bytes, so actual is normally
      // positive. The null branch is only reached if deflate writes nothing.
      if (actual > 0) {
        compressedData = new byte[actual];
        System.arraycopy(buffer, 0, compressedData, 0, actual);
      }

      return compressedData;
    } catch (Exception e) {
      Log.error("Error while compressing");
      throw new CandidateProcessException("ServerUtility.compressData()", e);
    }
  }

  public static byte[] uncompressData(byte[] compressedData, int uncompressedSize) {
    int actual;
    byte[] buffer;
    byte[] uncompressedData;
    try {
      buffer = new byte[uncompressedSize + 20];

      Inflater inf = new Inflater();
      inf.setInput(compressedData);

      // A single inflate call. Input that is not zlib data raises DataFormatException, which the
      // catch below wraps.
      actual = inf.inflate(buffer);

      inf.end();

      // A size mismatch returns null instead of throwing, so callers must pass the exact original
      // length and must check for null. A larger stream is cut at the buffer's 20 spare bytes and
      // also lands here.
      if (actual != uncompressedSize) {
        Log.info("uncompressData(): uncompressed size ({}) != original size ({})", actual,
            uncompressedSize);
        return null;
      }

      uncompressedData = null;
      // Zero bytes inflated with an expected size of zero passes the check above but still returns
      // null, not an empty array.
      if (actual > 0) {
        uncompressedData = new byte[actual];
        System.arraycopy(buffer, 0, uncompressedData, 0, actual);
      }

      return uncompressedData;
    } catch (Exception e) {
      Log.error("Error while uncompressing");
      throw new CandidateProcessException("uncompressData()", e);
    }
  }


}
