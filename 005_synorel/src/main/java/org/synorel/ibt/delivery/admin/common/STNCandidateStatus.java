/*
 * Fixed set of candidate appointment states, each a shared constant with a display name and four
 * flags: can check in, can reset check-in, can restart, needs cleanup. CANDIDATE_STATUS_MAP
 * resolves the display name found in XML to its constant, and the SAX parser looks statuses up
 * through it. STNRoster reads the flags to choose candidates for check-in. Equality and hashing
 * rest only on the name.
 */
package org.synorel.ibt.delivery.admin.common;

import java.util.HashMap;
import java.util.Map;

import org.synorel.util.classutil.ConstantObject;

public class STNCandidateStatus extends ConstantObject {
  /**
   * Generated Serial Version UID.
   */
  private static final long serialVersionUID = 6696261029565759137L;

  /**
   * private constructor creating a status with the given name and its canCheckin, canResetCheckin, canRestart and needsCleanup values.
   *
   * @param category - String
   * @param canCheckin - boolean
   * @param canResetCheckin - boolean
   * @param canRestart - boolean
   * @param needsCleanup - boolean
   */
  private STNCandidateStatus(final String category, final boolean canCheckin,
      final boolean canResetCheckin, final boolean canRestart,
      final boolean needsCleanup) {
    // The category string becomes the name that getName and toString return.
    super(category);

    this.canCheckin = canCheckin;
    this.canResetCheckin = canResetCheckin;
    this.canRestart = canRestart;
    this.needsCleanup = needsCleanup;
  }

  private boolean canCheckin;
  private boolean canResetCheckin;
  private boolean canRestart;
  private boolean needsCleanup;

  /**
   * Flag order follows the constructor: canCheckin, canResetCheckin, canRestart, needsCleanup. For
   * example, this state can only be checked in and needs cleanup.
   */
  public static final STNCandidateStatus NOT_CHECKED_IN =
      new STNCandidateStatus("Not checked-in", true, false, false, true);
  /**
   * Reset check-in is allowed here because the check-in was stopped.
   */
  public static final STNCandidateStatus REFUSED_STATEMENT =
      new STNCandidateStatus("Refused statement", false, true, false, true);
  public static final STNCandidateStatus UNACCEPTABLE_ID =
      new STNCandidateStatus("Unacceptable ID", false, true, false, true);
  public static final STNCandidateStatus CHECKED_IN =
      new STNCandidateStatus("Checked-in", false, false, true, true);
  public static final STNCandidateStatus LAUNCH_REQUEST =
      new STNCandidateStatus("Launch request", false, false, true, true);
  public static final STNCandidateStatus INVALID_TOKEN =
      new STNCandidateStatus("Invalid token", false, false, true, true);
  /**
   * The only state that allows both a check-in reset and a restart.
   */
  public static final STNCandidateStatus WRONG_CANDIDATE =
      new STNCandidateStatus("Wrong candidate", false, true, true, true);
  public static final STNCandidateStatus RESTARTED =
      new STNCandidateStatus("Restarted", false, false, true, true);
  public static final STNCandidateStatus IN_PROGRESS =
      new STNCandidateStatus("In progress", false, false, true, true);
  public static final STNCandidateStatus BREAK =
      new STNCandidateStatus("In Break", false, false, true, true);
  public static final STNCandidateStatus PAUSED =
      new STNCandidateStatus("Paused", false, false, true, true);
  public static final STNCandidateStatus COMPUTER_DOWN =
      new STNCandidateStatus("Computer down", false, false, true, true);
  public static final STNCandidateStatus LAUNCH_FAILED =
      new STNCandidateStatus("Launch Failed", false, false, true, true);
  public static final STNCandidateStatus DRIVER_ERROR =
      new STNCandidateStatus("Driver Error", false, false, true, true);
  /**
   * All four flags are false, so roster filters that need any flag skip finished candidates.
   */
  public static final STNCandidateStatus FINISHED =
      new STNCandidateStatus("Finished", false, false, false, false);
  /**
   * Restart is allowed but cleanup is not.
   */
  public static final STNCandidateStatus NOT_COMPLETED =
      new STNCandidateStatus("Not Completed", false, false, true, false);
  /**
   * Terminal like FINISHED, with no flag set.
   */
  public static final STNCandidateStatus NO_SHOW =
      new STNCandidateStatus("No show", false, false, false, false);
  public static final STNCandidateStatus BYPASSED =
      new STNCandidateStatus("Bypassed appointment", false, false, false, false);
  public static final STNCandidateStatus CLEANUP_NO_SHOW =
      new STNCandidateStatus("Cleanup no show", false, false, false, false);
  public static final STNCandidateStatus POLICY_REJECTED =
      new STNCandidateStatus("Policy Rejected", false, false, true, true);
  /**
   * An appointment linked to one of the same person that is in progress: it waits until that one
   * is finished.
   */
  public static final STNCandidateStatus LINKED_PENDING =
      new STNCandidateStatus("Linked pending", false, false, false, true);
  /** A linked appointment whose partner is finished: it can be checked in now. */
  public static final STNCandidateStatus LINKED_STARTABLE =
      new STNCandidateStatus("Linked startable", true, false, false, true);

