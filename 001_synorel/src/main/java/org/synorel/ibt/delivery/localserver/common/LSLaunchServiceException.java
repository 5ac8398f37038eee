/*
 * Failure type for launch-service calls, passing message and cause straight to
 * CacheServiceException.
 */
package org.synorel.ibt.delivery.localserver.common;

import org.synorel.ibt.cacheserver.common.CacheServiceException;

public class LSLaunchServiceException extends CacheServiceException
{
	public LSLaunchServiceException(String msg, Exception cause)
	{
		super(msg, cause);
	}
}
