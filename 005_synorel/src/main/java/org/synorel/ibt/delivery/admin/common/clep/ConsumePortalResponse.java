/*
 * Wraps a response XML string together with an optional error object. When the error is a clep
 * Error, it is copied into a CompleteErrorInfo so callers can read it without the SOAP type.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

public class ConsumePortalResponse implements Serializable
{
    private static final long serialVersionUID = -1381570017791517253L;
    private CompleteErrorInfo completeErrorInfo;
    private String xml;

    public ConsumePortalResponse(String xml, Object errorObj)
    {
        this.xml = xml;
        if (errorObj == null)
            return;

        // An error object of any other type is ignored: isError stays false and
        // getCompleteErrorInfo returns null.
        if (errorObj instanceof org.synorel.ibt.external.client.clep.Error)
        {
            this.errorObj = (org.synorel.ibt.external.client.clep.Error) errorObj;
            this.completeErrorInfo =
                    new CompleteErrorInfo(this.errorObj.getErrorCode(), this.errorObj.getUserMessage(),
                            this.errorObj.getUserMessage(), this.errorObj.getUserMessage());
        }

    }

    private org.synorel.ibt.external.client.clep.Error errorObj;

    /**
     * errorObj is set only together with completeErrorInfo, so a true result here means
     * getCompleteErrorInfo is non-null.
     */
    public boolean isError()
    {
        return errorObj != null ? true : false;
    }

    public CompleteErrorInfo getCompleteErrorInfo()
    {
        return completeErrorInfo != null ? this.completeErrorInfo : null;
    }

    /**
     * @return the xml
     */
    public String getXml()
    {
        return this.xml;

    }
}
