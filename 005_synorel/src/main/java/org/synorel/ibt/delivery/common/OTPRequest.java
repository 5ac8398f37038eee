package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * A request for a one time password: how it is to be sent (by e-mail or to a phone), where to,
 * and the OAAM parameters of the station asking.
 */
public class OTPRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DELIVERY_EMAIL = "EMAIL";
    public static final String DELIVERY_PHONE = "PHONE";

    private String deliveryType;
    private String destination;
    private OAAMParams oaamParams;

    public OTPRequest(String deliveryType, String destination, OAAMParams oaamParams) {
        this.deliveryType = deliveryType;
        this.destination = destination;
        this.oaamParams = oaamParams;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getDestination() {
        return destination;
    }

    public OAAMParams getOaamParams() {
        return oaamParams;
    }
}
