package org.synorel.ibt.delivery.admin.common.biometrics;

import java.io.Serializable;

/**
 * A step (a decision or an action) of the outcome file of a biometric (fingerprint) transaction,
 * named by its Type attribute.
 */
public abstract class BiometricStep implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public BiometricStep(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
