package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the exception occurred during retrieving or loading the package cache
 *
 */
public class PackageCacheException extends RuntimeException
{
    private static final long serialVersionUID = 6358725712415321646L;

    public PackageCacheException(String msg)
    {
        super(msg);
    }
    
    public PackageCacheException(Exception e)
    {
        super(e);
    }
    
    public PackageCacheException(String msg, Exception e)
    {
        super(msg, e);
    }
}
