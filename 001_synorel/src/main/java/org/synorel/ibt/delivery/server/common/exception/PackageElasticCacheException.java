package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.cacheserver.common.CacheServiceException;

/**
 * to indicate the exception occurs in retrieving data from elastic cache
 *
 */
public class PackageElasticCacheException extends CacheServiceException
{
    private static final long serialVersionUID = -3025192882986491024L;

    public PackageElasticCacheException(String msg)
    {
        super(msg);
    }

    public PackageElasticCacheException(String msg, Exception e)
    {
        super(msg, e);
    }
}
