package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;

/**
 * Request that wraps one TestConfigData for insertion. It holds a reference to the caller's
 * object, not a copy.
 */
public class InsertTestConfig extends RequestBase {

    private TestConfigData configData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -472464230718903853L;

    /**
     * Creates a new InsertTestConfig instance.
     * 
     * @param configData - the TestConfigData object
     */
    public InsertTestConfig(TestConfigData configData) {
        this.configData = configData;
    }

    /**
     * This method is used to get TestConfigData object.
     * 
     * @return TestConfigData
     */
    public TestConfigData getConfigData() {
        return configData;
    }
}
