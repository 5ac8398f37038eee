package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationCentral;
import org.synorel.ibt.delivery.cacheproxy.client.communication.CPCommunicationException;
import org.synorel.ibt.delivery.cacheproxy.client.gui.CacheProxyProgressPanel;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.cacheproxy.common.PackageDataCP;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.SiteAttributes;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.localserver.common.LSService;
import org.synorel.ibt.delivery.localserver.common.LSStatusMessages;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.FileLoader;
import org.synorel.ibt.delivery.server.common.cachedata.ByteData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.common.exception.KeyRequestException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDKey;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * Keeps the data a cache proxy needs to run its local server, also when it is disconnected from
 * the server: the server properties, site attributes, program data, package list, the package
 * caches and the package keys, all in files of the results directory encrypted with the cache
 * proxy's key chain.
 * <p>
 * The key chain itself is stored once for each day the server gave a private string for
 * (keychain.yyyyMMdd), encrypted with a key made from that day's private string. Disconnected, the
 * staff enter today's private string (the disconnected password) to open today's key chain.
 */
public class LocalServerManager implements FileLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalServerManager.class);

    private static final String KEYCHAIN_FILE_PREFIX = "keychain.";
    private static final String SERVER_PROPERTIES_FILE = "server.properties.enc";
    private static final String CLIENT_PROPERTIES_FILE = "client.properties.enc";
    private static final String SITE_ATTRIBUTES_FILE = "site.attributes.enc";
    private static final String PROGRAM_DATA_FILE = "server.program.data.enc";
    private static final String PACKAGE_LIST_FILE = "package.list.enc";
    private static final String PACKAGE_KEYS_FILE = "package.keys.enc";
    private static final String PACKAGE_CACHE_DIR = "packageCache";
    private static final String ADMIN_CACHE_SUFFIX = ".admin.enc";

    private final CacheProxy cacheProxy;

    private CPCommunicationCentral cpCommunicationCentral;

    private KeyChain keyChain;

    /** Today's private string: received from the server, or entered while disconnected. */
    private String disconnectedPassword;

    /** Candidates that requested data from this cache proxy. */
    private final Set<String> cacheCandidates = Collections.synchronizedSet(new HashSet<String>());

    public LocalServerManager(CacheProxy cacheProxy) {
        this.cacheProxy = cacheProxy;
        // the local server loads a package's contents on demand from the package caches stored here
        CacheLoader.getInstance().setFileLoader(this);
    }

    /** The directory of a candidate's launch data: registration system id - appointment id. */
    public static File getCandDir(String regSysId, String candId) {
        return new File(ServerProperties.getTestLaunchDataRootDirectory(), regSysId + "-" + candId);
    }

    public CPCommunicationCentral getCpCommunicationCentral() {
        return cpCommunicationCentral;
    }

    public void setCpCommunicationCentral(CPCommunicationCentral cpCommunicationCentral) {
        this.cpCommunicationCentral = cpCommunicationCentral;
    }

    public LSService getLSService() throws CacheCommunicationException {
        return cpCommunicationCentral.getStateCommunication().getLSService();
    }

    private static File getFile(String name) {
        return new File(CacheProxyConfiguration.getResultsDirectory(), name);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // ---- key chain ----

    /**
     * The key chain the cache proxy's files are encrypted with. A connected start opens the one stored for today with
     * today's private string from the server, so the files stored before stay readable; a new one if none was opened.
     */
    public synchronized KeyChain getSecretKey() {
        if (keyChain == null && cacheProxy.isConnected() && keyFileForToday()) {
            try {
                for (String[] dayString : getLSService().getPrivateString()) {
                    if (today().equals(dayString[0]) && authenticateDisconnected(dayString[1])) {
                        keyChain.setNoUpdate(false);
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Cannot open the key chain stored for {}", today(), e);
            }
        }
        if (keyChain == null) {
            keyChain = new KeyChain();
        }
        return keyChain;
    }

    /** True when a key chain was stored for today, so a disconnected start can open it. */
    public boolean keyFileForToday() {
        return getFile(KEYCHAIN_FILE_PREFIX + today()).exists();
    }

    /**
     * Opens today's key chain with the disconnected password (today's private string).
     *
     * @return false when the password does not open it
     */
    public synchronized boolean authenticateDisconnected(String password) {
        if (password == null) {
            return false;
        }
        File file = getFile(KEYCHAIN_FILE_PREFIX + today());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            SealedObject sealed = (SealedObject) in.readObject();
            keyChain = (KeyChain) sealed.getObject(EncryptionHelper.generateSecretKey(password.trim()));
            keyChain.setNoUpdate(true);
            disconnectedPassword = password.trim();
            LOGGER.info("Disconnected password accepted; key chain of {} opened", today());
            return true;
        } catch (Exception e) {
            LOGGER.info("Disconnected password not accepted: {}", e.toString());
            return false;
        }
    }

    public String getDisconnectedPassword() {
        return disconnectedPassword;
    }

    /**
     * Stores the key chain again for every day the server gives a private string for, and deletes
     * the key chains of the days it no longer gives.
     */
    public synchronized void rewriteKeyChain() throws Exception {
        String[][] privateStrings = getLSService().getPrivateString();
        KeyChain chain = getSecretKey();
        chain.expireOldKeys(getKeyExpirationPeriod());
        Set<String> days = new HashSet<String>();
        for (String[] dayString : privateStrings) {
            days.add(KEYCHAIN_FILE_PREFIX + dayString[0]);
            SecretKey dayKey = EncryptionHelper.generateSecretKey(dayString[1]);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(KEYCHAIN_FILE_PREFIX + dayString[0])))) {
                out.writeObject(EncryptionHelper.encryptObject(chain, dayKey));
            }
            if (today().equals(dayString[0])) {
                disconnectedPassword = dayString[1];
            }
        }
        File[] files = new File(CacheProxyConfiguration.getResultsDirectory()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(KEYCHAIN_FILE_PREFIX) && !days.contains(file.getName())) {
                    file.delete();
                }
            }
        }
        chain.setDirty(false);
        LOGGER.info("Key chain stored for {} days", days.size());
    }

    /** Keys unused for longer than this many milliseconds are dropped (default 30 days). */
    private static long getKeyExpirationPeriod() {
        return Long.parseLong(System.getProperty("ibt.cp.key.expiration.period", "2592000000"));
    }

    private void store(Object data, String fileName) throws Exception {
        getSecretKey().encryptToFile(data, getFile(fileName));
    }

    private Object load(String fileName) throws Exception {
        return getSecretKey().decryptFromFile(getFile(fileName));
    }

    // ---- server data ----

    public void storeServerProperties(Properties properties) throws Exception {
        store(properties, SERVER_PROPERTIES_FILE);
    }

    public Properties loadServerProperties() throws Exception {
        return (Properties) load(SERVER_PROPERTIES_FILE);
    }

    /** Fails when a server property the cache proxy needs is missing. */
    public void checkServerProperties() throws CPCommunicationException {
        Properties properties = (Properties) System.getProperties().get("ibt.server.properties");
        if (properties == null) {
            throw new CPCommunicationException("The server properties are not loaded");
        }
        if (CacheProxyConfiguration.getCacheServerURL() == null) {
            throw new CPCommunicationException("The cache server URL is not set");
        }
    }

    public void storeSiteAttributes(SiteAttributes siteAttributes) throws Exception {
        store(siteAttributes, SITE_ATTRIBUTES_FILE);
    }

    public SiteAttributes readSiteAttributes() throws Exception {
        return (SiteAttributes) load(SITE_ATTRIBUTES_FILE);
    }

    public void storeProgramData(GlobalServerDataSingleton serverData) throws Exception {
        store(serverData, PROGRAM_DATA_FILE);
    }

    public GlobalServerDataSingleton loadProgramData() throws Exception {
        return (GlobalServerDataSingleton) load(PROGRAM_DATA_FILE);
    }

    /** The server's time, or this machine's while disconnected. */
    public long getServerTimeStamp() {
        try {
            if (cacheProxy.isConnected()) {
                return cpCommunicationCentral.getStateCommunication().getServerTimeStamp();
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to get the server time, using local time", e);
        }
        return System.currentTimeMillis();
    }

    /**
     * Downloads what the local server needs to run disconnected later: the private strings (for
     * the key chain), the client properties and the site's roster.
     */
    protected void downloadLocalServerData(CacheProxyProgressPanel progressPanel) throws Exception {
        if (progressPanel != null) {
            progressPanel.setProgress(0);
            progressPanel.setStatus("downloading local server data...");
        }
        rewriteKeyChain();
        Properties clientProperties = getLSService().getClientProperties();
        System.getProperties().put("ibt.client.properties", clientProperties);
        store(clientProperties, CLIENT_PROPERTIES_FILE);
        Result1AccessRegistrationLocalServer.setRoster(getLSService().getRoster());
        Result1AccessRegistrationLocalServer.writeRosterFile(getSecretKey());
        if (progressPanel != null) {
            progressPanel.setProgress(100);
        }
    }

    /** Loads the local server data stored by {@link #downloadLocalServerData}. */
    protected void loadLocalServerData(CacheProxyProgressPanel progressPanel) throws Exception {
        if (progressPanel != null) {
            progressPanel.setProgress(0);
            progressPanel.setStatus("loading local server data from file...");
        }
        System.getProperties().put("ibt.client.properties", load(CLIENT_PROPERTIES_FILE));
        Result1AccessRegistrationLocalServer.readRosterFile(getSecretKey());
        if (progressPanel != null) {
            progressPanel.setProgress(100);
        }
    }

    // ---- packages ----

    public void storePackageList(HashMap<String, PackageDataCP> packageList) throws IOException {
        try {
            store(packageList, PACKAGE_LIST_FILE);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Failed to encrypt the package list", e);
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, PackageDataCP> readPackageList() throws Exception {
        return (HashMap<String, PackageDataCP>) load(PACKAGE_LIST_FILE);
    }

    /** Downloads the package keys (strings) of the packages and stores them. */
    public void downloadPkgKeyInfo(HashMap<String, PackageDataCP> packageList) throws Exception {
        if (packageList == null || !cacheProxy.isConnected()) {
            return;
        }
        HashMap<String, SealedObject> pkgStrings = getLSService().getPkgStrings(packageList);
        if (pkgStrings != null) {
            store(pkgStrings, PACKAGE_KEYS_FILE);
        }
    }

    /**
     * The stored key (string) of a package, sealed by the server with the disconnected password;
     * null when none was downloaded or no disconnected password is known.
     */
    @SuppressWarnings("unchecked")
    public String getPkgToken(String pkgId) {
        if (!getFile(PACKAGE_KEYS_FILE).exists() || disconnectedPassword == null) {
            return null;
        }
        try {
            HashMap<String, SealedObject> pkgStrings = (HashMap<String, SealedObject>) load(PACKAGE_KEYS_FILE);
            SealedObject sealed = pkgStrings.get(pkgId);
            return sealed == null ? null : (String) sealed.getObject(EncryptionHelper.generateSecretKey(disconnectedPassword));
        } catch (Exception e) {
            LOGGER.error("Cannot read the stored package string of {}", pkgId, e);
            throw new KeyRequestException("The package string of " + pkgId + " stored on the cache proxy cannot be read: " + e);
        }
    }

    private static File getAdminCacheFile(String pkgId) {
        return new File(getFile(PACKAGE_CACHE_DIR), pkgId + ADMIN_CACHE_SUFFIX);
    }

    /**
     * Loads a package's cache (its admin data and supplementary data) into the cache manager:
     * downloaded from the local server when asked to and connected, else from its file.
     */
    public void loadPackageCache(String pkgId, boolean download)
            throws CacheException, CacheServiceException, IOException {
        try {
            PackageCacheData pkgCacheData;
            File file = getAdminCacheFile(pkgId);
            if (download && cacheProxy.isConnected()) {
                // the admin data of a package loaded before goes with the request; CF sends no null argument
                PackageAdminData loaded = CacheManager.getInstance().getLoadedPackage(pkgId);
                pkgCacheData = (loaded == null) ? getLSService().getPackageCache(pkgId) : getLSService().getPackageCache(pkgId, loaded);
                file.getParentFile().mkdirs();
                getSecretKey().encryptToFile(pkgCacheData, file);
            } else {
                pkgCacheData = (PackageCacheData) getSecretKey().decryptFromFile(file);
            }
            CacheLoader.getInstance().loadPackage(pkgId, pkgCacheData, true);
        } catch (CacheException | CacheServiceException | IOException e) {
            // Passed on as they are: the caller retries a download that failed on I/O.
            throw e;
        } catch (Exception e) {
            throw new CacheException("Failed to load package cache of " + pkgId, e);
        }
    }

    // ---- FileLoader: the parts of a stored package cache, opened with the package's key ----

    private PackageCacheData readPackageCacheFile(String pkgId) {
        try {
            return (PackageCacheData) getSecretKey().decryptFromFile(getAdminCacheFile(pkgId));
        } catch (Exception e) {
            throw new PackageNotLoadedException("The package cache of " + pkgId + " cannot be read: " + e);
        }
    }

    private Object readPackageCachePart(PackageAdminData pkgAdminData, String type, String log) {
        ByteData data = readPackageCacheFile(pkgAdminData.getPkgId()).getData(type);
        try {
            return data == null ? null : ServerUtility.decryptPackageData(data, pkgAdminData.getKeyPassword(), log);
        } catch (Exception e) {
            throw new PackageNotLoadedException("The " + type + " data of " + pkgAdminData.getPkgId() + " cannot be read: " + e);
        }
    }

    public long getPackageCacheDataSize(String pkgId) {
        ByteData data = readPackageCacheFile(pkgId).getData(PackageCacheData.CACHE_TYPE_PACKAGE);
        return data == null ? 0 : data.getSize();
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getPackageCacheData(PackageAdminData pkgAdminData) {
        return (HashMap<String, Object>) readPackageCachePart(pkgAdminData, PackageCacheData.CACHE_TYPE_PACKAGE, "Package");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, TestConfigData>> getTestConfigCacheData(PackageAdminData pkgAdminData) {
        return (Map<String, Map<String, TestConfigData>>) readPackageCachePart(pkgAdminData, PackageCacheData.CACHE_TYPE_CONFIG, "TestConfig");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, TestConfigData>> getFormBlockCacheData(PackageAdminData pkgAdminData) {
        return (Map<String, Map<String, TestConfigData>>) readPackageCachePart(pkgAdminData, PackageCacheData.CACHE_FORM_BLOCK, "FormBlock");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, List<Object>>> getACDCacheData(PackageAdminData pkgAdminData) {
        return (Map<String, Map<String, List<Object>>>) readPackageCachePart(pkgAdminData, PackageCacheData.CACHE_TYPE_ACD, "ACD");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, List<ScoreConfigData>>> getScoreConfigData(PackageAdminData pkgAdminData, boolean showGUID) {
        return (Map<String, Map<String, List<ScoreConfigData>>>) readPackageCachePart(pkgAdminData, PackageCacheData.CACHE_TYPE_SCORE_DATA, "ScoreConfig");
    }

    /** The admin data of a package from its stored package cache. */
    public PackageAdminData readAdminCacheFile(String pkgId) throws Exception {
        return ((PackageCacheData) getSecretKey().decryptFromFile(getAdminCacheFile(pkgId))).getPackageAdminData();
    }

    /** Deletes a package's stored package cache, and its loaded mark if asked to. */
    public void removePackageCacheFile(String pkgId, boolean removeLoadedMark) {
        getAdminCacheFile(pkgId).delete();
        if (removeLoadedMark) {
            File[] marks = getFile(PACKAGE_CACHE_DIR).listFiles();
            if (marks != null) {
                for (File mark : marks) {
                    if (mark.getName().startsWith(pkgId) && mark.getName().endsWith(".loaded")) {
                        mark.delete();
                    }
                }
            }
        }
    }

    /** Deletes the stored package caches of packages no longer in the package list. */
    public void removeOldPackageCacheFiles() throws Exception {
        HashMap<String, PackageDataCP> packageList = readPackageList();
        File[] files = getFile(PACKAGE_CACHE_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(ADMIN_CACHE_SUFFIX)) {
                String pkgId = name.substring(0, name.length() - ADMIN_CACHE_SUFFIX.length());
                if (!packageList.containsKey(pkgId)) {
                    LOGGER.info("Removing package cache of {}, no longer in the package list", pkgId);
                    removePackageCacheFile(pkgId, true);
                }
            }
        }
    }

    /** The admin control definitions of a package loaded in the admin cache, by test set and admin. */
    public Map<ACDKey, AdminControlDef> getAdminControlDef(String pkgId) {
        Map<ACDKey, AdminControlDef> acdMap = new HashMap<ACDKey, AdminControlDef>();
        List<AdminControlDef> acds = AdminCacheManager.getInstance().getAllACD(pkgId);
        if (acds != null) {
            for (AdminControlDef acd : acds) {
                acdMap.put(new ACDKey(acd.getPkgId(), acd.getAdminCode()), acd);
            }
        }
        return acdMap;
    }

    /**
     * Makes sure the package cache (with its program specific data) of a loaded package is stored
     * for disconnected starts, downloading it while connected.
     */
    public void checkProgramSpecificData(PackageAdminData pkgAdminData) throws CacheException, IOException {
        if (pkgAdminData != null && !getAdminCacheFile(pkgAdminData.getPkgId()).exists() && cacheProxy.isConnected()) {
            try {
                loadPackageCache(pkgAdminData.getPkgId(), true);
            } catch (CacheServiceException e) {
                throw new CacheException("Failed to load the program specific data of " + pkgAdminData.getPkgId(), e);
            }
        }
    }

    /** Loads, at a disconnected start, the program specific data of the packages in the package list. */
    public void loadProgramSpecificDataFromFile() throws Exception {
        for (String pkgId : readPackageList().keySet()) {
            if (getAdminCacheFile(pkgId).exists()) {
                loadPackageCache(pkgId, false);
            }
        }
    }

    // ---- messages and candidates ----

    public LSStatusMessages getLocalServerMessageQueue() {
        return LSMessageQueue.getInstance().getQueue();
    }

    /** Drops the messages the server has accepted. */
    public void purgePostedMessageQueue() {
        LSMessageQueue.getInstance().markSent();
    }

    public void addCacheCandidate(String candidateId) {
        if (cacheCandidates.add(candidateId)) {
            LOGGER.info("Candidate {} started using the cache", candidateId);
        }
    }
}
