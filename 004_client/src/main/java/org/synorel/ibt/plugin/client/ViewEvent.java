/*
 * Defines the fixed set of events a view reports to its controller through
 * ViewContainerController.fireViewEvent. The class is final and its constructor private, so no
 * other code can create instances, and the constants declared here are the only ones there are.
 * Each constant passes a string equal to its own field name to ConstantObject. Many events come as
 * STARTED and ENDED pairs, while others stand alone or report one of two outcomes.
 */
package org.synorel.ibt.plugin.client;

public final class ViewEvent extends ConstantObject {

  // the static constants below should be the only instances of this class
  public static final ViewEvent ADMIN_OVERRIDE_ENDED = new ViewEvent("ADMIN_OVERRIDE_ENDED");
  /**
   * The admin override group has four constants: STARTED and ENDED, plus OPTION_SELECTED and
   * CANCELLED, each a distinct instance.
   */
  public static final ViewEvent ADMIN_OVERRIDE_STARTED = new ViewEvent("ADMIN_OVERRIDE_STARTED");
  public static final ViewEvent ADMIN_OVERRIDE_OPTION_SELECTED = new ViewEvent(
      "ADMIN_OVERRIDE_OPTION_SELECTED");
  public static final ViewEvent ADMIN_OVERRIDE_CANCELLED = new ViewEvent("ADMIN_OVERRIDE_CANCELLED");
  public static final ViewEvent AUDIO_CAPTURE_STARTED = new ViewEvent("AUDIO_CAPTURE_STARTED");
  public static final ViewEvent AUDIO_CAPTURE_ENDED = new ViewEvent("AUDIO_CAPTURE_ENDED");
  /**
   * AUDIO_CAPTURE_SAVED is separate from AUDIO_CAPTURE_ENDED, so saving and ending a capture are
   * reported as two different events.
   */
  public static final ViewEvent AUDIO_CAPTURE_SAVED = new ViewEvent("AUDIO_CAPTURE_SAVED");
  public static final ViewEvent AUDIO_PLAYBACK_STARTED = new ViewEvent("AUDIO_PLAYBACK_STARTED");
  public static final ViewEvent AUDIO_PLAYBACK_ENDED = new ViewEvent("AUDIO_PLAYBACK_ENDED");
  /**
   * The AI, IME, DI and major field selection screens each have only an ENDED event. No STARTED
   * constant exists for them.
   */
  public static final ViewEvent AI_SELECT_ENDED = new ViewEvent("AI_SELECT_ENDED");
  public static final ViewEvent IME_SELECT_ENDED = new ViewEvent("IME_SELECT_ENDED");
  public static final ViewEvent DI_SELECT_ENDED = new ViewEvent("DI_SELECT_ENDED");
  public static final ViewEvent MAJOR_SELECT_ENDED = new ViewEvent("MAJOR_SELECT_ENDED");
  /**
   * The CLEP policy screens end with either ENDED or REJECTED. ViewContainerController lists the
   * two as alternatives.
   */
  public static final ViewEvent CLEP_POLICY_SCREENS_ENDED = new ViewEvent(
      "CLEP_POLICY_SCREENS_ENDED");
  public static final ViewEvent CLEP_POLICY_SCREENS_REJECTED = new ViewEvent(
      "CLEP_POLICY_SCREENS_REJECTED");
  public static final ViewEvent HYPERLINK_SCREEN_DISPLAYED = new ViewEvent(
      "HYPERLINK_SCREEN_DISPLAYED");
  public static final ViewEvent ITEM_DELIVERY_ENDED = new ViewEvent("ITEM_DELIVERY_ENDED");
  /**
   * The microphone check has no ENDED constant. It finishes with either SUCCESS or FAILED after
   * STARTED.
   */
  public static final ViewEvent MICROPHONE_CHECK_STARTED = new ViewEvent("MICROPHONE_CHECK_STARTED");
  public static final ViewEvent MICROPHONE_CHECK_SUCCESS = new ViewEvent("MICROPHONE_CHECK_SUCCESS");
  public static final ViewEvent MICROPHONE_CHECK_FAILED = new ViewEvent("MICROPHONE_CHECK_FAILED");
  /**
   * The calculator transfer events are ENABLED and DISABLED rather than STARTED and ENDED.
   */
  public static final ViewEvent CALCULATOR_TRANSFER_ENABLED = new ViewEvent(
      "CALCULATOR_TRANSFER_ENABLED");
  public static final ViewEvent CALCULATOR_TRANSFER_DISABLED = new ViewEvent(
      "CALCULATOR_TRANSFER_DISABLED");
  public static final ViewEvent CANDIDATE_INFO_DIALOG_DISMISSED = new ViewEvent(
      "CANDIDATE_INFO_DIALOG_DISMISSED");
  public static final ViewEvent PREP_TIME_ENDED = new ViewEvent("PREP_TIME_ENDED");
  public static final ViewEvent PREP_TIME_STARTED = new ViewEvent("PREP_TIME_STARTED");
  public static final ViewEvent RENDER_ENDED = new ViewEvent("RENDER_ENDED");
  public static final ViewEvent RENDER_STARTED = new ViewEvent("RENDER_STARTED");
  public static final ViewEvent SET_LEADER_ENDED = new ViewEvent("SET_LEADER_ENDED");
  public static final ViewEvent UNINTERRUPTABLE_SECTION_STARTED = new ViewEvent(
      "UNINTERRUPTABLE_SECTION_STARTED");
  public static final ViewEvent UNINTERRUPTABLE_SECTION_ENDED = new ViewEvent(
      "UNINTERRUPTABLE_SECTION_ENDED");
  /**
   * The timed uninterruptable-section events are separate constants from the untimed pair above.
   */
  public static final ViewEvent UNINTERRUPTABLE_SECTION_TIMED_STARTED = new ViewEvent(
      "UNINTERRUPTABLE_SECTION_TIMED_STARTED");
  public static final ViewEvent UNINTERRUPTABLE_SECTION_TIMED_ENDED = new ViewEvent(
      "UNINTERRUPTABLE_SECTION_TIMED_ENDED");
  public static final ViewEvent PAUSE_TIME_STARTED = new ViewEvent("PAUSE_TIME_STARTED");
  public static final ViewEvent PAUSE_TIME_ENDED = new ViewEvent("PAUSE_TIME_ENDED");

  /**
   * Constructor that is used to create constants. The only instances should be the constants
   * created in this class. Since the constructor is private only this class can invoke it.
   * 
   * @param name instance name
   */
  private ViewEvent(String name) {
    // The name given here is the one each constant is created with. A new event therefore needs
    // its own constant declared in this class with a name string of its own.
    super(name);
  }
}
