package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;

/**
 * Request that replaces the test configuration of one package with the given array.
 */
public class ReplaceTestConfig extends RequestBase {

    private String pkgId;

    private TestConfigData[] dataList;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 8386392066705496812L;

    /**
     * Creates a new ReplaceTestConfig instance.
     * 
     * @param pkgId - the original identifier of the Package
     * @param dataList - an array of TestConfigData objects
     */
    public ReplaceTestConfig(String pkgId, TestConfigData[] dataList) {
        this.pkgId = pkgId;
        // The array is kept by reference, not copied. Later changes to its elements show through
        // getDataList.
        this.dataList = dataList;
    }

    /**
     * Returns the original identifier of the Package.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the array of TestConfigData objects.
     * 
     * @return data list
     */
    public TestConfigData[] getDataList() {
        return dataList;
    }
}
