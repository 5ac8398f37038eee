/*
 * Process-wide registry from package code to a file-backed FileHashtable stored as a ".con" file
 * under the results directory's packageCache folder. getCacheMap loads or creates each table and
 * checks the package-code tag it holds. A corrupt or mismatched file is deleted together with its
 * ".exp" file and replaced by an empty one. Each package's expiry date is a serialized Date in its
 * own ".exp" file. removeExpiredPackage reads those dates to close and delete stale packages. All
 * methods share the static allPkgMap, so a package loaded once is served from memory until it is
 * removed or the map is reset.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.stream.StreamUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * maintain the Hashtable Map<pkg,Map<String,Object>> of file backed package caches.
 * 
 * 
 */
public class ContentCacheFileManager {

  private static Logger LOGGER = LoggerFactory.getLogger(ContentCacheFileManager.class);

  private static final String PKG_CONTENT_FILE_SUFFIX = ".con";

  private static final String PKG_TAG_PREFIX = "PackageDataTag";

  /**
   * Entry under which a table records the package code it belongs to; getCacheMap compares it with
   * the requested code.
   */
  private static final String PKG_CODE_TAG = PKG_TAG_PREFIX + "PackageCode";

  private static final String PKG_DATA_CP = PKG_TAG_PREFIX + "PackageDataCP";

  private static final String PKG_CONTENT_EXPIRY_SUFFIX = ".exp";

  /**
   * Keyed by package code; holds only tables opened in this process, not every file on disk.
   */
  private static Hashtable<String, FileHashtable<String, Object>> allPkgMap =
      new Hashtable<String, FileHashtable<String, Object>>();

  /** scan all package cache file **/
  public static void scanAllFiles() {
    File cacheDir = getCacheDataDir();
    File[] cacheFiles = cacheDir.listFiles();
    for (File cacheFile : cacheFiles) {
      // Only content files are considered here; expiry files share the folder and are skipped.
      if (cacheFile.getName().endsWith(PKG_CONTENT_FILE_SUFFIX)) {
        String cacheFileName = cacheFile.getName();
        String pkgCode = ServerUtility.getPkgNameWithoutVersion(cacheFileName);
        // Only names whose package part is exactly 23 characters long are preloaded; others stay
        // on disk untouched.
        if (pkgCode.length() == 23) {
          // create is false, so this only loads existing files and never makes new ones.
          getCacheMap(pkgCode, false);
        }
      }
    }
  }

  /**
   * get the Map data store in the cache for the given package code. If non exists will load exiting
   * content cache or create and return empty map <code>create</code> is specified true.
   */
  public static Map<String, Object> getCacheMap(String pkg, boolean create) {
    FileHashtable<String, Object> compCache = allPkgMap.get(pkg);
    if (compCache != null) {
      LOGGER.debug("ContentCacheFileManager: pkg exists in component cache " + pkg);
      return compCache;
    }
    File cacheDir = getCacheDataDir();
    File cacheFile = new File(cacheDir, ServerUtility.getFileNameWithVersion(pkg, PKG_CONTENT_FILE_SUFFIX));
    File expiryFile = new File(cacheDir, ServerUtility.getFileNameWithVersion(pkg, PKG_CONTENT_EXPIRY_SUFFIX));
    // With create false and no file on disk, this block is skipped and null is returned without
    // caching anything.
    if (cacheFile.exists() || create) {
      try {
        if (!cacheFile.exists()) {
          LOGGER.info("ContentCacheFileManager:creating file " + cacheFile + "...");
        } else {
          LOGGER.info("ContentCacheFileManager:File exists " + cacheFile);
        }
        compCache = new FileHashtable<String, Object>(cacheFile);
        // A missing tag passes, as in a freshly created table; only a different stored code is
        // rejected, which sends control to the catch below.
        if (compCache.get(PKG_CODE_TAG) != null && !pkg.equals(compCache.get(PKG_CODE_TAG))) {
          compCache.close();
          // Key is package code for this cache file
          throw new Exception("Package code not match expected " + pkg + " while in file is "
              + compCache.get(PKG_CODE_TAG));
        }
        if (cacheFile.exists()) {
          LOGGER.info("ContentCacheFileManager:cache file " + cacheFile + " created successfully.");
        } else {
          LOGGER.info("ContentCacheFileManager:cache file " + cacheFile
              + " DOES NOT EXISTS, proceed without cache file.");
        }
      } catch (Exception e) {
        // cache corrupted, delete it and try to load it
        LOGGER.error("Failed to read cache file " + cacheFile, e);
        LOGGER.error("removing cache file " + cacheFile + " and try again.");
        // The expiry file goes too, so a recreated empty cache never inherits the old package's
        // expiry date.
        cacheFile.delete();
        if (expiryFile.exists()) {
          expiryFile.delete();
          LOGGER.error("removing expiry file " + expiryFile.getName());
        }
        try {
          compCache = new FileHashtable<String, Object>(cacheFile);
        } catch (Exception e1) {
          LOGGER.error("Failed to create cache file " + cacheFile, e1);
          throw new RuntimeException("Failed to create cache file " + cacheFile, e1);
        }
      }
      // Registered only after a table was opened or recreated; a second recreation failure throws
      // before reaching here.
      allPkgMap.put(pkg, compCache);
    }
    return compCache;
  }

