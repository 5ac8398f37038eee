/*
 * Unchecked exception holding only a message, passed straight to RuntimeException.
 */
package org.synorel.ibt.delivery.server.common.exception;

public class XMLNoDeltaException extends RuntimeException
{
    private static final long serialVersionUID = 683214734833790970L;
    
    public XMLNoDeltaException(String s)
    {
        super(s);
    }
}
