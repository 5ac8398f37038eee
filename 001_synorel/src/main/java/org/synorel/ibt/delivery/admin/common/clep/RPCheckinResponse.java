package org.synorel.ibt.delivery.admin.common.clep;

import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;

/**
 * The result of a remote proctored CLEP check-in: the registration built for the candidate, or an
 * error.
 */
public class RPCheckinResponse extends ClepResponse {

    private static final long serialVersionUID = 1L;

    private RegData regData;
    private ClepExtraRegData clepExtraRegData;

    public RPCheckinResponse(CompleteErrorInfo completeErrorInfo) {
        super(completeErrorInfo);
    }

    public RPCheckinResponse(RegData regData, ClepExtraRegData clepExtraRegData) {
        this.regData = regData;
        this.clepExtraRegData = clepExtraRegData;
    }

    public RegData getRegData() {
        return regData;
    }

    public ClepExtraRegData getClepExtraRegData() {
        return clepExtraRegData;
    }

}