  /** get the content cache data dir */
  protected static File getCacheDataDir() {
    File cacheDir = new File(CacheProxyConfiguration.getResultsDirectory(), "packageCache");
    // Runs on every lookup, so the folder is recreated if something deleted it meanwhile.
    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      throw new RuntimeException("Failed to create content cache dir " + cacheDir.getAbsolutePath());
    }
    return cacheDir;
  }

  /** remove package */
  public static void removePackage(String pkg) {
    LOGGER.info("ContentCacheFileManager.removePackage:removing package " + pkg);
    LOGGER.trace("current call stack", new Exception("Get current call stack"));
    // Only loaded packages are removed; a cache file that was never opened in this process stays
    // on disk.
    if (allPkgMap.containsKey(pkg)) {
      FileHashtable<String, Object> compCache = allPkgMap.remove(pkg);
      File file = compCache.getFile();
      // close before deleting
      LOGGER.info("ContentCacheFileManager.removePackage:deleting package file " + file);
      // Closed first because a file still held open may refuse deletion on some platforms, such as
      // Windows.
      compCache.close();

      // and then try to delete
      if (!file.delete()) {
        LOGGER
            .info("ContentCacheFileManager.removePackage:delete failed, delete package file on exit.");
        // Fallback when deletion still fails: the JVM retries when it exits.
        file.deleteOnExit();
      }
      // remove expiry file if existed
      File expiryfileLoaded =
          new File(getCacheDataDir(), ServerUtility.getFileNameWithVersion(pkg,
              PKG_CONTENT_EXPIRY_SUFFIX));
      if (expiryfileLoaded.exists()) {
        LOGGER.info("ContentCacheFileManager.removePackage:deleting package expiry file "
            + expiryfileLoaded);
        if (!expiryfileLoaded.delete()) {
          LOGGER
              .info("ContentCacheFileManager.removePackage:delete failed, delete package expiry file on exit.");
          expiryfileLoaded.deleteOnExit();
        }
      }
    }
  }

  /**
   * get Package Expiry Date from expiry file, returns null if no expiry file exists.
   **/
  public static Date getPackageExpiryDate(String pkg) {
    File cacheDir = getCacheDataDir();
    File expiryFile = new File(cacheDir, ServerUtility.getFileNameWithVersion(pkg, PKG_CONTENT_EXPIRY_SUFFIX));
    if (!expiryFile.exists()) {
      return null;
    }
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(expiryFile);
      // The whole file is read as one byte array, which StreamUtil then turns back into the Date.
      byte[] buffer = new byte[(int) expiryFile.length()];
      fis.read(buffer);
      return (Date) StreamUtil.deserialize(buffer);
    } catch (IOException | ClassNotFoundException e) {
      throw new RuntimeException("Error while get PackageExpiry date for package " + pkg, e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          LOGGER.error("Not able to close file " + expiryFile.getName(), e);
        }
      }
    }
  }

  /**
   * Sets Package Expiry date by writing it to the expiry file
   */
  public static void setPackageExpiryDate(String pkg, Date newExpiryDate) {
    File cacheDir = getCacheDataDir();
    File expiryFile = new File(cacheDir, ServerUtility.getFileNameWithVersion(pkg, PKG_CONTENT_EXPIRY_SUFFIX));
    FileOutputStream fos = null;
    try {
      // Overwrites any earlier expiry file; the package does not need to be loaded for this.
      fos = new FileOutputStream(expiryFile);
      fos.write(StreamUtil.serialize(newExpiryDate));
    } catch (IOException e) {
      throw new RuntimeException("Error while set PackageExpiry date for package " + pkg, e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          LOGGER.error("Not able to close file " + expiryFile.getName(), e);
        }
      }
    }
  }

  public static void removeExpiredPackage(long timestamp) {
    ArrayList<String> list = new ArrayList<String>();
    // Keys are copied first because removePackage changes allPkgMap during the loop.
    list.addAll(allPkgMap.keySet());
    for (String pkg : list) {
      Date expiryDate = getPackageExpiryDate(pkg);
      // A package with no expiry file counts as expired; with timestamp set to now, a package that
      // expired yesterday is removed, while one expiring tomorrow stays.
      if (expiryDate == null || expiryDate.getTime() < timestamp) {
        removePackage(pkg);
        //remove package cache file
        try {
          CacheProxy.getInstance().getLocalServerManager().removePackageCacheFile(pkg, true);          
      } catch (Exception e) {
          // Logged only, so one failing package does not stop the sweep; a failure reading an
          // expiry file above is not caught and ends it.
          LOGGER.info("Error while removing package cache file:" + e, e);
      }
      }
    }
  }

  /** verify cache file existence */
  public static boolean cacheFileExists(String pkg) {
    // Checks the disk only, whether or not the package is loaded in the map.
    File cacheFile = getCacheFile(pkg);
    return cacheFile.exists();
  }

  /** get package cache file */
  public static File getCacheFile(String pkg) {
    return new File(getCacheDataDir(), ServerUtility.getFileNameWithVersion(pkg,PKG_CONTENT_FILE_SUFFIX));
  }

  /** reset package map cache */
  public static void resetPkgMap() {
    // Clearing also empties any key view returned earlier by getLoadedPackages, which stays tied
    // to this old map.
    allPkgMap.clear();
    // After this allPkgMap is an empty map, ready for later use.
    allPkgMap = new Hashtable<String, FileHashtable<String, Object>>();
  }

  public static Set<String> getLoadedPackages() {
    // A live view of the current map: it follows later loads and removals but not the replacement
    // done by resetPkgMap.
    return allPkgMap.keySet();
  }

}
