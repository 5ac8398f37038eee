/*
 * Builds, stores and serves the sealed component content of packages for a cache server, through
 * one shared instance. A package's component map comes from its content file when the file's
 * stored checksum, iSet version and a trial decryption all match the server's package data.
 * Otherwise it is rebuilt from the database one component at a time, each entry compressed and
 * sealed with a package or AU key, then written back to the file and, when enabled for the
 * package, pushed in decrypted form to elastiCacheCFileManager. Synchronized maps hold each
 * package's component map, its load time and its per-component MD5 checksums, and a further map
 * caches the secret keys derived from key passwords. Reads go through getItem, which uses
 * elastiCacheCFileManager in cloud mode for enabled packages and the in-memory map otherwise,
 * filling that map from the content file on first use; getItemDecompressed then undoes the sealing
 * and compression.
 */
package org.synorel.ibt.cacheserver.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

import org.synorel.businessdata.component.ComponentID;
import org.synorel.businessdata.component.IBTComponentAccess;
import org.synorel.businessdata.component.IBTComponentAccessImpl;
import org.synorel.ibt.cacheserver.common.CacheCompression;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cacheserver.common.SerializeHelper;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoResponse;
import org.synorel.ibt.cacheserver.common.service.CacheDataInterface;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.common.programdata.IViewerProperties;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.ComponentCache;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.model.cache.ElastiCacheCFileManagerImpl;
import org.synorel.ibt.delivery.server.model.cache.LatestCompIdCache;
import org.synorel.ibt.delivery.server.utility.ContentSubstitutor;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.iviewer.IViewerUtil;
import org.synorel.ibt2.tcs.TestContentServiceHelper;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.isetbuilder.EntityMissingException;
import org.synorel.iset.isetbuilder.ISetDataManager;
import org.synorel.iset.isetbuilder.xmlbuilder.SetLeaderDisplayException;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.db.DBConnectionTransFactory;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.statistics.TimeElapsed;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is private, so instances come only from getInstance, which keeps a single static
 * one until cleanupInstance or shutdown clears it.
 */
public class CacheDataManager implements CacheDataInterface {

    private static final Logger Log = LoggerFactory.getLogger(CacheDataManager.class);

