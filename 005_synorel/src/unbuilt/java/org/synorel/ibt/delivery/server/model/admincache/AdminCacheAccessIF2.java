package org.synorel.ibt.delivery.server.model.admincache;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.Remote;

import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.componentdata.ACDUpdateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.process.AdminCacheAccessIF;

/**
 * Remote access to the admin cache.
 */
@Remote
public interface AdminCacheAccessIF2 extends AdminCacheAccessIF {
  /**
   * @param sourceId Requestor Id
   * @param packageName package Name
   * @param adminCode Current Admin Code
   * @return AdminControlDef AdminControlDefinition for a given package and admin code
   */
  public abstract AdminControlDef getAdminControlDef(String sourceId,
      String packageName, String adminCode);

  /**
   * The bean implementation treats this first argument as the package name and throws
   * ACDNotLoadedException when that package is not loaded.
   */
  public abstract void updateACD(String sourceId, String adminCode, String acdXML,
      int acdVersion, long cachedTimestamp) throws ACDNotLoadedException;
  /**
   * Get HOCT Version for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT Version
   */
  public int getACDVersion(String adminCode);

  /**
   * Get HOCT template names for a specific admin code
   * @param adminCode Current Admin Code
   * @return HOCT List
   */
  public List<String> getDeliveryTemplateList(String adminCode);

  /**
   * Get HOCT Update matrix data for the given admin code
   * @param sourceId Requestor Id
   * @param adminCode Current Admin Code
   * @return ACD update data
   */
  public ACDUpdateData getACDUpdateData(String sourceId, String adminCode);

  /**
   * Get Timestamp information for loaded XML
   * @param adminCode Current Admin Code
   * @return Timestamp Array
   */
  public List<Timestamp[]> getACDTimestamp(String adminCode);

}
