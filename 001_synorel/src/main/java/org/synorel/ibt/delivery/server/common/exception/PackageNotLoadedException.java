package org.synorel.ibt.delivery.server.common.exception;

/**
 * to indicate the package has not been finished loading.
 *
 */
public class PackageNotLoadedException extends RuntimeException
{
    private static final long serialVersionUID = 4201005943323118002L;
    
    public PackageNotLoadedException(String msg)
    {
        super(msg);
    }
}
