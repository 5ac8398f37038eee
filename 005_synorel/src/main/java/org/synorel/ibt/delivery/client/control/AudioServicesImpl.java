package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.delivery.client.collector.AudioDSPListenerImpl;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.iset.audio.AudioUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioServicesImpl implements AudioServices {
    
    private static final Logger logger = LoggerFactory.getLogger( AudioServicesImpl.class );
    
    
    public static final class AudioServiceDSPListener extends AudioDSPListenerImpl {

        /** field to track type of DSPListener this instance is supposed to be */
        private final int listenerType;

        /**
         * The type has already been checked by getDSPListener; this constructor accepts any value.
         */
        AudioServiceDSPListener(final int listenerType) {
            this.listenerType = listenerType;
        }

        /**
         * @return the type this listener was created with
         */
        public int getListenerType() {
            return listenerType;
        }

    } // end of AudioServiceDSPListener inner class


    /**
     * Method to set the output level.
     * 
     * @param level the output level to set
     * @throws ControllerException
     */
    public void setLevelPlay(final int level) throws ControllerException {
        try {
            AudioUtil.setLevelPlay(level);
        } catch (AudioUtil.AudioUtilException e) {
            logger.error("Set volume level failed: ",e);
            // Only the cause's message goes into the ControllerException; the full stack trace is
            // only in the log.
            throw new ControllerException("AudioServicesImpl.setLevelPlay() failed: " + e.getMessage());
        }
    }


    /**
     * Method to get the output level.
     * 
     * @return output level
     */
    
    public int getLevelPlay() throws ControllerException {
        try {
            // Each call goes straight to AudioUtil; nothing here caches the level.
            return AudioUtil.getLevelPlay();
        } catch (AudioUtil.AudioUtilException e) {
            logger.error("Get volume level failed: ",e);
            throw new ControllerException("AudioServicesImpl.getLevelPlay() failed: " + e.getMessage());
        }
    }


    /**
     * Method to set the recording level.
     * 
     * @param level the level value to set
     * @throws ControllerException
     */
    
    public void setLevelRecord(final int level) throws ControllerException {
        try {
            AudioUtil.setLevelRecord(level);
        } catch (AudioUtil.AudioUtilException e) {
            logger.error("Set volume level failed: ",e);
            throw new ControllerException("AudioServicesImpl.setLevelRecord() failed: " + e.getMessage());
        }
    }


    /**
     * Method implemented to get recording level.
     * 
     * @return the recording level
     */

    public int getLevelRecord() throws ControllerException {
        try {
            return AudioUtil.getLevelRecord();
        } catch (AudioUtil.AudioUtilException e) {
            logger.error("Get volume level failed: ",e);
            throw new ControllerException("AudioServicesImpl.getLevelRecord() failed: " + e.getMessage());
        }
        
    }


    /**
     * Method used to get a DSPListener for a player or recorder.
     * 
     *
     * @return the created DSPListener
     * @throws ControllerException if an error occurs preventing the return
     *             of the listener
     */
    
    public Object getDSPListener(final int listenerType) throws ControllerException {

        // make sure we got a valid value
        if (listenerType != 2 && listenerType != 3) {
            // Only types 2 and 3 are accepted. Any other value throws IllegalStateException, which
            // is unchecked, not ControllerException.
            throw new IllegalStateException("Invalid DSPListener Type parameter: " + listenerType);
        }

        // the DSPListener to return, set if things are good
        AudioServiceDSPListener out = null;

        // create a new DSPListener instance and return it
        out = new AudioServiceDSPListener(listenerType);

        return out;

    }


    /**
     * Applies the given volume to video playback in the item display.
     */
    
    public boolean applyVolumeForVideo(final int volume) {
        // Any exception, including a missing item view or display, is logged and reported as
        // false; it is never thrown to the caller.
        boolean success = false;
        try {
            success = AppCentral.getItemView().getItemDisplay().applyVolumeForVideo(volume);
        } catch (Exception e) {
            logger.error("Set volume level for video failed: ",e);
        }
        return success;
    }

}