    /**
     * Package id to that package's component map. Component keys map to a SealedObject or a byte
     * array, and the key PACKAGE_CONTENT_PARAM holds the package's ContentParam. Compound
     * check-then-remove steps lock this map explicitly, because the synchronized wrapper only
     * makes single calls atomic.
     */
    private final Map<String, Map<String, Object>> pkgContentsMap = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());

    /**
     * Package id to the time in milliseconds when setContentCache stored its component map, or a
     * time set through setContentsLoadTimestamp.
     */
    private Map<String, Long> pkgContentsLoadedMap = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * A map of PackageCode to a Map<ComponentCode,MD5CheckSum>.
     */
    private final Map<String, Map<String, byte[]>> md5sumsCache = Collections.synchronizedMap(new HashMap<String, Map<String, byte[]>>());

    /**
     * Drives only the random choices in mangleMD5Map; the static block below seeds it with the
     * current time.
     */
    private static final SecureRandom RANDOMIZE = new SecureRandom();

    /**
     * Shared access object for reading raw component values; retrieveCompData locks on it around
     * each read so that only one thread at a time uses it.
     */
    private final IBTComponentAccess bareAccessObj;

    /**
     * Created lazily by getInstance and reset to null by cleanupInstance and shutdown, so the next
     * getInstance call builds a fresh instance with empty maps.
     */
    private static CacheDataManager singleton;

    /**
     * isXML compares this case-insensitively against the start of a component's bytes.
     */
    private final static String XML_TAG = "<?XML";

    /**
     * Keys with this prefix hold package metadata rather than components;
     * exportPackageContentCache copies them unchanged instead of re-encrypting them.
     */
    protected static final String VER_TAG_PREFIX = "VER_TAG_";

    /**
     * Key under which each component map stores its ContentParam; isContentLoaded checks for this
     * key in memory.
     */
    public static final String PACKAGE_CONTENT_PARAM = VER_TAG_PREFIX + "PACKAGE_CONTENT_PARAM";

    public static final String COMP_INDEX = "COMP_INDEX";

    /**
     * Package schema name with its last character removed, set once when getInstance builds the
     * instance and passed to every database component read.
     */
    private static String schema;

    /**
     * One helper shared by all package loads. loadPackageFromDB overwrites its screen size,
     * program name and test name for each Unify package, so those settings hold the values of the
     * latest such load.
     */
    private IViewerUtil iViewerUtil = null;

    private TestContentServiceHelper tcsHelper = null;
    
    /**
     * Stores and reads package components outside this process when cloud mode and the package's
     * elastic cache flag are both on.
     */
    private ElastiCacheCFileManagerImpl elastiCacheCFileManager;

    /**
     * Both helpers read the same server properties object, so their settings come from the server
     * configuration at creation time.
     */
    private CacheDataManager(IBTComponentAccess dbAccess) {
        this.bareAccessObj = dbAccess;
        iViewerUtil = new IViewerUtil(ServerProperties.getServerProperties());
        tcsHelper = new TestContentServiceHelper(ServerProperties.getServerProperties());
        elastiCacheCFileManager = new ElastiCacheCFileManagerImpl();
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance; later
     * calls return it without touching the schema again.
     */
    public synchronized static CacheDataManager getInstance() {
        if (singleton == null) {
            String schemaName = ServerProperties.getPackageSchemaName();
            // Drops the final character of the configured schema name, so "ABC_" becomes "ABC"; a
            // null or one-character name is kept as it is.
            if ((schemaName != null) && (schemaName.length() > 1)) {
                schemaName = schemaName.substring(0, schemaName.length() - 1);
            }
            schema = schemaName;
            singleton = new CacheDataManager(new IBTComponentAccessImpl());
            Log.info("CacheDataManager instance is created");
        }
        return singleton;
    }

    /**
     * Purges all cached packages before dropping the instance, so a new instance does not inherit
     * contents, checksums or keys.
     */
    protected static void cleanupInstance() {
        if (singleton != null) {
            singleton.purgeAllPackages();
        }
        singleton = null;
    }

    /**
     * Returns the stored form of a component, either a SealedObject or a plain byte array, and
     * never null: a missing map or a missing component raises CacheServiceException. Other
     * exceptions are wrapped in CacheServiceException, and the package's last access time is
     * refreshed only after a successful read.
     */
    private Object getItem(String pkgId, String compId) throws CacheServiceException {
        Object isetdata = null;

        DBConnectionTrans conn = null;
        try {
            if ((pkgId == null) || (compId == null)) {
                throw new CacheServiceException("Invalid package Id or component Id (" + pkgId + "." + compId + ")");
            }
            long start = System.currentTimeMillis();
            // Cloud mode with elastic caching for this package reads from elastiCacheCFileManager.
            // Every other case reads the in-memory component map, which getPackageContentCache may
            // first fill from the content file.
            if (ServerProperties.isServerCloudMode() && ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
                isetdata = elastiCacheCFileManager.getComponent(pkgId, ComponentID.getChopVersion(compId));
                long end = System.currentTimeMillis();
                float sec = (end - start) / 1000.0F;
                Log.debug("Time taken to get ELEMENT content from cache RedisClient member : {}  seconds for pkg : {} , compId : {} , chop compId : {}", sec, pkgId, compId, ComponentID.getChopVersion(compId));
            } else {
                Map<String, Object> componentMap = getPackageContentCache(pkgId);
                if (componentMap == null) {
                    throw new CacheServiceException("Contents cache is null; " + pkgId + "." + compId);
                }
                // Components are stored under their chop version, so callers may pass the longer
                // component id and still find the entry.
                isetdata = componentMap.get(ComponentID.getChopVersion(compId));
                long end = System.currentTimeMillis();
                float sec = (end - start) / 1000.0F;
                Log.debug("Time taken to get ELEMENT content from componentMap in memory : {} seconds for pkg : {} , compId : {} , chop compId : {} ", sec, pkgId, compId, ComponentID.getChopVersion(compId));
            }
            if (isetdata == null) {
                throw new CacheServiceException("Cannot find component in CacheServer : " + pkgId + "." + compId);
            }
        } catch (CacheServiceException e) {
            // A CacheServiceException is logged and rethrown unwrapped, so its message reaches the
            // caller unchanged.
            Log.error("Failed to get item {}.{}", pkgId, compId, e);
            throw e;
        } catch (Exception e) {
            Log.error("Failed to get item {}.{}", pkgId, compId, e);
            throw new CacheServiceException("Failed to get item " + pkgId + "." + compId, e);
        } finally {
            closePackageConnection(conn);
        }
        // Refresh the last access time of the loaded package
        PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
        // The timestamp is set only when CacheManager reports the package as loaded; otherwise the
        // read still succeeds without it.
        if (pkgAdminData != null) {
            pkgAdminData.setLastAccessTimestamp(System.currentTimeMillis());
        }
        return isetdata;
    }

    /**
     * Returns the plain bytes of a component by undoing the work of retrieveCompData. A stored
     * byte array is returned as it is, while a SealedObject is unsealed with the package key and
     * then decompressed.
     */
    byte[] getItemDecompressed(String pkgId, String compId) throws CacheServiceException {

        Object itemCS = getItem(pkgId, compId);

        // some components are stored without any encryption or compression
        if ((itemCS != null) && (itemCS instanceof byte[])) {
            Log.info(pkgId + "-" + compId + " is not encrypted/compressed, no need to decrypt/uncompress");
            return (byte[]) itemCS;
        }
        if (itemCS != null) {
            try {
                Log.info(pkgId + "-" + compId + " is encrypted/compressed, need to decrypt/uncompress");
                // Uses the package-level key from PKG_ENCRYPT_KEYS, deriving and caching it on
                // first use.
                SecretKey key = getSecretKeyForDecryption(pkgId);
                byte[] compressedBytes = (byte[]) EncryptionHelper.decryptObject((SealedObject) itemCS, key);
                return CacheCompression.decompressGZ(compressedBytes);
            } catch (Exception e) {
                // Any unsealing or decompression failure, including one caused by a wrong key, is
                // rethrown as CacheServiceException.
                Log.error("Exception decrypting data", e);
                throw new CacheServiceException("Exception decrypting data:" + e, e);
            }
        }
        return null;
    }

    /**
     * Loads a package's components through loadContentLocally and returns their ContentParam. For
     * the cache options LOCAL, MASTER and CLOUD, the result is either kept in memory, which also
     * builds its MD5 map, or reduced to an MD5 map alone when the master is set not to keep
     * content. Any other option keeps neither. A null component map raises CacheServiceException.
     */
    @Override
    public ContentParam loadContentSynchronized(String pkgId) throws CacheServiceException {
        Log.info("Loading package {} ...", pkgId);

        Map<String, Object> componentMap = loadContentLocally(pkgId);

        if (componentMap != null) {
            if (ServerProperties.getCacheOption().equals("LOCAL") || ServerProperties.getCacheOption().equals("MASTER") || ServerProperties.getCacheOption().equals("CLOUD")) {
                if (ServerProperties.isKeepContentOnMaster()) {
                    setContentCache(pkgId, componentMap);
                    Log.info("Package contents is loaded");
                } else {
                    // Checksums are computed over the stored, sealed entries and kept in
                    // md5sumsCache, while the component map itself is not kept in memory.
                    Map<String, byte[]> md5Map = createMD5Checksum(pkgId, componentMap);
                    md5sumsCache.put(pkgId, md5Map);
                    Log.info("MD5: loadPackageSynchronized(), MD5 checksum is added for {}", pkgId);
                    Log.info("MD5: MD5 map {}", md5sumsCache.keySet());
                    Log.info("Package contents is not loaded, but MD5 checksum is created");
                }
            }
            return (ContentParam) componentMap.get(PACKAGE_CONTENT_PARAM);
        } else {
            throw new CacheServiceException("Component map is null");
        }
    }

    /**
     * Load the content data from the content file, or from the database when the file is missing or outdated.
     */
    public Map<String, Object> loadContentLocally(String pkgId) throws CacheServiceException {
        // Returns null when there is no content file, or when the file is outdated, has a
        // different iSet version, fails a trial decryption or cannot be read. Each of these cases
        // falls through to a rebuild from the database.
        Map<String, Object> componentMap = loadContentFromFile(pkgId);
        Log.info("loading content locally for package_id={} content_map_size={} from File", pkgId, componentMap == null ? 0 : componentMap.size());
      
        if (componentMap == null) {
            // A fresh database build is saved to a new content file first and then pushed to
            // elastiCacheCFileManager, so the next load can use the file.
            componentMap = loadPackageFromDB(pkgId);
            if (componentMap != null) {
                saveContentFile(pkgId, componentMap);
                loadContentElasticCache(pkgId, componentMap);
            }
        } else {
        	// A valid file still has to be pushed to elastiCacheCFileManager when the elastic
        	// cache is enabled for the package but does not yet hold it.
        	if (ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId) && !elastiCacheCFileManager.isPackageECached(pkgId)) {
        		loadContentElasticCache(pkgId, componentMap);
        	}
        }
        return componentMap;
    }

	/**
	 * Pushes a decrypted copy of the component map to elastiCacheCFileManager when the package's
	 * elastic cache flag is on, and does nothing otherwise. Any failure, including an Error, is
	 * logged and replaced by a CacheServiceException that does not carry its cause.
	 */
	public void loadContentElasticCache(String pkgId, Map<String, Object> componentMap) throws CacheServiceException {
		try {
        	// now push the contents for given package into ElasticCache
			if (ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
				SecretKey sk = getSecretKeyForDecryption(pkgId);
                Map<String, Object> elasticComponentMap = decryptComponentMap(componentMap, sk);
				elastiCacheCFileManager.createContentsCache(pkgId, elasticComponentMap);
			}
		} catch (Throwable e) {
			Log.error("Not able to load conents in elastic cache for:" + pkgId, e);
			throw new CacheServiceException("Could not load contents in elastic cacche");
		}
	}
    
    /**
     * Builds a new map in which every SealedObject is unsealed with the given key and decompressed
     * to plain bytes. Other values, such as byte arrays and the ContentParam, are copied across as
     * they are. The input map is not changed, and a null input gives null.
     */
    private Map<String, Object> decryptComponentMap(Map<String, Object> componentMap, SecretKey sk) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        if (componentMap == null) {
            return  null;
        }
        for (String key : componentMap.keySet()) {
            Object value = componentMap.get(key);
            if (value instanceof SealedObject) {
                byte[] compressedBytes = (byte[])EncryptionHelper.decryptObject((SealedObject) value, sk);
                byte[] decompItem = CacheCompression.decompressGZ(compressedBytes);
                map.put(key, decompItem);    
            } else {
                map.put(key, value);
            }
        }
        return map;
	}
    /*
     * builds the component map from the database
     */
    protected HashMap<String, Object> loadPackageFromDB(String pkgId) throws CacheServiceException {
        // One connection serves the whole build. Each component's resolver gets an access object
        // on it, and it is closed only in the finally block, once every component is done or the
        // build fails.
        DBConnectionTrans conn = getPackageConnection();
        try {
            PackageAdminData pkgAdminData = getPackageAdminData(pkgId);
            HashMap<String, Object> componentMap = new HashMap<String, Object>();
            ArrayList<CacheDataErrorHolder> failures = new ArrayList<CacheDataErrorHolder>();

            DependencyCache dependencyCache = getDependencyCache(pkgId);
            // Expands the package's dependency data into one flat set of component keys, which may
            // carry AU ids when the package uses AU keys.
            Set<CacheLoader.CompKey> dependencyDataSet = CacheLoader.getInstance().generateFlatComponentList(pkgId, dependencyCache, pkgAdminData.isUseAUKey());

            // Unify packages are built as iViewer HTML rather than through ISetDataManager, so the
            // shared iViewerUtil is configured for this package before any component is processed.
            boolean isUnifyPackage = pkgAdminData.getTargetSystem().equals("Unify");
            Log.info("Loading the package contents [{}] from DB, isUnifyPackage = {}, component size = {}", pkgId, isUnifyPackage, dependencyDataSet.size());

            /*
             * Program and Test information from admin package data model
             */
            if (isUnifyPackage) {
                String programCode = pkgAdminData.getProgramSystemCode();
                /** Reset the width and height of iViewer */
                iViewerUtil.setScreenWidth(iViewerUtil.getDefaultScreenWidth());
                iViewerUtil.setScreenHeight(iViewerUtil.getDefaultScreenHeight());
                // Still have a possibility of having default width and height in program level priority override.
                Log.info("IViewer Properties - Default Width and Height for the program : {} , Width : {}, Height : {}", programCode, iViewerUtil.getScreenWidth(), iViewerUtil.getScreenHeight());
                // Pick up the program level overridden values for current program and update to the iviewer object
                Map<String, IViewerProperties> mapIV = ProgramDataProvider.getInstance().getData().getIVIEWER_PROPERTIES_MAP();
                // Program-level overrides, looked up by the program system code, replace the
                // default screen size when they are present.
                if (mapIV != null) {
                    IViewerProperties ivPrioOverrides = mapIV.get(programCode);
                    if (ivPrioOverrides != null) {
                        Log.info("IViewer Properties Overrides found for the program : {} , ivP : {}", programCode, ivPrioOverrides);
                        iViewerUtil.setScreenWidth(ivPrioOverrides.getScreenWidth());
                        iViewerUtil.setScreenHeight(ivPrioOverrides.getScreenHeight());
                    }
                }
                // The service URL is set only when it is non-empty; otherwise any earlier value
                // stays in place.
                String serviceUrl = iViewerUtil.getIViewerServiceUrl();
                if ((serviceUrl != null) && (serviceUrl.length() > 0)) {
                    iViewerUtil.setServiceUrl(serviceUrl);
                }

                iViewerUtil.setProgramName(iViewerUtil.getIViewerProgramName(pkgId));
                iViewerUtil.setTestName(iViewerUtil.getIViewerTestName(pkgId));

                Log.info("IViewer Properties - program_name : {} , test_name : {}, package_id : {}", iViewerUtil.getProgramName(), iViewerUtil.getTestName(), pkgId);
            } // End of IViewer Properties for Unify package types

            LatestCompIdCache compIdCache = getLatestCompIdCache(pkgId);
            int dbAccessNum = 0, cacheAccessNum = 0, count = 0;
            String testCompId = null;

            String includeKeystroke = ServerProperties.getIncludeKeystrokeFeature(pkgAdminData, "ibt2.server.iviewer.include.keystroke.");
            // These package types never include the keystroke log, whatever the server property
            // says.
            if (pkgAdminData.getPkgType().equals("DEMO") || pkgAdminData.getPkgType().equals("GPOFREE") || pkgAdminData.getPkgType().equals("GPOPAID") || pkgAdminData.getPkgType().equals("PRACTICE")) {
                includeKeystroke = "no";
            }
            Log.info("IViewer Properties - package-id='{}', IncludeKeyStrokeLog='{}'", pkgId, includeKeystroke);

            // Raw component bytes keyed by CompKey string. The map starts with any bytes the
            // CacheLoader already holds for the package, and the loader's own component map is
            // reset after the handover, so those components are not read from the database again.
            Map<String, byte[]> cache = new HashMap<String, byte[]>();
            ComponentCache compCache = CacheLoader.getInstance().getComponentCache(pkgId);
            if (compCache != null) {
                cache = compCache.getComponents();
                compCache.resetComponentMap();
            }
            Log.info("{}. Initial cache size = {}", pkgId, cache.size());

            // With a limit of 10, the check runs before each component, so the loop stops once 11
            // failures are recorded. Any failure at all still fails the whole package after the
            // loop.
            int maxFailures = ServerProperties.getMaxPkgCmpntLoadFailures(10);

            Map<String, String> encryptInfoMap = new HashMap<String, String>();
            for (CacheLoader.CompKey compKey : dependencyDataSet) {
                if (failures.size() > maxFailures) {
                    Log.error("Maximum failures reached ({}) loading package: {}", maxFailures, pkgId);
                    break;
                }

                Log.info("Loading component: {}.{}", pkgId, compKey);
                try {
                    // Each component gets a new access object, all bound to the one package
                    // connection and the trimmed schema, so each DataResolverImpl has its own
                    // counters for database and cache hits.
                    IBTComponentAccess ldbAccess = new IBTComponentAccessImpl(conn, schema);
                    DataResolverImpl resolver = new DataResolverImpl(pkgId, compKey.getCompId(), ldbAccess, cache, compIdCache);

                    // True when the component was already in componentMap or its raw bytes were in
                    // cache, false when they were read from the database. The resolver's own
                    // counts for referenced data are added below.
                    boolean isCompCached = retrieveCompData(pkgId, compKey, resolver, componentMap, encryptInfoMap, cache, includeKeystroke);
                    if (isCompCached) {
                        cacheAccessNum++;
                    } else {
                        dbAccessNum++;
                    }

                    // The first component marked for test use supplies the test id, cut to its
                    // first 20 characters. loadContentFromFile later unseals this entry to check
                    // the key.
                    if ((testCompId == null) && compKey.isUseForTest()) {
                        testCompId = compKey.getCompId().substring(0, 20);
                        Log.info("Test Component Id = {}", testCompId);
                    }

                    dbAccessNum += resolver.getDbAccessNum();
                    cacheAccessNum += resolver.getCacheAccessNum();
                } catch (Exception ex) {
                    Log.error("Failed to retrieve/build Component Data for {}.{}", pkgId, compKey, ex);
                    failures.add(new CacheDataErrorHolder(pkgId, compKey.getCompId(), ex));
                }
                ++count;
                if ((count % 100) == 0) {
                    Log.info("{} components are completed ......", count);
                }
            }

            // Without a marked test component, the first cache key of at least 20 characters is
            // used instead. HashMap order decides which key that is, and testCompId stays null if
            // no key qualifies.
            if (testCompId == null) {
                for (String compId : cache.keySet()) {
                    if (compId.length() >= 20) {
                        testCompId = compId.substring(0, 20);
                        break;
                    }
                }
            }
            // Drops the raw bytes once the test id fallback no longer needs them.
            cache.clear();

            // All failure messages go into the exception. The email goes out only when at least
            // one failure was an EntityMissingException and an iSet email list is configured.
            if (failures.size() > 0) {
                Log.error("CacheDataManager failed to load pkg {} see server log for all the failures", pkgId);
                /**
                 * If any failure was caused by a missing entity, send an email alert listing those failures to the iSet email list.
                 */
                StringBuffer entityMissingerrors = new StringBuffer("");
                StringBuffer errorsSummary = new StringBuffer("");
                for (CacheDataErrorHolder cdh : failures) {
                    if (cdh.getException() instanceof org.synorel.iset.isetbuilder.EntityMissingException) {
                        entityMissingerrors = entityMissingerrors.append(cdh.getPackageCode()).append("  ").append(cdh.getComponentCode()).append(" ").append(cdh.getException().toString()).append("\n");
                    }
                    errorsSummary = errorsSummary.append(cdh.getPackageCode()).append("  ").append(cdh.getComponentCode()).append(" ").append(cdh.getException().toString()).append("\n");
                }
                if (!entityMissingerrors.toString().equals("")) {
                    String[] isetEmailAddress = ServerProperties.getIsetEmailList();
                    if (isetEmailAddress != null && isetEmailAddress.length > 0) {
                        String instance = ServerProperties.getServerId();
                        EmailAlertData ead = new EmailAlertData();
                        ead.setFromMailAddress(ServerProperties.getEmailSender());
                        ead.setToMailAddress(isetEmailAddress);
                        ead.setSubject("ISET data load failed due to Entity Missing at " + instance);
                        ead.setEmailText(entityMissingerrors.toString());
                        ServerUtility.sendEmailAlert(ead);
                    }
                }
                throw new CacheServiceException("Content Cache failed to load package " + pkgId + " with summary below:\n" + errorsSummary.toString());
            }

            // Counted before the ContentParam is added, so the count covers only component
            // entries.
            int loadedComp = componentMap.size();
            ContentParam param = new ContentParam();
            param.setPackageChecksum(pkgAdminData.getContentChecksum());
            // loadContentFromFile later compares against this version string: "iViewer" for Unify
            // packages, otherwise the specification version of the ISetDataManager package.
            if (isUnifyPackage) {
                param.setISetVersion("iViewer");
            } else {
                param.setISetVersion(ISetDataManager.class.getPackage().getSpecificationVersion());
            }

            param.setTestCompId(testCompId);
            param.setItemCount(dependencyDataSet.size());
            // Each database build gets its own random content id.
            param.setContentId(UUID.randomUUID());
            param.setUseAUEncryption(pkgAdminData.isUseAUKey());

            Log.info("CacheDataManager inserting values into component table for package:\n{}", param.toString());

            componentMap.put(PACKAGE_CONTENT_PARAM, param);

            Log.info("Done loading package {} from database, component # = {}, DB access # = {}, cache access # = {}", pkgId, loadedComp, dbAccessNum, cacheAccessNum);

            // log some AU related info
            Map<String, List<String>> map = new HashMap<String, List<String>>();
            // Groups AU-qualified keys by the part after the first dot. For the keys "A1.X",
            // "A2.X" and "X", this loop maps "X" to [A1, A2]. The second loop then finds the plain
            // key "X" with an existing list and adds "null", giving three entries.
            for (String compId : componentMap.keySet()) {
                if (compId.contains(".")) {
                    int index = compId.indexOf(".");
                    String auId = compId.substring(0, index);
                    String id = compId.substring(index + 1);
                    List<String> auList = map.computeIfAbsent(id, k -> new ArrayList<String>());
                    auList.add(auId);
                }
            }
            for (String compId : componentMap.keySet()) {
                if (!compId.contains(".")) {
                    // indexOf returns -1 here, so substring(0) keeps the whole key.
                    String id = compId.substring(compId.indexOf(".") + 1);
                    List<String> auList = map.get(id);
                    if (auList != null) {
                        auList.add("null");
                    }
                }
            }
            long totalSize = 0;
            int totalSharedComp = 0;
            int totalAdditionalComp = 0;
            // A list longer than one counts as shared. In the example above, a list of size 3 adds
            // 2 to the duplicate count and adds twice the serialized size of the entry stored
            // under "X" to the total.
            for (String compId : map.keySet()) {
                List<String> auList = map.get(compId);
                if (auList.size() > 1) {
                    Object object = componentMap.get(compId);
                    long size = getObjectSize(object);
                    Log.info("Shared Component: {} --> {}, size = {}", compId, auList, size);
                    totalAdditionalComp += auList.size() - 1;
                    totalSize += size * (auList.size() - 1);
                    totalSharedComp++;
                }
            }
            Log.info("Total shared = {}, duplicated = {}, total size = {}", totalSharedComp, totalAdditionalComp, totalSize);

            Log.info("c-file content:");
            // Logs, for each stored key, whether retrieveCompData sealed it with an AU key or with
            // the package key.
            for (String key : encryptInfoMap.keySet()) {
                Log.info("{} --> {}", key, encryptInfoMap.get(key));
            }

            return componentMap;
        } catch (CacheServiceException ex) {
            // Logged and rethrown as it is, so the caller receives the failure summary built
            // above.
            Log.error("Failed to load package {}:{}", pkgId, ex.toString(), ex);
            throw ex;
        } catch (Exception ex) {
            Log.error("Failed to load package {}:{}", pkgId, ex.toString(), ex);
            throw new CacheServiceException("Failed to load package " + pkgId + ":" + ex, ex);
        } finally {
            closePackageConnection(conn);
        }
    }

    /**
     * Measures an object by its full Java serialization, including the stream header, so the
     * figure is the serialized length, not the memory in use.
     */
    private long getObjectSize(Object obj) throws Exception {
        ObjectOutputStream objOut = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(obj);
            objOut.flush();

            long size = byteOut.size();
            // The stream is closed and nulled on success, so the finally block closes it only when
            // writeObject or flush has thrown.
            objOut.close();
            objOut = null;
            return size;
        } finally {
            if (objOut != null) {
                objOut.close();
            }
        }
    }

    /**
     * Writes the whole component map, including its ContentParam, to the package's content
     * directory through the package file access, passing the package encryption key. Any failure
     * becomes a CacheServiceException without the original cause.
     */
    public void saveContentFile(String pkgId, Map<String, Object> compMap) throws CacheServiceException {
        /*
         * write to the file
         */
        try {
            File location = getContentFileLocation(pkgId);
            SecretKey key = getSecretKeyForEncryption(pkgId);
            ServerUtility.getPackageFileAccess().writeContentFile(location, pkgId, compMap, key);
        } catch (Exception e) {
            Log.error("savePackageToFile(): failed to save to content file", e);
            throw new CacheServiceException("Failed to save to content file");
        }
    }

    /**
     * Reads the content file without any checksum, version or decryption checks. Returns null when
     * no file exists or when reading fails for any reason.
     */
    @Override
    public Map<String, Object> loadContentFromFileInReviewLaunch(String pkgId) {
        Map<String, Object> componentTable = null;
        File contentFile = getContentFileForRead(pkgId);

        if (contentFile != null) {
            Log.info("Content file found: {}", contentFile.getAbsolutePath());
            try {
                SecretKey key = getSecretKeyForDecryption(pkgId);
                componentTable = ServerUtility.getPackageFileAccess().readContentFile(contentFile, key);
            } catch (Throwable e) {
                Log.error("Failed to read package cache file: {}", contentFile.getAbsolutePath(), e);
            }
        }
        return componentTable;
    }

    /**
     * Returns the latest-version ".con" file in the package's content directory, or null when none
     * is found.
     */
    @Override
    public File getContentFileForRead(String pkgId) {
        File dir = getContentFileLocation(pkgId);
        String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, pkgId, ".con", true);
        if (fileName != null) {
            return new File(dir, fileName);
        }
        return null;
    }

    /**
     * Asks for a file name with the last flag set to false, whereas reading passes true, and
     * places the result in the package's content directory.
     */
    public File getContentFileForWrite(String pkgId) {
        File dir = getContentFileLocation(pkgId);
        String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, pkgId, ".con", false);
        return new File(dir, fileName);
    }

    /*
     * Loads the package from cache file to a HashMap. Will check the package checksum prior to loading. returns null if no content file, or if checksum does not match
     */
    protected Map<String, Object> loadContentFromFile(String pkgId) {
        // This list holds at most one table, so the method returns that table or null.
        List<Map<String, Object>> componentTables = new ArrayList<Map<String, Object>>();
        File contentFile = getContentFileForRead(pkgId);

        if (contentFile != null) {
            Log.info("Content file found: {}", contentFile.getPath());
            TimeElapsed elapsed = new TimeElapsed();
            try {
                SecretKey key = getSecretKeyForDecryption(pkgId);
                Map<String, Object> componentTable = ServerUtility.getPackageFileAccess().readContentFile(contentFile, key);
                if (componentTable != null) {
                    // The ContentParam written by loadPackageFromDB carries the checksum, the iSet
                    // version and the test id that are checked below.
                    ContentParam param = (ContentParam) componentTable.get(PACKAGE_CONTENT_PARAM);

                    Log.info("Verifying package cache versions:\n{}", param.toString());
                    PackageAdminData pkgAdminData = getPackageAdminData(pkgId);
                    String serverPackageChecksum = pkgAdminData.getContentChecksum();
                    boolean isUnify = pkgAdminData.getTargetSystem().equals("Unify");

                    String iSetVersion = isUnify ? "iViewer" : ISetDataManager.class.getPackage().getSpecificationVersion();
                    Log.info("Against server versions:");
                    Log.info("\tServer Checksum = {}", serverPackageChecksum);
                    Log.info("\tServer iSet Version = {}", iSetVersion);

                    // A missing, empty or different checksum means the package has changed since
                    // the file was written, so the caller rebuilds from the database.
                    if ((param.getPackageChecksum() == null) || (param.getPackageChecksum().length() == 0) || (!param.getPackageChecksum().equals(serverPackageChecksum))) {
                        // package checksum differs from the file, re-build the content file
                        Log.warn("Content file is outdated. loading from database");
                        return null;
                    }

                    /*
                     * also check that iSet version has not changed...
                     */
                    if ((param.getISetVersion() == null) || (param.getISetVersion().length() == 0) || (!param.getISetVersion().equals(iSetVersion))) {
                        // isetVersion has been updated, rebuild the cache file
                        Log.warn("iSet has been updated since the file was created, building contents from database");
                        return null;
                    }

                    // A trial unsealing of the test component, with a key derived from the
                    // package's current key password, rejects a file sealed with any other key.
                    try {
                        /*
                         * decrypt test item to check that we are correctly decrypting
                         * package
                         */
                        Object compData = componentTable.get(param.getTestCompId());
                        String keyPassword = pkgAdminData.getKeyPassword();
                        SecretKey secretKey = EncryptionHelper.generateSecretKey(keyPassword);
                        EncryptionHelper.decryptObject((SealedObject) compData, secretKey);
                    } catch (Exception e) {
                        Log.warn("Unable to decrypt cache data, reload cache from database");
                        return null;
                    }

                    // Records the file used and its size on the package data only after every
                    // check has passed.
                    pkgAdminData.setContentFile(contentFile.getName());
                    pkgAdminData.setContentFileSize(ServerUtility.getPackageFileAccess().getFileSize(contentFile));

                    elapsed.updateTime();
                    Log.info("Done loading package {} from local file. Finished in {}ms", pkgId, elapsed.getDuration());
                    componentTables.add(componentTable);
                }
            } catch (Throwable e) {
                // Any read or check failure, including an Error, is treated like an outdated file,
                // so the caller rebuilds from the database.
                Log.error("Failed to read package cache file: {}", contentFile.getAbsolutePath(), e);
                Log.warn("Proceed to load from database");
                return null;
            }
        }

        if (!componentTables.isEmpty()) {
            return componentTables.get(componentTables.size() - 1);
        }

        return null;
    }

    /*
     * Will retrieve the component data and if necessary build item html content
     */
    private boolean retrieveCompData(String pkgId, CacheLoader.CompKey compKey, DataResolver dataResolver, Map<String, Object> componentMap, Map<String, String> encryptInfoMap, Map<String, byte[]> cache, String includeKeystroke)
            throws CacheServiceException, org.synorel.iset.isetbuilder.EntityMissingException {
        // Fetches, transforms, compresses and seals one component into componentMap, and returns
        // whether its raw bytes came from memory. The connection opened here is closed in finally,
        // and database reads use it under the bareAccessObj lock.
        DBConnectionTrans conn = getPackageConnection();
        boolean isCompCached = true;
        try {
            final ComponentID parsedId = new ComponentID(compKey.getCompId());
            // The map key combines the chop version of the id with the component's AU id, so the
            // same component under different AUs is stored separately.
            CacheLoader.CompKey parsedIdData = CacheLoader.getInstance().new CompKey(parsedId.getChopVersion());
            parsedIdData.setAuId(compKey.getAuId());

            // check if component is already in table
            if ((componentMap != null) && (componentMap.get(parsedIdData.toString()) != null)) {
                // The entry already exists, for example from an earlier key with the same chop
                // version and AU id, so nothing more is done and it counts as cached.
                return true;
            }

            Log.debug("Before creating payload-content type=CTL for pkg-id={}, comp-id={}", pkgId, compKey);
            // Unlike componentMap, the raw cache is keyed by the full CompKey string, and any
            // bytes fetched from the database are added to it for later keys.
            byte[] componentData = cache.get(compKey.toString());
            if (componentData == null) {
                // retrieve compData
                synchronized (bareAccessObj) { // just to make sure the conn is used by only one thread
                    componentData = bareAccessObj.getComponentValue(conn, schema, pkgId, compKey.getCompId());
                    cache.put(compKey.toString(), componentData);
                    isCompCached = false;
                }
            }
            Log.debug("After creating paylod-content type=CTL for pkg-id={}, comp-id={}", pkgId, compKey);
            // if item/data... parse it
            if (componentData == null) {
                // A null database value fails the component, and loadPackageFromDB records it as a
                // failure.
                throw new CacheServiceException("Unable to get component from database: " + pkgId + "." + compKey);
            }

            PackageAdminData pkgAdminData = getPackageAdminData(pkgId);

            // Only item-parent components whose bytes begin with an XML declaration are
            // transformed; everything else is stored as it was read.
            if (parsedId.isValidItemParent() && isXML(componentData)) {
                // Rationale is included at package level only for GPOPAID and PRACTICE packages.
                boolean includeRationalePkgLevel = pkgAdminData.getPkgType().equals("GPOPAID") || pkgAdminData.getPkgType().equals("PRACTICE");
                if (pkgAdminData.getTargetSystem().equals("Unify")) {
                    // creates item html content for item-xml and caches it.
                    try {
                        // Unify items are rendered to HTML only for XML type "X"; other types keep
                        // their raw XML bytes.
                        if (pkgAdminData.getXMLType().equals("X")) {
                            Log.info("Before generating item html content for pkg-id={}, comp-id={}", pkgId, compKey.getCompId());
                            componentData = iViewerUtil.getHtmlItemContent(pkgId, compKey.getCompId(), componentData, dataResolver, includeKeystroke, includeRationalePkgLevel);
                            Log.debug("After generating item html content for pkg-id={}, comp-id={}", pkgId, compKey);
                        }
                    } catch (Throwable t) {
                        throw new CacheServiceException("Error encountered while creating cache data using IViewer for the component id : " + compKey, t);
                    }
                } else {
                    // Non-Unify items are built with ISetDataManager in well-formed mode, which
                    // resolves referenced data through the given resolver.
                    ISetDataManager iSetManager = new ISetDataManager();
                    iSetManager.setWellFormed(true); // will throw exception when xml is bad
                    componentData = iSetManager.buildIsetAsByteArray(new ByteArrayInputStream(componentData), dataResolver);
                }
                if (componentData == null) {
                    throw new CacheServiceException("Component (ISet/IViewer) returned is null (" + pkgId + "." + compKey + ")");
                }
            }
            // When media substitution is on, the characters of the chop version from index 17
            // onward select a configured substitute, and matching components have their bytes
            // replaced.
            if (ContentSubstitutor.getInstance().isSubstitueMediaEnabled()) {
            	/* Replace the media with its configured substitute */
                String mediaTypeExt = parsedId.getChopVersion().substring(17);
                Log.debug("Media mediaTypeExt is {} ", mediaTypeExt);
                Map<String, String> mediaExtMap = ContentSubstitutor.getInstance().getMediaExtMap();
                Set<String> extSet = mediaExtMap.keySet();
                if (extSet.contains(mediaTypeExt)) {
                    Log.info("Media Key Chop version is {} , mediaTypeExt is {}", parsedId.getChopVersion(), mediaTypeExt);
                    componentData = ContentSubstitutor.getInstance().getSubstituteMedia(pkgId, componentData, mediaTypeExt, mediaExtMap.get(mediaTypeExt));
                }
            }
            /*
             * compressed & encrypt componentData before store
             */
            componentData = CacheCompression.compressGZ(componentData);
            // Packages that use AU keys seal AU-qualified components with that AU's key, and all
            // others use the package key; encryptInfoMap records which key was used.
            SecretKey secretKey;
            if (pkgAdminData.isUseAUKey() && (parsedIdData.getAuId() != null)) {
                secretKey = pkgAdminData.getAUKey(parsedIdData.getAuId());
                encryptInfoMap.put(parsedIdData.toString(), "AU Key");
            } else {
                secretKey = getSecretKeyForEncryption(pkgId);
                encryptInfoMap.put(parsedIdData.toString(), "Package Key");
            }
            SealedObject encrypted = EncryptionHelper.encryptObject(componentData, secretKey);

            // With a null componentMap, the sealed value is built but not stored.
            if (componentMap != null) {
                componentMap.put(parsedIdData.toString(), encrypted);
            }
        } catch (SetLeaderDisplayException ex) {
            // A SetLeaderDisplayException is only logged. The component is left out of
            // componentMap, and the method still returns its cached flag.
            Log.warn("Ignored while parsing ( {}.{}):{}", pkgId, compKey, ex.getMessage(), ex);
        } catch (CacheServiceException e) {
            Log.error("Failed to retrieve component {}.{}", pkgId, compKey, e);
            throw e;
        } catch (org.synorel.iset.isetbuilder.EntityMissingException e) {
            // Passed up unwrapped so that loadPackageFromDB can detect entity-missing failures for
            // the email alert.
            Log.error("Entity Missing for component {}.{}", pkgId, compKey, e);
            throw e;
        } catch (Exception e) {
            String msg = "Failed to retrieve component " + pkgId + "." + compKey + "\nCause: " + e.toString();
            Log.error(msg, e);
            throw new CacheServiceException(msg, e);
        } finally {
            closePackageConnection(conn);
        }
        return isCompCached;
    }

    /**
     * Determines if the given content is xml.
     * 
     * @param data
     * @return whether data is xml or not.
     */
    public static boolean isXML(byte[] data) {
        // Reads the first 100 bytes with the platform charset, so data must hold at least 100
        // bytes. When a '<' appears after position 0, the text from that '<' is upper-cased and
        // tested for "<?XML", so "  <?xml version" gives true. Otherwise the first five characters
        // of the trimmed text are compared case-insensitively.
        String dataTag = new String(data, 0, 100);
        int index = dataTag.indexOf('<');
        if (index > 0) {
            return dataTag.substring(index).toUpperCase().startsWith(XML_TAG);
        } else {
            return XML_TAG.equalsIgnoreCase(dataTag.trim().substring(0, XML_TAG.length()));
        }
    }

    @Override
    public Map<String, Long> getLoadedContentsInfo() {
        // Returns the live synchronized map, not a copy, so callers that iterate it must lock on
        // it.
        return pkgContentsLoadedMap;
    }

    /*
     * Purges the cached package from the map. Does NOT delete the package's file.
     */
    @Override
    public boolean purgeContent(String pkgId) {
        // Removes a package's component map, load time and MD5 map only when a component map is
        // present, and returns whether it did so. The cached key is dropped either way.
        Log.info("Purging package {} from cache.", pkgId);
        boolean status = false;
        synchronized (pkgContentsMap) {
            if (pkgContentsMap.containsKey(pkgId)) {
                pkgContentsMap.remove(pkgId);
                pkgContentsLoadedMap.remove(pkgId);
                md5sumsCache.remove(pkgId);

                Log.info("MD5: MD5 checksum is removed {}", pkgId);

                Log.info("Successfully purged package {} from cache.", pkgId);
                status = true;
            }
        }
        // remove pkg keys from the memory
        PKG_ENCRYPT_KEYS.remove(pkgId);
        return status;
    }

    @Override
    public void purgePackageContent(String pkgId) {
        // Works like purgeContent but keeps the package's MD5 map, so checksums stay available
        // after the contents leave memory; it returns nothing.
        Log.warn("Purging package content {} from cache.", pkgId);
        synchronized (pkgContentsMap) {
            if (pkgContentsMap.containsKey(pkgId)) {
                pkgContentsMap.remove(pkgId);
                pkgContentsLoadedMap.remove(pkgId);
                Log.info("Successfully purged package content {} from cache.", pkgId);
            }
        }

        // remove pkg keys from the memory
        PKG_ENCRYPT_KEYS.remove(pkgId);
    }

    /**
     * Clears contents, MD5 maps and keys for every package under the pkgContentsMap lock. Load
     * timestamps in pkgContentsLoadedMap are left as they are.
     */
    public void purgeAllPackages() {
        Log.warn("Purging all packages from cache.");
        synchronized (pkgContentsMap) {
            pkgContentsMap.clear();
            md5sumsCache.clear();
            PKG_ENCRYPT_KEYS.clear(); // remove pkg keys from the memory
        }
    }

    /**
     * In cloud mode with the elastic cache enabled, elastiCacheCFileManager gives the answer, and
     * an error there counts as not loaded. Otherwise the package must have an in-memory map that
     * holds PACKAGE_CONTENT_PARAM; this check never loads from the file.
     */
    @Override
    public boolean isContentLoaded(String pkgId) {
    	// check if content is loaded in ElastiCache, in case its cloud mode and particular package eligible for elasticcache. 
    	if (ServerProperties.isServerCloudMode() && ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
    		try {
				if (!elastiCacheCFileManager.isPackageECached(pkgId)) {
					return false;
				}
			} catch (Exception e) {
				Log.error("unable to check if content loaded in elastic cache", e);
				return false;
			}
    	} else {
	        Map<String, Object> compTable = pkgContentsMap.get(pkgId);
	        return (compTable != null) && compTable.containsKey(PACKAGE_CONTENT_PARAM);
    	}
    	return true;
    } // end of isContentLoaded

    /**
     * Has the same effect as cleanupInstance, called on this instance: everything is purged, and
     * the next getInstance builds a new instance.
     */
    void shutdown() {
        purgeAllPackages();
        singleton = null;
    }

    /**
     * Opens a package database connection through DBConnectionTransFactory.createNoAuto; any
     * failure becomes a CacheServiceException that carries the cause.
     */
    private static DBConnectionTrans getPackageConnection() throws CacheServiceException {
        try {
            return DBConnectionTransFactory.createNoAuto(ServerUtility.getPackageDBConnection());
        } catch (Exception e) {
            throw new CacheServiceException(e.toString(), e);
        }
    }

    /**
     * An SQLException on close is logged, not thrown, so a finally block does not replace the
     * exception already in flight.
     */
    private static void closePackageConnection(DBConnectionTrans conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            Log.warn("SQLException closing package connection:" + e, e);
        }
    }

    /**
     * The candidate id is not used; this returns the stored, still sealed form from getItem.
     */
    @Override
    public Object getComponentData(String packageId, String componentId, String candId) throws CacheServiceException {
        return getItem(packageId, componentId);
    }

    /**
     * Returns MD5 values for the requested components and their display dependencies, keyed by the
     * first 20 characters of each id. In cloud mode with elastic caching on, it returns an empty
     * map. A missing package MD5 map, or a missing value for a requested component, raises an
     * exception.
     */
    @Override
    public Map<String, byte[]> generateMd5Checksum(String pkgId, List<DependencyData> cacheList) throws Exception {
    	// in case this componeents are on ElastiCache, return empty. 
    	if (ServerProperties.isServerCloudMode() && ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
    		return new HashMap<String, byte[]>();
    	}
        Map<String, byte[]> md5map = getMD5Checksum(pkgId);
        if (md5map == null) {
            throw new Exception("Package " + pkgId + " does not have a component MD5SUMs map!");
        }
        Map<String, byte[]> subset = new ConcurrentHashMap<String, byte[]>();
        for (DependencyData depData : cacheList) {
            String compId = depData.getCompId().substring(0, 20);
            byte[] value = md5map.get(compId);
            if (value == null) {
                Log.error("No MD5 value for component {}", compId);
                throw new Exception("No MD5 value for component" + compId);
            }
            subset.put(compId, value);
            DisplayComp[] dependentComponents = depData.getDisplayData(); // list of dependent COMPONENTS
            // The display components of each entry are added as well, under the same 20-character
            // key.
            if (dependentComponents != null) {
                for (DisplayComp dependentComponent : dependentComponents) {
                    compId = dependentComponent.getCompId().substring(0, 20);
                    subset.put(compId, md5map.get(compId));
                }
            }
        }
        // Runs the mangling check with deletion allowed, on the subset only.
        mangleMD5Map(subset, true);
        Log.info("CacheDataManager creation of MD5 sums completed for subset of {} components, for package {}", subset.size(), pkgId);
        return subset;
    }

    /**
     * Returns null when no MD5 map is cached for the package, and an empty map for elastic-cached
     * packages in cloud mode.
     */
    @Override
    public Map<String, byte[]> getMD5Checksum(String pkgId) throws Exception {
    	// If this package is eligible for elatische cache, then return empty md5 stuff. 
    	if (ServerProperties.isServerCloudMode() && ElastiCacheCFileManagerImpl.isElasticCacheEnabled(pkgId)) {
    		return new HashMap<String, byte[]>();
    	}
		Map<String, byte[]> md5Checksum = md5sumsCache.get(pkgId);
		if (md5Checksum == null) {
			Log.info("MD5: MD5 checksum = null for {}, MD5 map = {}", pkgId, md5sumsCache.keySet());
		}
		return md5Checksum;
    }

    /**
     * Replaces any MD5 map for the package, even with null.
     */
    @Override
    public void setMD5Checksum(String PkgId, Map<String, byte[]> md5Checksum) {
        md5sumsCache.put(PkgId, md5Checksum);
        Log.info("MD5: setMD5checksums(), MD5 checksum ({}) is added for {}", md5Checksum == null ? "null" : md5Checksum.size(), PkgId);
 
    }

    /**
     * Rebuilds the MD5 map from the in-memory component map, which getPackageContentCache may
     * first load from the content file. A null map causes a CacheServiceException.
     */
    private void createMD5checksums(String pkgId) throws CacheServiceException {
        Map<String, Object> componentMap = getPackageContentCache(pkgId);
        md5sumsCache.put(pkgId, createMD5Checksum(pkgId, componentMap));

        Log.info("MD5: createMD5checksums(), MD5 checksum is added {}", pkgId);
    }

    /**
     * Generates MD5CheckSum for components in the content of the given package.
     * 
     * @param pkgId
     * @return a Map of compId, MD5CheckSum[] for every component in the package.
     * @throws CacheServiceException
     */
    public Map<String, byte[]> createMD5Checksum(String pkgId, Map<String, Object> componentMap) throws CacheServiceException {
        try {
            if (componentMap == null) {
                throw new CacheServiceException("CacheDataManager " + pkgId + " not found in package cache");
            }
            // Now create the MD5 checksums of allthe objects required by the system
            Map<String, byte[]> md5map = new ConcurrentHashMap<String, byte[]>(componentMap.size());
            for (String component : componentMap.keySet()) {
                Object data = componentMap.get(component);
                md5map.put(component, SerializeHelper.generateMD5CheckSum((Serializable) data));
            }
            mangleMD5Map(md5map, false);
            Log.info("CacheDataManager creating MD5 sums completed. Count: {}", md5map.size());
            return md5map;
        } catch (Exception e) {
            throw new CacheServiceException("Failed creating md5sums for package " + pkgId, e);
        }
    }

    /*
     * When the mangle count property is set above 5, corrupts (or, if delete is set, sometimes removes) random MD5 entries.
     */
    private static void mangleMD5Map(Map md5map, boolean delete) {
        // Reads the count from a server property. A missing value, or one of 5 or less, leaves the
        // map untouched, and a non-numeric value ends in the catch below.
        if (md5map == null) {
            return;
        }
        try {
            String val = ServerProperties.getServerPropertyImpl("ibt.cacheproxy.doNotUseThisProperty.mangle.componentHashMap.count");
            if (val == null) {
                return;
            }
            int count = Integer.parseInt(val);
            if (count <= 5) {
                return;
            }
            Log.error("CacheDataManager mangling components: {}", count);
            // For a count of 8, eight random keys are chosen. When delete is set and the chosen
            // index is a multiple of 3, the key is removed; otherwise five random bytes of its
            // value array are overwritten in place. An empty map makes nextInt throw, and the
            // catch logs it.
            for (int i = 0; i < count; i++) {
                int index = RANDOMIZE.nextInt(md5map.size());
                String key = (String) getNthKeyFromMap(md5map, index);
                if (delete && ((index % 3) == 0)) {
                    md5map.remove(key);
                } else {
                    byte[] value = (byte[]) md5map.get(key);
                    for (int j = 0; j < 5; j++) {
                        value[RANDOMIZE.nextInt(value.length)] = (byte) RANDOMIZE.nextInt();
                    }
                }
            }
            Log.error("CacheDataManager mangling completed.");
        } catch (Throwable t) {
            Log.error("CacheDataManager mangling failed: {}", t.getMessage());
        }
    }

    /**
     * Walks the key set iterator count times and returns the next key, so index 0 gives the first
     * key in iteration order.
     */
    private static Object getNthKeyFromMap(Map map, int count) {
        Iterator iter = map.keySet().iterator();
        for (int i = 0; i < count; i++) {
            iter.next();
        }
        return iter.next();
    }

    static {
        // Seeds RANDOMIZE with the current time when the class loads.
        RANDOMIZE.setSeed(System.currentTimeMillis());
    }

    /**
     * A synchronized map: each key lookup and insert is atomic, though two threads may still both
     * generate the key for the same package.
     */
    private final Map<String, SecretKey> PKG_ENCRYPT_KEYS = Collections.synchronizedMap(new HashMap<String, SecretKey>());

    /**
     * Uses getPackageAdminData, which needs the package in CacheManager or CacheLoader, unlike
     * getSecretKeyForDecryption. Both methods read and fill PKG_ENCRYPT_KEYS, so whichever runs
     * first for a package decides its cached key.
     */
    public SecretKey getSecretKeyForEncryption(String pkgId) throws CacheServiceException {
        Object key = PKG_ENCRYPT_KEYS.get(pkgId);
        if (key == null) {
            PackageAdminData pkgAdminData = getPackageAdminData(pkgId);
            String keyPassword = pkgAdminData.getKeyPassword();
            SecretKey secretKey = generateEncryptionKey(keyPassword);
            PKG_ENCRYPT_KEYS.put(pkgId, secretKey);
            key = secretKey;
        }
        return (SecretKey) key;
    }

    /**
     * Looks up package data through ServerUtility instead, and treats any failure there as missing
     * data.
     */
    public SecretKey getSecretKeyForDecryption(String packageId) throws CacheServiceException {
        SecretKey key = PKG_ENCRYPT_KEYS.get(packageId);
        if (key == null) {
            PackageAdminData pkgAdminData = null;
            try {
                pkgAdminData = ServerUtility.getPackageAdminData(packageId);
            } catch (Throwable e) {
                Log.info("getSecretKeyForDecryption()", e);
            }
            String keyPassword;

            /*
             * IMPORTANT: may not returns the PackageAdminData for uploaded package.
             */
            if (pkgAdminData == null) {
                if (ServerProperties.getContainerType() == 1) { // Result 1 with main container
                    keyPassword = ServerUtility.getResult1AccessUtilities().getKeyPassword(packageId);
                    if (keyPassword == null) {
                        throw new CacheServiceException("getSecretKeyForDecryption(): keyPassword is null in DB");
                    }
                } else {
                    throw new CacheServiceException("getSecretKeyForDecryption(): PAD is null");
                }
            } else {
                keyPassword = pkgAdminData.getKeyPassword();
            }

            // The derived key is cached under the package id and serves both encryption and
            // decryption afterwards.
            key = generateEncryptionKey(keyPassword);
            PKG_ENCRYPT_KEYS.put(packageId, key);
        }

        return key;
    }

    /**
     * Wraps key generation so that any failure surfaces as a CacheServiceException.
     */
    public SecretKey generateEncryptionKey(String keyPassword) throws CacheServiceException {
        try {
            return EncryptionHelper.generateSecretKey(keyPassword);
        } catch (Exception e) {
            throw new CacheServiceException("Failed to obtain encrypt key:" + e, e);
        }
    }

    /**
     * Derives a key password from the SHA-256 digest of the package id, a colon and the secret,
     * truncated to its first 16 bytes and converted to hex. For package "P1" and secret "s", the
     * digest input is "P1:s". getBytes uses the platform charset, and the same inputs always give
     * the same password.
     */
    public static String getKeyPassword(String packageId, String encryptionSecret) throws CacheServiceException {
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] digest = digester.digest((packageId + ":" + encryptionSecret).getBytes());
            digest = Arrays.copyOf(digest, 16);
            return StringHelper.toHex(digest, 0, digest.length);
        } catch (NoSuchAlgorithmException e) {
            throw new CacheServiceException("Failed to get key passwoprd for package " + packageId, e);
        }
    }

    /**
     * Lists every key except PACKAGE_CONTENT_PARAM as a component id, together with the
     * ContentParam. Returns null when the package is found neither in memory nor in its content
     * file.
     */
    public GetPkgInfoResponse getContentInfo(GetPkgInfoInstruction instruction) {
        String pkgId = instruction.getPkgId();
        Map<String, Object> componentMap = getPackageContentCache(pkgId);
        if (componentMap != null) {

            ArrayList<String> compList = new ArrayList<String>();
            for (String key : componentMap.keySet()) {
                if (!key.equals(PACKAGE_CONTENT_PARAM)) {
                    compList.add(key);
                }
            }
            String[] compIds = compList.toArray(new String[0]);
            return new GetPkgInfoResponse(pkgId, compIds, ((ContentParam) componentMap.get(PACKAGE_CONTENT_PARAM)));
        }
        return null;
    }

    /**
     * Stores the map and its load time together under the pkgContentsMap lock, then builds the MD5
     * map. Storing first lets createMD5checksums find the map in memory instead of reading the
     * file again.
     */
    @Override
    public void setContentCache(String pkgId, Map<String, Object> componentMap) throws CacheServiceException {
        Log.info("Adding {} components of package {} to package table.", componentMap.size(), pkgId);
        synchronized (pkgContentsMap) {
            pkgContentsMap.put(pkgId, componentMap);
            pkgContentsLoadedMap.put(pkgId, Long.valueOf(System.currentTimeMillis()));
        }
        // lets create the md5 checksum now itself instead of being created when client asks for it
        createMD5checksums(pkgId);
    }

    /**
     * Returns the in-memory map. On a miss, it reads the content file without the checksum and
     * version checks of loadContentFromFile and stores the result through setContentCache. Returns
     * null when there is no file, when the read returns nothing, or when any exception occurs.
     */
    public Map<String, Object> getPackageContentCache(String pkgId) {
        Map<String, Object> pkgContents = pkgContentsMap.get(pkgId);
        if (pkgContents != null) {
            Log.info("getPackageContentCache() : Total components in the cache : [{}]", pkgContents.size());
            return pkgContents;
        }
        try {
            Log.info("Package content [{}] has not been loaded yet, loading package contents ...", pkgId);
            File contentFile = null;
            contentFile = getContentFileForRead(pkgId);
            if (contentFile != null) {
                SecretKey key = getSecretKeyForDecryption(pkgId);
                pkgContents = ServerUtility.getPackageFileAccess().readContentFile(contentFile, key);
                if (pkgContents != null) {
                    Log.info("Package content is loaded from file {}", contentFile.getAbsolutePath());
                    setContentCache(pkgId, pkgContents);
                } else {
                    Log.info("Package content file does not exist {}", contentFile.getAbsolutePath());
                }
                if (pkgContents != null) {
                    Log.trace("getPackageContentCache() : Total components in the cache: {}", pkgContents.size());
                }
            }
            return pkgContents;
        } catch (Exception e) {
            Log.error("Package content [{}] is not loaded", pkgId, e);
            return null;
        }
    }

    /**
     * Opens the target file and hands it to exportPackageContentCache, which closes the stream
     * once the map is written.
     */
    @Override
    public void exportContentCache(String packageCode, File targetFile) throws CacheServiceException {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(targetFile);
        } catch (FileNotFoundException e) {
            Log.warn("Failed to create target component map file", e);
            throw new CacheServiceException("Failed to create target component map file", e);
        }
        exportPackageContentCache(packageCode, fout);
    } // end of exportContentCache

    /**
     * Writes a copy of the package's component map as one serialized HashMap, with every component
     * re-sealed under a key from the cache access key password. isContentLoaded must report the
     * package as loaded, and any component failure aborts the whole export.
     */
    public void exportPackageContentCache(String packageCode, OutputStream targetOutput) throws CacheServiceException {
        if (!isContentLoaded(packageCode)) {
            throw new CacheServiceException("Package " + packageCode + " is not loaded");
        } // end of if (isContentLoaded == false)

        /*
         * get key password and obtain the secret key for the password
         */
        String keyPassword = ServerUtility.getCacheAccess().getKeyPassword(packageCode);
        SecretKey secretKey = generateEncryptionKey(keyPassword);
        /*
         * obtain the component map for the package
         */
        Map<String, Object> cmpntMap = getPackageContentCache(packageCode);
        HashMap<String, Object> newCmpntMap = new HashMap<String, Object>();

        Iterator<String> keyIter = cmpntMap.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            /*
             * Do not care about content param
             */
            if (key.startsWith(VER_TAG_PREFIX)) {
                // These metadata entries, such as the ContentParam, are copied without re-sealing.
                newCmpntMap.put(key, cmpntMap.get(key));
                continue;
            }

            /*
             * for each component, get it (already uncompressed/decrypted
             */
            try {
                // "000" is appended to the stored key to form a component id, and getItem then
                // looks it up by its chop version.
                String cmpntCode = key + "000";
                byte[] cmpntContent = getItemDecompressed(packageCode, cmpntCode);
                /*
                 * make the encrypt/compressed
                 */
                byte[] compressedData = CacheCompression.compressGZ(cmpntContent);
                // Compressed again and sealed with the export key, in the same format that
                // retrieveCompData stores.
                SealedObject encrypted = EncryptionHelper.encryptObject(compressedData, secretKey);
                newCmpntMap.put(key, encrypted);
            } catch (Throwable e) {
                Log.warn("Failed to get and re-encrypt component {}.{}", packageCode, key, e);
                throw new CacheServiceException("Failed to get and re-encrypt component " + packageCode + "." + key, e);
            }
        } // end of while

        try {
            // Closing the object stream also closes targetOutput.
            ObjectOutputStream objOut = new ObjectOutputStream(targetOutput);
            objOut.writeObject(newCmpntMap);
            objOut.close();
        } catch (IOException e) {
            Log.error("Failed to write new component map to target stream", e);
            throw new CacheServiceException("Failed to write new component map to target stream", e);
        }
    } // end of exportPackageContentCache

    @Override
    public Long getContentsLoadTimestamp(String pkgId) {
        return this.pkgContentsLoadedMap.get(pkgId);
    }

    /**
     * Overwrites the stored load time, which getLoadedContentsInfo and getContentsLoadTimestamp
     * expose.
     */
    @Override
    public void setContentsLoadTimestamp(String pkgId, long timestamp) {
        this.pkgContentsLoadedMap.put(pkgId, Long.valueOf(timestamp));
    }

    /**
     * Always throws, because this implementation keeps no component index map.
     */
    @Override
    public void setComponentIndexMap(String pkgId, String key) {
        throw new RuntimeException("setComponentIndexMap() is not supported");
    }

    /**
     * Immutable record of one component that failed to build. loadPackageFromDB collects these for
     * its error summary and for the entity-missing email.
     */
    public static final class CacheDataErrorHolder {

        private final String pkgId;

        private final String componentId;
        private final Throwable exception;

        public CacheDataErrorHolder(String packageCode, String componentCode, Throwable ex) {
            this.pkgId = packageCode;
            this.componentId = componentCode;
            this.exception = ex;
        }

        public String getComponentCode() {
            return this.componentId;
        }

        public Throwable getException() {
            return this.exception;
        }

        public String getPackageCode() {
            return this.pkgId;
        }
    }

    public TestContentServiceHelper getTcsHelper() {
        return this.tcsHelper;
    }

    /**
     * Turns a null result from getItemDecompressed into a RuntimeException, so callers always get
     * bytes back or an exception.
     */
    public byte[] getItemContentDecompressed(String pkgID, String compID) throws CacheServiceException {
        
        byte[] decompressedItemData = getItemDecompressed(pkgID, compID);
        if (decompressedItemData == null) {
            throw new RuntimeException("Dependency data not found");
        }
        return decompressedItemData;
    }

    /**
     * Prefers the package data held by CacheManager and falls back to CacheLoader; fails when
     * neither knows the package.
     */
    private PackageAdminData getPackageAdminData(String pkgId) throws CacheServiceException {
        PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
        if (pkgAdminData != null) {
            return pkgAdminData;
        }

        pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
        if (pkgAdminData == null) {
            throw new CacheServiceException("PackageAdminData = null for " + pkgId);
        }
        return pkgAdminData;
    }

    /**
     * Uses the file location from the package data when it is set; otherwise uses a directory
     * named after the package id under the configured package file location. Never fails, even for
     * unknown packages.
     */
    private File getContentFileLocation(String pkgId) {
        PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
        if (pkgAdminData == null) {
            pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
        }
        File dir;
        if (pkgAdminData != null && pkgAdminData.getFileLocation() != null) {
            dir = pkgAdminData.getFileLocation();
        } else {
            dir = new File(ServerProperties.getPackageFileLocation(), pkgId);
        }
        return dir;
    }

    /**
     * Uses the same CacheManager-then-CacheLoader order as getPackageAdminData, and fails when
     * neither has the dependency cache.
     */
    private DependencyCache getDependencyCache(String pkgId) throws CacheServiceException {
        DependencyCache dependencyCache = CacheManager.getInstance().getDependencyCache(pkgId);
        if (dependencyCache != null) {
            return dependencyCache;
        }

        dependencyCache = CacheLoader.getInstance().getDependencyCache(pkgId);
        if (dependencyCache == null) {
            throw new CacheServiceException("DependencyCache = null for " + pkgId);
        }
        return dependencyCache;
    }

    /**
     * Uses the same lookup order for the latest component id cache that each DataResolverImpl
     * receives.
     */
    private LatestCompIdCache getLatestCompIdCache(String pkgId) throws CacheServiceException {
        LatestCompIdCache compIdCache = CacheManager.getInstance().getLatestCompIdCache(pkgId);
        if (compIdCache != null) {
            return compIdCache;
        }

        // not loaded PKG
        compIdCache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
        if (compIdCache == null) {
            throw new CacheServiceException("LatestCompIdCache = null for " + pkgId);
        }
        return compIdCache;
    }
}
