/*
 * Serves one candidate's client session on the server. handleRequest casts each request to a
 * server instruction, dispatches it by numeric type to a handler method, and forwards any other
 * type to the current candidate manager. A launch comes first: launchTest verifies the token,
 * which also stores the launch data and review parameter on this handler, then finds or creates
 * the appointment and builds the client properties and the candidate manager. Later instructions
 * such as client started, completed or failed read that appointment data, launch data and manager.
 * Completion, failure, shutdown and close remove the manager bean and clear it, while static
 * counters and moving-average statistics time the requests of all instances.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.delivery.cacheproxy.server.CacheProxyRegistry;
import org.synorel.ibt.delivery.common.SitePropertiesUtil;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GenerateTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetCandidateProcess;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.ServerConstantMapping;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.instruction.TestBuilderStarted;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.ibt.utilities.common.request.PostExceptionData;
import org.synorel.util.classutil.StackTraceUtil;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler methods read state that earlier calls on the same instance set through the base
 * class (appointment data, launch service, candidate manager) plus the review launch parameter, so
 * the instructions of one session build on each other.
 */
public class CandidateCFHandlerEJB extends CandidateCFHandlerBase {
  private static final Logger logger = LoggerFactory.getLogger(CandidateCFHandlerEJB.class);
  private static final long serialVersionUID = 8966712552778258275L;
  /**
   * Shared by every instance: client-start requests are timed here, all other requests go to
   * regularStats, and every request also goes to overallStats.
   */
  private static MovingAverageDoubleStatistic clientStartStats = new MovingAverageDoubleStatistic(
      60000L);
  private static MovingAverageDoubleStatistic regularStats = new MovingAverageDoubleStatistic(
      60000L);
  private static MovingAverageDoubleStatistic overallStats = new MovingAverageDoubleStatistic(
      60000L);
  /**
   * Incremented on entry to handleRequest and decremented in its finally block, so it holds the
   * number of requests in progress; getProcessingCount reads it.
   */
  private static int concurrentRequests = 0;
  /**
   * Set by verifyToken for a review launch and passed into the start parameters by
   * processClientStarted; it stays null for normal launches.
   */
  private ReviewLaunchParameter reviewLaunchParam;

  public static void init() throws Exception {
    // No initialization needed.
  }

  /**
   * Types that continue an existing session call checkCandidateManagerInitilized before their
   * handler. Launch, test generation, test builder, alert and client-ended instructions skip that
   * call. Unmatched types fall through to the candidate manager after the switch.
   */
  public Object handleRequest(Object request) throws Exception {
    long t0 = System.currentTimeMillis();
    boolean launchClient = false;
    concurrentRequests++;
    try {
      ServerInstruction serverInstruction = (ServerInstruction) request;
      // The active timestamp is refreshed only once appointment data is set, so a request arriving
      // before any launch skips it.
      if (getAppointmentData() != null) {
        ActiveCandidateProcess.updateActiveTimestamp(getAppointmentData().getCandidateId(),
            getAppointmentData().getRegistrationSystemId());
      }

      switch (serverInstruction.getType()) {
        case 2001:
          checkCandidateManagerInitilized(serverInstruction);
          return processSendBatch(serverInstruction);

        case 2010:
          return processGenerateTest(serverInstruction);

        case 2013:
          return launchTest(serverInstruction);

        case 2004:
          // Only this type is timed into clientStartStats; the flag is read in the finally block.
          launchClient = true;
          checkCandidateManagerInitilized(serverInstruction);
          return processClientStarted(serverInstruction);

        case 2009:
          checkCandidateManagerInitilized(serverInstruction);
          return processClientFailed((ClientFailed) serverInstruction);

        case 2008:
          checkCandidateManagerInitilized(serverInstruction);
          return processClientCompleted(serverInstruction);

        case 2014:
          checkCandidateManagerInitilized(serverInstruction);
          return processGetCandidateProcess(serverInstruction);

        case 2018:
          return processAdminAlert(serverInstruction);

        case 2019:
          return processStatusAlert(serverInstruction);

        case 2021:
          return processClientEnded();

        case 7001:
          return processTestBuilderStarted(serverInstruction);

      }
      return getCandidateManager().sendInstruction(serverInstruction);

    } catch (CFAppException e) {
      // Application exceptions pass through unchanged.
      throw e;
    } catch (Throwable t) {
      // Any other throwable, errors included, becomes a CFAppException carrying the full stack
      // trace text, so callers only see CFAppException from this method.
      throw new CFAppException(StackTraceUtil.getStackTrace(t));
    } finally {
      concurrentRequests--;
      // Runs on success and on failure alike, so failed requests are timed too; e.g. a
      // client-started request taking 250 ms adds 250 to clientStartStats and to overallStats.
      long elapsedMs = System.currentTimeMillis() - t0;
      if (launchClient) {
        clientStartStats.addEntry(elapsedMs);
      } else {
        regularStats.addEntry(elapsedMs);
      }

      overallStats.addEntry(elapsedMs);
    }
  }

