package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import org.synorel.ibt.external.client.clep.Error;

/**
 * Wraps the portal's answer to a final status call: the raw XML, and the error if the portal
 * returned one.
 */
public class FinalStatusPortalResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String xml;
    private CompleteErrorInfo completeErrorInfo;

    public FinalStatusPortalResponse(final String xmlIn, final Object obj) {
        xml = xmlIn;
        if (obj instanceof Error) {
            Error errorObj = (Error) obj;
            completeErrorInfo = new CompleteErrorInfo(errorObj.getErrorCode(), errorObj.getUserMessage(),
                    errorObj.getUserMessage(), errorObj.getUserMessage());
        }
    }

    public String getXml() {
        return xml;
    }

    public CompleteErrorInfo getCompleteErrorInfo() {
        return completeErrorInfo;
    }

    /** True when the portal answered with an error. */
    public boolean isError() {
        return completeErrorInfo != null;
    }
}
