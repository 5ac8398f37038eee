/*
 * Runs a local cache proxy process that serves cached packages and relays results for test
 * stations at one site. It is built as a process-wide singleton whose startup method runs one
 * fixed sequence: cleanup of stale package files, GUI and machine lock, site-code check, server
 * login (or a disconnected login from locally stored data), property setup, local listeners and
 * registration, heartbeat, cache and package loading, and the results collector. Threads share the
 * connected flag (guarded by a lock), the status queue (filled by setStatus and drained by
 * forceImmediateSendOfStatusQueue and the heartbeat), and the activity timestamps read by the
 * inactivity thread. Any failure goes to fatalError, and every exit path ends in shutdown, which
 * runs once, tears components down in a set order and then exits the JVM unless test mode is on.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.cacheserver.common.CacheProxyTokenExpiredException;
import org.synorel.ibt.cacheserver.common.ChecksumMismatchException;
import org.synorel.ibt.cacheserver.common.DuplicateCacheProxyException;
import org.synorel.ibt.cacheserver.common.JarVersionMismatchException;
import org.synorel.ibt.cacheserver.common.NoPackagesListException;
import org.synorel.ibt.cacheserver.common.PPVCheckException;
import org.synorel.ibt.cacheserver.common.VersionMismatchException;
import org.synorel.ibt.cacheserver.common.instruction.CacheInstruction;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cf.client.protocol.http.CFHttpConnection;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.synorel.ibt.cf.server.CFRequestEventListener;
import org.synorel.ibt.cf.server.CFServerManager;
import org.synorel.ibt.cf.server.service.CFMessageCenter;
import org.synorel.ibt.cf.server.socket.CFSocketServer;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.StationLogMessage;
import org.synorel.ibt.delivery.admin.common.StationLogType;
import org.synorel.ibt.delivery.admin.common.StationType;
import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.StationStartup;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationCentral;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPStateCommunication;
import org.synorel.ibt.delivery.cacheproxy.client.communication.ShutdownCommandReceived;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyMainFrame;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyProgressPanel;
import org.synorel.ibt.delivery.cacheproxy.client.httpcache.HttpCacheAgent;
import org.synorel.ibt.delivery.cacheproxy.client.httpcache.HttpCacheException;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.CPWebServiceHandler;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.CacheProxyDiscoveryService;
import org.synorel.ibt.delivery.cacheproxy.client.logging.CacheProxyDumper;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStartupInfo;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDownloadStatus;
import org.synorel.ibt.delivery.client.cache.CacheDiskIOBase;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationMode5Exception;
import org.synorel.ibt.delivery.client.control.ClientProperties;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.JnlpUtil;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.VersionsCheck;
import org.synorel.ibt.delivery.common.alert.UASAlertPoster;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.jarutil.JarSignersHardLinker;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.common.util.time.TimeChangeDetector;
import org.synorel.ibt.delivery.common.util.time.TimeChangeHandler;
import org.synorel.ibt.delivery.localserver.common.CacheProxyLoggedCertificates;
import org.synorel.ibt.delivery.localserver.common.LSBiometricService;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.cache.PackageTokenRestClient;
import org.synorel.ibt.delivery.server.speedcheck.SpeedCheckClient;
import org.synorel.ibt.delivery.server.utility.CDNUtility;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.texes.client.OSHelper;
import org.synorel.ibt.external.services.prometric.TestTokenService;
import org.synorel.ibt.resultscollector.collector.FileLocker;
import org.synorel.ibt.resultscollector.collector.ResultCollectorServiceSingleton;
import org.synorel.ibt.resultscollector.common.ResultsCollectorConfiguration;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.io.FileUtil;
import org.synorel.util.lang.LocaleSwitch;
import org.synorel.util.logging.IbtLogUtil;
import org.synorel.util.os.Platform;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the TimeChangeHandler for the detector it starts itself, so clock jumps and date changes
 * come back into handleTimeChangeDetected and handleDateChangeDetected on this same instance.
 */
public class CacheProxy implements TimeChangeHandler {
    private static final Logger LOG = LoggerFactory.getLogger(CacheProxy.class);

    /**
     * Text for the dialog that checkForUnsupprtedDisconnectedLaunch shows when the site code
     * matches a prefix that may not launch without a connection.
     */
    private static final String DISCONNECTED_LAUNCH_NOT_ALLOWED = "\nDisconnected launch is not supported for this site.\n" +
            "Your cache proxy can be restarted when you have connectivity to iBT servers.\n" +
            "Please click OK to shut down.";

    /**
     * Text for the dialog handleDateChangeDetected shows just before the midnight shutdown.
     */
    private static final String MID_NIGHT_SHUTDOWN = "\nShutting down the cacheproxy as it is the end of the day.";
    
    /**
     * Set to true by setConnected when the connection drops and back to false when it returns; it
     * changes only on a real change of state and is read through isSendStatus.
     */
    protected boolean sendStatus;

    /**
     * Lock file that obtainLock creates in the log folder, or in that folder's parent when the
     * folder is named after the site code, so that only one instance runs per machine.
     */
    private static final String LOCK_FILENAME = "cp.lock";

    /**
     * Holds the site code of the first instance run against the results directory;
     * validateSiteCode writes it once and compares it on every later start.
     */
    protected static final String SITE_CODE_FILE = "sitecode.txt";
    
    /**
     * System property naming the log directory; main passes its value to both appender overrides.
     */
    private static final String SYSTEM_PROPERTY_LOG_DIR = "ibt.cplaunch.param.logdir";

    /**
     * Name parts for the plain and secure log files; main uses the full names defined below when
     * it redirects the appenders.
     */
    public static final String PREFIX = "cacheproxy";

    public static final String ESKM_PREFIX = "oasys";

    public static final String SUFFIX = ".log";

    public static final String SECURE_SUFFIX = ".slog";

    public static final String LOG_FILE_NAME_CACHEPROXY = "cacheproxy.log";

    public static final String LOG_FILE_NAME_ESKM = "oasys.slog";
    
    public static final int TOTAL_SERVER_OBJECTS_MODE_5 = 4;

    public static final int TOTAL_SERVER_OBJECTS_MODE_2 = 3;
    
    public static final int TOTAL_SERVER_OBJECTS_MODE_5_OAAM = 5;

    /**
     * Second-choice property names, read by getBasURL, getBasInUse and getBasTimeout only when the
     * matching BAS_* property is missing or holds the literal text null.
     */
    protected static final String AKAMAI_IN_USE_PROP = "ibt.cacheproxy.Akamai.isUse";
    protected static final String AKAMAI_SERVICE_URL_PROP = "ibt.cacheproxy.Akamai.nonsecure.url";
    protected static final String AKAMAI_TIMEOUT_PROP = "ibt.cacheproxy.Akamai.timeout";
    /**
     * First-choice property names for the password service URL, its in-use switch and its timeout
     * in milliseconds.
     */
    protected static final String BAS_IN_USE_PROP = "ibt.cacheproxy.bas.isUse";
    protected static final String BAS_SERVICE_URL_PROP = "ibt.cacheproxy.bas.url";
    protected static final String BAS_TIMEOUT_PROP = "ibt.cacheproxy.bas.timeout";

    /**
     * The singleton, set by createInstance or setInstance and cleared at the end of shutdown,
     * after which getInstance throws until a new instance is created.
     */
    private static CacheProxy proxy;

    /**
     * Created in the constructor through the overridable createCommunicationCentral;
     * shutdownCommunications sets it to null, so nothing can reach the server after that step of
     * shutdown.
     */
    private CPCommunicationCentral communicationCentral;

    /**
     * Accepts candidate session connections on the base port chosen by startCacheProxyListeners;
     * shutdownSocketServer closes it after the wait for sessions has ended.
     */
    private CFSocketServer socketServer;

    /**
     * Registered with CFServerManager in initCacheService; its session count decides how long
     * shutdownWaitForSessions blocks, and the object also serves as the monitor for that wait.
     */
    private CacheProxySessionListener cacheProxySessionListener;

    /**
     * Created only in cache_lrc mode by createCache, so it stays null in lrc_only mode and after
     * shutdownCacheImpl; setConnected and shutdownCacheImpl check for that.
     */
    private CacheImpl cache;

    /**
     * The constructor adds an UploadStatusListener and createGUI adds the cache details panel;
     * every listener hears about unavailable or failed packages, and shutdown clears the list and
     * then drops it.
     */
    private ArrayList<CacheProxyFetchListener> cpFetchListeners = new ArrayList<CacheProxyFetchListener>();

    /**
     * Collects the ids of packages queued for download; the constructor hands the same object to
     * the UploadStatusListener, so both see each id that addPackagesToDownloadStatusHandler adds.
     */
    private PackageDownloadStatus downloadStatus;

    // Temporary hold previous status while in refreshing state.
    private PackageDownloadStatus previousDownloadStatus;

    /**
     * Heartbeat thread started by startHeartbeat; forceHeartbeat wakes it early so a status change
     * goes out without waiting for the next interval.
     */
    protected CPHeartbeat heartbeat;

    /**
     * Started by startTimeChangeDetector with this object as handler and stopped by
     * shutdownTimeChangeDetector.
     */
    private TimeChangeDetector timeChangeDetector;

    /**
     * 1 means cache_lrc and 2 means lrc_only; readStartupMode sets it, and until then it keeps
     * cache_lrc.
     */
    private int startupMode = 1;

    private CacheProxyStatisticsWrapper stats = new CacheProxyStatisticsWrapper();

    /**
     * Static so the lock on the lock file stays in one place from obtainLock until
     * shutdownReleaseCPLock, whatever happens to the instance in between.
     */
    private static FileLocker cpFileLocker;

    /**
     * Lazily filled intervals in milliseconds; zero means not computed yet, so the getters read
     * the system property again on their next call.
     */
    private static long xbtUploadLogCpInterval;
    private static long xbtUploadLogStationInterval;

    /**
     * Starts at the moment the object is constructed and is changed only through
     * setLastPackageListDownloadTime.
     */
    private long lastPackageListDownloadTime = System.currentTimeMillis();
    
    /**
     * Updated on each session start and before each request; the inactivity thread shuts down once
     * now minus this value exceeds the timeout.
     */
    private long lastActivityTime = System.currentTimeMillis();

    /**
     * Copy of lastActivityTime taken when the inactivity thread starts; while the two values are
     * still equal no client has been active, and the thread then uses AutoShutdownTime instead of
     * the post-connect timeout.
     */
    private long timerStartTime;
    
    /**
     * Set by fatalError when the root cause is a JarVersionMismatchException; shutdown then clears
     * the Java Web Start cache before exiting, but only when running under Web Start.
     */
    private boolean isClearCache;
    
    /**
     * One fixed String instance returned to every caller of getHeartbeatNotifyMeWhenDone.
     */
    private String heartbeatNotifyMeWhenDone = "heartbeatNotifyMeWhenDone";

    private CacheProxyMainFrame mainFrame;

    /**
     * Shared progress panel that loadLocalServerData shows during local server setup; the jar and
     * component loaders each build a panel of their own.
     */
    protected CacheProxyProgressPanel progressPanel = new CacheProxyProgressPanel();

    /**
     * When true, shutdown blocks until the session count reaches zero; setCacheProxyNowReady and
     * the inactivity and clock handlers set it, while startup failures and authentication failures
     * clear it so shutdown does not wait.
     */
    private AtomicBoolean waitForSessionsToEnd = new AtomicBoolean(false);

    /**
     * Makes shutdown run once; it also stops the inactivity loop and the jar, component and
     * installer download loops.
     */
    private AtomicBoolean shutdownCalled = new AtomicBoolean(false);

    /**
     * Set right before the optional cache clearing and System.exit, once every component has been
     * torn down.
     */
    private AtomicBoolean shutdownCompleted = new AtomicBoolean(false);

    /**
     * A second fatalError call, or any call made after shutdown began, throws a RuntimeException
     * instead of running the error dialog and shutdown again.
     */
    private AtomicBoolean fatalErrorAlreadyCalled = new AtomicBoolean(false);

    /**
     * Starts as STATUS_ERROR and changes only when setStatus receives a status alert; admin alerts
     * are queued but never stored here.
     */
    private CacheProxyStatus currentStatus = CacheProxyStatus.STATUS_ERROR;

    /**
     * Every setStatus call adds one entry; forceImmediateSendOfStatusQueue sends the entries not
     * yet marked as posted, but no code here removes entries.
     */
    private ConcurrentLinkedQueue<CPStatusPostedState> statusQueue = new ConcurrentLinkedQueue<CPStatusPostedState>();

    /**
     * Read and written only while holding connectedLock, so isConnected cannot return in the
     * middle of the side effects of setConnected.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    private ReentrantLock connectedLock = new ReentrantLock();

    /**
     * Built in the constructor, started near the end of startup and stopped by shutdown after the
     * cache.
     */
    private ResultsCollectorManager resultsCollector;

    /**
     * Created only when this is not a Unify instance; shutdown checks for null before stopping it.
     */
    private CPWebServiceHandler webServiceHandler;

    /**
     * Filled lazily by getSitecode from the second ':'-separated field of the client token.
     */
    private String sitecode;
    
    /**
     * Comes from the server payload in initializeCommunications, or from the local copy in
     * initializeDisconnected; it is stored locally after each connected start.
     */
    protected SiteAttributes siteAttributes;

    // AO password entered by the Cache Proxy user.
    protected String aopwd;

    // Password entered in the disconnected mode password dialog.
    private String disconnectedPassword;

    // Property name to store reauthentication key 
    public static final String REAUTH_TOKEN_PROP_NAME = "ReauthToken";
    
    // Package id to package data.
    protected HashMap<String, PackageDataCP> cacheList;
    
    /**
     * Server properties from initializeCommunications or initializeDisconnected; a null result
     * ends startup, and the reauthentication token is added to it before the properties are stored
     * locally.
     */
    protected Properties properties;

    /**
     * Built in startup before any login runs, because tryBasAuthentication,
     * processSTNAuthentication and promptUnlockPassword write the launch mode into it; later it is
     * posted to the local server queue.
     */
    protected CacheProxyStartupInfo cpInfoData;

    /**
     * Created on first use by getLocalServerManager, unless a subclass installs one through
     * setLocalServerManager.
     */
    private LocalServerManager localServerManager;

    /**
     * True when the current launch fell back to a disconnected login; handleDateChangeDetected
     * shuts down such an instance at midnight even if it has reconnected since.
     */
    private boolean disconnectedCPstart;
    private boolean disconnectedLoginSuccess;

    /**
     * Program data from the server payload, or from the local copy when disconnected; it is stored
     * locally after a connected start only when it is non-null.
     */
    protected GlobalServerDataSingleton serverData = null;
    
    /**
     * Program to expiry pairs; when tcaExtraDataSet is true in mode 5, startup applies each
     * program found in the program code map as a certification and then clears the flag.
     */
    protected HashMap<String,String> tcaExtraDataProgram = new HashMap<String,String>();
    
    protected boolean tcaExtraDataSet = false;

    /**
     * Built at the end of initializeProperties with primary and secondary URLs whose order depends
     * on isUnifyCP.
     */
    protected PackageTokenRestClient packageTokenClient;
    
    /**
     * Cleared by handleDateChangeDetected at each date change; getAuthenticateType checks it for
     * blankness.
     */
    private String secureDisconnectedPassword;
    
    // The flag indicate whether the password entered from password button
    private boolean passwordEnteredFromButton;

    /**
     * Created by initializeBiometricService near the end of startup, so it is null before that
     * point.
     */
    protected LSBiometricService biometricService;

    /**
     * Cached result of getMacAddress, computed on first call.
     */
    private String macAddress;

    /**
     * Gets every connection change from setConnected and is shut down by shutdown.
     */
    private CPConnectionTracker cpConnectionTracker;

    {
        // The instance initializer runs before the constructor body, so the tracker already exists
        // when the constructor and startup start calling setConnected.
        cpConnectionTracker = new CPConnectionTracker(this);
    }


    /**
     * Entry point: applies launch arguments and platform setup first, redirects both log
     * appenders, then creates the singleton and runs startup; a startup failure is logged and
     * rethrown so the JVM ends with an error.
     */
    public static void main(String args[]) throws Throwable {
        // Obtain URL info from jnlp for multiple server support.
        JnlpUtil.setEnvFromArgs(args);
        // Runs after setEnvFromArgs, so platform setup sees the environment the launch arguments
        // define.
        Platform.init();
        // Over-ride log properties location read from system properties.
        if(IbtLogUtil.overrideLogDirectoryAndFileName("IBT_APPLICATION_APPENDER",System.getProperty(SYSTEM_PROPERTY_LOG_DIR), LOG_FILE_NAME_CACHEPROXY)){
        	LOG.info("Cacheproxy log directory & file name successfully overridden.");
        }
        if(IbtLogUtil.overrideLogDirectoryAndFileName("ESKM_FILE_APPENDER",System.getProperty(SYSTEM_PROPERTY_LOG_DIR), LOG_FILE_NAME_ESKM)){
        	LOG.info("ESKM log directory & file name successfully overridden.");
        }
        try {
            // createInstance returns an instance already installed through setInstance, so a
            // subclass registered before main runs is the one started.
            CacheProxy cp = createInstance();
            cp.startup();
        } catch (Throwable startupException) {
            // If logging itself fails, the stack trace goes to standard error so the cause is not
            // lost.
            try {
                LOG.info("Failure during local server startup", startupException);
            } catch (Throwable logException) {
                startupException.printStackTrace();
            }
            throw startupException;
        }
    }

    /*
     * Can only be used after the instance has been created.
     */
    public static synchronized CacheProxy getInstance() throws Exception {
        // Fails fast when neither createInstance nor setInstance has run; startup calls this to
        // learn whether it is running as mode 5.
        if (proxy == null) {
        	throw new RuntimeException("CacheProxy was initialized improperly");
        }
        return proxy;
    }

    /**
     * Idempotent: only the first call constructs, and later calls return the same object until
     * shutdown clears it.
     */
    public static synchronized CacheProxy createInstance() throws Exception {
        if (proxy == null) {
            proxy = new CacheProxy();
        }
        return proxy;

    }

    /**
     * Lets a subclass instance become the singleton; a second install throws instead of replacing
     * the first.
     */
    protected static synchronized void setInstance(CacheProxy p) {
    	if (proxy == null) {
	        proxy = p;
    	} else {
    		throw new RuntimeException("CacheProxy was initialized improperly");
    	}
    }

    public CacheProxyStartupInfo getCacheProxyStartupInfo() {
        return cpInfoData;
    }

    public String getAopwd() {
        return aopwd;
    }

    /**
     * Stores the AO password and also puts it into the system properties.
     * 
     * @param aopwd
     */
    public void setAopwd(String aopwd) {
        // Also copied into the system properties under ibt.cplaunch.param.aopass; the value must
        // not be null, because Properties rejects null values.
        this.aopwd = aopwd;
        System.getProperties().setProperty("ibt.cplaunch.param.aopass", aopwd);
    }

    public CPHeartbeat getHeartbeat() {
        return heartbeat;
    }

    public String getSiteCode() {
        return sitecode;
    }

    public boolean isDisconnectedCPstart() {
        return disconnectedCPstart;
    }

    public void setDisconnectedCPstart(boolean disconnectedCPstart) {
        this.disconnectedCPstart = disconnectedCPstart;
    }

    /**
     * Order matters: downloadStatus must exist before the UploadStatusListener that wraps it, and
     * the communication central comes from the overridable factory so subclasses can replace it.
     */
    protected CacheProxy() {
        LOG.info("Initialize CP.");
        communicationCentral = createCommunicationCentral();
        downloadStatus = new PackageDownloadStatus();
        cpFetchListeners.add(new UploadStatusListener(getDownloadStatus()));
        resultsCollector = new ResultsCollectorManager(this);
    }

    /**
     * Override point for subclasses that need a different communication central.
     */
    protected CPCommunicationCentral createCommunicationCentral() {
        return new CPCommunicationCentral();
    }

    /**
     * Adds one more receiver for the package-unavailable and download-error notices.
     */
    void addCacheProxyFetchListener(CacheProxyFetchListener listener) {
        cpFetchListeners.add(listener);
    }

    public CPCommunicationCentral getCommunicationCentral() {
        return communicationCentral;
    }

    public HashMap<String, PackageDataCP> getCacheList() {
        return cacheList;
    }

    public void setCacheList(HashMap<String, PackageDataCP> cacheList) {
        this.cacheList = cacheList;
    }