  /**
   * A rejected token, an unstartable appointment, a missing required cache proxy, an unloaded
   * package or a master instance each yield a Shutdown rather than an exception. Other failures
   * after the launch-attempt status mark the appointment 33 and rethrow. verifyToken must run
   * first: it replaces the candidate and registration IDs with the launch data's values and sets
   * the launch service whose site, lab and alert URL are read later.
   */
  private Object launchTest(ServerInstruction serverInstruction) throws Throwable {
    // Prevent BACKUP-MASTER and MASTER from launching unless allowed by configuration parameter
    if ((!ServerProperties.isProduction() || ServerProperties.isKeepContentOnMaster())
        || (!ServerProperties.getCacheOption().equals("MASTER") && !ServerProperties.getCacheOption()
            .equals("BACKUP-MASTER"))) {
      // The instruction must be an Authenticate; any other class fails the cast and handleRequest
      // wraps the error.
      Authenticate authenticateInstruction = (Authenticate) serverInstruction;
      logger.info("Authentication: [{}, {}], review launch = {}",
          new Object[] {authenticateInstruction.getCandidateId(),
          authenticateInstruction.getRegistrationSystemId(),
          authenticateInstruction.isReviewLaunch()});
      try {
        verifyToken(authenticateInstruction);
      } catch (Authenticate.AuthenticateException authexception) {
        return new Shutdown(authexception.getMessage(), true);
      }
      // Read after verifyToken, so it holds the registration ID from the launch data.
      String registrationSystemID = authenticateInstruction.getRegistrationSystemId();
      if (authenticateInstruction.isReviewLaunch()) {
        // e.g. "R100" becomes "R100_RV", giving a review its own appointment, status and recovery
        // records; the unsuffixed ID is still used to read registration data.
        registrationSystemID += "_RV";
      }

      setAppointmentData(ServerUtility.getResult1AccessTestSession()
          .getAppointmentData(authenticateInstruction.getCandidateId(), registrationSystemID, false));
      // Null means no appointment exists yet under the possibly suffixed ID.
      if (getAppointmentData() == null) {
        if (authenticateInstruction.isReviewLaunch()) {
          // create a new appointment data for review
          TestAppointmentData pApntmtData = ServerUtility.getResult1AccessTestSession()
              .getAppointmentData(authenticateInstruction.getCandidateId(),
                  authenticateInstruction.getRegistrationSystemId(), false);
          // The review appointment starts from the original appointment's data, renamed to the
          // suffixed ID, with status 0 and no substatus, and is then persisted under that ID.
          pApntmtData.setRegistrationSystemId(registrationSystemID);
          // reset the status
          pApntmtData.setStatusCode(0);
          pApntmtData.setSubStatus(null);
          setAppointmentData(pApntmtData);
          // force the appointment data to exist
          ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(pApntmtData, 10);

          // update the registration data for review
          RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
              authenticateInstruction.getCandidateId(), authenticateInstruction.getRegistrationSystemId());
          ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration()
              .getExtraRegData(authenticateInstruction.getCandidateId(),
                  authenticateInstruction.getRegistrationSystemId());
          // Registration and extra registration data are read under the original ID and stored as
          // XML under the suffixed ID, so the review session has its own copy.
          ServerUtility.getResult1AccessTestSession().updateRegistrationData(
              authenticateInstruction.getCandidateId(), registrationSystemID,
              ServerUtility.toXML(regData), ServerUtility.toXML(extraRegData));

        } else {
          // force the appointment data to exist
          TestAppointmentData pApntmtData = new TestAppointmentData(
              authenticateInstruction.getCandidateId(), registrationSystemID,
              ServerUtility.getSystemVersionId(), 0);
          // A normal launch without an appointment gets a new record for the current system
          // version with status 0.
          setAppointmentData(pApntmtData);
          ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(pApntmtData, 10);
        }
      } else {
        if (!authenticateInstruction.isReviewLaunch()) {
          // Check whether the appointment is in a state where the test may start
          TestAppointmentData apntmtData = getAppointmentData();
          // A null result means the test may start; any other value is the message the client
          // receives in the Shutdown.
          String message = RegistrationProcess.isTestStartable(apntmtData);
          if (message != null) {
            return new Shutdown(message, true);
          } else {
            // The application version is moved to the current system version only while the test
            // has no start date, so a session already under way keeps the version it began with.
            if ((apntmtData.getApplicationVersion() != ServerUtility.getSystemVersionId())
                // only when test session is not started
                && (apntmtData.getTestStartDate() == null)) {
              apntmtData.setApplicationVersion(ServerUtility.getSystemVersionId());
              ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(apntmtData, 10);
            }
          }
        }
      }

      // This test would be launched here.
      // So set the appointment status
      ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
          getAppointmentData().getCandidateId(), registrationSystemID,
          20, "Launch Attempted", null, 10);

