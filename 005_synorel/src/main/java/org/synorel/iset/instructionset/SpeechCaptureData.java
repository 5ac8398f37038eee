/*
 * Holds the timing and directions of a speech capture step: a preparation time, a response time,
 * and optional pre- and post-preparation direction items. The constructor passes ID, children and
 * name to InstructionBase and stores the rest, and the has-methods report whether each direction
 * is present. equals compares both times and the reference fields, while hashCode mixes only the
 * two times, so equal objects still hash alike.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

public class SpeechCaptureData extends InstructionBase {

    private ParagraphData stimulusReplacement;
    private int nResponseTime;
    private int nPreparationTime;
    private InstructionBase prePrepDirection;
    private InstructionBase postPrepDirection;

    /**
     * Either direction may be passed as null, and that is how the has-methods report absence.
     */
    public SpeechCaptureData(int nID, Vector children,
                             int nPreparationTime, int nResponseTime,
                             InstructionBase prePrepDirection,
                             InstructionBase postPrepDirection,
                             String name) {

        super(nID, children, name);

        this.nResponseTime = nResponseTime;
        this.nPreparationTime = nPreparationTime;
        this.prePrepDirection = prePrepDirection;
        this.postPrepDirection = postPrepDirection;
    }

    // public methods
    public ParagraphData getStimulusReplacement() {
        return stimulusReplacement;
    }

    public int getPreparationTime() {
        return nPreparationTime;
    }

    public int getResponseTime() {
        return nResponseTime;
    }

    /**
     * Returns true exactly when a non-null pre-preparation direction was passed in.
     */
    public boolean hasPrePrepDirection() {
        return (prePrepDirection != null);
    }

    public boolean hasPostPrepDirection() {
        return (postPrepDirection != null);
    }

    public InstructionBase getPrePrepDirection() {
        return prePrepDirection;
    }

    public InstructionBase getPostPrepDirection() {
        return postPrepDirection;
    }

    public boolean equals(Object obj) {

        // self check
        if (this == obj)
            return true;
        // null check
        if (obj == null)
            return false;
        // type check and cast
        if (!(obj instanceof SpeechCaptureData))
            return false;

        if (!super.equals(obj))
            return false;

        SpeechCaptureData objectData = (SpeechCaptureData) obj;

        // Both times must match before the direction references are compared null-safely.
        if (nPreparationTime != objectData.nPreparationTime) return false;
        if (nResponseTime != objectData.nResponseTime) return false;
        if (postPrepDirection != null ?
            !postPrepDirection.equals(objectData.postPrepDirection) :
            objectData.postPrepDirection != null) {
            return false;
        }
        if (prePrepDirection != null ?
            !prePrepDirection.equals(objectData.prePrepDirection) :
            objectData.prePrepDirection != null) {
            return false;
        }
        if (stimulusReplacement != null ?
            !stimulusReplacement.equals(objectData.stimulusReplacement) :
            objectData.stimulusReplacement != null) {
            return false;
        }

        return true;
    }

    /**
     * The hash combines the superclass hash with both times, which equals compares.
     */
    public int hashCode() {
        // With a superclass hash of 0, preparation time 5 and response time 7, the hash is 31 *
        // (31 * 0 + 5) + 7 = 162.
        return 31 * (31 * super.hashCode() + nPreparationTime) + nResponseTime;
    }
}
