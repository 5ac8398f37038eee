/*
 * Carries four error strings (code, user message, more info, detail), set once in the constructor
 * and read through getters.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * A data object to store CompleteErrorInfo Information without dependency on the generated SOAP web
 * clients.
 */

public class CompleteErrorInfo implements Serializable
{
    private static final long serialVersionUID = -8907592820865205435L;
    private String errorCode;
    private String userMessage;
    private String moreInfo;
    private String detailMessage;

    /**
     * ConsumePortalResponse calls this with the same user message for userMessage, moreInfo and
     * detailMessage, so those three fields can be identical.
     */
    public CompleteErrorInfo(String errorCode, String userMessage, String moreInfo, String detailMessage)
    {
        super();
        this.errorCode = errorCode;
        this.userMessage = userMessage;
        this.moreInfo = moreInfo;
        this.detailMessage = detailMessage;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getUserMessage()
    {
        return userMessage;
    }

    public String getMoreInfo()
    {
        return moreInfo;
    }

    public String getDetailMessage()
    {
        return detailMessage;
    }
}
