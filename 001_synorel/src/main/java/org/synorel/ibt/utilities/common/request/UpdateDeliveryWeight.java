/*
 * Wraps one DeliveryWeight object in a serializable request; the constructor stores the reference,
 * and getDeliveryWeight hands back that same object.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;

public class UpdateDeliveryWeight extends RequestBase {
    private static final long serialVersionUID = -2488616796470673378L;
    private DeliveryWeight deliveryWeight;

    public UpdateDeliveryWeight(DeliveryWeight deliveryWeight) {
        this.deliveryWeight = deliveryWeight;
    }

    public DeliveryWeight getDeliveryWeight() {
        return deliveryWeight;
    }
}
