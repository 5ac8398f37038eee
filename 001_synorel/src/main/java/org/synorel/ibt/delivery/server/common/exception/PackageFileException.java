package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the exception occurs in getting,copying or processing package files
 *
 */
public class PackageFileException extends Exception
{
    private static final long serialVersionUID = -3025192882986491024L;

    public PackageFileException(String msg)
    {
        super(msg);
    }

    public PackageFileException(Exception e)
    {
        super(e);
    }

    public PackageFileException(String msg, Exception e)
    {
        super(msg, e);
    }
}
