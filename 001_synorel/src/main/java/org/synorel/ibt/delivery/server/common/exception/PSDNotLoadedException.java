/*
 * Unchecked exception holding only a message, passed straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class PSDNotLoadedException extends RuntimeException
{
    private static final long serialVersionUID = -9068381079694622277L;

    public PSDNotLoadedException(String msg)
    {
        super(msg);
    }
}
