package org.synorel.ibt.delivery.client.state;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.view.View;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.iset.audio.AudioUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains current audio status.
 * 
 */
public class AudioStatus {

  /** Logger object. */
  private static final Logger logger =
          LoggerFactory.getLogger(AudioStatus.class);

  /** List of ToolbarButtons considered to be exit buttons. */
  static final ArrayList<ToolbarButton> exitButtons;

  /** Subset of exitButtons that were disabled here and must be re-enabled. */
  private static final ArrayList<ToolbarButton> disabledButtons;

  /** Indicates whether audio is being saved (true) or not (false). */
  private static AtomicBoolean audioCaptureSaving;

  /** Indicates whether audio is playing (true) or not (false). */
  private static AtomicBoolean audioPlaybackActive;

  /** The start of the duration for an audio clip playback. */
  private static long audioPlaybackStartTime;

  /** The start of the duration for audio clip saving. */
  private static long audioCaptureSaveStartTime;

  /** Indicates whether cache loading has been paused. */
  private static boolean cacheLoadingPaused;

  /** Indicates whether cache transfer rate has been expanded or not. */
  private static AtomicBoolean cacheRateExpanded;

  /** Indicates whether stop talking dialog is currently displayed or not. */
  private static AtomicBoolean stopTalkingDialogDisplayed;

  /** Indicates whether audio system has been initialized yet or not. */
  private static AtomicBoolean audioSystemInitialized;

  /* Initialize the variables. */
  static {
    // The regular exit button is always in the list. The test-mode exit button is added only by
    // disableButtons and removed again in reenableButtons.
    exitButtons = new ArrayList<ToolbarButton>();
    exitButtons.add(ToolbarButton.TOOL_EXIT);
    disabledButtons = new ArrayList<ToolbarButton>();
    audioCaptureSaving = new AtomicBoolean(false);
    audioPlaybackActive = new AtomicBoolean(false);
    // -1 marks that no playback or save is being timed, so no duration is logged for it.
    audioPlaybackStartTime = -1L;
    audioCaptureSaveStartTime = -1L;
    cacheRateExpanded = new AtomicBoolean(false);
    stopTalkingDialogDisplayed = new AtomicBoolean(false);
    audioSystemInitialized = new AtomicBoolean(false);
  }

  /**
   * Change the value of audioSaving indicator.
   * 
   * @param value - true or false
   */
  public static void setAudioCaptureSaving(final boolean value) {
    try {
      if (value) {
        audioCaptureSaveStartTime = System.currentTimeMillis();
        if (AppCentral.getClientCache() != null) {
          // Cache loading is paused while a capture is saved. The flag records that this class
          // paused it, so resume happens only after a pause made here.
          AppCentral.getClientCache().pauseCacheLoading();
          cacheLoadingPaused = true;
        }
        disableButtons();
      } else {
        if (cacheLoadingPaused && AppCentral.getClientCache() != null) {
          AppCentral.getClientCache().resumeCacheLoading();
          cacheLoadingPaused = false;
        }
        reenableButtons();
        if (audioCaptureSaveStartTime != -1) {
          long duration =
              System.currentTimeMillis()
                  - audioCaptureSaveStartTime;
          logger.info("Last audio capture save duration: {} (ms)", duration);
          audioCaptureSaveStartTime = -1L;
        }
      }
      // The value is set and waiters are notified under the same monitor that
      // waitForAudioCaptureSaveComplete waits on, so a waiting thread wakes up and sees the new
      // value.
      synchronized (audioCaptureSaving) {
        audioCaptureSaving.set(value);
        audioCaptureSaving.notifyAll();
      }
    } catch (ToolbarException e) {
      // Failing to toggle the exit buttons is handled as a fatal error rather than being ignored.
      ErrorHandler.fatalError("Unable to enable/disable buttons during"
          + " audio capture save", e);
    }
  }

  /**
   * Set the audio playback status to be true(started)/false(stopped).
   * 
   * @param status - true(started)/false(stopped)
   */
  public static void setAudioPlayback(final boolean status) {
    if (status) {
      audioPlaybackStartTime = System.currentTimeMillis();
      // The transfer rate is expanded only while a set leader plays. cacheRateExpanded makes the
      // stop path restore the default rate only if it was expanded.
      if (isDisplaySetLeaderCurrent() && AppCentral.getClientCache() != null) {
        logger.info("Expanding cache transfer rate while playing audio "
            + "set leader");
        AppCentral.getClientCache().expandCacheTransferRate();
        cacheRateExpanded.set(true);
      }
    } else {
      if (audioPlaybackStartTime != -1) {
        long duration =
            System.currentTimeMillis() - audioPlaybackStartTime;
        logger.info("Last audio clip duration: {} (ms)", duration);
        audioPlaybackStartTime = -1L;
      }
      if (cacheRateExpanded.get() && AppCentral.getClientCache() != null) {
        logger.info("Restoring cache transfer rate after playing audio "
            + "set leader");
        AppCentral.getClientCache().restoreCacheTransferRateToDefault();
        cacheRateExpanded.set(false);
      }
    }
    synchronized (audioPlaybackActive) {
      audioPlaybackActive.set(status);
      audioPlaybackActive.notifyAll();
    }
  }

  /**
   * Get the current value of indicator audioSaving.
   * 
   * @return true or false
   */
  public static boolean isAudioCaptureSaving() {
    return audioCaptureSaving.get();
  }

  /**
   * Returns whether the audio is playing or not.
   * 
   * @return audioPlaybackActive - true if playing, false otherwise.
   */
  public static boolean isAudioPlayback() {
    return audioPlaybackActive.get();
  }

