package org.synorel.audiodsp;

/**
 * A result of the audio signal analysis: a problem found in the recorded sound (such as
 * feedback, class "C2"), information, or the end of the analysis.
 */
public class AudioDSPEvent {

    /** The kind of result. */
    public enum Type {
        /** A problem that spoils the recording. */
        PROBLEM_SEVERE,
        /** A problem that may affect the recording. */
        PROBLEM_WARNING,
        /** The analysis could not be made, e.g. no audio device. */
        PROBLEM_NOT_AVAILABLE,
        /** A measurement without problem. */
        INFO,
        /** The analysis of the recording has ended. */
        DETECTION_COMPLETED
    }

    private final Type type;
    private final String resultProblemClass;
    private final String description;

    /**
     * @param resultProblemClass the problem's class code, e.g. "C2"; null if no problem
     */
    public AudioDSPEvent(Type type, String resultProblemClass, String description) {
        this.type = type;
        this.resultProblemClass = resultProblemClass;
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    public String getResultProblemClass() {
        return resultProblemClass;
    }

    @Override
    public String toString() {
        return "AudioDSPEvent[type=" + type + ", problemClass=" + resultProblemClass + ", " + description + "]";
    }
}
