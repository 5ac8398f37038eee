/*
 * Unchecked exception holding only a message, passed straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class ResultWriteException extends RuntimeException
{
    private static final long serialVersionUID = -6372061486468456012L;
    
    public ResultWriteException(String msg)
    {
        super(msg);
    }
}
