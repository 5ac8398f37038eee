/*
 * Converts a test center from the external iser client model into RegData.TestCenterType, copying
 * the codes, name, address parts, time zone and both flags field by field.
 */
package org.synorel.ibt.registration;

public class RegDataUtil {

    public static  RegData.TestCenterType createTestCenterType(org.synorel.ibt.external.clients.iser.TestCenterType value) {
       RegData.TestCenterType testCenter = new RegData.TestCenterType();
        // The ETS code becomes the main test center code, and the Prometric code is kept alongside
        // it.
        testCenter.setTestCenterCode(value.getETSTestCenterCode());
        testCenter.setPrometricTestCenterCode(value.getPrometricTestCenterCode());
        testCenter.setName(value.getName());

        // Always five slots, the most setAddress accepts, filled in order from the five source
        // lines whatever their values.
        String[] strArray = new String[5];
        strArray[0] = value.getAddress().getAddressLine1();
        strArray[1] = value.getAddress().getAddressLine2();
        strArray[2] = value.getAddress().getAddressLine3();
        strArray[3] = value.getAddress().getAddressLine4();
        strArray[4] = value.getAddress().getAddressLine5();

        testCenter.setAddress(strArray);
        testCenter.setCity(value.getAddress().getCity());
        testCenter.setStateProvince(value.getAddress().getStateProvinceCode());
        testCenter.setCountryCode(value.getAddress().getCountryCode());
        testCenter.setPostalCode(value.getAddress().getPostalCode());
        testCenter.setTimeZone(value.getTimeZone());
        testCenter.setInterruptedFlag(value.isInterruptedFlag());
        testCenter.setCacheProxyServer(value.isCacheProxyServer());
        // Site type is not copied, so the result keeps the APnC default.
        return testCenter;
    }


}
