/*
 * Serves ACDs and delivery templates from the shared admin cache and applies ACD updates. Most
 * reads fetch an ACD from the AdminCacheManager singleton by a pair of ids, while
 * delivery-template lookups delegate to a fresh AdminCacheAccessImpl on each call. updateACD needs
 * the package loaded in CacheManager or CacheLoader. It then stores the new ACD in the cache,
 * records the version and load time on the test-set data, and shifts or extends the ACD's time
 * window when the admin has adjusted dates. Finally it rebuilds the ACD file and, optionally, the
 * package admin file. Every failure in that path surfaces as ACDNotLoadedException.
 */
package org.synorel.ibt.delivery.server.model.admincache;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.PermitAll;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefMatrix;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.mst.process.AdminCacheAccessImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of AdminCacheAccessIF2.
 * <p>
 * This class is used to manage the ACD cache for delivery server. The methods 
 * that are defined in this class are used mainly for getting, updating ACD from cache.
 *
 */
public class AdminCacheAccessBeanImpl extends ClassBase implements AdminCacheAccessIF2 {
  private static final Logger Log = LoggerFactory
          .getLogger(AdminCacheAccessBeanImpl.class);

  @PermitAll
  @Override
  public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode,
          String constraint, long adminDate, String usageCat) throws ACDNotLoadedException,
          AdminDataSelectionException {
    // No AdminCacheAccessImpl is kept in the bean; each call builds its own.
    return new AdminCacheAccessImpl().getDeliveryTemplate(pkgId, adminCode, constraint, adminDate,
            usageCat);
  }

  @PermitAll
  public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode,
          String delTempId) throws ACDNotLoadedException, AdminDataSelectionException {
    return new AdminCacheAccessImpl().getDeliveryTemplate(pkgId, adminCode, delTempId);
  }

  @PermitAll
  @Override
  public void updateACD(String pkgId, String testSetId, String adminCode, String acdXML,
          int acdVersion, long timestamp, boolean isUpdatePADFile) throws ACDNotLoadedException {

    // CacheManager is checked first and CacheLoader only as a fallback, so a package held only by
    // CacheLoader is still updated.
    PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
    if (pkgAdminData == null) {
      pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
    }
    if (pkgAdminData == null) {
      Log.info(
              "updateACD(): The package {} is not loaded from both CacheManager and CacheLoader",
              pkgId);
      throw new ACDNotLoadedException("The package " + pkgId
              + " is not loaded from both CacheManager and CacheLoader");
    }

    // Update in cache
    AdminCacheManager.getInstance().updateACD(testSetId, adminCode, acdXML, acdVersion,
            timestamp);
    // The cache write above must come first, so the ACD fetched here is the newly stored
    // definition that the date changes and file build act on.
    AdminData adminData = pkgAdminData.getAdminData(adminCode);
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
    TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
    testSetAdminData.setACDVersion(adminCode, acdVersion);
    testSetAdminData.setACDLoadedTimestamp(timestamp);

    // If either adjusted date is zero, nothing is shifted and the ACD keeps the window from its
    // XML.
    if (adminData.getAdjAdminStartDate() != 0 && adminData.getAdjAdminEndDate() != 0) {
      // Extension applies only when the admin is flagged extended and is the package's sole admin;
      // an extended admin in a package with two admins gets a timestamp adjustment instead.
      if (adminData.isAdminExtended() && pkgAdminData.getAdminList().size() == 1) {
        // Test window extended for the only admin of the package
        try {
          acd.extendACD(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
        } catch (TimeAdjustmentException e) {
          Log.error("updateACD(): ACD date extension is failed", e);
          // The cause is logged here, and the thrown exception carries only the message.
          throw new ACDNotLoadedException("ACD date extension is failed");
        }
      } else {
        // Test window adjustment
        try {
          acd.adjustACDTimestamp(adminData.getAdjAdminStartDate(),
                  adminData.getAdjAdminEndDate());
        } catch (TimeAdjustmentException e) {
          Log.error("updateACD(): ACD date adjustment is failed", e);
          throw new ACDNotLoadedException("ACD date adjustment is failed");
        }
      }
    }

    // The value logged on failure shows which build failed: null if buildACDFile throws, the ACD
    // file if buildPackageAdminFile throws.
    File file = null;
    // update the ACD file
    try {
      TestSetAdminData tssData = pkgAdminData.getTestSetAdminData(testSetId);
      tssData.setACDVersion(adminCode, acdVersion);
      // build ACD file with the new ACD
      file = CacheLoader.getInstance().buildACDFile(pkgAdminData, testSetId, adminCode, acd);

      // The package admin file is rebuilt after the ACD file, so it is built from package data
      // that already carries the new version.
      if (isUpdatePADFile) {
        // build package admin file
        file = CacheLoader.getInstance().buildPackageAdminFile(pkgAdminData);
      }
    } catch (PackageFileException e) {
      Log.error("updateACD(): Build ACD/PAD file is failed, file = {}", file, e);
      throw new ACDNotLoadedException("Build ACD/PAD file is failed");
    }
    Log.info(
            "ACD is updated successfully. package = {}, testSetId = {}, admin = {}, ACD version = {}",
            pkgId, testSetId, adminCode, acdVersion);
  }

  @Override
  @PermitAll
  public AdminControlDef getAdminControlDef(String instance, String pkgId, String testSetId,
          String adminCode) {
    // The sync timestamp is recorded only when an instance is given and the package is loaded in
    // CacheManager; the ACD is returned either way and may be null if not cached.
    if (instance != null) {
      if (CacheManager.getInstance().getLoadedPackage(pkgId) != null) {
        CacheManager.getInstance().getCacheAccessInfo()
                        .updateACDSynchTimestamp(instance, pkgId, adminCode);
      }
    }
    return AdminCacheManager.getInstance().getACD(testSetId, adminCode);
  }

  @Override
  @PermitAll
  public List<AdminControlDef> getAllAdminControlDef(String pkgId, String adminCode) {
    // Gives an empty list, never null, when CacheManager has not loaded the package; test sets
    // with no cached ACD are skipped.
    List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();
    PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
    if (pkgAdminData != null) {
      for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
        AdminControlDef acd = AdminCacheManager.getInstance().getACD(testSetId, adminCode);
        if (acd != null) {
          acdList.add(acd);
        }
      }
    }
    return acdList;
  }

  @Override
  @PermitAll
  public int getACDVersion(String pkgId, String adminCode) {
    // No null check: if no ACD is cached for this pair, the chained call throws
    // NullPointerException; the same holds for the four lookups below.
    return AdminCacheManager.getInstance().getACD(pkgId, adminCode).getACDMatrix()
            .getACDVersion();
  }

  @Override
  @PermitAll
  public List<String> getDeliveryTemplateList(String pkgId, String adminCode) {
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);
    return acd.getDeliveryTemplateList();
  }

  @Override
  @PermitAll
  public AdminControlDefMatrix getAdminControlDefMatrix(String pkgId, String adminCode) {
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);
    return acd.getACDMatrix();
  }

  @Override
  @PermitAll
  public AdminControlDef getACDEmptyTestData(String pkgId, String adminCode) {
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);
    return acd.getAdminControlDefEmptyTestData();
  }

  @Override
  @PermitAll
  public List<Timestamp[]> getACDTimestamp(String pkgId, String adminCode) {
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);
    return acd.getACDTimestamp();
  }

  private static final long serialVersionUID = 8237305033487296761L;
}
