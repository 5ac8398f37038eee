/*
 * Application exception for data upload failures, built from a message alone or from a message
 * plus its underlying cause.
 */
package org.synorel.ibt.cf.common.service.upload;

import org.synorel.ibt.cf.common.CFAppException;

public class CFDataUploadException
    extends CFAppException
{
    public CFDataUploadException(String message)
    {
        super(message);
    }

    public CFDataUploadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
