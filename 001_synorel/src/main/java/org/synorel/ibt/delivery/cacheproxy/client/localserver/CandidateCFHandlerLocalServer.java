/*
 * Serves candidate clients of a local cache proxy: it authenticates a test launch, checks tokens
 * or client sessions, and returns decrypted item content and dependencies. Authentication runs a
 * fixed chain of jar-version check, single-session check, package-loaded check, appointment reuse
 * or creation, launch status, launch-service setup and client properties. On a failure it posts a
 * failed status, drops the active-candidate entry and answers with a Shutdown. The content methods
 * first validate the token unless a launch-mode bypass applies, then fetch a sealed component from
 * the cache, decrypt it with the package key and gunzip it. State is shared through static
 * services such as ActiveCandidateProcess, TestTokenService and TestLaunchService, and through the
 * appointment data, launch service and candidate manager the handler holds.
 */
package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.CacheCompression;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cf.server.CFSessionContext;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.cacheproxy.client.logging.CacheProxyDumper;
import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.serverdata.JarVersionData;
import org.synorel.ibt.delivery.common.serverdata.JarVersionDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSLaunchModeEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.exception.FileWriteException;
import org.synorel.ibt.delivery.server.common.exception.KeyRequestException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerStandalone;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerLocal;
import org.synorel.ibt.delivery.server.controller.candidate.RegistrationProcess;
import org.synorel.ibt.delivery.server.controller.candidate.ThreadLocalContextHolder;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFile;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.external.services.prometric.TestTokenService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.ibt2.model.ItemContentResponse;
import org.synorel.ibt2.model.ItemDependencyData;
import org.synorel.ibt2.model.SimpleItemContentResponse;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.io.FileUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * Handler for one candidate client connection. processClientAuthenticate fills in the appointment
 * data, launch service and candidate manager that handleRequest and processShutdownException later
 * read. The static helpers use none of that instance state.
 */
public class CandidateCFHandlerLocalServer extends CandidateCFHandlerStandalone {

    private static final Logger Log = LoggerFactory.getLogger(CandidateCFHandlerLocalServer.class);
    
    /**
     * Points at this same instance; doUploadLogs uses it as the enclosing instance needed to
     * construct the inner LogUploadThread tasks.
     */
    CandidateCFHandlerLocalServer chls =  this;


    /**
     * Logs the raw values of the five bypass system properties once per handler, so the
     * configuration in force is on record; an unset property appears as null.
     */
    public CandidateCFHandlerLocalServer() {
        Log.info("byPassTokenValidation (properties) : cpDevMode = [{}], cpMode2Or3 = [{}], ql-mode = [{}], prometricMode = [{}], simulationMode = [{}]",
                System.getProperty("ibt.bypass.token.validation.cploadtest"),
                System.getProperty("ibt.bypass.token.validation.mode2Or3"),
                System.getProperty("ibt.bypass.token.validation.quicklaunch"),
                System.getProperty("ibt.bypass.token.validation.prometric"),
                System.getProperty("ibt.bypass.token.validation.simulation"));
    }


    /**
     * Decides whether token checks are skipped for regSysId by pairing each detected mode with its
     * own ibt.bypass.token.validation property. The result is true only when at least one mode is
     * both active and enabled. Example: launch mode 3 with the mode2Or3 property "true" gives
     * true, while launch mode 3 with that property "false" and nothing else active gives false.
     */
    private static boolean byPassTokenValidation(String regSysId) {
    	// By default do not by-pass the token validation
    	boolean byPassTokenValidation = false;
    	boolean cpMode2Or3 = false, cpDevMode = false, quickLaunchMode = false, prometricMode = false, simulationMode = false;
    	int launchMode = 0;
    	String logMessage = null;

        try {
        	// Is CP running in mode-2 or mode-3 ?
        	try {
        		// A failure to read the startup info falls back to mode 0, which matches none of
        		// the mode checks below, so that path cannot by itself enable a bypass.
        		launchMode = CacheProxy.getInstance().getCacheProxyStartupInfo().getLaunchMode();
        	} catch (Throwable t) {
        	    Log.error("byPassTokenValidation : launch mode can not found out.  Error = {}", t);
        		launchMode = 0;
        	}

        	if ((launchMode == 2)  ||  (launchMode == 3)) {
        		cpMode2Or3 = true;
        	}

        	// Is CP running in dev-mode ?
        	cpDevMode = "dev".equalsIgnoreCase(System.getProperty("cpMode"));

        	// Is it Quick-Launch ?
        	quickLaunchMode = (regSysId.equalsIgnoreCase("QUICK"));

        	// Is it prometric mode ?
        	prometricMode = (launchMode == 4);

        	// Is it simulation mode ?
        	simulationMode = "true".equalsIgnoreCase(System.getProperty("simulation"));

        	Log.info("byPassTokenValidation (passed) : cpDevMode = [{}], cpMode2Or3 = [{}], ql-mode = [{}], prometricMode = [{}], simulationMode = [{}]",
        	        cpDevMode, cpMode2Or3, quickLaunchMode, prometricMode, simulationMode);

        	// Each mode bypasses the token-validation only when its bypass property is set to true
        	cpDevMode = cpDevMode && System.getProperty("ibt.bypass.token.validation.cploadtest").equalsIgnoreCase("true");
        	// Thanks to &&, a bypass property is read only when its mode flag is already true, so
        	// unset properties of inactive modes do no harm.
        	quickLaunchMode = quickLaunchMode && System.getProperty("ibt.bypass.token.validation.quicklaunch").equalsIgnoreCase("true");
        	cpMode2Or3 = cpMode2Or3 && System.getProperty("ibt.bypass.token.validation.mode2Or3").equalsIgnoreCase("true");
        	prometricMode = prometricMode && System.getProperty("ibt.bypass.token.validation.prometric").equalsIgnoreCase("true");
        	simulationMode = simulationMode && System.getProperty("ibt.bypass.token.validation.simulation").equalsIgnoreCase("true");
        	byPassTokenValidation = cpDevMode || quickLaunchMode || cpMode2Or3 || prometricMode || simulationMode;

        } catch (Throwable t) {
            Log.error("LaunchTestSequence : byPassTokenValidation().  Error [{}]", t);
            // Any failure lands here and forces false, including a null regSysId or an unset
            // bypass property for an active mode, so errors keep token validation in place.
            byPassTokenValidation = false;
        }

        // Only a bypass is announced; the message goes both to the local log and, through
        // CacheProxyUtil.sendLogToServer, to the server.
        if (byPassTokenValidation) {
        	logMessage = String.format("LaunchTestSequence : message = 'TOKEN-VALIDATION-SKIPPED'.  load-test = '%s', quick-launch = '%s', cp-mode-2-or3 : = '%s', prometricMode : = '%s', simulationMode : = '%s'", cpDevMode, quickLaunchMode, cpMode2Or3, prometricMode, simulationMode);
        	Log.info(logMessage);
        	CacheProxyUtil.sendLogToServer(logMessage);
        }

    	return byPassTokenValidation;
    }


    /**
     * Builds launch Properties for a token whose launch mode is not 3 or 4, so that
     * getLaunchParameters can register a TestLaunchService for it. The site code comes from the
     * CacheProxyMode5 singleton and the lab code is fixed at "1". The candidate id is also stored
     * under the prometricToken key. The many empty entries give each remaining launch key a
     * defined blank value.
     */
    private static Properties createMode5IASLaunchProperties(String candidateId, String regSysId, String siteCode, String labCode, String token, String seatCode) {
        CacheProxyMode5 cp = CacheProxyMode5.getInstance();

        Properties properties = new Properties();
        properties.put("apntmtID", candidateId);
        properties.put("regSysID", regSysId);
        properties.put("sitecode", cp.getSiteCode());
        properties.put("labcode", "1");
        properties.put("token", token);

        // Set prometric token as the candidate id
        properties.put("prometricToken", candidateId);

        properties.put("logdir", "");
        properties.put("aopass", "");

        properties.put("alertURL", "");
        properties.put("statusURL", "");
        properties.put("printURL", "");

        properties.put("localMode", "");
        properties.put("masterApntmtID", "");
        properties.put("reviewLaunch", "");
        properties.put("excludeForms", "");
        properties.put("showOption", "");
        properties.put("showOmitNotSeen", "");
        properties.put("suppressSetLeader", "");
        properties.put("suppressWriting", "");
        properties.put("suppressSpeaking", "");
        properties.put("suppressGIS", "");
        properties.put("suppressDir", "");
        properties.put("suppressMsg", "");
        properties.put("suppressAIDI", "");

        // The seat code is set only when the candidate is known to the mode-5 persistable store
        // and has an assigned workstation; otherwise the seatcode key is absent rather than blank.
        STNCandidate candidate = cp.getPersistableObject().findSTNCandidate(candidateId, regSysId);
        if (candidate != null  &&  candidate.getAssignedWorkstation() != null) {
            properties.put("seatcode", candidate.getAssignedWorkstation().getName());
        }

        properties.put("cpmode", "cache_lrc");
        // Overrides the blank localMode put earlier; Properties keeps one value per key, so the
        // later "false" wins.
        properties.put("localMode", "false");

        return properties;
    }


