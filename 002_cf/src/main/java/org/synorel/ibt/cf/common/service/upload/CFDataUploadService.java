/*
 * Upload contract: appendData passes byte arrays and uploadClose ends the upload, and either may
 * fail.
 */
package org.synorel.ibt.cf.common.service.upload;

import java.io.IOException;

public interface CFDataUploadService
{
    public void appendData(byte[] data)
        throws CFDataUploadException, IOException;

    public void uploadClose()
        throws CFDataUploadException, IOException;
}
