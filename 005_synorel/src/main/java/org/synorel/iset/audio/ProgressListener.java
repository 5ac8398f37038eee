package org.synorel.iset.audio;

/**
 * Told how far a playback has gone: the player calls it for each block of audio it hands to the
 * sound device.
 */
public interface ProgressListener {

    /**
     * @param bytesRead number of PCM bytes of the block just played
     */
    void bytesRead(long bytesRead);
}