    /**
     * Returns true once the instance is ready or the lrc_only upload run has finished; every
     * failure is routed through fatalError and yields false. Each numbered step depends on the
     * ones before it, for example the GUI must exist before fatalError can show a dialog.
     */
    public boolean startup() throws Exception {
        // Tests the installed singleton rather than this object, so the singleton must be set
        // before startup is called, or getInstance throws.
        boolean isCP5 = getInstance() instanceof CacheProxyMode5;
        try {
            LOG.info(JnlpUtil.getBasicSystemInformation());

            // Load native libraries and check if Admin Override is enabled
            if (!isCP5) {
            	// Native libraries are loaded and the admin-override check is done only for
            	// non-mode-5 instances; a failure surfaces as a RuntimeException and reaches
            	// fatalError.
            	loadNative();
            }

            // An unsupported OS or Java version ends the JVM with exit code 0, before any window
            // or lock exists.
            if (!VersionsCheck.checkForSupportedVersions(true, "Cache Proxy")) {
                LOG.info("Running under unsupported OS or Java version, shutting down");
                System.exit(0);
            }

            // Delete old package cache files i.e. the files not for this version.  
            deleteOldPkgFile();
            // Delete incomplete package cache files.
            deleteIncompleteFile();
            // Delete versionfull.dat files
            deleteVersionFullFile();
            
            // The window comes before the lock and every later step, because fatalError and the
            // login dialogs all use the main frame as their parent.
            createGUI();
            // If another instance holds the lock, the exception reaches fatalError and this
            // instance shuts down.
            obtainLock();

            LOG.info("CP startup on [{}] with site code [{}]", ServerUtility.getIPaddress(), getSiteCode());
            // getSitecode inside this call fills the site code field, so code after this line sees
            // a non-null site code.
            validateSiteCode();
            
            LOG.info("CP startup on [{}]", ServerUtility.getIPaddress());

            // The startup info must exist before any login, since the login paths set its launch
            // mode.
            cpInfoData = new CacheProxyStartupInfo();
            
            // Mode 5 also records the station name from the subclass's station id.
            if (isCP5) {
                CacheProxyMode5 cpMode5 = (CacheProxyMode5) getInstance();
                getCacheProxyStartupInfo().setStationName(cpMode5.getStationId().getName());
            }
            // The cloud base URL is the code base the instance was launched from.
            getCacheProxyStartupInfo().setCloudServerBaseUrl(CacheProxyConfiguration.getCodeBase());

            LOG.info("CacheProxy:support disconnected mode = [{}]",  supportDisconnectedMode());        	
            // initialize communications, make initial connection, etc.
            try {
                LOG.info("CacheProxy:Initializing communication...");
                // Connected login; the exceptions below choose between a disconnected launch and a
                // fatal error, and a null result stops startup right here.
                properties = initializeCommunications();
                if (properties == null) {
                    LOG.info("CacheProxy: initial communication error");
                    shutdown(CacheProxyStatus.STATUS_ERROR);
                    return false; // early exit if token authentication failed.
                }

                LOG.info("CacheProxy:Running in CONNECTED mode against server instance [{}]; is F5 [{}]", properties.getProperty("jboss.server.name"), properties.getProperty("ibt.server.loadbalancer.F5"));
    			
    			// Copies the server's load balancer flag into the system properties for code that
    			// reads it there.
    			System.setProperty("ibt.server.loadbalancer.F5", properties.getProperty("ibt.server.loadbalancer.F5"));

                // Marks the instance connected, which also enables result upload and resets the
                // send-status flag.
                setConnected(true);
            } catch (CacheCommunicationMode5Exception e) {
                // A mode-5 communication failure may still launch disconnected, but only when
                // today's key file exists locally.
                LOG.info("Failed to login:", e);

                // Without today's key file the locally stored data is too old, so no disconnected
                // launch is allowed.
                if (!getLocalServerManager().keyFileForToday()) {
                    throw new Exception("Failed to connect to ETS server:" + e.toString() + ".\n" + "Also unable to launch in Disconnected Mode because up-to-date data is not available on Cache Proxy.");
                }
                // authenticate and get properties
                displayLogin();
                // Loads the properties, site attributes and program data that an earlier connected
                // start stored locally.
                properties = initializeDisconnected();

                // Set up the sites not allowed for regular cp disconnected launch.
                if(properties.getProperty("ibt.disconnected.sites.notallowed.prefix")!=null){
                	// Copied to the system properties before checkForUnsupprtedDisconnectedLaunch
                	// reads the prefix list.
                	System.setProperty("ibt.disconnected.sites.notallowed.prefix",properties.getProperty("ibt.disconnected.sites.notallowed.prefix"));
                }	
                // Shuts down with STATUS_ERROR if the site code matches a disallowed prefix.
                checkForUnsupprtedDisconnectedLaunch(getSiteCode(), true);
                
                // Program certifications held in tcaExtraDataProgram are applied only in mode 5
                // and only for programs known to the program code map; the flag is then cleared so
                // they are not applied twice.
                if(tcaExtraDataSet && isCP5) {
                	for (String program : tcaExtraDataProgram.keySet()) {
                		String expiry = tcaExtraDataProgram.get(program);
                		if (CacheProxyUtil.getProgramCodeMap().get(program)!=null) {
                			LOG.info("Adding tca certification: [{}-{}]", program, expiry);
                			((CacheProxyMode5)this).setProgramCertification(program, expiry);
                		}
                	}
                	tcaExtraDataSet = false;
                }
                // Disconnected mode
                setConnected(false);
                // Recorded so the midnight handler knows this launch began disconnected.
                setDisconnectedCPstart(true);
            } catch (CacheCommunicationException e) {

                // A cause whose text contains shortcut is rethrown as a plain Exception and ends
                // in fatalError, never in a disconnected launch.
                if(e.getCause().toString().contains("shortcut")){
                    throw new Exception(e.getCause());
                }

                // A version or maintenance (PPV) root cause rethrows the direct cause; fatalError
                // then finds that root cause and shows the new-version or maintenance dialog
                // instead of the generic one.
                if (ServerUtility.getRootCause(e) != null &&
                    (ServerUtility.getRootCause(e) instanceof VersionMismatchException || ServerUtility.getRootCause(e) instanceof PPVCheckException)) {
                	throw e.getCause();
                }

                // Reads through getSitecode, which fills the field if it is still empty.
                String sitecode = getSitecode();
                LOG.info("CacheCommunicationException launching site [{}]. problem:\n{}", sitecode, StringHelper.toString(e));
                
                // Unsecured disconnected mode site support
                if (supportDisconnectedMode() && (e.getCause() instanceof IOException ||
                        e.getCause() instanceof CacheProxyTokenExpiredException ||
                        e.getCause().getMessage().contains("Authentication Failed: token not found") ||
                        e.getMessage().contains("Failed to authenticate token:") ||
                        e.getMessage().contains("IOException making remote call:"))) {
                	LOG.info("Failed to login:", e);
                	// As in the mode-5 branch, a disconnected launch needs today's key file.
                	if (!getLocalServerManager().keyFileForToday()) {
                		throw new Exception("Failed to connect to ETS server:" + e.toString() + ".\n" + "Also unable to launch in Disconnected Mode because up-to-date data is not available on Cache Proxy.");
                        }

                        // Sites whose code starts with AP first try the password service silently;
                        // all other sites go straight to the login prompt.
                        if (getSiteCode().startsWith("AP")) {
                            String isUseBas = getBasInUse();
                            // The timeout is parsed from text, so a non-numeric value throws and
                            // reaches fatalError.
                            int timeout = Integer.parseInt(getBasTimeout());
                            // The reachability URL is built by replacing the text
                            // s/PasswordGenerator with status.jsp; the service is tried only when
                            // that URL answers within the timeout and its in-use switch is missing
                            // or true.
                            if(ServerUtility.isConnected(getBasURL().replace("s/PasswordGenerator", "status.jsp"), timeout) &&
                                (isUseBas==null||isUseBas.equalsIgnoreCase("true"))) {
                                if(tryBasAuthentication()) {
                                    LOG.info("Disconnected login successful through BAS");
                                } else {//if bas not working or is not used.
                                	// When silent authentication fails, an admin alert is posted
                                	// before the user is prompted.
                                	sendUASLoginAlert();
                            		// prompt disconnected password
                            		displayLogin();
                                }
                            } else {
                            	// Service unreachable or switched off: post the alert and prompt
                            	// the user.
                            	sendUASLoginAlert();
                            	displayLogin();
                            }
                        } else {
                            // Non-AP sites always see the login prompt.
                            displayLogin();
                        }
                        // Whatever login path ran, the locally stored server data is loaded
                        // afterwards.
                        properties = initializeDisconnected();
                        // Set up the sites not allowed for regular cp disconnected launch.
                        if(properties.getProperty("ibt.disconnected.sites.notallowed.prefix")!=null){
                        	System.setProperty("ibt.disconnected.sites.notallowed.prefix",properties.getProperty("ibt.disconnected.sites.notallowed.prefix"));
                        }
                        checkForUnsupprtedDisconnectedLaunch(getSiteCode(), true);
                        
                        if(tcaExtraDataSet && isCP5) {
                        	for (String program : tcaExtraDataProgram.keySet()) {
                        		String expiry = tcaExtraDataProgram.get(program);
                        		if (CacheProxyUtil.getProgramCodeMap().get(program)!=null) {
                        			LOG.info("Adding tca certification [{}-{}]", program, expiry);
                        			((CacheProxyMode5)this).setProgramCertification(program, expiry);
                        		}
                        	}
                        	tcaExtraDataSet = false;
                        }
                    // Non-AP sites must also enter the AO password, which is stored in the
                    // properties for reauthentication.
                    if (!getSiteCode().startsWith("AP")) {
                        // Prompt user for AO password to reauthenticate with CV
                        properties.setProperty("ibt.cplaunch.param.aopass", promptForAOPassword());
                        LOG.info("Prompted for AO Password after CacheCommunicationException");
                    }

                    // Disconnected mode
                    setConnected(false);
                    // Recorded so the midnight handler knows this launch began disconnected.
                    setDisconnectedCPstart(true);
                } else {
                    // Any other communication failure is rethrown and ends in fatalError.
                    throw e;
                }
            }

            LOG.info("CacheProxy:initializing properties...");
            // start test center log override, if applicable
            IbtLogUtil.checkLogOverrideProperties(
                    properties.getProperty("ibt.testcenter.log.override"),
                    properties.getProperty("ibt.testcenter.log.override.excludelist"));
            // Must run before isCacheProxyEnabled is used below, since that method reads
            // startupMode.
            readStartupMode();
            // Must run before the listeners start, because startCacheProxyListeners writes into
            // the ibt.server.properties object that this step stores.
            initializeProperties(properties);
            checkDiskspaceWarning();
            // Runs after the properties are loaded, since it reads the cache proxy id and server
            // package version from them.
            initialCPStartupInfo();
            
            // Reports the certificates logged by the HTTP connection layer for this proxy and
            // site.
            CacheProxyLoggedCertificates cplc =  new CacheProxyLoggedCertificates(getCacheProxyStartupInfo().getCpId(), getSitecode(), CFHttpConnection.loggedCerts);
            LSMessageQueue.getInstance().postMessage(cplc);
            JarSignersHardLinker.go();

            // From here on, a clock jump makes handleTimeChangeDetected shut the instance down.
            startTimeChangeDetector();

            String localCPURL;
            // Socket and HTTP listeners start only in cache_lrc mode; lrc_only marks its status
            // and skips all cache work.
            if (isCacheProxyEnabled()) {
                LOG.info("CacheProxy:initialing cache proxy listeners...");
                localCPURL = startCacheProxyListeners();
            } else {
                LOG.info("CacheProxy:running in LRC_ONLY mode");
                setStatus(CacheProxyStatus.STATUS_LRC_ONLY);
                localCPURL = "lrc_only_mode"; // setting a dummy value because getLocalURL() cannot return null.
            }

            // The local URL must be set before registerCacheProxy, which sends it to the server.
            cpInfoData.setLocalURL(localCPURL);

            // A connected start registers with the server and stores properties, site attributes
            // and program data locally, and that local copy is what initializeDisconnected reads
            // on a later offline start.
            if (isConnected()) {
                LOG.info("CacheProxy:registering cache proxy with server.");
                // Registration returns the package map for this proxy and throws if the server
                // returns null.
                cacheList = registerCacheProxy();
                if (cacheList != null) {
                    LOG.info("CacheProxy:package list received from server:");
                    for (PackageDataCP p : cacheList.values()) {
                        LOG.info(p.getId());
                    }
                }
                // Retrieve reauthentication key from server
                String reAuthPwd = getStateCommunication().getReAuthToken();
                properties.setProperty(REAUTH_TOKEN_PROP_NAME, reAuthPwd);
                CacheProxyConfiguration.setProperty(REAUTH_TOKEN_PROP_NAME, reAuthPwd);

                // Store the properties into local server after Reauthentication key is retrieved.
                getLocalServerManager().storeServerProperties(properties); 

                // CacheProxy needs siteAttributes for secure disconnected mode. Store it in local server
                getLocalServerManager().storeSiteAttributes(siteAttributes);
                
                // Program data is stored only when the server supplied it.
                if (serverData!=null) {
                	getLocalServerManager().storeProgramData(serverData);
                }
            } 

            // The same version check as at the top, repeated after the server properties have been
            // applied.
            if (!VersionsCheck.checkForSupportedVersions(true, "Cache Proxy")) {
                LOG.info("Running under unsupported OS or Java version, shutting down");
                System.exit(0);
            }

            // Send the created startup info to the Local Server Message Queue.
            LOG.info("CacheProxy: send CP startup info");
            // Posted only after the local URL, launch mode and proxy id have been filled in.
            LSMessageQueue.getInstance().postMessage(cpInfoData);
            
            LOG.info("CacheProxy:initializing local server upload manager...");
            // Installed as a singleton before the lrc_only wait loop and isUploadComplete call
            // LocalServerUploadManager.getInstance.
            LocalServerUploadManager localServerUploadManager = new LocalServerUploadManager(getLocalServerManager());
            LocalServerUploadManager.setInstance(localServerUploadManager);

            LOG.info("CacheProxy:starting heart beat...");
            // Started before the checksum check, so a mismatch report can still be carried by a
            // heartbeat.
            startHeartbeat();
            
           	logUnauthorizedDlls();
            startLoggingChecksum();
            // The mode decides which set of checksum properties (ias or uas) applies.
            Properties cpProperties = CacheProxyConfiguration.getCPProperties();  
            String checksumValue = isCP5? cpProperties.getProperty("ibt2.cacheproxy.ias.checksum.value") : cpProperties.getProperty("ibt2.cacheproxy.uas.checksum.value");
            String checksumEnabledStr = isCP5?cpProperties.getProperty("ibt2.cacheproxy.ias.checksum.enabled") : cpProperties.getProperty("ibt2.cacheproxy.uas.checksum.enabled");
            String checksumError = isCP5?cpProperties.getProperty("ibt2.cacheproxy.ias.checksum.error") : cpProperties.getProperty("ibt2.cacheproxy.uas.checksum.error");
            // Checked only when the enabled property is the text true, ignoring case.
            if("true".equalsIgnoreCase(checksumEnabledStr)) {

                // The path of the jar or folder this class was loaded from.
                File classFilePath = new File(CacheProxy.class.getProtectionDomain().getCodeSource().getLocation().getPath());
                // Three levels above the folder holding the jar, for example
                // /app/ibt/WEB-INF/lib/cp.jar gives /app/ibt.
                String ibtAppFolder = classFilePath.getParentFile().getParentFile().getParent();
                // Hashes the whole application folder with the extension list log,txt.
                String realChecksum = CacheProxyUtil.generateCheckSumSHA256Directory(ibtAppFolder, false, "log,txt");
                LOG.info("checksum for IBT web app is : " + realChecksum);
                // A null checksum skips the check; on a mismatch the value is reported, the code
                // waits one heartbeat interval plus 100 ms so a heartbeat can run, and then raises
                // a fatal error with the configured message.
                if(realChecksum != null && !realChecksum.equals(checksumValue)){
                    CacheProxyUtil.sendLogToServer("checksumMismatch, checksumSHA256=" + realChecksum);     // log the message to the server
                    Thread.sleep(CacheProxyConfiguration.getHeartbeatInterval() + 100);
                    fatalError("check sum does not match", new ChecksumMismatchException(checksumError));
                }
            }
            // Cache setup runs only in cache_lrc mode; packages are loaded by the base class only
            // for non-mode-5 instances.
            if (isCacheProxyEnabled()) {
                createCache();
                LOG.info("CacheProxy:setting up local server environments...");
                boolean isConnected = isConnected();
                loadLocalServerData(isConnected);

                LOG.info("CacheProxy:setting up cache service");
                // The cache service must be registered before packages load, so requests already
                // find the data manager.
                initCacheService();

                if (!isCP5) {
                	// Connected instances download packages, and disconnected ones read them from
                	// local files.
                	loadPackages(isConnected);
                	if (!isConnected) {
                		// Load Program Specific Data
                		getLocalServerManager().loadProgramSpecificDataFromFile();
                	}

                	LOG.info("CacheProxy:downloading package string info map");
                	// Needs cacheList, which was set either by registration or by
                	// loadPackagesFromFiles.
                	getLocalServerManager().downloadPkgKeyInfo(cacheList);
                }

                // Starts after the packages are loaded, so a long download does not count as
                // inactivity.
                startInactivityThread();
            }

            // Candidate status is reset only for non-mode-5 instances.
            if (!isCP5) {
                LOG.info("CacheProxy:reset candidate status...");
                ServerUtility.resetStatusAtServerStartup();
            }

            LOG.info("CacheProxy:starting result collector...");
            resultsCollector.startResultsCollector();

            // lrc_only mode only uploads: it waits for the results collector, then polls the local
            // server queue every 2 seconds until nothing is pending, and shuts down.
            if (!isCacheProxyEnabled()) {
                mainFrame.setStatus("Waiting for upload to complete ...");
                LOG.info("CacheProxy:Started in LRC only mode. Waiting for LRC to finish uploading");
                ResultCollectorServiceSingleton.getInstance().waitForUploadsToEnd();

                LOG.info("CacheProxy:waiting for localserver results upload to finish...");
                while (LocalServerUploadManager.getInstance().totalPendingCount() != 0) {
                    Thread.sleep(2000);
                }

                LOG.info("CacheProxy:LRC_ONLY mode, shutting down CP.");
                setStatus(CacheProxyStatus.STATUS_LRC_ONLY_COMPLETED);
                setShutdownMessage("Shutting down after uploading all results");
                // shutdown exits the JVM outside test mode, so the return below is reached only in
                // test mode.
                shutdown(CacheProxyStatus.STATUS_LRC_ONLY_COMPLETED);
                LOG.info("CacheProxy:LRC_ONLY mode, shutting down completed.");
                return true;
            }

            // The CP web service (CP status) is not started for a Unify CP
            if (!CacheProxyConfiguration.isUnifyCP()) {
            	webServiceHandler = new CPWebServiceHandler(CacheProxyConfiguration.getCacheProxyWebServicePort());
            }
            // Start refreshing upload data monitor
            getMainFrame().startUploadDataMonitor();
            // Ready is announced only after the packages are in place, so sessions do not start
            // against missing content; mode 5 does not go through this step here.
            if (!isCP5) {
                // Set CacheProxyNowReady() after packages are downloaded so as not to prematurely allow the
                // sessions to start coming and get running.
                setCacheProxyNowReady();
            }
            // Pushes the new ready status to the server without waiting for the next heartbeat
            // interval.
            forceHeartbeat();
            // Start CP Discovery Service, Mode 5 only
            if (isCP5) {
            	// Calling getInstance is what starts the discovery service.
            	CacheProxyDiscoveryService.getInstance();	
            } else {
            	LOG.info("Prometric CP, skipping discovery service...");
            }
            // Start biometric service
            initializeBiometricService();
            String loadTest = System.getProperties().getProperty("ibt.cplaunch.param.loadtest");
            LOG.info("Cache proxy load test [{}]", loadTest);
            // Performance stats logging runs only when the load test parameter is exactly Y.
            if ("Y".equals(loadTest)) {
            	CPPerfStatsLogger.startLogThread();
            }

            if (!isCP5) {
                // System requirements are reported only for non-mode-5 instances.
                verifyUASSystemRequirement();
            }
            return true;
        } catch (NoPackagesListException e) {
            // Startup failures must not wait for sessions, since none were accepted yet; the same
            // applies to the two catches below.
            setWaitForSessionsToEnd(false);
            fatalError("Failed to retrieve package information for Appointments.", e);
        } catch (DuplicateCacheProxyException e) {
            setWaitForSessionsToEnd(false);
            fatalError(e.getMessage() + "\n" + e.getCenterDetails(), e);
        } catch (Throwable ex) {
            setWaitForSessionsToEnd(false);
            fatalError("Failed to start Cache Proxy.\n" + ex.getMessage(), ex);
        }
        // Reached only after fatalError has handled a failure.
        return false;
    }

    
    /**
     * Reports any unauthorized DLL list found in the registry to the log and to the server; a
     * failed registry read is logged and treated as no list.
     */
    private void logUnauthorizedDlls() throws Exception {
    	String unauthorizedDlls = null;
    	try {
    		unauthorizedDlls = OSHelper.queryStringRegKey("HKCU\\SOFTWARE\\ETSUnauthorizedDlls", "CacheProxy");
    	} catch (Exception e) {
    		LOG.error("error getting unauthorizedDlls from registry", e);
    	}
    	// A blank or missing value sends nothing.
    	if (!StringUtils.isBlank(unauthorizedDlls)) {
    		String logMessage = "unauthorizedDlls=" + unauthorizedDlls;
    		LOG.info(logMessage);
            CacheProxyUtil.sendLogToServer(logMessage);     // log the message to the server
    	}
    	
    }
    /**
     * Log the checksums of all the jars in the ibt web app folder and send the message to the server  
     */
    protected void startLoggingChecksum() {
        // generate and log the checksums
        Thread checksumLoggingThread = new Thread(new Runnable() {

            // Runs on its own thread so checksum logging does not delay startup; I/O errors are
            // only logged.
            @Override
            public void run() {
                LOG.info("start logging checksums to server.");
                // The libFolder below is the folder holding the jar, and ibtAppFolder is three
                // levels above that folder, the same folder the startup checksum check hashes.
                File classFilePath = new File(CacheProxy.class.getProtectionDomain().getCodeSource().getLocation().getPath());
                String libFolder = classFilePath.getParent();
                String ibtAppFolder = classFilePath.getParentFile().getParentFile().getParent();
                try {
                    CacheProxyUtil.generateCheckSumHashDirectory(ibtAppFolder, false, "txt,log");
                    CacheProxyUtil.generateCheckSumHashDirectory(libFolder, false, "txt,log");
                    CacheProxyUtil.generateCheckSumHashFile(libFolder, Arrays.asList(CacheProxyConfiguration.getCPChecksumJars()));
                } catch (IOException ioe) {
                    LOG.error("error sending checksum log: ", ioe);
                }
            }

        });
        checksumLoggingThread.start();
    }

    protected Properties checkInternetSpeed() {
        String codeBase = CacheProxyConfiguration.getCodeBase();
        String speedCheckUrl = codeBase.substring(0, codeBase.length() - "/ibt".length()) + "/collector/speedcheck";
        // The size is turned from megabytes into bytes and the timeout from minutes into seconds,
        // so 5 MB becomes 5242880 bytes and 2 minutes becomes 120.
        return new SpeedCheckClient(speedCheckUrl, CacheProxyConfiguration.getSpeedCheckSizeInMB() * 1024 * 1024, CacheProxyConfiguration.getSpeedCheckTimeoutInMin() * 60).doSpeedCheck();
    }
    
    /**
     * Collects system information and posts it as a system-requirement log for a local server
     * station; an initialization failure is ignored and whatever information exists is still
     * posted.
     */
    private void verifyUASSystemRequirement() throws java.net.UnknownHostException {
    	SystemCheck sc = new SystemCheck("dummy", 1);
    	try {
    		sc.initialize();
    	} catch (Exception e) {}
    	
		// A new unique station id is generated for each call.
		StationId stationId = StationId.generateUniqueStationId(StationType.LOCAL_SERVER);
		StationLogMessage statusMessage = new StationLogMessage(stationId, StationLogType.SYSTEM_REQUIREMENT_LOG, null, getSitecode(), sc.getSystemInfo());
    	if (sc!=null) {
			LOG.info("SysCheck:OS {}", sc.getTestCenterStationLogInfo().getOsText());
			LOG.info("SysCheck:CPU Speed {}", sc.getTestCenterStationLogInfo().getCpuSpeed());
			LOG.info("SysCheck:CPU ID {}",  sc.getTestCenterStationLogInfo().getCpuID());
			LOG.info("SysCheck:MAC {}",  sc.getTestCenterStationLogInfo().getPrimaryMACAddress());
			LOG.info("SysCheck:MAC Desc {}",  sc.getTestCenterStationLogInfo().getPrimaryMACAddressDesc());
			statusMessage.setSystemCheck(sc);
    	}
	    LSMessageQueue.getInstance().postMessage(statusMessage);
    }

    /**
     * Tries the password service without user input. It returns false when the service fails, when
     * the reply is empty or shorter than two elements, when the first element is 1, 3 or 4, or
     * when local authentication fails; it returns true only for code 0 with accepted data, and
     * throws for any other code.
     */
    private boolean tryBasAuthentication() throws Exception {
        String[] data;
        // Passes null for both user and password, so only the site code identifies the request.
        try {
            data = STNLoginBas.getPasswordBas(null, null, getSiteCode(),
                            getBasURL(), Integer.parseInt(getBasTimeout()), false);
        } catch (Exception e) {
            LOG.info("BAS Login service is unavailable.");
            return false;
        }

        // An empty reply counts as a failed attempt.
        if ((data.length == 0)) {
            LOG.info("BAS returns null");
            return false;// exit if BAS returned nothing.
        }

        // A reply with fewer than two elements, or with code "1", is treated as invalid data.
        if (data.length < 2 || data[0].equals("1")) {
            LOG.info("BAS returns invalid data");
            return false;
        }

            // Only replies with at least two elements reach this point.
            String accessCode = data[0];
            String akamaiData = data[1];

        // Code 0 passes the second element to the local server manager as authentication data.
        if (accessCode.equals("0")) {
            LOG.info("BAS Authentication is successful");
            // Launch mode 3 is set before authentication, and initialCPStartupInfo keeps any mode
            // 3 as it is.
            cpInfoData.setLaunchMode(3);
            cpInfoData.setLaunchModeInfo("BAS Authentication");
            try {
                if (getLocalServerManager().authenticateDisconnected(akamaiData)) {
                    // CP was successful.
                    setDisconnectedLoginSuccess(true);
                    return true;
                } else {
                    // Thrown only to reach the catch below, which turns it into a false result.
                    throw new Exception("BAS Authentication failure");
                }
            } catch (Exception e) {
                LOG.info("Authentication exception", e);
                return false;
            }
        } else if (accessCode.equals("3") || accessCode.equals("4")) {
            // Codes 3 and 4 return false, so the caller falls back to the login prompt.
            LOG.info("BAS Authentication failure. AccessCode:" + accessCode);
            return false;
        } else {
            //Non recoverable AccessCodes into disconnected mode.
            throw new Exception("BAS Authentication Failure: accessCode:" + accessCode);
        }
    }

