package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * The serverless CLEP portal's answer to a ticket consumption: nothing, or an error.
 */
public class PortalConsumeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private CompleteErrorInfo completeErrorInfo;

    public CompleteErrorInfo getCompleteErrorInfo() {
        return completeErrorInfo;
    }

    public void setCompleteErrorInfo(CompleteErrorInfo completeErrorInfo) {
        this.completeErrorInfo = completeErrorInfo;
    }

    /** True when the portal answered with an error. */
    public boolean isError() {
        return completeErrorInfo != null;
    }
}
