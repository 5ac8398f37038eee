package org.synorel.audiodsp;

/**
 * Receives the results of the audio signal analysis of a recording.
 */
public interface AudioDSPListener {

    /** Called for each analysis result; the last one of a recording is DETECTION_COMPLETED. */
    void analyzed(AudioDSPEvent event);
}