    // Builds the launch parameters for appt-id, regsys-id and token
    public static Map<String, Object> getLaunchParameters(String apptId, String regSysId, String token) {
        String errorMessage = "";
        Log.info("getLaunchParameters for Unify : appt-id : [{}], regsys-id [{}], token = [{}]", apptId, regSysId, SystemUtils.obfuscateString(token));

        Map<String, Object> launchParams = new HashMap<>();

        int launchMode = 0;
        String prometricToken = null;
        String labCode = null;
        String seatCode = null;
        String siteCode = null;
        String programCode = null;
        String adminCode = null;
        // These are the defaults of this JVM; they are returned under the wks-locale and
        // wks-timezone keys.
        Locale locale = Locale.getDefault();
        TimeZone timeZone = TimeZone.getDefault();
        String logMessage = null;

        try {

            try {
                // Derive the program code from the registered package id
                String pkgId = null;
                // The program code is the first three characters of the registered package id, and
                // the id must be exactly 23 characters long; for example, a 23-character id
                // starting "ABC" yields "ABC". A missing registration leaves the code null. A
                // wrong length or any lookup failure is logged and also leaves it null, without
                // stopping the launch.
                RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(apptId, regSysId);
                if (regData != null) {
                    pkgId = regData.getTestPackageCode();
                    if (pkgId.length() != 23) {
                        throw new RuntimeException("Package id has not yet been resolved");
                    }
                    programCode = pkgId.substring(0, 3);
                }

            } catch (Throwable t) {
                Log.error("getLaunchParameters for Unify : program code can not found out.  Error = {}", t);
                programCode = null;
            }

            try {
                // Launch-mode : Is CP running in mode-2, mode-3, mode-4 (prometric) or mode-5 (IAS) ?
                launchMode = CacheProxy.getInstance().getCacheProxyStartupInfo().getLaunchMode();
            } catch (Throwable t) {
                Log.error("getLaunchParameters for Unify : launch mode can not found out.  Error = {}", t);
                launchMode = 0;
            }

            Log.info("getLaunchParameters for Unify : appt-id : [{}], regsys-id [{}], launch-mode = [{}]", apptId, regSysId, launchMode);

            STNCandidate iasCandidate = null;
            CacheProxyMode5 cpInstance = null;

            // Modes 5 and 6 reuse the appointment id as the second token and take the site code
            // from the mode-5 singleton; lab and seat are fixed at "1" and no admin code is set.
            if ((launchMode == 5)  ||  (launchMode == 6)) {
                cpInstance = CacheProxyMode5.getInstance();
                prometricToken = apptId;
                labCode = "1";
                seatCode = "1";
                siteCode = cpInstance.getSitecode();
                adminCode = null;

            } else if ((launchMode == 4)  ||  (launchMode == 3)) {
                // Using the token find out the test launch objects and initialize
                TestLaunchService tls = TestLaunchService.getTestLaunchData(token);
                // Modes 3 and 4 need a TestLaunchService already registered for this token and a
                // local registration record. If either is missing, the whole call aborts through
                // the outer catch with a RuntimeException.
                if (tls == null) {
                    errorMessage = "LaunchTestSequence : Test Launch Service not found for token : '" + SystemUtils.obfuscateString(token) + "' , appt-id : '" + apptId + "', regsys-id : '" + regSysId + "'";
                    Log.error(errorMessage);
                    throw new Exception(errorMessage);
                }

                RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(apptId, regSysId);
                if (regData == null) {
                    throw new Exception("Candidate registration data not found in local server");
                }

                prometricToken = tls.getPrometricToken() ;
                labCode = tls.getLabcode();
                seatCode = tls.getSeatcode();
                siteCode = tls.getSitecode();
                adminCode = null;

            } else {
                // Any other launch mode
                prometricToken = apptId;
                // Any other mode, including 0 after a failed mode lookup, falls back to fixed
                // defaults and clears the program code derived above.
                labCode = "1";
                seatCode = "1";
                siteCode = null;
                programCode = null;
                adminCode = null;
            }

            // The same eleven keys are filled on every successful path; null values such as
            // admin-code are still stored, which HashMap permits.
            launchParams.put("apntmtID", apptId);
            launchParams.put("regSysID", regSysId);
            launchParams.put("token", token);
            launchParams.put("prometricToken", prometricToken);
            launchParams.put("labcode", labCode);
            launchParams.put("seatcode", seatCode);
            launchParams.put("sitecode", siteCode);
            launchParams.put("wks-locale", locale);
            launchParams.put("wks-timezone", timeZone);
            launchParams.put("program-code", programCode);
            launchParams.put("admin-code", adminCode);

        } catch (Throwable t) {
            // Every failure above is rethrown as a RuntimeException that carries only the message
            // text; the full trace goes to the log.
            errorMessage = "getLaunchParameters : Returned error : " + t.getMessage();
            Log.error(errorMessage + "Trace : [{}]", t);
            throw new RuntimeException(errorMessage);
        }

        // For every mode except 3 and 4, a TestLaunchService is built from
        // createMode5IASLaunchProperties and registered under the token, so
        // TestLaunchService.getTestLaunchData(token) can find it later. Modes 3 and 4 keep the
        // service that was already registered.
        if ((launchMode != 4)  &&  (launchMode != 3)) {
            Properties launchProperties = createMode5IASLaunchProperties(apptId, regSysId, siteCode, labCode, token, seatCode);
            TestLaunchService tls = TestLaunchService.fromLaunchParams(launchProperties);
            TestLaunchService.setTestLaunchData(token, tls);
        }

        // The parameters are logged through the server's data masker. A failure while logging is
        // caught and only logged, so it cannot discard the launch parameters already built.
        try {
            logMessage = String.format("LaunchTestSequence : message = 'getLaunchParameters for Unify' appt-id = '%s', regsys-id = '%s', launch-params : {'%s'}", apptId, regSysId, CacheProxy.getInstance().getServerData().getDataMasker().maskData(launchParams.toString()));
            Log.info(logMessage);
            CacheProxyUtil.sendLogToServer(logMessage);

        } catch (Exception e) {
            Log.error("Exception logging launch test sequence", e);
        }

        return launchParams;
    }


    /**
     * Requires a non-empty token that TestTokenService maps back to this same appointment id,
     * unless byPassTokenValidation(regSysId) allows skipping. Failures are RuntimeExceptions,
     * which the public content methods wrap. Example: a token registered for appointment A passes
     * for A and fails for B with the mismatch message.
     */
    private static void doTokenValidation(String apptId, String regSysId, String token) {
        // If cp-dev-mode, skip the token-validation
        boolean byPassTokenValidation = byPassTokenValidation(regSysId);

        if (!byPassTokenValidation) {
            if ((token == null)  ||  (token.length() <= 0)) {
                throw new RuntimeException("Token is empty or invalid");
            }

            // Ensure token is created for the candidate-id
            String apptIdInMemory = TestTokenService.lookupToken(token);
            if ((apptIdInMemory == null)  ||  (apptIdInMemory.length() <= 0)) {
                throw new RuntimeException("Invalid token passed");
            }

            if (!apptIdInMemory.equals(apptId)) {
                throw new RuntimeException(" Passed token does not correspond to the appt-id");
            }
        }
    }


