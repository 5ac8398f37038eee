package org.synorel.ibt.delivery.client.control;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.synorel.ibt.delivery.common.BaseProperties;
import org.synorel.ibt.delivery.common.CachePropertiesInterface;
import org.synorel.ibt.delivery.common.ClientPropertiesInterface;

/**
 * Holds client settings read through BaseProperties; setters write the same keys the getters read,
 * so a value set at run time replaces any configured one for later reads.
 */
public class ClientProperties extends BaseProperties implements CachePropertiesInterface, ClientPropertiesInterface {
    private static ClientProperties instance;

    /**
     * Lazily creates one shared instance; the null check is unsynchronized, so two threads calling
     * this together at startup can each build an instance.
     */
    static public ClientProperties getInstance() {
        if (instance == null) {
            instance = new ClientProperties();
        }
        return instance;
    }

    public void setCandidateId(String id) {
        getProperties().setProperty("ibt.testlaunch.param.apntmtID", id);

    }

    public String getCandidateId() {
        return getStringProperty("ibt.testlaunch.param.apntmtID", null);

    }

    public void setRegistrationSystemId(String id) {
        getProperties().setProperty("ibt.testlaunch.param.regSysID", id);

    }

    public String getRegistrationSystemId() {
        return getStringProperty("ibt.testlaunch.param.regSysID", null);

    }

    /**
     * Falls back to the literal "None" rather than null, so callers cannot test for a missing
     * token with a null check.
     */
    public String getToken() {
        return getStringProperty("ibt.testlaunch.param.token", "None");
    }

    public String getCodeBase() {
        // Used as the fallback for both the test complete and test incomplete URLs, so changing
        // this default moves both pages.
        return getStringProperty("code.base", "http://localhost:8001/ibt");
    }

    /**
     * Sets the heartbeat ping interval.
     *
     * @param hbi - the hb interval in msec.
     */
    public void setHeartbeatInterval(long hbi) {
        getProperties().setProperty("ibt.client.heartbeat.interval.msec", "" + hbi);
    }

    public long getHeartbeatInterval() {
        return getLongProperty("ibt.client.heartbeat.interval.msec", "10000");
    }

    public long getHeartbeatInactivityTimeout() {
        return getLongProperty("ibt.client.heartbeat.inactivity.timeout.msec", "30000");
    }

    /**
     * Sets the heartbeat manager's inactivity timeout.
     *
     * @param hbi - the inactivity timeout in msec.
     */
    public void setHeartbeatInactivityTimeout(long hbi) {
        getProperties().setProperty("ibt.client.heartbeat.inactivity.timeout.msec", "" + hbi);
    }

    /**
     * Sets the cache transfer rate.
     *
     * @param rate - the cache transfer rate.
     */
    public void setCacheTransferRate(int rate) {
        getProperties().setProperty("ibt.client.cache.transfer.rate", "" + rate);
    }

    /**
     * Cache proxy transfer rates are kept under keys of their own, separate from the direct cache
     * rates.
     */
    public void setCacheTransferRateCacheProxy(int rate) {
        getProperties().setProperty("ibt.client.cache.transfer.rate.cacheproxy", "" + rate);
    }

    /**
     * Sets the reduced cache transfer rate.
     *
     * @param rate - the reduced cache transfer rate.
     */
    public void setReducedCacheTransferRate(int rate) {
        getProperties().setProperty("ibt.client.cache.transfer.rate.reduced", "" + rate);
    }

    /**
     * The argument is only the fallback used when the key is absent; it is converted to a string
     * because the base getters take string defaults.
     */
    public int getReducedCacheTransferRate(int rate) {
        return getIntProperty("ibt.client.cache.transfer.rate.reduced", "" + rate);
    }

    public void setReducedCacheTransferRateCacheProxy(int rate) {
        getProperties().setProperty("ibt.client.cache.transfer.rate.reduced.cacheproxy", "" + rate);
    }

    public int getReducedCacheTransferRateCacheProxy(int rate) {
        return getIntProperty("ibt.client.cache.transfer.rate.reduced.cacheproxy", "" + rate);
    }

