package org.synorel.ibt.delivery.admin.common.clep;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

/**
 * A check-in request of a remote proctored (RP) CLEP test: the ticket and the candidate's password;
 * no last name is sent.
 */
public class ClepRPRequest extends ClepRequest {

    private static final long serialVersionUID = 1L;

    private String password;

    public ClepRPRequest(ProgramAdmin progAdmin, String ticketID, String testCenterCode, boolean roundTripTestInd,
            String password) {
        super(progAdmin, ticketID, "", testCenterCode, roundTripTestInd);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

}
