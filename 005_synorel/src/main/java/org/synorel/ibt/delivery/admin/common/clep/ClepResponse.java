package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

/**
 * 
 * A generic response from checkin or cancel <br>
 * 
 */
public abstract class ClepResponse implements Serializable {
    private static final long serialVersionUID = -2489649298728577315L;

    private CompleteErrorInfo completeErrorInfo = null;

    /**
     * Default constructor
     */
    protected ClepResponse() {

    }

    public ClepResponse(CompleteErrorInfo inCompleteErrorInfo) {
        completeErrorInfo = inCompleteErrorInfo;
    }

    /**
     * @return the completeErrorInfo.
     */
    public CompleteErrorInfo getCompleteErrorInfo() {
        return completeErrorInfo;
    }

    /**
     * @return true if this represents an error.
     */
    public boolean isError() {
        return (completeErrorInfo != null);
    }

}
