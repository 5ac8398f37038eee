/*
 * Unchecked exception with four constructors; the no-argument one leaves message and cause null,
 * and the cause parameters accept any Throwable.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLWriterFileAccessException extends RuntimeException
{
    private static final long serialVersionUID = 3441779855241397711L;

    /**
     * Leaves getMessage() and getCause() both null.
     */
    public XMLWriterFileAccessException()
    {
    }

    /**
     * constructor takes a detail message
     * @param message
     */
    public XMLWriterFileAccessException(String message)
    {
        super(message);
    }

    public XMLWriterFileAccessException(Throwable cause)
    {
        super(cause);
    }

    public XMLWriterFileAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
