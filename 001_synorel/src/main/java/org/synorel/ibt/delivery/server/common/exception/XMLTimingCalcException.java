/*
 * Unchecked exception with four constructors; the no-argument one leaves message and cause null,
 * and the cause parameters accept any Throwable, not only Exception.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLTimingCalcException extends RuntimeException
{
    private static final long serialVersionUID = -6985191997663059550L;

    /**
     * Leaves getMessage() and getCause() both null.
     */
    public XMLTimingCalcException()
    {
    }

    /**
     * constructor takes a detail message
     * @param message
     */
    public XMLTimingCalcException(String message)
    {
        super(message);
    }

    public XMLTimingCalcException(Throwable cause)
    {
        super(cause);
    }

    public XMLTimingCalcException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
