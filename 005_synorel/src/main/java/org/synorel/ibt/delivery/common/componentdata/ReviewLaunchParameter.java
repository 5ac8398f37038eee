/*
 * Holds the options for launching a review as a serializable bean: one show option string and
 * eight independent boolean flags, each with a plain getter and setter. Nothing here reads the
 * flags or enforces combinations of them. toString renders every field for logging or debugging.
 */
package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

public class ReviewLaunchParameter implements Serializable {
    /**
     * These three values are meant for showOption, but setShowOption never checks against them, so
     * any string, including null, can be stored.
     */
    public static final String REVIEW_LAUNCH_SHOW_ALL = "ALL";
    public static final String REVIEW_LAUNCH_SHOW_INCORRECT = "INCORRECT";
    public static final String REVIEW_LAUNCH_SHOW_CORRECT = "CORRECT";

    /**
     * Starts as null until setShowOption is called, so toString prints "showOption = null" for a
     * fresh instance.
     */
    private String showOption;
    /**
     * Every boolean flag starts false, so a new instance reports nothing suppressed or omitted
     * until a setter is called with true.
     */
    private boolean showOmitNotSeen;
    private boolean suppressSetLeader;
    private boolean suppressWriting;
    private boolean suppressSpeaking;
    private boolean suppressGIS;
    private boolean suppressDir;
    private boolean suppressMsg;
    private boolean suppressAIDI;

    /**
     * Pinned so the stream class identity does not change with the compiler-computed default.
     * Adding, removing or renaming fields still changes what gets written and read.
     */
    private static final long serialVersionUID = 3115188393821741782L;

    /**
     * @return the showOption
     */
    public String getShowOption() {
        return showOption;
    }

    /**
     * @param showOption
     *            the showOption to set
     */
    public void setShowOption(String showOption) {
        // Stored exactly as given, with no trimming, case folding or validation against the
        // REVIEW_LAUNCH_SHOW_ constants.
        this.showOption = showOption;
    }

    /**
     * @return the showOmitNotSeen
     */
    public boolean isShowOmitNotSeen() {
        return showOmitNotSeen;
    }

    /**
     * @param showOmitNotSeen
     *            the showOmitNotSeen to set
     */
    public void setShowOmitNotSeen(boolean showOmitNotSeen) {
        this.showOmitNotSeen = showOmitNotSeen;
    }

    /**
     * @return the suppressSetLeader
     */
    public boolean isSuppressSetLeader() {
        return suppressSetLeader;
    }

    /**
     * @param suppressSetLeader
     *            the suppressSetLeader to set
     */
    public void setSuppressSetLeader(boolean suppressSetLeader) {
        this.suppressSetLeader = suppressSetLeader;
    }

    /**
     * @return the suppressWriting
     */
    public boolean isSuppressWriting() {
        return suppressWriting;
    }

    /**
     * @param suppressWriting
     *            the suppressWriting to set
     */
    public void setSuppressWriting(boolean suppressWriting) {
        this.suppressWriting = suppressWriting;
    }

    /**
     * @return the suppressSpeaking
     */
    public boolean isSuppressSpeaking() {
        return suppressSpeaking;
    }

    /**
     * @param suppressSpeaking
     *            the suppressSpeaking to set
     */
    public void setSuppressSpeaking(boolean suppressSpeaking) {
        this.suppressSpeaking = suppressSpeaking;
    }

    /**
     * @return the suppressGIS
     */
    public boolean isSuppressGIS() {
        return suppressGIS;
    }

    /**
     * @param suppressGIS
     *            the suppressGIS to set
     */
    public void setSuppressGIS(boolean suppressGIS) {
        this.suppressGIS = suppressGIS;
    }

    /**
     * @return the suppressDir
     */
    public boolean isSuppressDir() {
        return suppressDir;
    }

    /**
     * @param suppressDir
     *            the suppressDir to set
     */
    public void setSuppressDir(boolean suppressDir) {
        this.suppressDir = suppressDir;
    }

    /**
     * @return the suppressMsg
     */
    public boolean isSuppressMsg() {
        return suppressMsg;
    }

    /**
     * @param suppressMsg
     *            the suppressMsg to set
     */
    public void setSuppressMsg(boolean suppressMsg) {
        this.suppressMsg = suppressMsg;
    }

    /**
     * @return the suppressAIDI
     */
    public boolean isSuppressAIDI() {
        return suppressAIDI;
    }

    /**
     * @param suppressAIDI
     *            the suppressAIDI to set
     */
    public void setSuppressAIDI(boolean suppressAIDI) {
        this.suppressAIDI = suppressAIDI;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {

        // Builds one header line, then one tab-indented "name = value" line per field, each ending
        // in a newline. For a new instance the output begins "ReviewLaunchParameter:\n\tshowOption
        // = null\n\tshowOmitNotSeen = false\n".
        StringBuffer buffer = new StringBuffer();

        buffer.append("ReviewLaunchParameter:\n");

        buffer.append("\tshowOption = ").append(showOption).append("\n");
        buffer.append("\tshowOmitNotSeen = ").append(showOmitNotSeen)
                .append("\n");
        buffer.append("\tsuppressSetLeader = ").append(suppressSetLeader)
                .append("\n");
        buffer.append("\tsuppressWriting = ").append(suppressWriting)
                .append("\n");
        buffer.append("\tsuppressSpeaking = ").append(suppressSpeaking)
                .append("\n");
        buffer.append("\tsuppressGIS = ").append(suppressGIS).append("\n");
        buffer.append("\tsuppressDir = ").append(suppressDir).append("\n");
        buffer.append("\tsuppressMsg = ").append(suppressMsg).append("\n");
        // The last line also ends in a newline. Any new field needs its own append here, or it
        // will not show up in the output.
        buffer.append("\tsuppressAIDI = ").append(suppressAIDI).append("\n");

        return buffer.toString();
    }

}
