package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * The serverless CLEP portal's answer to a final status report, with the XML it returned.
 */
public class PortalFinalStatusResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String xml;
    private CompleteErrorInfo completeErrorInfo;

    public String getXml() {
        return xml;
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
