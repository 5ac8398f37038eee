package org.synorel.ibt.utilities.common.exception;

/**
 * Throw when any general error occurs in the server utility classes.
 */

public class ServerUtilityException extends RuntimeException
{
    /**
     * Sets message property to supplied argument.
     *
     * @param msg message string
     */
    public ServerUtilityException(String msg)
    {
        // Unchecked exception, so callers are not forced to catch it.
        super(msg);
    }

    /**
     * Saves copy of exception that caused this one. The string version of the
     * exception is used as the message property.
     */
    public ServerUtilityException(Exception e)
    {
        // Takes the cause; the message becomes the cause's toString().
        super(e);
    }

    public ServerUtilityException(String msg, Exception e)
    {
        // Keeps both the caller's message and the original cause.
        super(msg, e);
    }

    // ------------------------------------- member variables
    private static final long serialVersionUID = -8434721270641903388L;

} // ServerUtilityException
