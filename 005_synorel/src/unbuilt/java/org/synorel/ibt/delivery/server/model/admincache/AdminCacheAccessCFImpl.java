package org.synorel.ibt.delivery.server.model.admincache;

import java.sql.Timestamp;
import java.util.List;

import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessCFImpl;
import org.synorel.ibt.utilities.common.request.GetAdminControlDefMatrix;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;

/**
 * Admin cache access that forwards supported requests through CacheAccessCFImpl.
 */
public class AdminCacheAccessCFImpl implements AdminCacheAccessIF2 {

  /**
   * Holds no state; each supported call sends its own request through CacheAccessCFImpl.
   */
  public AdminCacheAccessCFImpl() {
  }

 
  @Override
  public AdminControlDef getAdminControlDef(String sourceId, String packageName,
      String adminCode) {
    @SuppressWarnings("unchecked")
    List<AdminControlDef> acdList = (List<AdminControlDef>) CacheAccessCFImpl.sendCFRequest(
        new GetAdminData(sourceId, packageName, adminCode));
    // The response is a list, but only its first definition is used; a null or empty response
    // yields null.
    if (acdList != null && acdList.size() > 0) {
      return acdList.get(0);
    } 
    return null;
  }

  /**
   * Get HOCT Version for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT Version
   */
  @Override
  public int getACDVersion(String adminCode) {
    // Only getAdminControlDef and getACDUpdateData are forwarded; every other method of this class
    // throws at runtime.
    throw new MethodNotImplementedException(
        "AdminCacheAccessCFImpl.getACDVersion(): Not supported in AdminCacheAccessCFImpl");
  }

  /**
   * Get HOCT template names for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT List
   */
  @Override
  public List<String> getDeliveryTemplateList(String adminCode) {
    // The message names getDeliveryTemplateSize even though the method is getDeliveryTemplateList.
    throw new MethodNotImplementedException(
        "AdminCacheAccessCFImpl.getDeliveryTemplateSize(): Not supported in AdminCacheAccessCFImpl");
  }

  /**
   * Get HOCT Update matrix data for the given admin code
   * @param sourceId Requestor Id
   * @param adminCode Current Admin Code
   * @return ACD update data
   */
  @Override
  public ACDUpdateData getACDUpdateData(String sourceId, String adminCode) {
    // The cast assumes the response to this request is ACDUpdateData; any other type fails with
    // ClassCastException.
    return (ACDUpdateData) CacheAccessCFImpl.sendCFRequest(
        new GetAdminControlDefMatrix(sourceId, adminCode));
  }

  @Override
  public void updateACD(String sourceId, String adminCode, 
      String acdXML, int acdVersion, long cachedTimestamp) 
          throws ACDNotLoadedException {
    throw new MethodNotImplementedException(
        "AdminCacheAccessCFImpl.updateACD():  Not supported in AdminCacheAccessCFImpl");
  }

  /**
   * Get Timestamp information for loaded XML
   * @param adminCode Current Admin Code
   * @return Timestamp Array
   */
  @Override
  public List<Timestamp[]> getACDTimestamp(String adminCode) {
    throw new MethodNotImplementedException(
        "AdminCacheAccessCFImpl.getACDTimestamp():  Not supported in AdminCacheAccessCFImpl");
  }

      @Override
      public DeliveryTemplateData getDeliveryTemplate(String sourceId,
          String packageName, long testStartTime, String adminCode)
          throws ACDNotLoadedException, AdminDataSelectionException {
        throw new MethodNotImplementedException(
            "AdminCacheAccessCFImpl.getDeliveryTemplate(): Not supported in AdminCacheAccessCFImpl");
      }

      public DeliveryTemplateData getDeliveryTemplate(String sourceId,
          String adminCode)
          throws ACDNotLoadedException, AdminDataSelectionException {
        throw new MethodNotImplementedException(
            "AdminCacheAccessCFImpl.getDeliveryTemplate(): Not supported in AdminCacheAccessCFImpl");
      }

}
