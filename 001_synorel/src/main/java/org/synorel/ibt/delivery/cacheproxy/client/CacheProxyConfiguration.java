package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings of the cache proxy. A setting is looked up, in this order, in the properties the server
 * sent after authentication (and those set at run time), in the system properties (the launch
 * parameters), and in the defaults shipped as ibt.cacheproxy.properties on the class path.
 * <p>
 * The launch token has the form cacheProxyId:siteCode:labCode:timestamp:signature.
 */
public class CacheProxyConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(CacheProxyConfiguration.class);

    private static final String DEFAULTS_RESOURCE = "/ibt.cacheproxy.properties";

    private static final String TOKEN = "ibt.cplaunch.param.token";
    private static final String SITE_CODE = "ibt.cplaunch.param.sitecode";
    private static final String RESULTS_DIR = "ibt.cplaunch.param.resultsdir";

    private static final Properties DEFAULTS = loadDefaults();

    static {
        // the launch page passes the server's cloud mode as a system property; else the default
        if (System.getProperty("cpcloudmode") == null && DEFAULTS.getProperty("cpcloudmode") != null) {
            System.setProperty("cpcloudmode", DEFAULTS.getProperty("cpcloudmode"));
        }
    }

    /** Properties from the server, and those set while running. */
    private static Properties properties = new Properties();

    private static Properties loadDefaults() {
        Properties defaults = new Properties();
        try (InputStream in = CacheProxyConfiguration.class.getResourceAsStream(DEFAULTS_RESOURCE)) {
            if (in != null) {
                defaults.load(in);
            } else {
                LOG.warn("{} not found on the class path; no default cache proxy settings", DEFAULTS_RESOURCE);
            }
        } catch (Exception e) {
            LOG.error("Failed to read {}", DEFAULTS_RESOURCE, e);
        }
        return defaults;
    }

    public static String getProperty(String name) {
        String value = properties.getProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value != null ? value : DEFAULTS.getProperty(name);
    }

    public static void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    /** Takes over the settings the server sent after the cache proxy authenticated. */
    public static void addPostAuthenticationProperties(Properties serverProperties) {
        for (String name : serverProperties.stringPropertyNames()) {
            properties.setProperty(name, serverProperties.getProperty(name));
        }
    }

    /** The settings the server sent, and those set while running. */
    public static Properties getCPProperties() {
        return properties;
    }

    /** Forgets the settings of this run (server and run-time ones). */
    public static void reset() {
        properties = new Properties();
    }

    private static String getString(String name, String defaultValue) {
        String value = getProperty(name);
        return value != null ? value.trim() : defaultValue;
    }

    private static long getLong(String name, long defaultValue) {
        String value = getProperty(name);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            LOG.warn("Invalid value [{}] of {}, using {}", value, name, defaultValue);
            return defaultValue;
        }
    }

    private static int getInt(String name, int defaultValue) {
        return (int) getLong(name, defaultValue);
    }

    private static boolean getBoolean(String name, boolean defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** A comma separated list; empty when the setting is not there. */
    private static String[] getArray(String name) {
        String value = getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    private static List<String> getList(String name) {
        return new ArrayList<String>(Arrays.asList(getArray(name)));
    }

    // ---- launch parameters ----

    public static String getClientToken() {
        return getString(TOKEN, null);
    }

    private static String getTokenPart(int index) {
        String token = getClientToken();
        String[] parts = token == null ? new String[0] : token.split(":");
        return parts.length > index ? parts[index] : null;
    }

    public static String getCacheProxyID() {
        return getTokenPart(0);
    }

    public static String getSiteCode() {
        String siteCode = getProperty(SITE_CODE);
        return siteCode != null ? siteCode : getTokenPart(1);
    }

    public static String getLabCode() {
        return getTokenPart(2);
    }

    /**
     * The directory of the results and data files: unless the launch gives one, the cache proxy's
     * root directory (one site per machine), and for a Unify cache proxy its site folder in it (a
     * site folder there marks a Unify installation, see CacheProxyMode5 and CheckResultPending).
     */
    public static String getResultsDirectory() {
        String dir = getProperty(RESULTS_DIR);
        if (dir == null) {
            dir = IbtLogUtil.getRootLogDir(IbtLogUtil.IbtApplicationId.CACHEPROXY);
            if (isUnifyCP() && getSiteCode() != null) {
                dir += File.separator + getSiteCode();
            }
        }
        return dir;
    }

    public static String getAOPassword() {
        return getString("ibt.cplaunch.param.aopass", null);
    }

    public static String getStatusAlertURL() {
        return getString("ibt.cplaunch.param.status", null);
    }

    public static String getAdminAlertURL() {
        return getString("ibt.cplaunch.param.alert", null);
    }

    public static String getLocalMode() {
        return getString("ibt.cplaunch.param.local", "false");
    }

    public static boolean isTestMode() {
        return getBoolean("ibt.cplaunch.param.loadtest", false);
    }

    /** cache_lrc (cache proxy and results collector) or lrc_only. */
    public static String getStartupMode() {
        return getString("ibt.cacheproxy.startup.mode", "cache_lrc");
    }

    // ---- server and network ----

    /** URL of the iBT server the cache proxy works for. */
    public static String getCodeBase() {
        return getString("ibt.cacheproxy.codebase", null);
    }

    public static void setCodeBase(String codeBase) {
        setProperty("ibt.cacheproxy.codebase", codeBase);
    }

    public static String getCacheServerURL() {
        return getString("ibt.cacheproxy.cacheserver.url", null);
    }

    public static void setCacheServerURL(String url) {
        setProperty("ibt.cacheproxy.cacheserver.url", url);
    }

    public static String getHttpCacheServerURL() {
        return getString("ibt.cacheproxy.httpcacheserver.url", null);
    }

    public static void setHttpCacheServerURL(String url) {
        setProperty("ibt.cacheproxy.httpcacheserver.url", url);
    }

    public static String getFrontURL() {
        return getString("ibt.cacheproxy.front.url", null);
    }

    public static String getCollectorServletURL() {
        return getString("ibt.cacheproxy.collector.servlet.url", null);
    }

    public static String getCollectorCommFrameworkURL() {
        return getString("ibt.cacheproxy.collector.cf.url", null);
    }

    /** The address stations reach this machine at; empty to use the host's own address. */
    public static String getLocalAddress() {
        return getString("ibt.cacheproxy.local.address", null);
    }

    public static int getCacheProxyPort() {
        return getInt("ibt.cacheproxy.port", 8000);
    }

    public static int getCacheProxyHttpsPort() {
        return getInt("ibt.cacheproxy.https.port", 8443);
    }

    public static int getCacheProxyWebServicePort() {
        return getInt("ibt.cacheproxy.webservice.port", 8080);
    }

    public static String getTestCenterAccessProtocal() {
        return getString("ibt.cacheproxy.testcenter.access.protocol", "http");
    }

    public static long getCacheProxyCommunicationTimeout() {
        return getLong("ibt.cacheproxy.communication.timeout", 60000);
    }

    public static String getCacheProxyServiceUserId() {
        return getString("ibt.cacheproxy.service.userid", null);
    }

    public static String getCacheProxyServicePassword() {
        return getString("ibt.cacheproxy.service.password", null);
    }

    public static String getCacheAuthenticationToken() {
        return getString("ibt.cache.auth.token", null);
    }

    /** The secret the cache tokens of the candidates are hashed with. */
    public static String getPrivateToken() {
        return getString("ibt.cacheproxy.private.token", null);
    }

    public static boolean isIdaasAuthenticaiton() {
        return getBoolean("ibt.cacheproxy.idaas.authentication", false);
    }

    public static boolean isJarVersionComparison() {
        return getBoolean("ibt.cacheproxy.jar.version.comparison", false);
    }

    public static boolean getReauthenticationFlag() {
        return getBoolean("ibt.cacheproxy.reauthentication", false);
    }

    /** Seconds to wait before re-authenticating. */
    public static int getReauthenticationWaitTime() {
        return getInt("ibt.cacheproxy.reauthentication.wait.time", 300);
    }

    public static String getValidateAuthTokenRestUser() {
        return getString("ibt.cacheproxy.validate.authtoken.rest.user", null);
    }

    public static String getValidateAuthTokenRestPWD() {
        return getString("ibt.cacheproxy.validate.authtoken.rest.password", null);
    }

    public static String getForgotUSerNameUrl() {
        return getString("ibt.cacheproxy.stn.forgot.username.url", null);
    }

    public static String getForgotPasswordUrl() {
        return getString("ibt.cacheproxy.stn.forgot.password.url", null);
    }

    public static String[] getDisconnectedNotAllowedSitePrefixes() {
        return getArray("ibt.disconnected.sites.notallowed.prefix");
    }

    // ---- heartbeat, status and messages ----

    /** In milliseconds; the setting is in seconds, as the server's registry of cache proxies reads it. */
    public static long getHeartbeatInterval() {
        return getLong("ibt.cacheproxy.heartbeat.interval", 30) * 1000;
    }

    public static boolean isPostDirect() {
        return getBoolean("ibt.cacheproxy.status.post.direct", false);
    }

    public static int getStatisticsHeartBeatCount() {
        return getInt("ibt.cacheproxy.statistics.heartbeat.count", 10);
    }

    public static int getMessagesPerHeartbeat() {
        return getInt("ibt.cacheproxy.messages.per.heartbeat", 50);
    }

    public static long getMessagesSizeLimit() {
        return getLong("ibt.cacheproxy.messages.size.limit", 10485760);
    }

    public static boolean getTestCenterCompareChecksum() {
        return getBoolean("ibt.cacheproxy.testcenter.compare.checksum", false);
    }

    public static int getNumberOfLogFilesToUploadDuringHeartbeat() {
        return getInt("ibt.cacheproxy.logfiles.upload.heartbeat", 2);
    }

    public static int getNumberOfLogFilesToUploadOnFatalError() {
        return getInt("ibt.cacheproxy.logfiles.upload.fatal", 5);
    }

    public static boolean isUploadDisabled() {
        return getBoolean("ibt.cacheproxy.upload.disabled", false);
    }

    public static String getTestCenterLogOverride() {
        return getString("ibt.testcenter.log.override", null);
    }

    public static String getTestCenterLogOverrideExcludeList() {
        return getString("ibt.testcenter.log.override.excludelist", null);
    }

    // ---- time ----

    public static long getAutoShutdownTime() {
        return getLong("ibt.cacheproxy.auto.shutdown.time", 43200000);
    }

    public static long getAutoShutdownTimePostClientConnect() {
        return getLong("ibt.cacheproxy.auto.shutdown.time.post.client.connect", 43200000);
    }

    public static long getCandidateSessionInactivityTimeout() {
        return getLong("ibt.cacheproxy.candidate.session.inactivity.timeout", 1800000);
    }

    public static long getScreenLockTimeout() {
        return getLong("ibt.cacheproxy.screen.lock.timeout", 900000);
    }

    public static long getSystemTimeCheckFrequencyMs() {
        return getLong("ibt.cacheproxy.system.time.check.frequency", 10000);
    }

    public static long getSystemTimeToleranceBackwardsMs() {
        return getLong("ibt.cacheproxy.system.time.tolerance.backwards", 60000);
    }

    public static long getSystemTimeToleranceForwardsMs() {
        return getLong("ibt.cacheproxy.system.time.tolerance.forwards", 300000);
    }

    // ---- disk ----

    /** Free disk space (MB) below which no package is cached. */
    public static long getDiskSpaceLimit() {
        return getLong("ibt.cacheproxy.diskspace.limit", 500);
    }

    public static long getDiskspaceWarningLimitInMB() {
        return getLong("ibt.cacheproxy.diskspace.warning.limit", 2000);
    }

    public static long getDiskspaceAbortLimitInMB() {
        return getLong("ibt.cacheproxy.diskspace.abort.limit", 200);
    }

    // ---- package cache ----

    public static long getPackageDownloadFrequency() {
        return getLong("ibt.cacheproxy.package.download.frequency", 3600000);
    }

    public static long getQuietTimeBeforeLazyDownload() {
        return getLong("ibt.cacheproxy.quiet.time.before.lazy.download", 300000);
    }

    /** Bytes per second of the package downloads; by default not held back (as the client's increased rate). */
    public static int getIncreasedCacheTransferRate() {
        return getInt("ibt.cacheproxy.cache.transfer.rate", Integer.MAX_VALUE);
    }

    public static long getCacheInactivityTimeout() {
        return getLong("ibt.cacheproxy.cache.inactivity.timeout", 120000);
    }

    public static long getCacheWaitTimeout() {
        return getLong("ibt.cacheproxy.cache.wait.timeout", 60000);
    }

    public static long getCacheFileLifeExpectancy() {
        return getLong("ibt.cacheproxy.httpcache.file.life.expectancy", 604800000);
    }

    public static Long getSleepTimeOnPacakgeDownloadTimeout() {
        return getLong("ibt.cacheproxy.package.download.timeout.sleep", 60000);
    }

    public static int getUnifyS3PkgDownloadRange() {
        return getInt("ibt.cacheproxy.unify.s3.download.range", 10485760);
    }

    public static int getUnifyS3PkgDownloadMaxThread() {
        return getInt("ibt.cacheproxy.unify.s3.download.max.thread", 4);
    }

    public static int getUnifyS3PkgDownloadReties() {
        return getInt("ibt.cacheproxy.unify.s3.download.retries", 3);
    }

    public static long getUnifyS3pkgDownloadTimeout() {
        return getLong("ibt.cacheproxy.unify.s3.download.timeout", 60000);
    }

    public static String getCloudPackageTokenUrlPrefix() {
        return getString("ibt.cacheproxy.cloud.package.token.url.prefix", "");
    }

    public static String getCloudPackageTokenUrlSufix() {
        return getString("ibt.cacheproxy.cloud.package.token.url.suffix", "");
    }

    public static String getNDCPackageTokenUrlPrefix() {
        return getString("ibt.cacheproxy.ndc.package.token.url.prefix", "");
    }

    public static String getNDCPackageTokenUrlSufix() {
        return getString("ibt.cacheproxy.ndc.package.token.url.suffix", "");
    }

    public static String[] getCPChecksumJars() {
        return getArray("ibt.cacheproxy.checksum.jars");
    }

    public static String[] getClientJarNames() {
        return getArray("ibt.cacheproxy.client.jars");
    }

    public static int getSpeedCheckSizeInMB() {
        return getInt("ibt.cacheproxy.speedcheck.size", 5);
    }

    public static int getSpeedCheckTimeoutInMin() {
        return getInt("ibt.cacheproxy.speedcheck.timeout", 2);
    }

    // ---- test center software ----

    public static boolean isUnifyCP() {
        return getBoolean("ibt.cacheproxy.unify", false);
    }

    public static String getTestCenterSoftwareInstallPrefix() {
        return getString("ibt.cacheproxy.testcenter.software.install.prefix", "/install");
    }

    public static String getInstallUrl() {
        return getString("ibt.cacheproxy.install.url", null);
    }

    public static void setS3InstallerRoot(String installerRoot) {
        setProperty("ibt.cacheproxy.s3.installer.root", installerRoot);
    }

    public static String[] getUnifyClientInstallerNames() {
        return getArray("ibt.cacheproxy.unify.client.installers");
    }

    public static String[] getTestCenterInstallerIniFilesUAS() {
        return getArray("ibt.cacheproxy.installer.ini.uas");
    }

    public static String[] getTestCenterInstallerIniFilesIAS() {
        return getArray("ibt.cacheproxy.installer.ini.ias");
    }

    public static String[] getTestCenterInstallerIniFilesIASNote() {
        return getArray("ibt.cacheproxy.installer.ini.ias.note");
    }

    public static String getIasWksIniFile() {
        return getString("ibt.cacheproxy.ias.wks.ini", "iaswks.ini");
    }

    public static String getNoteIasWksIniFile() {
        return getString("ibt.cacheproxy.note.ias.wks.ini", "noteiaswks.ini");
    }

    public static String getNoteMursionIni() {
        return getString("ibt.cacheproxy.note.mursion.ini", null);
    }

    public static String getShowAutoitGui() {
        return getString("ibt.cacheproxy.show.autoit.gui", "false");
    }

    public static boolean isPrometricOSCheckReqd() {
        return getBoolean("ibt.cacheproxy.prometric.os.check", false);
    }

    public static boolean isPromtricClientOfflineLaunchAllowed() {
        return getBoolean("ibt.cacheproxy.prometric.offline.launch", false);
    }

    public static boolean isStationOfflineLaunchAllowed() {
        return getBoolean("ibt.cacheproxy.station.offline.launch", false);
    }

    // ---- administration ----

    public static int getMaxCandidateLoad() {
        return getInt("ibt.cacheproxy.max.candidate.load", 50);
    }

    public static int getCLEProsterCleanUpDays() {
        return getInt("ibt.cacheproxy.clep.roster.cleanup.days", 7);
    }

    /** Hours a round trip CLEP ticket stays open. */
    public static int getClepRoundTripTimeout() {
        return getInt("ibt.cacheproxy.clep.roundtrip.timeout", 36);
    }

    public static boolean isServerLessClepPortalCall() {
        return getBoolean("ibt.cacheproxy.clep.serverless", false);
    }

    public static String getClepServerLessServiceUrl() {
        return getString("ibt.cacheproxy.clep.serverless.url", null);
    }

    public static String getClepServerLessServiceUserId() {
        return getString("ibt.cacheproxy.clep.serverless.userid", null);
    }

    public static String getClepServerLessServicePasswd() {
        return getString("ibt.cacheproxy.clep.serverless.password", null);
    }

    /** True when video interviews are given with the test package. */
    public static boolean isVideoInterviewEnabled(String testPackageCode) {
        return testPackageCode != null && getList("ibt.cacheproxy.videointerview.packages").contains(testPackageCode.trim());
    }

    /** Delivery groups whose candidates get no video interview. */
    public static List<String> getVideoInterviewSuppressDeliveryGroupList() {
        return getList("ibt.cacheproxy.videointerview.suppress.deliverygroups");
    }

    /** ADA accommodations (code:description) whose candidates get no video interview. */
    public static List<String> getVideoInterviewSuppressADAList() {
        return getList("ibt.cacheproxy.videointerview.suppress.ada");
    }

    /** Time multiplier with which a suppressing ADA accommodation does not suppress; null if none. */
    public static Float getVideoInterviewSuppressIgnoreMultiplier() {
        String value = getProperty("ibt.cacheproxy.videointerview.suppress.ignore.multiplier");
        try {
            return value == null || value.trim().isEmpty() ? null : Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            LOG.warn("Invalid video interview ignore multiplier [{}]", value);
            return null;
        }
    }
}