  /**
   * Waits until the audio capture in progress has completely saved to disk.
   */
  public static void waitForAudioCaptureSaveComplete() {
    // The flag is checked again after each wake-up, because a wait can return while saving is
    // still in progress. It is checked once more under the monitor before the wait, so an end of
    // saving that setAudioCaptureSaving notifies in between is not missed.
    while (isAudioCaptureSaving()) {
      try {
        synchronized (audioCaptureSaving) {
          if (isAudioCaptureSaving()) {
            audioCaptureSaving.wait();
          }
        }
      } catch (InterruptedException e) {
        ErrorHandler.fatalError("AudioStatus: waitForAudioCaptureSaveComplete",
            e);
      }
    }
  }

  /**
   * Return whether or not the currently executing instruction is a
   * DisplaySetLeader.
   * 
   * @return true if the current instruction is a DisplaySetLeader, false
   *         otherwise
   */
  private static boolean isDisplaySetLeaderCurrent() {
    // This looks up the instruction at the current index of the current item in the test state.
    return AppCentral.getTestState().getCurrentItem().getInstruction(
        AppCentral.getTestState().getCurrentInstructionIndex()) instanceof DisplaySetLeader;
  }

  /**
   * Return whether or not the stop talking confirmation dialog is currently
   * displayed.
   * 
   * @return stopTalkingDialogDisplayed - true if stop talking dialog is
   *         displayed, false otherwise
   */
  public static boolean isStopTalkingDialogDisplayed() {
    synchronized (stopTalkingDialogDisplayed) {
      return stopTalkingDialogDisplayed.get();
    }
  }

  /**
   * Sets whether or not the stop talking confirmation dialog is currently
   * displayed.
   * 
   * @param value - indicates whether stop talking dialog is currently displayed
   */
  public static void setStopTalkingDialogDisplayed(boolean value) {
    synchronized (stopTalkingDialogDisplayed) {
      stopTalkingDialogDisplayed.set(value);
    }
  }

  /**
   * Sets a boolean flag to indicate that the audio system has been initialized.
   * 
   * @param flag - true if audio system has been initialized, else false
   */
  public static void setAudioSystemInitialized(boolean flag) {
    audioSystemInitialized.set(flag);
  }

  /**
   * Method to check whether the audio system has been initialized or not.
   * 
   * @return boolean- true if audio system has been initialized, else false
   */
  public static boolean isAudioSystemInitialized() {
    return audioSystemInitialized.get();
  }

  /**
   * Method that initializes the audio system by setting the audio levels as per
   * the user preferences.
   * 
   * @throws ControllerException
   */
  public static void initializeAudioSystem() throws ControllerException {
    // Checking and setting under one lock means only the first caller applies the preference
    // levels. Later calls do nothing until the flag is cleared.
    synchronized (audioSystemInitialized) {
      if (!audioSystemInitialized.get()) {
        logger.info("Initializing audio system");
        int currentVolume =
            AppCentral.getUtilityServices().getAudioServices().getLevelPlay();
        logger.info("Volume Level : Initial volume level while "
            + "initializing the audio system : {}", currentVolume);
        logger.info("Finished initializing audio system");

        // Retrieve the recording and playback levels from preferences and
        // set to the audio system.
        int recordingLevel =
            AudioUtil.AudioSettings.getRecordingVolumFromPreference();
        int playbackLevel =
            AudioUtil.AudioSettings.getPlaybackVolumFromPreference();
        logger.info("Volume Level : Initialize volume as per preferences. "
            + " Recording : {} , Playback : {} ", recordingLevel, playbackLevel);
        AppCentral.getUtilityServices().getAudioServices().setLevelRecord(
            recordingLevel);
        AppCentral.getUtilityServices().getAudioServices().setLevelPlay(
            playbackLevel);
        audioSystemInitialized.set(true);
      }
    }
  }

  /**
   * Disables any enabled exit buttons on the local toolbar.
   */
  public static void disableButtons() throws ToolbarException {
    View itemView = AppCentral.getItemView();
    if (itemView == null) {
      return;
    }
    ToolbarView toolbarView = itemView.getToolbar();
    if (toolbarView == null) {
      return;
    }

    // The test-mode exit button is treated as an exit button only when the test mode group is
    // shown. The contains check keeps it from being added twice.
    if (AppCentral.getProperties().showTestModeGroup()) {
      if (!exitButtons.contains(ToolbarButton.TEST_TOOL_EXIT)) {
        exitButtons.add(ToolbarButton.TEST_TOOL_EXIT);
      }
    }
    for (ToolbarButton button : exitButtons) {
      // Only buttons that are both visible and enabled are disabled and recorded. This way
      // reenableButtons does not turn on buttons that were already off for other reasons.
      if (toolbarView.isVisible(button) && toolbarView.isEnabled(button)) {
        toolbarView.setEnabled(button, false);
        disabledButtons.add(button);
      }
    }
  }

  /**
   * Re-enables any disabled exit buttons on the local toolbar.
   */
  public static void reenableButtons() throws ToolbarException {
    View itemView = AppCentral.getItemView();
    if (itemView == null) {
      return;
    }
    ToolbarView toolbarView = itemView.getToolbar();
    if (toolbarView == null) {
      return;
    }

    for (ToolbarElement button : disabledButtons) {
      toolbarView.setEnabled(button, true);
    }
    // Clearing the list makes each save cycle re-enable only the buttons it disabled itself.
    disabledButtons.clear();
    exitButtons.remove(ToolbarButton.TEST_TOOL_EXIT);
  }
}