    /**
     * Sets the increased cache transfer rate.
     *
     * @param rate - the increased cache transfer rate.
     */
    public void setIncreasedCacheTransferRate(int rate) {
        getProperties().setProperty("ibt.client.cache.transfer.rate.increased", "" + rate);
    }

    /**
     * Gets the increased cache transfer rate.
     */
    public int getIncreasedCacheTransferRate(int rate) {
        return getIntProperty("ibt.client.cache.transfer.rate.increased", "" + rate);
    }

    /**
     * Sets the number of items to read ahead.
     *
     * @param numItems - the number of items to read ahead.
     */
    public void setNumLookAheadItems(int numItems) {
        getProperties().setProperty("ibt.client.cache.lookAheadFetch", "" + numItems);
    }

    /**
     * Gets the number of items to read ahead.
     */
    public int getNumLookAheadItems(int numItems) {
        return getIntProperty("ibt.client.cache.lookAheadFetch", "" + numItems);
    }

    /**
     * Set the cache session inactivity timeout.
     *
     * @param timeout The session timeout value.
     */
    public void setCacheSessionInactivityTimeout(long timeout) {
        getProperties().setProperty("ibt.client.cache.session.inactivity.timeout", "" + timeout);
    }

    /**
     * Get the cache session inactivity timeout.
     */
    public long getCacheSessionInactivityTimeout(long timeout) {
        return getLongProperty("ibt.client.cache.session.inactivity.timeout", "" + timeout);
    }

    /**
     * Set the number of item batches to load at a time.
     *
     * @param batchCount The number of item batches to load at a time.
     */
    public void setCacheItemBatchCount(int batchCount) {
        getProperties().setProperty("ibt.cache.itemBatchCount", "" + batchCount);
    }

    /**
     * Get the number item batches to load at a time.
     */
    public int getCacheItemBatchCount(int batchCount) {
        return getIntProperty("ibt.cache.itemBatchCount", "" + batchCount);
    }

    /**
     * Get the cache item loader thread's sleep ratio.
     */
    public int getCacheLoaderSleepRatio(int sleepRatio) {
        return getIntProperty("ibt.client.cache.loader.sleep.ratio", "" + sleepRatio);
    }

    /**
     * Get the max sleep time for the cache item loader thread.
     */
    public int getCacheLoaderSleepMax(int sleepMax) {
        return getIntProperty("ibt.client.cache.loader.sleep.max", "" + sleepMax);
    }

    /**
     * Sets the cache's candidate wait timeout.
     *
     * @param time - the candidate wait timeout value in msecs.
     */
    public void setCacheCandidateWaitTimeout(long time) {
        getProperties().setProperty("ibt.client.cache.candidate.wait.timeout", "" + time);
    }

    /**
     * Get the cache candidate wait timeout.
     */
    public long getCacheCandidateWaitTimeout(long defaultTimeout) {
        return getLongProperty("ibt.client.cache.candidate.wait.timeout", "" + defaultTimeout);
    }

    /**
     * Sets the cache's candidate wait timeout for fetching an item immediately.
     *
     * @param time - the candidate wait timeout value in msecs.
     */
    public void setCacheCandidateWaitTimeoutGetItemNow(long time) {
        getProperties().setProperty("ibt.client.cache.candidate.wait.timeout.getitemnow", "" + time);
    }

    /**
     * Get the cache candidate wait timeout for download now.
     */
    public long getCacheCandidateWaitTimeoutGetItemNow(long defaultTimeout) {
        return getLongProperty("ibt.client.cache.candidate.wait.timeout.getitemnow", "" + defaultTimeout);
    }

    public void setClientCacheDiskExpiryTime(long value) {
        getProperties().setProperty("ibt.client.cache.expirytime", "" + value);
    }

    public long getClientCacheDiskExpiryTime(long defaultValue) {
        return getLongProperty("ibt.client.cache.expirytime", "" + defaultValue);
    }

