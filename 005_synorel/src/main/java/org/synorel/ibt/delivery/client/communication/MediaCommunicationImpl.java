/*
 * Streams one media item to the media server while keeping a full in-memory copy, so the item can
 * be saved to the LRC if the central switches over. The output stream is created on first request
 * and chooses its path then: it uses an upload client when the LRC is not in use, and buffers only
 * when it is. Write and close failures are reported to CommunicationCentral, which switches to the
 * LRC or raises a fatal error. The buffered bytes are saved as one MediaResultData when the stream
 * closes while the LRC is in use, or when a send error arrives after close. A server completion
 * marks the item as saved so that neither path stores it again. Listeners hear of completion from
 * either path.
 */
package org.synorel.ibt.delivery.client.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.cf.client.service.upload.CFDataUploadEventListener;
import org.synorel.ibt.cf.client.service.upload.CFDataUploadStatus;
import org.synorel.ibt.mediaserver.client.MediaUploadClient;
import org.synorel.ibt.mediaserver.client.MediaUploadManager;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.plugin.client.DataFormat;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.ibt.resultscollector.common.MediaResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaCommunicationImpl implements MediaCommunication
{

    private final static Logger logger = LoggerFactory
            .getLogger(MediaCommunicationImpl.class);

    private CommunicationCentral communicationCentral;
    private MediaUploadClient mediaUploadClient;
    private ResultsCollectorClientInterface resultsCollectorClient;
    private ArrayList<MediaCommunicationListener> listeners;
    private long mediaId;
    private String mediaName;
    private MediaDataType mediaDataType;
    private MediaOutputStream outputStream;
    /**
     * Computed once from the ID, candidate, registration system, name and type. getDataId returns
     * it, and it becomes the record ID for the LRC save.
     */
    private String mediaLocator;

    public MediaCommunicationImpl(CommunicationCentral communicationCentral,
            long mediaId, String mediaName, DataFormat format)
    {

        this.communicationCentral = communicationCentral;
        this.listeners = new ArrayList<MediaCommunicationListener>();
        this.mediaId = mediaId;
        this.mediaName = mediaName;
        // An unsupported format throws IllegalArgumentException here, before the locator is
        // generated, so no object is built.
        this.mediaDataType = toMediaDataType(format);

        this.mediaLocator = MediaUploadManager.genereateMediaLocator(mediaId,
                communicationCentral.getCandidateID(),
                communicationCentral.getRegistrationSystemId(), mediaName,
                mediaDataType);

    }

    public void registerMediaCommunicationListener(
            MediaCommunicationListener listener)
    {
        getListeners().add(listener);
    }

    public Object getDataId()
    {
        return mediaLocator;
    }

    public OutputStream getOutputStream()
    {
        // Later calls return the same stream, even after it is closed; writes to a closed stream
        // then throw.
        if (outputStream == null)
        {
            logger.debug("Creating media output stream for data id: {}",
                    getDataId());
            outputStream = new MediaOutputStream();
        }
        return outputStream;
    }

    public void shutdown()
    {
        if (outputStream != null)
        {
            try
            {
                // The stream is closed first because closing may save to the LRC, which still
                // needs the central, the results collector and the listeners cleared below.
                outputStream.close();
            }
            catch (IOException e)
            {
                logger.warn("Error closing output stream during shutdown", e);
            }
            finally
            {
                outputStream = null;
            }
        }
        if (resultsCollectorClient != null)
        {
            // Closes the LRC client that a save may have opened.
            resultsCollectorClient.close();
            resultsCollectorClient = null;
        }
        if (listeners != null)
        {
            listeners.clear();
            listeners = null;
        }
        mediaName = null;
        mediaDataType = null;
        mediaLocator = null;
        mediaUploadClient = null;
        communicationCentral = null;
    }

    MediaUploadClient getMediaUploadClient()
    {
        return mediaUploadClient;
    }

    void setMediaUploadClient(MediaUploadClient mediaUploadClient)
    {
        this.mediaUploadClient = mediaUploadClient;
    }

    ResultsCollectorClientInterface getResultsCollector() throws IOException
    {
        if (resultsCollectorClient == null)
        {
            // Connects through the central on first use; an IOException means no configured LRC
            // URL could be reached, and the field stays null.
            resultsCollectorClient = communicationCentral.connectToLRC();
        }
        return resultsCollectorClient;
    }

    void setResultsCollectorClient(
            ResultsCollectorClientInterface resultsCollectorClient)
    {
        this.resultsCollectorClient = resultsCollectorClient;
    }

    ArrayList<MediaCommunicationListener> getListeners()
    {
        return listeners;
    }

    long getMediaId()
    {
        return mediaId;
    }

    String getMediaName()
    {
        return mediaName;
    }

    MediaDataType getMediaDataType()
    {
        return mediaDataType;
    }

    static MediaDataType toMediaDataType(DataFormat format)
            throws IllegalArgumentException
    {
        MediaDataType mediaDataType;
        // DataFormat.VORBIS maps to AUDIO_VORBIS. Any other value, including null, throws an
        // exception whose message is "Unrecognized DataFormat: null" for null.
        if (format == DataFormat.SPEEX)
        {
            mediaDataType = MediaDataType.AUDIO_SPEEX;
        }
        else if (format == DataFormat.VORBIS)
        {
            mediaDataType = MediaDataType.AUDIO_VORBIS;
        }
        else
        {
            throw new IllegalArgumentException("Unrecognized DataFormat: "
                    + format);
        }
        return mediaDataType;
    }

    private void notifyMediaUploadCompleted()
    {
        // Listeners are called by index, in registration order.
        for (int i = 0; i < getListeners().size(); i++)
        {
            getListeners().get(i).mediaUploadCompleted();
        }
    }

    private class MediaOutputStream extends OutputStream implements
            CFDataUploadEventListener
    {
        /**
         * Holds every byte written, whichever path is used, and is cleared only after a successful
         * LRC save.
         */
        private ByteArrayOutputStream buffer;
        /**
         * Becomes true only when close finishes; the object also serves as the lock for close.
         */
        private final AtomicBoolean closed = new AtomicBoolean(false);
        /**
         * Becomes true after a successful LRC save or when the server reports the send complete;
         * the object also serves as the lock for saveToLRC.
         */
        private final AtomicBoolean savedToLRC = new AtomicBoolean(false);

        public MediaOutputStream()
        {
            this.buffer = new ByteArrayOutputStream();

            // This check runs once per stream, so a switch to the LRC after creation is handled in
            // write and close instead.
            if (!communicationCentral.isUseLRC())
            {
                if (getMediaUploadClient() == null)
                {
                    setMediaUploadClient(communicationCentral
                            .getMediaUploadManager()
                            .getMediaUploadClient(
                                    communicationCentral.getMediaServerURL(),
                                    getMediaId(),
                                    communicationCentral.getCandidateID(),
                                    communicationCentral
                                            .getRegistrationSystemId(),
                                    getMediaName(), getMediaDataType()));
                }
                // Registering lets statusUpdated and dataSent receive this upload's events.
                getMediaUploadClient().addUploadEventListener(this);
            }
            else
            {
                logger.debug("Already using LRC, no need to create media "
                        + "upload client for data id: {}", getDataId());
            }
        }

        @Override
        public void write(int b) throws IOException
        {
            // The cast keeps only the low 8 bits, so 0x1FF becomes the byte 0xFF.
            byte[] bytes = new byte[] { (byte) b };
            write(bytes, 0, bytes.length);
        }

        @Override
        public void write(byte[] bytes) throws IOException
        {
            write(bytes, 0, bytes.length);
        }

        @Override
        public void write(byte[] bytes, int offset, int length)
                throws IOException
        {
            if (closed.get())
            {
                throw new IOException("Media output stream is closed.");
            }

            // Everything is buffered so it can be saved to the LRC later.
            buffer.write(bytes, offset, length);

            // Don't continue writing data out if the LRC has been switched to.
            if (!communicationCentral.isUseLRC())
            {
                try
                {
                    // Forwards the same slice to the server upload as it happens.
                    getMediaUploadClient().getUploadStream().write(bytes,
                            offset, length);
                }
                catch (IOException e)
                {
                    // The failure is not passed to the caller, because the bytes are already
                    // buffered. The central switches to the LRC if one is configured, or otherwise
                    // raises a fatal error.
                    communicationCentral.notifyCommunicationFailure(e);
                }
            }
        }

        @Override
        public void close() throws IOException
        {
            // Locking on the flag makes concurrent closes run one at a time; the second one
            // returns at the check below.
            synchronized (this.closed)
            {
                if (closed.get())
                {
                    // No need to close twice, return
                    return;
                }

                // The upload stream is closed whenever an upload client
                // exists, even if the LRC has been switched to.
                if (getMediaUploadClient() != null)
                {
                    try
                    {
                        logger.debug("Closing media upload clients upload stream.");
                        getMediaUploadClient().getUploadStream().close();
                    }
                    catch (IOException e)
                    {
                        // If this close fails and an LRC is configured, the central switches over
                        // here, so the check below saves to the LRC in the same call.
                        communicationCentral.notifyCommunicationFailure(e);
                    }
                }

                // If already switched to the LRC, no upload callback will
                // come, so save to the LRC now.
                if (communicationCentral.isUseLRC())
                {
                    saveToLRC();
                }

                // Set last, so if saveToLRC throws, the stream stays open and a later close
                // retries the save.
                closed.set(true);
            }
        }

        private void saveToLRC() throws IOException
        {
            // Both close and the DATA_SEND_ERROR callback can reach this point; the lock and flag
            // let only the first of them save.
            synchronized (savedToLRC)
            {
                if (!savedToLRC.get())
                {
                    try
                    {
                        logger.info("Saving media results to LRC for data id: {}",
                                getDataId());
                        getResultsCollector()
                                .saveResult(
                                        new MediaResultData(
                                                communicationCentral
                                                        .getCandidateID(),
                                                communicationCentral
                                                        .getRegistrationSystemId(),
                                                communicationCentral
                                                        .getPackageCode(),
                                                (String) getDataId(),
                                                getMediaDataType(),
                                                buffer.toByteArray()));
                        // Set right after saveResult succeeds, so a failed save leaves it false
                        // and the save can be retried.
                        savedToLRC.set(true);
                    }
                    catch (ResultsCollectorException e)
                    {
                        // Wrapping lets callers treat collector rejections and connection failures
                        // alike as IOException.
                        IOException e1 = new IOException();
                        e1.initCause(e);
                        throw e1;
                    }
                    // Listeners are notified as if the upload had finished.
                    logger.debug(
                            "Notifying listeners that data was sent for data id: {}",
                            getDataId());
                    // Reports the whole buffered size as sent, with a total size of 0.
                    dataSent(buffer.size(), 0);
                    logger.debug(
                            "Notifying listeners that upload was completed for data id: {}",
                            getDataId());
                    notifyMediaUploadCompleted();

                    // Clear the buffer
                    buffer = null;

                    // Close the LRC client
                    getResultsCollector().close();
                }
            }
        }

        /**
         * Handles upload events: a completion notifies listeners and blocks any later LRC save. An
         * error switches to the LRC and saves if the stream is already closed. An interruption
         * only reports the failure to the central.
         */
        public void statusUpdated(CFDataUploadStatus status, Throwable cause)
        {
            if (status.equals(CFDataUploadStatus.DATA_SEND_COMPLETE))
            {
                logger.info("Media upload client notified us of a DATA_SEND_COMPLETE");

                notifyMediaUploadCompleted();

                // The data reached the server, so it must not be saved to
                // the LRC later.
                savedToLRC.set(true);
            }
            else if (status.equals(CFDataUploadStatus.DATA_SEND_ERROR))
            {
                logger.error("Media upload client notified us of a DATA_SEND_ERROR");
                communicationCentral.notifyCommunicationFailure(cause);
                // An already closed stream will not run close again, so the save has to happen
                // here; an open stream saves on its own close once the LRC is in use.
                if (closed.get())
                {
                    try
                    {
                        if (!savedToLRC.get())
                        {
                            saveToLRC();
                        }
                        else
                        {
                            logger.debug("Media upload client notified us of a "
                                    + "DATA_SEND_ERROR...again, data was already saved to the LRC, don't send "
                                    + "it again.");
                        }
                    }
                    catch (IOException e)
                    {
                        // Failing to store the media both at the server and at the LRC is
                        // escalated as a fatal error.
                        communicationCentral
                                .getUtilityServices()
                                .fatalError("Failed to save media results to LRC.",
                                        e);
                    }
                }
            }
            else if (status.equals(CFDataUploadStatus.DATA_SEND_INTERUPTED))
            {
                logger.error("Media upload client notified us of a DATA_SEND_INTERUPTED");
                // No save happens here; if the central has switched to the LRC, the later close
                // saves the buffer.
                communicationCentral.notifyCommunicationFailure(cause);
            }
        }

        /**
         * Passes progress to each listener in registration order; saveToLRC also calls this.
         */
        public void dataSent(int bytesSent, int totalSize)
        {
            for (int i = 0; i < getListeners().size(); i++)
            {
                getListeners().get(i).dataSent(bytesSent, totalSize);
            }
        }
    }
}
