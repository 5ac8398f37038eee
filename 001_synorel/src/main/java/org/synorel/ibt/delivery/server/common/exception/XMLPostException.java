/*
 * Unchecked exception with four constructors; the no-argument one leaves both message and cause
 * null, and the others accept any Throwable as cause.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLPostException extends RuntimeException
{
    private static final long serialVersionUID = -3411753865244328378L;

    /**
     * Leaves getMessage() and getCause() both null.
     */
    public XMLPostException()
    {
    }

    /**
     * constructor takes a detail message
     * @param message
     */
    public XMLPostException(String message)
    {
        super(message);
    }

    public XMLPostException(Throwable cause)
    {
        super(cause);
    }

    public XMLPostException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