    public void setTestPackageCode(String code) {
        getProperties().setProperty("ibt.client.test.package.code", code);
    }

    public String getTestPackageCode() {
        return getStringProperty("ibt.client.test.package.code", null);
    }

    /**
     * Returns -1 when no prebuilt object ID is configured.
     */
    public int getPrebuiltObjectID() {
        return getIntProperty("ibt.client.prebuiltobjectid", "-1");
    }

    public String getPrebuiltObjectConstraint() {
        return getStringProperty("ibt.client.prebuiltobjectconstraint", "");
    }

    public String getPrebuiltObjectAdminCode() {
        return getStringProperty("ibt.client.prebuilt.admin.code", "");
    }

    /**
     * Sets the client-side server url
     */
    public void setServerURL(String serverURL) {
        getProperties().setProperty("ibt.client.serverURL", serverURL);
    }

    /**
     * Sets the cache server url.
     */
    public void setCacheServerURL(String serverURL) {
        getProperties().setProperty("ibt.client.cache.cacheserverURL", serverURL);
    }

    /**
     * Gets the cache server url.
     */
    public String getCacheServerURL() {
        // Unlike the other URL getters this one goes through getPropertyValue with no default
        // argument.
        return getPropertyValue("ibt.client.cache.cacheserverURL");
    }

    /**
     * Sets the results collector url.
     */
    public void setResultsCollectorURL(String url) {
        getProperties().setProperty("ibt.client.rc.resultscollectorURL", url);
    }

    /**
     * Get the results collector url.
     */
    public String getResultsCollectorURL() {
        return getStringProperty("ibt.client.rc.resultscollectorURL", null);
    }

    /**
     * Sets the media server url.
     */
    public void setMediaServerURL(String url) {
        getProperties().setProperty("ibt.client.media.mediaserverURL", url);
    }

    /**
     * Get the media server url.
     */
    public String getMediaServerURL() {
        return getStringProperty("ibt.client.media.mediaserverURL", null);
    }

    /**
     * Set the collector communication framework url.
     */
    public void setCollectorCommFrameworkURL(String url) {
        getProperties().setProperty("ibt.collector.cf.url", url);
    }

    /**
     * Get the collector communication framework url.
     */
    public String getCollectorCommFrameworkURL() {
        return getStringProperty("ibt.collector.cf.url", null);
    }

    /**
     * Sets the collector servlet url.
     */
    public void setCollectorServletURL(String url) {
        getProperties().setProperty("ibt.collector.servlet.url", url);
    }

    /**
     * Get the collector servlet url.
     */
    public String getCollectorServletURL() {
        return getPropertyValue("ibt.collector.servlet.url");
    }

    /**
     * Returns the full auto mode flag.
     */
    public String getFullAutoMode() {
        // Kept as a string rather than parsed to boolean; callers compare the text themselves.
        return getStringProperty("ibt.client.fullauto", "false");
    }

    public void setFullAutoMode(String fullAutoMode) {
        getProperties().setProperty("ibt.client.fullauto", fullAutoMode);
    }

    /**
     * Returns the script location.
     */
    public String getScriptLocation() {
        return getStringProperty("ibt.client.script", "");
    }

    /**
     * Returns true if in recording mode.
     */
    public boolean isRecordingMode() {
        // Recording mode is on whenever any script location is set; an unset key gives "" and so
        // false.
        return !getScriptLocation().equals("");
    }

    /**
     * Returns the URL of the page to display at end of test.
     */
    public String getTestCompleteURL() {
        // Defaults to the code base, so with nothing configured the complete and incomplete URLs
        // are the same.
        return getStringProperty("ibt.client.complete.url", getCodeBase());
    }

    /**
     * Returns the URL of the page to display if the test is ended prematurely.
     */
    public String getTestIncompleteURL() {
        return getStringProperty("ibt.client.incomplete.url", getCodeBase());
    }

