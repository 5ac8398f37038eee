/*
 * Checked, unlike most exceptions in this package, so any method that throws it must declare it or
 * catch it.
 */
package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the exception(s) occurred during XML parsing process
 *
 */
public class XMLParseException extends Exception
{
    private static final long serialVersionUID = 4203631361201779599L;

    public XMLParseException(String msg)
    {
        super(msg);
    }
    
    public XMLParseException(Exception e)
    {
        super(e);
    }
    
    public XMLParseException(String msg, Exception e)
    {
        super(msg, e);
    }
}
