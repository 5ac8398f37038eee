package org.synorel.ibt.delivery.admin.common.uisp;

import java.io.Serializable;

/**
 * The data of a biometric (UISP) request: the candidate's appointment, the customer profile, and
 * the sample to check.
 */
public class RequestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appointmentNumber;
    private String registrationSystemId;
    private String customerProfileName;
    private Sample sample;

    public String getAppointmentNumber() {
        return appointmentNumber;
    }

    public void setAppointmentNumber(String appointmentNumber) {
        this.appointmentNumber = appointmentNumber;
    }

    public String getRegistrationSystemId() {
        return registrationSystemId;
    }

    public void setRegistrationSystemId(String registrationSystemId) {
        this.registrationSystemId = registrationSystemId;
    }

    public String getCustomerProfileName() {
        return customerProfileName;
    }

    public void setCustomerProfileName(String customerProfileName) {
        this.customerProfileName = customerProfileName;
    }

    public Sample getSample() {
        return sample;
    }

    public void setSample(Sample sample) {
        this.sample = sample;
    }

    /** A biometric sample: its modality (e.g. FACE, VOICE) and its data, Base64 encoded. */
    public static class Sample implements Serializable {

        private static final long serialVersionUID = 1L;

        private String modalityType;
        private String data;

        public String getModalityType() {
            return modalityType;
        }

        public void setModalityType(String modalityType) {
            this.modalityType = modalityType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
