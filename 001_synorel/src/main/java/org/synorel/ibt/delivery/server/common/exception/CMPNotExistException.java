/*
 * Unchecked, so callers need not declare it; the three constructors pass a message, a cause, or
 * both straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the CMP file does not exist
 *
 */
public class CMPNotExistException extends RuntimeException
{
    private static final long serialVersionUID = 5354153186160573900L;

    public CMPNotExistException(String msg)
    {
        super(msg);
    }
    
    public CMPNotExistException(Exception e)
    {
        super(e);
    }

    public CMPNotExistException(String msg, Exception e)
    {
        super(msg, e);
    }
}