      // From here on, failures update the status under getAppointmentData's registration ID, which
      // for a review is the suffixed one.
      try {

        ClientAuthenticatedResponse clientAuthenticatedResponse = null;
        // Read under the unsuffixed ID, even for a review launch.
        RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(
            authenticateInstruction.getCandidateId(), authenticateInstruction.getRegistrationSystemId());
        if (regData == null) {
          logger.info(" *** Got a null back for the regData ***");
        } else {
          logger.info(" *** Package code for regData is: {}", regData.getTestPackageCode());
        }
        if (authenticateInstruction.isReviewLaunch()) {
          // Clears the cache proxy requirement on the in-memory test center, so a missing proxy
          // below never stops a review.
          regData.getTestCenter().setCacheProxyServer(false);
        }

        // Tags this session's log output with the candidate ID when a session context exists.
        if (CFSessionContext.getContext() != null) {
          CFSessionContext.getContext().setLogLabel(getAppointmentData().getCandidateId());
        }
        String siteCode = getLaunchService().getSitecode();
        String labCode = getLaunchService().getLabcode();

        logger.info("Authentication is successful: ID = {}; Site = {}; Lab = {}; Seat = {}",
            new Object[] {getLaunchService().getApntmtID(), getLaunchService().getSitecode(),
            getLaunchService().getLabcode(), getLaunchService().getSeatcode()});

        PackageAdminData packageAdminData = null;
        CandidateManagerProcess process = null;
        // For a review the package may be missing from the cache. The review's candidate manager
        // process then supplies the package data, and buildClientProperties also takes its session
        // parameters from that process.
        if (authenticateInstruction.isReviewLaunch()) {
          try {
            ServerUtility.getCacheAccess().ensurePackageLoaded(regData.getTestPackageCode(), true);
            packageAdminData = ServerUtility.getCacheAccess().getLoadedPackage(
                regData.getTestPackageCode());
          } catch (PackageNotLoadedException e) {
            logger
                .info("Package is not loaded, retrieving data from CandidateManagerProcess");
            process = ServerUtility.getCandidateManagerProcessInReview(
                authenticateInstruction.getCandidateId(), authenticateInstruction.getRegistrationSystemId());
            packageAdminData = process.getProcessData().getPackageAdminData();
          }
        } else {
          // In a normal launch an unloaded package throws PackageNotLoadedException; the handler
          // below stores status 33 "Package Not Loaded" and returns a Shutdown.
          ServerUtility.getCacheAccess().ensurePackageLoaded(regData.getTestPackageCode(), true);
          packageAdminData = ServerUtility.getCacheAccess().getLoadedPackage(
              regData.getTestPackageCode());
        }

        // A null package type counts as non-practice here, so no recovery data is deleted for it.
        if (!authenticateInstruction.isReviewLaunch() && packageAdminData.getPkgType() != null
            && packageAdminData.getPkgType().equals("PRACTICE")) {
          // For a PRACTICE package, delete the review recovery data
          // (registration system ID with _RV) before launching the client.
          ServerUtility.getResult1AccessTestSession().deleteRecovery(
              getAppointmentData().getCandidateId(), registrationSystemID + "_RV", false);
        }

        Properties clientProperties = buildClientProperties(regData, process);

        // Look up the cache proxy URLs for the site, lab and package
        String[] cacheProxyUrls = CacheProxyRegistry.getCacheProxyUrls(siteCode, labCode, regData
            .getTestPackageCode());
        // Read after the review override above, so it is false for every review launch.
        boolean isCacheProxyRequired = regData.getTestCenter().isCacheProxyServer();
        // A null or empty URL array takes the else branch.
        if (cacheProxyUrls != null && cacheProxyUrls.length > 0) {
          ArrayList<String> lstCacheProxyUrls = new ArrayList<String>();
          for (String cacheProxyUrl : cacheProxyUrls) {
            // Entries equal to lrc_only_mode, ignoring case, are left out of the URL list.
            if (!cacheProxyUrl.equalsIgnoreCase("lrc_only_mode")) {
              lstCacheProxyUrls.add(cacheProxyUrl);
            }
          }
          logger.info("Cache Proxy URLs = {}", lstCacheProxyUrls);

          // Each pass removes one randomly chosen element, so the loop yields a random order; e.g.
          // [a, b, c] may give "c,a,b," before the trailing comma is cut, which spreads clients
          // over the proxies.
          Random random = new Random();
          String strURLs = "";
          while (lstCacheProxyUrls.size() > 0) {
            int nextValue = random.nextInt(lstCacheProxyUrls.size());
            String proxyURL = lstCacheProxyUrls.remove(nextValue);
            strURLs += proxyURL + ",";
          }
          String cacheServerURLs = strURLs.length() > 0 ? strURLs.substring(0, strURLs.length() - 1) : "";
          // The results collector gets only the shuffled proxy URLs, captured before the
          // configured cache server URL may be appended.
          String resultsCollectorURLs = cacheServerURLs;

          // Append the configured cache server URL last when no cache proxy is required
          String remoteCacheServerURL = clientProperties.getProperty("ibt.client.cache.cacheserverURL");
          // e.g. proxies "b,a" and a configured URL "c" give "b,a,c" for the cache server list,
          // while the results collector stays "b,a". contains is a substring test, so a URL
          // already found in the list is not added again.
          if (!isCacheProxyRequired && (remoteCacheServerURL != null)
              && !cacheServerURLs.contains(remoteCacheServerURL)) {
            cacheServerURLs += "," + remoteCacheServerURL;
          }
          logger.info("Cache Proxy Selected URLs = {}", cacheServerURLs);

          // When every entry was lrc_only_mode, strURLs is empty and neither property is set, so
          // the cloned template values stay in place.
          if (strURLs.length() > 0) {
            clientProperties.setProperty("ibt.client.cache.cacheserverURL", cacheServerURLs);
            clientProperties.setProperty("ibt.client.rc.resultscollectorURL", resultsCollectorURLs);
          }
        } else {
          // With no proxy URLs, a non-review launch that requires a proxy is refused. A fatal
          // status alert is sent, status 33 "No Cache Proxy" is stored, and the client gets a
          // Shutdown listing what to check.
          if (isCacheProxyRequired && !authenticateInstruction.isReviewLaunch()) {
            logger
                .info(
                    "Failed to start test: Required Cache Proxy not found or package not loaded, site = {}, lab = {}, pkg = {}",
                    new String[] {siteCode, labCode, regData.getTestPackageCode()});
            ClientStatusAlert clientStatusAlert = new ClientStatusAlert(StatusAlert.TEST_FATAL_ERROR);
            clientStatusAlert.setCandidateId(getAppointmentData().getCandidateId());
            clientStatusAlert.setRegistrationSystemId(registrationSystemID);
            sendPrometricStatusAlert(clientStatusAlert);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
                getAppointmentData().getCandidateId(), registrationSystemID,
                33, "No Cache Proxy", null, 10);
            return new Shutdown(
                "The test cannot be started because an IBT Cache Proxy is not available for test package '"
                    + regData.getTestPackageCode()
                    + "'.\n"
                    + "Please verify the following before re-launching"
                    + " the test:\n"
                    + "\t1. The Cache Proxy has been started. \n"
                    + "\t2. The required package has been loaded.", true);
          }
        }

