package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.util.classutil.ReflectionUtil;

/**
 * Holds per-function suppression flags as three-state Booleans: null means never set, and the
 * is...() getters read null as false. setHelpSuppress relies on null to tell "not set" from an
 * explicit false.
 */
public class HelpSuppressedData implements Serializable {

	private static final long serialVersionUID = 6014719096281936823L;
	/**
	 * Public constants for callers. Nothing in this class compares contextSetting against them.
	 */
	public static final int HOW_TO_ANSWER = 1;
	public static final int LOWEST_DIRECTION = 2;
	/**
	 * -1 is the default until setContextSetting is called; no range check is done on set.
	 */
	private int contextSetting = -1;
	/**
	 * Kept as Boolean, not boolean, so an unset flag stays null. That is what lets setHelpSuppress
	 * skip it when merging.
	 */
	private Boolean isAudioSuppressed;
	private Boolean isAllDirSuppressed;
	private Boolean isRefSuppressed;
	private Boolean isTimeSuppressed;
	private Boolean isHelpSuppressed;
	private Boolean isCalcSuppressed;
	private Boolean isExitSuppressed;
	private Boolean isMarkSuppressed;
	private Boolean isNextSuppressed;
	private Boolean isPrevSuppressed;
	private Boolean isQuitSuppressed;
	private Boolean isEraseSuppressed;
	private Boolean isConfirmSuppressed;
	private Boolean isReviewWPSuppressed;
	private Boolean isReviewWOPSuppressed;
	private Boolean isRpnCalcSuppressed;
	private Boolean isSciCalcSuppressed;
	private Boolean isPercCalcSuppressed;
	private Boolean isVolumeSuppressed;
	private Boolean isShowTimeSuppressed;
	private Boolean isHideTimeSuppressed;
	
	/**
	 * Clones via ReflectionUtil. Any exception it throws is rewrapped as
	 * CloneNotSupportedException with only its message kept, so the original stack trace is lost
	 * to callers.
	 */
	public Object clone() throws CloneNotSupportedException
    {
        try {
            return ReflectionUtil.clone (this);
        } catch (Exception e) {
            throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
        }
    }
	
	/**
	 * @return Returns the contextSetting.
	 */
	public int getContextSetting() {
		return contextSetting;
	}

	/**
	 * @param contextSetting The contextSetting to set.
	 */
	public void setContextSetting(int contextSetting) {
		this.contextSetting = contextSetting;
	}

	/**
	 * @return Returns the isAudioSuppressed.
	 */
	public boolean isAudioSuppressed() {
		// Null-safe: an unset flag reports false rather than throwing on unboxing. Every getter
		// below follows the same pattern.
		return (this.isAudioSuppressed != null && this.isAudioSuppressed.booleanValue());
	}

	/**
	 * @param audioSuppressed The isAudioSuppressed to set.
	 */
	public void setAudioSuppressed(boolean audioSuppressed) {
		// Autoboxes the primitive, so after any setter call the field is non-null. From then on
		// setHelpSuppress in another instance will copy it over.
		this.isAudioSuppressed = audioSuppressed;
	}

	/**
	 * @return Returns the isAllDirSuppressed.
	 */
	public boolean isAllDirSuppressed() {
		return (this.isAllDirSuppressed != null && this.isAllDirSuppressed.booleanValue());
	}

	/**
	 * @param isAllDirSuppressed The isAllDirSuppressed to set.
	 */
	public void setAllDirSuppressed(boolean allDirSuppressed) {
		this.isAllDirSuppressed = allDirSuppressed;
	}

	/**
	 * @return Returns the isRefSuppressed.
	 */
	public boolean isRefSuppressed() {
		return (this.isRefSuppressed != null && this.isRefSuppressed.booleanValue());
	}

	/**
	 * @param isRefSuppressed The isRefSuppressed to set.
	 */
	public void setRefSuppressed(boolean refSuppressed) {
		this.isRefSuppressed = refSuppressed;
	}

	/**
	 * @return Returns the isTimeSuppressed.
	 */
	public boolean isTimeSuppressed() {
		return (this.isTimeSuppressed != null && this.isTimeSuppressed.booleanValue());
	}

	/**
	 * @param isTimeSuppressed The isTimeSuppressed to set.
	 */
	public void setTimeSuppressed(boolean timeSuppressed) {
		this.isTimeSuppressed = timeSuppressed;
	}

	/**
	 * @return Returns the isHelpSuppressed.
	 */
	public boolean isHelpSuppressed() {
		return (this.isHelpSuppressed != null && this.isHelpSuppressed.booleanValue());
	}

	/**
	 * @param isHelpSuppressed The isHelpSuppressed to set.
	 */
	public void setHelpSuppressed(boolean helpSuppressed) {
		this.isHelpSuppressed = helpSuppressed;
	}

	/**
	 * @return Returns the isCalcSuppressed.
	 */
	public boolean isCalcSuppressed() {
		return (this.isCalcSuppressed != null && this.isCalcSuppressed.booleanValue());
	}

