/*
 * Supplies the admin cache with source XML for one package and admin code: test data, delivery
 * templates and the ACD. Each method first splits the incoming pkgId through
 * ServerUtility.getPackageAndTestSetId into a package id and a test-set id. It then fetches the
 * stored record through the result access utilities and turns its compressed bytes back into a
 * String using the platform default charset. A missing record yields null for test data and for
 * the ACD.
 */
package org.synorel.ibt.delivery.server.model.admincache;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.paramdata.ACDParamData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryTemplateParamData;
import org.synorel.ibt.delivery.server.common.paramdata.TestParamData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.cache.GetSourceXMLIF;

/**
 * Supplies test data, delivery template and ACD XML for the admin cache.
 *
 */
public class AdminCacheXMLLoader implements GetSourceXMLIF {

  /**
   * @see org.synorel.mst.cache.GetSourceXMLIF#getTestDataXML(java.lang.String, java.lang.String)
   */
  @Override
  public String getTestDataXML(String pkgId, String adminCode) {
    // pkgId is overwritten with the split package id, so every later call uses it rather than the
    // argument as passed.
    String[] s = ServerUtility.getPackageAndTestSetId(pkgId, adminCode);
    pkgId = s[0];
    String tssId = s[1];
    TestParamData testParam = ServerUtility.getResult1AccessUtilities().getTestData(pkgId, tssId,
            adminCode);
    if (testParam != null) {
      // Decompressed unconditionally, unlike delivery templates, which are decompressed only when
      // a positive size is stored.
      byte[] bytes = ServerUtility.uncompressData(
              testParam.getTestXMLData(), testParam.getUnCompressedSize());
      return new String(bytes);
    }
    return null;
  }

  /**
   * @see org.synorel.mst.cache.GetSourceXMLIF#getDeliveryTemplateXML(java.lang.String,
   * java.lang.String)
   */
  @Override
  public List<String> getDeliveryTemplateXML(String pkgId, String adminCode) {
    String[] s = ServerUtility.getPackageAndTestSetId(pkgId, adminCode);
    pkgId = s[0];
    String tssId = s[1];
    List<DeliveryTemplateParamData> list = ServerUtility.getResult1AccessUtilities()
            .getDeliveryTemplateData(pkgId, tssId, adminCode);
    List<String> dtList = new ArrayList<String>();
    byte[] bytes;
    // The list is iterated without a null check; an empty list gives an empty result.
    for (DeliveryTemplateParamData dt : list) {
      // A stored size of zero or less marks uncompressed data, so for size 0 the bytes go straight
      // into the String.
      if (dt.getUnCompressedSize() > 0) {
        // Decompressed
        bytes = (ServerUtility.uncompressData(
                dt.getTemplateXMLData(), dt.getUnCompressedSize()));
      } else {
        // No decompression required
        bytes = dt.getTemplateXMLData();
      }
      dtList.add(new String(bytes));
    }
    return dtList;

  }

  /**
   * @see org.synorel.mst.cache.GetSourceXMLIF#getACDXML(java.lang.String, java.lang.String)
   */
  @Override
  public List<String> getACDXML(String pkgId, String adminCode) {
    String[] s = ServerUtility.getPackageAndTestSetId(pkgId, adminCode);
    pkgId = s[0];
    String tssId = s[1];
    ACDParamData acdParam = ServerUtility.getResult1AccessUtilities().getACDData(pkgId, tssId,
            adminCode);
    if (acdParam != null) {

      // Two entries: index 0 holds the ACD XML and index 1 the version as decimal text, so version
      // 3 becomes "3".
      List<String> acd = new ArrayList<String>();
      byte[] bytes = ServerUtility.uncompressData(acdParam.getAcdXMLData(),
              acdParam.getUnCompressedSize());
      acd.add(new String(bytes));
      acd.add(String.valueOf(acdParam.getAcdVersion()));
      return acd;
    }
    return null;
  }

}
