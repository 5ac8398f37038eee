/*
 * Unchecked exception built from either a message or a wrapped Exception; there is no constructor
 * taking both.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class InvalidSerializedObjectException extends RuntimeException
{
    private static final long serialVersionUID = 2486281988819511826L;
    
    public InvalidSerializedObjectException(String msg)
    {
        super(msg);
    }
    
    public InvalidSerializedObjectException(Exception e)
    {
        super(e);
    }
}