  /**
   * This list should be updated as the states are added or removed.
   */
  public static final Map<String, STNCandidateStatus> CANDIDATE_STATUS_MAP =
      new HashMap<String, STNCandidateStatus>();

  static {
    // Each key must equal the name passed to the constructor, because parsed status text is looked
    // up here; a status missing from this block resolves to null. The block runs after the
    // constants above, which static initialisation order guarantees.
    CANDIDATE_STATUS_MAP.put("Not checked-in", NOT_CHECKED_IN);
    CANDIDATE_STATUS_MAP.put("Refused statement", REFUSED_STATEMENT);
    CANDIDATE_STATUS_MAP.put("Unacceptable ID", UNACCEPTABLE_ID);
    CANDIDATE_STATUS_MAP.put("Checked-in", CHECKED_IN);
    CANDIDATE_STATUS_MAP.put("Launch request", LAUNCH_REQUEST);
    CANDIDATE_STATUS_MAP.put("Invalid token", INVALID_TOKEN);
    CANDIDATE_STATUS_MAP.put("Wrong candidate", WRONG_CANDIDATE);
    CANDIDATE_STATUS_MAP.put("Restarted", RESTARTED);
    CANDIDATE_STATUS_MAP.put("In progress", IN_PROGRESS);
    CANDIDATE_STATUS_MAP.put("In Break", BREAK);
    CANDIDATE_STATUS_MAP.put("Paused", PAUSED);
    CANDIDATE_STATUS_MAP.put("Computer down", COMPUTER_DOWN);
    CANDIDATE_STATUS_MAP.put("Launch Failed", LAUNCH_FAILED);
    CANDIDATE_STATUS_MAP.put("Driver Error", DRIVER_ERROR);
    CANDIDATE_STATUS_MAP.put("Finished", FINISHED);
    // "Not Completed" resolves to NOT_COMPLETED, not to FINISHED.
    CANDIDATE_STATUS_MAP.put("Not Completed", NOT_COMPLETED);
    CANDIDATE_STATUS_MAP.put("No show", NO_SHOW);
    CANDIDATE_STATUS_MAP.put("Bypassed appointment", BYPASSED);
    CANDIDATE_STATUS_MAP.put("Cleanup no show", CLEANUP_NO_SHOW);
    CANDIDATE_STATUS_MAP.put("Policy Rejected", POLICY_REJECTED);
    CANDIDATE_STATUS_MAP.put("Linked pending", LINKED_PENDING);
    CANDIDATE_STATUS_MAP.put("Linked startable", LINKED_STARTABLE);
  }

  public boolean isCanCheckin() {
    return canCheckin;
  }

  public boolean isCanResetCheckin() {
    return canResetCheckin;
  }

  public boolean isCanRestart() {
    return canRestart;
  }

  public boolean isNeedsCleanup() {
    return needsCleanup;
  }

  /**
   * Two statuses are equal when their names match exactly, whatever their flags.
   */
  @Override
  public boolean equals(final Object other) {
    if ((other == null) || !(other instanceof STNCandidateStatus)) {
      return false;
    }

    STNCandidateStatus o = (STNCandidateStatus) other;
    return 0 == this.getName().compareTo(o.getName());
  }

  /**
   * overrides the methods of the super class.
   */
  @Override
  public int hashCode() {
    // Hashes the name through toString, which agrees with equals.
    return this.toString().hashCode();
  }

  /**
   * overrides the methods of the super class.
   */
  @Override
  public String toString() {
    return this.getName();
  }

}
