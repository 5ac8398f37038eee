/*
 * Unchecked exception holding only a message, passed straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class KeyRequestException extends RuntimeException
{

    private static final long serialVersionUID = -7627932730600379990L;

    public KeyRequestException(String msg)
    {
        super(msg);
    }
}