    /**
     * Reads the JVM system property, not the loaded client properties; setClientTempDirectory
     * also sets that system property, so a value set at run time is used by this lookup.
     */
    public String getClientTempDirectory() {
        String logdir = System.getProperty("ibt.testlaunch.param.logdir");

        // A special marker value redirects the client directory into the Java temp directory.
        if (logdir != null && logdir.equals("force.client.log.dir.to.java.temp")) {
            // Builds a path ending in a separator, e.g. <java.io.tmpdir>/ibttmp/client/, and the
            // result of mkdirs is not checked.
            logdir = System.getProperty("java.io.tmpdir") + File.separator + "ibttmp" + File.separator + "client"
                    + File.separator;

            File tempFile = new File(logdir);
            if (!tempFile.exists())
                tempFile.mkdirs();
        } else {
            // Throws if the property is unset or blank, and creates the directory when it does not
            // exist yet.
            String dir = getRequiredDirectory("ibt.testlaunch.param.logdir");
            System.out.println("dir from property = " + dir);
            return dir;
        }

        return logdir;
    }

    public void setClientTempDirectory(String path) {
        getProperties().setProperty("ibt.testlaunch.param.logdir", path);
        System.setProperty("ibt.testlaunch.param.logdir", path);
    }

    public String getCacheTempDirectory() {
        // Read from JVM system properties; an unset key raises a RuntimeException rather than
        // returning a default.
        return getRequiredDirectory("ibt.testlaunch.param.cachedir");
    }

    /**
     * Returns the path to a required directory, creating it if necessary.
     *
     * @param key The Java property name of the directory.
     */
    private String getRequiredDirectory(String key) {
        String value = System.getProperty(key);
        // Whitespace-only values count as undefined.
        if (value == null || value.trim().equals("")) {
            throw new RuntimeException("Directory property is not defined: " + key);
        }

        File dir = new File(value);
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so a failed create still returns the path.
            dir.mkdirs();
        } else {
            // An existing regular file at the path is an error rather than being reused.
            if (!dir.isDirectory()) {
                throw new RuntimeException(
                        "Failed to create working directory because a file of the same name already exists: " + value);
            }
        }

