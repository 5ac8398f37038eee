package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.util.classutil.ReflectionUtil;

/**
 * Holds per-test settings that hide or disable client buttons and audio. Each flag is a nullable
 * Boolean so that "not set" can be told apart from an explicit false; this matters to
 * setHelpSuppress, which merges only the flags that were set.
 */
public class HelpSuppressedData implements Serializable {
    /**
     * @see java.io.Serializable.
     */
    private static final long serialVersionUID = 6014719096281936823L;

    /**
     * Value for contextSetting meaning the How To Answer context.
     */
    public static final int HOW_TO_ANSWER = 1;

    /**
     * Value for contextSetting meaning the Lowest Direction context.
     */
    public static final int LOWEST_DIRECTION = 2;

    /**
     * This field contains an integer representing which HelpSuppressed context
     * setting was chosen
     */
    private int contextSetting = -1;

    // 1:How To Answer and 2: Lowest Direction

    /**
     * This fields represents the switch for the Audio Icon Suppressed button
     */
    private Boolean isAudioSuppressed;

    /**
     * This fields represents the button for the All Directions Audio Icon
     * Suppressed button
     */
    private Boolean isAllDirSuppressed;

    /**
     * This fields represents the button(s) for the Reference Materials Suppressed
     * button
     */
    private Boolean isRefSuppressed;

    /**
     * This fields represents the button(s) for the Timer Suppressed buttons
     */
    private Boolean isTimeSuppressed;

    // Button Suppressed Fields

    /**
     * This fields represents the button for the Help Suppressed button
     */
    private Boolean isHelpSuppressed;

    /**
     * This fields represents the button for the Calculator Suppressed button
     */
    private Boolean isCalcSuppressed;

    /**
     * This fields represents the button for the Exit Suppressed button
     */
    private Boolean isExitSuppressed;

    /**
     * This fields represents the button for the Mark Suppressed button
     */
    private Boolean isMarkSuppressed;

    /**
     * This fields represents the button for the Next Suppressed button
     */
    private Boolean isNextSuppressed;

    /**
     * This fields represents the button for the Prev Suppressed button
     */
    private Boolean isPrevSuppressed;

    /**
     * This fields represents the button for the Quit Suppressed button
     */
    private Boolean isQuitSuppressed;

    /**
     * This fields represents the button for the Erase Suppressed button
     */
    private Boolean isEraseSuppressed;

    /**
     * This fields represents the button for the Confirmation Suppressed button
     */
    private Boolean isConfirmSuppressed;

    /**
     * This fields represents the button for the Review With Possible Points
     * Suppressed button
     */
    private Boolean isReviewWPSuppressed;

    /**
     * This fields represents the button for the Review Without Possible Points
     * Suppressed button
     */
    private Boolean isReviewWOPSuppressed;

    /**
     * This fields represents the button(s) for the RPN Calculator Suppressed
     * button
     */
    private Boolean isRpnCalcSuppressed;

    /**
     * This fields represents the button(s) for the Scientific Calculator Suppressed
     * button
     */
    private Boolean isSciCalcSuppressed;

    /**
     * This fields represents the button for the Percentile Calculator Suppressed
     * button
     */
    private Boolean isPercCalcSuppressed;

    /**
     * This fields the button for the Audio Volume Suppressed button
     */
    private Boolean isVolumeSuppressed;

    /**
     * This fields the button for the Show Time Suppressed button
     */
    private Boolean isShowTimeSuppressed;

    /**
     * This fields the button for the Hide Time Suppressed button
     */
    private Boolean isHideTimeSuppressed;

    /**
     * Any failure in the reflective copy is rethrown as CloneNotSupportedException, keeping only
     * the cause's message. The class does not implement Cloneable, so this method is the only
     * clone path for it.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // The copy is made by ReflectionUtil rather than super.clone(), which would throw here
            // because the class is not Cloneable.
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }

    /**
     * Gets the contextSetting
     * 
     * @return Returns an int
     */
    public int getContextSetting() {
        // Returns -1 when no context has been set; otherwise it is normally HOW_TO_ANSWER (1) or
        // LOWEST_DIRECTION (2). The setter accepts any int without checking it.
        return contextSetting;
    }