        // Runs after the proxy URLs are set and before the review overrides, so the review values
        // below replace anything either step wrote.
        addPropsSetDuringLaunch(clientProperties);

        if (authenticateInstruction.isReviewLaunch()) {
          // The in-memory registration data takes the suffixed ID before the candidate manager is
          // built from it.
          regData.setRegistrationSystemId(registrationSystemID);
          clientProperties.setProperty("ibt.client.fullscreen", "false");
          clientProperties.setProperty("ibt.client.keyboard.filter.active", "false");
          clientProperties.setProperty("org.synorel.ibt.delivery.client.collector.Dumper.UploadIsDisabled", "true");
          // Review clients use the server's nonsecure access URL plus "/ibt" as cache server, and
          // have no results collector URL.
          clientProperties.setProperty("ibt.client.cache.cacheserverURL",
              ServerProperties.getIbtNonsecureAccessUrl() + "/ibt");
          clientProperties.remove("ibt.client.rc.resultscollectorURL");
          // Test-mode grouping is turned on for every review except a practice package; a null
          // package type counts as non-practice.
          if (!"PRACTICE".equals(packageAdminData.getPkgType())) {
            clientProperties.setProperty("ibt.client.testmodegroup", "true");
          }
        }

        // Persisted only after every launch-time change has been applied.
        persistClientProperty(clientProperties);

        // Built last, from the possibly renamed registration data; the instructions that follow
        // the launch rely on this manager.
        setCandidateManager(new CandidateCFHandlerEJBCSC().getCandidateManager(regData));

        // prepare the ClientAuthenticatedResponse
        clientAuthenticatedResponse = new ClientAuthenticatedResponse();
        clientAuthenticatedResponse.setClientProperties(clientProperties);
        // ADA parameters go only to normal launches.
        if (!authenticateInstruction.isReviewLaunch()) {
          clientAuthenticatedResponse.setADAParameters(getADAParameters(regData));
        }

