/*
 * Holds the options of a score report leaf component: display and cancel flags, a cancel option, a
 * timeout, a scoreable flag, score message ids and a special-handling code.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class ScoreReportData extends LeafCompDataBase {
	public static final int ENGLISH_COMP_ESSAY_SCORE = 1;
	public static final int SCORE_NOT_REACHED = 2;

	private static final long serialVersionUID = 3560059107991248661L;
	private boolean display;
	private boolean allowCancel;
	private int cancelOption;
	private int timeout;
	private boolean isScoreable;
	private String[] scoreMsgId;
	/**
	 * Defaults to -1, which matches neither constant declared above, and keeps that value until
	 * setSpecialHandle is called.
	 */
	private int specialHandle = -1;

    /**
     * Passes the fully qualified name of a controller class to the base setter at construction, so
     * every instance carries it from the start.
     */
    public ScoreReportData(){
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ScoreReport");
    }

    public boolean isDisplay() {
		return display;
	}
	public void setDisplay(boolean display) {
		this.display = display;
	}
	public boolean isAllowCancel() {
		return allowCancel;
	}
	public void setAllowCancel(boolean allowCancel) {
		this.allowCancel = allowCancel;
	}
	public int getCancelOption() {
		return cancelOption;
	}
	public void setCancelOption(int cancelOption) {
		this.cancelOption = cancelOption;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public boolean isScoreable() {
		return isScoreable;
	}
	public void setScoreable(boolean isScoreable) {
		this.isScoreable = isScoreable;
	}
	/**
	 * Returns the stored array itself, so any change a caller makes to its elements is seen by
	 * this object.
	 */
	public String[] getScoreMsgId() {
		return scoreMsgId;
	}
	public void setScoreMsgId(String[] scoreMsgId) {
		this.scoreMsgId = scoreMsgId;
	}
	public int getSpecialHandle() {
		return specialHandle;
	}
	public void setSpecialHandle(int specialHandle) {
		this.specialHandle = specialHandle;
	}
}
