package org.synorel.ibt.delivery.admin.common.uisp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to check a candidate's biometric sample with the biometric (UISP) service. Properties
 * the request carries beyond its data (e.g. appointment-id, regsys-id) are kept by name.
 */
public class BiometricRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private RequestData requestData;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData requestData) {
        this.requestData = requestData;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

}
