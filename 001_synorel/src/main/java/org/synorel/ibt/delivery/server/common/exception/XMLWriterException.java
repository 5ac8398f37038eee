/*
 * Checked exception, so throwing methods must declare it; besides a message and cause it has a
 * no-argument constructor that leaves both null.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLWriterException extends Exception
{
    private static final long serialVersionUID = 264251659566825740L;

    public XMLWriterException()
    {
    }

    /**
     * constructor takes a detail message
     * @param message
     */
    public XMLWriterException(String message)
    {
        super(message);
    }

    public XMLWriterException(Throwable cause)
    {
        super(cause);
    }

    public XMLWriterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
