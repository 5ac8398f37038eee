/*
 * Supplies test, delivery template and ACD XML as strings. Each stored record is read through
 * ServerUtility.getResult1AccessUtilities() and inflated with ServerUtility.uncompressData, which
 * is passed the record's stored uncompressed size. Bytes become text through new String(byte[]),
 * which uses the platform default charset.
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
 * AdminCacheXMLLoader class loads all xml's for Delivery Model to retrieve 
 * relevant information
 */
public class AdminCacheXMLLoader implements GetSourceXMLIF {

  public AdminCacheXMLLoader() {
  }

  
  public String getTestDataXML(String packageName, String testName) {
    TestParamData testParamData = ServerUtility.getResult1AccessUtilities()
        .getTestData(packageName, testName);
    // Returns null when no test record exists for the package and test name.
    if (testParamData != null) {
      byte[] b = ServerUtility.uncompressData(testParamData.getTestXMLData(), 
          testParamData.getUnCompressedSize());
      return new String(b);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public List<String> getDeliveryTemplateXML(String packageName, String adminCode) {
    List<DeliveryTemplateParamData> deliveryTemplateParamDataList = 
        ServerUtility.getResult1AccessUtilities().getDeliveryTemplateData(packageName, adminCode);
    List<String> deliveryTemplateXMLList = new ArrayList<String>();
    // Yields one string per record, in the order the records were returned; no records gives an
    // empty list.
    for (DeliveryTemplateParamData deliverytemplateParamData : deliveryTemplateParamDataList) {
      byte[] b = ServerUtility.uncompressData(deliverytemplateParamData.getTemplateXMLData(), 
          deliverytemplateParamData.getUnCompressedSize());
      String xmlData = new String(b);
      deliveryTemplateXMLList.add(xmlData);
    }
    return deliveryTemplateXMLList;
  }


  public List<String> getACDXML(String packageName, String adminCode) {
    ACDParamData acdParamData = ServerUtility.getResult1AccessUtilities()
        .getACDData(packageName, adminCode);
    if (acdParamData != null) {
      // The result is a pair: the XML at index 0 and the ACD version as a decimal string at index
      // 1, so version 3 gives [xml, "3"]. It is null when no ACD record exists.
      List<String> testXMLList = new ArrayList<String>();
      byte[] b = ServerUtility.uncompressData(acdParamData.getAcdXMLData(), acdParamData
          .getUnCompressedSize());
      String acdXML = new String(b);
      testXMLList.add(acdXML);
      testXMLList.add(String.valueOf(acdParamData.getAcdVersion()));
      return testXMLList;
    }
    return null;
  }
  

}