	/**
	 * @param isCalcSuppressed The isCalcSuppressed to set.
	 */
	public void setCalcSuppressed(boolean calcSuppressed) {
		this.isCalcSuppressed = calcSuppressed;
	}

	/**
	 * @return Returns the isExitSuppressed.
	 */
	public boolean isExitSuppressed() {
		return (this.isExitSuppressed != null && this.isExitSuppressed.booleanValue());
	}

	/**
	 * @param isExitSuppressed The isExitSuppressed to set.
	 */
	public void setExitSuppressed(boolean exitSuppressed) {
		this.isExitSuppressed = exitSuppressed;
	}

	/**
	 * @return Returns the isMarkSuppressed.
	 */
	public boolean isMarkSuppressed() {
		return (this.isMarkSuppressed != null && this.isMarkSuppressed.booleanValue());
	}

	/**
	 * @param isMarkSuppressed The isMarkSuppressed to set.
	 */
	public void setMarkSuppressed(boolean markSuppressed) {
		this.isMarkSuppressed = markSuppressed;
	}

	/**
	 * @return Returns the isNextSuppressed.
	 */
	public boolean isNextSuppressed() {
		return (this.isNextSuppressed != null && this.isNextSuppressed.booleanValue());
	}

	/**
	 * @param isNextSuppressed The isNextSuppressed to set.
	 */
	public void setNextSuppressed(boolean nextSuppressed) {
		this.isNextSuppressed = nextSuppressed;
	}
	
	/**
	 * @return Returns the isPrevSuppressed.
	 */
	public boolean isPrevSuppressed() {
		return (this.isPrevSuppressed != null && this.isPrevSuppressed.booleanValue());
	}

	/**
	 * @param isPrevSuppressed The isPrevSuppressed to set.
	 */
	public void setPrevSuppressed(boolean prevSuppressed) {
		this.isPrevSuppressed = prevSuppressed;
	}

	/**
	 * @return Returns the isQuitSuppressed.
	 */
	public boolean isQuitSuppressed() {
		return (this.isQuitSuppressed != null && this.isQuitSuppressed.booleanValue());
	}

	/**
	 * @param isQuitSuppressed The isQuitSuppressed to set.
	 */
	public void setQuitSuppressed(boolean quitSuppressed) {
		this.isQuitSuppressed = quitSuppressed;
	}

	/**
	 * @return Returns the isEraseSuppressed.
	 */
	public boolean isEraseSuppressed() {
		return (this.isEraseSuppressed != null && this.isEraseSuppressed.booleanValue());
	}

	/**
	 * @param isEraseSuppressed The isEraseSuppressed to set.
	 */
	public void setEraseSuppressed(boolean eraseSuppressed) {
		this.isEraseSuppressed = eraseSuppressed;
	}

	/**
	 * @return Returns the isConfirmSuppressed.
	 */
	public boolean isConfirmSuppressed() {
		return (this.isConfirmSuppressed != null && this.isConfirmSuppressed.booleanValue());
	}

	/**
	 * @param isConfirmSuppressed The isConfirmSuppressed to set.
	 */
	public void setConfirmSuppressed(boolean confirmSuppressed) {
		this.isConfirmSuppressed = confirmSuppressed;
	}

	/**
	 * @return Returns the isReviewWPSuppressed.
	 */
	public boolean isReviewWPSuppressed() {
		return (this.isReviewWPSuppressed != null && this.isReviewWPSuppressed.booleanValue());
	}

	/**
	 * @param isReviewWPSuppressed The isReviewWPSuppressed to set.
	 */
	public void setReviewWPSuppressed(boolean reviewWPSuppressed) {
		this.isReviewWPSuppressed = reviewWPSuppressed;
	}

	/**
	 * @return Returns the isReviewWOPSuppressed.
	 */
	public boolean isReviewWOPSuppressed() {
		return (this.isReviewWOPSuppressed != null && this.isReviewWOPSuppressed.booleanValue());
	}

	/**
	 * @param isReviewWOPSuppressed The isReviewWOPSuppressed to set.
	 */
	public void setReviewWOPSuppressed(boolean reviewWOPSuppressed) {
		this.isReviewWOPSuppressed = reviewWOPSuppressed;
	}

	/**
	 * @return Returns the isRpnCalcSuppressed.
	 */
	public boolean isRpnCalcSuppressed() {
		return (this.isRpnCalcSuppressed != null && this.isRpnCalcSuppressed.booleanValue());
	}

	/**
	 * @param isRpnCalcSuppressed The isRpnCalcSuppressed to set.
	 */
	public void setRpnCalcSuppressed(boolean rpnCalcSuppressed) {
		this.isRpnCalcSuppressed = rpnCalcSuppressed;
	}

	/**
	 * @return Returns the isSciCalcSuppressed.
	 */
	public boolean isSciCalcSuppressed() {
		return (this.isSciCalcSuppressed != null && this.isSciCalcSuppressed.booleanValue());
	}

	/**
	 * @param isSciCalcSuppressed The isSciCalcSuppressed to set.
	 */
	public void setSciCalcSuppressed(boolean sciCalcSuppressed) {
		this.isSciCalcSuppressed = sciCalcSuppressed;
	}

