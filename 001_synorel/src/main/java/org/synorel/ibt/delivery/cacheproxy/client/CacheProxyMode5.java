/*
 * Runs a mode-5 cache proxy as a singleton. main checks for a pending migration and a JNLP version
 * property, then startup() logs in through one of several paths and waits on the cpFound monitor
 * until the CPFinder settles which proxy is primary. It then loads or creates the
 * IASPersistableObject, downloads rosters, checks disk and hardware, and loads packages. On the
 * primary, roster, staff, alert and password changes are merged into the persistable object and
 * re-sent to the matching admin stations through the AsynchMessageHandler. A secondary forwards
 * such changes to the primary through cpMode5CMM, and getLBCPInfo picks the proxy for each test
 * launch by weighted candidate load.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.cacheserver.common.PPVCheckException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.server.CFRequestEventListener;
import org.synorel.ibt.cf.server.service.CFMessageCenter;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.admin.common.IASStaticData;
import org.synorel.ibt.delivery.admin.common.MultiIASIF;
import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.ProgramCert;
import org.synorel.ibt.delivery.admin.common.STNAdmin;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNCandidateStatus;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationLogMessage;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.admin.common.SystemRequirementData;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.cpr.CPRData;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AuthenticateUserSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetAuthenticationType;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCancel;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCheckin;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepConsume;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetRoundTripFlag;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetSTNRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetStaffRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.StationStartup;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ValidatePinSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ClearXbtUploadLogCommandResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetAuthenticationTypeResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepCancelResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepCheckinResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepConsumeResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepQuickLaunchCandidateResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepRosterResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetRoundTripFlagResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetSTNRosterResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetStaffRosterResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetXbtUploadLogCommandResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationStartupResponse;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.UploadAllXbtLogsResponse;
import org.synorel.ibt.delivery.admin.common.message.AddSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.DeleteSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.PersistSecurePasswordMsg;
import org.synorel.ibt.delivery.admin.common.message.PostHDInfoMsg;
import org.synorel.ibt.delivery.admin.common.message.SetTestLaunchedMsg;
import org.synorel.ibt.delivery.admin.common.message.SetTestScoreMsg;
import org.synorel.ibt.delivery.admin.common.message.StopActiveCandidatesMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateAOPassword;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.UpdateStaffRoster;
import org.synorel.ibt.delivery.admin.common.message.UploadXbtLogsMsg;
import org.synorel.ibt.delivery.admin.common.ui.CPRTypeConstants;
import org.synorel.ibt.delivery.admin.cp.AsynchMessageHandler;
import org.synorel.ibt.delivery.admin.cp.IASPersistableObject;
import org.synorel.ibt.delivery.admin.cp.StationStatus;
import org.synorel.ibt.delivery.admin.launcher.communication.CPFinder;
import org.synorel.ibt.delivery.admin.station.communication.SynchCommHandler;
import org.synorel.ibt.delivery.cacheproxy.client.communication.IASCommunication;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrameMode5;
import org.synorel.ibt.delivery.cacheproxy.client.gui.login.CPIdentityVerificationScreen;
import org.synorel.ibt.delivery.cacheproxy.client.gui.login.CPLoginScreen;
import org.synorel.ibt.delivery.cacheproxy.client.gui.login.CPOTPScreen;
import org.synorel.ibt.delivery.cacheproxy.client.logging.CacheProxyDumper;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;
import org.synorel.ibt.delivery.client.cache.CacheDiskIOBase;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationMode5Exception;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.AuthResponse;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.common.OAAMParams;
import org.synorel.ibt.delivery.common.OTPRequest;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.SKMScoreData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.jarutil.JarSignersHardLinker;
import org.synorel.ibt.delivery.common.login.gui.LoginScreen;
import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.localserver.common.LSCPAdminsEvent;
import org.synorel.ibt.delivery.localserver.common.LSCandCheckinEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSStationLogEvent;
import org.synorel.ibt.delivery.server.auth.UserPinEntry;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.lang.LocaleSwitch;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.python.icu.text.SimpleDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the primary/secondary protocol to CacheProxy. Most roster, alert and status methods read
 * persistableObject, stationStatus and asychMsgHandler. These stay null until initializeMode5CP
 * runs inside startup(), so those methods must not be called before the primary has been
 * established.
 */
public class CacheProxyMode5 extends CacheProxy implements MultiIASIF
{
    private static Logger LOG = LoggerFactory.getLogger(CacheProxyMode5.class);
    /**
     * Set once by createInstance(); getInstance() throws until then, so anything that runs before
     * main reaches createInstance cannot use the singleton.
     */
    private static CacheProxyMode5 instance;
    /**
     * Starts as an empty profile so that processSTNAuthentication can fill in names and
     * credentials. Each successful login path in initializeCommunications replaces it with the
     * profile returned by the server.
     */
    private TCAProfile profile = new TCAProfile();
    /**
     * Created lazily by getLocalServerManager(), which also wires it to the communication central;
     * use that getter rather than the field so the wiring is never skipped.
     */
    private LocalServerManagerMode5 localServerManager;
    private IASCommunication iASCommunication;
    /**
     * Generated at the start of startup() before anything else runs. It is read as the sender of
     * every outgoing message and by the OAAM login branch, which calls getName() on it.
     */
    private StationId stationId;
    private AsynchMessageHandler asychMsgHandler;
    private StationStatus stationStatus;
    /**
     * Assigned only in initializeMode5CP. It holds rosters, program admins, the AO password and
     * alert queues, and it is what persistNow writes to disk.
     */
    private IASPersistableObject persistableObject;
    /**
     * Built in startup(); while it is null, isPrimary() returns null and setTestLaunched and
     * updateScoreFields act locally as if this proxy were primary.
     */
    private CPFinder cpFinder;
    /**
     * Only created in setAsSecondaryIASServer, so on a primary it stays null and
     * sendMessageToPrimary logs a warning and returns false.
     */
    private transient CacheProxyMode5CMM cpMode5CMM;
    /**
     * The first primary this proxy became secondary of. A later call naming a different primary,
     * or a call making this proxy primary, leads to shutDownFromLossToPrimary instead of a silent
     * role change.
     */
    private transient CPInfo formerPrimaryCPInfo;
    /**
     * Built lazily in getAuthenticateType from the primary's URL at the time of creation, under
     * double-checked locking on this object.
     */
    private SynchCommHandler commHandler = null;
    /**
     * Keyed by machine id and filled by updateSecondaryServers. Entries are only returned if the
     * same id is still a client of the CF message center, so stale proxies drop out without being
     * removed from the map.
     */
    protected final transient Map<String, CPInfo> secondaryIASSevers = Collections.synchronizedMap(new HashMap<String, CPInfo>());
    /**
     * Highest sending timestamp handed out by updateAdminStation(UpdateSTNRoster, ...); used to
     * keep the stamps it sends from going backwards.
     */
    private long lastCandidateUpdateTimeStamp;
    /**
     * Monitor handed to the CPFinder; startup() blocks in wait() on it until the primary has been
     * decided.
     */
    private final transient Object cpFound = new Object();
    List<String> loadedPackages;
    /**
     * This proxy's own hardware check results per program, filled by verifySystemRequirement and
     * cleared by removeHDCheck.
     */
    private HashMap<Program, SystemCheck> hdCheckInfo = new HashMap<Program, SystemCheck>();
    /**
     * Hardware results per proxy, keyed by upper-cased machine id, covering this proxy and any
     * results passed to addHDCheckInfo.
     */
    private HashMap<String, HashMap<Program, SystemCheck>> hdCheckInfoCache = new HashMap<String, HashMap<Program, SystemCheck>>();

    /**
     * Set in startup() when the site code starts with CLEP, case-insensitively; it changes roster
     * loading, admin selection in stationStartUp and which calls reach clepCPHelper.
     */
    private boolean isCLEP;
    // Carries all logic related to CLEP
    protected transient CacheProxyMode5Clep clepCPHelper = new CacheProxyMode5Clep(this);
    
    /**
     * True once any OAAM login path succeeds; read by startup() and
     * getAdminStationStartupAuthentiateType to decide whether an AO password prompt and which
     * station login type are needed.
     */
    private boolean oaamAuthenticated;
    /**
     * Machine signature taken during the OAAM login-screen path; startup() reuses it when a
     * secondary adds its own credentials to the OAAMCache. It stays null on the other login paths.
     */
    private String signature;
    
    /**
     * Shared, static position for getLBCPInfoUsingRoundRobin; it survives between calls and is
     * wrapped back to 0 when it runs past the end of the list.
     */
    public static int roundRobin = 0;

    protected CacheProxyMode5()
    {
        // only allow extended classes to instantiate
    }

    /**
     * Fails fast with a RuntimeException rather than returning null, so callers never need a null
     * check but must run after createInstance().
     */
    public static CacheProxyMode5 getInstance()
    {
        if (instance == null)
            throw new RuntimeException("CacheProxy was initialized improperly");
        return instance;
    }

    /**
     * Creates the proxy on first call only and also registers it with CacheProxy.setInstance, so
     * the base class's singleton and this one refer to the same object.
     */
    public static CacheProxyMode5 createInstance()
    {
        if (instance == null)
        {
            instance = new CacheProxyMode5();
            CacheProxy.setInstance(instance);
        }
        return instance;
    }

    /**
     * Built on first use against the configured code base and then reused for the life of the
     * proxy.
     */
    public IASCommunication getIASCommunication()
    {
        if (iASCommunication == null)
        {
            iASCommunication = new IASCommunication(CacheProxyConfiguration.getCodeBase());
        }

        return iASCommunication;
    }

    public CPFinder getCPFinder()
    {
        return cpFinder;
    }
    
    public boolean isCLEP()
    {
        return isCLEP;
    }

    public void setCLEP(boolean isCLEP)
    {
        this.isCLEP = isCLEP;
    }

