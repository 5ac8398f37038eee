package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.cache.CacheException;
import org.synorel.ibt.delivery.client.communication.CommunicationException;
import org.synorel.ibt.delivery.client.communication.MediaCommunication;
import org.synorel.ibt.plugin.client.DataFormat;
import org.synorel.ibt.plugin.client.DataServices;

/**
 * Data services of the client for the views: component data comes from the client cache, and
 * recorded media goes to the server through a media communication that is covered by a rollback
 * point until its upload is committed.
 */
class DataServicesImpl implements DataServices {

    public byte[] getData(String dataId) {
        try {
            return AppCentral.getClientCache().getItem(dataId);
        } catch (CacheException e) {
            ErrorHandler.fatalError("Unable to get data " + dataId + " from the client cache", e);
            return null;
        }
    }

    /**
     * Opens an output for media recorded on the current item; the media is named after the
     * current item's component and numbered by the time it was opened.
     */
    public DataOutput openDataOutput(DataFormat format) {
        try {
            MediaCommunication mediaComm = AppCentral.getCommunicationCentral().createMediaCommunication(
                    System.currentTimeMillis(), AppCentral.getTestState().getCurrentItem().getComponentId(), format);
            AppCentral.getRollbackHandler().setRollbackPoint(mediaComm);
            return mediaComm;
        } catch (CommunicationException e) {
            ErrorHandler.fatalError("Unable to open a media output", e);
            return null;
        }
    }
}
