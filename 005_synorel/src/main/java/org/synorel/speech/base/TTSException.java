package org.synorel.speech.base;

/**
 * A text-to-speech engine failed.
 */
public class TTSException extends Exception {

    public TTSException(String message) {
        super(message);
    }

    public TTSException(String message, Throwable cause) {
        super(message, cause);
    }
}
