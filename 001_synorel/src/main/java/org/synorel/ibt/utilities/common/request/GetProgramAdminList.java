/*
 * Holds one day count, set in the constructor. No range check is made, so zero or negative values
 * pass through unchanged.
 */
package org.synorel.ibt.utilities.common.request;

public class GetProgramAdminList extends RequestBase {
    private static final long serialVersionUID = 5494546577465569152L;
    private int pastDays;

    public GetProgramAdminList(int pastDays) {
        this.pastDays = pastDays;
    }

    public int getPastDays() {
        return pastDays;
    }
}