    /**
     * Sets the contextSetting
     * 
     * @param contextSetting
     *        The contextSetting to set
     */
    public void setContextSetting(int contextSetting) {
        // Stores the value without validation, so callers must pass one of the class constants or
        // -1.
        this.contextSetting = contextSetting;
    }

    /**
     * Gets the isAudioSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isAudioSuppressed() {
        // A flag never set (null) reads as false, so an unset flag and an explicit false look the
        // same to callers. Every other isXxxSuppressed getter follows this same rule.
        return isAudioSuppressed != null && isAudioSuppressed;
    }

    /**
     * Sets the isAudioSuppressed
     * 
     * @param isAudioSuppressed
     *        The isAudioSuppressed to set
     */
    public void setAudioSuppressed(boolean isAudioSuppressed) {
        // Autoboxing stores a non-null Boolean, so once any setter has run that flag always
        // overrides the target in a later setHelpSuppress merge, even when the value is false.
        this.isAudioSuppressed = isAudioSuppressed;
    }

    /**
     * Gets the isAllDirSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isAllDirSuppressed() {
        // As with the audio flag, null reads as false here.
        return isAllDirSuppressed != null && isAllDirSuppressed;

    }

    /**
     * Sets the isAllDirSuppressed
     * 
     * @param isAllDirSuppressed
     *        The isAllDirSuppressed to set
     */
    public void setAllDirSuppressed(boolean isAllDirSuppressed) {
        this.isAllDirSuppressed = isAllDirSuppressed;
    }

    /**
     * Gets the isRefSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isRefSuppressed() {
        return isRefSuppressed != null && isRefSuppressed;
    }

    /**
     * Sets the isRefSuppressed
     * 
     * @param isRefSuppressed
     *        The isRefSuppressed to set
     */
    public void setRefSuppressed(boolean isRefSuppressed) {
        this.isRefSuppressed = isRefSuppressed;
    }

    /**
     * Gets the isTimeSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isTimeSuppressed() {
        return isTimeSuppressed != null && isTimeSuppressed;
    }

    /**
     * Sets the isTimeSuppressed
     * 
     * @param isTimeSuppressed
     *        The isTimeSuppressed to set
     */
    public void setTimeSuppressed(boolean isTimeSuppressed) {
        this.isTimeSuppressed = isTimeSuppressed;
    }

    /**
     * Gets the isHelpSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isHelpSuppressed() {
        return isHelpSuppressed != null && isHelpSuppressed;
    }

    /**
     * Sets the isHelpSuppressed
     * 
     * @param isHelpSuppressed
     *        The isHelpSuppressed to set
     */
    public void setHelpSuppressed(boolean isHelpSuppressed) {
        this.isHelpSuppressed = isHelpSuppressed;
    }

    /**
     * Gets the isCalcSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isCalcSuppressed() {
        return isCalcSuppressed != null && isCalcSuppressed;
    }

    /**
     * Sets the isCalcSuppressed
     * 
     * @param isCalcSuppressed
     *        The isCalcSuppressed to set
     */
    public void setCalcSuppressed(boolean isCalcSuppressed) {
        this.isCalcSuppressed = isCalcSuppressed;
    }

    /**
     * Gets the isExitSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isExitSuppressed() {
        return isExitSuppressed != null && isExitSuppressed;
    }

    /**
     * Sets the isExitSuppressed
     * 
     * @param isExitSuppressed
     *        The isExitSuppressed to set
     */
    public void setExitSuppressed(boolean isExitSuppressed) {
        this.isExitSuppressed = isExitSuppressed;
    }

    /**
     * Gets the isMarkSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isMarkSuppressed() {
        return isMarkSuppressed != null && isMarkSuppressed;
    }

    /**
     * Sets the isMarkSuppressed
     * 
     * @param isMarkSuppressed
     *        The isMarkSuppressed to set
     */
    public void setMarkSuppressed(boolean isMarkSuppressed) {
        this.isMarkSuppressed = isMarkSuppressed;
    }

    /**
     * Gets the isNextSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isNextSuppressed() {
        return isNextSuppressed != null && isNextSuppressed;
    }

    /**
     * Sets the isNextSuppressed
     * 
     * @param isNextSuppressed
     *        The isNextSuppressed to set
     */
    public void setNextSuppressed(boolean isNextSuppressed) {
        this.isNextSuppressed = isNextSuppressed;
    }

