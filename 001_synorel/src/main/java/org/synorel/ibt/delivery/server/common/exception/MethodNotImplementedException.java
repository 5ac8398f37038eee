/*
 * Unchecked exception holding only a message, passed straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class MethodNotImplementedException extends RuntimeException
{
    private static final long serialVersionUID = 8716257529682739674L;
    
    public MethodNotImplementedException(String msg)
    {
        super(msg);
    }
}
