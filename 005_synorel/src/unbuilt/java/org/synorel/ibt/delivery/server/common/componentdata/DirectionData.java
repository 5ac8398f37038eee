/*
 * Server-side settings for a direction component, built from a component id and direction type and
 * convertible into the common-package DirectionData of the same simple name. The constructor
 * records the controller class name and marks the component not loadable. Setting a dismiss button
 * attaches a move-to-next-item instruction to it. getDirectionData copies the id, type, button and
 * auto-dismiss flag into the common object. Float time, early exit and show-dismiss-button stay
 * here and are not passed on.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;

public class DirectionData extends LeafCompDataBase {
    private int timeLimit;
    private int floatTime;
    private boolean isAutoDismiss;
    private boolean isEarlyExit;
    private boolean isShowDismissButton;
    private String directionType;
    private ButtonAttributes dismissButton;

    public DirectionData(String compId, String directionType) {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Direction");
        // Overrides the base default of true.
        super.setLoadable(false);
        super.setCompId(compId);
        this.directionType = directionType;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getFloatTime() {
        return floatTime;
    }

    public void setFloatTime(int floatTime) {
        this.floatTime = floatTime;
    }

    public boolean isAutoDismiss() {
        return isAutoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        isAutoDismiss = autoDismiss;
    }

    public boolean isEarlyExit() {
        return isEarlyExit;
    }

    public void setEarlyExit(boolean isEarlyExit) {
        this.isEarlyExit = isEarlyExit;
    }

    public boolean isShowDismissButton() {
        return isShowDismissButton;
    }

    public void setShowDismissButton(boolean isShowDismissButton) {
        this.isShowDismissButton = isShowDismissButton;
    }

    public String getDirectionType() {
        return directionType;
    }

    public void setDirectionType(String directionType) {
        this.directionType = directionType;
    }

    public ButtonAttributes getDismissButton() {
        return dismissButton;
    }

    /**
     * Sets the given button's instruction to a new MoveToNextItem, changing the passed object
     * itself, so any other holder of that button sees it too; null just clears the button.
     */
    public void setDismissButton(ButtonAttributes dismissButton) {
        this.dismissButton = dismissButton;
        if (this.dismissButton != null) {
            this.dismissButton.setInstruction(new MoveToNextItem());
        }
    }

    public org.synorel.ibt.delivery.common.componentdata.DirectionData getDirectionData() {
        org.synorel.ibt.delivery.common.componentdata.DirectionData directionData = new org.synorel.ibt.delivery.common.componentdata.DirectionData(super.getCompId());
        // Copied first and possibly overwritten just below: with timeLimit 30 and isAutoDismiss
        // true the result gets false, while a timeLimit of 0 or -5 keeps true.
        directionData.setAutoDismiss(this.isAutoDismiss);
        // a timed direction is never auto-dismissed
        if (this.timeLimit > 0) {
            directionData.setAutoDismiss(false);
        }
        directionData.setDirectionType(this.directionType);
        directionData.setButtonAttributes(this.dismissButton);
        return directionData;
    }
}