    /**
     * Starts javaws -clearcache without waiting for it to finish; shutdown calls this only under
     * Web Start.
     */
    public void clearWebstartCache() throws IOException {
        String javaVersion = System.getProperty("java.version");
        LOG.info("JRE version is [{}]", javaVersion);
        Runtime rt = Runtime.getRuntime();
            // Requires javaws on the PATH; an IOException from starting it reaches the caller.
            rt.exec("javaws -clearcache");
        LOG.info("clearCache performed.");

    }

    /**
     * Chooses the launch mode unless a login already set mode 3: 2 for regular sites and 4 for
     * others when disconnected mode is supported, otherwise 1 with info LRC. Any other earlier
     * value, such as the 6 set by processSTNAuthentication, is replaced.
     */
    protected void initialCPStartupInfo() {
        if (cpInfoData.getLaunchMode() != 3) {
            if (supportDisconnectedMode()) {
                // This cp is started in CACHE_LRC mode and Disconnected Mode is supported.
                if (siteAttributes != null && siteAttributes.isRegular()) {
                    cpInfoData.setLaunchMode(2);
                } else {
                    cpInfoData.setLaunchMode(4);
                }
                cpInfoData.setLaunchModeInfo(null);
            } else {
                // LRC only mode.
                cpInfoData.setLaunchMode(1);
                cpInfoData.setLaunchModeInfo("LRC");
            }
        }
        // The id and version are set for every launch mode.
        cpInfoData.setCpId(CacheProxyConfiguration.getCacheProxyID());
        cpInfoData.setSystemVersion(ServerProperties.getServerPkgVersion());
    }

    /**
     * A connected start with a package list caches client files and downloads packages; any other
     * case, including connected with a null list, loads packages from local files.
     */
    protected void loadPackages(boolean isConnected) throws Exception, CPCommunicationException, CacheCommunicationException, HttpCacheException {
        setCacheProxyStatusLoading();
        // The disconnected password button is shown only on sites that are neither high risk nor
        // CLEP.
        if (!isHighRiskSite() && !isCenterClep()) {
            // Display Cache Proxy Disconnected Mode Password button only if the site is neither high risk nor CLEP.
            setPasswdButtonVisible(true);
        }

        // cacheList is null when registration was skipped, which sends even a connected start down
        // the local file path.
        if (isConnected && cacheList != null) {
            LOG.info("CacheProxy:downloading http cache data...");
            // Client jars and Unify components are cached before the package downloads.
            loadHttpCacheData();

            LOG.info("CacheProxy:downloading [{}] packages...", cacheList.size());

            // remove CLEP jars and epl files if pkg is not assigned to site
            if (siteAttributes.isCLEP()) {
            	// CLEP sites first delete local package files that are no longer assigned to the
            	// site.
            	handleCLEP();
            }
            
            getMainFrame().setStatus("Downloading packages");
            // Also stores the package list locally for a later disconnected start.
            downloadPackages(cacheList);
            // Remove expired content cache files
            if (!siteAttributes.isCLEP()) {
	            // The server's clock is used to decide expiry; a failure here only logs and never
	            // stops startup.
	            try {
	            	getCache().removeExpiredCacheFiles(getStateCommunication().getServerTimeStamp());
	            } catch (Exception e) {
	            	// ignore problems deleting old files
	            	LOG.warn("Could not remove expired cacheFiles:\n{}", e);
	            }
            }
        } else {
            LOG.info("CacheProxy:DISCONNECTED:loading packages from file...");
            // Also marks expired packages and reports packages that cannot be loaded.
            loadPackagesFromFiles();
        }
    }

	/**
	 * Deletes cache files of packages that the server no longer lists for this site. A local id is
	 * the file name before its first dot, with the version removed by getPkgNameWithoutVersion,
	 * and every file whose name starts with an id missing from the server list is deleted.
	 */
	private void handleCLEP() throws Exception {
		File cacheDir = ContentCacheFileManager.getCacheDataDir();
    	File[] cacheFiles = cacheDir.listFiles();
    	ArrayList<String> uniquePkgIDsLocal = new ArrayList<String>();
    	ArrayList<String> uniquePkgIDsServer = new ArrayList<String>();
    	for (File f : cacheFiles) {
    		String fileName = f.getName();
    		// Only the part before the first dot is used, so the extension never affects the id.
    		String[] splits = fileName.split("\\.");
    		// Both lists are kept free of duplicates so each id is compared once.
    		String packageID = ServerUtility.getPkgNameWithoutVersion(splits[0]);
    		if (!uniquePkgIDsLocal.contains(packageID)) {
    			uniquePkgIDsLocal.add(packageID);
    		}
    	}
    	
    	// Server ids are the package ids of the current cacheList.
    	for (PackageDataCP clepPackage : cacheList.values()) {
    		if (!uniquePkgIDsServer.contains(clepPackage.getId())) {
    			uniquePkgIDsServer.add(clepPackage.getId());
    		}
    		if (uniquePkgIDsLocal.contains(clepPackage.getId())) {
    		}
    	}
    	LOG.info(" Local Pkg ID List:{}", uniquePkgIDsLocal.toString());
    	LOG.info("Server Pkg ID List:{}", uniquePkgIDsServer.toString());
    	
    	// Ids present locally but missing on the server are the ones whose files are deleted.
    	for (String id : uniquePkgIDsLocal) {
    		if (!uniquePkgIDsServer.contains(id)) {
    			// Remove jars and epls under this package id, since it is no longer assigned to the site
    			for (File f : cacheFiles) {
    				// Matching is by name prefix, so versioned file names of the same package are
    				// all removed.
    				if (f.getName().startsWith(id)) {
    					f.delete();
    			    	LOG.info("deleting CLEP pkg [{}]", f.getAbsolutePath());
    				}
    			}
    		}
    	}
	}

    /**
     * The startup variant, with no reauthentication wording and with STATUS_ERROR on Exit.
     */
    protected void displayLogin() throws Exception {
        displayLogin(false);
    }
    /**
     * Shows the login choice and runs the chosen login. When reauthenticating, both prompts start
     * with a warning whose minutes are the configured wait time in seconds divided by 60, so 900
     * gives 15.
     */
    protected void displayLogin(boolean reauthenticate) throws Exception {
        StringBuffer stnPromotText = new StringBuffer("To start the Cache Proxy in Disconnected Mode, click the\n");
        stnPromotText.append("'STN Login' button.\n\n");
        stnPromotText.append("Click the 'Exit' button to close the application.");

        StringBuffer disconnectedPromotText = new StringBuffer("Click the 'Disconnected Password' button to start the Cache Proxy\n");
        disconnectedPromotText.append("in disconnected mode.\n\n");
        disconnectedPromotText.append("Click the 'Exit' button to close the application.");
        // Reauthentication replaces both prompt texts with versions that begin with the warning.
        if(reauthenticate){
            //If reauthentication required by CP
            int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime()/60;
            // The wait time is in seconds, so integer division by 60 drops any remainder.
            StringBuffer msg = new StringBuffer("Cacheproxy re-authentication is required in the next ").append(waitTime);

            msg.append(" minutes\n to continue working.\n");
            msg.append("Failure to do so will shutdown the cacheproxy and any running tests.\n");

            stnPromotText = new StringBuffer(msg.toString()).append("\n");
            stnPromotText.append("To re-authenticate click the\n");
            stnPromotText.append("'STN Login' button.\n\n");
            stnPromotText.append("Click the 'Exit' button to close the application.");

            disconnectedPromotText = new StringBuffer(msg.toString()).append("\n");
            disconnectedPromotText.append("Click the 'Disconnected Password' button to re-authenticate Cache Proxy\n");
            disconnectedPromotText.append("in disconnected mode.\n");
            disconnectedPromotText.append("Click the 'Exit' button to close the application.");
        }

        // Read again for every call so changes to the system properties take effect.
        String isUseBas = getBasInUse();
        LOG.info("Prompt user for login options.");
        int timeout = Integer
                .parseInt(getBasTimeout());

        // Set only by the user's choice in the dialog below.
        boolean isDisplaySTNLogin;
        // The STN login option appears only for sites not starting with AP, and only when the
        // service status page answers and its in-use switch is missing or true; otherwise only the
        // password option is offered.
        if (getSiteCode().startsWith("AP")==false && ServerUtility.isConnected(getBasURL().replace("s/PasswordGenerator", "status.jsp"), timeout) &&
            (isUseBas == null|| isUseBas.equalsIgnoreCase("true"))) {
            // show both STN login and Password button options.
            isDisplaySTNLogin = displayLoginOption("STN Login", stnPromotText.toString(), reauthenticate);
        } else {
            // Only Disconnected Password button option.
            isDisplaySTNLogin = displayLoginOption("Disconnected Password", disconnectedPromotText.toString(), reauthenticate);
        }
        LOG.warn("Server may not be available, running in DISCONNECTED mode.");
        // On Exit, displayLoginOption has already called shutdown, which exits the JVM outside
        // test mode.
        if (isDisplaySTNLogin) {
            STNAuthentication(reauthenticate);
        } else {
            promptUnlockPassword(reauthenticate);
        }
    }

    /**
     * Keeps showing the STN dialog until a login succeeds, because no other exit leaves the loop;
     * on success the launch no longer counts as a disconnected start.
     */
    protected void displaySTNAuthenticate() throws Exception {
        boolean loggedIn = false;
        while (!loggedIn) {
            // bring up the login dialog
            STNAuthenticate loginDialog = new STNAuthenticate(mainFrame);
            GUIUtil.moveToParentCenter(loginDialog, mainFrame);
            loginDialog.setVisible(true);
            if (loginDialog.isLoginSuccess()) {
                loggedIn = true;
                // CP was successful.
                setDisconnectedLoginSuccess(true);
                // Cleared here, unlike the other login paths, which set it to true.
                setDisconnectedCPstart(false);
            }
        }

    }

