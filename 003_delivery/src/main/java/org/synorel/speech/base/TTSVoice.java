package org.synorel.speech.base;

/**
 * One of a text-to-speech engine's voices.
 */
public interface TTSVoice {

    /** The voice's name as the engine reports it. */
    String getName();
}
