package org.synorel.ibt.plugin.client;

/**
 * Runtime settings the view reads. Test mode is meant only for testing and not for production
 * systems. The time multiplier scales the nominal allotted time; for example, 0.75 with a nominal
 * 60 minutes gives 45 minutes, and 1 leaves the time unchanged. The process monitor kill list,
 * kill filter and allow filter are all comma-delimited strings. The monitor frequency and essay
 * save period are returned as longs whose units are set by the implementation. Only test mode, the
 * silk mode group, the test mode group, the startup parameters group and full screen have setters
 * here; every other setting is read-only through this interface. disableButtonsOnPopupDialogHide
 * controls whether candidate actions are disabled when a popup dialog hides.
 */
public interface ViewProperties {

  /**
   * Set whether test mode is enabled.
   * 
   * @param testMode if true test mode is enabled
   */
  public void setTestMode(boolean testMode);

  /**
   * Get whether test mode is enabled.<BR/>
   * <B>Note: test mode is only for testing purposes, production systems should not use test
   * mode.</B>
   * 
   * @return true if test mode is enabled
   */
  public boolean isTestMode();

  /**
   * Set whether to show the silk mode group.
   * 
   * @param showSilkModeGroup if true, show the silk mode group
   */
  public void setShowSilkModeGroup(boolean showSilkModeGroup);

  /**
   * Gets whether to show the silk mode group.
   * 
   * @return true if the silk mode group should be shown
   */
  public boolean showSilkModeGroup();

  /**
   * Set whether to show the test mode group.
   * 
   * @param showTestModeGroup if true, show the test mode group
   */
  public void setShowTestModeGroup(boolean showTestModeGroup);

  /**
   * Gets whether to show the test mode group.
   * 
   * @return true if the test mode group should be shown
   */
  public boolean showTestModeGroup();

  /**
   * Set whether to show the startup parameters group.
   * 
   * @param showStartupParameters if true, show the startup parameters group
   */
  public void setShowStartupParameters(boolean showStartupParameters);

  /**
   * Gets whether to show the startup parameters group.
   * 
   * @return true if the startup parameters group should be shown
   */
  public boolean showStartupParameters();

  /**
   * Gets whether timer prompt mode is enabled.
   * 
   * @return true if timer prompt mode is enabled
   */
  public boolean isTimerPromptMode();

  /**
   * Sets the flag that determines whether the application should be run in full screen mode.
   * 
   * @param fullScreen true to run application in full screen mode
   */
  public void setFullScreen(boolean fullScreen);

  /**
   * Gets the flag that determines whether the application should be run in full screen mode.
   * 
   * @return true if the application should be run in full screen mode
   */
  public boolean isFullScreen();

  /**
   * Gets whether the keyboard filter should be used.
   * 
   * @return true if the keyboard filter should be used.
   */
  public boolean isKeyboardFilterActive();

  /**
   * Indicates whether the system locale is US or not.
   * 
   * @return true if the locale is US
   */
  public boolean isLocaleUS();

  /**
   * Get the process monitor frequency.
   * 
   * @return the monitor frequency
   */
  public long getMonitorFrequency();

  /**
   * Get the comma delimited process monitor kill list.
   * 
   * @return comma delimited list of processes to be killed by process monitor
   */
  public String getProcessMonitorKillList();

  /**
   * Get the comma delimited process monitor kill filter.
   * 
   * @return comma delimited filter of processes to be killed by process monitor
   */
  public String getMonitorKill();

  /**
   * Get the comma delimited process monitor allow filter.
   * 
   * @return comma delimited filter of processes allowed to run while monitoring
   */
  public String getMonitorAllow();

  /**
   * Get the value to multiply the nominal allotted time by in order to get the real allotted time,
   * e.g. .75 -> 75%, 1 -> 100%.
   * 
   * @return the time multiplier
   */
  public double getTimeMultiplier();

  /**
   * Gets whether an IME is required.
   * 
   * @return true if an IME is required
   */
  public boolean isIMERequired();

  /**
   * Gets whether screen magnification is allowed.
   * 
   * @return true if screen magnification is allowed
   */
  public boolean isScreenMagnificationAllowed();

  /**
   * Gets whether color filtering is allowed.
   * 
   * @return true if color filtering is allowed
   */
  public boolean isColorFilteringAllowed();

  /**
   * Get whether the view should present a navigation menu.
   * 
   * @return true if the view should present a navigation menu
   */
  public boolean isNavigationMenuRequired();

  /**
   * Get whether the voice button and floating panel should be allowed during item display.
   * 
   * @return true if the view should present the voice button and floating panel
   */
  public boolean isVoicingRequired();

  /**
   * Get the time between autosaves of the essay response.
   * 
   * @return the period between saves of the essay
   */
  public long getEssaySavePeriod();

  /**
   * Get whether to disable candidate actions on popup dialog hide.
   * 
   * @return true if the view should disable candidate actions when popup dialog hides
   */
  public boolean disableButtonsOnPopupDialogHide();

}
