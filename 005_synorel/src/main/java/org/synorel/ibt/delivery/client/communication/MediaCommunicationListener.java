/*
 * Callbacks that a media communication's owner receives about upload progress, completion and
 * failure.
 */
package org.synorel.ibt.delivery.client.communication;

/**
 * Listener interface for media communication
 */
public interface MediaCommunicationListener
{
    public void mediaUploadCompleted();

    public void mediaUploadFailed();

    public void dataSent(int bytesSent, int totalSize);
}
