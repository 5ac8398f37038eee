package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * An ADA accommodation of an appointment: its code, the alternate code, and the time multiplier
 * the accommodation grants.
 */
public class STNADAOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String adaCode;
    private String adaAltCode;
    /** Null when the accommodation grants no extra time. */
    private Float timeMultiplier;

    public STNADAOption(String adaCode, String adaAltCode) {
        this.adaCode = adaCode;
        this.adaAltCode = adaAltCode;
    }

    public String getAdaCode() {
        return adaCode;
    }

    public String getAdaAltCode() {
        return adaAltCode;
    }

    public Float getTimeMultiplier() {
        return timeMultiplier;
    }
}
