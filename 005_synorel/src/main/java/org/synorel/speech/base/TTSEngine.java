package org.synorel.speech.base;

/**
 * Text-to-speech engine used to read the test aloud. Text is queued and spoken in order; it may
 * hold engine markup such as {@code <SILENCE MSEC="250"/>}.
 */
public interface TTSEngine {

    /** Queues the text to be spoken. */
    void speak(String text) throws TTSException;

    /** Stops the current speech and drops everything queued. */
    void cancelAll() throws TTSException;

    boolean isQueueEmpty() throws TTSException;

    TTSVoice[] getVoices() throws TTSException;

    TTSVoice getDefaultVoice() throws TTSException;

    void setDefaultVoice(TTSVoice voice) throws TTSException;

    /** Speaking rate from -20 (slowest) to 20 (fastest); 0 is normal. */
    int getSpeakingRate() throws TTSException;

    void setSpeakingRate(int rate) throws TTSException;

    /** Whether punctuation marks are read out. */
    boolean isPunctuationMode() throws TTSException;

    void setPunctuationMode(boolean on) throws TTSException;

    /** Releases the engine. */
    void shutdown() throws TTSException;
}