    /**
     * Gets the isPrevSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isPrevSuppressed() {
        return isPrevSuppressed != null && isPrevSuppressed;
    }

    /**
     * Sets the isPrevSuppressed
     * 
     * @param isPrevSuppressed
     *        The isPrevSuppressed to set
     */
    public void setPrevSuppressed(boolean isPrevSuppressed) {
        this.isPrevSuppressed = isPrevSuppressed;
    }

    /**
     * Gets the isQuitSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isQuitSuppressed() {
        return isQuitSuppressed != null && isQuitSuppressed;
    }

    /**
     * Sets the isQuitSuppressed
     * 
     * @param isQuitSuppressed
     *        The isQuitSuppressed to set
     */
    public void setQuitSuppressed(boolean isQuitSuppressed) {
        this.isQuitSuppressed = isQuitSuppressed;
    }

    /**
     * Gets the isEraseSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isEraseSuppressed() {
        return isEraseSuppressed != null && isEraseSuppressed;
    }

    /**
     * Sets the isEraseSuppressed
     * 
     * @param isEraseSuppressed
     *        The isEraseSuppressed to set
     */
    public void setEraseSuppressed(boolean isEraseSuppressed) {
        this.isEraseSuppressed = isEraseSuppressed;
    }

    /**
     * Gets the isConfirmSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isConfirmSuppressed() {
        return isConfirmSuppressed != null && isConfirmSuppressed;
    }

    /**
     * Sets the isConfirmSuppressed
     * 
     * @param isConfirmSuppressed
     *        The isConfirmSuppressed to set
     */
    public void setConfirmSuppressed(boolean isConfirmSuppressed) {
        this.isConfirmSuppressed = isConfirmSuppressed;
    }

    /**
     * Gets the isReviewWPSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isReviewWPSuppressed() {
        return isReviewWPSuppressed != null && isReviewWPSuppressed;
    }

    /**
     * Sets the isReviewWPSuppressed
     * 
     * @param isReviewWPSuppressed
     *        The isReviewWPSuppressed to set
     */
    public void setReviewWPSuppressed(boolean isReviewWPSuppressed) {
        this.isReviewWPSuppressed = isReviewWPSuppressed;
    }

    /**
     * Gets the isReviewWOPSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isReviewWOPSuppressed() {
        return isReviewWOPSuppressed != null && isReviewWOPSuppressed;
    }

    /**
     * Sets the isReviewWOPSuppressed
     * 
     * @param isReviewWOPSuppressed
     *        The isReviewWOPSuppressed to set
     */
    public void setReviewWOPSuppressed(boolean isReviewWOPSuppressed) {
        this.isReviewWOPSuppressed = isReviewWOPSuppressed;
    }

    /**
     * Gets the isRpnCalcSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isRpnCalcSuppressed() {
        return isRpnCalcSuppressed != null && isRpnCalcSuppressed;
    }

    /**
     * Sets the isRpnCalcSuppressed
     * 
     * @param isRpnCalcSuppressed
     *        The isRpnCalcSuppressed to set
     */
    public void setRpnCalcSuppressed(boolean isRpnCalcSuppressed) {
        this.isRpnCalcSuppressed = isRpnCalcSuppressed;
    }

    /**
     * Gets the isSciCalcSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isSciCalcSuppressed() {
        return isSciCalcSuppressed != null && isSciCalcSuppressed;
    }

    /**
     * Sets the isSciCalcSuppressed
     * 
     * @param isSciCalcSuppressed
     *        The isSciCalcSuppressed to set
     */
    public void setSciCalcSuppressed(boolean isSciCalcSuppressed) {
        this.isSciCalcSuppressed = isSciCalcSuppressed;
    }

    /**
     * Gets the isPercCalcSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isPercCalcSuppressed() {
        return isPercCalcSuppressed != null && isPercCalcSuppressed;
    }

    /**
     * Sets the isPercCalcSuppressed
     * 
     * @param isPercCalcSuppressed
     *        The isPercCalcSuppressed to set
     */
    public void setPercCalcSuppressed(boolean isPercCalcSuppressed) {
        this.isPercCalcSuppressed = isPercCalcSuppressed;
    }