    /**
     * Resolves the service URL from the first-choice property, then the second-choice one, then a
     * built-in default; a value equal to null in any case counts as unset.
     */
    public String getBasURL() {
        LOG.debug("BAS_SERVICE_URL_PROP is [{}]",System.getProperty(BAS_SERVICE_URL_PROP));
        LOG.debug("AKAMAI_SERVICE_URL_PROP is [{}]",System.getProperty(AKAMAI_SERVICE_URL_PROP));
        String sRet = System.getProperty(BAS_SERVICE_URL_PROP);
        // compareToIgnoreCase returns 0 for the text null in any letter case.
        if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
            sRet = System.getProperty(AKAMAI_SERVICE_URL_PROP);
            if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
                sRet = "https://bas.example:8443/pswg/PasswordGenerator";
            }
        }
        LOG.info("BAS URL being returned from property check [{}]", sRet);
        return sRet;
    }

    /**
     * Same lookup order as getBasURL; the default is true, so the service counts as in use unless
     * set otherwise.
     */
    public String getBasInUse() {
        LOG.debug("BAS_IN_USE_PROP is [{}]",System.getProperty(BAS_IN_USE_PROP));
        LOG.debug("AKAMAI_IN_USE_PROP is [{}]",System.getProperty(AKAMAI_IN_USE_PROP));
        String sRet = System.getProperty(BAS_IN_USE_PROP);
        if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
            sRet = System.getProperty(AKAMAI_IN_USE_PROP);
            if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
                sRet = "true";
            }
        }
        LOG.info("BAS inUse being returned from property check [{}]", sRet);
        return sRet;
    }

    /**
     * Same lookup order; the value is text that callers parse as milliseconds, with 15000 as the
     * default.
     */
    public String getBasTimeout() {
        LOG.debug("BAS_TIMEOUT_PROP is [{}]",System.getProperty(BAS_TIMEOUT_PROP));
        LOG.debug("AKAMAI_TIMEOUT_PROP is [{}]",System.getProperty(AKAMAI_TIMEOUT_PROP));
        String sRet = System.getProperty(BAS_TIMEOUT_PROP);
        if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
            sRet = System.getProperty(AKAMAI_TIMEOUT_PROP);
            if (sRet == null || 0 == sRet.compareToIgnoreCase("null")) {
                sRet = "15000";
            }
        }
        LOG.info("BAS timeout being returned from property check [{}]", sRet);
        return sRet;
    }
    /**
     * Shows the chosen login button next to Exit. It returns true only when the first button is
     * pressed and its label is STN Login; Exit, or closing the dialog, starts a shutdown whose
     * kind depends on reauthenticate.
     */
    protected boolean displayLoginOption(String buttonText, String promptText, boolean reauthenticate) {
    	 Object[] options = { buttonText, "Exit" };
		// Ask user to select STN login option
		int choice = JOptionPane.showOptionDialog(getMainFrame(), promptText, "Cache Proxy Disconnected Mode", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// The first option has index 0, which equals JOptionPane.OK_OPTION; closing the window
		// returns CLOSED_OPTION and is treated like Exit.
		if (choice == JOptionPane.OK_OPTION) {
			return buttonText.equalsIgnoreCase("STN Login") ? true : false;
		}
		// User clicks on Exit, shutdown cache proxy.
		LOG.info("User choose not to launch disconnected mode");
		// Keeps local cached files on disk during this shutdown.
		CacheDiskIOBase.setDeleteLocalFile(false);
                // Reauthentication failure stops uploads and does not wait for sessions; at
                // startup there are no sessions yet, so only the error status is sent.
                if(reauthenticate){
                    setResultsUploadAllowed(false);
                    setWaitForSessionsToEnd(false);
                    setShutdownMessage("Authentication failure, shutting down...");
                    shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                }
                else{
		shutdown(CacheProxyStatus.STATUS_ERROR);
                }
		return false;
	}

    /**
     * Removes package cache files whose version, taken from the file name, differs from the
     * running system version; a missing folder returns quietly because listFiles gives null.
     */
    private void deleteOldPkgFile() {
        File pkgCacheFileDir = new File(CacheProxyConfiguration.getResultsDirectory(), "packageCache");
        File [] files = pkgCacheFileDir.listFiles();
        if(files == null) {
            return;
        }
        
    	for ( File file : files ) {
    		// Each file is judged by its own name, so one folder can hold several versions at
    		// once.
    		if(ServerUtility.getSystemVersionId() != ServerUtility.getVersionFromFileName(file.getName())){
    		    file.delete();
    		    LOG.info("deleting file [{}]", file.getAbsolutePath());
    		}
    	}
    }
    
    /**
     * Removes package cache files without a completion marker: for a file named PKG.dat the marker
     * is PKG.loaded and it must contain exactly completed, otherwise the file is deleted.
     */
    private void deleteIncompleteFile() {
        File pkgCacheFileDir = new File(CacheProxyConfiguration.getResultsDirectory(), "packageCache");
        File [] files = pkgCacheFileDir.listFiles();
        if(files == null) {
            return;
        }
        
    	for ( File file : files ) {
    		// The base name is the text before the first dot, so PKG.dat and PKG.loaded share the
    		// base PKG.
    		String pkgName = file.getName().split("\\.")[0];
    		File pkgLoaded = new File(pkgCacheFileDir, pkgName+".loaded");
    		String status = "";
    		// A failed read logs and leaves status empty, which causes the file to be deleted
    		// below.
    		try {
    			status = FileUtil.readAllToString(pkgLoaded);
			} catch (IOException e) {
				LOG.error("error reading file " + pkgLoaded.getName(), e);
			}
    		// The comparison is exact, so a marker holding completed plus a trailing newline does
    		// not count.
    		if(!pkgLoaded.exists() || !status.equals("completed")) {
    			file.delete();
    			LOG.info("deleting file [{}]", file.getAbsolutePath());
    		}
    	}
    }
    
    /**
     * Deletes the versionfull.dat file from the results folder if it exists.
     */
    private void deleteVersionFullFile() {
    	File versionFile = new File(CacheProxyConfiguration.getResultsDirectory(), "versionfull.dat" );
    	// If versionFull info file exists at results folder, then it is FullInstall. Delete the file from it.
    	if (versionFile.exists()) {
    		LOG.info("Deleting versionfull.dat file from results folder");
    		versionFile.delete();
    	}
    }
    /**
     * Prepares local server data, downloading it when connected and reading it from disk when not,
     * then fixes region URLs and the log override settings in the client properties; the progress
     * panel is hidden even when a step fails.
     */
    protected void loadLocalServerData(boolean isConnected) throws Exception {
        LOG.info("Initializing Local Server Environment...");
        getMainFrame().setStatus("Initializing Local Server Environment...");
        getMainFrame().displayUpdate(progressPanel);
        // The region URL replacement runs after the data load because that load can add more
        // system properties to rewrite.
        try {
            if (isConnected) {
                getLocalServerManager().downloadLocalServerData(progressPanel);
            } else {
                getLocalServerManager().loadLocalServerData(progressPanel);
            }

            replaceRegionUrlForProperties();           
            
            // The client properties object is kept in the system properties under
            // ibt.client.properties and is updated in place.
            Properties clientProperties = (Properties) System.getProperties().get("ibt.client.properties");
            // use Cache Proxy Configuration for log override properties
            if (CacheProxyConfiguration.getTestCenterLogOverride() != null) {
                // When the configuration has an override, both the override and its exclude list
                // are copied in; with no override, only the override key is removed.
                clientProperties.setProperty("ibt.testcenter.log.override", 
                                             CacheProxyConfiguration.getTestCenterLogOverride());
                clientProperties.setProperty("ibt.testcenter.log.override.excludelist", 
                                             CacheProxyConfiguration.getTestCenterLogOverrideExcludeList());
            } else {
                clientProperties.remove("ibt.testcenter.log.override");
            }
            // Puts the updated object back under the same key.
            System.getProperties().put("ibt.client.properties", clientProperties);
        } finally {
            getMainFrame().hideUpdate();
        }
    }

    /**
     * Loads packages from local files in two passes: the first reads each package's data to learn
     * its expiry and drops expired ones; the second loads each remaining package and its content
     * cache, reporting failures one package at a time.
     */
    private void loadPackagesFromFiles() throws Exception {
        // Reads the package list that downloadPackages stored during an earlier connected start.
        cacheList = getLocalServerManager().readPackageList();
        // A copy is made so expired packages can be removed while the loop still iterates over
        // cacheList.
        ArrayList<PackageDataCP> pkgList = new ArrayList<PackageDataCP>();
        pkgList.addAll(cacheList.values());
        LOG.info("loadPackagesFromFiles [{}] packages in package list.",cacheList.size());
        // disconnected mode with this package list, need to download all of this immediately
        for (PackageDataCP packageData : cacheList.values()) {
            // Each package is read once here for its expiry date and read again in the second
            // pass.
            LOG.info("loadPackagesFromFiles:checking expiry date for package [{}]", packageData.getId());
            // preload the expiry date if the package is still unexpired
            cache.loadPackagesFromFile(packageData);
            // Expiry is checked against the local clock, since the server time is not available
            // offline.
            if (packageData.getExpiryDate().before(new Date())) {
                LOG.info("loadPackagesFromFiles:package [{}] expired.", packageData.getId());
                pkgList.remove(packageData);
            }
        }
        // notify parties of next step to be cached
        cache.notifyPackageDownloadStarting(pkgList);

        // Expired cache files are removed using local time as well.
        cache.removeExpiredCacheFiles(System.currentTimeMillis());
        // now load them for real
        for (PackageDataCP packageData : pkgList) {
            LOG.info("loadPackagesFromFiles:loading package [{}] from file...", packageData.getId());
            cache.notifyPackageLoadStarted(packageData.getId(), packageData.getItemCount(), true);
            try {
                // The content cache is loaded after the package data, and completion and expiry
                // are reported only when both succeed.
                cache.loadPackagesFromFile(packageData);
                //load the Content Cache for Package
                getLocalServerManager().loadPackageCache(packageData.getId(), false);
                cache.notifyPackageLoadCompleted(packageData.getId());
                cache.notifyPackageExpiry(packageData.getId(), packageData.getExpiryDate());
            } catch (Exception e) {
                // A package that cannot be loaded from file must not stop the other packages from loading.
                LOG.warn("Unable to load package [{}]",packageData.getId(), e);
                // The pause gives listeners time to update the loaded status panel before the
                // unavailable notice.
                Thread.sleep(200);// so listeners can update UI loaded status panel.
                notifyPackageNotAvailableOnServer(packageData.getId());
            }
        }
        // Reported once, after every package has been tried.
        cache.notifyPackageDownloadCompleted();
        getLocalServerManager().removeOldPackageCacheFiles();
        LOG.info("loadPackagesFromFiles:done loading packages.");
    }

    /**
     * Sorts the server's packages into immediate and lazy groups, reporting packages with no data
     * on the server, and downloads the immediate group before returning. The lazy group is only
     * queued, and is released when no test session is active at the site.
     */
    private void downloadPackages(HashMap<String, PackageDataCP> cacheList) throws Exception {
        // Stash a copy of the package list client side for future use if disconnected mode is needed.
        getLocalServerManager().storePackageList(cacheList);
        // A package that has server data but neither flag joins no group and is not reported.
        ArrayList<PackageDataCP> immediate = new ArrayList<PackageDataCP>();
        ArrayList<PackageDataCP> lazy = new ArrayList<PackageDataCP>();
        // The list was stored locally before this loop so a later disconnected start can read it.
        for (PackageDataCP packageData : cacheList.values()) {
            if (packageData.isDataAvailableOnServer()) {
                if (packageData.isDownloadImmediate()) {
                    immediate.add(packageData);
                } else if (packageData.isDownloadLazy()) {
                    lazy.add(packageData);
                }
            } else {
                // Also removes the package from the cache and raises an admin alert.
                notifyPackageNotAvailableOnServer(packageData.getId());
            }
        }

        // Notify of upcoming package download
        addPackagesToDownloadStatusHandler(immediate);
        // Both groups are recorded in the download status before any download begins.
        addPackagesToDownloadStatusHandler(lazy);

        LOG.info("Load [{}] package(s) immediately", immediate.size());
        // Scan all content cache files before downloading
        ContentCacheFileManager.scanAllFiles();
        // The immediate download is allowed only for the duration of this call, so it is closed
        // again before the lazy group is queued.
        if (immediate.size() > 0) {
            LOG.info("Cache proxy startup allowing download for immediate packages");
            // The allow flag brackets the blocking download of the immediate group.
            getCache().setImmediateDownloadAllowed(true);
            getCache().downloadImmediately(immediate);
            LOG.info("Cache proxy startup disabling download after immediate packages downloaded");
            getCache().setImmediateDownloadAllowed(false);
        }
        
        // Don't allow downloads to begin right away if there are active test
        // sessions at the site. Otherwise, go ahead and try to download them.
        LOG.info("Adding [{}] lazy download package(s)", lazy.size());
        // The lazy group is queued either way; whether it may run depends on active sessions.
        if (lazy.size() > 0) {
            getCache().download(lazy);
            // Asks the server about active sessions at the site, so this needs a working
            // connection.
            if (areTestSessionsActiveAtSite()) {
                LOG.info("Cache proxy startup will not download lazy packages because test sessions are active at the site");
            } else {
                LOG.info("Cache proxy startup allowing download for lazy packages");
                getCache().setLazyDownloadAllowed(true);
            }
        }
    }

    /**
     * Tells every fetch listener, removes the package from the cache and raises the
     * package-unavailable admin alert; the alert is queued without changing currentStatus.
     */
    void notifyPackageNotAvailableOnServer(String packageID) {
        LOG.warn("WARNING...package not available on server: [{}]", packageID);
        for (CacheProxyFetchListener cpFetchListener : cpFetchListeners) {
            cpFetchListener.packageNotAvailableOnServer(packageID);
        }
        // Calls getCache, so this is used only in cache_lrc mode.
        getCache().removePackageDataFromCache(packageID);
        setStatus(CacheProxyStatus.ALERT_PKG_UNAVAILABLE);

    }

    /**
     * Same steps as notifyPackageNotAvailableOnServer, but with the download-error alert.
     */
    void notifyPackageDownloadError(String packageID) {
        LOG.warn("WARNING...Error downloading package: [{}]", packageID);
        for (CacheProxyFetchListener cpFetchListener : cpFetchListeners) {
            cpFetchListener.packageDownloadError(packageID);
        }
        getCache().removePackageDataFromCache(packageID);
        setStatus(CacheProxyStatus.ALERT_PKG_DOWNLOAD_ERROR);
    }

    protected ArrayList<CacheProxyFetchListener> getFetchListeners(){
        return cpFetchListeners;
    }


    /**
     * Connects and authenticates with the client token and jar versions, then reads server
     * properties, site attributes and program data from the reply. It stores the
     * server-minus-local clock offset and throws when that offset exceeds the configured
     * tolerance.
     */
    protected Properties initializeCommunications() throws Exception {
        Properties serverProperties;

        LOG.info("Initializing communications.");
        // establish the connection and authenticate token
        getCommunicationCentral().setServerURL(CacheProxyConfiguration.getCodeBase());
        LOG.info("Authenticating token and processing properties.");

        // Authenticate
        String authToken = CacheProxyConfiguration.getClientToken();
        // Under Web Start all jar versions are sent; otherwise only the system version is sent.
        HashMap<String, String> jarVersionMap = new HashMap<String, String>();

        if(JarSignersHardLinker.isRunningOnWebstart()) {
            jarVersionMap = JarSignersHardLinker.getAllJarVersionInfo();
        }
        else {
            jarVersionMap.put("system.version",""+ServerUtility.getSystemVersionId());
        }

        // The reply list must hold server properties, site attributes and program data at indexes
        // 0, 1 and 2.
        List<Object> payload = getStateCommunication().authenticateAndGetSiteAttributes(authToken, jarVersionMap);
        // A null reply is a failed login.
        if (payload == null) {
            throw new CPCommunicationException("Authentication failed");
        }

        // Payload: [0] server properties, [1] site attributes, [2] global server data
        serverProperties = (Properties) payload.get(0);


        // Stored on the instance, because initialCPStartupInfo, loadPackages and the login choices
        // read it.
        siteAttributes = (SiteAttributes) payload.get(1);
        GlobalServerDataSingleton gsd = (GlobalServerDataSingleton) payload.get(2);
        // Missing program data is logged but does not stop the login.
        if (gsd!=null) {
        	LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) ");
        	gsd.initializeProviders();
        	
        	LOG.info("SERVER DATA : Received on client side.  Total Programs : {}",  ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
        	
        	LOG.info("SERVER DATA : Program data stored on client side");
        	this.serverData = gsd;
        } else {
            LOG.error("SERVER DATA : NOT Received on client side for CP.");
        }
        
        long serverTimeStamp = getStateCommunication().getServerTimeStamp();
        // Positive when the server clock is ahead, so a server at 10:05 and a local clock at 10:00
        // give 300000.
        long serverTimeAdjustment = serverTimeStamp - System.currentTimeMillis();
        serverProperties.setProperty("ibt.server.time.adjustment", "" + serverTimeAdjustment);

        // The tolerance is in milliseconds, the same unit as the offset.
        long maxAllowedDifference = 0;
        try {
            maxAllowedDifference = Long.parseLong(serverProperties.getProperty("ibt.cacheproxy.system.time.tolerence"));
        } catch (Throwable e) {
            // A missing or unparsable tolerance turns the check off.
            maxAllowedDifference = Long.MAX_VALUE;
        }

        LOG.info("system time difference from IBT server = [{}]", serverTimeAdjustment);
        LOG.info("system time allowed difference = [{}]", maxAllowedDifference);

        // With the example above and a tolerance of 120000, the offset exceeds it and the message
        // says 5 minutes off and within 2 minutes.
        if (Math.abs(serverTimeAdjustment) > maxAllowedDifference) {
            throw new Exception("Cache Proxy system time are " + (serverTimeAdjustment / 1000 / 60) + " minutes off from IBT server time.\n" + " Cache Proxy system time must be within " + (maxAllowedDifference / 1000 / 60) + " minutes of IBT server time.\nPlease correct system time before restarting Cache Proxy.");
        }
        return serverProperties;
    }

    /**
     * Builds the disconnected login state from the local copies stored by a connected start:
     * server properties, site attributes and program data. Each load failure is wrapped in a
     * CacheCommunicationException.
     */
    protected Properties initializeDisconnected() throws CacheCommunicationException {
        Properties serverProperties;
        LOG.info("Initializing properties.");
        // load server properties from file
        try {
            // Reads the properties stored during the last connected start.
            serverProperties = getLocalServerManager().loadServerProperties();
        } catch (Exception e) {
            LOG.warn("Failed to load server properties", e);
            throw new CacheCommunicationException("Failed to load server properties", e);
        }

        // Check AuthToken
        if(serverProperties.getProperty(REAUTH_TOKEN_PROP_NAME)==null){
            LOG.warn("CacheProxy.initializeDisconnected:ReAuthToken is NULL!!!");
        }
        // Always set the reauth token obtained from the stored properties.
        getStateCommunication().setReAuthToken(serverProperties.getProperty(REAUTH_TOKEN_PROP_NAME));
        
        // Site attributes come from the copy stored during the last connected start.
        try {
            siteAttributes = getLocalServerManager().readSiteAttributes(); 
        } catch (Exception e) {
            LOG.warn("Failed to load site properties", e);
            throw new CacheCommunicationException("Failed to load site properties", e);
        }
        
        // Program data from the local copy is set up the same way as a connected start does.
        try {
        	GlobalServerDataSingleton gsd = getLocalServerManager().loadProgramData();
        	LOG.info("SERVER DATA : Initialize Data Providers for JVM(CP) - Disconnected mode");
        	gsd.initializeProviders();
        	LOG.info("SERVER DATA : Loaded on client side from 'server.program.data.enc' for disconnected mode. Total Programs [{}]", ProgramDataProvider.getInstance().getData().getListAllPrograms().size());
        	
        	this.serverData = gsd;
        } catch (Exception e){
            LOG.error("Failed to load program data in disconnected mode", e);
            throw new CacheCommunicationException("Failed to load program data in disconnected mode", e);
        }
        return serverProperties; 
    }

	/**
	 * When the regional launch host differs from the main one, replaces the main host with the
	 * regional host in every string system property, and in the string values of properties stored
	 * as Properties objects. replaceAll reads the main host as a regular expression, so its dots
	 * match any character.
	 */
	private void replaceRegionUrlForProperties() {
		// make sure system properties for multiregion customers are configured to use the region
		String launchUrlHost = System.getProperty("ibt.unify.launchUrlHost","");
		// Both hosts default to empty, so with neither set they are equal and nothing is replaced.
		String mainlaunchUrlHost = System.getProperty("ibt.unify.mainlaunchUrlHost","");
		// Runs in initializeProperties and again in loadLocalServerData, so properties added in
		// between are rewritten too.
		if (!launchUrlHost.equals(mainlaunchUrlHost)) {
			// Keys are cast to String, so every system property key must be a String.
			Enumeration<Object> keys = System.getProperties().keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				// A value is either a String, a nested Properties, or another type that is left
				// unchanged.
				Object value = System.getProperties().getOrDefault(key, "");
				// System property values can be stored as String or another Object
				
				// If the property is a string check to see if it needs to be replaced
				if (value instanceof String && ((String)value).contains(mainlaunchUrlHost)) {
					LOG.info("replacing property " + key + " to the region url");
					// Changing an existing key does not add keys, so the enumeration is not
					// disturbed.
					System.getProperties().setProperty(key, System.getProperties().getProperty(key).replaceAll(mainlaunchUrlHost, launchUrlHost));
				} else if (value instanceof Properties) {
					// if the property stores an object, it will be of Properties
					// But we can only store sub-values as String.
					// if sub values exist, check to see if strings need to be replaced
					Properties subProp = (Properties)value;
					// Only the nested string values are rewritten, never the nested keys.
					Enumeration<Object> subkeys = subProp.keys();
					while (subkeys.hasMoreElements()) {
						String subKey = (String)subkeys.nextElement();
						if (subProp.getProperty(subKey) != null && subProp.getProperty(subKey).contains(mainlaunchUrlHost)) {
							LOG.info("replacing property " + key + "." + subKey + " to the region url");
							subProp.setProperty(subKey, subProp.getProperty(subKey).replaceAll(mainlaunchUrlHost, launchUrlHost));
						}
					}
				}
			}
		}
		// Writes the main host back, which leaves an empty string when it was never set.
		System.setProperty("ibt.unify.mainlaunchUrlHost", mainlaunchUrlHost);
	}
    /**
     * @param serverProperties
     * @throws CacheCommunicationException
     * @throws CPCommunicationException
     */
    private void initializeProperties(Properties serverProperties) throws CacheCommunicationException, CPCommunicationException {
        // get standard server properties
        CacheProxyConfiguration.addPostAuthenticationProperties(serverProperties);
        // Applies the server properties to both configurations, stores them as one object under
        // ibt.server.properties for getServerProperties, and turns selected keys into system
        // properties with defaults; it then configures communication and builds the package token
        // client.
        ResultsCollectorConfiguration.addPostAuthenticationProperties(serverProperties);

        // load server properties into system; the local server's candidate folders are in the data folder of the
        // results directory
        serverProperties.setProperty("ibt.delivery.server.testlaunch.dir", CacheProxyConfiguration.getResultsDirectory() + File.separator + "data");
        // Stored as one object, so later changes such as the listener URLs reach everyone who
        // reads this key.
        System.getProperties().put("ibt.server.properties", serverProperties);
        // Check to see if anything needs to replace region urls
        replaceRegionUrlForProperties();
        
        // iasToken live duration in milli sec
        String iasLiveDuration = null;
        // Token live time in milliseconds; a missing or empty value becomes 3600000, one hour,
        // which storeIasToken then reads.
        iasLiveDuration = (String)serverProperties.get("ibt.cacheproxy.iastoken.liveduration");
        // Empty text is treated as missing.
        if (!(iasLiveDuration!=null && iasLiveDuration.length() > 0)) {
            //Set default value if it is not available in the property list.
            //One hour equal to 3600000 milli sec
            iasLiveDuration = "3600000";
        }
        // Set unconditionally, so the value is always defined when this method finishes.
        System.setProperty("ibt.cacheproxy.iastoken.liveduration", iasLiveDuration);

        // Content access token live duration in milli sec.
        String contentAccessLiveDuration = null;
        // Content access live time in milliseconds, defaulting to 300000, five minutes.
        contentAccessLiveDuration = (String)serverProperties.get("ibt.cacheproxy.content.access.liveduration");
        if (!(contentAccessLiveDuration!=null && contentAccessLiveDuration.length() > 0)) {
            //Set default value if it is not available in the property list.
            //(5 mins).
            contentAccessLiveDuration = "300000";
        }
        System.setProperty("ibt.cacheproxy.content.access.liveduration", contentAccessLiveDuration);

        // Token validation bypass flags and biometric service name
        String byPassTokenValidationMode2Or3 = "false";
        // Each bypass flag becomes true only when its property equals true ignoring case, and
        // stays false in every other case.
        String byPassTokenValidationQuicklaunch = "false";
        String byPassTokenValidationCploadtest = "false";
        String byPassTokenValidationPrometricMode = "false";
        String byPassTokenValidationSimulationMode = "false";
        // The biometric service name falls back to LSBiometricService.SERVICE_URL when no
        // non-empty name is set.
        String biometricServiceName = LSBiometricService.SERVICE_URL;
        String value = null;
        // Any failure while reading, such as a value that is not a String, resets every flag and
        // the service name to their defaults.
        try {
            value = (String)serverProperties.get("ibt.bypass.token.validation.mode2Or3");
            if (value!=null && value.length()>0) {
                if (value.equalsIgnoreCase("true")) {
                    byPassTokenValidationMode2Or3 = "true";
                }
            }
            value = (String)serverProperties.get("ibt.bypass.token.validation.quicklaunch");
            if (value!=null && value.length()>0) {
                if (value.equalsIgnoreCase("true")) {
                    byPassTokenValidationQuicklaunch = "true";
                }
            }
            value = (String)serverProperties.get("ibt.bypass.token.validation.cploadtest");
            if (value!=null && value.length()>0) {
                if (value.equalsIgnoreCase("true")) {
                    byPassTokenValidationCploadtest = "true";
                }
            }
            value = (String)serverProperties.get("ibt.bypass.token.validation.prometric");
            if (value!=null && value.length()>0) {
                if (value.equalsIgnoreCase("true")) {
                    byPassTokenValidationPrometricMode = "true";
                }
            }
            value = (String)serverProperties.get("ibt.bypass.token.validation.simulation");
            if (value!=null && value.length()>0) {
                if (value.equalsIgnoreCase("true")) {
                    byPassTokenValidationSimulationMode = "true";
                }
            }
            // An empty service name is ignored like a missing one.
            value = (String)serverProperties.get("ibt.uisp.service.name");
            if (value!=null && value.length()>0) {
                biometricServiceName = value;
            }
        } catch (Throwable t) {
            byPassTokenValidationMode2Or3 = "false";
            byPassTokenValidationQuicklaunch = "false";
            byPassTokenValidationCploadtest = "false";
            byPassTokenValidationPrometricMode = "false";
            byPassTokenValidationSimulationMode = "false";
            biometricServiceName = LSBiometricService.SERVICE_URL;
        }
        // Every flag is written even when it is false, so old values never survive.
        System.setProperty("ibt.bypass.token.validation.mode2Or3", byPassTokenValidationMode2Or3);
        System.setProperty("ibt.bypass.token.validation.quicklaunch", byPassTokenValidationQuicklaunch);
        System.setProperty("ibt.bypass.token.validation.cploadtest", byPassTokenValidationCploadtest);
        System.setProperty("ibt.bypass.token.validation.prometric", byPassTokenValidationPrometricMode);
        System.setProperty("ibt.bypass.token.validation.simulation", byPassTokenValidationSimulationMode);
        System.setProperty("ibt.uisp.service.name", biometricServiceName);

        // Make sure all required server properties are available
        getLocalServerManager().checkServerProperties();

        // Get the cache server URL
        getCommunicationCentral().setCacheServerURL(CacheProxyConfiguration.getCacheServerURL());

        // set communication timeouts
        if (isConnected()) {
            // Timeouts are applied only while connected; in disconnected mode the state
            // communication keeps its defaults.
            getCommunicationCentral().getStateCommunication().setRequestTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
            getCommunicationCentral().getStateCommunication().setInactivityTimeout(CacheProxyConfiguration.getCacheProxyCommunicationTimeout());
        }

        // set CacheProxy ID
        LOG.info("CacheProxy ID: [{}]", CacheProxyConfiguration.getCacheProxyID());
        // The same id identifies this proxy to the communication central and acts as the candidate
        // id in the client properties.
        getCommunicationCentral().setCacheProxyID(CacheProxyConfiguration.getCacheProxyID());
        ClientProperties.getInstance().setCandidateId(CacheProxyConfiguration.getCacheProxyID());
        getCommunicationCentral().setLocalMode(CacheProxyConfiguration.getLocalMode());
        // Direct posting needs the external id and the status and alert URLs set before any status
        // is sent directly.
        if (CacheProxyConfiguration.isPostDirect()) {
            LOG.info("Status will be posted direct");

            // Use the third ':'-separated part of the cache proxy id when it has one
            String stnCPid = CacheProxyConfiguration.getCacheProxyID();
            // For an id like A:B:C the external id is C; an id with no colon is used as it is.
            if(stnCPid.indexOf(":")>0){
                // The first two fields are skipped, so the id must have at least three fields when
                // it contains a colon.
                StringTokenizer st = new StringTokenizer(CacheProxyConfiguration.getCacheProxyID(), ":");
                st.nextToken();
                st.nextToken();
                 stnCPid = st.nextToken();
            }
            // This is the id the status and alert posts carry.
            getCommunicationCentral().setExternalCacheProxyID(stnCPid);
            getCommunicationCentral().setStatusAlertURL(CacheProxyConfiguration.getStatusAlertURL());
            getCommunicationCentral().setAdminAlertURL(CacheProxyConfiguration.getAdminAlertURL());
            LOG.info("Status URL [{}]", CacheProxyConfiguration.getStatusAlertURL());
            LOG.info("Alert URL [{}]", CacheProxyConfiguration.getAdminAlertURL());
        }
        // Package token service URLs, the primary one depends on whether this is a Unify CP
        String primaryUrl = null;
        String secondaryUrl = null; 
        // Unify instances use the cloud token URL first and the NDC one second; other instances
        // use the reverse order.
        if(CacheProxyConfiguration.isUnifyCP()) {
            primaryUrl = CacheProxyConfiguration.getCloudPackageTokenUrlPrefix()+ CacheProxyConfiguration.getCloudPackageTokenUrlSufix();
            secondaryUrl = CacheProxyConfiguration.getNDCPackageTokenUrlPrefix() + CacheProxyConfiguration.getNDCPackageTokenUrlSufix();
        }
        else {
            primaryUrl = CacheProxyConfiguration.getNDCPackageTokenUrlPrefix() + CacheProxyConfiguration.getNDCPackageTokenUrlSufix();
            secondaryUrl =CacheProxyConfiguration.getCloudPackageTokenUrlPrefix()+ CacheProxyConfiguration.getCloudPackageTokenUrlSufix();
        }
        // Service credentials come from the configuration.
        packageTokenClient = new PackageTokenRestClient(primaryUrl,
                secondaryUrl, 
                CacheProxyConfiguration.getCacheProxyServiceUserId(),
                CacheProxyConfiguration.getCacheProxyServicePassword());
    }

    /**
     * Get the refrence for PackageTokenRestClient
     * return PackageTokenRestClient
     */
    public PackageTokenRestClient getPackageTokenRestClient() {
        return packageTokenClient;
    }

    /**
     * Queues every status; only status alerts also become currentStatus, so admin alerts such as
     * package problems never replace ready or loading.
     */
    protected void setStatus(CacheProxyStatus status) {

        // --------- separate setting of cp status and cp admin alert here so packages don't get downloaded
        //
        if (status.isStatusAlert()) {
        	// Status - set it
        	LOG.info("Set current status [{}]", status);
        	// Read by getStatus, isReady and fatalError's ready check.
        	currentStatus = status;
        } else {
        	// Admin Alert - do not set it
        	LOG.info("Set admin alert [{}]", status);
        }
        // Marked as posted later by forceImmediateSendOfStatusQueue, so each queued entry is sent
        // once on each channel.
        statusQueue.add(new CPStatusPostedState(status));

    }

    /**
     * Gives the last status alert, not the last admin alert.
     */
    CacheProxyStatus getStatus() {
        return currentStatus;
    }

    /**
     * Text of the last status alert.
     */
    public String getStatusDsecription() {
        return currentStatus.getDescription();
    }

    /**
     * Only the exact ready status counts.
     */
    public boolean isReady(){
        return getStatus().equals(CacheProxyStatus.STATUS_READY);
    }

    /**
     * @return the statusQueue
     */
    ConcurrentLinkedQueue<CPStatusPostedState> getStatusQueue() {
        return statusQueue;
    }

    /**
     * Sets the ready status and makes later shutdowns wait for running sessions.
     */
    protected void setCacheProxyNowReady() {
        // Ready to serve package after all packages are downloaded.
        getMainFrame().setStatus("Ready");
        // Once ready, fatalError stops shutting the instance down, so sessions are not cut off.
        setStatus(CacheProxyStatus.STATUS_READY);
        // From here on, inactivity and other shutdowns wait for sessions unless a path clears this
        // again.
        setWaitForSessionsToEnd(true);
        LOG.info("CacheProxy ready to serve.");
        // Checked again here, after the downloads, which may have used disk space.
        checkDiskspaceWarning();
    }
    
    /**
     * Warns in the window when free space on the working drive falls below the warning limit; it
     * only warns and stops nothing.
     */
    private void checkDiskspaceWarning() {
      // Measures free space of the current working directory's drive, in megabytes.
      long diskMegaBytes = Native.getAvailableDiskSpaceInMegaBytes(".");
      // The message shows both the warning and abort limits from the configuration.
      if (diskMegaBytes < CacheProxyConfiguration.getDiskspaceWarningLimitInMB()) {
    	  getMainFrame().setWarning("Disk space is below "+CacheProxyConfiguration.getDiskspaceWarningLimitInMB()+"MB. If disk space drops below "+CacheProxyConfiguration.getDiskspaceAbortLimitInMB()+"MB, the local server will automatically shut down to prevent loss of candidate data. It is highly recommended that you free up additional disk space before continuing to deliver tests.");
      }
    }

    /**
     * Builds and shows the main window and adds its cache details panel as a fetch listener.
     */
    protected void createGUI() {
        // The frame gets this instance so its buttons can call back into it.
        mainFrame = new CacheProxyMainFrame(this);
        // Force US locale.
        LocaleSwitch.switchDefaultLocaleToUS(mainFrame);
        // Centered on screen before it becomes visible.
        GUIUtil.moveToScreenCenter(mainFrame);
        mainFrame.setVisible(true);
        mainFrame.setStatus("Initializing");
        // Lets the panel receive package problem notices.
        cpFetchListeners.add(mainFrame.getCacheDetailsPanel());
    }

    /**
     * Takes an exclusive file lock for the whole machine, so a second instance fails at startup.
     */
    private void obtainLock() throws Exception {
        // Uses the log folder, because that folder is already set up at this point.
        File lockFolder = IbtLogUtil.getLogDir();
        String lockFolderPath = lockFolder.getPath();
        // A log folder named after the site code is replaced by its parent, for example /logs/ABC1
        // becomes /logs, so instances for different sites still share one lock.
        if(lockFolderPath.endsWith(File.separator+CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode"))){
            // The length removed is the site code plus one separator character.
            lockFolderPath = lockFolderPath.substring(0, lockFolderPath.length()-(CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode").length()+1));
            lockFolder = new File(lockFolderPath);
        }
        // mkdir creates only the last folder, so a missing parent makes this fail and throw.
        if (!lockFolder.exists()) {
            LOG.info("CP log directory does not exist, attempt to create it: [{}]", lockFolder.getAbsolutePath());
            // The return value is ignored, and the exists check below decides instead.
            lockFolder.mkdir();
            if (!lockFolder.exists()) {
                throw new Exception("The folder in which to create cp lock file does not exist and could not be created: " + lockFolder.getAbsolutePath());
            }
        }
        // Any failure to get the lock is reported as a probable second instance.
        try {
            // Kept in the static field until shutdown releases it.
            cpFileLocker = new FileLocker(new File(lockFolder, LOCK_FILENAME));
            cpFileLocker.obtainFileLock();
        } catch (Throwable t) {
            throw new Exception("A instance of CacheProxy may already be running on this machine. If you are starting a second CacheProxy, please use another machine.", t);
        }
    }

    /**
     * Records the starting activity time and starts a daemon thread that checks inactivity once a
     * minute.
     */
    private void startInactivityThread() {
        LOG.info("CacheProxy's AutoShutdownTime (ms): [{}]",CacheProxyConfiguration.getAutoShutdownTime());
        LOG.info("CacheProxy's AutoShutdownTimePostClientConnect (ms): [{}]",CacheProxyConfiguration.getAutoShutdownTimePostClientConnect());
        // Equality of the two times later tells the thread that no client has been active yet.
        timerStartTime = lastActivityTime;
        // Checks happen once a minute, so a shutdown can come up to a minute after the timeout.
        InactivityThread inactivityThread = new InactivityThread("CacheProxyInactivityMonitorThread", 60 * 1000); // inactivity is only checked in 1 minute intervals.
        inactivityThread.start();
    }

    /**
     * Daemon thread that shuts the instance down when no activity happens within the timeout;
     * being a daemon, it never keeps the JVM alive.
     */
    private class InactivityThread extends Thread {

        /**
         * Pause between checks, in milliseconds.
         */
        private long interval;

        /**
         * Named for thread dumps and marked as a daemon before it starts.
         */
        public InactivityThread(String threadName, long interval) {
            super(threadName);
            this.interval = interval;
            // Must be set before start, or Thread throws.
            setDaemon(true);
        }

        /**
         * Loops until shutdown starts; errors are logged and the loop goes on.
         */
        public void run() {
            LOG.info("Inactivity thread starting...");
            // Stops once shutdown has begun, including a shutdown started by this thread itself.
            while (!isShutdownCalled()) {
                try {
                    // The post-connect timeout applies after any client activity; the general
                    // AutoShutdownTime applies while none has happened yet.
                    long timeoutDuration = CacheProxyConfiguration.getAutoShutdownTimePostClientConnect();
                    // Both fields hold the same start value until the first session or request
                    // changes lastActivityTime.
                    if(getTimerStartTime() == getLastActivityTime()){ 
                    	timeoutDuration = CacheProxyConfiguration.getAutoShutdownTime();
                    }
                    long now = System.currentTimeMillis();
                    // For example, with AutoShutdownTime at 3600000 and no clients, the shutdown
                    // comes about one hour after the thread started.
                    if ((now - getLastActivityTime()) > timeoutDuration) {
                            LOG.info("Shutting down due to inactivity. Timer Duration (ms) [{}]", timeoutDuration);
                            // An inactivity shutdown still lets running sessions end.
                            setWaitForSessionsToEnd(true);
                            setShutdownMessage("Shutting down due to inactivity timeout: " + timeoutDuration + " msec");
                            // Runs on this thread; outside test mode it ends in System.exit.
                            shutdown(CacheProxyStatus.STATUS_STOPPING_TIMEOUT);
                        // Goes back to the loop test, which then sees the shutdown flag and stops.
                        continue;
                    }
                } catch (Throwable t1) {
                    LOG.error("Inactivity thread error", t1);
                }

                // wait needs the thread's own monitor, and here it serves as a pause between
                // checks.
                synchronized (this) {
                    try {
                        // An interrupt is logged and the loop goes on.
                        wait(interval);
                    } catch (Throwable t) {
                        LOG.info("Inactivity thread interrupted... ignoring.", t);
                    }
                }
            }
            LOG.info("Inactivity thread terminating");
        }

    }

    /**
     * Registers the local URL together with a proxy-used flag and returns the package map; a null
     * map throws.
     */
    private HashMap<String, PackageDataCP> registerCacheProxy() throws IOException, BindException, UnknownHostException, CacheCommunicationException {
        LOG.info("CacheProxy.startCacheProxy: Registering cache proxy url [{}]", cpInfoData.getLocalURL());
        boolean isBehindProxy = false;
        // The proxy check runs once per JVM and is cached as Y or N in the proxyUsed system
        // property.
        if(System.getProperty("proxyUsed") == null)
        {
        	isBehindProxy = ServerUtility.isProxyUsed(CacheProxyConfiguration.getCacheServerURL());
        	// Stored so later registrations skip the check.
        	System.setProperty("proxyUsed", isBehindProxy?"Y":"N");
        }

        LOG.info("Cacheproxy ProxyUsed "+ System.getProperty("proxyUsed"));
        
        // Sends the local URL set by startCacheProxyListeners, or the placeholder in lrc_only
        // mode.
        HashMap<String,PackageDataCP > cacheList = getStateCommunication().register(cpInfoData.getLocalURL(), System.getProperty("proxyUsed"));
        // A null map means registration failed.
        if (cacheList == null) {
            throw new CPCommunicationException("Failed to register cache proxy");
        }
        return cacheList;
    }

    /**
     * Starts the socket server on the configured port and the HTTP cache agent on the next port,
     * moving both up by 2 while the address is in use, for example 8000/8001 busy gives 8002/8003.
     * It then writes the local access and launch URLs into the server properties.
     */
    private String startCacheProxyListeners() throws IOException, CPCommunicationException {
        // for cache proxy applications, start listening for the request connections
        LOG.info("Starting CacheProxy 'server'");
        // Ports come in pairs: socket on the even base and HTTP on base plus one.
        int portNo = CacheProxyConfiguration.getCacheProxyPort();
        boolean portReady = false;
        // Loops until both servers are up; any error other than address-in-use ends the loop with
        // an exception.
        while (!portReady) {
            // When the port is already in use, retry with the port number increased by 2.
            try {
                // The socket server is created before the HTTP agent, so an in-use failure can
                // come from either one.
                socketServer = new CFSocketServer(portNo);
                // The HTTP cache agent always takes the port right after the socket port.
                int http_portNo = portNo + 1;
                // the directory of httpcache is same to the result directory.
                String cacheParentDir = CacheProxyConfiguration.getResultsDirectory();
                // As with the lock folder, a site-code folder at the end is removed, so the
                // httpcache folder is shared by all sites.
                if(cacheParentDir.endsWith(File.separator+CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode"))){
                    cacheParentDir = cacheParentDir.substring(0, cacheParentDir.length()-(CacheProxyConfiguration.getProperty("ibt.cplaunch.param.sitecode").length()+1));
                }
                // The HTTP cache stores files under httpcache and fetches misses from the
                // configured server.
                HttpCacheAgent httpCacheAgent = new HttpCacheAgent(http_portNo, cacheParentDir + File.separator + "httpcache", CacheProxyConfiguration.getHttpCacheServerURL());
                // Set only after both servers were created without an exception.
                portReady = true;
                // A disconnected start tells the agent right away, so it does not try the server.
                httpCacheAgent.setDisconnected(!isConnected());
                getCommunicationCentral().setHttpCacheAgent(httpCacheAgent);
            } catch (BindException ex) {
                // Other bind errors are rethrown.
                if (!ex.getMessage().contains("Address already in use")) {
                    throw ex;
                }
                LOG.warn("CacheProxy port [{}] already in use. Retrying with port [{}].",portNo, (portNo+2));
                // Both ports move together, so the pair stays adjacent.
                portNo += 2;
            } catch (HttpCacheException ex) {
                // The HTTP agent reports a port in use through its message text.
                if (ex.getMessage().contains("Address already in use")) {
                    LOG.warn("CacheProxy port [{}] already in use. Retrying with port [{}].",portNo, (portNo+2));
                    portNo += 2;
                } else {
                    // Any other agent failure becomes a communication exception.
                    throw new CPCommunicationException("Failed to create cache proxy", ex);
                }
            }
        }

        String localCPURL = "sock://" + getLocalAddress() + ":" + portNo;

        String resourceUrl = "http://" + getLocalAddress() + ":" + (portNo + 1) + "/ibt";

        String launchUrlBase = "http://" + getLocalAddress() + ":" + (portNo + 1) + "/local/";

        String launchUrl = launchUrlBase + "testlaunch.jnlp";

        String disconnectedBaseUrl = "http://" + getLocalAddress() + ":" + (portNo + 1);

        String disconnectedMainPage = disconnectedBaseUrl + "/local/menu.html";
        String iasMainPage = disconnectedBaseUrl + "/local/ias.html";

        // Writes into the stored ibt.server.properties object, so initializeProperties must have
        // run first.
        Properties serverProperties = getServerProperties();
        // The launch and disconnected page URLs all point at the HTTP cache port.
        serverProperties.setProperty("ibt.cp.launchbase.url", launchUrlBase);
        serverProperties.setProperty("ibt.cp.testlaunch.url", launchUrl);
        serverProperties.setProperty("ibt.cp.disconneced.base.url", disconnectedBaseUrl);
        serverProperties.setProperty("ibt.cp.disconnected.main.page.url", disconnectedMainPage);
        serverProperties.setProperty("ibt.cp.ias.main.page.url", iasMainPage);
        serverProperties.setProperty("ibt.resource.url", resourceUrl);

        // Change secure. non-secure, and local access url only after socket server startup.
        // Because local access url is needed for httpcache agent.
        serverProperties.setProperty("ibt.secure.access.url", localCPURL);
        // Secure, nonsecure and local access all go to this local socket URL.
        serverProperties.setProperty("ibt.nonsecure.access.url", localCPURL);
        serverProperties.setProperty("ibt.local.access.url", localCPURL);

        // Install root for test center software, served from the HTTP cache port.
        String installUrl = "http://" + getLocalAddress() + ":" + (portNo + 1) + CacheProxyConfiguration.getTestCenterSoftwareInstallPrefix();
        serverProperties.setProperty("ibt.unify.install.root", installUrl);
        // Built from the resource URL set above.
        String installerRequestPath = serverProperties.getProperty("ibt.resource.url");
        installerRequestPath = installerRequestPath.replace(String.valueOf(CacheProxyConfiguration.getCacheProxyPort() + 1), String.valueOf(CacheProxyConfiguration.getCacheProxyWebServicePort()));
        StringBuffer strBuf = new StringBuffer();
        // Adds /wks/getCDNContent with the iaswks_ini key and the installer component name.
        strBuf.append(installerRequestPath).append("/wks/getCDNContent?")
                .append("inifileKey").append("=").append("iaswks_ini").append("&")
                .append("component").append("=").append(ServerProperties.getInstanceProperty("iaswks_installer"));
        serverProperties.setProperty("ibt.unify.wks.installer.request.path",
                strBuf.toString());
        
        // The same request for the admin installer, with the iasadmin_ini key.
        strBuf = new StringBuffer();
        strBuf.append(installerRequestPath).append("/wks/getCDNContent?")
                .append("inifileKey").append("=").append("iasadmin_ini").append("&")
                .append("component").append("=").append(ServerProperties.getInstanceProperty("iasadmin_installer"));
                
        serverProperties.setProperty("ibt.unify.admin.installer.request.path",
                strBuf.toString());
        
        // Returned so startup can store it in the startup info.
        return localCPURL;
    }

    /**
     * Shows and queues the loading status and switches the window to the cache status view.
     */
    private void setCacheProxyStatusLoading() {
        getMainFrame().setStatus("Loading Required Packages");
        setStatus(CacheProxyStatus.STATUS_LOADING);
        getMainFrame().setCacheStatusDisplayed();
        getMainFrame().hideUpdate();
    }

    /**
     * Creates the cache once; later calls keep the existing one.
     */
    private void createCache() throws Exception {
        // The auth token for the cache comes from the configuration.
        if (cache == null) {
            String cacheAuthToken = CacheProxyConfiguration.getCacheAuthenticationToken();
            setCache(new CacheImpl(cacheAuthToken, this));
        }
    }

    /**
     * Also used by shutdownCacheImpl to set the cache back to null.
     */
    private void setCache(CacheImpl cache) {
        this.cache = cache;
    }

    /**
     * Null in lrc_only mode and after shutdown.
     */
    CacheImpl getCache() {
        return cache;
    }

    /**
     * Connects cache requests to a data manager backed by this cache and registers the session
     * listener.
     */
    private void initCacheService() {
        // Start handling cache requests
        CacheServiceHandler.setDataManager(new CacheProxyDataManager(getCache()));
        LOG.info("CacheProxy.startCacheProxy: Start handling cache request.");
        // The factory call lets subclasses provide their own listener.
        cacheProxySessionListener = getCacheProxySessionListener();
        // From here on, session and request events reach this instance.
        CFServerManager.registerRequestListener(cacheProxySessionListener);
    }

    /**
     * Returns a new listener on each call, so initCacheService keeps the one it registered.
     */
    protected CacheProxySessionListener getCacheProxySessionListener() {
        return new CacheProxySessionListener();
    }

    /**
     * Adds each package id to the shared download status; a null list does nothing.
     */
    void addPackagesToDownloadStatusHandler(List<PackageDataCP> packageDownloadList) {

        // Null is accepted so callers need not check.
        if (packageDownloadList == null) {
            return;
        }
        // All pkg info for upcoming downloads.
        for (PackageDataCP packageData : packageDownloadList) {
             // Ids go into the same status object the UploadStatusListener watches.
             getDownloadStatus().addPackageToFetchList(packageData.getId());
        }
    }

    //Loading the file from content cache folder
    private void loadHttpCacheData() throws HttpCacheException, MalformedURLException {
        // We will have 2 types of files for caching. One for ibtJars and one for Unify Installers
        loadJarsHttpCacheData();
        // Client jars are cached first, then Unify components, and an HttpCacheException from
        // either stops the loading.
        loadUnifyComponentsHttpCacheData();
    }

    // Loading ibt client list to httpcache
    private void loadJarsHttpCacheData() throws HttpCacheException, MalformedURLException {

        // Retrieving the ibt jar files from properties in the server.
        String currentFileToLoad = null;
        // Jar names are trimmed and de-duplicated while their order is kept.
        List<String> uniqueJarList = new ArrayList<String>();
        // The list comes from the configuration, with blanks possible.
        String[] jars = CacheProxyConfiguration.getClientJarNames();
        for (String jar : jars) {
            // Trimming first means entries that differ only in spaces count as one.
            if (!uniqueJarList.contains(jar.trim())) {
                uniqueJarList.add(jar.trim());
            }
        }
        
        // An empty list only logs a warning.
        if (uniqueJarList.size() > 0) {
            LOG.info("Start caching ibt client jars...");

            // A panel of its own, separate from the shared progress panel.
            CacheProxyProgressPanel progressPanel = new CacheProxyProgressPanel();
            getMainFrame().setStatus("Caching ibt client jars");
            getMainFrame().displayUpdate(progressPanel);
            try {
                // Jars are requested under /ibt/ on the HTTP cache.
                String prefix = "/ibt/";
                // Loading unique jars from properties to httpcache
                for (int i = 0; i < uniqueJarList.size() && !isShutdownCalled(); i++) {
                    LOG.debug("Loading [{}] from remote server...", uniqueJarList.get(i));
                    currentFileToLoad = uniqueJarList.get(i);
                    // Percent done before item i, with integer division, so item 3 of 8 shows 37.
                    progressPanel.setProgress(i * 100 / uniqueJarList.size());
                    //Ignoring blank strings if any.
                    if (uniqueJarList.get(i).trim().length() != 0) {
                        progressPanel.setStatus("loading " + uniqueJarList.get(i) + "...");
                        // The flag is false for jars, while Unify components and installers pass
                        // true.
                        getCommunicationCentral().getHttpCacheAgent().load(prefix + uniqueJarList.get(i), false);
                    }
                }
                getMainFrame().setStatus("Finished caching ibt client jars");
            } catch (HttpCacheException e) {
                // Names the file that failed before the exception is passed on.
                LOG.debug("Cannot access jar [{}] on backend server.", currentFileToLoad);
                throw e;
            } finally {
                // The panel is hidden even on failure.
                getMainFrame().hideUpdate();
            }
        } else {
            LOG.warn("iBT client jar list is empty; no jars will be cached.");
        }
    }

    //Loading unify components to httpcache
    private void loadUnifyComponentsHttpCacheData() throws HttpCacheException, MalformedURLException {

        // Only Unify instances cache test center components.
        if (CacheProxyConfiguration.isUnifyCP()) {
            String currentFileToLoad = null;
            String[] testCenterComponents = null;
            // Sites whose code starts with APC use the UAS ini files, isNote chooses the note IAS
            // files, and all others use the IAS files.
            if (isPrometric()) {
                testCenterComponents = CDNUtility.getComponentUrls(CacheProxyConfiguration.getTestCenterInstallerIniFilesUAS());
            } else if (isNote()) {
                testCenterComponents = CDNUtility.getComponentUrls(CacheProxyConfiguration.getTestCenterInstallerIniFilesIASNote());
            } else {
                testCenterComponents = CDNUtility.getComponentUrls(CacheProxyConfiguration.getTestCenterInstallerIniFilesIAS());
            }
            // Copied into a new list that does not depend on the array.
            List<String> testCenterComponentList = new ArrayList<>(Arrays.asList(testCenterComponents));

            // An empty component list only logs a warning.
            if (testCenterComponentList.size() > 0) {
                LOG.info("Start caching unify test center components...");

                CacheProxyProgressPanel progressPanel = new CacheProxyProgressPanel();
                getMainFrame().setStatus("Caching unify test center components");
                getMainFrame().displayUpdate(progressPanel);
                try {
                    // Stops early if a shutdown starts.
                    for (int i = 0; i < testCenterComponentList.size() && !isShutdownCalled(); i++) {
                        String testCenterComponent = testCenterComponentList.get(i);
                        LOG.debug("Loading [{}] from remote cloud server...", testCenterComponent);
                        currentFileToLoad = testCenterComponent;
                        // Same integer percent as the jar loader.
                        progressPanel.setProgress(i * 100 / testCenterComponentList.size());

                        //Ignoring blank strings if any.
                        if (testCenterComponent.trim().length() != 0) {
                            progressPanel.setStatus("loading " + testCenterComponent + "...");
                            // Components are requested under the test center install prefix, with
                            // the flag true.
                            getCommunicationCentral().getHttpCacheAgent().load(CacheProxyConfiguration.getTestCenterSoftwareInstallPrefix() + testCenterComponent, true);
                        }
                    }

                    getMainFrame().setStatus("Finished caching unify test center components");
                }catch (HttpCacheException e) {
                    // Names the failing component before the exception is passed on.
                    LOG.debug("Cannot access test center component [{}] on cloud server.", currentFileToLoad);
                    throw e;
                } finally {
                    getMainFrame().hideUpdate();
                }
            } else {
                LOG.warn("iBT client test center component list is empty; no test center components will be cached.");
            }
        }
    }

    /**
     * When isNote is true, the site code does not start with APC and the install URL answers, runs
     * the external launcher to update note-specific components and waits for it to finish. A
     * nonzero exit code or a start failure becomes an HttpCacheException.
     */
    private void loadNoteSpecificComponents() throws HttpCacheException {
        // The first IAS component URL serves as the probe for reachability.
        String testingUrl = CDNUtility.getComponentUrls(CacheProxyConfiguration.getTestCenterInstallerIniFilesIAS())[0];
        // isNote is false in this class, so this needs a subclass that returns true.
        if (isNote() && (!isPrometric()) && getCommunicationCentral().getHttpCacheAgent().isConnectedForInstallation(CacheProxyConfiguration.getInstallUrl() + testingUrl)) {
            // The launcher sits in the parent folder of catalina.base.
            File launcherFile = new File(new File(System.getProperty("catalina.base")).getParentFile(), "lscpLauncherMain.exe");
            // Four arguments: the executable, update mode, the ini URL and the GUI switch.
            String[] cmdarray = new String[4];
            cmdarray[0] = launcherFile.getAbsolutePath();
            cmdarray[1] = "updateMode=true";
            cmdarray[2] = "installIniUrl=" + CacheProxyConfiguration.getNoteMursionIni();
            cmdarray[3] = "showGui=" + CacheProxyConfiguration.getShowAutoitGui();
            try {
                getMainFrame().setStatus("Start upadting note specific components");
                // Runs the process directly, without a shell.
                Process noteUpdaterProcess = Runtime.getRuntime().exec(cmdarray);
                try {
                    // Blocks until the launcher exits.
                    if (noteUpdaterProcess.waitFor() != 0) {
                        throw new HttpCacheException("Error updating note specific components.");
                    } else {
                        getMainFrame().setStatus("Finished upadting note specific components completed");
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the method returns normally.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                LOG.error("Error updating note specific components.", e);
                // A failure to start the process is logged and wrapped.
                throw new HttpCacheException(e);
            }

        }
    }

    /**
     * Always false in this class; subclasses may override it.
     */
    public boolean isNote() {
        return false;
    }

    /*
     * Prometric sites have a site code starting with "APC".
     */
    public boolean isPrometric() {
        // Reads the cached field, which getSitecode fills on its first call.
        if (sitecode.toUpperCase().startsWith("APC")) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * For TC Auto Installer.
     *
     * @throws HttpCacheException
     *
     * @throws MalformedURLException
     */
    public boolean loadInstallersHttpCacheData() throws HttpCacheException, MalformedURLException {
        // Returns false only when loading an installer throws HttpCacheException; non-Unify
        // instances and sites whose code starts with APC return true without loading anything.
        String currentFileToLoad = null;
        // Sites whose code starts with APC never cache installers here.
        if (!isPrometric()) {
            // Only Unify instances have a list of client installers.
            if (CacheProxyConfiguration.isUnifyCP()) {
                String[] installers = CacheProxyConfiguration.getUnifyClientInstallerNames();

                if (installers.length > 0) {
                    LOG.info("Start caching client installers...");
                    try {
                        // Loading installers to httpcache
                        for (int i = 0; i < installers.length && !isShutdownCalled(); i++) {
                            currentFileToLoad = installers[i];
                            LOG.info("Loading installer {} from remote cloud server...", currentFileToLoad);
                            //Ignoring blank strings if any.
                            if (installers[i].trim().length() != 0) {
                                // Installers are loaded under the same install prefix as
                                // components.
                                getCommunicationCentral().getHttpCacheAgent().load(CacheProxyConfiguration.getTestCenterSoftwareInstallPrefix() + installers[i], true);
                            }
                        }

                    } catch (HttpCacheException e) {
                        LOG.debug("Cannot access installer [{}] on remote cloud server.", currentFileToLoad);
                        // Failure is reported through the result instead of an exception.
                        return false;
                    }
                } else if (installers.length == 0) {
                    LOG.warn("unify client installer list is empty; no installers will be cached.");
                }
            }
        }

        // True also when nothing was loaded.
        return true;
    }

    /**
     * Wakes the heartbeat only when it exists and is still alive.
     */
    void forceHeartbeat() {
        // Before startHeartbeat, or after shutdownHeartbeat, this does nothing.
        if (heartbeat != null && heartbeat.isAlive()) {
            heartbeat.wakeUp();
        }
    }

    /**
     * Output only for unit testing, should remain package scope
     */
    int utestGetNextHeartbeatCount() {
        // Zero when no heartbeat exists.
        if (heartbeat != null) {
            return heartbeat.getNextHeartbeatCount();
        }
        return 0;
    }

    /**
     * Returns the same fixed String instance on every call.
     */
    String getHeartbeatNotifyMeWhenDone() {
        return heartbeatNotifyMeWhenDone;
    }

    /**
     * Creates the heartbeat with the configured interval and starts it with the argument 5000.
     */
    protected void startHeartbeat() throws Exception {
        LOG.info("Creating heartbeat thread");
        // The heartbeat gets this instance so it can read the status queue and connection state.
        heartbeat = new CPHeartbeat(this, CacheProxyConfiguration.getHeartbeatInterval());
        // startup(5000) is the call that begins the thread.
        heartbeat.startup(5000);
    }

    /**
     * Starts clock monitoring with the configured check interval and the backward and forward
     * tolerances, all in milliseconds.
     */
    private void startTimeChangeDetector() throws Exception {
        LOG.info("Creating time change detector");
        timeChangeDetector = new TimeChangeDetector(this);
        // The detector calls back through TimeChangeHandler on this instance.
        timeChangeDetector.startup(CacheProxyConfiguration.getSystemTimeCheckFrequencyMs(),
                CacheProxyConfiguration.getSystemTimeToleranceBackwardsMs(),
                CacheProxyConfiguration.getSystemTimeToleranceForwardsMs());
    }

    TimeChangeDetector getTimeChangeDetector() {
        return timeChangeDetector;
    }

    /**
     * Stops the detector if it exists; failures are only logged, so shutdown goes on.
     */
    private void shutdownTimeChangeDetector() {
        if (timeChangeDetector != null) {
            try {
                timeChangeDetector.shutdown();
            } catch (Throwable e) {
                LOG.warn("Failed to shutdown time change detector", e);
            }
        }
    }

    /**
     * True for both cache_lrc and lrc_only.
     */
    protected boolean isResultCollectorEnabled() {
        return startupMode == 1 ||
                startupMode == 2;
    }

    /*
     * Cache proxy features are enabled only in cache_lrc mode, not in lrc_only mode.
     */
    boolean isCacheProxyEnabled() {
        // Only cache_lrc enables listeners, the cache, packages and the inactivity thread.
        return startupMode == 1;
    }

    /**
     * Maps the configured mode text to a number; any text other than cache_lrc or lrc_only,
     * ignoring case, falls back to cache_lrc with a warning.
     */
    private void readStartupMode() {
        String mode = CacheProxyConfiguration.getStartupMode();
        // Case is ignored, so CACHE_LRC also matches.
        if (mode.equalsIgnoreCase("cache_lrc")) {
            startupMode = 1;
            LOG.info("Cache Proxy mode: cache_lrc");

        } else if (mode.equalsIgnoreCase("lrc_only")) {
            startupMode = 2;
            LOG.info("Cache Proxy mode: lrc_only");
        } else {
            // The fallback keeps full cache features rather than disabling them.
            startupMode = 1;
            LOG.warn("Invalid or unspecified cache proxy mode, defaulting to cache_lrc");
        }
    }

    // ---------- connection code ---------
    public boolean isConnected() {
        // Holding the same lock as setConnected makes a reader wait for a change in progress to
        // finish.
        connectedLock.lock();
        try {
            return connected.get();
        } finally {
            connectedLock.unlock();
        }
    }

    /**
     * Probes the server with a 5-second timeout, without changing the stored connected flag.
     */
    public boolean isConnectedRealtime() {
        String url = CacheProxyConfiguration.getHttpCacheServerURL()+"/connectioncheck.jsp";
        // Checks connectioncheck.jsp on the HTTP cache server.
        return ServerUtility.isConnected(url, 5000);
    }

    /**
     * Stores the flag and passes it on to the window, result upload, HTTP cache agent, cache and
     * connection tracker, all under the lock. The send-status flag changes only on a real change,
     * for example going from connected to disconnected sets it to true.
     */
    void setConnected(boolean connectedFlag) {
        connectedLock.lock();
        try {
            // make sure this status posts to iBT
            if (connected.get() != connectedFlag) {
                LOG.info("Setting server connection state to [{}]", connectedFlag);
                // Losing the connection sets it to true, and regaining it sets it to false.
                if (!connectedFlag) {
                    setSendStatus(true);// make sure we send the message
                }else{
                    setSendStatus(false);
                }
            }
            // The flag is updated before the side effects, so they see the new state.
            connected.set(connectedFlag);
            // update GUI
            getMainFrame().setConnectionStatus(connectedFlag);
            // Notify results collector
            setResultsUploadAllowed(connectedFlag);
            // The agent and the cache may not exist yet during early startup, so they are checked
            // for null; the window is assumed to exist.
            if (getCommunicationCentral().getHttpCacheAgent() != null) {
                getCommunicationCentral().getHttpCacheAgent().setDisconnected(!connectedFlag);
            }
            if (getCache() != null) {
                getCache().setConnected(connectedFlag);
            }
            
            // The tracker hears every call, even when the value did not change.
            cpConnectionTracker.setCpConnected(connectedFlag);
        } finally {
            connectedLock.unlock();
        }
    }

    /**
     * Hands the text to the window for display during shutdown.
     */
    void setShutdownMessage(String shutdownMessage) {
        getMainFrame().setShutdownMessage(shutdownMessage);
    }

    /**
     * Enables or disables result uploads, if the collector service exists.
     */
    void setResultsUploadAllowed(boolean uploadAllowed) {
        // The service may not exist yet, so this does nothing in that case.
        if (ResultCollectorServiceSingleton.getInstance() != null) {
            ResultCollectorServiceSingleton.getInstance().setOkToUpload(uploadAllowed);
        }
    }

    // ----------------- shutdown code -------------------
    void fatalError(String message, Throwable exception) {
    	// Root cause is not only the last point of the exception occured, it could be any exception wrapping a root cause
    	Throwable rootCause = null;
    	// Before the repeat check, an I/O root cause, or a message mentioning IOException or
    	// Timeout, marks the instance disconnected, so even a repeated call updates the connection
    	// state.
    	if(exception!=null) {
            // Follows the cause chain to the innermost exception.
            rootCause = getRootCause(exception);
            // Text matching catches I/O failures that were wrapped without a cause.
            boolean msgIOException=false;
            // The match is case-sensitive and looks only at the outer exception's message.
            if(exception.getMessage()!=null && (exception.getMessage().contains("IOException") || exception.getMessage().contains("Timeout"))) {
            	msgIOException=true;
            }
            	
            // Either test alone is enough.
            if((rootCause instanceof IOException) || msgIOException) { 
            	// If root cause is an IOException, set Connected to false   
                LOG.error("Root cause of error was IOException, assume disconnected from server");
                // Stops uploads and marks the cache and HTTP agent as offline.
                setConnected(false);
            }
    	}

        // Guards against a second error dialog and a nested shutdown.
        if (fatalErrorAlreadyCalled.get() || isShutdownCalled()) {
            LOG.error("Fatal error called again, or called after shutdown.", exception);
            // Throws to the caller, which may be in the middle of shutdown or of another fatal
            // error.
            throw new RuntimeException(message, exception);

        } else {
            // Set before any dialog, so an error raised while the dialog shows takes the repeat
            // path.
            fatalErrorAlreadyCalled.set(true);
            LOG.error("Fatal Error: " + message, exception);

            // A ready instance keeps running after a fatal error, so sessions that are running go
            // on.
            if(currentStatus.equals(CacheProxyStatus.STATUS_READY)){
                LOG.info("CacheProxyStatus is Ready, do not shutdown in case tests are going on.");
                return;
            }
            // The window status names the root cause, and the stop button is disabled.
            if (getMainFrame() != null) {
                // Show the cause in the status and do not enable the Stop CacheProxy button.
                if (rootCause!=null && rootCause instanceof VersionMismatchException) {
                	getMainFrame().setStatus("IBT Version change detected");
                } else if (rootCause!=null && rootCause instanceof PPVCheckException) {
                	getMainFrame().setStatus("iBT System Maintenance");
                } else if (rootCause!=null && rootCause instanceof ChecksumMismatchException) {
                	getMainFrame().setStatus("IBT Checksum mismatch detected");
                } else {
                	getMainFrame().setStatus("Error: " + ((exception!=null)?exception.getMessage():""));
                }
                // Disabled so the user cannot start another shutdown while this one is prepared.
                getMainFrame().enableStopServer(false);
            }

            // Test mode skips the log upload and the dialogs, shuts down and then throws.
            if (!CacheProxyConfiguration.isTestMode()) {
                // Log upload needs a connection, so offline failures only log a warning.
                if (isConnected()) {
                    // Uploads the configured number of recent log files and a screen capture, with
                    // the argument 10000; a failure here does not stop the shutdown.
                    try {
                    	// Cache Proxy uploads last N log files on fatal error
                        CacheProxyDumper.uploadLogsAndScreenCapture(true, getMainFrame(), CacheProxyConfiguration.getSiteCode(), CacheProxyConfiguration.getCacheProxyID(), 10000, CacheProxyConfiguration.getNumberOfLogFilesToUploadOnFatalError());
                    } catch (Throwable th) {
                        LOG.warn("Failed to upload log files from fatal error", th);
                    }
                } else {
                    LOG.warn("No attempt to upload logs because not connected to server");
                }
                try {
                    String titleMessage = "";
                    String displayMessage = "";
                    // Version, maintenance and checksum root causes get their own dialog that
                    // closes after 60 seconds, and other errors get the generic one that closes
                    // after 180 seconds.
                    if (rootCause!=null && (rootCause instanceof VersionMismatchException || rootCause instanceof PPVCheckException || rootCause instanceof ChecksumMismatchException)) {
                    	if (rootCause instanceof VersionMismatchException) {
                    		titleMessage = "New Version of IBT Available";
                			displayMessage = "A new version of IBT exists.\n\n"+
                			                 "Please click \"OK\" and restart.\n"+
                			                 "The new version will install automatically.";
                			// Checked inside the version branch, so it counts only when it is also
                			// a VersionMismatchException; it makes shutdown clear the Web Start
                			// cache.
                			if (rootCause instanceof JarVersionMismatchException) {
                				setClearCache(true);
                			}
                    	} else if (rootCause instanceof PPVCheckException) {
                    		titleMessage = "iBT System Maintenance";
                    		displayMessage = "iBT system is undergoing maintenance. Cache proxy"+
                    		                 " cannot be started during this time.\n\n"+
                    		                 "Please click 'OK' to shutdown.";
                    	} else if (rootCause instanceof ChecksumMismatchException) {
                    		titleMessage = "Checksum Mismatch";
                    		displayMessage = rootCause.getMessage();
                    	}
                        // Uses the auto-closing dialog of this class, so the shutdown goes on even
                        // when nobody is present.
                        displayError(getMainFrame(),
                                     displayMessage,
                                     titleMessage,
                                     exception,
                                     60000);
                    } else {
                        // The message is shown inside a fixed frame text that asks the user to
                        // contact support.
                        displayMessage = "The cache proxy/results " +
                                         "collector will now be terminated due to the following error.\n\n"+
                                         message+"\n\n"+
                                         "Please contact technical support for help if the problem persists\n\n";
                        // The generic dialog comes from GUIUtil.
                        GUIUtil.displayError(getMainFrame(),
                                             displayMessage,
                                             message,
                                             exception,
                                             180000);
                    }
                } catch (Throwable th) {
                    // A dialog failure never prevents the shutdown.
                    LOG.warn("Failed to display error dialog, continue with shutdown", th);
                } finally {
                    // make sure we don't delete any locally cached files during shutdown.
                    CacheDiskIOBase.setDeleteLocalFile(false);
                    // The admin alert is queued before the shutdown, which sends the error status
                    // right after it.
                    setStatus(CacheProxyStatus.ALERT_ERROR);
                    shutdown(CacheProxyStatus.STATUS_ERROR);
                }
            } else {
                // Test mode also queues the alert and shuts down, then throws so the test sees the
                // failure.
                setStatus(CacheProxyStatus.ALERT_ERROR);
                shutdown(CacheProxyStatus.STATUS_ERROR);
                // Thrown after shutdown, which in test mode does not exit.
                throw new TestModeFatalErrorException(message, exception);
            }
        }
    }

    /**
     * @param error
     * @return the innermost cause of the error
     */
    public Throwable getRootCause(Throwable error) {
        // For an Exception that wraps an IOException, this returns the IOException; an exception
        // without a cause is returned as it is.
        Throwable rootCause = error;
        Throwable curCause = rootCause; 
        // Walks getCause until it returns null.
        while (curCause.getCause() != null) {
            rootCause = curCause.getCause();
            curCause = rootCause;
        }
        return rootCause;
    }

    /**
     * Tears down everything once, in a fixed order: statuses are sent while communication still
     * works, sessions end before the socket server stops, the cache stops before the heartbeat,
     * and the lock is released last. Outside test mode it ends with System.exit(0).
     */
    public void shutdown(CacheProxyStatus shutdownCause) {
    	// A second call, from another thread or from nested code, returns at once.
    	if (shutdownCalled.get()) {
    		// already in the middle of a shutdown, so return
    		LOG.warn("Cache Proxy shutdown called again!");
    		return;
    	}

    	// Set before any teardown, so the loops and the inactivity thread see it right away.
    	shutdownCalled.set(true);
    	LOG.info("Shutting down cache proxy");
    	// Assumes the window exists.
    	getMainFrame().setStatus("Shutting down cache proxy...");

    	// Wakes the heartbeat and waits 5 seconds so it can send a last update before teardown
    	// begins.
    	try {
    		forceHeartbeat();
    		// The wait is fixed and does not depend on the heartbeat being alive.
    		Thread.sleep(5000);
    	} catch (Exception e) {
    		LOG.warn("Ignored Exception while shutdown:\n", e);
    	}

    	// Shutdown all objects
        LOG.info("Shutdown: notify gui of shutdown");
    	// The GUI is told first so it can change its view before components go away.
    	notifyGUIShutdown();
        LOG.info("Shutdown: notify gui of shutdown done");

        LOG.info("Shutdown: send shutdown started status");
    	// The cause is sent before any component stops, while communication still works.
    	sendShutdownStartedStatus(shutdownCause);
        LOG.info("Shutdown: send shutdown started status done");
    	// The web service exists only for instances that are not Unify.
    	if (webServiceHandler != null) {
            LOG.info("Shutdown: shutdown web service handler");
    		webServiceHandler.shutdown();
            LOG.info("Shutdown: shutdown web service handler done");
    	}
        LOG.info("Shutdown: shutdown time change detector");
    	// Stopped early so a clock change cannot start a second shutdown path.
    	shutdownTimeChangeDetector();
        LOG.info("Shutdown: shutdown time change detector done");
        LOG.info("Shutdown: waiting for sessions to end");
    	// Blocks while sessions remain, if waiting was requested.
    	shutdownWaitForSessions();
        LOG.info("Shutdown: waiting for sessions to end done");
        LOG.info("Shutdown: socket server");
        // Discovery stops before the socket server, so no new clients find this instance.
        CacheProxyDiscoveryService.shutdown();
    	// Sessions have already ended, or are not being waited for, when the socket stops
    	// accepting.
    	shutdownSocketServer();
        LOG.info("Shutdown: socket server done");
        LOG.info("Shutdown: cache impl");
    	// Also removes expired cache files while connected, using server time.
    	shutdownCacheImpl();
        LOG.info("Shutdown: cache impl done");
        LOG.info("Shutdown: results collector");
        // Stopped after the cache and before the heartbeat.
        resultsCollector.shutdownResultsCollector();
        LOG.info("Shutdown: results collector done");
        LOG.info("Shutdown: heartbeat");
    	// Stopped after the cache, so no heartbeat runs against a cache that is gone.
    	shutdownHeartbeat();
        LOG.info("Shutdown: heartbeat done");
        // Tracker state ends before the final status is sent.
        cpConnectionTracker.shutdown();
        LOG.info("Shutdown: send shutdown completed status");
    	// Sent before communications shut down, because sending needs the communication central.
    	sendShutdownCompletedStatus(shutdownCause);
        LOG.info("Shutdown: send shutdown completed status done");
        LOG.info("Shutdown: communications");
    	// After this, getCommunicationCentral returns null and nothing can reach the server.
    	shutdownCommunications();
        LOG.info("Shutdown: communications done");
        LOG.info("Shutdown: dispose gui");
    	// Disposed late so status text stays visible during teardown.
    	disposeGUI();
        LOG.info("Shutdown: dispose gui done");
    	// Clears the runtime configuration before the lock is released.
    	CacheProxyConfiguration.reset();
        LOG.info("Shutdown: release cp lock");
    	// Released near the end, so a new instance cannot start while this one is still tearing
    	// down.
    	shutdownReleaseCPLock();
        LOG.info("Shutdown: release cp lock done");
    	// The list is emptied and dropped; nothing should notify listeners after this.
    	cpFetchListeners.clear();
    	cpFetchListeners = null;
        // Clears the singleton, so getInstance throws and createInstance would build a new one.
        proxy=null;
    	// Set flag just before shutting down, so other threads don't close open objects
    	shutdownCompleted.set(true);
    	// Logged after the completed flag is set and before the optional cache clearing.
    	LOG.info("Shutdown complete");
    	// Clears the Web Start cache only when a jar version mismatch was seen and the program
    	// runs under Web Start.
    	if (isClearCache()) {
         	 try{
    		     if (JarSignersHardLinker.isRunningOnWebstart()) {
                     clearWebstartCache();
    		     }
         	 } catch (IOException e) {
    		     LOG.error("failed to clear cache", e);
    		 }
    	}
    	// Test mode returns instead of exiting, so the test process goes on.
    	if (!CacheProxyConfiguration.isTestMode()) {
    		// Close log last, else all non logging statements must be added after it
    		LOG.info("Closing log and exiting");
    		// Ends the JVM with code 0 even after an error shutdown.
    		System.exit(0);
    	}
    }

    /**
     * Queues the shutdown cause and sends the queue right away.
     */
    private void sendShutdownStartedStatus(CacheProxyStatus shutdownCause) {
    	if (getMainFrame() != null) {
    		getMainFrame().setStatus("Sending shutdown status to server");
    	}
    	// Queued as a status or an admin alert depending on its kind.
    	setStatus(shutdownCause);
    	LOG.info("Sending status from shutdown started");
    	// Sends now instead of waiting for a heartbeat.
    	forceImmediateSendOfStatusQueue();
	}

	/**
	 * Maps each stopping status to its stopped form and sends it right away.
	 */
	private void sendShutdownCompletedStatus(CacheProxyStatus shutdownCause) {
		if (getMainFrame() != null) {
			getMainFrame().setStatus("Sending shutdown completed to server");
		} 

		// Causes with no stopped form, such as STATUS_ERROR, are sent unchanged.
		CacheProxyStatus shutdownCompletedStatus = shutdownCause;
		try {
			// The user, server and timeout stopping causes map to the matching stopped statuses.
			if (shutdownCause.equals(CacheProxyStatus.STATUS_STOPPING_USER)) {
				shutdownCompletedStatus = CacheProxyStatus.STATUS_STOPPED_USER;
			} else if (shutdownCause.equals(CacheProxyStatus.STATUS_STOPPING_SERVER)) {
				shutdownCompletedStatus = CacheProxyStatus.STATUS_STOPPED_SERVER;
			} else if (shutdownCause.equals(CacheProxyStatus.STATUS_STOPPING_TIMEOUT)) {
				shutdownCompletedStatus = CacheProxyStatus.STATUS_STOPPED_TIMEOUT;
			}
		} catch (Throwable th) {
			LOG.warn("Failed to set shutdown completed status", th);
		}
		// Queued together with any earlier entries that were never sent.
		setStatus(shutdownCompletedStatus);
	    LOG.info("Sending status from shutdown completed");
		forceImmediateSendOfStatusQueue();
	}

	/**
	 * Sends every queued status that has not reached each channel yet: to the server in one
	 * heartbeat call when connected, and to the station one at a time when direct posting or local
	 * mode is on. Entries that fail stay unmarked and are tried again on the next call.
	 */
	private void forceImmediateSendOfStatusQueue() {
	    // Two lists are kept, because an entry may be sent on one channel and not the other.
	    ArrayList<CPStatusPostedState> statusForDirect = new ArrayList<CPStatusPostedState>();
	    ArrayList<CPStatusPostedState> statusForServer = new ArrayList<CPStatusPostedState>();
	    // Iterating a ConcurrentLinkedQueue is safe while other threads add to it.
	    for (CPStatusPostedState statusPostedState : getStatusQueue()) {
	        // Entries not yet posted directly.
	        if (!statusPostedState.isStatusPostedDirect()) {
	            statusForDirect.add(statusPostedState);
	        }
	        // Entries not yet posted to the server.
	        if (!statusPostedState.isStatusPostedToServer()) {
	            statusForServer.add(statusPostedState);
	        }
        }

        // -------------- update iBT if on communication -------------
        if (isConnected()) {
	        // A failed server call leaves these entries unmarked.
	        try {
		        ArrayList<CacheProxyStatus> statusList = new ArrayList<CacheProxyStatus>();
		        for (CPStatusPostedState cpStatusForServer : statusForServer) {
		            statusList.add(cpStatusForServer.getStatus());
		        }
	        	// One heartbeat carries the full server version and all pending statuses as an
	        	// array.
	        	getStateCommunication().heartbeat(getServerProperties().getProperty("full.server.version"), statusList.toArray());
		        // Marked only after the call returned without an exception.
		        for (CPStatusPostedState cpStatusForServer : statusForServer) {
		            cpStatusForServer.setStatusPostedToServer(true);
		        }
	        } catch (Throwable th) {
	            // Logged, and the entries stay pending.
	            LOG.info("Failed to send status", th);
	        }
		}
        
        // -------------- send directly to stn if enabled --------------
        if (CacheProxyConfiguration.isPostDirect() || "true".equals(CacheProxyConfiguration.getLocalMode())) {
                // Runs when direct posting is configured or local mode is the text true.
                LOG.info("localMode is [{}]", CacheProxyConfiguration.getLocalMode());
                // Each status is posted on its own, so one failure does not block the others.
                for (CPStatusPostedState statusPostedState : statusForDirect) {
                    try {
                        // Posts the status straight to the station.
                        getCommunicationCentral().getStatusCommunication().sendStatusDirect(statusPostedState.getStatus());
                        // Marked only when the post succeeded.
                        statusPostedState.setStatusPostedDirect(true);
                    } catch (ShutdownCommandReceived scr) {
                        // The station can answer with a shutdown command.
                        LOG.info("Received shutdown response when POST'ing status");
                        // During a shutdown already in progress this returns at once because of
                        // the shutdownCalled guard.
                        shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                    } catch (Throwable e) {
                        LOG.info("Failed to post status to STN", e);
                    }
                }
        }
	}

    /**
     * setConnected also sets this on each change of connection.
     */
    public void setSendStatus(boolean b) {
        this.sendStatus = b;
    }

    public boolean isSendStatus() {
        return this.sendStatus;
    }

	/**
	 * Returns null in this class; subclasses may override it.
	 */
	protected Boolean isPrimary() {
		return null;
	}

	/**
	 * Shuts down the communication central and always clears the field, even on failure; errors
	 * are logged and ignored.
	 */
	private void shutdownCommunications() {
        try {
            // Null after an earlier call, so a second call does nothing.
            if (getCommunicationCentral() != null) {
                try {
                    LOG.info("Shutting down communications.");
                    getCommunicationCentral().shutdown();
                    LOG.info("Done shutting down communications.");
                } catch (Throwable th) {
                    LOG.warn("Failed to shutdown communication central", th);
                } finally {
                    // Cleared in finally, so later server calls fail instead of using a
                    // half-closed central.
                    communicationCentral = null;
                }
            }
        } catch (Throwable ex) {
            //Ignore any exceptions during shutdown.
            LOG.warn("Failed to shutdown communications", ex);
        }
	}

	/**
	 * Disposes the main window; errors are logged and ignored.
	 */
	private void disposeGUI() {
		if (getMainFrame() != null) {
			try {
				LOG.info("Dispose GUI");
				getMainFrame().dispose();
				LOG.info("Done disposing GUI");

			} catch (Throwable th) {
				LOG.warn("Error disposing GUI", th);
			}
		}
	}

	/**
	 * Tells the window that shutdown has begun; errors are logged and ignored.
	 */
	private void notifyGUIShutdown() {
		if (getMainFrame() != null) {
			try {
				LOG.info("Notify gui of shutdown");
				getMainFrame().shutdownGUI();
				LOG.info("Done notifying gui of shutdown");
			} catch (Throwable e) {
				LOG.warn("Ignoring exception during shutdown:\n{}", e.getMessage());
			}
		}
	}

	/**
	 * Stops the heartbeat if it is alive and drops the reference, so forceHeartbeat does nothing
	 * afterwards.
	 */
	private void shutdownHeartbeat() {
		try {
			// A heartbeat that has already ended is left as it is.
			if (heartbeat != null && heartbeat.isAlive()) {
				LOG.info("Shutting down heartbeat");
				heartbeat.shutdownHeartbeat();
				// Dropped so later forceHeartbeat calls skip it.
				heartbeat = null;
			}
		} catch (Throwable e) {
			LOG.warn("Ignoring exception while heartbeat shutdown:\n{}", e.getMessage());
		}
	}

	/**
	 * Stops the cache and, while connected, removes expired cache files using server time, then
	 * drops the cache; errors are logged and ignored.
	 */
	private void shutdownCacheImpl() {
		if (getMainFrame() != null) {
			getMainFrame().setStatus("Stopping cache");
		}
		// One catch covers the whole block, so any failure leaves the cache reference as it was.
		try {
			LOG.info("Shutting down cache impl");
			// Null in lrc_only mode, where nothing is done.
			if (getCache() != null) {
				getCache().shutdown();
                // Server time is used only while connected; offline, the files are left as they
                // are.
                if(isConnected()) { 
    				try {
    					LOG.info("Remove expired cache files");
    					// Still works here, because communications shut down later in the
    					// sequence.
    					getCache().removeExpiredCacheFiles(getStateCommunication().getServerTimeStamp());
    					LOG.info("Remove expired cache files done");
    				} catch (Throwable th) {
    					LOG.info("Error removing expired cache files during shutdown:\n{}", th.getMessage());
    				}
                }
				// Dropped so later calls see no cache.
				setCache(null);
			}
			LOG.info("Done shutting down cache impl");
		} catch (Throwable e) {
			LOG.info("Ignoring exception while cache impl shutdown:\n{}", e.getMessage());
		}
	}

	/**
	 * Stops new session events first by unregistering the listener, then closes the socket server.
	 */
	private void shutdownSocketServer() {
		if (getMainFrame() != null) {
			getMainFrame().setStatus("Stop accepting candidate sessions");
		}
		// Null in lrc_only mode, where no listener was registered.
		if (cacheProxySessionListener != null) {
			try {
				// Done first so no session events arrive while the socket closes.
				CFServerManager.unregisterRequestListener(cacheProxySessionListener);
			} catch (Throwable e) {
				LOG.info("Ignoring error while unregistering session listener:\n{}", e.getMessage());
			}
		}
		// A failure to close is logged and ignored.
		try {
			if (socketServer != null) {
				LOG.info("Shutting down socket Server...");
				socketServer.shutdown();
				socketServer = null;
				LOG.info("Shutting down socket Server: Done");
			}
		} catch (Throwable e) {
			LOG.info("Ignoring error while socket server shutdown:\n{}", e.getMessage());
		}
	}

	/**
	 * If waiting is enabled and a listener exists, waits until the session count reaches zero,
	 * with no time limit.
	 */
	private void shutdownWaitForSessions() {
		try {
			// Without a listener, lrc_only mode, or with waiting disabled, it returns right away.
			if ((isWaitForSessionsToEnd()) && (cacheProxySessionListener != null)) {
				if (getMainFrame() != null) {
					getMainFrame().setStatus("Waiting for candidate sessions to end");
				}
				LOG.info("Waiting for all sessions to end, Session count [{}]", cacheProxySessionListener.getSessionCount());
				// The counter only limits how often progress is logged.
				int counter = 0;
				int sessionCount = cacheProxySessionListener.getSessionCount();
				// The count comes from the window's session table through the listener.
				while (sessionCount > 0) {
					// log every 10 times, so it doesn't spam the log
					if (++counter > 10) {
						// The count resets after passing 10, so progress is logged every 11th
						// wait, about every 22 seconds.
						counter = 0;
						LOG.info("CacheProxy.shutdown: Waiting for remaining Session count [{}]", sessionCount);
					}
					try {
						// wait needs the listener's monitor; a notify on the listener wakes it
						// before the 2 seconds are up.
						synchronized (cacheProxySessionListener) {
							// Waits at most 2 seconds before counting again.
							cacheProxySessionListener.wait(2000);
						}
					} catch (InterruptedException e) {
						LOG.error("Interrupted while waiting for sessions to end, wait again", e);
					}
					// Counted again after each wait, whether it timed out or was interrupted.
					sessionCount = cacheProxySessionListener.getSessionCount();

				}
				LOG.info("CacheProxy.shutdown:all sessions have ended.");
			} else {
				LOG.info("CacheProxy.shutdown: Not Waiting for sessions to end.");
			}
		} catch (Throwable e) {
			LOG.info("Exception waiting for sessions to end:\n", e);
		}
	}

	/**
	 * Releases the machine lock if it was taken; errors are logged and ignored.
	 */
	private void shutdownReleaseCPLock() {
		try {
			if (cpFileLocker != null) {
				cpFileLocker.releaseLock();
			}
		} catch (Throwable e) {
			LOG.info("Ignoring shutdown release lock exception:\n{}", e.getMessage());
		}
	}

    /**
     * Uses the configured address when it is not blank; otherwise the local host's IP address.
     */
    protected String getLocalAddress() throws UnknownHostException {
        // A blank configured value counts as missing.
        String localAddress = CacheProxyConfiguration.getLocalAddress();
        if ((localAddress != null) && (localAddress.trim().length() != 0)) {
            return localAddress;
        }
        // May throw UnknownHostException when the host name cannot be resolved.
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Computes the MAC address of the interface for the local host address once and caches it;
     * bytes print as two-digit hex joined by dashes, and an empty result is replaced by a fixed
     * fallback text.
     */
    public String getMacAddress() throws Exception {
          // Computed only on the first call.
          if (macAddress == null) {
              InetAddress ip = InetAddress.getLocalHost();
              NetworkInterface network = NetworkInterface.getByInetAddress(ip);
              // No matching interface, or no hardware address, gives an empty result.
              byte[] mac = network != null ? network.getHardwareAddress() : null;
              StringBuilder sb = new StringBuilder();
              if (mac != null) {
                  for (int i = 0; i < mac.length; i++) {
                      // For example the bytes 0x00 and 0x1A print as 00-1A, with no dash after the
                      // last byte.
                      sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                  }
              }
              // Never null here; an empty string is handled by the check below.
              macAddress = sb.toString();
              
              // An empty string after trimming triggers the fallback.
              if (macAddress == null || macAddress.trim().equals("")) {
                  macAddress = "161632221";
              }
              LOG.info("MAC address of the machine is [{}]", macAddress);
              return macAddress;
          } else {
              return macAddress;
          }
    }

    /**
     * @return the lastActivityTime
     */
    long getLastActivityTime() {
        // Written by the session listener on the candidate session threads.
        return lastActivityTime;
    }

    /**
     * @param time the time of the last activity
     */
    public void setLastActivityTime(long time) {
        // Each update also stops lazy downloads until postInvoke allows them again, so lazy
        // downloads run only between requests.
        this.lastActivityTime = time;
        // Will not allow package downloading during active session.
        getCache().setLazyDownloadAllowed(false);
    }

    /**
     * Receives session and request events from the socket server; it records activity and the
     * session table and pauses lazy downloads during each request.
     */
    protected class CacheProxySessionListener implements CFRequestEventListener {

        /**
         * Adds the session to the window's table, then counts the start as activity.
         */
        public void sessionStarted(String sessionId, String remoteHostPort, boolean stateful) {
            LOG.info("Session started, id [{}], host [{}]", sessionId, remoteHostPort);
            getMainFrame().sessionStarted(sessionId, remoteHostPort, System.currentTimeMillis());
            // Store the timestamp when this session starts
            long timestamp = System.currentTimeMillis();
            // Also turns off lazy downloads until the next postInvoke.
            setLastActivityTime(timestamp); // base on time so it updates table correctly
        }

        /**
         * Removes the session from the window's table; the session count read at shutdown comes
         * from that table.
         */
        public void sessionEnded(String sessionId) {
            LOG.info("Session ended, id [{}]", sessionId);
            getMainFrame().sessionEnded(sessionId);
        }

        /**
         * Counts each request as activity and labels it for the window: Cache for cache
         * instructions, Results for the results collector service, and null for anything else.
         */
        public void preInvoke(String sessionId, Object request) {
            long timestamp = System.currentTimeMillis();
            setLastActivityTime(timestamp); // base on time so it updates table correctly
            // Stays null for request types not listed below.
            String requestType = null;
            // Cache instructions are labeled Cache.
            if (request instanceof CacheInstruction) {
                requestType = "Cache";
            } else if (request instanceof CFServiceRequest) {
                // Among service requests, only the results collector service gets a label.
                CFServiceRequest srvcRequest = (CFServiceRequest) request;
                if (srvcRequest.getServiceName().equals("ResultsCollectorService")) {
                    requestType = "Results";
                }
            }
            // The window updates the session's last request time and type.
            getMainFrame().updateSession(sessionId, timestamp, requestType);
        }

        /**
         * Lazy downloads resume after each request ends.
         */
        public void postInvoke(String sessionId, Object response) {
            // The request is ended
            // Restart package loading/refresh
            getCache().setLazyDownloadAllowed(true);
        }

        /**
         * The count comes from the window, so it depends on the window still existing.
         */
        public int getSessionCount() {
            return getMainFrame().getSessionCount();
        }
    }

    /**
     * Fixed when the inactivity thread starts.
     */
    public long getTimerStartTime() {
        return timerStartTime;
    }

    /**
     * Counts a data request for the candidate in the statistics wrapper.
     */
    public void dataRequested(String candidateID) {
        getStatsWrapper().dataRequested(candidateID);
    }

	/**
	 * Fails once shutdownCommunications has cleared the central.
	 */
	public CPStateCommunication getStateCommunication() throws CacheCommunicationException {
		return getCommunicationCentral().getStateCommunication();
	}
	
	public CacheProxyMainFrame getMainFrame() {
		return mainFrame;
	}

    public void setMainFrame(CacheProxyMainFrame mf) {
        this.mainFrame = mf;
    }


	/**
	 * Loops and other threads use this to stop work once shutdown begins.
	 */
	public boolean isShutdownCalled() {
		return shutdownCalled.get();
	}

	boolean isShutdownCompleted() {
		return shutdownCompleted.get();
	}

	/**
	 * Read by shutdownWaitForSessions.
	 */
	boolean isWaitForSessionsToEnd() {
		return waitForSessionsToEnd.get();
	}

	/**
	 * Written from startup, login failures, the inactivity thread and the clock handlers.
	 */
	void setWaitForSessionsToEnd(boolean waitForSessionsToEnd) {
		this.waitForSessionsToEnd.set(waitForSessionsToEnd);
	}
	
	/**
	 * The same object the UploadStatusListener watches.
	 */
	PackageDownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Used while a refresh is in progress to keep the earlier status.
	 */
	void setPreviousDownloadStatus(PackageDownloadStatus previousDownloadStatus) {
		this.previousDownloadStatus = previousDownloadStatus;
	}
	
	PackageDownloadStatus getPreviousDownloadStatus() {
		return previousDownloadStatus;
	}

	
	
	/**
	 * Starts at the time of construction.
	 */
	void setLastPackageListDownloadTime(long lastPackageListDownloadTime) {
		this.lastPackageListDownloadTime = lastPackageListDownloadTime;
	}

	long getLastPackageListDownloadTime() {
		return lastPackageListDownloadTime;
	}
    /**
     * @return stats
     */
    CacheProxyStatisticsWrapper getStatsWrapper() {
        // Created together with the instance and never replaced.
        return stats;
    }
    
    /**
     * Asks the server through state communication, so a working connection is needed.
     */
    public  boolean areTestSessionsActiveAtSite() throws CacheCommunicationException {
    	// Throws when the communication central is gone or the call fails.
    	return getStateCommunication().areTestSessionsActiveAtSite();
    }

    /**
     * Any detected clock jump, in either direction, shuts the instance down with an error status
     * after running sessions have ended.
     */
    public void handleTimeChangeDetected(int direction, String errorMessage) {
    	LOG.error(errorMessage);
        // oaamReset does nothing in this class, and subclasses may override it.
        oaamReset();
    	setShutdownMessage("Shutting down due to altered system time");
    	// Sessions that are running finish before this shutdown.
    	setWaitForSessionsToEnd(true);
    	setStatus(CacheProxyStatus.ALERT_ERROR);
    	shutdown(CacheProxyStatus.STATUS_ERROR);
    }
    
    
    /**
     * Handles the change of date at midnight. When midnight reauthentication is enabled
     * and the CP is not running in connected mode, the CP is shut down.
     */
      public void handleDateChangeDetected() throws Exception {
    	// The CLEP cleanup does nothing in this class; subclasses may override it.
    	clepCandidateCleanup(false);
    	// Forgets the secure password and the button flag every midnight, whether or not a
    	// shutdown follows.
    	secureDisconnectedPassword = null;
        passwordEnteredFromButton = false;
    	// With the flag off, the midnight check ends here.
    	boolean reauthenticate = CacheProxyConfiguration.getReauthenticationFlag();
    	LOG.info("CacheProxy midnight reauthentication flag [{}]", reauthenticate);
    	// Connected instances that did not start disconnected keep running.
    	if (!reauthenticate) {
        	return;
    	}
    	// If you are connected you should allow test sessions to end before shutting down CP.
    	if (isConnected() && !isDisconnectedCPstart()) {
    		// An instance that started disconnected shuts down even if it has reconnected since.
    		return;
    	}
        // Logged as an error so the cause shows in the logs.
        LOG.error("Shutting down cacheproxy as the part of midnight cleanup");
      	// The dialog closes by itself after 60 seconds.
      	displayError(getMainFrame(), 
                  MID_NIGHT_SHUTDOWN,
                  "CP shutdown", new Exception("Midnight shutdown"), 60000);
        // Does not wait for sessions, so running tests end with the process.
        setWaitForSessionsToEnd(false);
        setStatus(CacheProxyStatus.ALERT_ERROR);
        shutdown(CacheProxyStatus.STATUS_ERROR);
    }
      
      /**
       * Does nothing in this class; handleDateChangeDetected calls it with false.
       */
      public void clepCandidateCleanup(boolean sendAlert) {
    	  
      }
      
      /**
       * Does nothing in this class.
       */
      public void sendAdminAlert(String msg, String note) {
    	  
      }
    /**
     * Thrown by the fatalError method when in test mode.
     */
    public static class TestModeFatalErrorException extends RuntimeException {

        /**
         * Thrown by fatalError in test mode after the shutdown has run.
         */
        private static final long serialVersionUID = 10242012338L;
        /**
         * Keeps the original error as the cause.
         */
        public TestModeFatalErrorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

   
	/**
	 * @param lsm the localServerManager to set
	 */
	protected void setLocalServerManager(LocalServerManager lsm) {
		// Used in place of the lazily created manager; the communication central is not linked
		// here.
		this.localServerManager = lsm;
	}

	/**
	 * @return the localServerManager
	 */
	public LocalServerManager getLocalServerManager() {
		// Created on first use and linked to the current communication central.
		if (localServerManager == null) {
			// The manager gets this instance for callbacks.
			localServerManager = new LocalServerManager(this);
			// The link is made only here, at creation time.
			localServerManager.setCpCommunicationCentral(getCommunicationCentral());
		}
		return localServerManager;
	}   

    /**
     * Shows the STN login dialog, with the reauthentication title and a minutes warning when
     * needed, and then handles its result code.
     */
    protected void STNAuthentication(boolean reauthenticate) {
        // A new dialog is built on every call.
        STNLoginBas stnLogin = new STNLoginBas(mainFrame);
        // The warning minutes are the configured wait time in seconds divided by 60.
        if(reauthenticate){
            stnLogin.setTitle("Cache Proxy Reauthentication");
            // Integer division, so 900 seconds shows 15 minutes.
            int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime() / 60;
            stnLogin.getMsgLabel().setText("CaheProxy authentication expiring in " + waitTime + " minutes," + "reauthenticating...");
        }
        GUIUtil.moveToParentCenter(stnLogin, mainFrame);
        // The result code is read after showDialog returns.
        stnLogin.showDialog();
        // processSTNAuthentication decides between success, a password prompt and a shutdown.
        processSTNAuthentication(stnLogin, reauthenticate);
    }

    /**
     * Handles the STN result code: 0 authenticates with the returned data; 3, 4 and -1 fall back
     * to the password prompt, 3 and -1 after a message; 1, 2, 5 and unknown codes show a message
     * and shut down. Shutdowns during reauthentication stop uploads, skip the session wait and use
     * STOPPING_SERVER; at startup they use STATUS_ERROR.
     */
    protected void processSTNAuthentication(STNLoginBas stnLogin, boolean reauthenticate) {
        // The access code is logged; the returned data is not.
        LOG.info("STN Authentication: code [{}]", stnLogin.getAccessCode());
        // Code 0 is the only success code.
        if (stnLogin.getAccessCode().equals("0")) {
            LOG.info("STN Authentication is successful");
            // Launch mode 6 marks an STN login, and initialCPStartupInfo later replaces it because
            // it keeps only mode 3.
            cpInfoData.setLaunchMode(6);
            cpInfoData.setLaunchModeInfo("BAS Authentication");
            try {
                // The data from the dialog goes to the local server manager for checking.
                if (getLocalServerManager().authenticateDisconnected(stnLogin.getBasData())) {
                    setDisconnectedLoginSuccess(true);
                } else {
                    // Authentication failure
                    if(reauthenticate){
                        // logReauthenticationMessage does nothing in this class; subclasses may
                        // override it.
                        logReauthenticationMessage();
                        LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                        setResultsUploadAllowed(false);
                        setWaitForSessionsToEnd(false);
                        setShutdownMessage("Authentication failure, shutting down...");
                        shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                    }
                }
            } catch (Exception e) {
                // An exception always shuts down, with the kind of shutdown chosen by
                // reauthenticate.
                LOG.info("Authentication exception", e);
                // Reauthentication failure stops uploads and does not wait for sessions.
                if(reauthenticate){
                    logReauthenticationMessage();
                    LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                    setResultsUploadAllowed(false);
                    setWaitForSessionsToEnd(false);
                    setShutdownMessage("Authentication failure, shutting down...");
                    shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                }
                else{
                    // At startup, a failed STN login ends with the error status.
                    shutdown(CacheProxyStatus.STATUS_ERROR);
                }
            }
        } else if (stnLogin.getAccessCode().equals("1")) {
            // Code 1 shows the returned text and shuts down.
            JOptionPane.showMessageDialog(stnLogin, stnLogin.getBasData());
            if(reauthenticate){
                logReauthenticationMessage();
                LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                setResultsUploadAllowed(false);
                setWaitForSessionsToEnd(false);
                setShutdownMessage("Authentication failure, shutting down...");
                shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            }
            else{
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
        } else if (stnLogin.getAccessCode().equals("2")) {
            // Code 2 is handled like code 1.
            JOptionPane.showMessageDialog(stnLogin, stnLogin.getBasData());
            if(reauthenticate){
                logReauthenticationMessage();
                LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                setResultsUploadAllowed(false);
                setWaitForSessionsToEnd(false);
                setShutdownMessage("Authentication failure, shutting down...");
                shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            }
            else{
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
        } else if (stnLogin.getAccessCode().equals("3")) {
            // Code 3 shows the returned text and then asks for the disconnected password.
            JOptionPane.showMessageDialog(stnLogin, stnLogin.getBasData());
            // Continues with the password prompt instead of shutting down.
            promptUnlockPassword(reauthenticate);
        } else if (stnLogin.getAccessCode().equals("4")) {
            // Code 4 goes to the password prompt without a message.
            promptUnlockPassword(reauthenticate);
        } else if (stnLogin.getAccessCode().equals("5")) {
            // Code 5 is handled like codes 1 and 2.
            JOptionPane.showMessageDialog(stnLogin, stnLogin.getBasData());
            if(reauthenticate){
                logReauthenticationMessage();
                LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                setResultsUploadAllowed(false);
                setWaitForSessionsToEnd(false);
                setShutdownMessage("Authentication failure, shutting down...");
                shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            }
            else{
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
        } else if (stnLogin.getAccessCode().equals("-1")) {
            // Code -1 shows a message only when data came back, then asks for the password.
            if (stnLogin.getBasData() != null) {
                JOptionPane.showMessageDialog(stnLogin, stnLogin.getBasData());
            }
            // Continues with the password prompt instead of shutting down.
            promptUnlockPassword(reauthenticate);
        } else {
            // Any other code shows its value and data, then shuts down.
            JOptionPane.showMessageDialog(stnLogin, "Unable to handle BAS code = " + stnLogin.getAccessCode() + ", " + stnLogin.getBasData());
            if(reauthenticate){
                logReauthenticationMessage();
                LOG.info("Cacheproxy re-authentication attempt failed, shutting down...");
                setResultsUploadAllowed(false);
                setWaitForSessionsToEnd(false);
                setShutdownMessage("Authentication failure, shutting down...");
                shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
            }
            else{
                shutdown(CacheProxyStatus.STATUS_ERROR);
            }
        }
    }

    /**
     * Asks for the disconnected password until it is accepted or the user cancels. Success records
     * the password and sets launch mode 3; cancel shuts down with STOPPING_SERVER when
     * reauthenticating and STOPPING_USER otherwise.
     */
    protected void promptUnlockPassword(boolean reauthenticate) {
        // One dialog is reused for every attempt.
        CPDisconnectedPassword loginDialog = new CPDisconnectedPassword(mainFrame);
        GUIUtil.moveToParentCenter(loginDialog, mainFrame);
        // Reauthentication changes the title and shows the minutes left, the wait time in seconds
        // divided by 60.
        if(reauthenticate){
            loginDialog.setTitle("CacheProxy Reauthentication");
            int waitTime = CacheProxyConfiguration.getReauthenticationWaitTime() / 60;
            loginDialog.getMsgLabel().setText("Cacheproxy authentication expiring in " + waitTime + " minutes," + "reauthenticating...");
        }
        // Only a successful login leaves the loop through the break below.
        boolean loggedIn = false;
        // A rejected password shows the dialog again.
        while (!loggedIn) {
            // Clears the OK state so each attempt is judged on its own.
            loginDialog.resetOkPressed();
            // isOkPressed is read after setVisible returns.
            loginDialog.setVisible(true);
            loginDialog.getPasswordField().requestFocusInWindow();
            // OK checks the password; any other close is treated as cancel.
            if (loginDialog.isOkPressed()) {
                try {
                    // getPassword returns a char array, turned into a String for the check.
                    String pwd = new String(loginDialog.getPasswordField().getPassword());
                    // Accepted only when the local server manager confirms the password.
                    loggedIn = getLocalServerManager().authenticateDisconnected(pwd);
                    if (loggedIn) {
                        setDisconnectedLoginSuccess(true);
                        // CP was successful.
                        this.disconnectedPassword = pwd;
                        // Mode 3 is then kept by initialCPStartupInfo.
                        cpInfoData.setLaunchMode(3);
                        cpInfoData.setLaunchModeInfo("Disconnected Password");
                        // Leaves the loop right after success.
                        break;
                    } else {
                        // Authentication failure
                        if(reauthenticate){
                            LOG.info("Cacheproxy re-authentication attempt failed");
                        }
                    }
                } catch (Exception e) {
                    // Errors during the check are shown and the loop asks again.
                    JOptionPane.showMessageDialog(mainFrame, "Unable to start Cache Proxy Disconnected Mode.\n" + e.getMessage());
                    LOG.warn("Failed to load server properties", e);
                    if(reauthenticate){
                        LOG.info("Cacheproxy re-authentication attempt failed");
                    }
                }
            } else {
                // A cancel is explained to the user before the shutdown.
                JOptionPane.showMessageDialog(mainFrame, "You must enter a valid Disconnected Mode Password to continue.\nCache Proxy is shutting down.");
                // Reauthentication stops uploads and does not wait for sessions.
                if(reauthenticate){
                    LOG.info("Cacheproxy re-authentication attempt failed");
                    logReauthenticationMessage();
                    setResultsUploadAllowed(false);
                    setWaitForSessionsToEnd(false);
                    setShutdownMessage("Authentication failure, shutting down...");
                    shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                }
                else{
                // At startup, a cancel counts as a stop by the user.
                shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
                }
            }
        }
    }

    /**
     * Set only after a successful password prompt.
     */
    public String getDisconnectedPassword() {
        return disconnectedPassword;
    }

    /**
     * Shows the AO password dialog and stores the entry straight in the field, without copying it
     * to the system properties as setAopwd does.
     */
    public String promptForAOPassword() {
        CPAOPassword aodialog = new CPAOPassword(mainFrame, this);
        GUIUtil.moveToParentCenter(aodialog, mainFrame);
        aodialog.setVisible(true);
        // May be null, depending on what the dialog returns.
        aopwd = aodialog.getPassword();
        return aopwd;
    }
    
	/**
	 * The collector created in the constructor.
	 */
	protected ResultsCollectorManager getResultsCollector() {
		return resultsCollector;
	}

    /**
     * Makes sure the results directory has only ever served this site: the first run writes the
     * site code file, and later runs compare it with the current code, trimmed and ignoring case,
     * throwing on a mismatch.
     */
    protected void validateSiteCode() throws Exception {
        // The site code file sits in the results directory itself.
        File lrcDir = new File(CacheProxyConfiguration.getResultsDirectory());
        File siteCodeFile = new File(lrcDir, SITE_CODE_FILE);
        
        // Puts the site code into the runtime configuration before any comparison.
        CacheProxyConfiguration.setProperty("ibt.cplaunch.param.sitecode", getSitecode());

        // An existing file means an earlier run chose the site.
        if (siteCodeFile.exists()) {
            // Trimmed, so a trailing newline in the file does not matter.
            String currentSite = FileUtil.readAllToString(siteCodeFile).trim();
            // For example abc1 on file and ABC1 running are accepted.
            if (!getSitecode().equalsIgnoreCase(currentSite)) {
                throw new Exception("An IBT Cache Proxy of site " + currentSite + "" + " had been running on this PC.\n" +
                    "Please use a different PC as Cache Proxy, or remove all files from \n" +
                    "directory " + lrcDir + " to delete site data.\n" + "(NOTE: Make sure all data has been uploaded before removing files.)");
            }
        } else {
            // The results directory may not exist yet on a first run.
            if (!lrcDir.exists()) {
                lrcDir.mkdirs();
            }
            // Written using the platform's default character set.
            FileUtil.writeFile(siteCodeFile, getSitecode().getBytes());
        }
    }

    /**
     * Takes the site code from the client token the first time and caches it.
     */
    public String getSitecode() {
        // Computed only once; setSitecode may replace it.
        if (sitecode == null) {
            // A token with no colon makes the index below throw ArrayIndexOutOfBoundsException.
            String[] tokenParts = CacheProxyConfiguration.getClientToken().split(":");
            // For a token X:SITE1:Y the site code is SITE1.
            sitecode = tokenParts[1]; // the site code is the second ':'-separated part of the token
        }
        return sitecode;
    }

    /**
     * Replaces the cached site code.
     */
    public void setSitecode(String sitecode) {
        this.sitecode = sitecode;
    }
    
    /**
     * True only when the system property equals true, ignoring case; missing means false.
     */
    public static boolean supportDisconnectedMode() {
        return "true".equalsIgnoreCase(System.getProperty("ibt.disconnectedMode.support"));
    }

    /**
     * Uploading counts as complete only when no candidate is active, no collector data remains on
     * disk and nothing is pending in the local server queue, checked in that order.
     */
    public static boolean isUploadComplete() throws Exception {
        // Any running candidate may still produce results.
        if (ActiveCandidateProcess.getActiveCandidateCount() > 0) {
            LOG.info("isUploadComplete: Active Candidate running count [{}]", ActiveCandidateProcess.getActiveCandidateCount());
            return false;
        }
        // Skipped when the collector service does not exist.
        if ((ResultCollectorServiceSingleton.getInstance() != null) && (ResultCollectorServiceSingleton.getInstance().isAnyCandidateDataOnDisk())) {
            LOG.info("isUploadComplete: LRC data is on disk");
            return false;
        }
        // Needs the upload manager that startup installs.
        int pendingCount = LocalServerUploadManager.getInstance().totalPendingCount();
        if (pendingCount > 0) {
            LOG.info("isUploadComplete: LS data pending count [{}]", pendingCount);
            return false;
        }
        // upload complete
        return true;
    }

    /**
     * The object that initializeProperties stored; null before that.
     */
    protected Properties getServerProperties(){
        // Stored with put, so it is an object rather than a string property.
        return (Properties) System.getProperties().get("ibt.server.properties");
    }
    
    /**
     * Counts candidates whose processes are active right now.
     */
    public int getLiveSessionCount() {
        int load = ActiveCandidateProcess.getActiveCandidateCount();
        LOG.info("CacheProxy.getLiveSessionCount(): getActiveCandidateCount: "+load);
        return load;
    }

    /**
     * The maximum load comes from the configuration.
     */
    public int getMaxCandidateLoad() {
        int max = CacheProxyConfiguration.getMaxCandidateLoad();
        LOG.info("CacheProxy.getMaxCandidateLoad(): getMaxCandidateLoad: "+max);
        return max;
    }

	/**
	 * @return the xbtUploadLogCpInterval
	 */
	long getXbtUploadLogCpInterval() {
		// A configured 0 is read again on each call and still gives 0.
		if (xbtUploadLogCpInterval == 0) {
			try {
				// The property is in seconds.
				xbtUploadLogCpInterval = Long.parseLong(System.getProperty("ibt.cacheproxy.xbtUploadLogCommand.CP.interval"));
				// Converted to milliseconds, so 30 becomes 30000.
				xbtUploadLogCpInterval = xbtUploadLogCpInterval*1000;
			} catch (Exception e) {
				LOG.info("Counld not get value from property", e);
				// A missing or invalid value gives 40000 ms.
				xbtUploadLogCpInterval= 40000;
			}
		}
		return xbtUploadLogCpInterval;
	}

	/**
	 * @return the xbtUploadLogStationInterval
	 */
	long getXbtUploadLogStationInterval() {
		// Same rules as the CP interval, using the station property.
		if (xbtUploadLogStationInterval == 0) {
			try {
				xbtUploadLogStationInterval = Long.parseLong(System.getProperty("ibt.cacheproxy.xbtUploadLogCommand.station.interval"));
				xbtUploadLogStationInterval = xbtUploadLogStationInterval*1000;
			} catch (Exception e) {
				LOG.info("Counld not get value from property", e);
				xbtUploadLogStationInterval = 40000;
			}
		}
		return xbtUploadLogStationInterval;
	}
	
	/**
	 * Posts an xbtUpload email alert for the center of the given cache proxy.
	 */
	public void emailXBTuploadAlert(CacheProxyStartupInfo cpInfo, String subject) {
		// The center id is the first ':'-separated field of the cache proxy id.
		String[] splits = cpInfo.getCpId().split(":");
		// For an id C1:S:X the center id is C1.
		String centerID = splits[0];
		EmailAlertData ead = new EmailAlertData();
		ead.setSubject(subject);
		ead.setEmailText(centerID);
		ead.setType("xbtUpload");
        // Added at the back of the local server queue.
        LSMessageQueue.getInstance().postMessage(ead);
	}
    
    /**
     * Unlike emailXBTuploadAlert, this message goes to the front of the queue.
     */
    public void emailAlert(String subject, String body) {
    	EmailAlertData ead = new EmailAlertData();
        ead.setSubject(subject);
        ead.setEmailText(body);
        // postMessageToFront puts it ahead of messages already waiting.
        LSMessageQueue.getInstance().postMessageToFront(ead);
    }

	/**
	 * @param disconnectedLoginSuccess the disconnectedLoginSuccess to set
	 */
	public void setDisconnectedLoginSuccess(boolean disconnectedLoginSuccess) {
		// Set by the login paths after a successful disconnected login.
		this.disconnectedLoginSuccess = disconnectedLoginSuccess;
	}

	/**
	 * @return the disconnectedLoginSuccess
	 */
	public boolean isDisconnectedLoginSuccess() {
		return disconnectedLoginSuccess;
	}
	
	/**
	 * Does nothing in this class; the reauthentication failure paths call it.
	 */
	public void logReauthenticationMessage(){
	    
	}
	
    /**
     * Does nothing in this class.
     */
    public void logReauthenticationSuccessMessage(){

    }

    /**
     * Needs site attributes, so it is used only after a login.
     */
    public boolean isCenterClep() {
        return siteAttributes.isCLEP();
    }

    public boolean isCenterRegular() {
        return siteAttributes.isRegular();
    }

	/**
	 * @return the serverData
	 */
	public GlobalServerDataSingleton getServerData() {
		// Program data from the server or the local copy.
		return serverData;
	}

	/**
	 * @param serverData the serverData to set
	 */
	public void setServerData(GlobalServerDataSingleton serverData) {
		this.serverData = serverData;
	}
    
	/**
	 * @return the isClearCache
	 */
	public boolean isClearCache() {
		// Read by shutdown to decide whether to clear the Web Start cache.
		return isClearCache;
	}

	/**
	 * @param isClearCache the isClearCache to set
	 */
	public void setClearCache(boolean isClearCache) {
		// The message is logged for every call, whatever the value.
		LOG.info("clearCache flag set to true.");
		this.isClearCache = isClearCache;
	}
	/**
	 * Displays a modal message dialog that closes itself after the given time.
	 * @param parentComponent
	 * @param statusMessage
	 * @param titleMessage
	 * @param throwable not used
	 * @param milliseconds how long the dialog is shown
	 */
	public void displayError(Component parentComponent, String statusMessage, String titleMessage, Throwable throwable, int milliseconds) {
        // Shows the text in a read-only wrapped area in a 500 by 250 dialog, and a Swing timer
        // hides and disposes the dialog after the given time. Because the dialog is modal, the
        // call blocks until the timer fires or the user presses OK.
        try {
            // The text is shown as plain text, and newlines in it are kept.
            JTextArea msgText = new JTextArea(statusMessage);
            msgText.setEditable(false);
            msgText.setWrapStyleWord(true);
            msgText.setLineWrap(true);
            msgText.setBorder(BorderFactory.createEtchedBorder());

            JPanel displayPanel = new JPanel();
            displayPanel.setLayout(new BorderLayout());
            // A fixed size, whatever the length of the message.
            displayPanel.setPreferredSize(new Dimension(500, 250));

            displayPanel.add(msgText, BorderLayout.CENTER);

            // A plain message with the default OK button.
            JOptionPane optionPane = new JOptionPane(displayPanel, JOptionPane.PLAIN_MESSAGE);
            // The dialog is final so the timer listener can close it.
            final JDialog dialog = optionPane.createDialog(parentComponent, titleMessage);
            // The timer's action runs on the Swing event thread.
            ActionListener actionListener = new ActionListener() {

                public void actionPerformed(ActionEvent actionEvent) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            };
            // The delay is in milliseconds, so 60000 is one minute.
            Timer timer = new Timer(milliseconds, actionListener);
            timer.start();
            // Modal, so setVisible blocks the calling thread until the dialog closes.
            dialog.setModal(true);
            // Blocks here until the timer or OK closes the dialog.
            dialog.setVisible(true);
        } catch (Exception e) {
            // Any failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
	
	
    /**
     * Shuts down when the site code starts with any configured disallowed prefix, trimmed and
     * ignoring case, after a 60-second dialog; startup uses STATUS_ERROR and later calls use
     * STOPPING_SERVER.
     */
    private void checkForUnsupprtedDisconnectedLaunch(String siteCode, boolean startup) {
        // Startup copies the prefix property into the system properties before calling this.
        String[] unsupportedSitePrefixes = CacheProxyConfiguration.getDisconnectedNotAllowedSitePrefixes();
        // With no prefixes there is nothing to check.
        if (unsupportedSitePrefixes == null || unsupportedSitePrefixes.length==0) {
            return;
        } 
        // Every prefix is tried, and blank ones are skipped.
        for (String prefix: unsupportedSitePrefixes) {
        	// A blank prefix would match every site, so it is ignored.
        	if (prefix == null || prefix.trim().equals("")) {
        		continue;
        	}
        	// For example prefix xy matches site XY123.
        	if (siteCode.toUpperCase().trim().startsWith(prefix.trim().toUpperCase())) {
        		LOG.error("Disconnected launch not supported");
        		String titleMessage = "Login Failure";
                // The dialog closes by itself after 60 seconds.
                displayError(getMainFrame(), DISCONNECTED_LAUNCH_NOT_ALLOWED, 
                		titleMessage, new Exception("Disconnected Launch not Supported"), 60000);
                // Does not wait for sessions before this shutdown.
                setWaitForSessionsToEnd(false);
                setShutdownMessage("Login failure, shutting down...");
                // The startup flag picks the shutdown status.
                if (startup) {
                	shutdown(CacheProxyStatus.STATUS_ERROR);
                } else {
                	shutdown(CacheProxyStatus.STATUS_STOPPING_SERVER);
                }
        	}
        }
        return;
	}

    /**
     * Loads the native library and checks for an admin override, turning any failure into a
     * RuntimeException that startup's catch passes to fatalError.
     */
    protected void loadNative() {
        try {
            // Must succeed before the admin override check.
            Native.loadLibrary();
            Native.checkForAdminOverride();
        } catch (Exception e) {
        LOG.error("Failed to start Cache Proxy:"+e, e);
            // Logged before being rethrown.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Asks the token service for a token for the appointment and registration system ids; only a
     * masked form is logged, and a null or empty token throws.
     */
    public String generateIasToken(String apptId, String regSysId) throws Exception {
        // Generate an iasToken and log it as needed.  Keep the actual Token out of the logs.
        TestTokenService tts = new TestTokenService();
        // The third argument is passed as false.
        String token = tts.getTokenValidate(apptId, regSysId, false);
        // Only a non-empty token is accepted.
        if ((token != null) && (token.length() > 0)) {
            LOG.info("LaunchTestSequence : ias-token GENERATED.  Value : {}", SystemUtils.obfuscateString(token));
        } else {
            // An empty result is an error, not a valid token.
            throw new Exception("Token could not be generated");
        }
        return token;

    }
    
    /**
     * Stores a non-empty token for its live time in milliseconds, taken from the system property
     * set by initializeProperties with a default of 3600000.
     */
    public void storeIasToken(String token, String apptId, String regSysId) throws Exception {
        // Store this iasToken along with associated data for 1 hour (by default).
        if ((token != null) && (token.length() > 0)) {
            // A non-numeric property value makes parseLong throw.
            long iasTokenLiveDuration = Long.parseLong(System.getProperty("ibt.cacheproxy.iastoken.liveduration", "3600000"));
            // Stored by appointment id.
            TestTokenService.storeToken(token, apptId, iasTokenLiveDuration);
            LOG.info("LaunchTestSequence : ias-token STORED.  Value : {}", SystemUtils.obfuscateString(token));
        } else {
            throw new Exception("Token can not be null or empty");
        }
    }
    
    /**
     * Posts the message to the SecondaryIASServer channel for the target; failures are logged and
     * never reach the caller.
     */
    public void sendMessageToSecondaryIASServer(CFMessage msg, String targetId) {
        try {
            LOG.debug("Sending message to secondary IAS server {}", targetId);
            // SecondaryIASServer names the channel on the message center.
            CFMessageCenter.getInstance().postMessage("SecondaryIASServer", targetId, msg);
        } catch (Exception e) {
            // The arguments are passed as an array for the three placeholders.
            LOG.error("Problem sending this message [{}] to target-id : '{}'.  Error : {}", new Object[]{msg, targetId, e});
        }
    }

    /**
     * @return the biometricService
     */
    public LSBiometricService getBiometricService() {
        // Null until initializeBiometricService runs.
        return biometricService;
    }

    public void initializeBiometricService() {
        // Each call replaces the service with a new instance.
        biometricService = new LSBiometricService();
    }

    /**
     * @param passwd the secured disconnected password
     */
    public void setSecuredDisconnectedPassword(String passwd) {
        // The one-argument form never sets the button flag.
        this.setSecuredDisconnectedPassword(passwd, false);
    }
    
    /**
     * @param passwd the secured disconnected password
     * @param fromPasswordButton whether the password was entered from the password button
     */
    public void setSecuredDisconnectedPassword(String passwd, boolean fromPasswordButton) {
        // The password is replaced on every call.
        secureDisconnectedPassword = passwd;
        // The button flag only ever becomes true here; handleDateChangeDetected is what clears it.
        if (fromPasswordButton) {
        	passwordEnteredFromButton = true;
        }
    }
    /**
     * @return secure password
     */
    public String getSecuredDisconnectedPassword() {
        // Cleared at each date change.
        return secureDisconnectedPassword;
    }
    
    /**
     * The password was only entered from the password Button.
     * @return passwordEnteredFromButton
     */
    public boolean isPasswordEnteredFromButton() {
        // Stays true until the next date change.
        return passwordEnteredFromButton;
    }
    
    /*
     * @param visible set visible
     */
    public void setPasswdButtonVisible(boolean visible) {
        // Swing components must change on the event thread, so the change is queued there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The window must still exist when the queued task runs.
                getMainFrame().getPasswdButton().setVisible(visible);
            }
        });
    }
    
    /**
     * Posts a cache proxy error admin alert so staff know a disconnected password is needed; every
     * failure is logged and ignored.
     */
    private void sendUASLoginAlert() {
        // Runs only on the paths where automatic authentication did not happen.
        try {//post Admin Alert to UAS
            LOG.info("Need to enter disconnected password. Post admin alert to UAS");
            // Use the third ':'-separated part of the cache proxy id when it has one
            String stnCPid = System.getProperty("ibt.cacheproxy.id");
            // The colon test uses the system property, while the tokens come from the configured
            // id; an id like A:B:C gives C.
            if (stnCPid.indexOf(":") > 0) {
                StringTokenizer st = new StringTokenizer(CacheProxyConfiguration.getCacheProxyID(), ":");
                st.nextToken();
                st.nextToken();
                stnCPid = st.nextToken();
            }
            // Status and alert URLs come from the launch parameters.
            String statusUrl = System.getProperty("ibt.testlaunch.param.statusURL");
            String alertUrl = System.getProperty("ibt.testlaunch.param.alertURL");
            // Posts with the external id under the Cache component name.
            UASAlertPoster poster = new UASAlertPoster(stnCPid, "Cache", statusUrl, alertUrl);
            // Sends the CACHE_PROXY_ERROR alert.
            poster.postAlert(AdminAlert.CACHE_PROXY_ERROR);
        } catch (Throwable e) {
            // A missing property or a failed post ends up here, and the error is not passed on.
            LOG.error("Could not post admin alert to UAS");
        }
    }
    
    public SiteAttributes getSiteAttributes() {
        return siteAttributes;
    }

    /**
     * Does nothing in this class; handleTimeChangeDetected calls it before shutting down.
     */
    public void oaamReset() {
        
    }
    
    /*
     * Return AuthtenticationType string on CP
     */
    public String getAuthenticateType(){
    	// AO_AUTH is also the result for sites whose code starts with APC.
    	String authenticationType = StationStartup.AO_AUTH;

    	// Only for sites whose code does not start with APC is the type worked out below.
    	if (!isPrometric()) {
    		// With OAAM and staff check-in both on, the type becomes OAAM_AUTH, or PIN_AUTH under
    		// IDaaS.
    		if (getSiteAttributes().getOaamEnabled() && getSiteAttributes().getStaffCheckinEnabled()) {
    			// IDaaS decides between OAAM_AUTH and PIN_AUTH.
    			if (!CacheProxyConfiguration.isIdaasAuthenticaiton()) {
    				authenticationType = StationStartup.OAAM_AUTH;
    			} else {
    				authenticationType = StationStartup.PIN_AUTH;
    			}
    		}
    		// A password entered by the user switches back to AO_AUTH: under IDaaS a non-blank
    		// secure disconnected password, otherwise any AO password at all.
    		if (CacheProxyConfiguration.isIdaasAuthenticaiton()) {
    		    // A blank or null secure password leaves the type unchanged.
    		    if(!StringUtils.isBlank(getSecuredDisconnectedPassword()))   authenticationType = StationStartup.AO_AUTH;
    		} else {
    			// A non-null AO password switches back to AO_AUTH; for example, with OAAM on and
    			// an AO password entered, the result is AO_AUTH.
    			if (getAopwd()!=null) authenticationType = StationStartup.AO_AUTH;
    		}
    	}
    	// Always one of the StationStartup constants.
    	return authenticationType;
    }    

    /**
     * False when site attributes are missing, so this is safe to call before a login.
     */
    public boolean isHighRiskSite(){
        // Both conditions are needed, so missing attributes count as not high risk.
        if(siteAttributes != null && siteAttributes.isHighRiskSite()) {
            return true;
        }
        return false;
    }
 }
