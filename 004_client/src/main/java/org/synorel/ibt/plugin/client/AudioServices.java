package org.synorel.ibt.plugin.client;

/**
 * Interface for Audio Services to set level playback from server. This class
 * resides on plugin to be called by server to adjust volume. Implementation
 * needs to include a helper class to be installed as DSP on PCM writer or
 * reader to manipulate audio samples on the wire to perform volume
 * transformation on samples.
 * 
 */
public interface AudioServices {
	
    /**
     * Set playback volume.
     *
     * @param level playback level
     * @throws ControllerException
     */
    public void setLevelPlay( int level ) throws ControllerException;

    /**
     * Get playback volume.
     *
     * @return playback level
     * @throws ControllerException
     */
    public int getLevelPlay() throws ControllerException;

    /**
     * Set record volume.
     *
     * @param level record level
     * @throws ControllerException
     */
    public void setLevelRecord( int level ) throws ControllerException;
    
    /**
     * Get record volume.
     *
     * @return record level
     * @throws ControllerException
     */
    public int getLevelRecord() throws ControllerException;
    
    /**
     * Get the DSP listener to install on data stream.
     * 
     * @return an object implementing a listener for stream builder.
     * @throws ControllerException
     */
    public Object getDSPListener( int mode ) throws ControllerException;
    
    /**
     * Apply the given volume level to video playback.
     */
    public boolean applyVolumeForVideo( int level );
}
