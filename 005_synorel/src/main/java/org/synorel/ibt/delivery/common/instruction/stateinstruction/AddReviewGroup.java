package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import org.synorel.ibt.delivery.common.state.ReviewGroup;

/**
 * This instruction adds a review group to the state.
 */
public class AddReviewGroup extends StateInstructionBase {

  /** Generated serial version UID. */
  private static final long serialVersionUID = -720609412459992948L;

  /**
   * Unlike its siblings in the 30xx range, this class returns type code 1030.
   */
  private ReviewGroup reviewGroup;

  /**
   * Constructor that initializes all fields
   * 
   * @param reviewGroup the group to add to the list of review groups.
   */
  public AddReviewGroup(ReviewGroup reviewGroup) {
    this.reviewGroup = reviewGroup;
  }

  /**
   * No-argument constructor.
   */
  public AddReviewGroup() {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getType() {
    return 1030;
  }

  /**
   * @return the reviewGroup
   */
  public ReviewGroup getReviewGroup() {
    return reviewGroup;
  }

  /**
   * Nested output is tab-indented; a null group prints "null".
   */
  @Override
  public String myServerInstructionToString() {
    return "\treviewGroup = " 
      + (reviewGroup == null ? "null" 
                             : reviewGroup.toString().replaceAll("\n", "\n\t").trim()) 
      + "\n";
  }
}
