package org.synorel.ibt.delivery.client.communication;

import org.synorel.ibt.plugin.client.DataServices;

/**
 * Binary streaming for media types such as audio.
 * <p>
 * This extends {@link DataServices.DataOutput} so that plugins can write the
 * binary data, while the owner of the MediaCommunication can register
 * listeners and shut it down.
 * <p>
 * This MediaCommunication object is a one-directional interface for
 * transmission of audio to the server, or to the LRC if switched to the LRC.
 */
public interface MediaCommunication extends DataServices.DataOutput
{

    /**
     * Registers listeners for MediaCommunicationEvents.
     * 
     * @param listener
     *            The listener of MediaCommunication. You will get a callback as
     *            the state of the media communication changes.
     */
    public void registerMediaCommunicationListener(MediaCommunicationListener listener);

    /**
     * Shuts down the media communication and releases its resources.
     */
    public void shutdown();

}
