package org.synorel.speech.base;

/**
 * One of a text-to-speech engine's voices.
 */
public interface TTSVoice {

    /** The voice's name as the engine reports it. */
    String getName();

    /** A description of the voice for the user, such as its name, gender and language. */
    String getVoiceDesc();
}
