package org.synorel.ibt.delivery.admin.common.biometrics;

/**
 * The Class BiometricsProcessResult.
 */
public class BiometricsProcessResult {

    /** The Constant SUCCESS. */
    public static final int SUCCESS = 0;
    
    /** The Constant WARNING. */
    public static final int WARNING = 1;
    
    /** The Constant ERROR. */
    public static final int ERROR = 2;
    
    /** The result type. */
    private int resultType;
    
    /** The biometric error. */
    private BiometricError biometricError;
    
    /** The override reason. */
    private String overrideReason;
    
    /** The attachments. */
    private String attachments = "";

    /**
     * Instantiates a new biometrics process result.
     * 
     * @param success
     *            the success
     * @param error
     *            the error
     * @param attachments
     *            the attachments
     */
    public BiometricsProcessResult(int success, BiometricError error, String attachments) {
        // resultType must be SUCCESS, WARNING or ERROR; any other value makes all three checks
        // return false.
        this.resultType = success;
        this.biometricError = error;
        this.attachments = attachments;
    }

    /**
     * Instantiates a new biometrics process result.
     * 
     * @param success
     *            the success
     * @param error
     *            the error
     */
    public BiometricsProcessResult(int success, BiometricError error) {
        this.resultType = success;
        this.biometricError = error;
    }

    /**
     * Instantiates a new biometrics process result.
     * 
     * @param success
     *            the success
     */
    public BiometricsProcessResult(int success) {
        // This leaves biometricError null, so getErrorText would throw for results built this way.
        this.resultType = success;
    }

    /**
     * Checks if is success.
     * 
     * @return true, if is success
     */
    public boolean isSuccess() {
        if (resultType == SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is warning.
     * 
     * @return true, if is warning
     */
    public boolean isWarning() {
        if (resultType == WARNING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is error.
     * 
     * @return true, if is error
     */
    public boolean isError() {
        if (resultType == ERROR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the biometric error.
     * 
     * @return the biometric error
     */
    public BiometricError getBiometricError() {
        return biometricError;
    }

    /**
     * Gets the attachments.
     * 
     * @return the attachments
     */
    public String getAttachments() {
        return attachments;
    }

    /**
     * Gets the error text.
     * 
     * @return the error text
     */
    public String getErrorText() {
        // A blank or null reason yields just the error name, for example "Biometric process
        // cancelled"; otherwise a hyphen and the reason are appended.
        if (overrideReason == null || overrideReason.trim().equals("")) {
            return biometricError.getName();
        } else {
            return biometricError.getName() + "-" + overrideReason;
        }
    }

    /**
     * Gets the override reason.
     * 
     * @return the override reason
     */
    public String getOverrideReason() {
        return overrideReason;
    }

    /**
     * Sets the override reason.
     * 
     * @param overrideReason
     *            the new override reason
     */
    public void setOverrideReason(String overrideReason) {
        this.overrideReason = overrideReason;
    }
}
