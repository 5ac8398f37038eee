/*
 * Wraps a single DeliveryWeight instance as the config data of a serializable request; it is fixed
 * once the object is built.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;

public class InsertTestConfig extends RequestBase {
    private static final long serialVersionUID = -472464230718903853L;
    private DeliveryWeight configData;

    public InsertTestConfig(DeliveryWeight configData) {
        this.configData = configData;
    }

    public DeliveryWeight getConfigData() {
        return configData;
    }
}
