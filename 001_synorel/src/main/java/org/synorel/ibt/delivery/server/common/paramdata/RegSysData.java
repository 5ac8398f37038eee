/*
 * Immutable serializable pair of a registration-system id and its description, with a display form
 * that puts the description first.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class RegSysData implements Serializable {
    private static final long serialVersionUID = 5986401171558676142L;

    private String regSysId;
    private String description;

    public RegSysData(String regSysId, String description) {
        this.regSysId = regSysId;
        this.description = description;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Renders as "description - id", so a null field shows up as the text null.
        return description + " - " + regSysId;
    }
}
