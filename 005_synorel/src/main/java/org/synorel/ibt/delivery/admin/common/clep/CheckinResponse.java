/*
 * Outcome of a check-in: either the candidate built from the portal's data or error info. The
 * candidate constructor leaves the inherited error null, so isError is false, and the error
 * constructor leaves the candidate null.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNCandidate;

/**
 * 
 * A response from checkin <br>
 * 
 */
public class CheckinResponse extends ClepResponse implements Serializable {
    private static final long serialVersionUID = 206689585651538481L;

    private STNCandidate stnCandidate = null;

    public CheckinResponse(STNCandidate inCandidate) {
        stnCandidate = inCandidate;
    }

    public CheckinResponse(CompleteErrorInfo completeErrorInfo) {
        super(completeErrorInfo);
    }

    public STNCandidate getCandidate() {
        return stnCandidate;
    }

}
