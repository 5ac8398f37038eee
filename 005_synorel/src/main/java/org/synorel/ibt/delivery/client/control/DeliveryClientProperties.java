package org.synorel.ibt.delivery.client.control;

import org.synorel.ibt.plugin.client.ViewProperties;

/**
 * The settings of the test delivery client, including those its views read. Like the settings
 * of {@link ClientProperties}, each is read from the loaded client properties, then from the JVM
 * system properties, and falls back to the default given here.
 */
public class DeliveryClientProperties extends ClientProperties implements ViewProperties {

    // ---- launch and site

    public boolean isStandalone() {
        return getBooleanProperty("ibt.client.standalone", "false");
    }

    public String getPrometricSitecode() {
        return getStringProperty("ibt.testlaunch.param.sitecode", null);
    }

    public String getAdminOverridePassword() {
        return getStringProperty("ibt.testlaunch.param.aopass", null);
    }

    public boolean isCandidateConfirmationSkip() {
        return getBooleanProperty("ibt.client.candidate.confirmation.skip", "false");
    }

    public boolean isSkipClientShutdownSystemExit() {
        return getBooleanProperty("ibt.client.skip.client.shutdown.system.exit", "false");
    }

    // ---- alerts and status posted by the client

    public boolean isPostDirect() {
        return getBooleanProperty("ibt.testlaunch.param.postDirect", "false");
    }

    public boolean isPostDirectUas() {
        return getBooleanProperty("ibt.testlaunch.param.postDirectUAS", "false");
    }

    public String getAlertUrl() {
        return getStringProperty("ibt.testlaunch.param.alertURL", null);
    }

    public String getStatusUrl() {
        return getStringProperty("ibt.testlaunch.param.statusURL", null);
    }

    public String getPrintUrl() {
        return getStringProperty("ibt.testlaunch.param.printURL", null);
    }

    // ---- system time checks, in milliseconds

    public long getSystemTimeCheckFrequencyMs() {
        return getLongProperty("ibt.client.systemtime.check.frequency.msec", "5000");
    }

    public long getSystemTimeToleranceBackwardsMs() {
        return getLongProperty("ibt.client.systemtime.tolerance.backwards.msec", "60000");
    }

    public long getSystemTimeToleranceForwardsMs() {
        return getLongProperty("ibt.client.systemtime.tolerance.forwards.msec", "60000");
    }

    // ---- waiting for media uploads before moving on, in milliseconds

    public long getMediaUploadMinWaitTime() {
        return getLongProperty("ibt.client.media.upload.min.wait.time", "0");
    }

    public long getMediaUploadIncrementalWaitTime() {
        return getLongProperty("ibt.client.media.upload.incremental.wait.time", "1000");
    }

    public long getMediaUploadMaxWaitTime() {
        return getLongProperty("ibt.client.media.upload.max.wait.time", "" + 60 * 1000);
    }

    public int getMediaUploadMaxOpenSessions() {
        return getIntProperty("ibt.client.media.upload.max.open.sessions", "3");
    }

    // ---- checks before actions

    public boolean isPerformActionAllowedCheck() {
        return getBooleanProperty("ibt.client.action.allowed.check", "true");
    }

    public boolean isPeformDirectionTimerCheck() {
        return getBooleanProperty("ibt.client.direction.timer.check", "true");
    }

    // ---- view properties

    public void setTestMode(boolean testMode) {
        getProperties().setProperty("ibt.client.testmode", "" + testMode);
    }

    public void setShowSilkModeGroup(boolean showSilkModeGroup) {
        getProperties().setProperty("ibt.client.silkmodegroup", "" + showSilkModeGroup);
    }

    public boolean showSilkModeGroup() {
        return getBooleanProperty("ibt.client.silkmodegroup", "false");
    }

    public void setShowTestModeGroup(boolean showTestModeGroup) {
        getProperties().setProperty("ibt.client.testmodegroup", "" + showTestModeGroup);
    }

    public boolean showTestModeGroup() {
        return getBooleanProperty("ibt.client.testmodegroup", "false");
    }

    public void setShowStartupParameters(boolean showStartupParameters) {
        getProperties().setProperty("ibt.client.startupparams.show", "" + showStartupParameters);
    }

    public boolean showStartupParameters() {
        return getBooleanProperty("ibt.client.startupparams.show", "false");
    }

    public boolean isTimerPromptMode() {
        return getBooleanProperty("ibt.client.timersprompt", "false");
    }

    public void setFullScreen(boolean fullScreen) {
        getProperties().setProperty("ibt.client.fullscreen", "" + fullScreen);
    }

    public boolean isFullScreen() {
        return getBooleanProperty("ibt.client.fullscreen", "true");
    }

    public boolean isKeyboardFilterActive() {
        return getBooleanProperty("ibt.client.keyboard.filter.active", "true");
    }

    public boolean isLocaleUS() {
        return getBooleanProperty("ibt.client.locale.us", "true");
    }

    public void setTimeMultiplier(double timeMultiplier) {
        getProperties().setProperty("ibt.client.ada.time.multiplier", "" + timeMultiplier);
    }

    public double getTimeMultiplier() {
        return Double.parseDouble(getStringProperty("ibt.client.ada.time.multiplier", "1.0").trim());
    }

    public boolean isIMERequired() {
        return getBooleanProperty("ibt.client.ime.enabled", "false");
    }

    public void setScreenMagnificationAllowed(boolean allowed) {
        getProperties().setProperty("ibt.client.ada.screen.magnification", "" + allowed);
    }

    public boolean isScreenMagnificationAllowed() {
        return getBooleanProperty("ibt.client.ada.screen.magnification", "false");
    }

    public void setColorFilteringAllowed(boolean allowed) {
        getProperties().setProperty("ibt.client.ada.color.filtering", "" + allowed);
    }

    public boolean isColorFilteringAllowed() {
        return getBooleanProperty("ibt.client.ada.color.filtering", "false");
    }

    public void setNavigationMenuRequired(boolean required) {
        getProperties().setProperty("ibt.client.ada.navigation.menu", "" + required);
    }

    public boolean isNavigationMenuRequired() {
        return getBooleanProperty("ibt.client.ada.navigation.menu", "false");
    }

    public void setVoicingRequired(boolean required) {
        getProperties().setProperty("ibt.client.ada.voicing", "" + required);
    }

    public boolean isVoicingRequired() {
        return getBooleanProperty("ibt.client.ada.voicing", "false");
    }

    /**
     * @return how often an essay is saved, in milliseconds
     */
    public long getEssaySavePeriod() {
        return getLongProperty("ibt.client.essay.save.period.msec", "60000");
    }

    public boolean disableButtonsOnPopupDialogHide() {
        return getBooleanProperty("ibt.client.popup.hide.disable.buttons", "false");
    }
}
