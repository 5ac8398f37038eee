/*
 * Serves admin control definition (ACD) and delivery template requests from in-process caches.
 * Template lookups go to a new AdminCacheAccessImpl on each call. ACD reads go straight to the
 * AdminCacheManager singleton, keyed by admin code. Reads that carry a source id for a package
 * loaded in CacheManager first record a test config synch timestamp for that requester. updateACD
 * stores new ACD XML, copies its version and cached timestamp onto the package's AdminData, and
 * shifts the ACD's dates to the admin's adjusted window.
 */
package org.synorel.ibt.delivery.server.model.admincache;

import java.sql.Timestamp;
import java.util.List;

import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.mst.process.AdminCacheAccessImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminCacheAccessBeanImpl extends ClassBase
    implements AdminCacheAccessIF2 {

  private static final Logger Log = LoggerFactory
      .getLogger(AdminCacheAccessBeanImpl.class);
  
  private static final long serialVersionUID = 8237305033487296761L;

  
  @Override
  public DeliveryTemplateData getDeliveryTemplate(String sourceId,
      String packageName, long testStartTime, String adminCode) 
              throws ACDNotLoadedException, AdminDataSelectionException  {
    // No state is kept here; each call builds its own AdminCacheAccessImpl and passes its result
    // or exception through unchanged.
    return new AdminCacheAccessImpl().getDeliveryTemplate(sourceId,
        packageName, testStartTime, adminCode);
  }

  public DeliveryTemplateData getDeliveryTemplate(String sourceId,
      String adminCode) 
              throws ACDNotLoadedException, AdminDataSelectionException  {
    return new AdminCacheAccessImpl().getDeliveryTemplate(sourceId,
        adminCode);
  }

  @Override
  public AdminControlDef getAdminControlDef(String sourceId, String packageName,
      String adminCode) {
    // The timestamp is only touched when the requester is known and the package is loaded. Either
    // way the ACD is looked up by admin code alone, so packageName does not narrow the result.
    if (sourceId != null) { 
      PackageAdminData loadedPackage = CacheManager.getInstance()
          .getLoadedPackage(packageName);
      if (loadedPackage != null) {
        CacheManager.getInstance().getCacheAccessInfo()
            .updateTestConfigSynchTimestamp(sourceId, packageName, adminCode);
      }
    }
    return AdminCacheManager.getInstance().getACD(adminCode);
  }

  @SuppressWarnings("unchecked")
  public List<AdminControlDef> getAllAdminControlDef(String sourceId, String packageName) {
    PackageAdminData loadedPackage = CacheManager.getInstance()
        .getLoadedPackage(packageName);
    // This runs only when sourceId is not null, matching the check in getAdminControlDef, so a
    // known requester is passed to every timestamp update.
    if (sourceId != null) {
      if (loadedPackage != null) {
        // The admin code list is raw, so it is cast through List to List<String>; one timestamp
        // update is made for each admin code in the package.
        for (String adminCode : (List<String>) (List) loadedPackage.getAdminCodeList()) {
          CacheManager.getInstance().getCacheAccessInfo()
              .updateTestConfigSynchTimestamp(sourceId, packageName,
                  adminCode);
        }
      }
    }

    // The ACDs are returned from AdminCacheManager whether or not the package was found in
    // CacheManager.
    return AdminCacheManager.getInstance().getAllACD(packageName);
  }

  /**
   * Get HOCT Version for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT Version
   */
  @Override
  public int getACDVersion(String adminCode) {
    // Expects an ACD to be cached for adminCode, since the lookup result is dereferenced without a
    // check.
    return AdminCacheManager.getInstance().getACD(adminCode).getACDVersion();
  }

  /**
   * Get HOCT template names for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT List
   */
  @Override
  public List<String> getDeliveryTemplateList(String adminCode) {
    return AdminCacheManager.getInstance().getACD(adminCode).getDeliveryTemplateList();
  }


  /**
   * Get HOCT Update matrix data for the given admin code
   * @param sourceId Requestor Id
   * @param adminCode Current Admin Code
   * @return ACD matrix and friend/enemy rule
   */
  @Override
  public ACDUpdateData getACDUpdateData(String sourceId, String adminCode) {
    AdminControlDef acd = AdminCacheManager.getInstance().getACD(adminCode);
    // A new ACDUpdateData is built on each call from the matrix and friend/enemy rule of the
    // currently cached ACD.
    ACDUpdateData acdUpadteData = new ACDUpdateData();
    acdUpadteData.setACDMatrix(acd.getAdminControlDefMatrix());
    acdUpadteData.setFriendEnemyRule(acd.getFriendEnemyRule());
    return acdUpadteData;
  }

  @Override
  public void updateACD(String packageName, String adminCode, String acdXML, int acdVersion, long acdCachedTimestamp)
      throws ACDNotLoadedException {
    PackageAdminData loadedPackage = CacheManager.getInstance()
        .getLoadedPackage(packageName);
    // The package must be loaded before any cache write, so an unknown package leaves
    // AdminCacheManager untouched.
    if (loadedPackage == null) {
      Log.info("The package {} is not loaded", packageName);
      throw new ACDNotLoadedException("The package " + packageName + " is not loaded");
    } else {
      AdminCacheManager.getInstance().updateACD(adminCode, acdXML, acdVersion, acdCachedTimestamp);
      AdminData adminData = loadedPackage.getAdminData(adminCode);
      // Fetched only after updateACD has stored the new XML, so the date shift below works on what
      // the cache now holds.
      AdminControlDef acd = AdminCacheManager.getInstance().getACD(adminCode);
      adminData.setACDVersion(acdVersion);
      // A zero adjusted start or end date means no date change. With both set, an extended admin
      // in a package with exactly one admin has its ACD extended. Any other case, such as an
      // extended admin in a two-admin package, has its timestamps adjusted.
      if (adminData.getAdjAdminStartDate() != 0 && adminData.getAdjAdminEndDate() != 0) {
        if (adminData.isAdminExtended() && loadedPackage.getAdminList().size() == 1) {
          try {
            acd
            .extendACD(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
          } catch (TimeAdjustmentException ex) {
            Log.error("ACD date extension is failed", ex);
          }
        } else {
          try {
            acd.adjustACDTimestamp(adminData.getAdjAdminStartDate(), adminData.getAdjAdminEndDate());
          } catch (TimeAdjustmentException ex) {
            Log.error("ACD date adjustment is failed", ex);
          }
        }
      }
      // Date failures above are only logged, so this is reached on every path past the package
      // check, even after a failed date change.
      adminData.setTestConfigLoadedTimestamp(acdCachedTimestamp);
    }
  }


  /**
   * Get Timestamp information for loaded XML
   * @param adminCode Current Admin Code
   * @return Timestamp Array
   */
  @Override
  public List<Timestamp[]> getACDTimestamp(String adminCode) {
    return AdminCacheManager.getInstance().getACD(adminCode)
        .getACDTimestamp();
  }

}
