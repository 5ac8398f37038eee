/*
 * Receives upload status changes and running sent and unsent byte counts.
 */
package org.synorel.ibt.cf.client.service.upload;

public interface CFDataUploadEventListener {

	public void statusUpdated(CFDataUploadStatus newStatus, Throwable e);

	public void dataSent(int sentBytes, int unsentBytes);
}