    /**
     * Gets the isVolumeSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isVolumeSuppressed() {
        return isVolumeSuppressed != null && isVolumeSuppressed;
    }

    /**
     * Sets the isVolumeSuppressed
     * 
     * @param isVolumeSuppressed
     *        The isVolumeSuppressed to set
     */
    public void setVolumeSuppressed(boolean isVolumeSuppressed) {
        this.isVolumeSuppressed = isVolumeSuppressed;
    }

    /**
     * Gets the isShowTimeSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isShowTimeSuppressed() {
        return isShowTimeSuppressed != null && isShowTimeSuppressed;
    }

    /**
     * Sets the isShowTimeSuppressed
     * 
     * @param isShowTimeSuppressed
     *        The isShowTimeSuppressed to set
     */
    public void setShowTimeSuppressed(boolean isShowTimeSuppressed) {
        this.isShowTimeSuppressed = isShowTimeSuppressed;
    }

    /**
     * Gets the isHideTimeSuppressed
     * 
     * @return Returns a boolean
     */
    public boolean isHideTimeSuppressed() {
        return isHideTimeSuppressed != null && isHideTimeSuppressed;
    }

    /**
     * Sets the isHideTimeSuppressed
     * 
     * @param isHideTimeSuppressed
     *        The isHideTimeSuppressed to set
     */
    public void setHideTimeSuppressed(boolean isHideTimeSuppressed) {
        this.isHideTimeSuppressed = isHideTimeSuppressed;
    }

    /*
     * Set object of a help suppressed data to new help suppressed data
     */
    public void setHelpSuppress(HelpSuppressedData data) {
        // Overlays the flags from data onto this object. A null flag in data leaves the current
        // value untouched, but a set false overwrites a true. For example,
        // this.isCalcSuppressed=true merged with data.isCalcSuppressed=null stays true; merged
        // with data.isCalcSuppressed=false it becomes false. contextSetting is not copied. A null
        // data argument throws NullPointerException.
        if (data.isAudioSuppressed != null)
            this.isAudioSuppressed = data.isAudioSuppressed;

        if (data.isAllDirSuppressed != null)
            this.isAllDirSuppressed = data.isAllDirSuppressed;

        if (data.isRefSuppressed != null)
            this.isRefSuppressed = data.isRefSuppressed;

        if (data.isTimeSuppressed != null)
            this.isTimeSuppressed = data.isTimeSuppressed;

        if (data.isHelpSuppressed != null)
            this.isHelpSuppressed = data.isHelpSuppressed;

        if (data.isCalcSuppressed != null)
            this.isCalcSuppressed = data.isCalcSuppressed;

        if (data.isExitSuppressed != null)
            this.isExitSuppressed = data.isExitSuppressed;

        if (data.isMarkSuppressed != null)
            this.isMarkSuppressed = data.isMarkSuppressed;

        if (data.isNextSuppressed != null)
            this.isNextSuppressed = data.isNextSuppressed;

        if (data.isPrevSuppressed != null)
            this.isPrevSuppressed = data.isPrevSuppressed;

        if (data.isQuitSuppressed != null)
            this.isQuitSuppressed = data.isQuitSuppressed;

        if (data.isEraseSuppressed != null)
            this.isEraseSuppressed = data.isEraseSuppressed;

        if (data.isConfirmSuppressed != null)
            this.isConfirmSuppressed = data.isConfirmSuppressed;

        if (data.isReviewWPSuppressed != null)
            this.isReviewWPSuppressed = data.isReviewWPSuppressed;

        if (data.isReviewWOPSuppressed != null)
            this.isReviewWOPSuppressed = data.isReviewWOPSuppressed;

        if (data.isRpnCalcSuppressed != null)
            this.isRpnCalcSuppressed = data.isRpnCalcSuppressed;

        if (data.isSciCalcSuppressed != null)
            this.isSciCalcSuppressed = data.isSciCalcSuppressed;

        if (data.isPercCalcSuppressed != null)
            this.isPercCalcSuppressed = data.isPercCalcSuppressed;

        if (data.isVolumeSuppressed != null)
            this.isVolumeSuppressed = data.isVolumeSuppressed;

        if (data.isShowTimeSuppressed != null)
            this.isShowTimeSuppressed = data.isShowTimeSuppressed;

        if (data.isHideTimeSuppressed != null)
            this.isHideTimeSuppressed = data.isHideTimeSuppressed;
    }
}
