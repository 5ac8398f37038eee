package org.synorel.ibt.delivery.client.imetester;

import org.synorel.ibt.plugin.client.ViewProperties;

/**
 * Provides information about how the user interface should react based on
 * configuration settings.
 * 
 */
public class ViewPropertiesImpl implements ViewProperties {
    /** full screen mode. */
    boolean fullScreen = false;

    /** keyboard filter is active. */
    boolean keyboardFilterActive = false;

    /**
     * Both flags start false until set.
     */
    public ViewPropertiesImpl() {
        super();
    }

    /** not used by this implementation. */
    public boolean isTestMode() {
        return false;
    }

    /** not used by this implementation. */
    public void setTestMode(boolean testModeValue) {
    }

    /** not used by this implementation. */
    public boolean showSilkModeGroup() {
        return false;
    }

    /** not used by this implementation. */
    public void setShowSilkModeGroup(boolean silkModeGroup) {
    }

    /** not used by this implementation. */
    public boolean showTestModeGroup() {
        return false;
    }

    /** not used by this implementation. */
    public void setShowTestModeGroup(boolean testModeGroup) {
    }

    /** not used by this implementation. */
    public boolean showStartupParameters() {
        return false;
    }

    /** not used by this implementation. */
    public void setShowStartupParameters(boolean v) {

    }

    /** not used by this implementation. */
    public boolean isTimerPromptMode() {
        return false;
    }

    public void setFullScreen(boolean v) {
        fullScreen = v;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setKeyboardFilterActive(boolean keyboardFilterActive) {
        this.keyboardFilterActive = keyboardFilterActive;
    }

    public boolean isKeyboardFilterActive() {
        return keyboardFilterActive;
    }

    /**
     * Fixed answers: never US locale, never required IME, and no magnification, colour filtering,
     * navigation menu or voicing.
     */
    public boolean isLocaleUS() {
        return false;
    }

    @Override
    public long getMonitorFrequency() {
        // Zero frequency and null kill and allow lists mean this implementation sets no process
        // monitoring values.
        return 0;
    }

    @Override
    public String getProcessMonitorKillList() {
        return null;
    }

    @Override
    public String getMonitorKill() {
        return null;
    }

    @Override
    public String getMonitorAllow() {
        return null;
    }

    /**
     * The time multiplier is zero, and so is the essay save period below.
     */
    public double getTimeMultiplier() {
        return 0;
    }

    public boolean isIMERequired() {
        return false;
    }

    public boolean isScreenMagnificationAllowed() {
        return false;
    }

    public boolean isColorFilteringAllowed() {
        return false;
    }

    public boolean isNavigationMenuRequired() {
        return false;
    }

    public boolean isVoicingRequired() {
        return false;
    }

    public long getEssaySavePeriod() {
        return 0;
    }

    public boolean disableButtonsOnPopupDialogHide() {
        return false;
    }
}
