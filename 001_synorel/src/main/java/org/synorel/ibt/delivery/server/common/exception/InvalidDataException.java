package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the data sent to the server is invalid or doesn't match the format required.
 *
 */
public class InvalidDataException extends Exception
{
    private static final long serialVersionUID = 3079621051929818642L;

    public InvalidDataException(String msg)
    {
        super(msg);
    }
}
