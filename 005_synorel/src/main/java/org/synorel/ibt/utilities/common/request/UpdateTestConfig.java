package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;

/**
 * Request that wraps one TestConfigData for update. It holds a reference to the caller's object.
 */
public class UpdateTestConfig extends RequestBase {

    private TestConfigData configData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -2488616796470673378L;

    /**
     * Creates a new UpdateTestConfig instance.
     * 
     * @param configData - a TestConfigData object
     */
    public UpdateTestConfig(TestConfigData configData) {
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
