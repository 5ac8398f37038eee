/*
 * Keeps upper-cased sets of site codes read from text files in the external config directory and
 * answers whether a site belongs to a mode. Each set is paired with its file's last-modified time.
 * checkModeSiteUpdates reloads a set through loadModeSiteFile only when the disk file is newer,
 * and isSiteExist runs that check before each lookup. Mode 5 combines the mode 2 set with the site
 * type attributes, while isDa2Site queries the Result1 access layer instead.
 */
package org.synorel.ibt.delivery.admin.server;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.SitePropertiesUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *         This class handles all the Mode info like site available mode1/2 sites.
 */
public class SiteModeMap {

  private static final Logger LOG = LoggerFactory.getLogger(SiteModeMap.class);

  private Set<String> mode1SiteMap = new HashSet<String>();

  /**
   * Last-modified time of the loaded file. It is 0 until the first load, so any existing file
   * loads on the first check.
   */
  private long mode1SiteFileTimestamp;

  private Set<String> mode2SiteMap = new HashSet<String>();

  private long mode2SiteFileTimestamp;

  private long mode5DA2SiteFileTimestamp;

  private Set<String> mode5DA2SiteMap = new HashSet<String>();

  private static SiteModeMap instance;

  /** Constructor */
  private SiteModeMap() {
    checkModeSiteUpdates(1);
    checkModeSiteUpdates(2);
    checkModeSiteUpdates(5);
  }

  /**
   * The first call builds the instance, and the constructor loads every mode file before it
   * returns.
   */
  public static SiteModeMap getInstance() {
    if (instance == null) {
      instance = new SiteModeMap();
    }
    return instance;
  }

  /**
   * Returns the timestamp the caller should store. After a full read it is the file's
   * lastModified; otherwise it is the given value unchanged, when the file is missing, not
   * strictly newer, or fails to read. For example, with 1000 stored and 2000 on disk, the set is
   * refilled and 2000 is returned; with 1000 on disk, nothing changes.
   */
  private long loadModeSiteFile(String fileName, Set<String> modeSiteMap, long timestamp) {
    File modeSiteFile = new File(ServerProperties.getServerPropertyImpl("ibt.external.config.dir"), fileName);
    if (modeSiteFile.exists()) {
      LOG.info(fileName + ": Disk file timestamp = " + new java.sql.Timestamp(modeSiteFile.lastModified())
              + ", loaded file timestamp = " + new java.sql.Timestamp(timestamp));
      if (modeSiteFile.lastModified() > timestamp) {
        try {
          // The set is cleared before reading, so after a failed read it holds only the lines read
          // so far, and the old timestamp makes the next check try again.
          modeSiteMap.clear();
          try (FileInputStream fin = new FileInputStream(modeSiteFile)) {
            String line = StringHelper.readLine(fin);
            int count = 0;
            while (line != null) {
              // Each line is trimmed and upper-cased, so " ab1 " is stored as "AB1". The count
              // also includes blank and duplicate lines, so it can exceed the set size.
              modeSiteMap.add(line.trim().toUpperCase());
              line = StringHelper.readLine(fin);
              count++;
            }
            LOG.info("Loaded " + count + " sites from " + fileName);
            return modeSiteFile.lastModified();
          }
        } catch (Exception e) {
          LOG.error("Failed to read from '{}'", fileName, e);
        }
      }
    }
    return timestamp;
  }

  public void checkModeSiteUpdates(int mode) {
    if (mode == 1) {
      mode1SiteFileTimestamp = loadModeSiteFile("mode1sites.txt", mode1SiteMap, mode1SiteFileTimestamp);
    } else if (mode == 2) {
      mode2SiteFileTimestamp = loadModeSiteFile("mode2sites.txt", mode2SiteMap, mode2SiteFileTimestamp);
    } else if (mode == 5) {
      // Mode 5 also refreshes the mode 2 file, because isSiteExist(5, ...) tests against
      // mode2SiteMap.
      mode2SiteFileTimestamp = loadModeSiteFile("mode2sites.txt", mode2SiteMap, mode2SiteFileTimestamp);
      mode5DA2SiteFileTimestamp = loadModeSiteFile("mode5_DA2sites.txt", mode5DA2SiteMap, mode5DA2SiteFileTimestamp);
    }
  }

  public boolean isSiteExist(int mode, String siteId) {
    checkModeSiteUpdates(mode);
    if (mode == 1) {
      return mode1SiteMap.contains(siteId.toUpperCase());
    } else if (mode == 2) {
      return mode2SiteMap.contains(siteId.toUpperCase());
    } else if (mode == 5) {
      SiteTypeAttributes attributes = SitePropertiesUtil.getSiteTypeAttributes(siteId);
      // True only for a regular site that is not listed in the mode 2 file. Any other mode number
      // falls through to false.
      return attributes.isRegular() && !mode2SiteMap.contains(siteId.toUpperCase());
    }
    return false;
  }

  public boolean isDa2Site(String siteCode) {
    LOG.debug("isDa2Site siteCode : {} ", siteCode);
    boolean da2siteflag = false;
    Result1AccessUtilitiesIF result1 = Result1AccessFactory.getResult1AccessUtilities();
    da2siteflag = result1.isDAWTestCenterData(siteCode);
    LOG.debug("checking if isDa2Site on the database : {} ", da2siteflag);
    LOG.debug("da2siteflag : {} ", da2siteflag);
    return da2siteflag;
  }

  /**
   * Uses the set as last loaded and does not check the file for updates; a null siteId throws
   * NullPointerException.
   */
  public boolean isMode1Site(String siteId) {
    return mode1SiteMap.contains(siteId.toUpperCase());
  }

}
