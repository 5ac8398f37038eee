/*
 * Carries the timing for a video capture response: a preparation time, a response time and
 * optional directions shown before and after preparation, plus a ParagraphData that equals also
 * compares. The getters read the values back unchanged. equals checks InstructionBase first and
 * then every field here. hashCode uses only the two times, so equal objects still hash alike.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

/**
 * Represents the data to be displayed and stored during video capture response
 * type.
 */
public class VideoCaptureData extends InstructionBase {

    private ParagraphData stimulusReplacement;

    private int nResponseTime;

    private int nPreparationTime;

    private InstructionBase prePrepDirection;

    private InstructionBase postPrepDirection;

    /**
     * The preparation time comes before the response time in the argument order, the reverse of
     * the field order, so mixing them up swaps the two durations.
     */
    public VideoCaptureData(int nID, Vector vGroupIDs, int nPreparationTime,
            int nResponseTime, InstructionBase prePrepDirection,
            InstructionBase postPrepDirection, String strViewAlignment) {
        super(nID, vGroupIDs, strViewAlignment);

        this.nResponseTime = nResponseTime;
        this.nPreparationTime = nPreparationTime;
        this.prePrepDirection = prePrepDirection;
        this.postPrepDirection = postPrepDirection;
    }

    public ParagraphData getStimulusReplacement() {
        return this.stimulusReplacement;
    }

    public int getPreparationTime() {
        return this.nPreparationTime;
    }

    public int getResponseTime() {
        return this.nResponseTime;
    }

    /**
     * A null direction means there is none. These tests let a caller check before calling the
     * matching getter, which returns null in that case.
     */
    public boolean hasPrePrepDirection() {
        return prePrepDirection != null;
    }

    public boolean hasPostPrepDirection() {
        return postPrepDirection != null;
    }

    public InstructionBase getPrePrepDirection() {
        return prePrepDirection;
    }

    public InstructionBase getPostPrepDirection() {
        return postPrepDirection;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof VideoCaptureData))
            return false;
        if (!super.equals(obj))
            return false;

        final VideoCaptureData other = (VideoCaptureData) obj;

        if (nPreparationTime != other.nPreparationTime)
            return false;
        if (nResponseTime != other.nResponseTime)
            return false;
        // Directions are compared null-safely using their own equals, so two absent directions
        // match.
        if (this.postPrepDirection != null ? !this.postPrepDirection
                .equals(other.postPrepDirection)
                : other.postPrepDirection != null)
            return false;
        if (this.prePrepDirection != null ? !this.prePrepDirection
                .equals(other.prePrepDirection)
                : other.prePrepDirection != null)
            return false;
        if (this.stimulusReplacement != null ? !this.stimulusReplacement
                .equals(other.stimulusReplacement)
                : other.stimulusReplacement != null)
            return false;

        return true;
    }

    /**
     * The hash comes from fields that equals compares.
     */
    @Override
    public int hashCode() {
        // Example: a base hash of 1, a prep time of 10 and a response time of 20 give (31 + 10) *
        // 31 + 20 = 1291.
        return (31 * super.hashCode() + nPreparationTime) * 31 + nResponseTime;
    }

}
