package org.synorel.ibt.delivery.admin.common.uisp;

import java.io.Serializable;
import java.util.Map;

/**
 * What the biometric (UISP) service answered: its result data, or the error it reported.
 */
public class BiometricResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> responseData;
    private String error;

    public Map<String, Object> getResponseData() {
        return responseData;
    }

    public void setResponseData(Map<String, Object> responseData) {
        this.responseData = responseData;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
