package org.synorel.ibt.delivery.admin.common.uisp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Whether the biometric service is available, for each modality (FACE, VOICE), and why not.
 */
public class BiometricServiceAvailabilityResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean supported;
    private Map<String, Boolean> mapServiceSupported = new HashMap<String, Boolean>();
    private int reasonCode;
    private String reasonDesc;

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public Map<String, Boolean> getMapServiceSupported() {
        return mapServiceSupported;
    }

    public void setMapServiceSupported(Map<String, Boolean> mapServiceSupported) {
        this.mapServiceSupported = mapServiceSupported;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }

}