        ActiveCandidateProcess.setCpuTime(getAppointmentData().getCandidateId(),
            registrationSystemID);
        return clientAuthenticatedResponse;
      } catch (PackageNotLoadedException e) {
        // Uses getAppointmentData's registration ID, which is the suffixed one for a review.
        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
            getAppointmentData().getCandidateId(),
            getAppointmentData().getRegistrationSystemId(),
            33, "Package Not Loaded", null, 10);
        return new Shutdown(e.getMessage(), true);
      } catch (CacheServiceException e) {
        // Cache service failures are logged and turned into a CFAppException without any change to
        // the appointment status.
        logger.error("Failed to lookup cache proxy urls: ", e);
        throw new CFAppException("Failed to lookup cache proxy urls: " + e);
      } catch (Throwable t) {
        // Any other failure records status 33 "Authentication Failed" and rethrows, and
        // handleRequest wraps the error.
        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
            getAppointmentData().getCandidateId(),
            getAppointmentData().getRegistrationSystemId(),
            33, "Authentication Failed", null, 10);
        throw t;
      }
    } else {
      // Reached in production without keep-content-on-master when the cache option is MASTER or
      // BACKUP-MASTER.
      return new Shutdown("Test session can't be launched on a master instance", true);
    }
  }

  /**
   * Session parameters come from the cache when process is null, and from the process's first
   * session otherwise. The system property "ibt.client.properties" must hold a Properties object;
   * it is cloned, so per-candidate settings go into the copy and not into the shared template.
   */
  private Properties buildClientProperties(RegData regData, CandidateManagerProcess process)
      throws PackageNotLoadedException, RemoteException {
    SessionParameters sessionParameters = null;
    if (process == null) {
      sessionParameters = ServerUtility.getCacheAccess().getSessionParameters(
          regData.getTestPackageCode());
    } else {
      sessionParameters = process.getProcessData().getPackageData().getFirstSessionData()
          .getSessionParameters();
    }

    Properties clientProperties = (Properties) ((Properties) System.getProperties().get(
        "ibt.client.properties")).clone();

    String appointmentId = regData.getAppointmentId();
    // Launch identifiers, package code and completion URLs come from the registration data.
    clientProperties.setProperty("ibt.testlaunch.param.regSysID", regData
        .getRegistrationSystemId());
    clientProperties.setProperty("ibt.testlaunch.param.apntmtID", appointmentId);
    clientProperties.setProperty("ibt.client.test.package.code", regData
        .getTestPackageCode());
    clientProperties.setProperty("ibt.client.complete.url", regData.getCompletedURL());
    clientProperties.setProperty("ibt.client.incomplete.url", regData
        .getIncompleteURL());

    // The IME flag is written as the text "true" or "false" from the session parameters.
    clientProperties.setProperty("ibt.client.ime.enabled", String.valueOf(sessionParameters
        .isIMERequired()));
    
    // Post directly only for Strategic and IT sites
    boolean postDirect = regData.getSiteType().equals("Strategic") ||
    											regData.getSiteType().equals("IT");
    // e.g. site type "Strategic" or "IT" stores "true", and any other type stores "false".
    clientProperties.setProperty("ibt.testlaunch.param.postDirect", String.valueOf(postDirect));
    // The local mode is passed on only when the launch data has one.
    if (getLaunchService().getLocalMode() != null)
      clientProperties.setProperty("ibt.testlaunch.param.postDirectUAS",getLaunchService().getLocalMode());
    // The session's UI schema is mapped into client properties by ServerConstantMapping.
    ServerConstantMapping.setUISchema(sessionParameters.getUISchema(), clientProperties);

    return clientProperties;
  }

  /**
   * Passes the review launch parameter on and registers the started candidate as active.
   * @param instruction ServerInstruction
   * @return ClientInstruction[]
   */
  @Override
  protected Object processClientStarted(ServerInstruction instruction) throws
      RemoteException {

    IbtStartParameters parameters = ((ClientStarted)instruction).getStartParams();
    // The review parameter must be in place before the base class handles the start, so it travels
    // with the start parameters; it comes from verifyToken on this same instance.
    if (parameters.isReviewLaunch()) {
      parameters.setReviewLaunchParameter(reviewLaunchParam);
    }

    Object result = super.processClientStarted(instruction);
    // Only normal launches that have appointment data and a manager are added to the active list
    // and get a "STARTED" history entry; reviews are not tracked.
    if (!parameters.isReviewLaunch() && getAppointmentData() != null &&
        getCandidateManager() != null) {
      ActiveCandidateProcess.addActiveCandidate(new ActiveCandidateData(
          getAppointmentData().getCandidateId(),
          getAppointmentData().getRegistrationSystemId(),
          getAppointmentData().getPackageId(),
          getCandidateManager().getProcessImpl()));
      ActiveCandidateProcess.addActiveHistory("STARTED",
          getAppointmentData().getCandidateId(),
          getAppointmentData().getRegistrationSystemId());
    }

    return result;
  }

  /**
   * @param instruction ServerInstruction
   * @return ClientInstruction[]
   */
  private Object processClientCompleted(ServerInstruction instruction) throws RemoteException,
      RemoveException {

    // The manager handles the instruction first. Only when that succeeds is the candidate removed
    // from the active list, a "COMPLETED" history entry written, and the manager bean removed and
    // cleared. Database and shutdown exceptions go to the handlers below, which do their own
    // cleanup.
    try {
      ClientInstruction[] arrClientInstructions = getCandidateManager().sendInstruction(instruction);

      ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(),
                                                   getAppointmentData().getRegistrationSystemId());
      ActiveCandidateProcess.addActiveHistory("COMPLETED", getAppointmentData().getCandidateId(),
                                              getAppointmentData().getRegistrationSystemId());

      // Once the manager is cleared, a later instruction that needs it fails the check in
      // handleRequest.
      getCandidateManager().remove();
      setCandidateManager(null);

      return arrClientInstructions;
    } catch (DatabaseAccessException e) {
      return processDatabaseAccessException(e);
    } catch (ShutdownException e) {
      return processShutdownException(e);
    }
  }

  /**
   * @param instruction ClientFailed
   * @return ClientInstruction[]
   */
  private Object processClientFailed(ClientFailed instruction) throws RemoteException,
      RemoveException {

    // Follows the same order as completion but records "FAILED".
    try {
      ClientInstruction[] arrClientInstructions = getCandidateManager().sendInstruction(instruction);

      ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(),
                                                   getAppointmentData().getRegistrationSystemId());
      ActiveCandidateProcess.addActiveHistory("FAILED", getAppointmentData().getCandidateId(),
                                              getAppointmentData().getRegistrationSystemId());

      getCandidateManager().remove();
      setCandidateManager(null);

      return arrClientInstructions;
    } catch (CMPNotExistException e) {
      // update the status on the appointment (upload the updates)
      ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
          getAppointmentData().getCandidateId(),
          getAppointmentData().getRegistrationSystemId(),
          33,
          ServerUtility.buildClientFailedSubstatus(instruction), null, 10);
      // When the manager reports a missing record, status 33 with a substatus built from the
      // failure instruction is stored, the manager is removed and cleared, and the client gets an
      // empty instruction array.
      getCandidateManager().remove();
      setCandidateManager(null);
      return new ClientInstruction[0];
    } catch (DatabaseAccessException e) {
      return processDatabaseAccessException(e);
    } catch (ShutdownException e) {
      return processShutdownException(e);
    }
  }

  /**
   * Removes and clears the manager only if one exists and always replies with an empty array, so a
   * repeated call only returns another empty array.
   */
  private Object processClientEnded() throws RemoteException, RemoveException {
    logger.debug("Process the instruction ClientEnded ......");
    if (getCandidateManager() != null) {
      getCandidateManager().remove();
      setCandidateManager(null);
    }

    return new ClientInstruction[0];
  }

  /**
   * The alert is sent only when it is flagged for the external service, the launch site is enabled
   * for it, and the launch local mode is not "true". The notifier is built before these checks.
   * Any exception, a missing launch service included, is logged and swallowed, so the client
   * always gets an empty instruction array.
   */
  private Object processAdminAlert(ServerInstruction instruction) {

    try {

      PrometricNotifier notifier = new PrometricNotifier(getLaunchService().getAlertURL(),
          "ALERT", getLaunchService().getSitecode(),
          getLaunchService().getLabcode(), "EVENT",
          instruction.getCandidateId());

      ClientAdminAlert clientAdminAlert = (ClientAdminAlert) instruction;
      AdminAlert adminAlert = clientAdminAlert.getAdminAlert();
      if (adminAlert.isPrometricAlert()) {
        if (isPrometricEnabled() && !"true".equals(getLaunchService().getLocalMode())) {
          notifier.sendMessage(adminAlert.getPrometricCode());
        }
      }
    } catch (Exception e) {
      logger.error("Unable to send the Prometric admin notifier", e);
    }

    return new ClientInstruction[0];
  }

  /**
   * Errors are handled inside sendPrometricStatusAlert, so the reply is always an empty array.
   */
  private Object processStatusAlert(ServerInstruction instruction) {
    // send the message to prometric
    sendPrometricStatusAlert((ClientStatusAlert)instruction);
    return new ClientInstruction[0];
  }


  /**
   * Forces recovery deletion before the test starts on the existing manager, then forwards the
   * instruction. On ShutdownException the manager is removed and cleared and a single Shutdown
   * goes back.
   */
  private Object processGetCandidateProcess(ServerInstruction instruction) throws RemoteException,
      RemoveException {
    IbtStartParameters startParams = ((GetCandidateProcess) instruction).getStartParams();
    startParams.setDeleteRecovery(true);

    try {
      getCandidateManager().startTest(startParams);
      return getCandidateManager().sendInstruction(instruction);

    } catch (ShutdownException e) {
      logger.error("",e);
      getCandidateManager().remove();
      setCandidateManager(null);
      return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
    }
  }

  /**
   * Always installs a new manager for the builder's candidate and package under registration ID
   * "SYS" and then forwards the instruction to it; a ShutdownException removes that manager and
   * returns a Shutdown.
   */
  private Object processTestBuilderStarted(ServerInstruction instruction) throws RemoteException,
      CreateException, RemoveException {
    try {
      TestBuilderStarted builderStarted = (TestBuilderStarted) instruction;
      IbtStartParameters startParams = new IbtStartParameters(builderStarted.getCandidateId(),
          "SYS", builderStarted.getPackageId(),
          true, null);

      setCandidateManager(new CandidateCFHandlerEJBCSC().getCandidateManager(startParams, 8));

      return getCandidateManager().sendInstruction(instruction);

    } catch (ShutdownException e) {
      logger.error("",e);
      getCandidateManager().remove();
      setCandidateManager(null);
      return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
    }
  }

  private Object processGenerateTest(ServerInstruction instruction) throws RemoteException,
      CreateException, RemoveException {
    try {
      GenerateTest generateTest = (GenerateTest) instruction;
      IbtStartParameters startParams = new IbtStartParameters(generateTest.getCandidateId(),
          "SYS", generateTest.getPackageId(), true, null);

      // An existing manager is reused by starting the test on it; otherwise a new one is created
      // for the same start parameters.
      if (getCandidateManager() == null) {
        setCandidateManager(new CandidateCFHandlerEJBCSC().getCandidateManager(startParams, 11));
      } else {
        getCandidateManager().startTest(startParams);
      }

      return getCandidateManager().sendInstruction(instruction);

    } catch (ShutdownException e) {
      logger.error("",e);
      getCandidateManager().remove();
      setCandidateManager(null);
      return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
    }
  }

  /**
   * Worked cases: a successful removal sets the exception data to 33. A failed removal stores
   * appointment status 34 and sets the data to 34. If that update also fails, the data keeps its
   * incoming status. The data is posted only when its status is 20, which happens only when it
   * arrived as 20 and neither set ran. Either way the manager is cleared and the client is told to
   * fail over.
   */
  @Override
  protected ClientInstruction[] processDatabaseAccessException(DatabaseAccessException exception) {
    ServerExceptionData serverExceptionData = exception.getServerExceptionData();

    try {
      getCandidateManager().remove();
      if (serverExceptionData != null) {
        serverExceptionData.setStatus(33);
      }
    } catch (Throwable e) {
      logger.error("processDatabaseAccessException() Exception", e);
      try {
        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
            getAppointmentData().getCandidateId(),
            getAppointmentData().getRegistrationSystemId(),
            34, "Database Access Exception",
            null, 10);
        if (serverExceptionData != null) {
          serverExceptionData.setStatus(34);
        }
      } catch (Throwable e1) {
        logger.error("Error to update the status 34", e1);
      }
    }

    if (serverExceptionData != null) {
      if (serverExceptionData.getStatus() == 20) {
        // Post the exception data through the CF session
        ServerUtility.sendRequestCFSession(new PostExceptionData(serverExceptionData));
      }
    }

    // Client will failover to the next server
    setCandidateManager(null);
    ForceLRCFailover forceLRCFailover = new ForceLRCFailover();
    return new ClientInstruction[] { forceLRCFailover };
  }

  /**
   * Email and short-message alerts go out first when present. The manager is then removed and the
   * appointment re-read, and status 20 becomes 33 "System Exception". If anything in that block
   * throws, the lookup and update are retried without the removal. Unlike the database handler,
   * exception data is posted whenever it exists, and the client gets a Shutdown with the exception
   * message.
   */
  @Override
  protected ClientInstruction[] processShutdownException(ShutdownException e) {
    logger.info("{}", e.getMessage());
    if (e.getEmailAlter() != null) {
      ServerUtility.sendEmailAlert((EmailAlertData) e.getEmailAlter());
    }

    if (e.getShortMessageAlert() != null) {

      ServerUtility.sendEmailAlert((EmailAlertData) e.getShortMessageAlert());
    }

    ServerExceptionData serverExceptionData = e.getServerExceptionData();

    try {
      getCandidateManager().remove();
      TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession()
          .getAppointmentData(getAppointmentData().getCandidateId(),
              getAppointmentData().getRegistrationSystemId(), false);
      if (appointmentData.getStatusCode() == 20) {
        ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
            getAppointmentData().getCandidateId(),
            getAppointmentData().getRegistrationSystemId(),
            33, "System Exception", null, 10);
      }
      if (serverExceptionData != null) {
        serverExceptionData.setStatus(33);
      }
    } catch (Throwable e1) {
      logger.error("processShutdownException() Exception", e1);
      try {
        TestAppointmentData appointmentData = ServerUtility.getResult1AccessTestSession()
            .getAppointmentData(getAppointmentData().getCandidateId(),
                getAppointmentData().getRegistrationSystemId(), false);
        if (appointmentData.getStatusCode() == 20) {
          ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(
              getAppointmentData().getCandidateId(),
              getAppointmentData().getRegistrationSystemId(),
              33, "System Exception", null, 10);
        }
        if (serverExceptionData != null) {
          serverExceptionData.setStatus(33);
        }
      } catch (Throwable e2) {
        logger.error("Error to update the status 33", e2);
      }
    }

    if (serverExceptionData != null) {
      ServerUtility.sendRequestCFSession(new PostExceptionData(serverExceptionData));
    }

    logger.info("Shutdown is sent to client", e);
    // Remove the client from the Job Manager
    setCandidateManager(null);
    // Shutdown client
    return new ClientInstruction[] { new Shutdown(e.getMessage(), true) };
  }

  /**
   * The launch data is looked up by token, and a null result rejects it. Otherwise the
   * instruction's IDs are replaced with the launch data's values. A review only stores its review
   * parameter and does no database check. A normal launch needs the candidate's last session
   * record of type 6 to hold bytes equal to the token, decoded with the platform default charset.
   * The record must also be no older than the token live duration: stored at time T with duration
   * D, a request at T+D passes and one at T+D+1 ms is expired.
   */
  private void verifyToken(Authenticate authenticateInstruction)
      throws Authenticate.AuthenticateException {

    // Get values back from launching site
    String token = authenticateInstruction.getToken();
    logger.info("Authentication token received");
    logger.info("Appointment ID = {}", authenticateInstruction.getCandidateId());
    logger.info("Reg System ID = {}", authenticateInstruction.getRegistrationSystemId());

    // Use token to retrieve launch params
    setLaunchService(TestLaunchService.getTestLaunchData(token));
    if (getLaunchService() == null) {
      logger.info("Token verification: Could not lookup launch data from token");
      throw new Authenticate.AuthenticateException("Token verification : Invalid Token [" +
          token + "]");
    } else {
      authenticateInstruction.setCandidateId(getLaunchService().getApntmtID());
      authenticateInstruction.setRegistrationSystemId(getLaunchService().getRegSysID());
      logger.info("Retrieved: [apntmtId,regSysId] = [{}, {}]", authenticateInstruction
          .getCandidateId(), authenticateInstruction.getRegistrationSystemId());
    }

    if (authenticateInstruction.isReviewLaunch()) {
      reviewLaunchParam = getLaunchService().getReviewLaunchParameter();
    } else {

      TestSessionData latestRecord = ServerUtility.getResult1AccessTestSession()
          .getSessionLastRecordDataByType(authenticateInstruction.getCandidateId(),
              authenticateInstruction.getRegistrationSystemId(), 6);
      if (latestRecord != null && latestRecord.getDeltaData() != null) {
        if (token.equals(new String(latestRecord.getDeltaData()))) {
          if (System.currentTimeMillis() - latestRecord.getTimestamp().getTime() >
              ServerProperties.getTokenLiveDuration()) {
            logger.info("Token verification : Token is expired");
            throw new Authenticate.AuthenticateException("Token verification : Token is expired");
          }
        } else {
          logger.info("Token verification : Token does not match");
          throw new Authenticate.AuthenticateException("Token verification : Token does not match");
        }
      } else {
        logger.info("Token verification : Could not find token in iBT database");
        throw new Authenticate.AuthenticateException(
            "Token verification : Could not find token in iBT database");
      }
    }
  }

  // sending all the Prometric notifiers except ADMIN
  //
  private void sendPrometricStatusAlert(ClientStatusAlert clientStatusAlert) {

    // Built with type "STATUS" and gated like admin alerts. Failures are logged and never
    // propagated, so launchTest continues its refusal path even if sending fails.
    try {
      PrometricNotifier notifier = new PrometricNotifier(getLaunchService().getAlertURL(),
          "STATUS", getLaunchService().getSitecode(),
          getLaunchService().getLabcode(), "EVENT",
          clientStatusAlert.getCandidateId());
      
      StatusAlert statusAlert = clientStatusAlert.getStatusAlert();
      if (statusAlert.isPrometricAlert()) {
        if (isPrometricEnabled() && ! "true".equals(getLaunchService().getLocalMode())) {
          notifier.sendMessage(statusAlert.getPrometricCode());
        }
      }
    } catch (Exception e) {
      logger.error("Unable to send the Prometric status notifier", e);
    }
  }

  /**
   * True only when the site attributes for the upper-cased launch site code mark the site as
   * enabled; callers wrap this call in their own exception handling.
   */
  private boolean isPrometricEnabled() {
    if (SitePropertiesUtil
        .getSiteAttributes(getLaunchService().getSitecode().toUpperCase())
        .isPrometric()) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Removes the manager bean, logging and ignoring any error, then clears it, and drops the
   * candidate from the active list when appointment data exists.
   */
  public void close() throws Exception {
    logger.debug("Server CF session is closed");
    if (getCandidateManager() != null) {
      try {
        getCandidateManager().remove();
      } catch (Throwable t) {
        logger.error("CandidateManager Bean was removed", t.getMessage());
      }
      setCandidateManager(null);
    }
    if (getAppointmentData() != null) {
      ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(),
                                                   getAppointmentData().getRegistrationSystemId());
    }
  }

  /**
   * The statistic getters are static and return getStats of the shared moving averages, so they
   * cover every handler instance.
   */
  public static double [] getClientStartStat() {
      return clientStartStats.getStats();
  }

  public static double [] getRegularStat() {
      return regularStats.getStats();
  }

  public static double [] getOverallStat() {
      return overallStats.getStats();
  }

  /**
   * Returns the number of handleRequest calls in progress at the moment of the call.
   */
  public static int getProcessingCount() {
      return concurrentRequests;
  }

}
