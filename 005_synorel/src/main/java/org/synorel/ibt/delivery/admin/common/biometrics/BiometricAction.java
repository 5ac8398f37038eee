package org.synorel.ibt.delivery.admin.common.biometrics;

/**
 * An action the biometric transaction took, with the error it reported if any.
 */
public class BiometricAction extends BiometricStep {

    private static final long serialVersionUID = 1L;

    /** Error code; null when the action reported no error. */
    private String code;
    private String description;

    public BiometricAction(String name) {
        super(name);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