    /**
     * Checks a client session instead of the token-to-appointment mapping: the caller's sessionMap
     * must hold a non-empty value under regSysId:apptId:token. Example: regSysId R, apptId A and
     * token T look up "R:A:T". When the bypass applies, sessionMap is not read at all.
     */
    public static void doSessionTokenValidation(String apptId, String regSysId, String token, Map<String, String> sessionMap) {
        // If cp-dev-mode, skip the token-validation
        boolean byPassTokenValidation = byPassTokenValidation(regSysId);

        if (!byPassTokenValidation) {
            if ((token == null)  ||  (token.length() <= 0)) {
                throw new RuntimeException("Token is empty or invalid");
            }

            // Ensure a client session exists for the candidate and token
            String lookupKey = regSysId + ":" + apptId + ":" + token;
            String sessionTokenInMemory = sessionMap.get(lookupKey);

            if ((sessionTokenInMemory == null)  ||  (sessionTokenInMemory.length() <= 0)) {
                throw new RuntimeException("Client Session is not valid for : " + regSysId + ":" + apptId);
            }
        }
    }


    /**
     * Refreshes the active timestamp of the authenticated candidate on each request before the
     * superclass dispatches it; when no appointment data is set yet, only the dispatch runs.
     */
    @Override
    public Object handleRequest(Object object) throws Exception {
        if (getAppointmentData() != null) {
            ActiveCandidateProcess.updateActiveTimestamp(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
        }

        return super.handleRequest(object);
    }


    /**
     * Authenticates a launching client and answers with a ClientAuthenticatedResponse, a
     * VersionMismatchException or a Shutdown instruction. Steps run in order: jar versions, single
     * active session, package fully loaded, launch-mode takeover and event, active-candidate
     * registration, appointment reuse or creation, launch status, launch service, client
     * properties and candidate manager. The four handled exception types post status 33, remove
     * the active-candidate entry and return a Shutdown. Anything else gets the same cleanup and is
     * rethrown.
     */
    @Override
    protected Object processClientAuthenticate(ServerInstruction instruction) throws Throwable {
        Authenticate authInst = (Authenticate)instruction;
        // Labels this session's log output with the candidate id when a CF session context exists.
        if (CFSessionContext.getContext() != null) {
            CFSessionContext.getContext().setLogLabel(authInst.getCandidateId());
        }

        // A version mismatch is returned rather than thrown, and happens before any state changes,
        // so no cleanup is needed.
        String jarCompare = compareJarVersions(authInst);
        if (jarCompare != null) {
            return new Authenticate.VersionMismatchException(jarCompare);
        }

        // This check sits outside the try block, so refusing a second session does not run the
        // catch-block cleanup, which would remove the entry of the session that is still running.
        ActiveCandidateData activeCandidateData =
                ActiveCandidateProcess.getActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());
        if (activeCandidateData != null) {
            return new Shutdown("You can not start a new test session until the previous session is closed!", true);
        }

        try {
            RegData regData =
                    ServerUtility.getResult1AccessRegistration().getRegistrationData(authInst.getCandidateId(), authInst.getRegistrationSystemId());
            // ensurePackageLoaded is called first; the marker-file check below then decides
            // whether loading has actually finished.
            ServerUtility.getCacheAccess().ensurePackageLoaded(regData.getTestPackageCode(), regData, true);

            // Ensure that the package is completely loaded
            File packageCacheFileDir = new File(CacheProxyConfiguration.getResultsDirectory(), "packageCache");
            // The marker lives in the packageCache folder of the results directory, named by
            // ServerUtility.getFileNameWithVersion with a ".loaded" suffix. A missing file, or
            // contents without "completed", end in a PackageNotLoadedException and a "Package Not
            // Loaded" status.
            File pkgLoaded = new File(packageCacheFileDir, (ServerUtility.getFileNameWithVersion(regData.getTestPackageCode(), ".loaded")));
            Log.info("processClientAuthenticate -- Package File's loaded value, pkgLoaded = {}", pkgLoaded);

            PackageNotLoadedException pe = null;
            if (!pkgLoaded.exists()) {
                pe = new PackageNotLoadedException("Package is not fully loaded " + regData.getTestPackageCode());
                throw pe;
            } else {
                String completed = FileUtil.readAllToString(pkgLoaded);
                if (completed !=null && completed.contains("completed")){
                    Log.info("Package loaded. packageName = {} and completed value = {}", pkgLoaded.getName(), completed);
                    
                }else{
                    pe = new PackageNotLoadedException("package is not fully loaded" + regData.getTestPackageCode());
                    throw pe;
                }
            }

            // A mode-5 client takes over the launch mode the cache-proxy was started with
            if (authInst.getLaunchMode() == 5) {
                // Example: a client reporting 5 to a cache proxy started in mode 6 is handled as
                // mode 6 from here on, including in the event, the appointment and the token
                // checks below.
                authInst.setLaunchMode(CacheProxyMode5.getInstance().getCacheProxyStartupInfo().getLaunchMode());
            }

            // For mode-3, mode-5 and mode-6 launches, post a launch-mode event to the server
            Log.info("Launch Mode = " + authInst.getLaunchMode());
            STNCandidate iasCandidate = null;

            // The mode-5 store record, when found, supplies the STN admin and program codes and
            // later the workstation MAC address.
            if ((authInst.getLaunchMode() == 5)  ||  (authInst.getLaunchMode() == 6)) {
                iasCandidate = CacheProxyMode5.getInstance().getPersistableObject().findSTNCandidate(authInst.getCandidateId(), authInst.getRegistrationSystemId());
            }

            if ((authInst.getLaunchMode() == 3)  ||  (authInst.getLaunchMode() == 5)  ||  (authInst.getLaunchMode() == 6)) {
                // The event's package, site and administration values come from the registration
                // data; the STN codes are added only when the mode-5 record was found, and the
                // event is handed to LSMessageQueue.postMessage.
                LSLaunchModeEvent modeEvent = new LSLaunchModeEvent(authInst.getCandidateId(), authInst.getRegistrationSystemId(),
                        authInst.getLaunchMode(), CacheProxyConfiguration.getCacheProxyID());

                modeEvent.setPkgId(regData.getTestPackageCode());
                modeEvent.setSiteCode(regData.getTestCenter().getTestCenterCode());
                modeEvent.setAdminCode(regData.getAdministrationId());
                modeEvent.setTimestamp(System.currentTimeMillis());
                modeEvent.setVersion(ServerUtility.getSystemVersionId());

                if (iasCandidate != null) {
                    modeEvent.setStnAdminCode(iasCandidate.getAdminCode());
                    modeEvent.setStnProgramCode(iasCandidate.getProgram().getSTNProgramCode());
                }

                LSMessageQueue.getInstance().postMessage(modeEvent);
            }

            // The active-candidate entry is added before the appointment checks. The early
            // Shutdown returns below therefore remove it themselves, and the catch blocks remove
            // it when an exception is thrown.
            ActiveCandidateData activeData = new ActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), regData.getTestPackageCode());
            ActiveCandidateProcess.addActiveCandidate(activeData);
            ActiveCandidateProcess.addActiveHistory("STARTED", authInst.getCandidateId(), authInst.getRegistrationSystemId());

