package org.synorel.ibt.delivery.common;

import java.io.Serializable;
import java.util.Date;

/**
 * A biometric sample captured for a candidate (a face photo or a voice recording) with how it was
 * captured: its modality, the date, the number of attempts, the duration, the quality check and
 * the checksum of the capture configuration.
 */
public class BiometricData implements Serializable, Cloneable {

    /** @return a shallow copy (the sample bytes are shared) */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private static final long serialVersionUID = 1L;

    /** The kinds of biometric sample. */
    public enum ModalityType {
        FACE("Face"), VOICE("Voice");

        private final String value;

        private ModalityType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /** Who is checked by a biometric service. */
    public enum BiometricMode {
        FACE_TEST_TAKER("FaceTestTaker"), VOICE_TEST_TAKER("VoiceTestTaker"), FACE_STAFF("FaceStaff");

        private final String value;

        private BiometricMode(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private ModalityType modalityType;
    private byte[] biometricData;
    private Date captureDate;
    private long captureAttempts;
    private long captureDuration;
    private long qualityCheckPass;
    private String configChecksum;

    public ModalityType getModalityType() {
        return modalityType;
    }

    public void setModalityType(ModalityType modalityType) {
        this.modalityType = modalityType;
    }

    public byte[] getBiometricData() {
        return biometricData;
    }

    public void setBiometricData(byte[] biometricData) {
        this.biometricData = biometricData;
    }

    public Date getCaptureDate() {
        return captureDate;
    }

    public void setCaptureDate(Date captureDate) {
        this.captureDate = captureDate;
    }

    public long getCaptureAttempts() {
        return captureAttempts;
    }

    public void setCaptureAttempts(long captureAttempts) {
        this.captureAttempts = captureAttempts;
    }

    public long getCaptureDuration() {
        return captureDuration;
    }

    public void setCaptureDuration(long captureDuration) {
        this.captureDuration = captureDuration;
    }

    /**
     * @return the result of the quality check: 1 passed, 0 failed
     */
    public long getQualityCheckPass() {
        return qualityCheckPass;
    }

    public void setQualityCheckPass(long qualityCheckPass) {
        this.qualityCheckPass = qualityCheckPass;
    }

    public String getConfigChecksum() {
        return configChecksum;
    }

    public void setConfigChecksum(String configChecksum) {
        this.configChecksum = configChecksum;
    }
}
