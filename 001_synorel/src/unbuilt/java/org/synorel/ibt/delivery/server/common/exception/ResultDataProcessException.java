package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;

/**
 * Checked exception that can also carry a ResultProcessLogData, attached after construction
 * through its setter.
 */
public class ResultDataProcessException extends Exception
{
    private static final long serialVersionUID = -3760447065259712382L;

    /**
     * No constructor sets this, so getResultProcessLogData returns null unless the setter was
     * called before throwing.
     */
    private ResultProcessLogData logData;
    
    public ResultDataProcessException(String msg)
    {
        super(msg);
    }
    
    public ResultDataProcessException(Exception e)
    {
        super(e);
    }
    
    public ResultDataProcessException(String msg, Exception e)
    {
        super(msg, e);
    }

    public ResultProcessLogData getResultProcessLogData()
    {
        return logData;
    }

    public void setResultProcessLogData(ResultProcessLogData logData)
    {
        this.logData = logData;
    }
}
