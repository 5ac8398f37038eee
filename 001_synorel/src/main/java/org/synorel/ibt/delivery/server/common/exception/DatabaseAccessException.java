/*
 * Unchecked exception whose constructors forward a message, a cause or both to RuntimeException,
 * and which can also carry a ServerExceptionData.
 */
package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;

/**
 * to indicate the exception(s) occurred during the database retrieving.
 *
 */
public class DatabaseAccessException extends RuntimeException
{
    private static final long serialVersionUID = -5435566959704101491L;
    /**
     * No constructor sets this, so it stays null unless setServerExceptionData is called before
     * the throw; handlers must allow for null.
     */
    private ServerExceptionData serverExceptionData;

    public DatabaseAccessException(String msg)
    {
        super(msg);
    }
    
    public DatabaseAccessException(Exception e)
    {
        super(e);
    }
    
    public DatabaseAccessException(String msg, Exception e)
    {
        super(msg, e);
    }
    
    public ServerExceptionData getServerExceptionData()
    {
        return serverExceptionData;
    }

    public void setServerExceptionData(ServerExceptionData serverExceptionData)
    {
        this.serverExceptionData = serverExceptionData;
    }
}
