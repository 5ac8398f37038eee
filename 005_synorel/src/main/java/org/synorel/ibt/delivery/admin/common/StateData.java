package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * A state of the station's list of US states.
 */
public class StateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stateCode;
    private String stateName;

    public StateData(String stateCode, String stateName) {
        this.stateCode = stateCode;
        this.stateName = stateName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    @Override
    public String toString() {
        return stateName;
    }
}
