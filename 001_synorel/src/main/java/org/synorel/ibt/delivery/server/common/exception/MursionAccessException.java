package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the exception(s) occurred while accessing the Mursion system.
 *
 */
public class MursionAccessException extends Exception
{
    private static final long serialVersionUID = 3079621051929818642L;

    public MursionAccessException(String msg)
    {
        super(msg);
    }
}