            // Loads any existing appointment. A null result means a first launch, so a new
            // appointment is created from the instruction, the registration and the loaded
            // package, then persisted through createOrUpdateAppointment.
            setAppointmentData(ServerUtility.getResult1AccessTestSession().getAppointmentData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), false));

            if (getAppointmentData() == null) {
                TestAppointmentData appointData =
                        new TestAppointmentData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), ServerUtility.getSystemVersionId(), 0);
                appointData.setLaunchMode(authInst.getLaunchMode());
                appointData.setPrometricAppointId(authInst.getCandidateId());
                appointData.setPackageId(regData.getTestPackageCode());

                // The target system is read from the loaded package's admin data for the
                // registered package id.
                PackageAdminData pkgAdminData = ServerUtility.getCacheAccess().getLoadedPackage(regData.getTestPackageCode());
                appointData.setTargetSystem(pkgAdminData.getTargetSystem());

                appointData.setTestCenterCode(regData.getTestCenter().getTestCenterCode());
                appointData.setAdminCode(regData.getAdministrationId());

                if (iasCandidate != null) {
                    appointData.setStnAdminCode(iasCandidate.getAdminCode());
                    appointData.setStnProgramCode(iasCandidate.getProgram().getSTNProgramCode());
                    appointData.setRegMiscProp(iasCandidate.getRegMiscProperties());
                }

                setAppointmentData(appointData);
                ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(appointData, 10);

            } else {
                // A returning appointment is first checked for a valid last delta. This requires
                // the test-session access to be a Result1AccessTestSessionFile; otherwise the cast
                // throws and the generic catch handles it.
                if (!((Result1AccessTestSessionFile) ServerUtility.getResult1AccessTestSession()).isLastDeltaValid(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId())) {
                    ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
                    return new Shutdown("Last delta was corrupted, please contact administrator.", true);
                }

                // isTestStartable returns null when the test may start, otherwise the message
                // shown in the Shutdown. Both early returns undo the active-candidate entry
                // because they do not pass through a catch block.
                String msg = RegistrationProcess.isTestStartable(getAppointmentData());

                if (msg != null) {
                    ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
                    return new Shutdown(msg, true);
                }

                TestAppointmentData apptData = getAppointmentData();
                // Set the launch mode if the appointment has none yet
                if (apptData.getLaunchMode() == 0){
                    // Only a zero launch mode is overwritten, so an appointment keeps the mode
                    // recorded at its first launch.
                    apptData.setLaunchMode(authInst.getLaunchMode());
                    if (iasCandidate != null) {
                        apptData.setStnAdminCode(iasCandidate.getAdminCode());
                        apptData.setStnProgramCode(iasCandidate.getProgram().getSTNProgramCode());
                    }
                    setAppointmentData(apptData);
                    ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(apptData, 10);
                }
            }

            // Update the workstation mac-address
            String cpMacAddress = null;
            // The MAC address is taken only for modes 5 and 6 with a found mode-5 record;
            // otherwise the status carries null.
            if (((authInst.getLaunchMode() == 5)  ||	(authInst.getLaunchMode() == 6))  &&  (iasCandidate != null)) {
                cpMacAddress = iasCandidate.getCPMacAddress();
            }

            // Status 20 with sub-status "Launch Attempted" is written further down, once the
            // launch service supplies the seat code.
            StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId(), 20);
            statusData.setSubStatus("Launch Attempted");
            statusData.setTestModeCode(10);
            statusData.setMacAddress(cpMacAddress);

            // With the bypass, the launch service is built straight from the client's launch
            // parameters, or from createMode5Properties for modes 5 and 6. Without it,
            // validateTokenAndGetLaunchService also checks the token's owner and age, and may
            // throw AuthenticateException.
            boolean byPassTokenValidation = byPassTokenValidation(authInst.getRegistrationSystemId());
            TestLaunchService tls = null;

            if (byPassTokenValidation) {
                if ((authInst.getLaunchMode() == 5)  ||  (authInst.getLaunchMode() == 6)) {
                    tls = TestLaunchService.fromLaunchParams(createMode5Properties(authInst));
                } else {
                    tls = TestLaunchService.fromLaunchParams(authInst.getLaunchParameters());
                }
            } else {
                tls = validateTokenAndGetLaunchService(authInst);
            }

            setLaunchService(tls);
            Log.info("Authentication is successful: ID = " + getLaunchService().getApntmtID() + "; Site = "
                    + getLaunchService().getSitecode() + "; Lab = " + getLaunchService().getLabcode() + "; Seat = "
                    + getLaunchService().getSeatcode());

            Log.info("LaunchTestSequence : Test Launch Service created from launch parameters for appt-id = [{}] , regsys-id = [{}]", getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());

            Log.info("processClientAuthenticate - setting seatcode in statusData=[{}]", getLaunchService().getSeatcode());
            statusData.setSeatCode(getLaunchService().getSeatcode());
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            StartupProcessImpl.setPackageLoaded(true);
            // This is this class's override, which adds the hashed AO password and the item type
            // on top of the superclass properties.
            Properties clientProperties = createClientProperties(regData, getAppointmentData().getRegMiscProp());
            
            // ibt.client.is_ada_candidate
            try {
            	// When regData answers, the flag is written as "true" or "false". If reading it
            	// throws, the error is logged and the property keeps whatever the base properties
            	// held.
            	boolean isAda = regData.isAdaCandidate();
            	if (isAda) {
            		clientProperties.setProperty("ibt.client.is_ada_candidate", "true");
            	} else {
            		clientProperties.setProperty("ibt.client.is_ada_candidate", "false");
            	}
			} catch (Exception e) {
				Log.error("Error setting client property:ibt.client.is_ada_candidate", e);
			}
            
            /**
             * set the ibt.client.videoInterview.enabled property based on the configuration, delivery group and ADA parameters
             */
            try{
            	// Video interview starts enabled only when the configuration enables it for this
            	// package, and can then be switched off. A delivery group in the suppress list is
            	// checked first, compared after trimming: list ["G1"] with group " G1 "
            	// suppresses. Otherwise an ADA parameter whose "code:description" is in the
            	// suppress list disables it only if both its time multiplier and the configured
            	// ignore multiplier are non-null and differ. An ignore value of 1.0 with a
            	// multiplier of 1.5 disables it; equal values keep it enabled.
            	boolean videoInterviewEnable = false;
            	if (CacheProxyConfiguration.isVideoInterviewEnabled(regData.getTestPackageCode())){
            		Log.info("video interview enabled for {}-{} is {}", getAppointmentData().getRegistrationSystemId(), getAppointmentData().getCandidateId() ,true);
            		videoInterviewEnable = true;
            		/**
            		 * Now is it suppressed based on ADA or Delivery?
            		 */
            		RegData.ADAParameter[] params = regData.getAdaParameters();
            		List<String>  suppressDG = CacheProxyConfiguration.getVideoInterviewSuppressDeliveryGroupList();
            		String dg = regData.getDeliveryGroupId();
            		boolean suppressedDG = false;
            		Log.info("SuppressDGList:{}, Delivery group {} for {}-{}", StringHelper.toString(suppressDG), dg, getAppointmentData().getRegistrationSystemId() , getAppointmentData().getCandidateId());
            		if (suppressDG != null && !suppressDG.isEmpty() && dg!= null){
            			if (suppressDG.contains(dg.trim())){
            				Log.info("Suppressing video interview for {}:{} based on Delivery group information",getAppointmentData().getRegistrationSystemId(), getAppointmentData().getCandidateId());
            				videoInterviewEnable = false;
            				suppressedDG = true;
            			}
            		}
            		
            		if (!suppressedDG && params!= null && params.length > 0){
            			List<String> suppressADAs = CacheProxyConfiguration.getVideoInterviewSuppressADAList();
            			for (int i = 0; i < params.length; i++) {
            				String param = params[i].getCode()+":"+params[i].getDescription();
            				Float multiplier = params[i].getTimeMultiplier();
            				if (suppressADAs.contains(param)){
            					// candidate has suppress ADA...but is the suppressIgnoreMultiplier set?
            					Float multiplierIgnore = CacheProxyConfiguration.getVideoInterviewSuppressIgnoreMultiplier();
            					Log.info("ignore multiplier value:{}, multiplier :{}",multiplierIgnore, multiplier);
            					// A match where either multiplier is null does not suppress, and
            					// the loop moves on to the next parameter; the first suppressing
            					// match ends the loop.
            					if (multiplier != null && multiplierIgnore != null){
            						if (!multiplierIgnore.equals(multiplier)){
            							videoInterviewEnable = false;
            							 Log.info("Suppressing video interview for {}:{} based on ADA information",getAppointmentData().getRegistrationSystemId(), getAppointmentData().getCandidateId());
            							break;
            						}
            					}
            					
            				}
            			}   
            		}
            	}
            	// Any exception in this block skips both setProperty calls, so the property keeps
            	// whatever the base client properties held.
            	if (videoInterviewEnable){
            		clientProperties.setProperty("ibt.client.videoInterview.enabled", "true");
            		Log.info("setting the client property:{} to {} for {}:{} to true","ibt.client.videoInterview.enabled", getAppointmentData().getRegistrationSystemId(), getAppointmentData().getCandidateId());
            	}else{
            		Log.info("setting the client property:{} to false for {}:{}","ibt.client.videoInterview.enabled", getAppointmentData().getRegistrationSystemId(), getAppointmentData().getCandidateId());
            		clientProperties.setProperty("ibt.client.videoInterview.enabled", "false");
            	}
            }catch(Exception e){
            	Log.error("Error reading configparam property for global video intervew flag for:"+ authInst.getCandidateId(), e);
            }

            // This candidate manager is the one processShutdownException later calls remove on.
            setCandidateManager(new CandidateManagerLocal(regData));
            ClientAuthenticatedResponse response = new ClientAuthenticatedResponse();
            response.setClientProperties(clientProperties);
            response.setADAParameters(getADAParameters(regData));
            response.setAPIPPreferences(getAPIPPreferences(regData));

            PackageAdminData pkgAdminData = ServerUtility.getCacheAccess().getLoadedPackage(regData.getTestPackageCode());
            response.setTestSetIdList(pkgAdminData.getTestSetIdList(true));
            ActiveCandidateProcess.setCpuTime(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());

            // The registration access must be a Result1AccessRegistrationLocalServer for this
            // cast. The complete registration data is fetched, and the client's launch parameters
            // are stored under regsys-id and candidate id, before the response goes back.
            Result1AccessRegistrationLocalServer reg = (Result1AccessRegistrationLocalServer) ServerUtility.getResult1AccessRegistration();
            reg.getCompleteRegData(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
            Result1AccessRegistrationLocalServer.storeCandLaunchParameters(getAppointmentData().getRegistrationSystemId(),
                    getAppointmentData().getCandidateId(), authInst.getLaunchParameters());

            return response;

        } catch (Authenticate.AuthenticateException e) {
            // Each handled failure writes status 33 with test mode 10 and a sub-status naming the
            // cause, then removes the active-candidate entry. A failed removal is only logged, so
            // the Shutdown is still returned.
            Log.info("CandidateCFHandlerLocalServer.processClientAuthenticate(): AuthenticateException", e);
            StatusUpdateData statusData = new StatusUpdateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), 33);
            statusData.setSubStatus("Authentication Failed");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            try {
                removeActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());

            } catch (Exception ex) {
                Log.info("Error while removing active candidate data for the exception [[{}]].  Error = [[{}]]", e, ex);
            }

            return new Shutdown(e.getMessage(), true);

        } catch (PackageNotLoadedException e) {
            Log.info("CandidateCFHandlerLocalServer.processClientAuthenticate(): PackageNotLoadedException", e);
            StatusUpdateData statusData = new StatusUpdateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(),  33);
            statusData.setSubStatus("Package Not Loaded");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            try {
                removeActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());

            } catch (Exception ex) {
                Log.info("Error while removing active candidate data for the exception [[{}]].  Error = [[{}]]", e, ex);
            }

            return new Shutdown(e.getMessage(), true);

        } catch (KeyRequestException e) {
            Log.info("CandidateCFHandlerLocalServer.processClientAuthenticate(): KeyRequestException", e);
            StatusUpdateData statusData = new StatusUpdateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), 33);
            statusData.setSubStatus("Key Request Error");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            try {
                removeActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());

            } catch (Exception ex) {
                Log.info("Error while removing active candidate data for the exception [[{}]].  Error = [[{}]]", e, ex);
            }

            return new Shutdown(e.getMessage(), true);

        } catch (FileWriteException e) {
            Log.info("CandidateCFHandlerLocalServer.processClientAuthenticate(): FileWriteException", e);

            // Unlike the other branches, the status update is guarded here, so a failing write
            // does not stop the cleanup and the Shutdown that follow.
            try {
                StatusUpdateData statusData = new StatusUpdateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), 33);
                statusData.setSubStatus("Authentication Failed");
                statusData.setTestModeCode(10);
                ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            } catch (Exception e1) {
                Log.info("Error to update the test session status", e);
            }

            try {
                removeActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());

            } catch (Exception ex) {
                Log.info("Error while removing active candidate data for the exception [[{}]].  Error = [[{}]]", e, ex);
            }

            return new Shutdown(e.getMessage(), true);

        } catch (Throwable e) {
            // Unexpected failures get the same status update and cleanup, but are rethrown to the
            // caller instead of being turned into a Shutdown.
            Log.info("CandidateCFHandlerLocalServer.processClientAuthenticate()", e);
            StatusUpdateData statusData =
                    new StatusUpdateData(authInst.getCandidateId(), authInst.getRegistrationSystemId(), 33);
            statusData.setSubStatus("Authentication Failed");
            statusData.setTestModeCode(10);
            ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);

            try {
                removeActiveCandidateData(authInst.getCandidateId(), authInst.getRegistrationSystemId());

            } catch (Exception ex) {
                Log.info("Error while removing active candidate data for the exception [[{}]].  Error = [[{}]]", e, ex);
            }

            throw e;
        }
    }


    /**
     * Removes the active-candidate entry only when both ids are non-empty; null or empty ids are
     * just logged. A null result from removeActiveCandidate produces no log line.
     */
    private void removeActiveCandidateData(String candidateId, String regSysId) {
        ActiveCandidateData acd = null;

        if ((candidateId == null)  ||  (candidateId.length() <= 0)  ||  (regSysId == null)  ||  (regSysId.length() <= 0)) {
            Log.info("No Active Candidate Data found for : [{}.{}]", candidateId, regSysId);

        } else {
            acd = ActiveCandidateProcess.removeActiveCandidate(candidateId, regSysId);
            if (acd != null) {
                Log.info("Remove Active Candidate Data for : [{}.{}]", acd.getCandidateId(), acd.getRegSysId());
            }
        }
    }


    // Validates the client's token and creates the test launch service
    private TestLaunchService validateTokenAndGetLaunchService(Authenticate authInst) throws Authenticate.AuthenticateException  {
        // Checks run in order: token present, token known to TestTokenService, token owned by this
        // candidate id, then token age. These checks throw AuthenticateException, which
        // processClientAuthenticate turns into status 33 and a Shutdown.
        String errorMessage = null;
        TestLaunchService tls = null;
        String logMessage = null;
        String apptIdInMemory = null;

        String token = authInst.getToken();
        if ((token == null)  ||  (token.length() <= 0)) {
            throw new Authenticate.AuthenticateException("Token verification : Token not found");
        }

        Log.info("LaunchTestSequence : Token received from client in Authenticate instruction is : [{}] for appt-id : [{}] , regsys-id : [{}] ", SystemUtils.obfuscateString(token), authInst.getCandidateId(), authInst.getRegistrationSystemId());

        if ((token == null)  ||  (token.length() <= 0)) {
            errorMessage = "LaunchTestSequence : Token not found in the request for appt-id : '" + authInst.getCandidateId()  + "', regsys-id : '" + authInst.getRegistrationSystemId() + "'";
            Log.error(errorMessage);
            throw new Authenticate.AuthenticateException(errorMessage);
        }

        // Ensure token is created for the candidate-id
        apptIdInMemory = TestTokenService.lookupToken(token);

        if ((apptIdInMemory == null)  ||  (apptIdInMemory.length() <= 0)) {
            errorMessage = "LaunchTestSequence : Invalid token passed for appt-id : '" + authInst.getCandidateId()  + "', regsys-id : '" + authInst.getRegistrationSystemId() + "'";
            Log.error(errorMessage);
            throw new Authenticate.AuthenticateException(errorMessage);
        }

        if (!apptIdInMemory.equals(authInst.getCandidateId())) {
            errorMessage = "LaunchTestSequence : Passed token does not correspond to the appt-id : '" + authInst.getCandidateId() + "', regsys-id : '" + authInst.getRegistrationSystemId() + "'";
            Log.error(errorMessage);
            throw new Authenticate.AuthenticateException(errorMessage);
        }

        // Modes 5 and 6 build their launch properties locally; other modes use the parameters the
        // client sent. The service is built before the age check, so an expired token still builds
        // one, which the throw then discards.
        if ((authInst.getLaunchMode() == 5)  ||  (authInst.getLaunchMode() == 6)) {
            Log.info("LaunchTestSequence : Mode (IAS) : [{}], CREATE Test Launch Service for token : [{}], appt-id : [{}] , regsys-id : [{}] ", authInst.getLaunchMode(), SystemUtils.obfuscateString(token), authInst.getCandidateId(), authInst.getRegistrationSystemId());
            tls = TestLaunchService.fromLaunchParams(createMode5Properties(authInst));

        } else {
            Log.info("LaunchTestSequence : Mode (Prometric) : [{}], USE the Test Launch Service for token : [{}], appt-id : [{}] , regsys-id : [{}] ", authInst.getLaunchMode(), SystemUtils.obfuscateString(token), authInst.getCandidateId(), authInst.getRegistrationSystemId());
            tls = TestLaunchService.fromLaunchParams(authInst.getLaunchParameters());
        }

        Log.info("LaunchTestSequence : Token [{}] found in CP memory and launch service created for appt-id : [{}] , regsys-id : [{}] ", SystemUtils.obfuscateString(token), authInst.getCandidateId(), authInst.getRegistrationSystemId());

        // The token creation time is held between the first and second colon
        String creationTime = token.substring(token.indexOf(":") + 1);
        // Example: token "a:5000:b" gives "5000:b" after the first colon and "5000" here. A token
        // without a second colon, or with a non-numeric middle part, throws an unchecked exception
        // rather than AuthenticateException, and that exception reaches the generic catch in
        // processClientAuthenticate.
        creationTime = creationTime.substring(0, creationTime.indexOf(":"));
        long tokenCreationTime = Long.parseLong(creationTime);
        long iasTokenLiveDuration = Long.parseLong(System.getProperty("ibt.cacheproxy.iastoken.liveduration", "3600000")); // Default is one-hour
        long currentTime = System.currentTimeMillis();

        // Example: a token created at 5000 with the default 3600000 is still accepted at 3605000,
        // a difference of exactly 3600000, but rejected as expired at 3605001.
        if ((currentTime - tokenCreationTime) > iasTokenLiveDuration) {
            Log.error("LaunchTestSequence : Token is expired.  Creation time [{}], current time [{}], Max-duration allowed [{}]", CacheProxyUtil.convertToFormattedTime(tokenCreationTime), CacheProxyUtil.convertToFormattedTime(currentTime), CacheProxyUtil.convertToFormattedTime(iasTokenLiveDuration));
            throw new Authenticate.AuthenticateException("Token verification : Token is expired");
        }

        logMessage = String.format("LaunchTestSequence : message = 'TOKEN SUCCESSFULLY VERIFIED' for appt-id = '%s', regsys-id = '%s' ", authInst.getCandidateId(), authInst.getRegistrationSystemId());
        Log.info(logMessage);
        CacheProxyUtil.sendLogToServer(logMessage);

        return tls;
    }


    /**
     * Builds launch properties for a mode-5 or mode-6 client from the Authenticate instruction,
     * using the site code from the mode-5 singleton, lab "1" and the client's own token. The
     * seatcode key is set only when the candidate has an assigned workstation in the mode-5 store.
     */
    private Properties createMode5Properties(Authenticate authInst) {
        CacheProxyMode5 cp = CacheProxyMode5.getInstance();

        Properties properties = new Properties();
        properties.put("apntmtID", authInst.getCandidateId());
        properties.put("regSysID", authInst.getRegistrationSystemId());
        properties.put("sitecode", cp.getSiteCode());
        properties.put("labcode", "1");
        properties.put("token", authInst.getToken());

        STNCandidate candidate = cp.getPersistableObject().findSTNCandidate(authInst.getCandidateId(), authInst.getRegistrationSystemId());
        if (candidate != null  &&  candidate.getAssignedWorkstation() != null) {
            properties.put("seatcode", candidate.getAssignedWorkstation().getName());
        }

        properties.put("cpmode", "cache_lrc");
        properties.put("localMode", "false");

        return properties;
    }


    @Override
    protected ClientInstruction[] processShutdownException(ShutdownException exp) {
        String substatus = exp.getSubstatus() != null ? exp.getSubstatus() : "System Exception";

        try {
            getCandidateManager().remove(substatus, null);

            TestAppointmentData appData = ServerUtility.getResult1AccessTestSession().getAppointmentData(
                    getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId(), false);
            // Only a test still in the running status is switched to 33, so an appointment that
            // already reached another status keeps it.
            if (appData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING) {
                StatusUpdateData statusData =
                        new StatusUpdateData(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId(), 33);
                statusData.setSubStatus(substatus);
                statusData.setTestModeCode(10);
                ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
            }

            ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
            ActiveCandidateProcess.addActiveHistory("SERVER ERROR", getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());

        } catch (Throwable e) {
            Log.info("CandidateCFHandlerLocalServer.processShutdownException() Exception", e);

            // The retry skips getCandidateManager().remove, so a failure in that call does not
            // stop the status update, removal and history entry. A second failure is only logged.
            try {
                TestAppointmentData appData = ServerUtility.getResult1AccessTestSession().getAppointmentData(
                        getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId(), false);
                if (appData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING) {
                    StatusUpdateData statusData =
                            new StatusUpdateData(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId(), 33);
                    statusData.setSubStatus(substatus);
                    statusData.setTestModeCode(10);
                    ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
                }

                ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(),
                                                             getAppointmentData().getRegistrationSystemId());
                ActiveCandidateProcess.addActiveHistory("SERVER ERROR",
                                                        getAppointmentData().getCandidateId(),
                                                        getAppointmentData().getRegistrationSystemId());

            } catch (Throwable e1) {
                Log.info("Error to update the status 33", e1);
            }
        }

        Log.info("Shutdown is sent to client", exp);
        // Both paths reach this cleanup, so the thread-local context and this handler's candidate
        // manager are dropped before the Shutdown is returned.
        ThreadLocalContextHolder.cleanupThread();
        setCandidateManager(null);

        return new ClientInstruction[] {new Shutdown(exp.getMessage(), true)};
    }


    /**
     * Extends the superclass properties. Confirmation skip is forced to "false", and the AO
     * password is sent only as a hash from StringHelper.generatePasswordHash. The item type is
     * "XML" for package type "X" and "QTI" for "Q"; any other type leaves the key unset.
     */
    @Override
    protected Properties createClientProperties(RegData regData, RegMiscProperties regMiscProp)
        throws RemoteException {

        Properties property = super.createClientProperties(regData, regMiscProp);

        property.setProperty("ibt.client.candidate.confirmation.skip", Boolean.toString(false));

        property.setProperty("ibt.testlaunch.param.aopass", StringHelper.generatePasswordHash(CacheProxyConfiguration.getAOPassword()));
        PackageAdminData pkgAdminData = ServerUtility.getCacheAccess().getLoadedPackage(regData.getTestPackageCode());
        if (pkgAdminData.getXMLType().equals("X")) {
            property.setProperty("ibt.client.package.item.type", "XML");
        } else if (pkgAdminData.getXMLType().equals("Q")) {
            property.setProperty("ibt.client.package.item.type", "QTI");
        }

        return property;
    }


    /**
     * Returns null to continue or a message to reject, and the order of checks matters. When
     * comparison is disabled, even a null map passes. When it is enabled, a null map is a mismatch
     * but an empty map is accepted without comparing. Otherwise JarVersionData compares the client
     * map for the CLIENT category and its message is returned.
     */
    private String compareJarVersions(Authenticate authInst) {
        String errorMessage;

        HashMap<String, String> versionMap = authInst.getJarVersionMap();

        if (!CacheProxyConfiguration.isJarVersionComparison()) {
            Log.info("Jar version comparison is disabled, skipping the jar version comparison");
            return null;
        }

        if (versionMap == null) {
            Log.info("Got null jar version map from Client, returning version mismatch error");
            return "Got null version map from client";
        }

        if (versionMap.isEmpty()) {
            Log.info("Got empty jar version map from Client, skipping the jar version comparison");
            return null;
        }

        errorMessage = JarVersionDataProvider.getInstance().getData().compareJarVersions(JarVersionData.CLIENT, versionMap);
        if (errorMessage != null) {
            Log.error(errorMessage);
            return errorMessage;
        }
        return null;
    }
    
    /**************************************************************************************************************************************************************************
     * Decrypts and decompresses the content of a component as a UTF-8 string
     * 
     * @param pkgId
     * @param compId
     * @return
     * @throws Exception
     */
    public String getDecryptedItemContentForUnify(String pkgId, String compId) throws Exception{
    	SealedObject sealedData = null;    	
    	String content = null;
		
		// A null from the data manager becomes a RuntimeException naming the id; cache and
		// decryption errors propagate unchanged to the caller, which wraps them.
		sealedData = (SealedObject) CacheServiceHandler.getDataManager().getComponentData(pkgId, compId, null);

		if (sealedData == null) {
			Log.info("Component [{}] not found in the cache", compId);
			throw new RuntimeException("Component with id '" + compId + "' not found in the cache");
		}
		
		byte[] decryptedDecompressed = decryptDecompressContent(pkgId, sealedData);
		
		content = new String(decryptedDecompressed, StandardCharsets.UTF_8);
    	
    	return content;
    }
    
    /**************************************************************************************************************************************************************************
     * 
     * @param pkgId
     * @param sealedData
     * @return
     * @throws Exception
     */
    public byte[] decryptDecompressContent(String pkgId, SealedObject sealedData) throws Exception{
    	// Decryption must come before decompression: the sealed object is opened with a secret key
    	// derived from the package's key password, yielding GZIP bytes that decompressGZ then
    	// expands. The key is derived again on every call.
    	byte[] decryptedDecompressed = null;
    	String keyPassword = ServerUtility.getCacheAccess().getKeyPassword(pkgId);
		SecretKey encryptionKey = EncryptionHelper.generateSecretKey(keyPassword);
		byte[] dataDecrypted = (byte[]) EncryptionHelper.decryptObject(sealedData, encryptionKey);
		decryptedDecompressed = CacheCompression.decompressGZ(dataDecrypted);
    	
    	return decryptedDecompressed;
    }
    
    /**************************************************************************************************************************************************************************
     * 
     * @param pkgId
     * @param parentComponentId
     * @param childComponentId
     * @return
     * @throws Exception
     */
    public ItemDependencyData getDecryptedItemContentDependencyForUnify(String pkgId, String parentComponentId, String childComponentId) throws Exception{
    	// Finds the one child of parentComponentId whose id matches childComponentId ignoring
    	// case, and decrypts only that child. The stored id, not the requested spelling, is used
    	// for the lookup and the result: a request for "c1" matching child "C1" returns data keyed
    	// "C1". No match, or no dependency entry for the parent, is a RuntimeException.
    	SealedObject sealedData = null;    	
    	ItemDependencyData dependencyData = null;
    	CacheAccessIF cacheAccess = ServerUtility.getCacheAccess();
    	
    	// Get all the chilren/dependencies of this component.
    	DependencyData depData = cacheAccess.getDependencyData(pkgId, parentComponentId);
    	if (depData == null){
    		throw new RuntimeException("Dependency Data for the component '" + parentComponentId + "' is not available in the dependency cache");
    	}
    	
		DisplayComp[] compDependencies = depData.getDisplayData();
		String resolvedChildId = null;
		
		// For the child we are interested in
		for (DisplayComp child : compDependencies) {
			if(child.getCompId().equalsIgnoreCase(childComponentId)){
				resolvedChildId = child.getCompId();
					
				try {
					sealedData = (SealedObject) CacheServiceHandler.getDataManager().getComponentData(pkgId, resolvedChildId, null);
					
					if (sealedData == null) {
						Log.error("Component [{}] not found in the cache", child.getCompId());
						throw new RuntimeException("Component with id '" + child.getCompId() + "' not found in the cache");
					}
					
					byte[] decryptedDecompressed = decryptDecompressContent(pkgId, sealedData);
					dependencyData = new ItemDependencyData(child.getCompId(), decryptedDecompressed);
					// The first case-insensitive match ends the search.
					break;
				} catch (CacheServiceException cse) {
					Log.error("Error while accessing the component data.  Error = ", cse);
		    		throw new RuntimeException("Item data not available.  Error = " + cse.getMessage());
				}
			}
		}
		
		if	(dependencyData == null) {
			throw new RuntimeException("The dependency data could not be found for parent-id '" + parentComponentId + "' and child-id '" + childComponentId + "'");
		}    	
    	
    	return dependencyData;
    }
    
    
    /**************************************************************************************************************************************************************************
     * 
     * @param apptId
     * @param regSysId
     * @param token
     * @param pkgId
     * @param compId
     * @return   Content Response Object
     */
    public SimpleItemContentResponse getItemContent(String apptId, String regSysId, String token, String pkgId, String compId) {
    	// Validates the token for the appointment, then returns the decrypted content of one
    	// component. Every failure, including a rejected token, is logged and rethrown as a
    	// RuntimeException whose message names the package and component and repeats only the
    	// cause's message.
    	Log.debug("testContentServiceSimple() : packageId : [{}], componentId : [{}]", pkgId, compId);

        String responseError = "";
        String strContent = null;
        
        SimpleItemContentResponse response = null;
        
        try {
            doTokenValidation(apptId, regSysId, token);

            strContent = getDecryptedItemContentForUnify(pkgId, compId);
            response = new SimpleItemContentResponse(pkgId, compId, strContent); 
    	    	
	    	return response;

        } catch (Throwable t) {
        	Log.error("getItemContent() : Failed for " + pkgId + ":" + compId + ".  Error : [{}]", t);
        	responseError = "Error : [" + pkgId + "," + compId + "].  Details : " + t.getMessage();

        	throw new RuntimeException(responseError);
        }
    	
    }

    
    
    /**************************************************************************************************************************************************************************
     * 
     * @param apptId
     * @param regSysId
     * @param token
     * @param pkgId
     * @param parentCompId
     * @param childCompId
     * @return
     */
    public ItemDependencyData getItemDependencyData(String apptId, String regSysId, String token, String pkgId, String parentCompId, String childCompId) {
        // Uses the same token gate and error wrapping as getItemContent, for a single dependency
        // child of a parent component.
        String responseError = "";
        
        try {
            doTokenValidation(apptId, regSysId, token);

            return getDecryptedItemContentDependencyForUnify(pkgId, parentCompId, childCompId);
        } catch (Throwable t) {
        	Log.error("getItemDependencyData() : Failed for " + pkgId + ":" + parentCompId + ":" + childCompId + ".  Error : [{}]", t);
        	responseError = "Error : [" + pkgId + "," + parentCompId + "," + childCompId + "].  Details : " + t.getMessage();

        	throw new RuntimeException(responseError);
        }
    	
    }    
    

    /**
     * Component content service for the specified component id, including all its dependencies
     * @param apptId
     * @param regSysId
     * @param token
     * @param pkgId
     * @param childCompId
     * @return
     */
    public ItemContentResponse testContentService(String apptId, String regSysId, String token, String pkgId, String childCompId) { 
    	// Returns a component's content together with all of its own dependencies. A component
    	// with no dependency entry fails the whole call, because the dependency lookup throws when
    	// the parent has no dependency data.
    	Log.debug("testContentService() : pkgId : [{}], childCompId : [{}]", pkgId, childCompId);

        String responseError = "";
        ItemContentResponse response = null;
        
        String strContent = null;
        Map<String, ItemDependencyData> responseMap = null;
        
        try {
        	Log.debug("testContentService() : doTokenValidation");
            doTokenValidation(apptId, regSysId, token);
            
            Log.debug("testContentService() : step - 2");
            
            strContent = getDecryptedItemContentForUnify(pkgId, childCompId);
            
            if (strContent == null) {
            	Log.info("testContentService() : strContent is null");
            } else {
            	Log.debug("testContentService() : step - 3 - now get the dependencies from the dependency-getAllDecryptedItemContentDependencyForUnify: pkgId: {}, childCompId: {}", pkgId, childCompId);
            	// Here the requested component acts as the parent whose dependencies are
            	// collected.
            	responseMap = getAllDecryptedItemContentDependencyForUnify(pkgId, childCompId, "");
            	if (responseMap != null) {
            		Log.debug("testContentService() : responseMap: {}",responseMap.size());
            	} else {
            		Log.info("testContentService() : responseMap is null - pkgId: {}, childCompId: {}", pkgId, childCompId);
            	}
            }

        	Log.debug("testContentService() : step - 4 - populate the return object - ItemContentResponse");
        	response = new ItemContentResponse(pkgId, childCompId, strContent, responseMap); 
    	    	
	    	return response;

        } catch (Throwable t) {
        	Log.error("testContentService() : Failed for " + pkgId + ":" + childCompId + ".  Error : [{}]", t);
        	responseError = "Error : [" + pkgId + "," + childCompId + "].  Details : " + t.getMessage();

        	throw new RuntimeException(responseError);
        }
    }
    
    
    /**************************************************************************************************************************************************************************
     * Get a map for all the children of the parent component
     * 
     * @param pkgId
     * @param parentComponentId
     * @param childComponentId
     * @return
     * @throws Exception
     */
    public Map<String, ItemDependencyData> getAllDecryptedItemContentDependencyForUnify(String pkgId, String parentComponentId, String childComponentId) throws Exception{
    	Log.debug("getAllDecryptedItemContentDependencyForUnify() - pkgId : [{}], parentComponentId : [{}], childComponentId : [{}]", pkgId, parentComponentId, childComponentId);
    	
    	SealedObject sealedData = null;    	
    	ItemDependencyData dependencyData = null;
    	// Decrypts every child listed in the parent's dependency data into a map keyed by child
    	// id. A duplicate id keeps the last entry. Any child missing from the cache aborts the
    	// whole call with a RuntimeException, so no partial map is returned.
    	Map<String, ItemDependencyData>  responseMap = new HashMap<String, ItemDependencyData>();
    	CacheAccessIF cacheAccess = ServerUtility.getCacheAccess();
    	
    	// Get all the chilren/dependencies of this component.
    	DependencyData depData = cacheAccess.getDependencyData(pkgId, parentComponentId);
    	if (depData == null){
    		Log.info("getAllDecryptedItemContentDependencyForUnify(): depData is null");
    		throw new RuntimeException("Dependency Data for the component '" + parentComponentId + "' is not available in the dependency cache");
    	}
    	
		DisplayComp[] compDependencies = depData.getDisplayData();
		String resolvedChildId = null;
		
		if (compDependencies != null) {
			Log.debug("getAllDecryptedItemContentDependencyForUnify(): compDependencies[] : {}", compDependencies.length);
		}
		
		// Substitutes an empty array for null display data, so the loop does not run and an empty
		// map is returned.
		for (DisplayComp child : (compDependencies != null ? compDependencies : new DisplayComp[0])) {
			Log.debug("getAllDecryptedItemContentDependencyForUnify{}: " 
					+ "   >>> child: CompId: [{}], Name: [{}], ParentId: [{}]"
					, child.getCompId(), child.getName(), child.getParentId());
			
			resolvedChildId = child.getCompId();
					
			try {
				sealedData = (SealedObject) CacheServiceHandler.getDataManager().getComponentData(pkgId, resolvedChildId, null);
				
				if (sealedData == null) {
					Log.error("Component [{}] not found in the cache", child.getCompId());
					throw new RuntimeException("Component with id '" + child.getCompId() + "' not found in the cache");
				}
				
				byte[] decryptedDecompressed = decryptDecompressContent(pkgId, sealedData);
				dependencyData = new ItemDependencyData(child.getCompId(), decryptedDecompressed);
				responseMap.put(resolvedChildId, dependencyData);
			} catch (CacheServiceException cse) {
				Log.error("Error while accessing the component data.  Error = ", cse);
	    		throw new RuntimeException("Item data not available.  Error = " + cse.getMessage());
			}
			Log.debug("getAllDecryptedItemContentDependencyForUnify{}: >>> loop complete - continue with next");
		}
    	
		Log.debug("getDecryptedItemContentDependencyForUnify - completed");
    	return responseMap;
    }
    
    

    /**************************************************************************************************************************************************************************
     * 
     * @param apptId
     * @param regSysId
     * @param token
     * @param pwdIn
     * @return
     */
    public boolean verifyAoPassword(String apptId, String regSysId, String token, String pwdIn) {
        String responseError = "";
        String pwdLocal = "";

        try {
            // After token validation, compares the supplied password exactly, case included, with
            // the cache proxy's AO password. A null pwdIn makes equals throw, which is reported
            // like any other failure as a RuntimeException.
            doTokenValidation(apptId, regSysId, token);

        	pwdLocal = CacheProxy.getInstance().getAopwd();
        	return pwdIn.equals(pwdLocal);

        } catch (Throwable t) {
        	Log.error("verifyAoPassword() : Failed for " + apptId + ":" + regSysId + ".  Error : [{}]", t);
        	responseError = "Error : [" + apptId + "," + regSysId + "].  Details : " + t.getMessage();

        	throw new RuntimeException(responseError);
        }

    }

    // No access validations are done at this level on the candidate passed here

    /**************************************************************************************************************************************************************************
     * 
     * @param apptId
     * @param regSysId
     * @throws Exception
     */

    public void doUploadLogs(String apptId, String regSysId) throws Exception {
    	String logMessage = null;

    	// Announces the upload locally and to the server, then queues two upload tasks and returns
    	// without waiting for them. When CacheProxy.getInstance() yields null, nothing is
    	// uploaded.
    	logMessage = String.format("doUploadLogs appt-id='%s', regsys-id='%s'", apptId, regSysId);
    	Log.info(logMessage);
    	CacheProxyUtil.sendLogToServer(logMessage);
    	
    	CacheProxy cp = CacheProxy.getInstance();

		// Upload the logs in the background, one task after the other
		if (cp != null) {
			Runnable taskOne = chls.new LogUploadThread(1, cp, apptId);
			Runnable taskTwo = chls.new LogUploadThread(2, cp, apptId);
			// A pool of one thread runs task 1 to completion before task 2 starts.
			ExecutorService executor = Executors.newFixedThreadPool(1);
			executor.execute(taskOne);
			executor.execute(taskTwo);
			// shutdown lets both queued tasks finish but accepts no more work, so the pool thread
			// ends after task 2; each call creates its own executor.
			executor.shutdown();
		}

    }
    
    // get threads to upload logs
    public class LogUploadThread implements Runnable {       
		/**
		 * Selects the job: 1 runs uploadTomcatLogsUNIFY with the appointment id, 2 runs
		 * uploadLogsAndScreenCapture without it, and any other value only logs start and finish.
		 */
		private final int taskSeqNumber;
		private CacheProxy cp = null;
		private String apptId = null;
		/**
		 * The class is an inner, non-static class, so each instance needs an enclosing handler,
		 * which doUploadLogs supplies through the chls field.
		 */
		LogUploadThread(int taskSeqNumber, CacheProxy cp, String apptId) {
		     this.taskSeqNumber = taskSeqNumber;
		     this.cp = cp;
		     this.apptId = apptId;
		}
		
		public void run() {
			Log.error("doUploadLogs: Task={} started", taskSeqNumber);
			if (taskSeqNumber == 1) {
				// The site code, cache proxy id and file count are read from
				// CacheProxyConfiguration when the task runs, not when it was queued.
				CacheProxyDumper.uploadTomcatLogsUNIFY(true, cp.getMainFrame(),
						CacheProxyConfiguration.getSiteCode(),
						CacheProxyConfiguration.getCacheProxyID(),
						apptId,
						Integer.MAX_VALUE,
						CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat(),
						true);
			} else if (taskSeqNumber == 2) {
				CacheProxyDumper.uploadLogsAndScreenCapture(true, cp.getMainFrame(),
						CacheProxyConfiguration.getSiteCode(),
						CacheProxyConfiguration.getCacheProxyID(),
						Integer.MAX_VALUE,
						CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat());
			}
			Log.error("doUploadLogs: Task={} completed", taskSeqNumber);
		}
    }

}
