package org.synorel.ibt.delivery.admin.common.clep;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

/**
 * A request to report the final status of a CLEP ticket's test to the portal.
 */
public class ClepFinalStatusRequest extends ClepRequest {

    private static final long serialVersionUID = 1L;

    private int status;

    public ClepFinalStatusRequest(ProgramAdmin progAdmin, String ticketID, String lastName, String testCenterCode,
            boolean roundTripTestInd) {
        super(progAdmin, ticketID, lastName, testCenterCode, roundTripTestInd);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
