/*
 * Supplies source XML for an administration: test data by test name, and delivery template and ACD
 * documents by assembler ID.
 */
package org.synorel.mst.cache;

import java.util.List;

public interface GetSourceXMLIF
{
    String getTestDataXML(String administrationId , String testName);
    List<String> getDeliveryTemplateXML(String administrationId , String assemblerId);
    List<String> getACDXML(String administrationId , String assemblerId);
}
