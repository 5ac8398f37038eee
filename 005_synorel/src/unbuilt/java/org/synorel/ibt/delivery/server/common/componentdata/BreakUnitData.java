/*
 * Configuration for a break component: whether it is mandatory, its time limit and remaining time,
 * a pre-break time, four message ids and two display flags, all exposed through getters and
 * setters. Both constructors store the same controller class name in the inherited component-class
 * field. The two-argument constructor also sets mandatory and time limit; the no-argument one
 * leaves them false and 0. Unless a setter changes them, the pre-break time starts at 5, the
 * message ids at 14, 15, 17 and 58, the break-dismissed flag at true and the exit-confirm flag at
 * false.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

/**
 * Dedicated data class for break unit
 */
public class BreakUnitData extends LeafCompDataBase {
    private static final long serialVersionUID = 5103747873375135747L;
    private boolean mandatory;
    private int timeLimit;
    /**
     * Kept apart from timeLimit and held as a long rather than an int; nothing here derives one
     * from the other, so it holds whatever setRemainingTime last stored, 0 by default.
     */
    private long remainingTime;

    private int preBreakTime = 5;
    private int breakEntryMsgId = 14;
    private int breakMsgId = 15;
    private int postBreakMsgId = 17;
    private int breakConfirmMsgId = 58;

    private boolean isBreakDismissedAO = true;
    private boolean isDisplayExitBreakConfirm = false;

    public BreakUnitData() {
        // The controller class is named by a string, so renaming or moving that class is not
        // caught by the compiler and must be mirrored here and in the other constructor.
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.BreakUnit");
    }

    public BreakUnitData(boolean mandatory, int timeLimit) {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.BreakUnit");
        this.mandatory = mandatory;
        this.timeLimit = timeLimit;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getPreBreakTime() {
        return preBreakTime;
    }

    public void setPreBreakTime(int preBreakTime) {
        this.preBreakTime = preBreakTime;
    }

    public int getBreakEntryMsgId() {
        return breakEntryMsgId;
    }

    public void setBreakEntryMsgId(int breakEntryMsgId) {
        this.breakEntryMsgId = breakEntryMsgId;
    }

    public int getBreakMsgId() {
        return breakMsgId;
    }

    public void setBreakMsgId(int breakMsgId) {
        this.breakMsgId = breakMsgId;
    }

    public int getPostBreakMsgId() {
        return postBreakMsgId;
    }

    public void setPostBreakMsgId(int postBreakMsgId) {
        this.postBreakMsgId = postBreakMsgId;
    }

    public int getBreakConfirmMsgId() {
        return breakConfirmMsgId;
    }

    public void setBreakConfirmMsgId(int breakConfirmMsgId) {
        this.breakConfirmMsgId = breakConfirmMsgId;
    }

    public boolean isBreakDismissedAO() {
        return isBreakDismissedAO;
    }

    public void setBreakDismissedAO(boolean isBreakDismissedAO) {
        this.isBreakDismissedAO = isBreakDismissedAO;
    }

    public boolean isDisplayExitBreakConfirm() {
        return isDisplayExitBreakConfirm;
    }

    public void setDisplayExitBreakConfirm(boolean isDisplayExitBreakConfirm) {
        this.isDisplayExitBreakConfirm = isDisplayExitBreakConfirm;
    }
}
