package org.synorel.speech.base.util;

/**
 * Follows the reading of a {@link SpeechNavigator}.
 */
public interface SpeechNavigatorListener {

    /**
     * A piece of the text is being spoken.
     *
     * @param text the piece's text
     * @param accumChars characters spoken so far in this reading
     * @param accumWords words spoken so far in this reading
     * @param start the piece's start offset in the navigator's text (markup excluded)
     * @param end the piece's end offset
     */
    void speakingWord(String text, int accumChars, int accumWords, int start, int end);

    /** Reading reached the end of the text. */
    void endOfText();

    /** Reading passed a &lt;BOOKMARK MARK='...'/&gt; of the text. */
    void bookmarkEvent(String mark);

    /** A segment read on its own was read to its end. */
    void endOfSegmentEvent();

    /** A reading was stopped before its end. */
    void cancelEvent();

    /** The engine failed. */
    void errorEvent(String error);
}
