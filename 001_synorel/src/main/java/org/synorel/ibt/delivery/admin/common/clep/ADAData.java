package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * An ADA accommodation of a CLEP candidate: its code and, where it grants extra time, the time
 * multiplier.
 */
public class ADAData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /** Null when the accommodation grants no extra time. */
    private Float timeMultiplier;

    public ADAData(String code, Float timeMultiplier) {
        this.code = code;
        this.timeMultiplier = timeMultiplier;
    }

    public String getCode() {
        return code;
    }

    public Float getTimeMultiplier() {
        return timeMultiplier;
    }

}
