package org.synorel.ibt.delivery.admin.common.biometrics;

import java.util.HashMap;
import java.util.Map;

/**
 * A decision of the biometric transaction: its outcome (Yes or not) and the attachments that came
 * with it.
 */
public class BiometricDecision extends BiometricStep {

    private static final long serialVersionUID = 1L;

    private boolean outcome;
    private Map<String, String> attachments = new HashMap<String, String>();

    public BiometricDecision(String name, boolean outcome) {
        super(name);
        this.outcome = outcome;
    }

    public boolean isOutcome() {
        return outcome;
    }

    public Map<String, String> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, String> attachments) {
        this.attachments = attachments;
    }

}
