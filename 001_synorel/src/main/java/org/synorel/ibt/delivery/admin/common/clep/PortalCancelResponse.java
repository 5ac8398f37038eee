package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.List;

/**
 * The serverless CLEP portal's answer to a check-in cancellation: the links it returned, or an
 * error.
 */
public class PortalCancelResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> links;
    private CompleteErrorInfo completeErrorInfo;

    public List<String> getLinks() {
        return links;
    }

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