	/**
	 * @return Returns the isPercCalcSuppressed.
	 */
	public boolean isPercCalcSuppressed() {
		return (this.isPercCalcSuppressed != null && this.isPercCalcSuppressed.booleanValue());
	}

	/**
	 * @param isPercCalcSuppressed The isPercCalcSuppressed to set.
	 */
	public void setPercCalcSuppressed(boolean percCalcSuppressed) {
		this.isPercCalcSuppressed = percCalcSuppressed;
	}

	/**
	 * @return Returns the isVolumeSuppressed.
	 */
	public boolean isVolumeSuppressed() {
		return (this.isVolumeSuppressed != null && this.isVolumeSuppressed.booleanValue());
	}

	/**
	 * @param isVolumeSuppressed The isVolumeSuppressed to set.
	 */
	public void setVolumeSuppressed(boolean volumeSuppressed) {
		this.isVolumeSuppressed = volumeSuppressed;
	}

	/**
	 * @return Returns the isShowTimeSuppressed.
	 */
	public boolean isShowTimeSuppressed() {
		return (this.isShowTimeSuppressed != null && this.isShowTimeSuppressed.booleanValue());
	}

	/**
	 * @param isShowTimeSuppressed The isShowTimeSuppressed to set.
	 */
	public void setShowTimeSuppressed(boolean showTimeSuppressed) {
		this.isShowTimeSuppressed = showTimeSuppressed;
	}
	
	/**
	 * @return Returns the isHideTimeSuppressed.
	 */
	public boolean isHideTimeSuppressed() {
		return (this.isHideTimeSuppressed != null && this.isHideTimeSuppressed.booleanValue());
	}

	/**
	 * @param isHideTimeSuppressed The isHideTimeSuppressed to set.
	 */
	public void setHideTimeSuppressed(boolean hideTimeSuppressed) {
		this.isHideTimeSuppressed = hideTimeSuppressed;
	}

	/**
	 * Overlays the given data onto this one. Only flags the source has explicitly set (non-null)
	 * overwrite ours, and an explicit false does overwrite a true. Unset source flags leave ours
	 * unchanged. contextSetting is not copied. A null argument throws NullPointerException.
	 */
	public void setHelpSuppress(HelpSuppressedData helpSuppress) {
		if(helpSuppress.isAudioSuppressed != null) this.isAudioSuppressed = helpSuppress.isAudioSuppressed;
		if(helpSuppress.isAllDirSuppressed != null) this.isAllDirSuppressed = helpSuppress.isAllDirSuppressed;
		if(helpSuppress.isRefSuppressed != null) this.isRefSuppressed = helpSuppress.isRefSuppressed;
		if(helpSuppress.isTimeSuppressed != null) this.isTimeSuppressed = helpSuppress.isTimeSuppressed;
		if(helpSuppress.isHelpSuppressed != null) this.isHelpSuppressed = helpSuppress.isHelpSuppressed;
		if(helpSuppress.isCalcSuppressed != null) this.isCalcSuppressed = helpSuppress.isCalcSuppressed;
		if(helpSuppress.isExitSuppressed != null) this.isExitSuppressed = helpSuppress.isExitSuppressed;
		if(helpSuppress.isMarkSuppressed != null) this.isMarkSuppressed = helpSuppress.isMarkSuppressed;
		if(helpSuppress.isNextSuppressed != null) this.isNextSuppressed = helpSuppress.isNextSuppressed;
		if(helpSuppress.isPrevSuppressed != null) this.isPrevSuppressed = helpSuppress.isPrevSuppressed;
		if(helpSuppress.isQuitSuppressed != null) this.isQuitSuppressed = helpSuppress.isQuitSuppressed;
		if(helpSuppress.isEraseSuppressed != null) this.isEraseSuppressed = helpSuppress.isEraseSuppressed;
		if(helpSuppress.isConfirmSuppressed != null) this.isConfirmSuppressed = helpSuppress.isConfirmSuppressed;
		if(helpSuppress.isReviewWPSuppressed != null) this.isReviewWPSuppressed = helpSuppress.isReviewWPSuppressed;
		if(helpSuppress.isReviewWOPSuppressed != null) this.isReviewWOPSuppressed = helpSuppress.isReviewWOPSuppressed;
		if(helpSuppress.isRpnCalcSuppressed != null) this.isRpnCalcSuppressed = helpSuppress.isRpnCalcSuppressed;
		if(helpSuppress.isSciCalcSuppressed != null) this.isSciCalcSuppressed = helpSuppress.isSciCalcSuppressed;
		if(helpSuppress.isPercCalcSuppressed != null) this.isPercCalcSuppressed = helpSuppress.isPercCalcSuppressed;
		if(helpSuppress.isVolumeSuppressed != null) this.isVolumeSuppressed = helpSuppress.isVolumeSuppressed;
		if(helpSuppress.isShowTimeSuppressed != null) this.isShowTimeSuppressed = helpSuppress.isShowTimeSuppressed;
		if(helpSuppress.isHideTimeSuppressed != null) this.isHideTimeSuppressed = helpSuppress.isHideTimeSuppressed;
		
	}
}
