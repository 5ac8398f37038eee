/*
 * Checked exception for communication failures, carrying a message and, optionally, the underlying
 * cause.
 */
package org.synorel.ibt.delivery.client.communication;

public class CommunicationException extends Exception
{

    public CommunicationException(String message)
    {
        super(message);
    }

    public CommunicationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