        return value;
    }

    /**
     * Sets the client log count.
     *
     * @param logCount the number of client logs.
     */
    public void setClientLogCount(int logCount) {
        getProperties().setProperty("org.synorel.ibt.delivery.client.logging.count", "" + logCount);
    }

    /**
     * Gets the client log count.
     */
    public int getClientLogCount(int logCount) {
        return getIntProperty("org.synorel.ibt.delivery.client.logging.count", "" + logCount);
    }

    /**
     * Gets the ItemDisplay view factory implementation name.
     */
    public String getItemDisplayViewFactoryImplName() {
        return getStringProperty("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl",
                "org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl");
    }

    /**
     * Sets the ItemDisplay view factory implementation name.
     */
    public void setItemDisplayViewFactoryImplName(String value) {
        getProperties().setProperty("org.synorel.ibt.delivery.client.view.itemDisplayView.factory.impl", value);
    }

    /**
     * Gets the Toolbar view factory implementation name.
     */
    public String getToolbarViewFactoryImplName() {
        return getStringProperty("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl",
                "org.synorel.ibt.delivery.client.view.toefl.Scheme1ToolbarViewFactory");
    }

    /**
     * Sets the Toolbar view factory implementation name.
     */
    public void setToolbarViewFactoryImplName(String value) {
        getProperties().setProperty("org.synorel.ibt.delivery.client.view.toolbarView.factory.impl", value);
    }

    /**
     * Gets the viewContainer factory implementation name.
     */
    public String getViewContainerFactoryImplName() {
        return getStringProperty("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl",
                "org.synorel.ibt.delivery.client.view.toefl.Scheme1ViewContainerFactory");
    }

    /**
     * Sets the viewContainer factory implementation name.
     */
    public void setViewContainerFactoryImplName(String value) {
        getProperties().setProperty("org.synorel.ibt.delivery.client.view.viewContainer.factory.impl", value);
    }

    public long getMonitorFrequency() {
        return getLongProperty("ibt.client.monitorfreq", "1000");
    }

    public String getProcessMonitorKillList() {
        return getStringProperty("ibt.client.monitor.process.kill", "");
    }

    public String getMonitorKill() {
        return getStringProperty("ibt.client.monitor.kill", "");
    }

    public String getMonitorAllow() {
        return getStringProperty("ibt.client.monitor.allowed", "");
    }

    public int getCacheTransferRateCacheProxy(int rate) {
        return getIntProperty("ibt.client.cache.transfer.rate.cacheproxy", "" + rate);

    }

    /**
     * Gets the cache transfer rate.
     */
    public int getCacheTransferRate(int rate) {
        return getIntProperty("ibt.client.cache.transfer.rate", "" + rate);
    }

    public boolean isTestMode() {
        return getBooleanProperty("ibt.client.testmode", "false");
    }

    public boolean isTestModeClientTester() {
        return getBooleanProperty("ibt.client.testmode.clienttester", "false");
    }

    public boolean isUploadDisabled() {
        return getBooleanProperty("org.synorel.ibt.delivery.client.collector.Dumper.UploadIsDisabled", "false");
    }

    public boolean uploadOnFatalError() {
        return getBooleanProperty("org.synorel.ibt.delivery.client.collector.Dumper.UploadOnFatalError", "true");
    }

    public boolean uploadOnVerification() {
        return getBooleanProperty("org.synorel.ibt.delivery.client.collector.Dumper.UploadOnVerification", "true");
    }

    /**
     * Get the max wait time for results collector upload.
     */
    public long getResultsCollectorUploadMaxWaitTime() {
        // 5 * 60 * 1000 = 300000 ms, five minutes.
        return getLongProperty("ibt.client.rc.upload.max.wait.time", "" + 5 * 60 * 1000);
    }

    /**
     * Sets the max wait time for results collector upload.
     */
    public void setResultsCollectorUploadMaxWaitTime(long time) {
        getProperties().setProperty("ibt.client.rc.upload.max.wait.time", "" + time);
    }

    public long getResultsCollectorUploadMinWaitTime() {
        // 5 * 1000 = 5000 ms, five seconds.
        return getLongProperty("ibt.client.rc.upload.min.wait.time", "" + 5 * 1000);
    }

    public void setResultsCollectorUploadMinWaitTime(long time) {
        getProperties().setProperty("ibt.client.rc.upload.min.wait.time", "" + time);
    }

    /**
     * Gets the maximum time to wait with no candidate confirmation.
     */
    public long getCandidateConfirmationMaxWaitTime() {
        // 30 * 60 * 1000 = 1800000 ms, thirty minutes.
        return getLongProperty("ibt.client.candidate.confirmation.max.wait.time", "" + 30 * 60 * 1000);
    }

    /**
     * Get the review launch flag.
     */
    public boolean isReviewLaunch() {
        return getBooleanProperty("ibt.testlaunch.param.reviewLaunch", "false");
    }

    /**
     * Get the excluded forms.
     */
    public List<String> getExcludeForms() {
        List<String> excludeForms = new ArrayList<>();
        // "NA" (surrounding whitespace ignored) means no forms are excluded and gives an empty
        // list.
        String value = getStringProperty("ibt.testlaunch.param.excludeForms", "NA");
        if (value == null || value.trim().equals("NA"))
            return excludeForms;
        // Entries are split on commas and not trimmed, so "A, B" yields "A" and " B"; the copy
        // makes the list resizable.
        excludeForms = new ArrayList<>(Arrays.asList(value.split(",")));
        return excludeForms;
    }

    /**
     * Gets the timeout for notifying communications failure.
     */
    public long getTimeoutDuringFailureNotify() {
        return getLongProperty("ibt.client.timeout.during.failure.notify", "70000");
    }

    /**
     * Gets a value to indicate whether it is a load test.
     */
    public static boolean isLoadTest() {
        // Read from JVM system properties; anything other than "true", ignoring case, gives false.
        String value = System.getProperty("LOAD_TEST");
        if (value == null)
            return false;
        return Boolean.valueOf(value);
    }

}