    /**
     * Startup order: native library, environment from arguments, optional migration (which may
     * exit the JVM), unify-folder check, log redirection, JNLP version check, then createInstance
     * and startup().
     */
    public static void main(String[] args) throws Throwable
    {
        // initialize the platform, try to load the native library
        Platform.init();

        // The returned array replaces args, so any later use of args sees what JnlpUtil hands back
        // rather than the raw command line.
        args = JnlpUtil.setEnvFromArgs(args);

        // Migrate to unify, if needed
        if (!CacheProxyConfiguration.isUnifyCP())
        {
            // Only non-unify proxies check for migration; if a migration is scheduled,
            // checkMigration launches the downloader and calls System.exit(0), so nothing below
            // runs.
            checkMigration();
        }

        // Stays null for a non-unify proxy, so the log override below is then called with a null
        // site code.
        String siteCode = null;
        boolean proceed = true;
        if (CacheProxyConfiguration.isUnifyCP())
        {
            // Get the site code
            siteCode = CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode");
        }
        else
        {
            // A Unify folder exists when a site code folder with sitecode.txt inside it is found
            String rootLogDir = IbtLogUtil.getRootLogDir(IbtLogUtil.IbtApplicationId.CACHEPROXY);
            // A non-unify proxy refuses to start when any subfolder of the log root holds a
            // sitecode.txt; the migration frame is shown instead and proceed blocks the rest of
            // main.
            if (existsUnifyFolder(rootLogDir))
            {
                // Stop the CP launching, and show dialog to back up or move folder and relaunch CP
                proceed = false;
                new CacheProxyMigrationFrame();
            }
        }

        if (proceed)
        {
            // Override the application directory with site code
            // Logs initialized before this method will still point to default folder
            IbtLogUtil.overrideAppLogDirectoryAndFileName(siteCode, IbtLogUtil.IbtApplicationId.CACHEPROXY, "cacheproxy.log");
            // Redirects the ESKM_FILE_APPENDER to oasys.slog under the same site-code folder as
            // the main log, so both files move together.
            IbtLogUtil.overrideAppLogDirectoryAndFileNameForAppender(
                    siteCode,
                    IbtLogUtil.IbtApplicationId.CACHEPROXY,
                    "ESKM_FILE_APPENDER",
                    "oasys.slog");

            String cpJnlpVersion = System.getProperty("ibt.cplaunch.jnlp.version");
            // A JNLP that does not set ibt.cplaunch.jnlp.version is rejected: the user is told,
            // the javaws cache is cleared so a fresh JNLP is fetched next time, and the JVM exits
            // with status 0.
            if (cpJnlpVersion == null)
            {
                JOptionPane.showMessageDialog(null, "We are no longer supporting this jnlp version, please go download a new one.");
                Runtime rt = Runtime.getRuntime();
                rt.exec("javaws -clearcache");
                System.exit(0);
            }

            // Startup the CacheProxy
            try
            {
                // The site code is copied from configuration before startup() so that startup can
                // compare it with the one returned by the server.
                CacheProxyMode5 cp = CacheProxyMode5.createInstance();
                cp.setSitecode(CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode"));
                cp.startup();
            }
            catch (Throwable startupException)
            {
                // next try to log the error
                try
                {
                    LOG.info("Failure during local server startup", startupException);
                }
                catch (Throwable logException)
                {
                    startupException.printStackTrace();
                }

                throw startupException;
            }
        }
    }

    /**
     * Runs only when ibt.unify.cp.update.href is set. The JNLP at that address is downloaded, and
     * if it names the CPDownloader class the new JNLP is launched and this JVM exits. Any
     * exception is logged and startup carries on as a non-migrating proxy.
     */
    private static void checkMigration()
    {
        String jnlpHref = System.getProperty("ibt.unify.cp.update.href");
        if (jnlpHref != null)
        {
            try
            {
                String siteCode = CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode");
                LOG.info("updating jnlp content to check if migration is scheduled for site: " + siteCode);
                URL updateUrl = new URL(jnlpHref);
                // A millisecond timestamp in the name keeps each fetched JNLP in its own temp
                // file, for example fetched1700000000000.jnlp, so an earlier download is never
                // overwritten while a launcher might still be reading it.
                String filename = System.getProperty("java.io.tmpdir") + "/fetched" + System.currentTimeMillis() + ".jnlp";
                HttpURLConnection connection = (HttpURLConnection) updateUrl.openConnection();
                // Both connect and read time out after 5000 ms, so an unreachable update server
                // delays startup by at most about ten seconds before the exception path logs it
                // and moves on.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setUseCaches(false);
                InputStream input = connection.getInputStream();
                FileUtils.copyInputStreamToFile(input, new File(filename));
                String jnlpContent = FileUtils.readFileToString(new File(filename));
                if (jnlpContent.contains("org.synorel.ibt.delivery.cacheproxy.client.CPDownloader"))
                { // There is a CPDownloader so migrate
                    LOG.info("Migrating site " + siteCode);
                    String jnlpxHome = System.getProperty("jnlpx.home");
                    String cmd = jnlpxHome+"\\javaws.exe";
                    ArrayList<String> cmdList = new ArrayList<String>();
                    File jwsExe = new File(cmd);
                    // javaws.exe under jnlpx.home is used only when that property is non-empty and
                    // the file exists and is executable; otherwise rundll32 opens the JNLP with
                    // whatever handler Windows has registered for it.
                    if (jnlpxHome!=null && !"".equals(jnlpxHome) && jwsExe.exists() && jwsExe.canExecute()) {
                        cmdList.add(cmd);
                        cmdList.add(filename);
                    } else {
                        cmd = "rundll32";
                        // open the downloader.jnlp with default handler e.g. Java Web Installer
                        cmdList.add(cmd);
                        cmdList.add("url.dll,FileProtocolHandler");
                        cmdList.add(filename);
                    }
                    LOG.info("Executing command : {}", cmd);
                    Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
                    try
                    {
                        // Pauses one second after starting the launcher and then exits; an
                        // interruption only cuts the pause short and does not prevent the exit.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    System.exit(0);
                }
                else
                {
                    LOG.info(siteCode + " is not to be migrated.");
                }
            }
            catch (Exception e)
            {
                LOG.error("error occurs while checking if migration is needed " + e.getMessage(), e);
            }
        }
    }

    @SuppressWarnings("unused")
    private static boolean wasUnifySiteBefore(String rootLogDir, String siteCode)
    {
        File siteDir = new File(rootLogDir, siteCode);
        if (siteDir.exists() && siteDir.isDirectory())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one direct subdirectory of the log root contains sitecode.txt.
     * listFiles returns null when the root is missing or not a directory, which is treated as no
     * unify folder.
     */
    private static boolean existsUnifyFolder(String strRootLogDir)
    {
        File rootLogDir = new File(strRootLogDir);
        File[] files = rootLogDir.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                if (pathname.isDirectory())
                {
                    File unifySiteCodeFile = new File(pathname, "sitecode.txt");
                    if (unifySiteCodeFile.exists())
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        if (files != null && files.length > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Authenticates with the server and returns the launch properties, or null when the user's
     * login fails without an error to rethrow. Paths in order: challenge-response nut, dev mode,
     * OAAM via token, OAAM via login screen with optional identity verification, plain STN login.
     * Version-mismatch and PPV errors are always rethrown. After login it records the cpID and the
     * server time offset, enforces the time tolerance and sets the log directories.
     */
    @Override
    protected Properties initializeCommunications() throws Exception
    {
        final String logHdr = "initializeCommunications(): ";
        Properties retProps = null;

        LOG.info("{}with ETS server", logHdr);

        // The host name identifies this proxy to the server; only dev mode replaces it with the
        // cpId system property, which may be null if that property is unset.
        String cpId = InetAddress.getLocalHost().getHostName();
        if ("dev".equals(System.getProperty("cpMode"))) {
            cpId = System.getProperty("cpId");
        }
        LOG.info("cpId = {}", cpId);

        // Set server info - needed by CPDownloader
        getCommunicationCentral().setServerURL(CacheProxyConfiguration.getCodeBase());

        String url = CacheProxyConfiguration.getCodeBase();
        // Throws CacheCommunicationMode5Exception when the CF endpoint is unreachable, before any
        // login dialog is shown.
        if (!ServerUtility.testCFConnection(url))
            throw new CacheCommunicationMode5Exception("MODE 5: CP is not connected with ETS server");

        // Under Web Start every jar's version is sent; otherwise a single system.version entry
        // stands in, so the server always receives at least one version key.
        HashMap<String,String> jarVersionMap = new HashMap<String, String>();
        if(JarSignersHardLinker.isRunningOnWebstart()){
            jarVersionMap =JarSignersHardLinker.getAllJarVersionInfo();
        }else{
            jarVersionMap.put("system.version", ""+ServerUtility.getSystemVersionId());
        }

        String nut = System.getProperty("ias.challenge.response");
        List<Object> payload = null;
        if (nut != null) {
            // The challenge-response path asks for the payload directly and skips every login
            // dialog; when ias.challenge.response is unset, payload stays null and the branches
            // below choose another login method.
            payload = getStateCommunication().getPayloadForUser(nut, getSiteCode(), cpId, jarVersionMap, CacheProxyConfiguration.isUnifyCP());
        }
        // A successful payload holds four entries in order: Properties, TCAProfile, SiteAttributes
        // and GlobalServerDataSingleton; a single entry means the server sent a message string
        // instead.
        if (payload!=null){
            if(payload.size() == 1) {
                // then we have an exception condition
                LOG.info((String) payload.get(0) + ",shutting down Cache proxy");
                JOptionPane.showMessageDialog(getMainFrame(),
                                              (String) payload.get(0),
                                              "Warning",
                                              JOptionPane.WARNING_MESSAGE);
                shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            }
            retProps = (Properties) payload.get(0);
            profile = (TCAProfile) payload.get(1);
            siteAttributes = (SiteAttributes) payload.get(2);
            GlobalServerDataSingleton gsd = (GlobalServerDataSingleton) payload.get(3);
            // Server program data is optional; when present, its providers are initialized in this
            // JVM and it is kept in serverData. When absent, the proxy continues and only logs the
            // gap.
            if (gsd != null) {
                LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) " );
                gsd.initializeProviders();
                LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
                LOG.info("SERVER DATA : Program data stored on client side");
                serverData = gsd;
            } else {
                LOG.error("SERVER DATA : NOT Received on client side.");
            }
            setDisconnectedLoginSuccess(true);
            setDisconnectedCPstart(false);
        }
        else
        {
            LOG.info("cpmode = " + System.getProperty("cpMode"));
            // Dev mode logs in with userName and password system properties, and a one-element
            // reply is treated as a failed login and thrown as an exception.
            if ("dev".equals(System.getProperty("cpMode")))
            {
                LOG.info("Checking authentication in dev mode");

                List<Object> dataList = getStateCommunication().authenticate(
                        System.getProperty("userName"),
                        System.getProperty("password"),
                        getSiteCode(),
                        cpId,
                        jarVersionMap,
                        CacheProxyConfiguration.isUnifyCP());
                if (dataList.size() == 1) {
                    LOG.error(" Throwing error since the username/password combination is incorrect ");
                    throw new Exception ("Dev mode issue");
                } else {
                    LOG.info(" Authentication is success for dev mode");
                    retProps = (Properties) dataList.get(0);
                    profile = (TCAProfile) dataList.get(1);
                    siteAttributes = (SiteAttributes) dataList.get(2);
                    if (dataList.get(3) != null) {
                        GlobalServerDataSingleton gsd = (GlobalServerDataSingleton) dataList.get(3);
                        gsd.initializeProviders();
                        serverData = gsd;
                    }
                    // Dev mode stores the supplied password in the profile because no login dialog
                    // captures it.
                    profile.setStnPassword(System.getProperty("password"));
                    setDisconnectedCPstart(false);
                }
            }
            else
            {
                // OAAM is on only when OAAM_ENABLED trims to Y or y; a missing or any other value
                // selects the plain STN login further down.
                String oaamProperty = CacheProxyConfiguration.getProperty("OAAM_ENABLED");
                LOG.info(" in cp oaamProperty={}", oaamProperty);
                boolean oaamEnabled = false;
                if (oaamProperty != null && oaamProperty.trim().equalsIgnoreCase("Y")) {
                    oaamEnabled = true;
                }
                if (oaamEnabled) {
                    if (CacheProxyConfiguration.isIdaasAuthenticaiton()) {
                     
                        // The token path never shows the dialog: okButtonActionPerformed is
                        // invoked directly, so the login uses the cpLaunchUserName and
                        // cpLaunchIdaasToken properties checked just below.
                        STNLoginServer stnLogin = new STNLoginServer(getMainFrame(), cpId, jarVersionMap);
                        
                        String userId = System.getProperty("cpLaunchUserName", "");
                        String cpToken = System.getProperty("cpLaunchIdaasToken", "");
                        // Both the user name and the token must be non-blank; otherwise the
                        // exception message tells the caller to fall back to disconnected mode.
                        if (StringUtils.isBlank(userId) || StringUtils.isBlank(cpToken)){
                            throw new CacheCommunicationMode5Exception("Did not get Idaas JWT token for cp launch, launch in disconnected mode");
                        }
                        
                        stnLogin.okButtonActionPerformed();
                        
                        if (!stnLogin.isLoginSuccess())
                        {
                            Exception e = stnLogin.getException();
                            if (e != null)
                            {
                                // Version-mismatch and PPV failures are rethrown even when
                                // wrapped, because the root cause is tested; every other failure
                                // only shows the login message and returns null.
                                if (ServerUtility.getRootCause(e) instanceof VersionMismatchException
                                        || ServerUtility.getRootCause(e) instanceof PPVCheckException)
                                {
                                    throw e;
                                }
                            }
                            JOptionPane.showMessageDialog(getMainFrame(),
                                    stnLogin.getMessage(),
                                    "Warning",
                                    JOptionPane.WARNING_MESSAGE);
                            return null;
                        }
                        LOG.info("{}Authentication is successful", logHdr);
                        retProps = stnLogin.getProperties();
                        profile = stnLogin.getTCAProfile();
                        siteAttributes = stnLogin.getSiteAttributes();
                        oaamAuthenticated = true;
                        GlobalServerDataSingleton gsd = stnLogin.getGsd();
                        if (gsd != null) {
                            LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) " );
                            gsd.initializeProviders();
                            LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
                            LOG.info("SERVER DATA : Program data stored on client side");
                            serverData = gsd;
                        } else {
                            LOG.error("SERVER DATA : NOT Received on client side.");
                        }
                        
                        // When the site also has staff check-in, the launching user's PIN is put
                        // into the local PinCache so staff can be checked in without contacting
                        // the server.
                        if (getSiteAttributes().getOaamEnabled() && getSiteAttributes().getStaffCheckinEnabled() && CacheProxyConfiguration.isIdaasAuthenticaiton()) {
                            String user = System.getProperty("cpLaunchUserName", "");
                            ValidatePinSynchronous validatePinRequest = new ValidatePinSynchronous(
                                    System.getProperty("cpLaunchUserName", ""),
                                    stnLogin.getAuthPin()
                                    );
                            // setAddToCacheOnly marks the request so validatePin stores the PIN
                            // rather than validating it against the server.
                            validatePinRequest.setAddToCacheOnly(true);
                            PinCache.getInstance().validatePin(validatePinRequest);
                            
                            try{
                                // The server's PIN list is filtered to entries stamped with
                                // today's local date for users other than the launching one, who
                                // was added just above. Failures here are logged and do not fail
                                // the login.
                                List<UserPinEntry> pinList = stnLogin.getUserPinList();
                                if(pinList != null) {
                                    LOG.info("User pin list from server:" + pinList.size());
                                    for(UserPinEntry entry : pinList) {
                                        // Dates are compared as dd/MM/yyyy strings in the local
                                        // time zone. For example, an entry stamped at 23:59
                                        // yesterday is skipped even though it is only minutes old.
                                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                                        String today = format.format(new Date());
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(entry.getTimeinMillis());
                                        Date date = calendar.getTime();
                                        String incomingDay = format.format(date);
                                        if(incomingDay.equals(today) && (!entry.getUserId().equals(user))) {
                                            validatePinRequest = new ValidatePinSynchronous(
                                                    entry.getUserId(),
                                                    entry.getAuthPin()
                                                    );
                                            validatePinRequest.setAddToCacheOnly(true);
                                            PinCache.getInstance().validatePin(validatePinRequest);
                                        }
                                    }
                                }
                            }catch (Exception e) {
                                LOG.error("Error syncing to the pin cache from regional:", e);
                            }
                            
                        }
                        
                    } else {
                        // A throwaway SystemCheck is created only to read the machine signature;
                        // its initialize() errors are ignored, and the signature is kept for the
                        // OAAM cache call in startup().
                        SystemCheck sc = new SystemCheck("dummy",1);
                        try
                        {
                            sc.initialize();
                        }
                        catch (Exception e){}
                        String signature = sc.getMachineDigitalSignature();
                        this.signature = signature;
                        OAAMParams params = new OAAMParams(getMacAddress(), signature, getSiteCode(), "IBT_CP");
                        // Reads stationId, which startup() sets before the base startup runs;
                        // calling this method with stationId still null would throw here.
                        params.setStationId(stationId.getName());
                        params.setStationType(OAAMParams.LOCAL_SERVER);
                        // A cookie saved by a previous successful login is sent back with the new
                        // attempt, or null when keys/oaamCookie does not exist yet.
                        String digitalCookie = readDigitalCookie();
                        params.setDigitalCookie(digitalCookie);
                        String userIdUrl = CacheProxyConfiguration.getForgotUSerNameUrl();
                        String passwordUrl = CacheProxyConfiguration.getForgotPasswordUrl();
                        CPLoginScreen loginScreen = new CPLoginScreen(getMainFrame(),params, jarVersionMap, cpId, userIdUrl, passwordUrl);
                        GUIUtil.moveToParentCenter(loginScreen, getMainFrame());
                        loginScreen.showDialog();
                        // Order matters here: an error message ends the login with a dialog first,
                        // then version/PPV exceptions are rethrown, and only then is action code
                        // 50 handled with identity verification. Any other outcome falls through
                        // with retProps still null, and null is returned below.
                        if (!loginScreen.isLoginSuccess())
                        {
                            if (loginScreen.getErrorMessage() != null) {
                                LOG.info(loginScreen.getErrorMessage() + ",shutting down Cache proxy");
                                showLoginError(loginScreen.getErrorMessage(), "Login Error");
                                return null;
                            }
                            
                            Exception e = loginScreen.getException();
                            if (e != null)
                            {
                                if (ServerUtility.getRootCause(e) instanceof VersionMismatchException ||
                                    ServerUtility.getRootCause(e) instanceof PPVCheckException )
                                {
                                    throw e;
                                }
                            }
                            
                           // Besides the login screen's auth response, this branch also reuses the
                           // same params object, after setting its session id, for the identity
                           // verification calls that follow.
                           if (loginScreen.getAuthResponse().getActionCode() == 50) {
                               AuthResponse resp = loginScreen.getAuthResponse();
                               String email = resp.getEmail();
                               String phone1 = resp.getPrimaryPhone();
                               String phone2 = resp.getSecondaryPhone();
                               //set reserve params session id for identity verificaiton
                               params.setSessionId(resp.getOaamSessionId());
                               if (resp.getDigitalCookie() != null) {
                                   LOG.info("Saving digital cookie to File:");
                                   // The cookie is saved before identity verification, so it is on
                                   // disk even if the OTP step later fails.
                                   saveDigitalCookie(resp.getDigitalCookie());
                               }else{
                                   LOG.info("Null digital cookie received, not saving digital cookie to File");
                               }
                               
                               // Returns null when no OTP could be generated; that case has
                               // already shown its own error dialog, so this method just returns
                               // null.
                               CPOTPScreen otpScreen = identityVerificationStep(email, phone1, phone2, loginScreen.getUserId(), loginScreen.getPasswd(), cpId, params);
                               if (otpScreen == null) {
                                   return null;
                               }
                               // A failed OTP screen with no message and no version or PPV cause
                               // leaves retProps null and the method returns null at the common
                               // check below.
                               if (!otpScreen.isLoginSuccess())
                               {
                                   if (otpScreen.getErrorMessage() != null) {
                                       LOG.info(otpScreen.getErrorMessage() + ",shutting down Cache proxy");
                                       showLoginError(otpScreen.getErrorMessage(), "Login error");
                                       return null;
                                   }
                                   
                                   Exception ex = otpScreen.getException();
                                   if (ex != null)
                                   {
                                       if (ServerUtility.getRootCause(ex) instanceof VersionMismatchException ||
                                           ServerUtility.getRootCause(ex) instanceof PPVCheckException )
                                       {
                                           throw ex;
                                       }
                                   } 
                               } else {
                                   LOG.info("{}Authentication is successful", logHdr);
                                   retProps = otpScreen.getProperties();
                                   profile = otpScreen.getTCAProfile();
                                   siteAttributes = otpScreen.getSiteAttributes();
                                   oaamAuthenticated = true;
                                   GlobalServerDataSingleton gsd = otpScreen.getGsd();
                                   if (gsd != null) {
                                       LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) " );
                                       gsd.initializeProviders();
                                       LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
                                       LOG.info("SERVER DATA : Program data stored on client side");
                                       serverData = gsd;
                                   } else {
                                       LOG.error("SERVER DATA : NOT Received on client side.");
                                   }
                               }
                           }
    
                        } else {
                            LOG.info("{}Authentication is successful", logHdr);
                            
                            AuthResponse resp = loginScreen.getAuthResponse();
                            AuthenticateUserSynchronousResponse authResponse = new AuthenticateUserSynchronousResponse();
                            authResponse.setAuthResponse(resp);
                            // The credential, function code, digital signature and auth response
                            // are recorded in the OAAMCache singleton under the user id entered on
                            // the login screen.
                            OAAMCache.getInstance().addAuthCredential(loginScreen.getUserId(), loginScreen.getPasswd(), params.getFunctionCode(), 
                                                                     params.getDigitalSignature(), null, authResponse);
    
                            if (resp.getDigitalCookie() != null) {
                                LOG.info("Saving digital cookie to File:");
                                saveDigitalCookie(resp.getDigitalCookie());
                            }else{
                                LOG.info("Null digital cookie received, not saving digital cookie to File");
                            }
                            retProps = loginScreen.getProperties();
                            profile = loginScreen.getTCAProfile();
                            siteAttributes = loginScreen.getSiteAttributes();
                            oaamAuthenticated = true;
                            GlobalServerDataSingleton gsd = loginScreen.getGsd();
                            if (gsd != null) {
                                LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) " );
                                gsd.initializeProviders();
                                LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
                                LOG.info("SERVER DATA : Program data stored on client side");
                                serverData = gsd;
                            } else {
                                LOG.error("SERVER DATA : NOT Received on client side.");
                            }
                        }
                    }
                } else {
                   
                    // Without OAAM, the STN login dialog is shown only when token authentication
                    // is off; with tokens it is driven programmatically exactly as in the OAAM
                    // token branch above.
                    STNLoginServer stnLogin = new STNLoginServer(getMainFrame(), cpId, jarVersionMap);
                    if (!CacheProxyConfiguration.isIdaasAuthenticaiton()) {
                        GUIUtil.moveToParentCenter(stnLogin, getMainFrame());
                        stnLogin.showDialog();
                    } else {
                        String userId = System.getProperty("cpLaunchUserName", "");
                        String cpToken = System.getProperty("cpLaunchIdaasToken", "");
                        if (StringUtils.isBlank(userId) || StringUtils.isBlank(cpToken)){
                            throw new CacheCommunicationMode5Exception("Did not get Idaas JWT token for cp launch, launch in disconnected mode");
                        }
                        stnLogin.okButtonActionPerformed();
                    }
                    
                    if (!stnLogin.isLoginSuccess())
                    {
                        Exception e = stnLogin.getException();
                        if (e != null)
                        {
                            if (ServerUtility.getRootCause(e) instanceof VersionMismatchException
                                    || ServerUtility.getRootCause(e) instanceof PPVCheckException)
                            {
                                throw e;
                            }
                        }
                        JOptionPane.showMessageDialog(getMainFrame(),
                                                      stnLogin.getMessage(),
                                                      "Warning",
                                                      JOptionPane.WARNING_MESSAGE);
                        return null;
                    }

                    LOG.info("{}Authentication is successful", logHdr);
                    retProps = stnLogin.getProperties();
                    profile = stnLogin.getTCAProfile();
                    siteAttributes = stnLogin.getSiteAttributes();
                    GlobalServerDataSingleton gsd = stnLogin.getGsd();
                    if (gsd != null) {
                        LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) " );
                        gsd.initializeProviders();
                        LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
                        LOG.info("SERVER DATA : Program data stored on client side");
                        serverData = gsd;
                    } else {
                        LOG.error("SERVER DATA : NOT Received on client side.");
                    }
                    
                    
                }
            }
        }

        // Every failed or cancelled login path reaches here with retProps still null.
        if (retProps == null)
        {
            return null;
        }
        String siteCode = retProps.getProperty("ibt.cplaunch.param.sitecode");
        // The server's site code wins. When it differs from the configured one, setSitecode
        // replaces it before the rest of startup uses it.
        if (siteCode != null && !getSitecode().equals(siteCode))
        {
            LOG.info("{}Site code is updated. Old site code:'{}'; new site code:'{}'", new Object[]{logHdr, getSitecode(), siteCode});
            setSitecode(siteCode);
        }
        retProps.setProperty("ibt.cplaunch.param.cpID", cpId);
        //calculate time difference between CP and Server
        long serverTimeStamp = getStateCommunication().getServerTimeStamp();
        // Offset = server time minus local time. For example, server 1,000,060,000 ms and local
        // 1,000,000,000 ms give +60000, stored as ibt.server.time.adjustment.
        long serverTimeAdjustment = serverTimeStamp - System.currentTimeMillis();
        retProps.setProperty("ibt.server.time.adjustment", "" + serverTimeAdjustment);

        long maxAllowedDifference;
        try
        {
            // A missing or non-numeric tolerance falls back to Long.MAX_VALUE, which turns the
            // time check below off.
            maxAllowedDifference = Long.parseLong(retProps.getProperty("ibt.cacheproxy.system.time.tolerence"));
        }
        catch (Throwable e)
        {
            maxAllowedDifference = Long.MAX_VALUE;
        }
        LOG.info("{}System time difference from IBT server:'{}'", logHdr, Long.valueOf(serverTimeAdjustment));
        LOG.info("{}System time allowed difference:'{}'", logHdr, Long.valueOf(maxAllowedDifference));
        // Example: with a tolerance of 300000 and an offset of -420000, the absolute value 420000
        // exceeds 300000. The exception then reports -7 minutes off and a 5-minute limit, both
        // truncated by integer division.
        if (Math.abs(serverTimeAdjustment) > maxAllowedDifference)
        {
            throw new Exception("Cache Proxy system time are " + (serverTimeAdjustment / 1000 / 60)
                    + " minutes off from IBT server time.\n Cache Proxy system time must be within "
                    + (maxAllowedDifference / 1000 / 60)
                    + " minutes of IBT server time.\n"
                    + "Please correct system time before restarting Cache Proxy.");
        }

        // Logs and results go into the same directory, the current log directory, which main has
        // already redirected to the site-code folder.
        retProps.setProperty("ibt.cplaunch.param.logdir", IbtLogUtil.getLogDir().getPath());
        retProps.setProperty("ibt.cplaunch.param.resultsdir", IbtLogUtil.getLogDir().getPath());

        // Macros in the property values are expanded last, after the cpID, time adjustment and
        // directory entries have been added.
        ServerUtility.processSystemMacro(retProps);

        return retProps;
    }

    /**
     * Launch mode 6 is recorded first. If the BAS status page answers and BAS use is not disabled,
     * the STN/BAS login runs. Otherwise the user chooses between the disconnected password and
     * exit; declining shuts the proxy down, with a re-authentication variant that also blocks
     * results upload.
     */
    @Override
    protected void displayLogin(boolean reauthenticate) throws Exception
    {
        cpInfoData.setLaunchMode(6);
        cpInfoData.setLaunchModeInfo(null);

        String isUseBas = getBasInUse();
        // The timeout setting must parse as an int; a non-numeric value throws
        // NumberFormatException out of this method.
        int timeout = Integer.parseInt(getBasTimeout());
        // The status URL is derived by text replacement. For example, a BAS URL ending in
        // s/PasswordGeneratorMode5 is probed at the same base ending in status.jsp.
        boolean basConnected = ServerUtility.isConnected(getBasURL().replace("s/PasswordGeneratorMode5", "status.jsp"),
                                                         timeout);
        LOG.info("Bas Connected:"+basConnected);
        

        // A null BAS-in-use setting counts as true, so BAS is used whenever it is reachable unless
        // the setting is explicitly something other than true.
        if (basConnected && (isUseBas == null || isUseBas.equalsIgnoreCase("true")))
        {
            STNAuthentication(reauthenticate);
        }
        else
        {
            StringBuffer promptText = new StringBuffer(
                    "Click the 'Disconnected Password' button to start the Cache Proxy\n");
            promptText.append("in disconnected mode.\n\n");
            promptText.append("Click the 'Exit' button to close the application.");
           
            if (reauthenticate)
            {
                // The wait time is configured in seconds and shown in minutes. For example, 900
                // becomes 15; integer division drops any remainder.
                int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime() / 60;
                promptText = new StringBuffer("Cacheproxy re-authentication is required in the next ") .append(waitTime).append( " minutes\n");
                promptText.append(" to continue working.\n");
                promptText.append("Failure to do so will shutdown the cacheproxy and any running tests.\n");
                promptText.append("Click the 'Disconnected Password' button to reauthenticate the Cache Proxy\n");
                promptText.append("in disconnected mode.\n\n");
                promptText.append("Click the 'Exit' button to close the application.");
            }
            Object[] options = { "Disconnected Password", "Exit" };
            int choice = JOptionPane.showOptionDialog(getMainFrame(),
                                                      promptText.toString(),
                                                      "Cache Proxy Disconnected Mode",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      options,
                                                      options[0]);
            // YES_OPTION is index 0, the Disconnected Password button. Exit and closing the
            // dialog, which returns CLOSED_OPTION, both take the shutdown branch.
            if (choice == JOptionPane.YES_OPTION)
            {
                promptUnlockPassword(reauthenticate);
                cpInfoData.setLaunchMode(6);
                cpInfoData.setLaunchModeInfo("Disconnected Password");
            }
            else
            {
                LOG.info("displayLogin(): User choose not to launch disconnected mode");
                if(reauthenticate) {
                    logReauthenticationMessage();
                    LOG.info("Cacheproxy re-authentication attempt failed");
                    setResultsUploadAllowed(false);
                    setWaitForSessionsToEnd(false);
                    setShutdownMessage("Authentication failure, shutting down...");
                    shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                }else {
                    // For a first launch that the user abandons, local files are kept by clearing
                    // the delete flag before shutting down with STATUS_ERROR.
                    CacheDiskIOBase.setDeleteLocalFile(false);
                    shutdown(CacheProxyStatus.STATUS_ERROR);
                }
            }
        }
    }
    
    @Override
    protected void STNAuthentication(boolean reauthenticate)
    {
        // The modal dialog returns only after the user is done; processSTNAuthentication then
        // reads the access code and fields straight from the dialog object.
        STNLoginBas stnLogin = new STNLoginBas(getMainFrame());
        stnLogin.setTitle("Cache Proxy Disconnected Login");
        if(reauthenticate) {
            stnLogin.setTitle("Cache Proxy Re-authentication");
            int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime()/60;
            stnLogin.getMsgLabel().setText("CaheProxy authentication expiring in "+waitTime+" minutes, re-authenticating...");
        }
        GUIUtil.moveToParentCenter(stnLogin, getMainFrame());
        stnLogin.showDialog();
        processSTNAuthentication(stnLogin,reauthenticate);
    }

    @Override
    protected void createGUI()
    {
        // The US locale is applied to the frame before it is shown. Its cache details panel is
        // added as a fetch listener, so cache fetch events update the panel.
        CacheProxyMainFrameMode5 mainFrame = new CacheProxyMainFrameMode5(this);

        LocaleSwitch.switchDefaultLocaleToUS(mainFrame);

        GUIUtil.moveToScreenCenter(mainFrame);
        mainFrame.setVisible(true);
        mainFrame.setStatus("Initializing");
        setMainFrame(mainFrame);

        getFetchListeners().add(mainFrame.getCacheDetailsPanel());
    }

    @Override
    protected void startHeartbeat() throws Exception
    {
        LOG.info("startHeartbeat(): Creating heartbeat thread");
        // The heartbeat interval comes from configuration, and 5000 is passed to the heartbeat's
        // startup call.
        heartbeat = new CPHeartbeatMode5(this, CacheProxyConfiguration.getHeartbeatInterval());
        heartbeat.startup(5000);
    }

    @Override
    public String getBasURL()
    {
        // Every BAS call from mode 5 uses the base URL with Mode5 appended; displayLogin depends
        // on this suffix when it builds the status URL.
        return super.getBasURL() + "Mode5";
    }
    /**
     * An access code of "0" is a BAS success; any other code is passed unchanged to the base
     * class. On success the disconnected login is validated. A re-authentication then returns
     * early, while a first login also reads the TCA extra data.
     */
    @Override
    protected void processSTNAuthentication(STNLoginBas stnLogin,boolean reauthenticate) {  
        if (stnLogin.getAccessCode().equals("0")) {   
            LOG.info("processSTNAuthentication(): STN Authentication is successful");
            cpInfoData.setLaunchMode(6);
            cpInfoData.setLaunchModeInfo("BAS Authentication");
            // The credentials typed into the dialog replace those in the profile, so later
            // secondary OAAM caching and TCA matching use these values.
            profile.setStnUsername(stnLogin.getUserIdTextField().getText());
            profile.setStnPassword(new String(stnLogin.getPasswordField().getPassword()));
            try
            {
                // Validation failure on a first login only leaves the disconnected login flag
                // unset. During re-authentication the same failure shuts the proxy down with
                // results upload and session waiting switched off.
                if(getLocalServerManager().authenticateDisconnected(stnLogin.getBasData())){ 
                    setDisconnectedLoginSuccess(true);
                } else if(reauthenticate) {
                    logReauthenticationMessage();
                    LOG.info("Cacheproxy re-authentication attempt failed");
                    setResultsUploadAllowed(false);
                    setWaitForSessionsToEnd(false);
                    setShutdownMessage("Authentication failure, shutting down...");
                    shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                 }
            } catch (Exception e) {
                LOG.info("processSTNAuthentication(): ", e);
                if(reauthenticate) {
                    logReauthenticationMessage();
                     LOG.info("Cacheproxy re-authentication failed, shutting down...");
                     setResultsUploadAllowed(false);
                     setWaitForSessionsToEnd(false);
                     setShutdownMessage("Authentication failure, shutting down...");
                     shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                 }else{
                     shutdown(CacheProxyStatus.STATUS_ERROR);
                 }
                 
            }
            if(reauthenticate) {
               return ;
            }

            // Entries are "KEY,value". FIRST-NAME, LAST-NAME and PHONE fill the profile, and any
            // other key is a program code mapped to its expiry. For example, "P1,123" puts P1→123
            // in tcaExtraDataProgram. An array with only one element is ignored.
            if (stnLogin.getTCAData() != null && stnLogin.getTCAData().length > 1) {
                for (String ele : stnLogin.getTCAData()) {
                    String[] data = ele.split(",");
                    if (data[0].equals("FIRST-NAME")) {
                        profile.setFirstName(data[1]);
                    } else if (data[0].equals("LAST-NAME")) {
                        profile.setLastName(data[1]);
                    } else if (data[0].equals("PHONE")) {
                        profile.setPhoneNumber(data[1]);
                    } else {
                        String tcaProgram = data[0];
                        String tcaProgramExpiry = data[1];
                        LOG.info("TCA program:" + tcaProgram
                                + "Added to the TCAExtraData Map");
                        tcaExtraDataProgram.put(tcaProgram,
                                                tcaProgramExpiry);
                        tcaExtraDataSet = true;
                    }
                }
            }

        } else {
            super.processSTNAuthentication(stnLogin,reauthenticate);
        }
    }
    /**
     * Resolves the program from its code through CacheProxyUtil's map and adds a certification
     * with the expiry parsed as a long; a non-numeric expiry throws NumberFormatException.
     */
    public void setProgramCertification(String tcaExtraDataProgram,String tcaExtraDataProgramExpiry){
        Program program = CacheProxyUtil.getProgramCodeMap().get(tcaExtraDataProgram);
        profile.addCertifiedProgram(new ProgramCert(program, Long.parseLong(tcaExtraDataProgramExpiry)));
    }
    
    public TCAProfile getTCAProfile()
    {
        return profile;
    }

    public StationId getStationId()
    {
        return stationId;
    }

    public AsynchMessageHandler getAsynchMessageHandler()
    {
        return asychMsgHandler;
    }

    public StationStatus getStationStatus()
    {
        return stationStatus;
    }

    public IASPersistableObject getPersistableObject()
    {
        return persistableObject;
    }
    
    /***
     * CP may become primary, or secondary, in which case an IASPersistableObject
     * needs to be set and its previous IASStaticData should be retained and
     * re-set.
     * 
     * @param obj
     *            Newly loaded secondary (static) object.
     */
    public void setPersistableObject(IASPersistableObject obj)
    {

        // Only a secondary may swap in a new object; the primary's copy is authoritative and is
        // kept. The current persistableObject must already be non-null because its static data is
        // read first.
        if (!getCPFinder().isPrimary())
        {
            LOG.info("setPersistableObject(): Succeeded.");
            IASStaticData sd = this.persistableObject.getIasStaticData();
            this.persistableObject = obj;
            this.persistableObject.setParent(this);
            // The static data of the object being replaced is carried over, so the loaded object
            // keeps this proxy's static data rather than its own.
            this.persistableObject.setIasStaticData(sd);
        }
        else
        {
            LOG.info("setPersistableObject(): Attempt to set IASPersistableObject not allowed.");
        }

    }

    /***
     * Loads the persistable object from its file.
     * 
     * @return The loaded persistable object, or null if there is no CPFinder
     */
    private IASPersistableObject getPersistableObjectFromFile()
    {
        CPFinder cpf = getCPFinder();
        IASPersistableObject retObj = null;
        if (cpf != null)
        {
            retObj = IASPersistableObject.loadFromFile(this);
        }
        else
        {
            LOG.info("getPersistableObjectFromFile(): NO CPFinder - returning null.");
        }

        return retObj;
    }

    @Override
    public LocalServerManager getLocalServerManager()
    {
        if (localServerManager == null)
        {
            // The communication central must be set on the new manager before it is returned,
            // which is why creation goes through this getter.
            localServerManager = new LocalServerManagerMode5(this);
            localServerManager.setCpCommunicationCentral(getCommunicationCentral());
        }

        return localServerManager;
    }

    /**
     * Secondaries are listed from the CF message center's clients of SecondaryIASServer. A client
     * with no CPInfo registered through updateSecondaryServers() yet is left out.
     */
    public synchronized ArrayList<CPInfo> getSecondaryIASSevers()
    {
        String[] secondaryIASList = CFMessageCenter.getInstance().getClients("SecondaryIASServer");
        ArrayList<CPInfo> list = new ArrayList<CPInfo>();

        // Iterates over the CF client list, not the map, so the result follows who is connected
        // now, and a registered proxy that has disconnected is omitted.
        for(String cpMachineID : secondaryIASList)
            if (secondaryIASSevers.get(cpMachineID) != null)
                list.add(secondaryIASSevers.get(cpMachineID));
        
        return list;
    }

    public synchronized void updateSecondaryServers(CPInfo serverInfo)
    {
        // A CPInfo without a machine id is dropped; one with an id already present replaces the
        // earlier entry.
        if (serverInfo.getMachineId() != null)
            secondaryIASSevers.put(serverInfo.getMachineId(), serverInfo);
    }

    /***
     * Get the staff roster of a program admin from the persistable object
     * 
     * @param request
     *            GetStaffRoster represented by {@link GetStaffRoster}
     * @return Staff roster represented by {@link GetStaffRosterResponse}
     * @throws Exception
     */
    public GetStaffRosterResponse getStaffRoster(GetStaffRoster request) throws Exception
    {
        // A request without a program admin key is rejected; a key with no stored roster yields an
        // empty list rather than null.
        if (request.getProgramAdminKey() == null)
        {
            throw new Exception("CacheProxyMode5.getSTNRoster(): GetSTNRoster = null");
        }

        ProgramAdminKey progAdminKey = request.getProgramAdminKey();

        List<StaffMember> roster = persistableObject.getStaffRoster(progAdminKey);
        if (roster == null)
        {
            roster = new ArrayList<StaffMember>();
        }

        return new GetStaffRosterResponse(roster);
    }
    /***
     * Get program roster from persistable object representing all AOStations
     * under program admin
     * 
     * @param request
     *            GetSTNRoster represented by {@link GetSTNRoster}
     * @return Program roster represented by {@link GetSTNRosterResponse}
     * @throws Exception
     */
    public GetSTNRosterResponse getSTNRoster(GetSTNRoster request) throws Exception
    {
        // With refresh set, the roster is fetched from the server, lazy downloads are allowed, and
        // the stored roster is replaced before being read back. The refreshed roster is also
        // pushed to every other admin station of the same admin.
        if (request.getProgramAdmin() == null)
        {
            throw new Exception("CacheProxyMode5.getSTNRoster(): GetSTNRoster = null");
        }

        ProgramAdminKey progAdminKey = request.getProgramAdmin().getProgramAdminKey();

        if (request.isRefresh())
        {
            LOG.info("getSTNRoster(): Refresh roster is requested.");
            STNAdmin stnAdmin = getLocalServerManager().getLSService().getSTNRoster(getSiteCode(), progAdminKey);
            getCache().setLazyDownloadAllowed(true);
            persistableObject.refreshSTNRoster(progAdminKey, stnAdmin);
        }

        STNRoster roster = persistableObject.getSTNRoster(progAdminKey);
        if (roster == null)
        {
            roster = new STNRoster();
        }
        
        // For ALL other admins, send the refreshed roster.
        if (request.isRefresh())
        {
            UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(progAdminKey,
                    roster.getCandidates(),
                    stationId,
                    true);
            // The requesting station is excluded from the broadcast because it receives the same
            // roster as this method's response.
            this.updateAdminStation(updateSTNRoster, request.getStationId());
        }

        return new GetSTNRosterResponse(roster);
    }

    public StationStartupResponse stationStartUp() throws Exception
    {
        // Stations may only start against the primary; a secondary throws so the station retries
        // and finds the primary.
        if (!getCPFinder().isPrimary())
        {
            throw new Exception("You are trying to launch station against a non-primary CP, please try again.");
        }

        // Selection order: no admins loaded gives null; CLEP gives all admins; a profile without
        // certifications gives all admins when its last name is null and none otherwise;
        // certifications give the certified admins, cut to CERTIFICATION only for the round-trip
        // role.
        ArrayList<ProgramAdmin> programAdmins;
        
        if (persistableObject.getProgramAdminSize() == 0)
        {
            programAdmins = null;
        }
        else
        {
            if(!isCLEP()){
                // Expired admins are pruned before selection except on CLEP sites, where the admin
                // list is used as stored.
                persistableObject.expireAllAdminsAsNeeded();
            }

            List<ProgramCert> programCerts = profile.getProgramsCertified();
            if (isCLEP())
            {
                programAdmins = persistableObject.getProgramAdmin();
            }
            else if (programCerts == null || programCerts.size() == 0)
            {
                if (profile.getLastName() == null)
                {
                    programAdmins = persistableObject.getProgramAdmin();
                }
                else
                {
                    programAdmins = new ArrayList<ProgramAdmin>();
                }
            }
            else
            {
                LOG.info("stationStartup(): TCA has " + programCerts.size() + " programs certified.");
                programAdmins = persistableObject.getProgramAdmin(programCerts);
                if (programAdmins != null && profile.isRoundTripRole())
                {
                    // For example, certified admins CERTIFICATION and EXAM reduce to just
                    // CERTIFICATION when the profile has the round-trip role.
                    ArrayList<ProgramAdmin> list = new ArrayList<ProgramAdmin>();
                    for (ProgramAdmin progAdmin : programAdmins)
                    {
                        if (progAdmin.getAdminName().equals("CERTIFICATION"))
                        {
                            list.add(progAdmin);
                        }
                    }
                    programAdmins = list;
                }
            }
        }

        StationStartupResponse stationStartupResponse = new StationStartupResponse(programAdmins, getAopwd(),
                getSiteCode());
               
        stationStartupResponse.setAuthenticateType(getAdminStationStartupAuthentiateType());
        // Properties.get returns the Properties object stored in the system properties itself, so
        // the settings below change that shared object too, not only this response.
        Properties startupProperties = (Properties) System.getProperties().get("ibt.ias.properties");
        if (startupProperties == null)
        {
            startupProperties = new Properties();
        }
        
        // When no test-center log override is configured, a leftover override key is removed from
        // the shared properties so stations do not inherit it.
        if (CacheProxyConfiguration.getTestCenterLogOverride()!=null)
        {
            startupProperties.setProperty("ibt.testcenter.log.override", CacheProxyConfiguration.getTestCenterLogOverride());
            startupProperties.setProperty("ibt.testcenter.log.override.excludelist", CacheProxyConfiguration.getTestCenterLogOverrideExcludeList());
        }
        else
        {
            startupProperties.remove("ibt.testcenter.log.override");
        }
        startupProperties
                .setProperty("ibt.cacheproxy.stn.ForgotUserNameUrl", CacheProxyConfiguration.getForgotUSerNameUrl());
        startupProperties
                .setProperty("ibt.cacheproxy.stn.ForgotPasswordUrl", CacheProxyConfiguration.getForgotPasswordUrl());
        stationStartupResponse.setStartupProperties(startupProperties);
        stationStartupResponse.setTCAProfileList(persistableObject.getTCAProfileList());
        
        stationStartupResponse.setTCAProfileList(persistableObject.getTCAProfileList());
        stationStartupResponse.setWebLinkList(persistableObject.getWebLinkList());
        stationStartupResponse.setCountryList(persistableObject.getCountryList());
        stationStartupResponse.setUSAStateList(persistableObject.getUSAStateList());
        stationStartupResponse.setNamePrefixList(persistableObject.getNamePrefixList());
        stationStartupResponse.setNameSuffixList(persistableObject.getNameSuffixList());
        stationStartupResponse.setGenderList(persistableObject.getGenderList());
        stationStartupResponse.setSiteInfoData(persistableObject.getSiteInfoData());
        
        try {
            // Check if packages loaded include "CLIDEMSTP.XXX" a IBT CLEP demo package pattern 
            Set<String> pkgsLoaded = ContentCacheFileManager.getLoadedPackages();
            for (String pkg : pkgsLoaded) {
                if (pkg.startsWith("CLIDEMSTP")) {
                    stationStartupResponse.setHasIbtClepDemo(true);
                    break;
                }
            }
            LOG.info("hasIbtClepDemo is {}", stationStartupResponse.isHasIbtClepDemo());
        }
        catch (Exception e) {
            LOG.info("has unify clep DEMO is false", e);
        }
        // Passed through as is, so the response carries null when cpcloudmode is unset.
        stationStartupResponse.setCloudMode(System.getProperty("cpcloudmode"));
        return stationStartupResponse;
    }

    /**
     * Order matters: native library and station id first, then the base startup, then the primary
     * search, initializeMode5CP, AO password and roster load. Disk and hardware checks come next,
     * followed by the persisted AO password, the admin list, packages and the ready signal.
     * Exceptions other than the primary-search failure are logged and rethrown.
     */
    @Override
    public boolean startup() throws Exception
    {
        loadNative();
        // register self, build station Id
        stationId = StationId.generateUniqueStationId(StationType.LOCAL_SERVER);
        boolean status = super.startup();
        // CLEP is decided from the site code after the base startup, which runs
        // initializeCommunications and so may have replaced the configured code.
        if (getSitecode().toUpperCase().startsWith("CLEP"))
        {
            setCLEP(true);
            clepCPHelper.cleanupClepRosterFolder();
        }

        final String logHdr = "startup(): ";

        // The finder's display name combines COMPUTERNAME with the local address in parentheses,
        // and it also receives the secure-access and launch-base URLs from the server properties
        // plus this machine's MAC address.
        try
        {
            // Line up search for primary, 'self' is this local server
            cpFinder = new CPFinder(this, cpFound,
                                    System.getenv("COMPUTERNAME") + "(" + getLocalAddress() + ")",
                                    CacheProxyConfiguration.getSiteCode(),
                                    CacheProxyConfiguration.getCacheProxyID(),
                                    getServerProperties().getProperty("ibt.secure.access.url"),
                                    getServerProperties().getProperty("ibt.cp.launchbase.url"),
                                    getMacAddress());
            if (getCacheProxyStartupInfo() != null)
            {
                getCacheProxyStartupInfo().setStationName(stationId.getName());
            }
            setProgressBarForCPFinder();

            try
            {
                LOG.warn(logHdr + "Awaiting to establish primary IAS server.");

                // wait until cpFinder releases the cpFound object
                if (cpFound != null)
                {
                    // The calling thread blocks inside this synchronized block, with no timeout,
                    // until notify or notifyAll is called on cpFound. Only then are the progress
                    // bar completed, the message handler and persistable object created, and the
                    // AO password prompt shown.
                    synchronized (cpFound)
                    {
                    	cpFound.wait();
                        progressPanel.setProgress(100);
                        LOG.warn(logHdr + "Primary IAS server established.");
                        initializeMode5CP();
                        if (isPrimary())
                        {
                            // In dev mode the AO password comes from the aoppassword property, is
                            // not persisted here, and may be null.
                            if("dev".equalsIgnoreCase(System.getProperty("cpMode"))) {
                                this.aopwd = System.getProperty("aoppassword");
                                System.getProperties().setProperty("ibt.cplaunch.param.aopass", this.aopwd);
                            } else {
                                // The AO password prompt is skipped only when OAAM login succeeded
                                // and the site has staff check-in; in every other case the entered
                                // password is written to the system properties and persisted at
                                // once.
                                if(!oaamAuthenticated() || !isStaffCheckInEnabled()) {
                                    setAopwd(promptForAOPassword());
                                    System.getProperties().setProperty("ibt.cplaunch.param.aopass", this.aopwd);
                                    getPersistableObject().setAoPassword(this.getAopwd());
                                    getPersistableObject().persistNow();
                                }
                            }
                        }
                    }
                }
                else
                {
                    LOG.warn(logHdr
                            + "getBSynched() TRUE, therefore not waiting");
                }
            }
            catch (Throwable thowable)
            {
                // Any failure while waiting or initializing, including in the AO prompt, is logged
                // and ends in a shutdown with STATUS_STOPPED_CPFINDER.
                String error_cause = logHdr
                        + "Problem establishing primary IAS server.";
                LOG.warn(error_cause, thowable);
                shutdown(CacheProxyStatus.STATUS_STOPPED_CPFINDER);
            }

            if (isPrimary())
            {

                LOG.info("Clear all locks for this admin, start the persist timer.");
                // Admin locks are removed again, the persist timer is started, and the
                // primary-login flag is recomputed over the stored TCA profiles from the current
                // login.
                persistableObject.removeAdminLock();
                persistableObject.startPersistTimer();
                setPrimaryTCAProfile(persistableObject.getTCAProfileList());

                String title = "Primary Cache Proxy for [" + getSitecode().toUpperCase() + "]";
                if (CacheProxyConfiguration.isUnifyCP())
                {
                    title = "Unify " + title;
                }
                getMainFrame().setTitle(title);

                // A connected OAAM primary merges the cloud copy of the OAAM cache stored under
                // CLOUD_CACHE_KEY plus ":" plus the site code; if the fetch fails, null is passed
                // to the merge.
                if(isConnected() && getSiteAttributes().getOaamEnabled()) {
                 // check to get OAAM cache from cloud at startup or primary switch over
                    OAAMCache cloudOAAMCache = null;
                    try {
                        LOG.info("getting OAAM Cache from cloud...");
                        cloudOAAMCache = (OAAMCache) getCommunicationCentral().getStateCommunication().getLSService().getCacheObj(OAAMCache.CLOUD_CACHE_KEY + ":" + getSitecode());
                        
                    } catch (Exception ex) {
                        LOG.error("Not able to get OAAMCache from cloud", ex);
                    } 
                    OAAMCache.getInstance().mergerCloudCache(cloudOAAMCache);
                }
            }
            else if(getSiteAttributes().getOaamEnabled())
            {
                // A secondary adds its own STN credentials to its local OAAMCache, flagged
                // add-to-cache-only. It uses the signature captured during login, which is null on
                // the other login paths.
                OAAMParams params = new OAAMParams(getMacAddress(), signature, getSiteCode(), "IBT_CP");
                AuthenticateUserSynchronous authRequest = new AuthenticateUserSynchronous(getStationId(), 
                                                                                          getTCAProfile().getStnUsername(), 
                                                                                          getTCAProfile().getStnPassword(), 
                                                                                          params);
                authRequest.setAddToCacheOnly(true);
                OAAMCache.getInstance().authenticateUser(authRequest);
            }

            try
            {
                LOG.info(logHdr + "loadSTNInfo as part of CP mode 5 startup process...");
                // Roster download failures are logged and do not stop startup; the proxy then
                // serves whatever roster was loaded from file.
                loadSTNRoster();
            }
            catch (Exception e)
            {
                LOG.warn(logHdr + "Cannot load STN info on CP5 startup", e);
            }

            // check the HD space before loading the packages
            if (!verifyDiskSpaceRequirement()) {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "The minimum requirement for free disk space has not been met for this machine.\nPlease clear some disk space and restart the application.\nContact the Help Desk if the issue persists.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
            
            verifySystemRequirement();
            // When any program was checked, the results are stored under this proxy's own
            // upper-cased machine id, posted to IASLocalServer and reported to the user. A posting
            // failure is only logged.
            if (hdCheckInfo.size() > 0)
            {
                hdCheckInfoCache.put(cpFinder.getSelf().getMachineId().toUpperCase(), hdCheckInfo);
                try
                {
                    PostHDInfoMsg message = new PostHDInfoMsg(cpFinder.getSelf().getMachineId(), hdCheckInfo);
                    message.setSenderStationId(stationId);
                    message.setTargetStationId(new StationId("IASLocalServer"));
                    asychMsgHandler.sendMessage(message);
                    LOG.info("startup(): HD check info is posted to primary");
                }
                catch (Exception e)
                {
                    LOG.info("startup(): error to post HD info to primary", e);
                }
                promptHDCheckInfo();
            }

            // The AO password is written and persisted on both primary and secondary, so the file
            // always holds the latest value.
            getPersistableObject().setAoPassword(this.aopwd);
            getPersistableObject().persistNow();

            // Log the program admins that were loaded into this CP
            LSMessageQueue.getInstance().postMessage(new LSCPAdminsEvent(new ArrayList<ProgramAdminKey>(getPersistableObject().getProgramAdminKey())));

            // and also record the loaded admins as a system property
            StringBuffer loadedAdmins = new StringBuffer();
            for (ProgramAdminKey admin : getPersistableObject().getProgramAdminKey())
            {
                String stnProgramCode = admin.getProgram().getSTNProgramCode();
                String adminName = admin.getAdminName();
                loadedAdmins.append(stnProgramCode+ ":"+adminName+",");
            }
            System.getProperties().setProperty("ibt.cp.loadedAdmins", loadedAdmins.toString());
            
            // need to set system properties again because more information now available such as loadedAdmins
            this.getStateCommunication().setCPProperties();
            
            boolean isConnected = isConnected();
            // Connectivity is read once and used for both steps; when disconnected, program data
            // is also loaded from file.
            loadPackages(isConnected);
            if (!isConnected) {
                getLocalServerManager().loadProgramSpecificDataFromFile();
            }           
            
            LOG.info("CacheProxy:downloading package string info map");
            getLocalServerManager().downloadPkgKeyInfo(getCacheList());
            
            LOG.info("CacheProxy:reset candidate status...");
            ServerUtility.resetStatusAtServerStartup();
            
            sendCacheProxyStartupLog();

            // Tell CF Server that we're finally entering the service.
            setCacheProxyNowReady();
        }
        catch (Exception e)
        {
            LOG.warn(logHdr + "CP5 startup failed", e);
            throw e;
        }
        
        // Runs only when the try block completed without throwing, since the catch rethrows.
        getCache().setLazyDownloadAllowed(true);

        return status;
    }
    
    @Override
    protected void initialCPStartupInfo()
    {
        // Launch mode 6 set by displayLogin is kept; every other launch is reported as mode 5.
        if (cpInfoData.getLaunchMode() != 6) {
            cpInfoData.setLaunchMode(5);
            cpInfoData.setLaunchModeInfo(null);
        }
        if (getStationId() != null)
        {
            cpInfoData.setStationName(getStationId().getName());
        }
        cpInfoData.setCpId(CacheProxyConfiguration.getCacheProxyID());
        cpInfoData.setSystemVersion(ServerProperties.getServerPkgVersion());
        cpInfoData.setCloudServerBaseUrl(CacheProxyConfiguration.getCodeBase());
    }

    /**
     * Posts three items: a start log, an info line with mode, role, version, time zone and locale,
     * and the startup info with the primary flag now set.
     */
    private void sendCacheProxyStartupLog()
    {
        StationLogMessage cpStartupLog = new StationLogMessage(stationId, StationLogType.LOG_MESSAGE, null, getSitecode(), "Cache Proxy started");
        LSMessageQueue.getInstance().postMessage(cpStartupLog);

        TimeZone timezone = TimeZone.getDefault();
        // Offsets are whole hours by integer division, and the DST saving is added to the raw
        // offset. For example, -18000000 ms raw plus 3600000 ms DST gives Offset=-4. A raw offset
        // of 19800000 ms gives 5, not 5.5.
        int offset = timezone.getRawOffset() / (1000 * 60 * 60);
        int dst = timezone.getDSTSavings() / (1000 * 60 * 60);
        String stationInfo = "Mode=" + cpInfoData.getLaunchMode() + " | " + "Primary=" + cpFinder.isPrimary() + " | " +
                             "Version=" + ServerProperties.getSystemVersion() + " | " +
                             "Timezone ID=" + timezone.getID() + ";" + 
                             "Timezone Name=" + timezone.getDisplayName() + ";" + 
                             "Offset=" + (offset + dst) + " | " +
                             "Locale=" + Locale.getDefault();
        StationLogMessage cpInfoLog = new StationLogMessage(stationId, StationLogType.STATTION_INFO, null, getSitecode(), stationInfo);
        LSMessageQueue.getInstance().postMessage(cpInfoLog);

        // The startup info was queued before the primary was established; it is queued again with
        // the role now known, so the server records which proxy is primary.
        cpInfoData.setPrimary(cpFinder.isPrimary());
        LSMessageQueue.getInstance().postMessage(cpInfoData);
    }

    @Override
    public void shutdown(CacheProxyStatus shutdownCause)
    {
        // The shutdown log is queued before the base shutdown runs.
        StationLogMessage cpStartupLog = new StationLogMessage(stationId, StationLogType.LOG_MESSAGE, null, getSitecode(), "Cache Proxy shutdown");
        LSMessageQueue.getInstance().postMessage(cpStartupLog);

        super.shutdown(shutdownCause);
    }

    private void setProgressBarForCPFinder()
    {
        getMainFrame().setStatus("Searching for Primary CP ... ");
        getMainFrame().displayUpdate(progressPanel);
        progressPanel.setProgress(0);
        progressPanel.setStatus("searching for Primary CP...");
    }

    /**
     * Update the status of a candidate in the persistable object.
     * 
     * @param programAdminKey
     *            The program admin this was taken for
     * @param candidateId
     *            The uniqueish STN Candidate ID
     * @param regSysId
     *            The uniqueish RegSys ID
     * @param status
     *            The new status
     */
    public void updateSTNCandidateStatus(ProgramAdminKey programAdminKey,
                                         String candidateId,
                                         String regSysId,
                                         STNCandidateStatus status)
    {
        // A missing roster or a candidate not found by either ID leaves everything unchanged and
        // sends nothing.
        STNRoster stnRoster = persistableObject.getSTNRoster(programAdminKey);
        if (stnRoster != null)
        {
            STNCandidate candidate = stnRoster.findCandidate(candidateId, regSysId);
            if (candidate != null)
            {
                // Set the status on the candidate and update all the AdminStations
                candidate.setStatus(status);
                
                // Only this one candidate is sent, and to every admin station of the admin,
                // because no station is excluded.
                UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(programAdminKey, candidate, stationId);
                this.updateAdminStation(updateSTNRoster, null);

                // the STN candidate's test status has changed, so log it
                logSTNCandidateStatusChange(candidate, "updateSTNCandidateStatus");
            }
        }
    }

    /***
     * Updates the roster with the candidates passed from the admin station.
     * @param updateSTNRoster
     *            to be used for program roster update.
     */
    public void updateSTNRoster(UpdateSTNRoster updateSTNRoster)
    {
        // Update the roster stored at local server with the candidate sent by the admin station
        
        ArrayList<STNCandidate> candidates = updateSTNRoster.getCandidates();
        // The persistable object merges the incoming candidates with its stored ones and returns
        // the merged copies; these replace the message's candidates before anything is broadcast.
        ArrayList<STNCandidate> mergedCandidates = persistableObject.updateSTNRoster(candidates, updateSTNRoster.getUpdatingStation());
        
        // The candidates will be merged to the stale/recent candidate found on the roster of the
        // persistable object. Therefore we will get the candidate with the most recent status (found in the persistableObject object) and broadcast
        // that to all the admin stations
        
        // Reset the candidate variable with the proper candidate data that was found on
        // the LS roster after merging. It now represents a copy of the latest and greatest status.
        updateSTNRoster.setCandidates(mergedCandidates);

        // For ALL admins, send the new roster.
        this.updateAdminStation(updateSTNRoster, null);
        
        
        // Post a check-in event for each candidate according to its status
        for (STNCandidate candidate : mergedCandidates)
        {
            // Events map by status: CHECKED_IN to CHECKED_IN; NO_SHOW and CLEANUP_NO_SHOW to
            // NO_SHOW; BYPASSED to BY_PASS. Other statuses, and candidates without a program, post
            // no event.
            Program program = candidate.getProgram();
            
            if (candidate.getProgram() == null)
            {
                LOG.info("updateSTNRoster():POST EVENT OUTCOME: Program = null, adminCode = " + candidate.getAdminCode());
            }
            else
            {
                if (candidate.getStatus().equals(STNCandidateStatus.CHECKED_IN))
                {
                    LSCandCheckinEvent checkinEvent = new LSCandCheckinEvent(candidate.getApptNum(),
                                                                             candidate.getRegSysId(),
                                                                             program.getProgramCode(),
                                                                             CandidatePostingEventType.CHECKED_IN);
                    LSMessageQueue.getInstance().postMessage(checkinEvent);
                }
                else if (candidate.getStatus().equals(STNCandidateStatus.NO_SHOW) || candidate.getStatus().equals(STNCandidateStatus.CLEANUP_NO_SHOW))
                {
                    LSCandCheckinEvent checkinEvent = new LSCandCheckinEvent(candidate.getApptNum(),
                                                                             candidate.getRegSysId(),
                                                                             program.getProgramCode(),
                                                                             CandidatePostingEventType.NO_SHOW);
                    LSMessageQueue.getInstance().postMessage(checkinEvent);
                }
                else if (candidate.getStatus().equals(STNCandidateStatus.BYPASSED))
                {
                    LSCandCheckinEvent checkinEvent = new LSCandCheckinEvent(candidate.getApptNum(),
                                                                             candidate.getRegSysId(),
                                                                             program.getProgramCode(),
                                                                             CandidatePostingEventType.BY_PASS);
                    LSMessageQueue.getInstance().postMessage(checkinEvent);
                }
            }
        }
    }

    /***
     * Updates the roster with the candidate to be added.
     * @param addSTNRoster
     *            to be used for program roster update.
     */
    public void addSTNRoster(AddSTNRoster addSTNRoster)
    {
        
        ArrayList<STNCandidate> candidates = addSTNRoster.getCandidates();
        // The merged candidates, not the ones the admin station sent, are what get broadcast and
        // written to the CLEP roster.
        ArrayList<STNCandidate> mergedCandidates = persistableObject.addSTNRoster(candidates, addSTNRoster.getUpdatingStation());

        // Since the persistableObject object will potentially merge the newly added candidate, we need to reset the added candidate
        // with the latest and greatest found on the persistableObject object, then post this to all the admin stations
        addSTNRoster.setCandidates(mergedCandidates);

        // Only a CLEP primary writes the candidates to the CLEP roster, before the broadcast.
        if (this.getInstance().isCLEP() && this.getInstance().getCPFinder().isPrimary())
        {
            // Add each validated candidate to the roster on the CLEP system
            for (STNCandidate candidate : mergedCandidates)
            {
                writeClepRosterCandidate(candidate);
            }
        }
        // For ALL admins, send the new roster.
        this.updateAdminStation(addSTNRoster, null);
    }

    /***
     * Delete the candidate from persisted roster
     * @param deleteSTNRoster
     *            to be used for program roster update.
     */
    public void deleteSTNRoster(DeleteSTNRoster deleteSTNRoster)
    {
        
        ArrayList<STNCandidate> candidates = deleteSTNRoster.getCandidates();
        // Whatever the persistable object reports as deleted replaces the message's list before it
        // goes to all admin stations.
        ArrayList<STNCandidate> deletedCandidates = persistableObject.deleteSTNRoster(candidates, deleteSTNRoster.getUpdatingStation());

        // Since the persistableObject object will potentially merge the newly deleted candidate, we need to reset the deleted candidate
        // with the latest and greatest found on the persistableObject object, then post this to all the admin stations
        deleteSTNRoster.setCandidates(deletedCandidates);

        // For ALL admins, send the deleted candidates.
        this.updateAdminStation(deleteSTNRoster, null);
    }

    /**
     * @param deleteSTNRoster
     *            - The message to send to the admin stations
     * @param stationIdNotSend
     *            - The stationId of an Admin Station which is skipped, or null
     */
    public void updateAdminStation(DeleteSTNRoster deleteSTNRoster,
                                      StationId stationIdNotSend)
    {
        // For all the admin stations that correspond to the program code as the candidate,
        // broadcast the candidate that has been merged using the algorithm in the IASPersistableObject method
        // Now post the updated candidate to all the admin codes
        
        // Get the list of admins from the station status
        List<StationStatusData> adminStationList = stationStatus.getStations(deleteSTNRoster.getProgramAdminKey(), StationType.ADMIN_STATION);
        
        for (StationStatusData data : adminStationList)
        {
            if(stationIdNotSend != null && data.getStationId().equals(stationIdNotSend))
                continue;
            
            LOG.info("updateAdminStation(): sending UpdateSTNRoster to " + data.getStationId().getName());
            deleteSTNRoster.setTargetStationId(data.getStationId());
            deleteSTNRoster.setSenderStationId(this.stationId);
            try
            {
                this.asychMsgHandler.sendMessage(deleteSTNRoster);
            } catch (IASCFException e)
            {
                LOG.info("updateAdminStation(): unable to post AddSTNRoster to " + data.getStationId(), e);
            }
        }
        
    }
    
    /**
     * @param addSTNRoster
     *            - The message to send to the admin stations
     * @param stationIdNotSend
     *            - The stationId of an Admin Station which is skipped, or null
     */
    public void updateAdminStation(AddSTNRoster addSTNRoster,
                                      StationId stationIdNotSend)
    {
        // For all the admin stations that correspond to the program code as the candidate,
        // broadcast the candidate that has been merged using the algorithm in the IASPersistableObject method
        // Now post the updated candidate to all the admin codes
        
        // Get the list of admins from the station status
        List<StationStatusData> adminStationList = stationStatus.getStations(addSTNRoster.getProgramAdminKey(), StationType.ADMIN_STATION);
        
        for (StationStatusData data : adminStationList)
        {
            if(stationIdNotSend != null && data.getStationId().equals(stationIdNotSend))
                continue;
            
            LOG.info("updateAdminStation(): sending UpdateSTNRoster to " + data.getStationId().getName());
            addSTNRoster.setTargetStationId(data.getStationId());
            addSTNRoster.setSenderStationId(this.stationId);
            try
            {
                this.asychMsgHandler.sendMessage(addSTNRoster);
            } catch (IASCFException e)
            {
                LOG.info("updateAdminStation(): unable to post AddSTNRoster to " + data.getStationId(), e);
            }
        }
        
    }

    /**
     * @param updateSTNRoster
     *            - The message to send to the admin stations
     * @param stationIdNotSend
     *            - The stationId of an Admin Station which is skipped, or null
     */
    public void updateAdminStation(UpdateSTNRoster updateSTNRoster,
                                      StationId stationIdNotSend)
    {
        // For all the admin stations that correspond to the program code as the candidate,
        // broadcast the candidate that has been merged using the algorithm in the IASPersistableObject method
        // Now post the updated candidate to all the admin codes
        
        // Get the list of admins from the station status
        List<StationStatusData> adminStationList = stationStatus.getStations(updateSTNRoster.getProgramAdminKey(), StationType.ADMIN_STATION);
        
        for (StationStatusData data : adminStationList)
        {
            if(stationIdNotSend != null && data.getStationId().equals(stationIdNotSend))
                continue;
            
            LOG.info("updateAdminStation(): sending UpdateSTNRoster to " + data.getStationId().getName());
            updateSTNRoster.setTargetStationId(data.getStationId());
            updateSTNRoster.setSenderStationId(this.stationId);
            // Example: last stamp 1000 and now 900 gives 0, which also becomes the new last stamp,
            // so the next send at 950 is stamped 950 again.
            long updateTimeStamp = System.currentTimeMillis();
            if(updateTimeStamp < lastCandidateUpdateTimeStamp)
                updateTimeStamp = 0;
            lastCandidateUpdateTimeStamp = updateTimeStamp;
            updateSTNRoster.setSendingTimeStamp(updateTimeStamp);
            try
            {
                this.asychMsgHandler.sendMessage(updateSTNRoster);
            } catch (IASCFException e)
            {
                LOG.info("updateAdminStation(): unable to post UpdateSTNRoster to " + data.getStationId(), e);
            }
        }
        
    }
    
    /**
     * This method is responsible to start the xbt upload.
     * Waits for the config specified time between the cp and station upload.
     * @param targetStationId
     * @return
     */
    public UploadAllXbtLogsResponse uploadXbtLogs(StationId targetStationId)
    {
        // A null target returns a failure response without uploading. Otherwise the proxy uploads
        // its own logs, waits the CP interval, then messages the station and waits the station
        // interval. Any exception, including an interrupted sleep, becomes a failure response with
        // its message.
        if(targetStationId != null )
        {
            try
            {
                CacheProxyDumper.uploadLogsAndScreenCapture(false,
                                                            CacheProxy.getInstance().getMainFrame(),
                                                            CacheProxyConfiguration.getSiteCode(),
                                                            CacheProxyConfiguration.getCacheProxyID(),
                                                            Integer.MAX_VALUE,
                                                            CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat());
                Thread.sleep(getXbtUploadLogCpInterval());
                    
                LOG.info("uploadAllXbtLogs: sending uploadXbtLogsCommand to " + targetStationId.getName());
                UploadXbtLogsMsg uploadXbtLogsMsg = new UploadXbtLogsMsg();
                uploadXbtLogsMsg.setTargetStationId(targetStationId);
                uploadXbtLogsMsg.setSenderStationId(this.stationId);
                try
                {
                    this.asychMsgHandler.sendMessage(uploadXbtLogsMsg);
                    Thread.sleep(getXbtUploadLogStationInterval());
                    LOG.info("sending uploadXbtLogsCommand to " + targetStationId);
                    
                } catch (IASCFException e)
                {
                    LOG.info("uploadXbtLogsMsg(): unable to post uploadXbtLogsMsg to " + targetStationId, e);
                    throw e;
                }
                
                return new UploadAllXbtLogsResponse(true);
            }
            catch (Exception e)
            {
                return new UploadAllXbtLogsResponse(false, e.getMessage());
            }
        }
        return new UploadAllXbtLogsResponse(false);
    }
    
    
    /**
     * Mark a candidate as being launch. This happens on the primary
     * 
     * @param programAdminKey
     *            The program admin this was taken for
     * @param candidateId
     *            The uniqueish STN Candidate ID
     * @param regSysId
     *            The uniqueish RegSys ID
     */
    public void setTestLaunched(ProgramAdminKey programAdminKey, String candidateId, String regSysId)
    {
         // A secondary forwards the update to the primary. The primary, or a proxy with no finder
         // yet, marks the candidate itself, found by candidate and RegSys ID only, and broadcasts
         // it.
         if(this.cpFinder != null && !this.cpFinder.isPrimary())
         {
             SetTestLaunchedMsg message = new SetTestLaunchedMsg(programAdminKey, candidateId, regSysId);
             message.setSenderStationId(stationId);
             this.sendMessageToPrimary(new CFMessage(message));
         }
         else
         {
             STNCandidate candidate = persistableObject.findSTNCandidate(candidateId, regSysId);
         if (candidate != null)
         {
             candidate.setTestLaunched(true);
             
             UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(programAdminKey, candidate, stationId);
             this.updateAdminStation(updateSTNRoster, null);
         }
        }
    }

    /**
     * Creates the message handler and station status, and loads the
     * persistable object from file or creates a new one.
     * 
     * @throws Exception
     */
    private void initializeMode5CP() throws Exception
    {
        LOG.info("initializeMode5CP()");
        asychMsgHandler = new AsynchMessageHandler(this);
        stationStatus = new StationStatus(this);

        // Obtain persistable object either by reading it from file
        // OR by creating a new one.
        persistableObject = getPersistableObjectFromFile();
        if (persistableObject != null)
        {
            try
            {
                persistableObject.setParent(this);
                persistableObject.initializeSTNRoster();
                persistableObject.removeExpiredProgramAdmin();
                persistableObject.removeAdminLock();
                persistableObject.removeStationLocks();
                persistableObject.startPersistTimer();
                LOG.info("initializeMode5CP(): IASPersistableObject is loaded from file with admin size = {}",
                         persistableObject.getProgramAdminSize());

            }
            catch (Throwable thr)
            {
                LOG.info("Failed after reading existing IASPersistable file. Creating new one. Throwable:\n", thr);
                // fatal error, no persistable object (obj) is loaded use a newly create one
                persistableObject = new IASPersistableObject(this);
                persistableObject.setParent(this);
            }
        }
        else
        {
            LOG.info("initializeMode5CP(): No persistableObject loaded from File.");
            // no persistable object (obj) is loaded use a newly create one.
            persistableObject = new IASPersistableObject(this);
            persistableObject.setParent(this);            
        }
    }

    /***
     * Load the STN roster at CP startup.
     */
    private void loadSTNRoster()
    {
        getMainFrame().setStatus("Loading STN Roster...");
        getMainFrame().displayUpdate(progressPanel);
        progressPanel.setProgress(0);
        progressPanel.setStatus("downloading STN roster...");
        // Nothing is downloaded when disconnected; the roster then stays as loaded from file and
        // the progress bar is left at 0.
        if (getInstance().isConnected())
        {
            try
            {
                // load all the STN roster from Server
                STNAdmin stnAdmin;
                // A CLEP site first runs the CLEP candidate cleanup and then fetches the CLEP
                // roster; other sites fetch the STN roster for the site.
                if (isCLEP)
                {
                    clepCandidateCleanup(true);
                    stnAdmin = getLocalServerManager().getLSService().getClepRoster(getSiteCode());
                }
                else
                {
                    stnAdmin = getLocalServerManager().getLSService().getSTNRoster(getSiteCode());
                }
                    
                LOG.info("loadSTNRoster(): Roster returned " + stnAdmin);
                if (stnAdmin == null)
                {
                    LOG.error("Null STNRoster received");
                }
                else
                {
                    // The downloaded roster replaces the stored one; a null reply is only logged
                    // and leaves the file copy in place.
                    persistableObject.setSTNRoster(stnAdmin, true);
                }

                progressPanel.setProgress(100);
                getCache().setLazyDownloadAllowed(true);
            }
            catch (Exception e)
            {
                // Download failures are also reported to the server through the local queue with
                // the site code and message.
                LSStationLogEvent event = new LSStationLogEvent(getSitecode() + " "+ "Error downloading STN Roster:"+e.getMessage());
                LSMessageQueue.getInstance().postMessage(event);
                LOG.warn("loadSTNRoster(): Could not load STN roster", e);
            }
        }
    }
    
    public HashMap<Program, SystemCheck> getHardwareCheckInfo()
    {
        return hdCheckInfo;
    }

    public void verifySystemRequirement()
    {
        final String logHdr = "verifySystemRequirement():";
        // The whole check is skipped when hardware checking is disabled, and hdCheckInfo then
        // stays empty, so startup neither posts nor prompts.
        if(!AdminUtilities.isPerformHardwareCheck())
        {
            LOG.info(logHdr +"ias.perform.hardware.check=false" );
            return;
        }
        
        // Each active program is checked once: expired admins and programs already in hdCheckInfo
        // are skipped, so admins sharing a program reuse its result.
        for (ProgramAdmin progAdmin : getPersistableObject().getProgramAdmin())
        {
            if (progAdmin.isTodayAfterAdminDate())
            {
                LOG.info(logHdr+"Skip expired admin: " + progAdmin.getProgramAdminKey());
                continue;
            }

            Program program = progAdmin.getProgram();
            LOG.info("verifySystemRequirement(): " + program);
            if (hdCheckInfo.get(program) != null)
            {
                LOG.info(logHdr+"The system requirement is already verified.");
                continue;
            }

            // Requirements are looked up by program code plus XXX. For example, ABC is looked up
            // as ABCXXX.
            String programCode = program.getProgramCode() + "XXX";
            SystemRequirementData srd = AdminUtilities.getSystemRequirementData(programCode);
            SystemCheck sc = new SystemCheck(programCode, 1);
            sc.setPropertyList(srd.getPropertyList());
            try
            {
                sc.initialize();
            }
            catch (Exception e)
            {
                // If the hardware cannot be read, the user is warned and the program is left out
                // of hdCheckInfo, so it is neither counted as passed nor failed.
                JOptionPane.showMessageDialog(getMainFrame(),
                                              "iBT was unable to determine this computer's hardware specifications\n" +
                                                      "for the program " + program + ".\n" +
                                                      "Please ensure that this machine meets the published specifications.\n" +
                                                      "If you are unsure about this, please contact the Helpdesk immediately.",
                                              "Warning",
                                              JOptionPane.WARNING_MESSAGE);
                LOG.info(logHdr+"Error for " + program, e);
                continue;
            }

            LOG.info(logHdr+"System info for " + program + ": " + sc.getSystemInfo());
            hdCheckInfo.put(program, sc);
            // The pass flag requires both enough CPU speed and enough memory, and it is stored on
            // this proxy's CPInfo, where getLBCPInfo reads it when choosing a proxy.
            cpFinder.getSelf().addHDCheckInfo(program.getProgramCode(),
                                              sc.isCpuSpeedSufficient() && sc.isMemorySufficient());
            StationLogMessage statusMessage = new StationLogMessage(stationId,
                                                                    StationLogType.SYSTEM_REQUIREMENT_LOG,
                                                                    null,
                                                                    getSitecode(),
                                                                    sc.getSystemInfo());
    
            if (sc != null)
            {
                LOG.info("SysCheck:OS {}", sc.getTestCenterStationLogInfo().getOsText());
                LOG.info("SysCheck:CPU Speed {}", sc.getTestCenterStationLogInfo().getCpuSpeed());
                LOG.info("SysCheck:CPU ID {}", sc.getTestCenterStationLogInfo().getCpuID());
                LOG.info("SysCheck:MAC {}", sc.getTestCenterStationLogInfo().getPrimaryMACAddress());
                LOG.info("SysCheck:MAC Desc {}", sc.getTestCenterStationLogInfo().getPrimaryMACAddressDesc());
                
                statusMessage.setSystemCheck(sc);
            }
            LSMessageQueue.getInstance().postMessage(statusMessage);
    
            // Builds text such as "ABC:\nInsufficient memory!\n" that is only logged; the user
            // sees results through promptHDCheckInfo.
            String errorMsg = program + ":\n";
            if (!sc.isCpuSpeedSufficient())
            {
                errorMsg += "Insufficient CPU speed!\n";
            }
            if (!sc.isMemorySufficient())
            {
                errorMsg += "Insufficient memory!\n";
            }
            LOG.info(logHdr+"Complete verifying system requirement.");

            LOG.info(logHdr+"Problems detected: " + errorMsg);
        }
    }
    
    /**
     * When every checked program failed, an error is shown and STATUS_ERROR shutdown follows. When
     * only some failed, a warning lists failed and passed codes, with the trailing ", " removed.
     * For example, passed ABC and failed DEF show DEF as failed and ABC as passed.
     */
    private void promptHDCheckInfo()
    {
        boolean isHDFailedAllPrograms = true;
        String hdFailedPrograms = "";
        String hdPassedPrograms = "";
        for (Program program: hdCheckInfo.keySet())
        {
            SystemCheck sc = hdCheckInfo.get(program);
            if (sc.isCpuSpeedSufficient() && sc.isMemorySufficient())
            {
                isHDFailedAllPrograms = false;
                hdPassedPrograms += program.getProgramCode() + ", ";
                
            }
            else
            {
                hdFailedPrograms += program.getProgramCode() + ", ";
            }
        }
        
        if (hdCheckInfo.size() > 0)
        {
            if (isHDFailedAllPrograms)
            {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "This computer does not meet minimum system requirements!",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
            else
            {
                // The length check of at least 3 ensures there is at least one code plus its ", "
                // before two characters are cut off.
                if (hdFailedPrograms.length() >= 3)
                {
                    hdFailedPrograms = hdFailedPrograms.substring(0, hdFailedPrograms.length() - 2);
                    if (hdPassedPrograms.length() >= 3)
                    {
                        hdPassedPrograms = hdPassedPrograms.substring(0, hdPassedPrograms.length() - 2);
                    }
                    JOptionPane.showMessageDialog(getMainFrame(),
                            "This computer does not meet minimum system requirements.\n"
                                    + "Programs with system requirement failed : " + hdFailedPrograms
                                    + "\n"
                                    + "Programs with system requirement passed : " + hdPassedPrograms,
                            "Warning",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    public HashMap<Program, SystemCheck> getHDCheckInfo(String machineId)
    {
        // Lookup is case-insensitive because keys are upper-cased on insert. A miss is logged with
        // every known id and returns null.
        HashMap<Program, SystemCheck> hdCheckInfo = hdCheckInfoCache.get(machineId.toUpperCase());
        if (hdCheckInfo == null)
        {
            String s = "HD Check Info - CP IDs: ";
            for (String key: hdCheckInfoCache.keySet())
            {
                s += key + "; ";
            }

            LOG.info(s.substring(0, s.length() - 2));
        }
        return hdCheckInfo;
    }

    public void addHDCheckInfo(String machineId, HashMap<Program, SystemCheck> hdCheckInfo)
    {
        // Results for the same machine id replace earlier ones.
        hdCheckInfoCache.put(machineId.toUpperCase(), hdCheckInfo);
    }
    
    /***
     * Use this api to get the CP info which reside on same site.
     * This function should be called on the primary station admin and 
     * implement round robin to distribute the launch
     * 
     * Returns a hashmap with CP info
     * {"machineId","..."}
     * {"CPurl","..."}
     * {"CPMacAddress","..."}
     * 
     * @param id machineId launched from
     * @param program The program of the launch
     * @param cpInfoList The secondary CPs to choose from; this CP is added to it
     */
    
    @SuppressWarnings("unused")
    public HashMap<String, String> getLBCPInfoUsingRoundRobin(String id, Program program, ArrayList<CPInfo> cpInfoList) throws Exception
    {
        
        HashMap<String, String> map = new HashMap<String, String>();
        CPInfo selectedCP = null;
        
        CPInfo self = cpFinder.getSelf();
        //Add one more CP info for selecting primary as well
        cpInfoList.add(self);
        
        // The list now holds the secondary CPs plus the primary
        while (true)
        {
            // Example: two secondaries plus self make 3 entries. With roundRobin 3, it resets to
            // 0, index 0 is picked and roundRobin becomes 1.
            if (cpInfoList.size() - 1 < roundRobin)
            {
                roundRobin = 0;
            }
            else
            {
                selectedCP = cpInfoList.get(roundRobin);
                LOG.info("LaunchTestSequence : Selected Secondary CP with index [{}]", roundRobin);
                roundRobin++;
                break;
            }
        }

        // Select the CP round robin and then package
        // machineId, Url and MAC addr in map and return to RemoteStationInterface
        // for further processing.
        map.put("machineId", selectedCP.getMachineId());
        map.put("CPurl"    , selectedCP.getUrl());
        map.put("CPMacAddress"    , selectedCP.getMacAddress());
                
           return map;
    }
    
    /***
     * Use this api to get the CP info which may not reside on same site.
     */
    
    public HashMap<String, String> getLBCPInfo(String id, Program program) throws Exception
    {
        String logHdr = "getLBCPInfo()";
        ArrayList<CPInfo> cpInfoList = getSecondaryIASSevers();
        CPInfo self = cpFinder.getSelf();

        HashMap<String, String> map = new HashMap<String, String>();

        if (id == null || id.equals(""))
        {
            LOG.info(logHdr+"New CP request");
            // With no secondaries the primary is returned only if it passed the hardware check for
            // the program; otherwise an exception is thrown.
            if (cpInfoList == null || cpInfoList.size() == 0)
            {
                LOG.info(logHdr+"No secondary CP available, Primary CPInfo = " + self.toString());
                if (!self.isHDCheckPassed(program.getProgramCode()))
                    throw new Exception(logHdr+"The HD check failed for primary CP, program = " + program.getProgramCode());
                LOG.info(logHdr+"No other CP available, returning Primary CPInfo..." + self.toString());
                map.put("machineId", self.getMachineId());
                map.put("CPurl", self.getUrl());
                map.put("CPMacAddress", self.getMacAddress());
                return map;
            }

            // Removing and re-adding keeps self in the list exactly once, at the end.
            if (cpInfoList.contains(self))
            {
                cpInfoList.remove(self);
            }
            
            cpInfoList.add(self);
            
            String cpList = "";
            String cpListWCheck = "";
            ArrayList<CPInfo> capableCPList = new ArrayList<CPInfo>();
            for (CPInfo cpInfo : cpInfoList)
            {
                cpList += cpInfo.getCpId() + ", ";
                if (cpInfo.isHDCheckPassed(program.getProgramCode()))
                {
                    capableCPList.add(cpInfo);
                    cpListWCheck += cpInfo.getCpId() + ", ";
                }
            }
            
            cpList = cpList.length() > 2 ? cpList.substring(0, cpList.length() -2) : cpList;
            cpListWCheck = cpListWCheck.length() > 2 ? cpListWCheck.substring(0, cpListWCheck.length() -2) : cpListWCheck;
            LOG.info(logHdr+"CP list = " + cpList);
            LOG.info(logHdr+"CP list with HD check passed = " + cpListWCheck);

            if (capableCPList.size() == 0)
            {
                throw new Exception(logHdr+"There is no CP passed HD check, program = " + program.getProgramCode());
            }
            
            CPInfo minCPInfo = capableCPList.get(0);
            // The primary's session count is doubled, which steers launches toward secondaries.
            // For example, primary with 2 sessions weighs 4, secondary with 3 weighs 3, so the
            // secondary wins.
            int minSession = getTestSessions(minCPInfo) * (minCPInfo.isPrimary() ? 2 : 1);
            LOG.info(logHdr+"1) Load: " +minSession+ "  ID: " + minCPInfo);
            
            int i = 1;
            for (CPInfo currentCPInfo : capableCPList)
            {
                // The first capable proxy already seeds the minimum, so the loop skips it; i is
                // the 1-based position used in the log lines.
                if (i == 1)
                {
                    i++;
                    continue;
                }

                int currentSessions = getTestSessions(currentCPInfo) * (currentCPInfo.isPrimary() ? 2 : 1);
                LOG.info(logHdr+(i++) + ") Load: " +(currentSessions)+ "  ID: " + currentCPInfo);

                // Prefer the CP with the lower weighted load
                if (minSession > currentSessions)
                {
                    LOG.info(logHdr+"Selecting " + (i - 1) + ". Because load is lower");
                    minCPInfo = currentCPInfo;
                    minSession = currentSessions;
                }
                // If equal, move away from the primary CP.
                else if (minSession == currentSessions)
                {
                    // On a tie the choice moves away from the primary. For example, primary 1
                    // session (weight 2) against secondary 2 sessions (weight 2) selects the
                    // secondary. Because self comes last, an earlier secondary is never replaced
                    // by the primary on a tie.
                    if (minCPInfo.isPrimary())
                    {
                        LOG.info(logHdr+"Selecting " + (i - 1) + " because load is equal and previous choice is primary");
                        minCPInfo = currentCPInfo;
                        minSession = currentSessions;
                    }
                }
            }
            LOG.info(logHdr+"Min = " + minCPInfo.toString());
            
            map.put("machineId", minCPInfo.getMachineId());
            map.put("CPurl", minCPInfo.getUrl());
            map.put("CPMacAddress", minCPInfo.getMacAddress());
            return map;
        }

        if (!cpInfoList.contains(self))
        {
            cpInfoList.add(self);
        }
        
        for (CPInfo cpInfo : cpInfoList)
        {
            // Prefix match in list order: the first proxy whose machine id begins with id wins,
            // and self is appended last.
            if (cpInfo.getMachineId().startsWith(id))
            {
                LOG.info("getLBCPInfo(): Relaunch candidate CPInfo: " + cpInfo.toString());
                map.put("machineId", cpInfo.getMachineId());
                map.put("CPurl", cpInfo.getUrl());
                map.put("CPMacAddress", cpInfo.getMacAddress());
                return map;
            }
        }
        
        throw new Exception("Cannot restart the Candidate, the original CP is still down.");
    }
    
    /**
     * Counts candidates assigned to the proxy's machine id whose status is CHECKED_IN,
     * IN_PROGRESS, BREAK, RESTARTED or LAUNCH_REQUEST. Only admins with at least one workstation
     * in station status are counted, and admins without a stored roster are skipped.
     */
    private int getTestSessions(CPInfo cpInfo)
    {
        List<StationStatusData> allWorkStation = stationStatus.getAllWorkstation();
        // this set is to avoid duplicate check and use less CPU
        HashSet<ProgramAdminKey> adminCodeSet = new HashSet<ProgramAdminKey>();

        for (StationStatusData workStation : allWorkStation)
        {
            adminCodeSet.add(workStation.getProgramAdminKey());
        }
        String machineId = cpInfo.getMachineId();
        int count =0;
        for(ProgramAdminKey key :adminCodeSet){
            STNRoster stnRoster = persistableObject.getSTNRoster(key);
            if (stnRoster == null)
            {
                continue;
            }
            ArrayList<STNCandidate> candidates = stnRoster.getCandidates();
            for(STNCandidate candidate : candidates){
                STNCandidateStatus status = candidate.getStatus();
                if(candidate.getCPmachineId() != null && candidate.getCPmachineId().equals(machineId) && (status.equals(STNCandidateStatus.CHECKED_IN) || status.equals(STNCandidateStatus.IN_PROGRESS)
                                         		|| status.equals(STNCandidateStatus.BREAK) || status.equals(STNCandidateStatus.RESTARTED) || status.equals(STNCandidateStatus.LAUNCH_REQUEST)))
                {
                    count++;
                }
            }           
        }
        return count;
    }

    public boolean sendMessageToPrimary(CFMessage cfMsg)
    {
        boolean bRet = false;

        // Returns false without sending while no CMM exists, which is always the case on a
        // primary.
        if (cpMode5CMM == null)
        {
            LOG.warn("No CFCMM to send message to primary! Cannot send message of type {}",
                     cfMsg.getPayload().getClass().getName());
        }
        else
        {
            LOG.debug("Payload is of type " + cfMsg.getPayload().getClass().getName());
            cpMode5CMM.sendMessageToPrimary(cfMsg);
            bRet = true;
        }

        return bRet;
    }

    /**
     * Shutdown does not wait for sessions to end; the status is set before shutdown is called so
     * the stopping state is already visible while shutdown runs.
     */
    public void shutDownFromLossToPrimary()
    {
        LOG.error("Shutting down IAS server because the connection to the original primary IAS server is gone.");
        setShutdownMessage("Shutting down due to lost connection to primary.");
        setWaitForSessionsToEnd(false);
        setStatus(CacheProxyStatus.STATUS_STOPPING_SERVER);
        shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
    }

    /***
     * Verifies this CP as the primary to be announced.
     * @param primary CPInfo
     * @return
     */
    
    public boolean setAsPrimaryIASServer(CPInfo primary)
    {
        boolean bRet = false;

        // Verify that this is the expected cp
        if (0 != primary.compare(cpFinder.getSelf()))
        {
            LOG.debug("setAsPrimaryIASServer(): Not the primary, returning");
        }
        else if (this.formerPrimaryCPInfo != null)
        {
            // This was a secondary to primary switch, so abort
            shutDownFromLossToPrimary();
        }

        return bRet;
    }

    /***
     * Starts IAS client communication with the primary IAS server.
     * @param primary designated IAS server of type {@link CPInfo}
     */
    public boolean setAsSecondaryIASServer(CPInfo primary)
    {
        final boolean bRet = true;

        // A second announcement naming a different primary cpId ends this proxy. The same primary
        // again goes on to rebuild the CMM.
        if (formerPrimaryCPInfo != null
                && !formerPrimaryCPInfo.getCpId().equalsIgnoreCase(primary.getCpId()))
        {
            // Another switch over to another supposed secondary, quit here
            shutDownFromLossToPrimary();
        }
        else
        {
            formerPrimaryCPInfo = primary;
            if (cpFinder == null || primary == null)
            {
                LOG.debug("NULL CPFinder or secondary, return.");
            }
            else
            {
                try
                {
                    // Creates the link to the primary and sets the window title. On CLEP sites it
                    // also sends the local CLEP roster. Exceptions here are only logged at debug
                    // level, and the hardware posting below still runs.
                    cpMode5CMM = new CacheProxyMode5CMM(this, cpFinder.getSelf(), primary);
                    String title = "Secondary Cache Proxy for [" + getSitecode().toUpperCase() + "]";
                    if (CacheProxyConfiguration.isUnifyCP())
                    {
                        title = "Unify " + title;
                    }
                    getMainFrame().setTitle(title);
                    if(isCLEP)
                    {
                        sendClepRosterToPrimary();
                    }
                }
                catch (Exception e)
                {
                    LOG.debug("Error:\n", e);
                }
                
                if (hdCheckInfo.size() > 0)
                {
                    try
                    {
                        // Hardware results go to the primary through the CMM, not the asynchronous
                        // handler used on the primary. If no CMM was built, sendMessageToPrimary
                        // only logs and returns false.
                        PostHDInfoMsg message = new PostHDInfoMsg(cpFinder.getSelf().getMachineId(), hdCheckInfo);
                        message.setSenderStationId(stationId);
                        message.setTargetStationId(new StationId("IASLocalServer"));
                        CFMessage cfMsg = new CFMessage(message);
                        this.sendMessageToPrimary(cfMsg);
                        LOG.info("HD check info is posted to primary");
                    }
                    catch (Exception e)
                    {
                        LOG.info("Error posting HD info to primary:\n", e);
                    }
                }
            }
        }

        return bRet;
    }

    /***
     * Determines whether this IAS Server CP is the primary.
     * 
     * @return true if this IAS server node is primary, null if there is no CPFinder
     */
    @Override
    public Boolean isPrimary()
    {
        // Returns a Boolean so that "not yet known" can be told apart; it is null until startup()
        // has created the finder.
        if (this.cpFinder != null)
            return this.cpFinder.isPrimary();
        return null;
    }

    /***
     * Determine TCAs for all station admins on this CP
     * @param tcaProfileList
     */
    public void setPrimaryTCAProfile(List<TCAProfile> tcaProfileList)
    {
        // Exactly the stored profile whose STN user name equals the current one, ignoring case, is
        // marked as primary login. Every other profile is cleared, as are all profiles when this
        // proxy's user name is null.
        for (TCAProfile tcaProfile : tcaProfileList)
        {
            tcaProfile.setPrimaryLogin(false);
            if (this.profile.getStnUsername() != null && tcaProfile.getStnUsername().equalsIgnoreCase(this.profile.getStnUsername()))
            { 
                tcaProfile.setPrimaryLogin(true);
            }
        }
    }
    
    /***
     * 1) clear hdCheckInfo map
     * 2) clear remote cache
     * 3) remove values from local CPInfo Object
     */
    public void removeHDCheck()
    {
        // Clears both this proxy's results and the per-machine cache. The flags on this proxy's
        // CPInfo are also removed when the finder is available, so getLBCPInfo no longer sees
        // earlier passes.
        hdCheckInfo.clear();
        hdCheckInfoCache.clear();
        if (cpFinder != null && cpFinder.getSelf() != null)
        {
            cpFinder.getSelf().removeHDCheck();
        }
        else
        {
            LOG.info("removeHDCheck(): cpFinder = null or cpFinder.getSelf() = null");
        }
    }
    
    public void logSTNCandidateStatusChange(STNCandidate candidate, String reason)
    {
        // Once a cpId is known, the log is attributed to a local-server station id "LS::" plus
        // that cpId; otherwise to this proxy's generated station id.
        if (CacheProxyMode5.getInstance().cpInfoData != null && CacheProxyMode5.getInstance().cpInfoData.getCpId() != null)
            logSTNCandidateStatusChange(
                    candidate,
                    reason,
                    new StationId("LS::" + CacheProxyMode5.getInstance().cpInfoData.getCpId(), StationType.LOCAL_SERVER));
        else
            logSTNCandidateStatusChange(candidate, reason, this.stationId);
    }
    
    public void logSTNCandidateStatusChange(STNCandidate candidate, String reason, StationId updatingStation)
    {
        // The log names the candidate's admin key, the site and the new status name with the
        // reason, and the full candidate is attached to the message.
        StationLogMessage logMessage = new StationLogMessage(updatingStation,
                                                             StationLogType.STN_APPOINTMENT_STATUS,
                                                             candidate.getProgramAdminKey(),
                                                             getSiteCode(),
                                                             "Appt status changed: " + candidate.getStatus().getName() + ": Reason = " + reason);
        LOG.info("logSTNCandidateStatusChange():Logging status change for candidate " +
                candidate.buildApptIdForDisplay() +
                " to status " +
                candidate.getStatus());
        logMessage.setCandidate(candidate);
        LSMessageQueue.getInstance().postMessage(logMessage);
    }

    /**
     * Removes the given station from the station lists of every stored upload command and sends an
     * email alert when a removal was recorded. Any exception is returned as a failure response
     * with its text.
     */
    public ClearXbtUploadLogCommandResponse clearXbtUploadLogCommand(String stationId)
    {
        LOG.info("clearXbtUploadLogCommand received for " + stationId);
        try
        {
            List<XbtUploadLogCommand> xbtUploadLogCommands = getPersistableObject().getXbtUploadLogCommand();
            boolean removed = false;
            for(XbtUploadLogCommand x : xbtUploadLogCommands)
            {
                LOG.info("clearXbtUploadLogCommand for " +x.toString());
                ArrayList<String> stationIDs = x.getStationID();
                ArrayList<String> toRemove = new ArrayList<String>();
                for(String stationID : stationIDs)
                {
                    if(stationID.equals(stationId))
                    {
                        toRemove.add(stationId);
                        removed = true;
                    }
                }
                if(removed)
                {
                    x.getStationID().removeAll(toRemove);                
                    String subject = "xbt uploader finished uploading for  " + stationId;
                    emailXBTuploadAlert(getCacheProxyStartupInfo(), subject);
                }
                LOG.info("clearXbtUploadLogCommand complete, remaining is : " + x.toString());            
            }
        }
        catch(Exception e)
        {
            return new ClearXbtUploadLogCommandResponse(false, e.toString());
        }
        return new ClearXbtUploadLogCommandResponse(true);
    }
    
    
    /**
     * True only when a stored command lists the station and its expiration is later than now.
     * Expired commands and unknown stations give false, and exceptions give false with the
     * exception text.
     */
    public GetXbtUploadLogCommandResponse getXbtUploadLogCommand(String stationId)
    {
        LOG.info("getXbtUploadLogCommand received for " + stationId);
        try
        {
            List<XbtUploadLogCommand> xbtUploadLogCommands = getPersistableObject().getXbtUploadLogCommand();
            LOG.info("existing xbtUpload command: ");
            for(XbtUploadLogCommand x : xbtUploadLogCommands)
            {
                LOG.info(x.toString());
                if(x.getStationID().contains(stationId))
                {
                    long expiration = x.getExpiration();
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if(expiration > currentTime)
                    {
                        return new GetXbtUploadLogCommandResponse(true);
                    }
                }
            }
        }
        catch(Exception e)
        {
            return new GetXbtUploadLogCommandResponse(false, e.toString());
        }
        return new GetXbtUploadLogCommandResponse(false);
    }
    
    @Override
    protected CacheProxySessionListener getCacheProxySessionListener()
    {
        // Returns a new listener on every call; it is an inner class, so it reads this proxy's
        // station id and main frame.
        return new CacheProxyMode5SessionListener();
    }
    
    /**
     * Decides per incoming CF request whether it should count as session activity. Listed polling
     * requests and self-posted hardware messages only refresh the session entry on the main frame;
     * everything else goes to the base listener.
     */
    protected class CacheProxyMode5SessionListener extends CacheProxySessionListener implements CFRequestEventListener
    {
        protected CacheProxyMode5SessionListener()
        {
            super();
        }
        
        @Override
        public void preInvoke(String sessionId, Object request)
        {
            boolean updateLastActivityTime = true;
            if (request instanceof CFServiceRequest)
            {
                CFServiceRequest serviceRequest = (CFServiceRequest) request;
                Object[] args = serviceRequest.getArguments();

                // Last activity time is not tracked for message server pull/setup requests from the admin system, and
                // also posting the HD info message. Otherwise, last activity time is kept track of.
                if (((serviceRequest.getMethodName().equals("pullMessage") || serviceRequest.getMethodName().equals("setup")) &&
                        serviceRequest.getServiceName().equals("MessagePullService")))
                {
                    String arg1 = (String) args[0];
                    String arg2 = (String) args[1];

                    if (arg1.equals("IbtAdminSystem") && arg2.equals("IASLocalServer"))
                    {
                        updateLastActivityTime = false;
                    }
                }

                else if (args.length == 3 && args[2] instanceof CFMessage)
                {
                    CFMessage message = (CFMessage) args[2];

                    if (message.getPayload() instanceof PostHDInfoMsg &&
                            ((PostHDInfoMsg) message.getPayload()).getSenderStationId().equals(CacheProxyMode5.this.getStationId()))
                    {
                        updateLastActivityTime = false;
                    }
                }
            }
            if (!updateLastActivityTime)
            {
                long timestamp = System.currentTimeMillis();
                // The session entry is refreshed with the current time and a null third argument,
                // instead of going through the base preInvoke.
                CacheProxyMode5.this.getMainFrame().updateSession(sessionId, timestamp, null);
            }
            else
            {
                super.preInvoke(sessionId, request);
            }
        }

    }
    
    /**
     * Returns true when the check is disabled or the limit is 0 or less. Otherwise the required
     * free space is the limit minus the current package cache size, and a shortfall posts a log to
     * the front of the queue and returns false.
     */
    public boolean verifyDiskSpaceRequirement() throws Exception 
    {
        final String logHdr = "verifyDiskSpaceRequirement():";
        if(!AdminUtilities.isPerformDiskSpaceCheck())
        {
            LOG.info(logHdr +"ias.perform.diskspace.check=false" );
            return true;
        }
        // The limit is configured in decimal megabytes: 5000 becomes 5,000,000,000 bytes.
        long diskSpaceLimit = CacheProxyConfiguration.getDiskSpaceLimit() * 1000L * 1000L;
        LOG.info("Disk space Check: The threshold specified in the config:"+diskSpaceLimit);
        if (diskSpaceLimit <= 0) {
            LOG.info("Disk space Check: The property ibt.cp.diskspace.min.limit is set to 0. Skipping the disk space check.");
            return true;
        }
        File pkgCacheFileDir = new File(CacheProxyConfiguration.getResultsDirectory(),"packageCache");
        long minDiskSpace = diskSpaceLimit;
        long packageSize = 0;
        if (pkgCacheFileDir.exists()) 
        {
            packageSize = getFolderSize(pkgCacheFileDir);
            // The existing package cache counts toward the limit. For example, limit 5,000,000,000
            // and cache 2,000,000,000 need 3,000,000,000 free; with 2,500,000,000 usable, the
            // check fails and reports 2500 MB against 3000 MB.
            minDiskSpace = diskSpaceLimit - packageSize;
        }
        // Free space is measured on the parent of the test launch data root, not on the package
        // cache folder.
        File logFolder = new File(ServerProperties.getTestLaunchDataRootDirectory()).getParentFile();
        long availableSpace = logFolder.getUsableSpace();
        LOG.info("Disk space Check: Disk space required in the config:"+diskSpaceLimit+";Existing package folder size:"+packageSize);
        LOG.info("Disk space Check:Available free space on the disk:"+availableSpace+"; Required free space:"+minDiskSpace);
        if(availableSpace < minDiskSpace) 
        {
            StationLogMessage statusMessage = new StationLogMessage(stationId, StationLogType.SYSTEM_REQUIREMENT_LOG, null, getSitecode(), 
                    "The disk space check failed:Available free space on the disk:"+availableSpace/1000000+" MB; Required free space:"+minDiskSpace/1000000+" MB");
            LSMessageQueue.getInstance().postMessageToFront(statusMessage);
            return false;
        }
        return true;
    }
    
    /**
     * Recursively sums file lengths in bytes under the folder, including every subdirectory.
     */
    public static long getFolderSize(File folder) 
    { 
        long foldersize = 0; 
        File[] filelist = folder.listFiles(); 
        for (int i = 0; i < filelist.length; i++) 
        { 
            if (filelist[i].isDirectory()) { 
                foldersize += getFolderSize(filelist[i]); 
            } else { 
                foldersize += filelist[i].length(); 
            } 
        }
        return foldersize; 
    } 
    

    public void updateScoreFields(ProgramAdminKey programAdminKey,
            String candidateId,
            String regSystemId,
            int scoreFlag,
            Map<String, SKMScoreData> testScoreMap)
    {
        // A secondary forwards the score to the primary. The primary stores the flag and scores on
        // the candidate and sends it through updateSTNRoster, which merges, broadcasts and may
        // post a check-in event.
        if(this.cpFinder != null && !this.cpFinder.isPrimary())
        {
            SetTestScoreMsg message = new SetTestScoreMsg(programAdminKey, candidateId, regSystemId,scoreFlag,testScoreMap);
            message.setSenderStationId(stationId);
            this.sendMessageToPrimary(new CFMessage(message));
        }
        else
        {
            STNCandidate candidate = this.getPersistableObject().findSTNCandidate(candidateId, regSystemId);
            if (candidate != null)
            {
                candidate.setScoreFlag(scoreFlag);
                candidate.setTestScore(testScoreMap);
                
                UpdateSTNRoster updateSTNRoster = new UpdateSTNRoster(programAdminKey, candidate, stationId);
                this.updateSTNRoster(updateSTNRoster);
            }
        }
    }

    @Override
    public void sendAdminAlert(String msg, String note)
    {
        // Builds one REAUTHENTICATION_REQUIRED alert carrying the given text and note and sends it
        // to every admin station.
        AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.REAUTHENTICATION_REQUIRED, null, null, null);
        AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);
        
        queueEntry.setText(msg);
        queueEntry.setNote(note);
        
        // The catch is outside the loop, so a send failure to one station ends the loop and later
        // stations get no alert.
        try
        {
            
            List<StationStatusData> adminstationList = getInstance().getStationStatus().getAllAdminstation();
            
            for (StationStatusData data : adminstationList)
            {
                LOG.info("AdminAlertMsgCommand: sending admin alert to station " + data.getStationId().getName());
                alertMsg.setTargetStationId(data.getStationId());
                alertMsg.setSenderStationId(getInstance().getStationId());
                this.getAsynchMessageHandler().sendMessage(alertMsg);
            }
        }
        catch (IASCFException e)
        {
            LOG.info("failed to send admin alerts");
        }
        
    }
    
    public void sendAdminAlertToSpecificAdmins(AdminAlertMsg alert, ProgramAdminKey admin)
    {
        try
        {
            List<StationStatusData> adminstationList = getInstance().getStationStatus().getAllAdminstation();
            
            for (StationStatusData data : adminstationList)
            {
                // Only stations whose program admin key equals the given admin receive the alert;
                // a null admin key on a station would throw here.
                if (!data.getProgramAdminKey().equals(admin))   
                    continue;
                
                LOG.info("AdminAlertMsgCommand: sending admin alert to station " + data.getStationId().getName());
                alert.setTargetStationId(data.getStationId());
                alert.setSenderStationId(getInstance().getStationId());
                this.getAsynchMessageHandler().sendMessage(alert);
            }
        }
        catch (IASCFException e)
        {
            LOG.info("failed to send admin alerts");
        }
    }
    
    public void sendAdminAlertToAllAdminStations(AdminAlertMsg alertMsg)
    {
        try
        {
            // The same message object is re-targeted for each admin station; as in sendAdminAlert,
            // the first send failure stops the remaining sends.
            List<StationStatusData> adminstationList = getInstance().getStationStatus().getAllAdminstation();

            for (StationStatusData data : adminstationList)
            {
                LOG.info("AdminAlertMsgCommand: sending admin alert to station " + data.getStationId().getName());
                alertMsg.setTargetStationId(data.getStationId());
                alertMsg.setSenderStationId(getInstance().getStationId());
                this.getAsynchMessageHandler().sendMessage(alertMsg);
            }
        }
        catch (IASCFException e)
        {
            LOG.info("failed to send admin alerts" + e.getMessage());
        }
    }
    
    @Override
    public void logReauthenticationMessage()
    {
     StationLogMessage logMsg = new StationLogMessage(stationId, StationLogType.LOG_MESSAGE, null, getSitecode(), "Cache Proxy shutdown due to mid night re-authentication failure");
        LSMessageQueue.getInstance().postMessage(logMsg);
    }
    
    @Override
    public void logReauthenticationSuccessMessage() {
        StationLogMessage logMsg = new StationLogMessage(stationId, StationLogType.LOG_MESSAGE, null, getSitecode(), "Cache Proxy mid night re-authentication successful");
        LSMessageQueue.getInstance().postMessage(logMsg);
    }

    /**
     * A secondary forwards the alert to the primary. The primary adds or replaces the entry in its
     * queue, and only alerts with sequence number -1, which marks them as coming from the server,
     * are broadcast to all admin stations.
     */
    public void processAdminAlertMessage(AdminAlertMsg alertMsg)
    {
        if (cpFinder != null && !cpFinder.isPrimary())
        {
            if (cpFinder != null && !cpFinder.isPrimary())
            {
                alertMsg.setSenderStationId(getStationId());
                this.sendMessageToPrimary(new CFMessage(alertMsg));
            }
        } else
        {
            boolean isFromServer = alertMsg.getEntry().getSequenceNum() == -1;

            getInstance().getPersistableObject().addOrReplaceAdminAlertQueueEntry(alertMsg.getEntry());
            
            if(isFromServer)
            {
                getInstance().sendAdminAlertToAllAdminStations(alertMsg);
            }
        }
        
    }
    
    public ArrayList<CPInfo> getCPInfo() throws Exception
    {
        // Connected secondaries plus this proxy, added once at the end if not already in the list.
        ArrayList<CPInfo> list = getSecondaryIASSevers();
        CPInfo self = cpFinder.getSelf();
        if (!list.contains(self))
        {
            list.add(self);
        }    
        return list;
    }   
    
    /**
     * Returns true if packages for pkgID is already loaded on the local server.
     * @param pkgId The package ID
     * @return true if package is already loaded on local server
     */
    protected boolean isPackageLoaded(String pkgId)
    {
        // Exact, case-sensitive match on the package id among the packages the cache manager
        // reports as loaded.
        List<PackageAdminData> list = CacheManager.getInstance().getLoadedPackages();
        for (PackageAdminData entry : list)
        {
            if (entry.getPkgId().equals(pkgId))
            {
                return true;
            }
        }
        return false;
    }
    
    /***
     * CLEP checkin. Please see {@link CacheProxyMode5Clep}
     * @param request
     * @return
     * @throws Exception
     */
    public GetClepCheckinResponse doClepCheckin(GetClepCheckin request) throws Exception
    {
        return clepCPHelper.doClepCheckin(request);
    }
    
    /***
     * CLEP cancel checkin. Please see {@link CacheProxyMode5Clep}
     * @param request
     * @return
     * @throws Exception
     */
    public GetClepCancelResponse doClepCancel(GetClepCancel request) throws Exception
    {
        return clepCPHelper.doClepCancel(request);
    }
    
    /***
     * CLEP consume checkin. Please see {@link CacheProxyMode5Clep}
     * @param request
     * @return
     * @throws Exception
     */
    public GetClepConsumeResponse doClepConsume(GetClepConsume request) throws Exception
    {
        return clepCPHelper.doClepConsume(request);
    }
    
    /***
     * Sends the CLEP roster to the primary. Please see {@link CacheProxyMode5Clep}
     * @throws Exception
     */
    public void sendClepRosterToPrimary() throws Exception
    {
        clepCPHelper.sendClepRosterToPrimary();
    }
    
    /***
     * CLEP roster. Please see {@link CacheProxyMode5Clep}
     * @param inst
     * @return
     * @throws Exception
     */
    public GetClepRosterResponse<STNCandidate> getClepRoster(GetClepRoster inst) throws Exception
    {
        return clepCPHelper.getClepRoster(inst);
    }
    
    /***
     * Round trip flag. Please see {@link CacheProxyMode5Clep}
     * @param inst
     * @return
     * @throws Exception
     */
    public GetRoundTripFlagResponse getRoundTripFlag(GetRoundTripFlag inst) throws Exception
    {
        return clepCPHelper.getRoundTripFlag(inst);
    }

    /***
     * Saves a candidate to the CLEP roster. Please see {@link CacheProxyMode5Clep}
     * @param candidate STNCandidate to be saved
     */
    public void writeClepRosterCandidate(STNCandidate candidate)
    {
        clepCPHelper.writeClepRosterCandidate(candidate);
    }
    
    
    @Override
    public void clepCandidateCleanup(boolean startup)
    {
        // Cleanup runs only on a CLEP primary; cpFinder must already exist, so this must not run
        // before startup() has created it.
        if (this.isCLEP() && this.getCPFinder().isPrimary())
        {
            clepCPHelper.clepCandidateCleanup(startup);
        }
    }
    
    /***
     * CLEP quick launch. Please see {@link CacheProxyMode5Clep}
     * @param request The quick launch request
     * @return response {@link GetClepQuickLaunchCandidateResponse} candidate to start the test
     */
    public GetClepQuickLaunchCandidateResponse getClepQuickLaunchCandidate(GetClepQuickLaunchCandidate request) throws Exception
    {
        return clepCPHelper.getClepQuickLaunchCandidate(request);
    }
    
    /***
     * Cleanup check-in states for admin/station at t-center
     * @param stationId Admin station ID
     */
    public void doClepCheckinCleanupForAdminStation(String stationId)
    {
        if (isCLEP && stationId != null) {
            clepCPHelper.doClepCheckinCleanupForAdminStation(stationId);
        }
    }

    /**
     * Marks the keyboard hook as not installed before loading the native library.
     */
    @Override
    protected void loadNative()
    {
        Native.setHookNotInstalled(true);

        super.loadNative();
    }
    
    public void sendSecurePasswdToSecondaries(String passwd)
    {
        // One message object goes to each connected secondary that has a registered CPInfo.
        CFMessage msgTokenPersist = new CFMessage(new PersistSecurePasswordMsg(passwd));
        
        ArrayList<CPInfo> cpInfoSecondaryList = CacheProxyMode5.getInstance().getSecondaryIASSevers();
        
        for(CPInfo cpInfoSecondary : cpInfoSecondaryList)
        {
            String machineId = cpInfoSecondary.getMachineId();
            ((CacheProxy) CacheProxyMode5.getInstance()).sendMessageToSecondaryIASServer(msgTokenPersist, machineId);
        }
    }
    
    @Override
    public void setPasswdButtonVisible(final boolean visible)
    {
	    LOG.info("Is primary in setPasswdButtonVisible():" + isPrimary());
	    // The button change is queued on the Swing event thread, and only a primary shows or hides
	    // it.
	    if (isPrimary()) {
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                getMainFrame().getPasswdButton().setVisible(visible);
	            }
	        });
	    }
    }
    
    /**
     * Shows the identity verification screen and requests an OTP. Any action code other than 50
     * shows an error and returns null: 30 shows the blocked message, 40 the system error with the
     * reason code, a unify error its own message, anything else a generic text. Choosing to go
     * back on the OTP screen starts again through a recursive call.
     */
    public CPOTPScreen identityVerificationStep(String email, String primaryPhone, String secondaryPhone, String userId, String password, String cpId, OAAMParams params) throws Exception{
        CPIdentityVerificationScreen ivScreen = new CPIdentityVerificationScreen(getMainFrame(), email, primaryPhone, secondaryPhone, params);

        GUIUtil.moveToParentCenter(ivScreen, getMainFrame());
        ivScreen.showDialog();
        
        OTPRequest otpRequest = ivScreen.getOTPRequest();
        
        AuthResponse response = getStateCommunication().getOneTimePassowrd(getSiteCode(), cpId, userId, password, otpRequest);
        LOG.info("Authentication response from Identity Verification Screen: actionCode:{}, reasonCode:{}, unifyResponseCode:{}",response.getActionCode(),response.getReasonCode(),response.getUnifyResponseCode());
        if (response.getActionCode() != 50) {  
            // system error
            String msg = "Cannot generate the OTP successfully";    
            if (response.getActionCode() == 30) {
                // blocked from login
                msg = LoginScreen.OAAM_BLOCK_MSG;
            } else if (response.getActionCode() == 40) {
                // system error
                msg = LoginScreen.OAAM_SYSTEM_ERROR_MSG + response.getReasonCode();
            } else if (response.isUnifyError()) {
                msg = LoginScreen.OAAM_UNIFY_ERROR_MSG; 
            }
            showLoginError(msg, "Login Error");
            return null;
        }
        
        CPOTPScreen otpScreen = new CPOTPScreen(getMainFrame(), otpRequest, getSiteCode(), cpId, userId, password);
        GUIUtil.moveToParentCenter(otpScreen, getMainFrame());
        otpScreen.showDialog();
        if (otpScreen.goBack()) {
            // Each go-back adds another call to the stack and shows the verification screen again
            // with the same contact details and params.
            return identityVerificationStep(email, primaryPhone, secondaryPhone, userId, password, cpId, params);
        }else 
        {
            return otpScreen;
        }
    }
    
    public void showLoginError(String message, String title) {
        JOptionPane.showMessageDialog(getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Writes the cookie to keys/oaamCookie under the results directory and creates the folder
     * first if needed. The file is replaced on each save, and a write error is only logged.
     */
    public void saveDigitalCookie(String cookie) {
        try
        {
            File keyDir = new File(CacheProxyConfiguration.getResultsDirectory(), "keys");
            if(!keyDir.exists())
            {
                keyDir.mkdirs();
            }
            File cookieFile = new File(CacheProxyConfiguration.getResultsDirectory() + File.separator + "keys" + File.separator +"oaamCookie");        
            BufferedWriter br = new BufferedWriter(new FileWriter(cookieFile));
            br.write(cookie);
            br.close();
        } catch (Exception e) {
            LOG.error("Unable to write oaam cookie:", e);
        }
    }
    
    /**
     * Returns the file's first line, or null when the file is missing, the file is empty or
     * reading fails.
     */
    public String readDigitalCookie() {
        String digitalCookie = null;
        try{
            File cookieFile = new File(CacheProxyConfiguration.getResultsDirectory() + File.separator + "keys" + File.separator +"oaamCookie");        
            if (!cookieFile.exists()) {
                LOG.info("OAAM digital cookie file does not exist, returning null");
                return null;
            }
            BufferedReader br = new BufferedReader(new FileReader(cookieFile));
            digitalCookie = br.readLine();
            br.close();
            if(digitalCookie!=null) {
                return digitalCookie;
            } else {
                LOG.info("OAAM digital cookie does not exist in the file, returning null");
                return null;
            }
        } catch (Exception e) {
            LOG.error("Unable to read oaam cookie returning null:", e);
            return null;
        }
    }
    
    public void updateStaffRoster(UpdateStaffRoster roster)
    {
        
        ArrayList<StaffMember> staffList = roster.getStaffMembers();
        // The members returned by the merge replace the incoming list before the roster is
        // broadcast to every admin station of the roster's admin.
        ArrayList<StaffMember> mergedMembers = persistableObject.updateStaffRoster(staffList, roster.getUpdatingStation(), roster.getProgramAdminKey());

        // Since the persistableObject object will potentially merge the newly updated staff members, we need to reset the updated staff members
        // with the latest and greatest found on the persistableObject object, then post this to all the admin stations
        roster.setStaffMembers(mergedMembers);

        // For ALL admins, send the staff.
        this.updateAdminStation(roster, null);
    }
    
    public void updateAdminStation(UpdateStaffRoster updateStaffRoster,
                                      StationId stationIdNotSend)
    {
        // Post the updated staff members to all the admin stations of the program admin
        
        // Get the list of admins from the station status
        List<StationStatusData> adminStationList = stationStatus.getStations(updateStaffRoster.getProgramAdminKey(), StationType.ADMIN_STATION);
        
        for (StationStatusData data : adminStationList)
        {
            if(stationIdNotSend != null && data.getStationId().equals(stationIdNotSend))
                continue;
            
            LOG.info("updateAdminStation(): sending UpdateStaffRoster to " + data.getStationId().getName());
            updateStaffRoster.setTargetStationId(data.getStationId());
            updateStaffRoster.setSenderStationId(this.stationId);
            try
            {
                this.asychMsgHandler.sendMessage(updateStaffRoster);
            } catch (IASCFException e)
            {
                LOG.info("updateAdminStation(): unable to post UpdateStaffRoster to " + data.getStationId(), e);
            }
        }
        
    }
    
    public boolean oaamAuthenticated() {
        return oaamAuthenticated;
    }
    
    public String getSignature() {
        return this.signature;
    }

    /**
     * With token authentication: OAAM login with no secured disconnected password gives PIN_AUTH
     * when staff check-in is on, else OAAM_AUTH; any other case gives AO_AUTH. Without tokens: no
     * OAAM login gives AO_AUTH, and a null AO password gives OAAM_AUTH. With an AO password, staff
     * check-in or being disconnected gives AO_AUTH, otherwise OAAM_AUTH.
     */
    public String getAdminStationStartupAuthentiateType() {
        if (CacheProxyConfiguration.isIdaasAuthenticaiton()) {
            if (oaamAuthenticated()) {
                if (StringUtils.isBlank(getSecuredDisconnectedPassword())) {
                    if (isStaffCheckInEnabled()) {
                        return StationStartup.PIN_AUTH;
                    }else {
                        return StationStartup.OAAM_AUTH;
                    }
    
                } else {
                    return StationStartup.AO_AUTH;
                }
            } else {
                return StationStartup.AO_AUTH;
            }
        }
        if (!oaamAuthenticated()) 
        {
            return StationStartup.AO_AUTH;
        } else {
            if (getAopwd() != null) {
                if (isStaffCheckInEnabled()) {
                    return StationStartup.AO_AUTH;
                } else {
                    if (!isConnected()) {
                        return StationStartup.AO_AUTH;
                    }else {
                        return StationStartup.OAAM_AUTH;
                    }
                }
            } else {
                return StationStartup.OAAM_AUTH;
            }
        }
    }
    
    public boolean isStaffCheckInEnabled() {
        // False until site attributes have been received from the server.
        if (siteAttributes != null && siteAttributes.getStaffCheckinEnabled()) {
            return true;
        }else {
            return false;
        }
    }
    
    public void resetStaffCheckIn(String userId) {
        persistableObject.resetStaffCheckIn(userId);
    }
    
    @Override
    public void oaamReset() {
        // Passes null as the user id to the persistable object's staff check-in reset.
        resetStaffCheckIn(null);
    }

    public void sendOAPasswordToAdmins(String ao)
    {
        try
        {
            // A new message is built for each admin station, and the first send failure stops the
            // rest.
            List<StationStatusData> adminstationList = getInstance().getStationStatus().getAllAdminstation();
            
            for (StationStatusData data : adminstationList)
            {
                UpdateAOPassword msg = new UpdateAOPassword(getStationId(), ao);
                msg.setTargetStationId(data.getStationId());
                msg.setSenderStationId(getStationId());
                this.getAsynchMessageHandler().sendMessage(msg);
            }
        }
        catch (IASCFException e)
        {
            LOG.error("updateAOPassword() failed ", e);
        }
    }
    
    @Override
    public String getAuthenticateType(){
        // A secondary forwards the question to the primary over a synchronous handler built on
        // first use. Errors creating the handler or sending return null, and the primary answers
        // through the base class.
        if(!this.isPrimary()) {
            if (commHandler == null) {
                synchronized (this) {
                    if (commHandler == null) {
                        try {
                            // The primary URL is read once when the handler is created, so a later
                            // change of primary is not picked up by the handler kept in this
                            // field.
                            commHandler = new SynchCommHandler(null, this.getCPFinder().getPrimaryCP().getUrl());
                        }catch (Exception e) {
                            LOG.error("error creating command handler", e);
                            return null;
                        }
                    } 
                }
            }

            try {
                LOG.info("forward OAAM getAuthenticateType request to Primary CP");
                GetAuthenticationType inst = new GetAuthenticationType(getStationId());
                GetAuthenticationTypeResponse resp = (GetAuthenticationTypeResponse) commHandler.sendInstruction(inst);
                return resp.getAuthType();
            } catch (IASCFException e) {
                LOG.error("error send  to primary CP", e);
                return null;
            }
        } else {
            return super.getAuthenticateType();
        }
    }

    public int doCloseAllSessionsForCP(StopActiveCandidatesMsg message, String programCode,TCAProfile tcaProfile) throws Exception 
    {
        LOG.info("EmergencyPause: Stop all active candidate sessions is handled in SECONDARY-CP url={}", message.getCpUrl());
        // The secondary-side entry point: it logs the URL from the message and runs the same
        // shutdown loop, tagged SECONDARY-CP.
        return doCloseAllSessionsForCP(programCode, tcaProfile, message.getCpUrl(), "SECONDARY-CP");
    }
    
    /**
     * Collects candidates in IN_PROGRESS or BREAK with both appointment and RegSys IDs set, keyed
     * "appt.regsys", for example A100.R7. A key seen under two admins keeps the later candidate.
     */
    public Map<String, STNCandidate> getEmergencyPauseEligibleCandidates()
    {
        Map<String, STNCandidate> mapEligibleCandidates = new HashMap<String, STNCandidate>();
            // Fetch roster for each admin at site
        Set<ProgramAdminKey> adminList = getInstance().getPersistableObject().getProgramAdminKey();
        STNRoster roster = null;
        String key = null;
        for (ProgramAdminKey programAdminKey : adminList)
        {
            roster = getInstance().getPersistableObject().getSTNRoster(programAdminKey);

            // Fetch each candidate inside roster, that is IN_PROGRESS or BREAK status and find out active candidate(s)
            if (roster != null)
            {
                for (STNCandidate candidate : roster.getCandidates())
                {
                    if ((candidate.getStatus().equals(STNCandidateStatus.IN_PROGRESS) || candidate.getStatus().equals(STNCandidateStatus.BREAK)) &&
                            candidate.getApptNum() != null && candidate.getRegSysId() != null)
                    {
                        key = candidate.getApptNum() + "." + candidate.getRegSysId();
                        mapEligibleCandidates.put(key, candidate);
                    }
                    else
                    {
                        LOG.info("EmergencyPause: admin-name='{}' candidate-id='{}' appointment-id='{}' regsys-id='{}' status='{}' not eligible for EmergencyPause",programAdminKey, candidate.getStnCandidateId(), candidate.getApptNum(), candidate.getRegSysId(), candidate.getStatus());                                                    
                    }
                }
            }
        }
        
        LOG.info("EmergencyPause: Eligible candidates list: {}", mapEligibleCandidates.keySet());
        return mapEligibleCandidates;
    }
    
    /***
     * @param programCode
     */
    public synchronized int doCloseAllSessionsForCP(String programCode,TCAProfile tcaProfile, String cpUrl, String cpType) throws Exception 
    {
        LOG.info("EmergencyPause: Stop all active candidate sessions is handled");
        int totalShutdowns = 0;
        String logMessage = null;
        List<String> listShutdowns = new ArrayList<String>();
        if(ActiveCandidateProcess.getActiveCandidates() != null)
        {    
            for(ActiveCandidateData candidateData : ActiveCandidateProcess.getActiveCandidates())
            {
                Shutdown instToWS = new Shutdown("TCA shutdowns the session", true);
                instToWS.setDisplayShutdownMessage(false);                                                                    
                ActiveCandidateProcess.setInstruction(candidateData.getCandidateId(), candidateData.getRegSysId(), new ClientInstruction[] { instToWS });
                LOG.info("EmergencyPause: Shutdown command sent for appt-id='{}', regsys-id='{}', work-station-id='{}'",candidateData.getCandidateId(), candidateData.getRegSysId(), candidateData.getWorkstationId());
                totalShutdowns++; 
                listShutdowns.add(candidateData.getCandidateId() + "." + candidateData.getRegSysId());
            }
            logMessage = String.format("EmergencyPause: program-code='%s', total-active-candidates='%s', cp-url='%s', cp-type='%s'", programCode, totalShutdowns, cpUrl, cpType);
            LOG.info(logMessage);
            CacheProxyUtil.sendLogToServer(logMessage);
        }
        

        return totalShutdowns;
    }
    
    
    public void sendCPRForStopSessions(Map<String, STNCandidate> mapEligibleCandidates, TCAProfile tcaProfile)
    {
        try
        {
            // The CPR counts the eligible candidates passed in, not the shutdowns actually sent,
            // and carries the whole list and the TCA profile as XML.
            int eligibleCandidateCount = mapEligibleCandidates.size();
            CacheProxyMode5 cpInstance = null;
            cpInstance = getInstance();
            String cprText ="";
            List<STNCandidate> candListEligible = new ArrayList<STNCandidate>(mapEligibleCandidates.values());
            if (cpInstance != null)
            {

              LOG.info("EmergencyPause: command completed - Send CPR ..."); 
              cprText = "All tests stopped at site.  Total terminated test(s) = " + eligibleCandidateCount;
                            
              CPRData cprData = new CPRData(Integer.valueOf(CPRTypeConstants.CANDIDATE_TEST_TERMINATED.getTypeCode()),
                                            cpInstance.getSiteCode(),
                                            cprText,
                                            "",
                                            candListEligible,
                                            tcaProfile);
                
              StationLogMessage statusMessage = new StationLogMessage(cpInstance.getStationId(),
                                                                      StationLogType.CPR_DATA,
                                                                      null,
                                                                      cpInstance.getSitecode(),
                                                                      cprData.toXML());
                // Posted to the front of the local queue so it goes out ahead of messages already
                // waiting.
                LSMessageQueue.getInstance().postMessageToFront(statusMessage);
                
            }
        }
        catch (Exception e)
        {
            LOG.error("EmergencyPause: Unable to submit CPR", e);
        }
    }
    
    public void sendAdminAlertForEmergencyPause(int totalShutdowns){
        // The note includes the count, for example "Emergency pause was invoked for '3'
        // candidate(s)", and the alert goes to every admin station.
        String msg = "Emergency pause";
        String note = "Emergency pause was invoked for '" + totalShutdowns + "' candidate(s)";
        AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(AdminAlert.EMERGENCY_PAUSE, null, null, null);
        queueEntry.setText(msg);
        queueEntry.setNote(note);
        AdminAlertMsg alertMsg = new AdminAlertMsg(queueEntry);

        getInstance().sendAdminAlertToAllAdminStations(alertMsg);
    }

    public SiteInfoData getSiteInfoData()
    {
        // Returns null before initializeMode5CP has created the persistable object.
        if (persistableObject != null)
        {
            return persistableObject.getSiteInfoData();
        }
        return null;
    }
    
    public void sendMessageToSelf(CFMessage cfm, String targetstationId) throws Exception
    {
        // Posts into this proxy's own message center under the IbtAdminSystem space, where the
        // addressed station pulls it.
        CFMessageCenter.getInstance().postMessage("IbtAdminSystem", targetstationId, cfm);
    }
    
    public CFMessage pullMessageFromSelf(String space, String id, String sessionId) throws Exception
    {
        return CFMessageCenter.getInstance().pullMessage(space, id, sessionId);
       
    }
    
    public String setUpQueue(String space, String clientId) throws Exception
    {
        return CFMessageCenter.getInstance().setupQueue(space, clientId); 
    }
    
    public STNCandidate getCandidate(ProgramAdminKey programAdminKey,
            String candidateId,
            String regsysId)
    {
    	STNCandidate candidate = null;
    	// Matches only the appointment number against candidateId; regsysId is not consulted. If
    	// several candidates match, the last one in roster order is returned.
    	STNRoster roster = persistableObject.getSTNRoster(programAdminKey);
        if(roster == null) {
        	LOG.error("Unable to find Roster for this candidate {}",candidateId);
        } else {
        	 ArrayList<STNCandidate> candidates = roster.getCandidates();
	        for (STNCandidate currentCandidate: candidates)
	        {
	           LOG.info("stncandidateId={} apptID={}", currentCandidate.getStnCandidateId(),currentCandidate.getApptNum());
	           if ( currentCandidate != null && currentCandidate.getApptNum().equals(candidateId))	           
	        	   candidate = currentCandidate;     
	        }	     
        }
        return candidate;
    }

    public UploadAllXbtLogsResponse uploadAllXbtLogs()
    {
        // Uploads the proxy's logs together with station status, waits the CP interval, then
        // messages every station with the station interval between sends. The first send failure
        // is rethrown, ending the loop, and any exception becomes a failure response with its
        // message.
        try
        {
            CacheProxyDumper.uploadLogsAndScreenCapture(false,
                                                        CacheProxy.getInstance().getMainFrame(),
                                                        CacheProxyConfiguration.getSiteCode(),
                                                        CacheProxyConfiguration.getCacheProxyID(),
                                                        Integer.MAX_VALUE,
                                                        CacheProxyConfiguration.getNumberOfLogFilesToUploadDuringHeartbeat(),
                                                        this.stationStatus);
            
            // Get the list of all stations from the station status
            List<StationStatusData> allStationList = stationStatus.getAllStations();
            Thread.sleep(getXbtUploadLogCpInterval());
            
            UploadXbtLogsMsg uploadXbtLogsMsg = new UploadXbtLogsMsg();
            for (StationStatusData data : allStationList)
            {
                LOG.info("uploadAllXbtLogs: sending uploadXbtLogsCommand to " + data.getStationId().getName());
                uploadXbtLogsMsg.setTargetStationId(data.getStationId());
                uploadXbtLogsMsg.setSenderStationId(this.stationId);
                try
                {
                    this.asychMsgHandler.sendMessage(uploadXbtLogsMsg);
                    Thread.sleep(getXbtUploadLogStationInterval());
                    LOG.info("sending uploadXbtLogsCommand to " + data.getStationId());
                    
                } catch (IASCFException e)
                {
                    LOG.info("uploadXbtLogsMsg(): unable to post uploadXbtLogsMsg to " + data.getStationId(), e);
                    throw e;
                }
            }
            return new UploadAllXbtLogsResponse(true);
        }
        catch (Exception e)
        {
            return new UploadAllXbtLogsResponse(false, e.getMessage());
        }
    }

    
}
