package org.synorel.ibt.registration;

import org.synorel.ibt.external.clients.iser.TestCenterType;

/**
 * Utility class for RegData.
 */
public class RegDataUtil {

  /**
   * Creates a testcenter type object using the data from testcenter type source object.
   *
   * @param in test center type data source object.
   * @return test center type object
   */
  public static RegData.TestCenterType createTestCenterType(TestCenterType in) {
    // Every field of the address block is read through in.getAddress(), so a source with no
    // address fails with a NullPointerException before any value is returned.
    RegData.TestCenterType testCenterType = new RegData.TestCenterType();
    testCenterType.setTestCenterCode(in.getETSTestCenterCode());
    testCenterType.setPrometricTestCenterCode(in.getPrometricTestCenterCode());
    testCenterType.setName(in.getName());
    // The five address lines are copied in order into a fixed five-element array; blank lines from
    // the source are kept as they are, not dropped.
    testCenterType.setAddress(new String[] { in.getAddress().getAddressLine1(),
        in.getAddress().getAddressLine2(), in.getAddress().getAddressLine3(),
        in.getAddress().getAddressLine4(), in.getAddress().getAddressLine5() });
    testCenterType.setCity(in.getAddress().getCity());
    testCenterType.setStateProvince(in.getAddress().getStateProvinceCode());
    testCenterType.setCountryCode(in.getAddress().getCountryCode());
    testCenterType.setPostalCode(in.getAddress().getPostalCode());
    testCenterType.setTimeZone(in.getTimeZone());
    testCenterType.setInterruptedFlag(in.isInterruptedFlag());
    testCenterType.setCacheProxyServer(in.isCacheProxyServer());
    return testCenterType;

  }

}
