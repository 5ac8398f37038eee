/*
 * Remote EJB contract that extends AdminCacheAccessIF with ACD lookups by package, test set and
 * admin code, plus one write, updateACD. Being remote, its arguments and results are passed by
 * value across the call.
 */
package org.synorel.ibt.delivery.server.model.admincache;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.Remote;

import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefMatrix;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.process.AdminCacheAccessIF;

@Remote
public interface AdminCacheAccessIF2 extends AdminCacheAccessIF {
  AdminControlDef getAdminControlDef(String instance, String pkgId, String testSetId, String adminCode);

  List<AdminControlDef> getAllAdminControlDef(String pkgId, String adminCode);

  /**
   * Setting isUpdatePADFile also rebuilds the package admin file after the ACD file.
   */
  void updateACD(String pkgId, String testSetId, String adminCode, String acdXML, int acdVersion,
          long timestamp, boolean isUpdatePADFile) throws ACDNotLoadedException;

  int getACDVersion(String pkgId, String adminCode);

  List<String> getDeliveryTemplateList(String pkgId, String adminCode);

  AdminControlDefMatrix getAdminControlDefMatrix(String pkgId, String adminCode);

  AdminControlDef getACDEmptyTestData(String pkgId, String adminCode);

  List<Timestamp[]> getACDTimestamp(String pkgId, String adminCode);
}
